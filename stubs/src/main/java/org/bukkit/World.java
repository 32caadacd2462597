/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A flat world: blocks come from the layer rule until setType stores them. */
public class World {
    public enum Environment { NORMAL, NETHER }

    private final String name;
    private final Environment environment;
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public int getMinHeight() { return environment == Environment.NETHER ? 0 : -64; }
    public int getMaxHeight() { return environment == Environment.NETHER ? 256 : 320; }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, environment == Environment.NETHER ? 32 : 64, 0.5);
    }

    private Material generate(int y) {
        if (environment == Environment.NETHER) {
            if (y == 0 || y == 127) return Material.BEDROCK;
            return y >= 1 && y <= 31 ? Material.NETHERRACK : Material.AIR;
        }
        if (y == -64) return Material.BEDROCK;
        if (y > -64 && y <= 62) return Material.STONE;
        return y == 63 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Block getBlockAt(int x, int y, int z) {
        Block b = blocks.get(x + "," + y + "," + z);
        return b != null ? b : new Block(this, x, y, z, generate(y));
    }

    /** Host: keeps a block whose type was set. */
    public void store(Block b) { blocks.put(b.getX() + "," + b.getY() + "," + b.getZ(), b); }

    public Block getHighestBlockAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            Block b = getBlockAt(x, y, z);
            if (!b.getType().isAir()) return b;
        }
        return getBlockAt(x, getMinHeight(), z);
    }

    public Item dropItemNaturally(Location at, ItemStack stack) {
        // Places the item exactly at the given spot and reports the drop on the console, whereas
        // Bukkit's dropItemNaturally shifts the spot by a small random offset.
        Item item = new Item(at, stack.clone());
        Bukkit.getServer().print("dropped " + stack.getType() + " x" + stack.getAmount() + " at " + name + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
        return item;
    }
}
