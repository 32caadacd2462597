/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit;

/** The materials the plug-in, its config, its tests and the flat worlds use. */
public enum Material {
    AIR(true, false, 0), STONE(true, true, 0), GRASS_BLOCK(true, true, 0), BEDROCK(true, true, 0),
    NETHERRACK(true, true, 0), WATER(true, false, 0), LAVA(true, false, 0), FIRE(true, false, 0), CAMPFIRE(true, true, 0),
    SOUL_CAMPFIRE(true, true, 0), MAGMA_BLOCK(true, true, 0), CHEST(true, true, 0), BARREL(true, true, 0),
    ENDER_CHEST(true, true, 0), STONE_PRESSURE_PLATE(true, false, 0), BARRIER(true, true, 0), ARROW(false, false, 0),
    DIAMOND(false, false, 0), DIAMOND_SWORD(false, false, 1561), DIAMOND_PICKAXE(false, false, 1561), BOW(false, false, 384);

    private final boolean block;
    private final boolean solid;
    private final short maxDurability;

    Material(boolean block, boolean solid, int maxDurability) {
        this.block = block;
        this.solid = solid;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return solid; }
    public short getMaxDurability() { return maxDurability; }
    public int getMaxStackSize() { return maxDurability > 0 ? 1 : 64; }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase()); }
    public String translationKey() { return (block ? "block" : "item") + ".minecraft." + name().toLowerCase(); }
}
