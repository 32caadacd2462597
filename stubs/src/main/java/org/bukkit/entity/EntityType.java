/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, SKELETON, CREEPER, SPIDER, ARROW, ITEM;

    public String translationKey() { return "entity.minecraft." + name().toLowerCase(); }
}
