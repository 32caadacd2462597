/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {
    private final Inventory inventory;

    public Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    /** The block's live inventory. */
    public Inventory getInventory() { return inventory; }
    /**
     * Always null here; the server gives the name set on the block.
     */
    public String getCustomName() { return null; }
}
