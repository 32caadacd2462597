/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final List<PotionEffectType> VALUES = new ArrayList<>();

    public static final PotionEffectType SPEED = new PotionEffectType("speed", "SPEED");
    public static final PotionEffectType HASTE = new PotionEffectType("haste", "FAST_DIGGING");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision", "NIGHT_VISION");

    private final NamespacedKey key;
    private final String legacyName;

    private PotionEffectType(String key, String legacyName) {
        this.key = NamespacedKey.minecraft(key);
        this.legacyName = legacyName;
        VALUES.add(this);
    }

    /** By legacy name (FAST_DIGGING) or key (HASTE), any case; null when unknown. */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType t : VALUES) {
            if (t.legacyName.equalsIgnoreCase(name) || t.key.getKey().equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    public NamespacedKey getKey() { return key; }
}
