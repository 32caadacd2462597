/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.block;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.event.inventory.InventoryType;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type;
    private Inventory inventory;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public boolean isPassable() { return !type.isSolid(); }

    /** A chest or barrel placed here gets an inventory of its own. */
    public void setType(Material type) {
        this.type = type;
        inventory = type == Material.CHEST || type == Material.BARREL
                ? new Inventory(null, 27, InventoryType.valueOf(type.name()), Component.text(type == Material.CHEST ? "Chest" : "Barrel"))
                : null;
        world.store(this);
    }

    /** A snapshot: a Container for blocks that hold items. */
    public BlockState getState() { return inventory != null ? new Container(this, inventory) : new BlockState(this); }

    /** Host: the block's own inventory, or null. */
    public Inventory getInventory() { return inventory; }
}
