/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Host: called once by the server that loaded the plug-in, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        String prefix = "[" + description.getName() + "] ";
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { server.log(prefix, r.getMessage(), r.getThrown()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
            Object usage = c.getValue() == null ? null : c.getValue().get("usage");
            server.getPluginManager().addCommand(new PluginCommand(c.getKey(), usage == null ? null : usage.toString(), this));
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return description.getName(); }
    public final Server getServer() { return server; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }

    /**
     * Only the plain lowercase name is looked up, whereas Bukkit's getCommand also tries the name
     * prefixed with the plug-in's name.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand c = server.getPluginManager().getCommand(name.toLowerCase());
        return c != null && c.getPlugin() == this ? c : null;
    }

    public FileConfiguration getConfig() {
        // No defaults are taken from the embedded config.yml here, so keys missing from the file
        // stay unset, unlike Bukkit.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        // An existing file is skipped silently here, whereas Bukkit logs a warning that it already
        // exists.
        if (target.exists() && !replace) return;
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(java.util.logging.Level.SEVERE, "Could not save " + name + " to " + target, e);
        }
    }
}
