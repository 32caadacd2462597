/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory.meta;

/** The meta of items that have durability. */
public class Damageable extends ItemMeta {
    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
