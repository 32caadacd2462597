/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A connected player; what it receives prints as "[Name] text". */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final boolean op;
    private final boolean playedBefore;
    private volatile boolean online = true;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new LinkedHashMap<>();
    private Component displayName;
    private Component listName;
    private int level;
    private float exp;
    private EntityDamageEvent lastDamage;
    private Player killer;

    public Player(String name, UUID uuid, Location location, boolean op, boolean playedBefore) {
        super(uuid, location);
        this.name = name;
        this.op = op;
        this.playedBefore = playedBefore;
    }

    private void print(String suffix, String text) { Bukkit.getServer().print("[" + name + suffix + "] " + text); }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    /**
     * Here an operator holds every node and anyone else holds only nodes added through grant. The
     * server also weighs each permission's declared default, so an operator can lack a node whose
     * default is false, and a non-operator can hold one whose default is true.
     */
    @Override public boolean hasPermission(String node) { return op || permissions.contains(node); }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isOnline() { return online; }
    @Override public void sendMessage(String message) { print("", message.replace('\u00a7', '&')); }
    @Override public void sendMessage(Component message) { print("", Server.legacy(message)); }
    @Override public void sendActionBar(Component message) { print(" action bar", Server.legacy(message)); }

    /** Host: a permission node granted to this player; setOnline(false) when the player leaves. */
    public void grant(String node) { permissions.add(node); }
    public void setOnline(boolean online) { this.online = online; }

    /** No client here to resync. */
    public void updateInventory() {}

    /**
     * The plugin argument is ignored, so a single showPlayer undoes any hide. The server keeps
     * hides per plugin and shows the player again only once every plugin that hid them has shown
     * them.
     */
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    public Component displayName() { return displayName != null ? displayName : Component.text(name); }
    public void displayName(Component name) { displayName = name; }
    public Component playerListName() { return listName != null ? listName : Component.text(name); }
    public void playerListName(Component name) { listName = name; }
    /** The display name as legacy text with section signs. */
    public String getDisplayName() { return LegacyComponentSerializer.legacySection().serialize(displayName()); }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }

    public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    public void setLastDamageCause(EntityDamageEvent event) { lastDamage = event; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }

    public synchronized boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        long now = Bukkit.getScheduler().getCurrentTick();
        effectEnds.put(effect.getType(), effect.getDuration() == Integer.MAX_VALUE ? Long.MAX_VALUE : now + effect.getDuration());
        return true;
    }

    public synchronized void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    /** Host: the active effects with the ticks each has left (Long.MAX_VALUE: endless). */
    public synchronized Map<PotionEffect, Long> getEffectsLeft(long now) {
        Map<PotionEffect, Long> left = new LinkedHashMap<>();
        for (PotionEffect e : effects.values()) {
            long end = effectEnds.get(e.getType());
            left.put(e, end == Long.MAX_VALUE ? end : end - now);
        }
        return left;
    }

    /** Host: effects whose time is up wear off. */
    public synchronized void tickEffects(long now) {
        effectEnds.entrySet().removeIf(e -> e.getValue() <= now && effects.remove(e.getKey()) != null);
    }

    /** Host: death clears every effect, as in the game. */
    public synchronized void clearEffects() {
        effects.clear();
        effectEnds.clear();
    }

    @Override public boolean equals(Object o) { return o instanceof Player p && p.getUniqueId().equals(getUniqueId()); }
    @Override public int hashCode() { return getUniqueId().hashCode(); }
}
