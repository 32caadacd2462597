/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** Slots hold copies of what is set; getItem hands out the stack in the slot itself. */
public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, InventoryType type, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public Component title() { return title; }
    public int getSize() { return items.length; }
    public List<HumanEntity> getViewers() { return viewers; }
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    /**
     * Array elements past the inventory size are ignored here, whereas Bukkit throws
     * IllegalArgumentException for a longer array.
     */
    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** The slots addItem fills. */
    protected int storageSize() { return items.length; }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            // A null stack throws NullPointerException here, where Bukkit rejects nulls with
            // IllegalArgumentException.
            int amount = stack.getAmount();
            int max = stack.getType().getMaxStackSize();
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                if (items[s] != null && items[s].isSimilar(stack) && items[s].getAmount() < max) {
                    int moved = Math.min(amount, max - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                if (items[s] == null) {
                    int moved = Math.min(amount, max);
                    items[s] = stack.clone();
                    items[s].setAmount(moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
