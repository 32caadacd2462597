/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
