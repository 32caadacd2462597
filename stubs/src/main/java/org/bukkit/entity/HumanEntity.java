/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(null, 27, InventoryType.ENDER_CHEST, Component.text("Ender Chest"));
    private final InventoryView craftingView;
    private InventoryView openView;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(UUID uuid, Location location) {
        super(EntityType.PLAYER, uuid, location);
        craftingView = new InventoryView(new Inventory(null, 5, InventoryType.CRAFTING, Component.text("Crafting")), this);
    }

    public abstract String getName();

    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }

    /** The open view, or the player's own crafting view when none is open. */
    public InventoryView getOpenInventory() { return openView != null ? openView : craftingView; }

    /**
     * No InventoryOpenEvent is fired here, so nothing can cancel the open; the server fires one
     * and returns null when a listener cancels it.
     */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        top.getViewers().add(this);
        return openView;
    }

    /** Fires InventoryCloseEvent for an open view; the cursor's item goes back to the inventory. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.getTopInventory().getViewers().remove(this);
        if (cursor != null) {
            for (ItemStack left : inventory.addItem(cursor).values()) getWorld().dropItemNaturally(getLocation(), left);
            cursor = null;
        }
    }

    public ItemStack getItemOnCursor() { return cursor != null ? cursor : new ItemStack(org.bukkit.Material.AIR); }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }
}
