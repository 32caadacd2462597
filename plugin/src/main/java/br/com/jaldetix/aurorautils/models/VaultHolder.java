package br.com.jaldetix.aurorautils.models;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Holder of one virtual vault page; the 54-slot inventory is created empty and filled by the
 * caller.
 */
public class VaultHolder implements InventoryHolder {

    private final int page;
    private final Inventory inventory;

    /**
     * Any int is accepted as the page. No range is checked here.
     */
    public VaultHolder(int page) {
        this.page = page;
        // 54 slots is six rows of nine. The page number appears only in the title.
        this.inventory = Bukkit.createInventory(this, 54, Component.text("Baú - Página " + page));
    }

    public int getPage() {
        return page;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
