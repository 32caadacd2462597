/* Stand-in (stubs/): the console of the plain stand-in server. It is not a Minecraft server: it loads the
 * plug-in through plugin.yml, runs ticks and acts out the console lines listed in the README. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

public class Main {
    private final Server server;
    private final JavaPlugin plugin;
    private final List<String> output = new ArrayList<>();
    private long busyUntil;
    private boolean stopped;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar <stand-in jar> <plug-in jar>   (run from the server folder)");
            System.exit(2);
        }
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader());
        Main main = new Main(new File("."), loader, true);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
                // the end of input stops the server like a closed console
            }
            lines.add("/stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        main.loop(lines);
        System.exit(0);
    }

    /** Loads the plug-in named by the loader's plugin.yml into a server in folder and enables it. */
    public Main(File folder, ClassLoader loader, boolean console) throws Exception {
        // Unlike a real server, which has PlaceholderAPI only when that plug-in's jar is loaded, a
        // nameless fake plug-in registered here always reports PlaceholderAPI as present and
        // enabled, so the loaded plug-in's checks for it always pass.
        server = new Server(folder, console ? System.out::println : this::record);
        Bukkit.setServer(server);
        server.getPluginManager().addPlugin(new Plugin() {
            @Override public String getName() { return "PlaceholderAPI"; }
            @Override public boolean isEnabled() { return true; }
        });
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml in " + loader);
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
        server.getPluginManager().enablePlugin(plugin);
    }

    private synchronized void record(String line) {
        output.add(line);
    }

    public Server getServer() { return server; }
    public boolean isStopped() { return stopped; }

    /** Tests: runs one console line and the work it starts; returns what was printed meanwhile. */
    public List<String> run(String line) throws InterruptedException {
        int from;
        synchronized (this) { from = output.size(); }
        execute(line);
        while (busyUntil > server.getScheduler().getCurrentTick() && !server.isStopRequested()) server.tick();
        drain();
        synchronized (this) { return new ArrayList<>(output.subList(from, output.size())); }
    }

    private void loop(BlockingQueue<String> lines) throws InterruptedException {
        long next = System.nanoTime();
        while (!stopped) {
            // A real server reads console input while it ticks, but here a console line is taken
            // only once any wait has ended and no scheduler work is left, so lines run one after
            // another against a settled state.
            if (server.getScheduler().getCurrentTick() >= busyUntil && !server.getScheduler().hasPendingWork()) {
                String line = lines.poll();
                if (line != null) execute(line);
            }
            if (server.isStopRequested()) {
                stop();
                break;
            }
            server.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
    }

    /** Runs main-thread tasks until no async task runs and no one-off task waits. */
    private void drain() throws InterruptedException {
        while (true) {
            server.getScheduler().awaitAsync();
            if (server.isStopRequested() && !stopped) {
                stop();
                return;
            }
            if (!server.getScheduler().hasPendingWork()) return;
            server.tick();
        }
    }

    /** Every online player quits, pending work finishes, the plug-in is disabled. */
    private void stop() throws InterruptedException {
        stopped = true;
        for (Player p : server.getOnlinePlayers()) quit(p);
        drain();
        server.getPluginManager().disablePlugin(plugin);
        server.print("Server stopped");
    }

    private Player player(String name) {
        for (Player p : server.getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        throw new IllegalArgumentException(name + " is not online");
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private boolean call(Event event, String what) {
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) server.print(what + ": cancelled");
        return !event.isCancelled();
    }

    public void execute(String line) {
        line = line.stripLeading().replace("\r", "");
        if (line.isBlank() || line.startsWith("#") || stopped) return;
        try {
            int colon = line.indexOf(": ");
            if (colon > 0 && !line.substring(0, colon).contains(" ")) {
                Player p = player(line.substring(0, colon));
                String rest = line.substring(colon + 2);
                if (rest.startsWith("tab /")) server.print("completions: " + server.tabComplete(p, rest.substring(5)));
                else if (rest.startsWith("/")) server.dispatchCommand(p, rest.substring(1));
                else server.broadcastMessage("<" + p.getName() + "> " + rest);
                return;
            }
            if (line.startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                return;
            }
            String[] a = line.split(" ");
            switch (a[0]) {
                case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
                case "quit" -> quit(player(a[1]));
                case "perm" -> player(a[1]).grant(a[2]);
                case "give" -> give(player(a[1]), a);
                case "xp" -> {
                    player(a[1]).setLevel(Integer.parseInt(a[2]));
                    player(a[1]).setExp(a.length > 3 ? Float.parseFloat(a[3]) : 0);
                }
                case "setblock" -> world(a[1]).getBlockAt(i(a[2]), i(a[3]), i(a[4])).setType(Material.valueOf(a[5].toUpperCase()));
                case "tp" -> player(a[1]).teleport(new Location(world(a[2]), d(a[3]), d(a[4]), d(a[5])));
                case "move" -> move(player(a[1]), d(a[2]), d(a[3]), d(a[4]));
                case "hurt" -> hurt(player(a[1]), a);
                case "die" -> die(player(a[1]));
                case "respawn" -> {
                    Player p = player(a[1]);
                    // A real server would also weigh a bed or respawn anchor, but here the respawn
                    // location offered to listeners is always the spawn of the world named
                    // "world"; the player is then moved to whatever location the listeners leave
                    // in the event.
                    PlayerRespawnEvent e = new PlayerRespawnEvent(p, world("world").getSpawnLocation());
                    Bukkit.getPluginManager().callEvent(e);
                    p.teleport(e.getRespawnLocation());
                }
                case "open" -> player(a[1]).openInventory(a[2].equals("anvil") ? new AnvilInventory()
                        : new Inventory(null, 10, InventoryType.WORKBENCH, Component.text("Crafting")));
                case "use" -> use(player(a[1]), world(a[2]).getBlockAt(i(a[3]), i(a[4]), i(a[5])));
                case "step" -> {
                    Player p = player(a[1]);
                    if (call(new PlayerInteractEvent(p, Action.PHYSICAL, null, p.getLocation().getBlock()), "step")) server.print("step: pressed");
                }
                case "put" -> player(a[1]).getOpenInventory().setItem(i(a[2]), new ItemStack(Material.valueOf(a[3].toUpperCase()), a.length > 4 ? i(a[4]) : 1));
                case "click" -> click(player(a[1]), i(a[2]), a.length > 3 && a[3].equals("double"));
                case "close" -> player(a[1]).closeInventory();
                case "rename" -> rename(player(a[1]), line.substring(line.indexOf(a[1]) + a[1].length() + 1));
                case "pickup" -> {
                    Player p = player(a[1]);
                    Item item = new Item(p.getLocation(), new ItemStack(Material.valueOf(a[2].toUpperCase())));
                    if (call(new EntityPickupItemEvent(p, item), "pickup")) {
                        p.getInventory().addItem(item.getItemStack());
                        server.print("pickup: picked up " + item.getItemStack().getType());
                    }
                }
                case "drop" -> drop(player(a[1]));
                case "look" -> look(player(a[1]));
                case "papi" -> server.print(PlaceholderAPI.setPlaceholders(player(a[1]), line.substring(line.indexOf(a[1]) + a[1].length() + 1)));
                // Seconds become ticks at 20 per second and are rounded, so "wait 1.5" holds
                // console input for 30 ticks and "wait 0.02" for 0 ticks.
                case "wait" -> busyUntil = server.getScheduler().getCurrentTick() + Math.round(Double.parseDouble(a[1]) * 20);
                default -> server.print("unknown line: " + line);
            }
        } catch (RuntimeException e) {
            server.print("error: " + e);
        }
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }

    private void join(String name, boolean op) {
        UUID id = server.getOfflinePlayer(name).getUniqueId();
        Player p = new Player(name, id, world("world").getSpawnLocation(), op, server.hasPlayed(id));
        server.addPlayer(p);
        PlayerJoinEvent e = new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game");
        Bukkit.getPluginManager().callEvent(e);
        if (e.getJoinMessage() != null) server.broadcastMessage(e.getJoinMessage());
    }

    private void quit(Player p) {
        p.closeInventory();
        PlayerQuitEvent e = new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game");
        Bukkit.getPluginManager().callEvent(e);
        server.removePlayer(p);
        p.setOnline(false);
        if (e.getQuitMessage() != null) server.broadcastMessage(e.getQuitMessage());
    }

    /** give <player> <MATERIAL> [amount] [damage=N] [enchant=key:level]... [name=text] [tag=namespace:key] */
    private void give(Player p, String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase()));
        ItemMeta meta = item.getItemMeta();
        StringBuilder name = null;
        for (int k = 3; k < a.length; k++) {
            String[] kv = a[k].split("=", 2);
            // Once name= has been seen, every later word except a damage=, enchant= or tag= pair
            // joins the name, so "name=Big Sword damage=3" names the item "Big Sword" and still
            // sets the damage.
            if (name != null && !(kv.length == 2 && List.of("damage", "enchant", "tag").contains(kv[0]))) {
                name.append(' ').append(a[k]);
                continue;
            }
            switch (kv[0]) {
                case "damage" -> ((Damageable) meta).setDamage(i(kv[1]));
                case "enchant" -> {
                    String[] e = kv[1].split(":");
                    meta.addEnchant(Enchantment.getByKey(NamespacedKey.minecraft(e[0])), i(e[1]), true);
                }
                case "tag" -> meta.getPersistentDataContainer().set(NamespacedKey.fromString(kv[1]), PersistentDataType.BYTE, (byte) 1);
                case "name" -> name = new StringBuilder(kv[1]);
                default -> item.setAmount(i(a[k]));
            }
        }
        if (name != null) meta.displayName(LegacyComponentSerializer.legacyAmpersand().deserialize(name.toString()));
        item.setItemMeta(meta);
        p.getInventory().setItemInMainHand(item);
    }

    private void move(Player p, double x, double y, double z) {
        Location from = p.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        if (call(e, "move")) p.teleport(e.getTo());
    }

    /** hurt <player> <CAUSE> [by <player> | mob <TYPE> | arrow <player or TYPE>] */
    private void hurt(Player p, String[] a) {
        EntityDamageEvent.DamageCause cause = EntityDamageEvent.DamageCause.valueOf(a[2].toUpperCase());
        Entity damager = null;
        if (a.length > 4) {
            Entity source = !a[3].equals("by") && isType(a[4])
                    ? new LivingEntity(EntityType.valueOf(a[4].toUpperCase()), UUID.randomUUID(), p.getLocation()) : player(a[4]);
            damager = a[3].equals("arrow") ? new Projectile(EntityType.ARROW, p.getLocation(), (LivingEntity) source) : source;
        }
        EntityDamageEvent e = damager == null ? new EntityDamageEvent(p, cause) : new EntityDamageByEntityEvent(damager, p, cause);
        if (!call(e, "hurt")) return;
        p.setLastDamageCause(e);
        Entity hitter = damager instanceof Projectile pr ? (Entity) pr.getShooter() : damager;
        if (hitter instanceof Player killer) p.setKiller(killer);
    }

    private static boolean isType(String s) {
        return Arrays.stream(EntityType.values()).anyMatch(t -> t.name().equalsIgnoreCase(s));
    }

    private void die(Player p) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) if (item != null) drops.add(item);
        PlayerDeathEvent e = new PlayerDeathEvent(p, drops, Component.text(p.getName() + " died"));
        Bukkit.getPluginManager().callEvent(e);
        if (e.deathMessage() != null) server.broadcast(e.deathMessage());
        // The inventory is always emptied and the potion effects cleared. Only the drop list held
        // by the event, which listeners may have changed, is put into the world.
        p.getInventory().setContents(new ItemStack[0]);
        p.clearEffects();
        for (ItemStack drop : drops) p.getWorld().dropItemNaturally(p.getLocation(), drop);
        p.setKiller(null);
    }

    private void use(Player p, Block block) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (!call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, hand.getType().isAir() ? null : hand, block), "use")) return;
        if (block.getType() == Material.ENDER_CHEST) p.openInventory(p.getEnderChest());
        else if (block.getInventory() != null) p.openInventory(block.getInventory());
    }

    /** Unless cancelled: swaps cursor and slot, or with double collects similar stacks to the cursor. */
    private void click(Player p, int raw, boolean dbl) {
        InventoryView view = p.getOpenInventory();
        ItemStack current = view.getItem(raw);
        ItemStack cursor = p.getItemOnCursor();
        boolean hasCursor = !cursor.getType().isAir();
        // A real server tells many more click kinds apart, such as shift-clicks, right-clicks and
        // partial placements. Here there are only these four actions, chosen from whether the slot
        // and the cursor are empty.
        InventoryAction action = dbl ? InventoryAction.COLLECT_TO_CURSOR : current == null
                ? (hasCursor ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING)
                : (hasCursor ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.PICKUP_ALL);
        if (!call(new InventoryClickEvent(view, raw, action), "click")) return;
        if (!dbl) {
            // A plain click swaps the whole cursor stack with the whole slot stack, even when the
            // two stacks are similar. On a real server similar stacks would merge instead.
            view.setItem(raw, hasCursor ? cursor : null);
            p.setItemOnCursor(current);
            return;
        }
        for (int s = 0; s < view.countSlots() && hasCursor; s++) {
            ItemStack there = view.getItem(s);
            if (there == null || !there.isSimilar(cursor)) continue;
            // A slot gives the cursor only as much as still fits under the material's maximum
            // stack size. For example, a cursor of 60 beside a slot of 10 of a 64-stack item takes
            // 4 and leaves 6 in the slot.
            int moved = Math.min(there.getAmount(), cursor.getType().getMaxStackSize() - cursor.getAmount());
            cursor.setAmount(cursor.getAmount() + moved);
            there.setAmount(there.getAmount() - moved);
            if (there.getAmount() == 0) view.setItem(s, null);
        }
    }

    private void rename(Player p, String text) {
        InventoryView view = p.getOpenInventory();
        if (!(view.getTopInventory() instanceof AnvilInventory anvil)) throw new IllegalArgumentException(p.getName() + " has no anvil open");
        anvil.setRenameText(text);
        ItemStack result = anvil.getItem(0) == null ? null : anvil.getItem(0).clone();
        if (result != null) {
            ItemMeta meta = result.getItemMeta();
            meta.displayName(Component.text(text));
            result.setItemMeta(meta);
        }
        PrepareAnvilEvent e = new PrepareAnvilEvent(view, result);
        Bukkit.getPluginManager().callEvent(e);
        anvil.setItem(2, e.getResult());
        ItemStack out = e.getResult();
        String plain = out == null ? "" : PlainTextComponentSerializer.plainText().serialize(out.getItemMeta().displayName());
        // The plain-text form and the legacy form of the name match only when the name carries no
        // colour or style codes. Comparing them is how the printed result tells a plain name from
        // a formatted one.
        server.print("anvil result: " + (out == null ? "none" : describe(out) + (plain.equals(Server.legacy(out.getItemMeta().displayName())) ? " (plain name)" : " (formatted name)")));
    }

    private void drop(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) {
            server.print("drop: empty hand");
            return;
        }
        // The whole main-hand stack is dropped, which a real server does only for a full-stack
        // drop. If the drop event is cancelled, the hand is left as it was.
        Item item = new Item(p.getLocation(), hand.clone());
        if (!call(new PlayerDropItemEvent(p, item), "drop")) return;
        p.getInventory().setItemInMainHand(null);
        p.getWorld().dropItemNaturally(p.getLocation(), hand);
    }

    public static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) return "empty";
        StringBuilder s = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable d && d.getDamage() > 0) s.append(" damage=").append(d.getDamage());
        meta.getEnchants().forEach((e, l) -> s.append(" enchant=").append(e.getKey().getKey()).append(':').append(l));
        if (meta.hasDisplayName()) s.append(" name=").append(Server.legacy(meta.displayName()));
        meta.getPersistentDataContainer().getKeys().forEach(k -> s.append(" tag=").append(k));
        return s.toString();
    }

    private void look(Player p) {
        Location l = p.getLocation();
        server.print(p.getName() + ": " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                + ", " + p.getGameMode() + ", level " + p.getLevel() + " (" + String.format(java.util.Locale.ROOT, "%.2f", p.getExp()) + ")");
        List<String> effects = new ArrayList<>();
        for (Map.Entry<PotionEffect, Long> e : p.getEffectsLeft(server.getScheduler().getCurrentTick()).entrySet()) {
            effects.add(e.getKey().getType().getKey().getKey() + " " + e.getKey().getAmplifier() + " "
                    + (e.getValue() == Long.MAX_VALUE ? "permanent" : (e.getValue() + 19) / 20 + "s"));
        }
        server.print("  effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
        server.print("  hand: " + describe(p.getInventory().getItemInMainHand()));
        server.print("  display name: " + Server.legacy(p.displayName()));
        server.print("  tab-list name: " + Server.legacy(p.playerListName()));
        List<String> blind = new ArrayList<>();
        for (Player o : server.getOnlinePlayers()) if (!o.canSee(p)) blind.add(o.getName());
        server.print("  hidden from: " + (blind.isEmpty() ? "nobody" : String.join(", ", blind)));
        InventoryView view = p.getOpenInventory();
        Map<Integer, String> slots = new LinkedHashMap<>();
        for (int s = 0; s < view.getTopInventory().getSize(); s++) if (view.getItem(s) != null) slots.put(s, describe(view.getItem(s)));
        server.print("  open: " + Server.legacy(view.getTopInventory().title()) + " " + slots);
        server.print("  cursor: " + describe(p.getItemOnCursor()));
    }
}
