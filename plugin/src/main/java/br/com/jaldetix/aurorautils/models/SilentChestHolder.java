package br.com.jaldetix.aurorautils.models;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SilentChestHolder implements InventoryHolder {

    private final Container container;
    private final Inventory inventory;
    private final ItemStack[] openedContents;

    /**
     * Contents are copied into a separate inventory once, here, and kept as they were so that the
     * close can tell which slots the view changed. Nothing in this class writes them back to the
     * container.
     */
    public SilentChestHolder(Container container) {
        this.container = container;
        // Falls back to a fixed title when the container has no custom name.
        String title = container.getCustomName() != null ? container.getCustomName() : "Baú Silencioso";
        this.inventory = Bukkit.createInventory(this, container.getInventory().getSize(), Component.text(title));
        inventory.setContents(container.getInventory().getContents());
        this.openedContents = container.getInventory().getContents();
        for (int i = 0; i < openedContents.length; i++) {
            if (openedContents[i] != null) openedContents[i] = openedContents[i].clone();
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Container getContainer() {
        return container;
    }

    public ItemStack[] getOpenedContents() {
        return openedContents;
    }
}
