/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    boolean isOnline();
}
