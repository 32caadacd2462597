/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

/** Slots 0 and 1 the inputs, 2 the result. */
public class AnvilInventory extends Inventory {
    private String renameText;

    public AnvilInventory() { super(null, 3, InventoryType.ANVIL, Component.text("Repair & Name")); }

    public String getRenameText() { return renameText; }
    public void setRenameText(String text) { renameText = text; }
}
