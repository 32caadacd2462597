/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public class Enchantment {
    private static final List<Enchantment> VALUES = new ArrayList<>();
    private static final Predicate<Material> DAMAGEABLE = m -> m.getMaxDurability() > 0;

    public static final Enchantment MENDING = new Enchantment("mending", "MENDING", 1, DAMAGEABLE);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", "DURABILITY", 3, DAMAGEABLE);
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", "DAMAGE_ALL", 5,
            m -> m.name().endsWith("_SWORD") || m.name().endsWith("_AXE"));
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", "DIG_SPEED", 5,
            m -> m.name().endsWith("_PICKAXE") || m.name().endsWith("_AXE") || m.name().endsWith("_SHOVEL") || m.name().endsWith("_HOE"));

    private final NamespacedKey key;
    private final String legacyName;
    private final int maxLevel;
    private final Predicate<Material> target;

    private Enchantment(String key, String legacyName, int maxLevel, Predicate<Material> target) {
        this.key = NamespacedKey.minecraft(key);
        this.legacyName = legacyName;
        this.maxLevel = maxLevel;
        this.target = target;
        VALUES.add(this);
    }

    /**
     * Only the four constants above are known here, so any other key gives null, while the server
     * knows every vanilla enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment e : VALUES) if (e.key.equals(key)) return e;
        return null;
    }

    public static Enchantment[] values() { return VALUES.toArray(new Enchantment[0]); }

    public NamespacedKey getKey() { return key; }
    public String getName() { return legacyName; }
    public int getMaxLevel() { return maxLevel; }
    public int getStartLevel() { return 1; }
    public boolean canEnchantItem(ItemStack item) { return target.test(item.getType()); }
}
