/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private Component displayName;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();
    /**
     * Damage sits on every meta here, while in Bukkit only Damageable has it, and the base class's
     * equals and isEmpty count it.
     */
    protected int damage;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public boolean hasDisplayName() { return displayName != null; }
    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }
    /**
     * This returns a mutable copy, whereas Bukkit's meta returns an immutable map.
     */
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < e.getStartLevel() || level > e.getMaxLevel())) return false;
        return !Objects.equals(enchants.put(e, level), level);
    }

    public boolean removeEnchant(Enchantment e) { return enchants.remove(e) != null; }

    /** Host: nothing set at all. */
    public boolean isEmpty() { return displayName == null && enchants.isEmpty() && data.isEmpty() && damage == 0; }

    /** Host: takes over everything another meta holds. */
    public void copyFrom(ItemMeta other) {
        displayName = other.displayName;
        enchants.putAll(other.enchants);
        data.copyFrom(other.data);
        damage = other.damage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && enchants.equals(m.enchants)
                && data.equals(m.data) && damage == m.damage;
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, enchants, data, damage); }
}
