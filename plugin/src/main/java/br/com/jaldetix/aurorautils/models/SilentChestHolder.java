package br.com.jaldetix.aurorautils.models;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class SilentChestHolder implements InventoryHolder {

    private final Container container;
    private final Inventory inventory;

    /**
     * Contents are copied into a separate inventory once, here. Nothing in this class writes them
     * back to the container.
     */
    public SilentChestHolder(Container container) {
        this.container = container;
        // Falls back to a fixed title when the container has no custom name.
        String title = container.getCustomName() != null ? container.getCustomName() : "Baú Silencioso";
        this.inventory = Bukkit.createInventory(this, container.getInventory().getSize(), Component.text(title));
        inventory.setContents(container.getInventory().getContents());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Container getContainer() {
        return container;
    }
}
