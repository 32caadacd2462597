/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    /**
     * The clicked entity is dropped, unlike Paper, which keeps it for getRightClicked.
     */
    public PlayerInteractEntityEvent(Player player, Entity clicked) { super(player); }
}
