/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Plug-ins, their commands and their @EventHandler methods, called by event type and priority. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Server server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();

    public PluginManager(Server server) { this.server = server; }

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void addCommand(PluginCommand command) { commands.put(command.getName().toLowerCase(), command); }
    public PluginCommand getCommand(String label) { return commands.get(label); }

    /**
     * Only methods declared in the listener's own class are found, and the plug-in need not be
     * enabled, whereas Bukkit also scans inherited public methods and rejects listeners of a
     * disabled plug-in.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
    }

    /**
     * No thread check here: Bukkit throws IllegalStateException when a synchronous event is fired
     * off the main thread.
     */
    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) matching.add(h);
        matching.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : matching) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.log("", "Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin p && !p.isEnabled()) {
            server.print("[" + p.getName() + "] Enabling " + p.getName() + " v" + p.getDescription().getVersion());
            p.setEnabled(true);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin p && p.isEnabled()) {
            server.print("[" + p.getName() + "] Disabling " + p.getName() + " v" + p.getDescription().getVersion());
            try {
                p.setEnabled(false);
            } catch (Throwable t) {
                server.log("", "Error occurred while disabling " + p.getName(), t);
            }
            handlers.removeIf(h -> h.plugin == plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }
}
