/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** The top inventory over the player's own: raw slots of the top first, then storage 9-35, then the hotbar. */
public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public int countSlots() { return top.getSize() + 36; }

    private int bottomSlot(int raw) {
        int b = raw - top.getSize();
        return b < 27 ? b + 9 : b - 27;
    }

    public ItemStack getItem(int raw) {
        return raw < top.getSize() ? top.getItem(raw) : getBottomInventory().getItem(bottomSlot(raw));
    }

    public void setItem(int raw, ItemStack item) {
        if (raw < top.getSize()) top.setItem(raw, item);
        else getBottomInventory().setItem(bottomSlot(raw), item);
    }
}
