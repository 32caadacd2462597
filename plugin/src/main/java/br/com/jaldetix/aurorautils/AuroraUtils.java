/*
 * Main plugin class. On enable it loads config.yml plus the messages.yml and deathmessages.yml
 * copies in the data folder, then opens the SQLite database; if that fails, the plugin disables
 * itself before anything else is registered. It then registers nine commands, the player listener,
 * the PlaceholderAPI hook when that plugin is present, and the auto-restart timer. Per-player
 * state lives in the maps and sets below. Callers reach it through getInstance and getters that
 * return the live collections, so they change them directly. On disable, vaults and effect states
 * still in memory are written synchronously before the database closes.
 */
package br.com.jaldetix.aurorautils;

import br.com.jaldetix.aurorautils.commands.BackCommand;
import br.com.jaldetix.aurorautils.commands.BauCommand;
import br.com.jaldetix.aurorautils.commands.EfeitoCommand;
import br.com.jaldetix.aurorautils.commands.EnchantCommand;
import br.com.jaldetix.aurorautils.commands.GameModeCommand;
import br.com.jaldetix.aurorautils.commands.LuzCommand;
import br.com.jaldetix.aurorautils.commands.NickCommand;
import br.com.jaldetix.aurorautils.commands.PuxarCommand;
import br.com.jaldetix.aurorautils.commands.RepararCommand;
import br.com.jaldetix.aurorautils.database.DatabaseManager;
import br.com.jaldetix.aurorautils.database.SQLiteDatabase;
import br.com.jaldetix.aurorautils.listeners.PlayerListener;
import br.com.jaldetix.aurorautils.models.PlayerEffectState;
import br.com.jaldetix.aurorautils.models.VaultHolder;
import br.com.jaldetix.aurorautils.placeholders.PlaceholderHook;
import br.com.jaldetix.aurorautils.systems.AutoRestartManager;
import br.com.jaldetix.aurorautils.utils.LocationSerializer;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class AuroraUtils extends JavaPlugin {

    /**
     * Assigned at the start of onEnable; null before that.
     */
    private static AuroraUtils instance;

    // &#RRGGBB, §x§R§R§G§G§B§B (formato do getDisplayName) e os códigos simples 0-9, a-f, k-o, r.
    private static final Pattern LEGACY_PATTERN = Pattern.compile(
            "[&§](?:#([0-9a-fA-F]{6})|[xX]((?:[&§][0-9a-fA-F]){6})|([0-9a-fk-orA-FK-OR]))");
    /**
     * A code's index here picks the tag at the same index in MINI_TAGS. Indices 0-15 are the
     * colours 0-9 and a-f, 16-20 are the formats k-o, and 21 is r. For example, 'l' is at index
     * 17, which is "bold".
     */
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    /**
     * Must keep the same order and length (22) as LEGACY_CODES, since both are read with one
     * index.
     */
    private static final String[] MINI_TAGS = {
            "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
            "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    private FileConfiguration messagesConfig;
    private FileConfiguration deathMessagesConfig;
    /**
     * Set only after connect and createTables both succeed. It stays null on failure, which
     * onDisable checks.
     */
    private DatabaseManager databaseManager;
    private AutoRestartManager autoRestartManager;

    /**
     * Membership sets keyed by player UUID. Nothing in this class adds to them; callers do so
     * through the getters.
     */
    private final Set<UUID> activeLuzPlayers = new HashSet<>();
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    // Alterado pelas gravações assíncronas de saída.
    private final Set<UUID> savingPlayers = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Location> lastDeathLocations = new HashMap<>();
    private final Map<UUID, Location> teleportLocations = new HashMap<>();
    /**
     * Pending teleport tasks, paired with teleportLocations. cancelTeleport clears both for a
     * player.
     */
    private final Map<UUID, BukkitTask> teleportTasks = new HashMap<>();
    private final Map<UUID, PlayerEffectState> playerEffects = new HashMap<>();
    // Lidos também pelo PlaceholderAPI, que pode rodar fora da thread principal.
    private final Map<UUID, String> playerNicknames = new ConcurrentHashMap<>();
    private final Map<UUID, String> plainNicknames = new ConcurrentHashMap<>();
    /**
     * Player UUID to page number to item list. In openVault, list index i is inventory slot i.
     */
    private final Map<UUID, Map<Integer, List<ItemStack>>> playerVaults = new ConcurrentHashMap<>();
    /**
     * Extra vault pages per player, added to the configured default in getMaxVaultPages.
     */
    private final Map<UUID, Integer> addedVaultPages = new HashMap<>();

    @Override
    public void onEnable() {
        // Set first, so any later code that reaches getInstance gets this plugin.
        instance = this;

        saveDefaultConfig();
        messagesConfig = loadResourceConfig("messages.yml");
        deathMessagesConfig = loadResourceConfig("deathmessages.yml");

        // The database goes into the field only after both setup calls return, so any exception
        // leaves databaseManager null.
        try {
            DatabaseManager database = new SQLiteDatabase(this);
            database.connect();
            database.createTables();
            databaseManager = database;
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Não foi possível iniciar o banco de dados. Desativando o plugin.", e);
            // Disabling runs onDisable, and the return skips all registration. autoRestartManager
            // is therefore still null, which onDisable checks.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Each name must be declared in plugin.yml. Otherwise getCommand returns null and
        // registerCommand throws.
        registerCommand("back", new BackCommand());
        registerCommand("efeito", new EfeitoCommand());
        registerCommand("enchant", new EnchantCommand());
        registerCommand("gm", new GameModeCommand());
        registerCommand("luz", new LuzCommand());
        registerCommand("nick", new NickCommand());
        registerCommand("puxar", new PuxarCommand());
        registerCommand("reparar", new RepararCommand());
        registerCommand("bau", new BauCommand());

        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // Looked up by plugin name. Without PlaceholderAPI, no placeholders are registered.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            PlaceholderHook.register(this);
        }

        autoRestartManager = new AutoRestartManager(this);
        autoRestartManager.start();
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped at the database failure.
        if (autoRestartManager != null) autoRestartManager.stop();
        // Null quando o banco falhou ao iniciar: não há nada carregado para salvar.
        if (databaseManager == null) return;

        // Grava de forma síncrona o que ainda está em memória, pois o agendador já não roda.
        playerVaults.forEach(databaseManager::saveVaults);
        // Each entry is passed as (uuid, value) to the matching save method. This happens before
        // close, which must come last.
        playerEffects.forEach(databaseManager::saveEffectState);
        databaseManager.close();
    }

    public static AuroraUtils getInstance() {
        return instance;
    }

    /**
     * The bound requires one object to implement both interfaces, so it serves as executor and tab
     * completer for the command.
     */
    private <T extends CommandExecutor & TabCompleter> void registerCommand(String name, T handler) {
        PluginCommand command = getCommand(name);
        command.setExecutor(handler);
        command.setTabCompleter(handler);
    }

    /**
     * Copies the bundled file into the data folder only when absent, so edits are kept.
     */
    private FileConfiguration loadResourceConfig(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) saveResource(name, false);
        return YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public FileConfiguration getDeathMessagesConfig() {
        return deathMessagesConfig;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public Set<UUID> getActiveLuzPlayers() {
        return activeLuzPlayers;
    }

    public Set<UUID> getVanishedPlayers() {
        return vanishedPlayers;
    }

    public Set<UUID> getSavingPlayers() {
        return savingPlayers;
    }

    public Map<UUID, Location> getLastDeathLocations() {
        return lastDeathLocations;
    }

    public Map<UUID, Location> getTeleportLocations() {
        return teleportLocations;
    }

    public Map<UUID, BukkitTask> getTeleportTasks() {
        return teleportTasks;
    }

    public Map<UUID, PlayerEffectState> getPlayerEffects() {
        return playerEffects;
    }

    public Map<UUID, String> getPlayerNicknames() {
        return playerNicknames;
    }

    public Map<UUID, String> getPlainNicknames() {
        return plainNicknames;
    }

    public Map<UUID, Map<Integer, List<ItemStack>>> getPlayerVaults() {
        return playerVaults;
    }

    /**
     * Replaces any earlier count rather than adding to it.
     */
    public void setAddedVaultPages(UUID uuid, int pages) {
        addedVaultPages.put(uuid, pages);
    }

    public void removeAddedVaultPages(UUID uuid) {
        addedVaultPages.remove(uuid);
    }

    /**
     * Converts & and § codes to MiniMessage tags; tags already in the text are left as they are.
     * As in legacy text, a colour ends the formats before it, so colours are preceded by a reset.
     */
    public String translateLegacyToMiniMessage(String text) {
        // Group 1 is &#RRGGBB, group 2 is the six code pairs after &x or §x, and group 3 is a
        // single code. For example, "&#ff0000Oi" becomes "<reset><#ff0000>Oi", "§x§f§f§0§0§0§0"
        // becomes "<reset><#ff0000>", and "&lA" becomes "<bold>A".
        return LEGACY_PATTERN.matcher(text).replaceAll(match -> {
            if (match.group(1) != null) return "<reset><#" + match.group(1) + ">";
            // Removes the & or § before each hex digit, leaving the six-digit colour.
            if (match.group(2) != null) return "<reset><#" + match.group(2).replaceAll("[&§]", "") + ">";
            // The regex only lets through characters found in LEGACY_CODES (after lowercasing), so
            // the index is never -1.
            int code = LEGACY_CODES.indexOf(Character.toLowerCase(match.group(3).charAt(0)));
            // Indices below 16 are colours, so they get a reset first. Formats and reset are added
            // without one, e.g. "&a" becomes "<reset><green>".
            return (code < 16 ? "<reset><" : "<") + MINI_TAGS[code] + ">";
        });
    }

    /**
     * Returns only the visible text, with legacy codes and MiniMessage tags removed.
     */
    public String stripMiniMessage(String text) {
        // For example, "&bAna" becomes "<reset><aqua>Ana" and then "Ana".
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(translateLegacyToMiniMessage(text)));
    }

    public void applyNickname(Player player, String nick) {
        // The same component is used for both the chat display name and the tab list name.
        Component component = MiniMessage.miniMessage().deserialize(translateLegacyToMiniMessage(nick));
        player.displayName(component);
        player.playerListName(component);
    }

    public void resetNickname(Player player) {
        // Puts the plain account name back in both places.
        player.displayName(Component.text(player.getName()));
        player.playerListName(Component.text(player.getName()));
    }

    public String getRealNameByPlainNickname(String plainNickname) {
        return getDatabaseManager().getRealNameByPlainNickname(plainNickname);
    }

    /**
     * Null while commands.spawn.location is unset, malformed or in a world that is not loaded.
     */
    public Location getSpawnLocation() {
        // The value uses the "world;x;y;z;yaw;pitch" text that LocationSerializer reads.
        return LocationSerializer.deserializeLocation(getConfig().getString("commands.spawn.location"));
    }

    public void cancelTeleport(UUID uuid) {
        // remove returns the task, so cancel runs only when a teleport was pending. The saved
        // location is removed either way.
        BukkitTask task = teleportTasks.remove(uuid);
        if (task != null) task.cancel();
        teleportLocations.remove(uuid);

        Player player = Bukkit.getPlayer(uuid);
        String msg = messagesConfig.getString("commands.teleport.cancelled");
        // The cancelled message is sent whenever the player is online and the key is set, even if
        // no teleport was pending.
        if (player != null && msg != null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        }
    }

    /**
     * Slots 45, 49 and 53 hold the navigation buttons and are never filled from the stored page.
     */
    public void openVault(Player player, int page) {
        // A new holder for each call. It carries the page number (getPage) with the inventory.
        VaultHolder holder = new VaultHolder(page);
        Inventory inv = holder.getInventory();

        // With no vault data for the player, pages is null and the page opens with only its
        // buttons.
        Map<Integer, List<ItemStack>> pages = playerVaults.get(player.getUniqueId());
        List<ItemStack> items = pages != null ? pages.get(page) : null;
        if (items != null) {
            // Capped at 54, the inventory size. Shorter lists leave the remaining slots empty.
            for (int i = 0; i < Math.min(items.size(), 54); i++) {
                // Stored items at these indices are never shown, even where no button is drawn
                // (slot 45 on page 1, slot 53 when there is one page).
                if (i == 45 || i == 49 || i == 53) continue;
                inv.setItem(i, items.get(i));
            }
        }

        // PlayerListener reconhece os botões por estas frases no nome.
        inv.setItem(49, createButton(Material.BARRIER, "&cFechar Menu"));
        int maxPages = getMaxVaultPages(player);
        if (maxPages > 1) {
            // Wraps around. For example, with maxPages 3, page 3 shows "Ir para Página 1". With a
            // single page, no next button is drawn.
            int next = page < maxPages ? page + 1 : 1;
            inv.setItem(53, createButton(Material.ARROW, "&aIr para Página " + next));
        }
        // Page 1 has no back button, even though the next button wraps.
        if (page > 1) {
            inv.setItem(45, createButton(Material.ARROW, "&aVoltar para Página " + (page - 1)));
        }

        player.openInventory(inv);
    }

    private ItemStack createButton(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The name text goes through the & legacy serializer, not MiniMessage.
        meta.displayName(LegacyComponentSerializer.legacyAmpersand().deserialize(name));
        item.setItemMeta(meta);
        return item;
    }

    public int getMaxVaultPages(Player player) {
        // Uses default_pages (1 when the key is missing) plus the player's added pages. For
        // example, default 2 and 3 added gives 5.
        return getConfig().getInt("commands.bau.default_pages", 1) + addedVaultPages.getOrDefault(player.getUniqueId(), 0);
    }
}
