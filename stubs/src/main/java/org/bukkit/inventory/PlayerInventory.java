/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-35 storage (0 is the held hotbar slot), 36-39 armour, 40 the off hand. */
public class PlayerInventory extends Inventory {
    private final HumanEntity owner;

    public PlayerInventory(HumanEntity owner) {
        super(null, 41, InventoryType.PLAYER, Component.text("Inventory"));
        this.owner = owner;
    }

    @Override
    public InventoryHolder getHolder() { return null; }

    @Override
    protected int storageSize() { return 36; }

    private ItemStack orAir(ItemStack item) { return item != null ? item : new ItemStack(Material.AIR); }

    /**
     * Always slot 0 here; Paper follows the held hotbar slot.
     */
    public ItemStack getItemInMainHand() { return orAir(getItem(0)); }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }

    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) setItem(36 + i, i < armor.length ? armor[i] : null);
    }
}
