/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The host's state: worlds, players, scheduler, plug-ins and the console's output. */
public class Server {
    private final File folder;
    private final Consumer<String> out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private volatile boolean stopRequested;

    public Server(File folder, Consumer<String> out) throws IOException {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        File names = new File(folder, "usercache.txt");
        if (names.exists()) {
            for (String line : Files.readAllLines(names.toPath())) {
                String[] p = line.split(" ");
                if (p.length == 2) knownNames.put(UUID.fromString(p[0]), p[1]);
            }
        }
    }

    public static String legacy(Component c) {
        return c == null ? "" : LegacyComponentSerializer.legacyAmpersand().serialize(c);
    }

    public synchronized void print(String line) { out.accept(line); }

    public void log(String prefix, String msg, Throwable t) {
        print(prefix + msg);
        if (t != null) {
            java.io.StringWriter w = new java.io.StringWriter();
            t.printStackTrace(new java.io.PrintWriter(w));
            print(w.toString().stripTrailing());
        }
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Looks the name up exactly as stored, so case matters here, whereas Bukkit matches world
     * names regardless of case.
     */
    public World getWorld(String name) { return worlds.get(name); }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) { return new ArrayList<>(players.values()); }
    }

    public Player getPlayer(UUID id) {
        synchronized (players) { return players.get(id); }
    }

    /** Exact name first (any case), then the shortest name that starts with it. */
    public Player getPlayer(String name) {
        Player best = null;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
            if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && (best == null || p.getName().length() < best.getName().length())) best = p;
        }
        return best;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new StoredPlayer(id, knownNames.get(id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Because a name is always filled in, hasPlayedBefore is true for every player looked up
        // by name here; Bukkit answers false for a player who never joined.
        return new StoredPlayer(id, knownNames.getOrDefault(id, name));
    }

    /** Host: a player connects; a name not seen before is added to the user cache. */
    public void addPlayer(Player p) {
        synchronized (players) { players.put(p.getUniqueId(), p); }
        if (knownNames.putIfAbsent(p.getUniqueId(), p.getName()) != null) return;
        try {
            Files.writeString(new File(folder, "usercache.txt").toPath(), p.getUniqueId() + " " + p.getName() + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            log("", "Could not save the user cache", e);
        }
    }

    public boolean hasPlayed(UUID id) { return knownNames.containsKey(id); }

    public void removePlayer(Player p) {
        synchronized (players) { players.remove(p.getUniqueId()); }
    }

    public int broadcast(Component message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    public int broadcastMessage(String message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // Neither built-in command does the real work: stop only raises the flag read through
        // isStopRequested, and save-all only answers the sender and saves nothing, unlike the
        // server's own commands.
        if (label.equals("stop")) {
            stopRequested = true;
            return true;
        }
        if (label.equals("save-all")) {
            sender.sendMessage("Saved the game");
            return true;
        }
        PluginCommand command = pluginManager.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // A command that throws is caught, reported to the sender, logged and answered with false;
        // in Bukkit, dispatchCommand passes such a failure on to the caller as a CommandException.
        try {
            return command.execute(sender, label, args);
        } catch (Throwable t) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            log("", "Unhandled exception executing command '" + line + "'", t);
            return false;
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0].toLowerCase());
        if (command == null) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public boolean isStopRequested() { return stopRequested; }

    /** One game tick: scheduled tasks, then potion effects wear off. */
    public void tick() {
        scheduler.tick();
        for (Player p : getOnlinePlayers()) p.tickEffects(scheduler.getCurrentTick());
    }

    private record StoredPlayer(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override public boolean hasPlayedBefore() { return getName != null; }
        @Override public boolean isOnline() { return false; }
    }
}
