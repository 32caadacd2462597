/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** getItemMeta hands out a copy; only setItemMeta changes the stack. */
public class ItemStack implements Cloneable, HoverEventSource<HoverEvent.ShowItem> {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    private ItemMeta copyMeta(ItemMeta from) {
        ItemMeta m = type.getMaxDurability() > 0 ? new Damageable() : new ItemMeta();
        if (from != null) m.copyFrom(from);
        return m;
    }

    public ItemMeta getItemMeta() { return type.isAir() ? null : copyMeta(meta); }

    /**
     * This always returns true and takes any meta, whereas Bukkit returns false for meta that does
     * not apply to the material.
     */
    public boolean setItemMeta(ItemMeta newMeta) {
        meta = newMeta == null ? null : copyMeta(newMeta);
        return true;
    }

    public boolean containsEnchantment(Enchantment e) { return meta != null && meta.hasEnchant(e); }
    /**
     * This returns a mutable copy, whereas Bukkit returns an immutable map.
     */
    public Map<Enchantment, Integer> getEnchantments() { return copyMeta(meta).getEnchants(); }

    public void addEnchantment(Enchantment e, int level) {
        if (level < e.getStartLevel() || level > e.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level + ", bounds are " + e.getStartLevel() + " to " + e.getMaxLevel() + ")");
        }
        if (!e.canEnchantItem(this)) throw new IllegalArgumentException("Specified enchantment cannot be applied to this itemstack");
        addUnsafeEnchantment(e, level);
    }

    public void addUnsafeEnchantment(Enchantment e, int level) {
        meta = copyMeta(meta);
        meta.addEnchant(e, level, true);
    }

    public int removeEnchantment(Enchantment e) {
        Integer level = getEnchantments().get(e);
        if (meta != null) meta.removeEnchant(e);
        return level == null ? 0 : level;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && copyMeta(meta).equals(copyMeta(other.meta));
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }

    /**
     * Unlike Bukkit's, this hash leaves out the meta.
     */
    @Override
    public int hashCode() { return type.hashCode() * 31 + amount; }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : copyMeta(meta);
        return copy;
    }

    @Override
    public HoverEvent<HoverEvent.ShowItem> asHoverEvent(UnaryOperator<HoverEvent.ShowItem> op) {
        // Only the key and amount go into the hover here, whereas Paper's also carries the item's
        // data.
        return HoverEvent.showItem(op.apply(HoverEvent.ShowItem.showItem(Key.key(type.getKey().toString()), amount)));
    }

    /** Type, amount, name (MiniMessage), damage, enchantments and byte tags. */
    public byte[] serializeAsBytes() {
        // The byte layout is this stub's own, not Paper's NBT-based format, so bytes from a real
        // server cannot be read here, and only byte-typed tags are supported.
        ItemMeta m = copyMeta(meta);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(type.name());
            out.writeInt(amount);
            out.writeUTF(m.hasDisplayName() ? MiniMessage.miniMessage().serialize(m.displayName()) : "");
            out.writeBoolean(m.hasDisplayName());
            out.writeInt(m instanceof Damageable d ? d.getDamage() : 0);
            out.writeInt(m.getEnchants().size());
            for (Map.Entry<Enchantment, Integer> e : m.getEnchants().entrySet()) {
                out.writeUTF(e.getKey().getKey().toString());
                out.writeInt(e.getValue());
            }
            out.writeInt(m.getPersistentDataContainer().getKeys().size());
            for (NamespacedKey k : m.getPersistentDataContainer().getKeys()) {
                out.writeUTF(k.toString());
                out.writeByte(m.getPersistentDataContainer().get(k, PersistentDataType.BYTE));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            ItemStack item = new ItemStack(Material.valueOf(in.readUTF()), in.readInt());
            ItemMeta m = item.copyMeta(null);
            String name = in.readUTF();
            if (in.readBoolean()) m.displayName(MiniMessage.miniMessage().deserialize(name));
            int damage = in.readInt();
            if (m instanceof Damageable d) d.setDamage(damage);
            for (int n = in.readInt(); n > 0; n--) m.addEnchant(Enchantment.getByKey(NamespacedKey.fromString(in.readUTF())), in.readInt(), true);
            for (int n = in.readInt(); n > 0; n--) m.getPersistentDataContainer().set(NamespacedKey.fromString(in.readUTF()), PersistentDataType.BYTE, in.readByte());
            item.setItemMeta(m);
            return item;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a serialized item", e);
        }
    }
}
