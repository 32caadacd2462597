/*
 * Handles player lifecycle, inventory and interaction events for the plugin and keeps the plugin's
 * per-player collections, keyed by UUID, in step with who is online. On join, stored data is read
 * from the database manager on an async thread and then applied on the main thread: night vision,
 * back location, vault pages, effect state, nickname, vanish visibility and the join message. On
 * quit, that in-memory state is removed and vaults and effect state are saved asynchronously.
 * Vault pages are chest views whose slots 45, 49 and 53 hold navigation buttons, and several
 * handlers cancel any action that would let a button item leave the view. Vanished players open
 * containers through a silent copy that is merged back into the block on close, and custom join,
 * quit and death messages are built from configuration templates.
 */
package br.com.jaldetix.aurorautils.listeners;

import br.com.jaldetix.aurorautils.AuroraUtils;
import br.com.jaldetix.aurorautils.models.PlayerEffectState;
import br.com.jaldetix.aurorautils.models.SilentChestHolder;
import br.com.jaldetix.aurorautils.models.VaultHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds no per-player state of its own; every handler reads and writes the collections the plugin
 * exposes, so join, quit and the inventory handlers all work on the same shared maps.
 */
public class PlayerListener implements Listener {

    /**
     * Supplies configuration, the database manager, the death-message configuration and the shared
     * per-player collections to every handler.
     */
    private final AuroraUtils plugin;

    public PlayerListener(AuroraUtils plugin) {
        this.plugin = plugin;
    }

    /**
     * Tells a navigation button apart only by its material, BARRIER or ARROW, and a display name
     * containing one of three phrases. No other marker is checked, so any arrow or barrier named
     * with one of these phrases counts. An unnamed arrow, or a diamond named "Fechar Menu",
     * returns false.
     */
    private boolean isVaultButton(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        
        if (item.getType() == Material.BARRIER || item.getType() == Material.ARROW) {
            // Without meta the item cannot carry a display name, so there is nothing to match.
            if (!item.hasItemMeta()) return false;
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                // The name is turned into ampersand legacy text, so colour codes become "&x"
                // pairs. A phrase still matches when the codes sit outside it, as in "&cFechar
                // Menu".
                String displayName = LegacyComponentSerializer.legacyAmpersand().serialize(meta.displayName());
                return displayName.contains("Fechar Menu") || 
                       displayName.contains("Ir para Página") || 
                       displayName.contains("Voltar para Página");
            }
        }
        return false;
    }

    /**
     * Removes every button from the player's storage contents, armor, off hand and cursor. Arrays
     * are written back only when one of their entries changed, and one updateInventory at the end
     * resends the result to the client. A null player is ignored.
     */
    private void clearVaultButtons(Player player) {
        if (player == null) return;
        boolean changed = false;
        
        org.bukkit.inventory.PlayerInventory inv = player.getInventory();
        // The loop edits this array, and the inventory changes only when the array is passed back
        // to setContents below.
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (isVaultButton(contents[i])) {
                contents[i] = null;
                changed = true;
            }
        }
        // Skipping the write when nothing matched avoids resetting every slot for no change.
        if (changed) inv.setContents(contents);

        ItemStack[] armor = inv.getArmorContents();
        boolean armorChanged = false;
        for (int i = 0; i < armor.length; i++) {
            if (isVaultButton(armor[i])) {
                armor[i] = null;
                armorChanged = true;
            }
        }
        if (armorChanged) inv.setArmorContents(armor);

        if (isVaultButton(inv.getItemInOffHand())) {
            inv.setItemInOffHand(null);
            // Reusing the contents flag lets the final update also cover off-hand and cursor
            // removals.
            changed = true;
        }
        if (isVaultButton(player.getItemOnCursor())) {
            player.setItemOnCursor(null);
            changed = true;
        }
        
        if (changed || armorChanged) {
            // Resends the inventory so the cleared slots disappear on the client as well.
            player.updateInventory();
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID uuid = player.getUniqueId();
        
        Location deathLoc = player.getLocation();
        // Buttons are taken out of the drops so they never land on the ground as real items.
        event.getDrops().removeIf(this::isVaultButton);
        // Records the death location in the same map that join fills from the database and quit
        // clears.
        plugin.getLastDeathLocations().put(uuid, deathLoc);
        // The location is captured in a local before the async write, and the database call runs
        // off the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDatabaseManager().setBackLocation(uuid, deathLoc));
        
        // Drops and the back location are handled first, so a failure here cannot skip them. Each
        // branch of the message builder sets the death message only as its last step, so an
        // exception leaves the event's current message in place.
        try {
            handleCustomDeathMessage(event);
        } catch (Exception e) {
            plugin.getLogger().log(java.util.logging.Level.SEVERE, "Erro ao processar mensagem de morte personalizada", e);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Auto-vanish is applied before the message decision, so the vanished check below already
        // sees this player.
        if (player.isOp() && plugin.getConfig().getBoolean("commands.vanish.auto_vanish_op", true)) plugin.getVanishedPlayers().add(uuid);
        
        boolean customJoin = plugin.getConfig().getBoolean("systems.connection_messages.join.enabled", true);
        boolean customFirstJoin = plugin.getConfig().getBoolean("systems.connection_messages.first_join.enabled", true);
        boolean disableDefault = plugin.getConfig().getBoolean("systems.connection_messages.join.disable_default", true);

        boolean isFirstJoin = !player.hasPlayedBefore();

        boolean joinOnlyForOps = plugin.getConfig().getBoolean("systems.connection_messages.join.only_for_ops", false);
        boolean firstJoinOnlyForOps = plugin.getConfig().getBoolean("systems.connection_messages.first_join.only_for_ops", false);

        // The first-join message wins over the normal one only when first_join is enabled.
        // useOnlyForOps follows whichever message is chosen. Example: a first join with
        // first_join.only_for_ops true and join.only_for_ops false shows the message to ops only.
        boolean willSendFirstJoin = isFirstJoin && customFirstJoin;
        boolean useOnlyForOps = willSendFirstJoin ? firstJoinOnlyForOps : joinOnlyForOps;

        String defaultJoinMsgToBroadcast = null;
        // In any of these five cases the server's message is taken off the event and kept, so the
        // delayed task can replay it to chosen recipients. Only when all five are false does the
        // server broadcast its own message unchanged. With the default config, join.enabled and
        // disable_default are both true, so the message is always taken.
        if (willSendFirstJoin || customJoin || disableDefault || plugin.getVanishedPlayers().contains(uuid) || useOnlyForOps) {
            defaultJoinMsgToBroadcast = event.getJoinMessage();
            event.setJoinMessage(null);
        }

        final String finalDefaultJoinMsg = defaultJoinMsgToBroadcast;
        // All database reads run in one async task. Their results are captured as final locals and
        // handed to runTask, so every player and world call below runs on the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            boolean luzEnabled = plugin.getDatabaseManager().isLuzEnabled(uuid);
            Location backLoc = plugin.getDatabaseManager().getBackLocation(uuid);
            Map<Integer, List<ItemStack>> vaults = plugin.getDatabaseManager().loadVaults(uuid);
            PlayerEffectState effectState = plugin.getDatabaseManager().loadEffectState(uuid);
            String nickname = plugin.getDatabaseManager().getNickname(uuid);
            int addedVaultPages = plugin.getDatabaseManager().getAddedVaultPages(uuid);

            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player may have left while the reads were pending. Returning here keeps the
                // maps that quit already cleared from being refilled for an offline player.
                if (!player.isOnline()) return;
                
                plugin.setAddedVaultPages(uuid, addedVaultPages);

                if (luzEnabled) {
                    plugin.getActiveLuzPlayers().add(uuid);
                    int amp = plugin.getConfig().getInt("commands.luz.amplifier", 0);
                    // A duration of Integer.MAX_VALUE keeps the effect for as long as the player
                    // is online. The three false flags turn off the ambient look, the particles
                    // and the icon.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, amp, false, false, false));
                }
                if (backLoc != null) plugin.getLastDeathLocations().put(uuid, backLoc);

                // A joining player with the vanish permission sees every vanished player, and one
                // without it has them hidden. Bukkit.getPlayer returns null for IDs that are not
                // online, and those are skipped.
                if (player.hasPermission("aurorautils.vanish")) {
                    for (UUID vanishedId : plugin.getVanishedPlayers()) {
                        Player vanished = Bukkit.getPlayer(vanishedId);
                        if (vanished != null) player.showPlayer(plugin, vanished);
                    }
                } else {
                    for (UUID vanishedId : plugin.getVanishedPlayers()) {
                        Player vanished = Bukkit.getPlayer(vanishedId);
                        if (vanished != null) player.hidePlayer(plugin, vanished);
                    }
                }

                // When the joining player is vanished, only holders of the vanish permission keep
                // seeing them. They also get night vision at a fixed amplifier of 0, separate from
                // the luz amplifier.
                if (plugin.getVanishedPlayers().contains(uuid)) {
                    for (Player other : Bukkit.getOnlinePlayers()) {
                        if (other.equals(player)) continue;
                        if (!other.hasPermission("aurorautils.vanish")) other.hidePlayer(plugin, player);
                        else other.showPlayer(plugin, player);
                    }
                    player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, false));
                    String actionbar = plugin.getConfig().getString("commands.vanish.actionbar_message");
                    if (actionbar != null && !actionbar.isEmpty()) player.sendActionBar(LegacyComponentSerializer.legacyAmpersand().deserialize(actionbar));
                } else {
                    // Whoever hid this player during an earlier vanished session sees them again.
                    for (Player other : Bukkit.getOnlinePlayers()) other.showPlayer(plugin, player);
                }

                // These maps are the ones quit removes from and saves back to the database.
                plugin.getPlayerVaults().put(uuid, vaults);
                plugin.getPlayerEffects().put(uuid, effectState);
                if (nickname != null) {
                    plugin.getPlayerNicknames().put(uuid, nickname);
                    // The raw nickname and a copy with MiniMessage stripped are both stored, and
                    // both are removed again on quit.
                    plugin.getPlainNicknames().put(uuid, plugin.stripMiniMessage(nickname));
                    plugin.applyNickname(player, nickname);
                }

                if (!plugin.getVanishedPlayers().contains(uuid)) {
                    String joinMessageToSend = null;
                    
                    if (willSendFirstJoin) {
                        String rawMsg = plugin.getConfig().getString("systems.connection_messages.first_join.message");
                        if (rawMsg != null && !rawMsg.isEmpty()) {
                            // Placeholders are filled first. The plugin then turns the ampersand
                            // codes into MiniMessage tags, and the parsed component is serialized
                            // to section-sign legacy text for the String-based sendMessage calls
                            // below.
                            String formatted = rawMsg.replace("{player}", player.getName()).replace("{displayname}", player.getDisplayName());
                            String miniTranslated = plugin.translateLegacyToMiniMessage(formatted);
                            Component comp = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(miniTranslated);
                            joinMessageToSend = net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(comp);
                        }
                    } else if (customJoin) {
                        String rawMsg = plugin.getConfig().getString("systems.connection_messages.join.message");
                        if (rawMsg != null && !rawMsg.isEmpty()) {
                            String formatted = rawMsg.replace("{player}", player.getName()).replace("{displayname}", player.getDisplayName());
                            String miniTranslated = plugin.translateLegacyToMiniMessage(formatted);
                            Component comp = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(miniTranslated);
                            joinMessageToSend = net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(comp);
                        }
                    } else if (!disableDefault && finalDefaultJoinMsg != null) {
                        joinMessageToSend = finalDefaultJoinMsg;
                    }

                    if (joinMessageToSend != null) {
                        for (Player p : Bukkit.getOnlinePlayers()) {
                            // The only_for_ops filter applies to players alone; the console always
                            // receives the message.
                            if (useOnlyForOps && !p.isOp()) continue;
                            p.sendMessage(joinMessageToSend);
                        }
                        Bukkit.getConsoleSender().sendMessage(joinMessageToSend);
                    }
                }
            });
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        String displayNameStr = plugin.getPlayerNicknames().get(uuid);
        if (displayNameStr == null) displayNameStr = player.getName();
        boolean isVanished = plugin.getVanishedPlayers().contains(uuid);
        
        boolean customQuit = plugin.getConfig().getBoolean("systems.connection_messages.quit.enabled", true);
        boolean disableDefaultQuit = plugin.getConfig().getBoolean("systems.connection_messages.quit.disable_default", true);
        boolean onlyForOps = plugin.getConfig().getBoolean("systems.connection_messages.quit.only_for_ops", false);

        // A vanished player always leaves without a message, whatever the quit settings say.
        if (isVanished) {
            event.setQuitMessage(null);
        } else {
            String quitMessageToBroadcast = null;
            if (customQuit) {
                String rawMsg = plugin.getConfig().getString("systems.connection_messages.quit.message");
                if (rawMsg != null && !rawMsg.isEmpty()) {
                    String formatted = rawMsg.replace("{player}", player.getName()).replace("{displayname}", displayNameStr);
                    String miniTranslated = plugin.translateLegacyToMiniMessage(formatted);
                    Component comp = net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(miniTranslated);
                    quitMessageToBroadcast = net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(comp);
                }
            } else if (!disableDefaultQuit) {
                quitMessageToBroadcast = event.getQuitMessage();
            }

            if (quitMessageToBroadcast != null) {
                // With only_for_ops, the event's broadcast is cleared and the same text is sent to
                // ops and the console only.
                if (onlyForOps) {
                    event.setQuitMessage(null);
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (p.isOp()) p.sendMessage(quitMessageToBroadcast);
                    }
                    Bukkit.getConsoleSender().sendMessage(quitMessageToBroadcast);
                } else {
                    event.setQuitMessage(quitMessageToBroadcast);
                }
            } else {
                // Reached when the custom message is enabled but empty, or when it is off and
                // disable_default is true.
                event.setQuitMessage(null);
            }
        }
        
        plugin.getActiveLuzPlayers().remove(uuid);
        plugin.getLastDeathLocations().remove(uuid);
        plugin.getPlayerNicknames().remove(uuid);
        plugin.getPlainNicknames().remove(uuid);
        plugin.getTeleportLocations().remove(uuid);
        // Leaving the vanished set here means the next join decides vanish afresh, for ops through
        // auto_vanish_op.
        plugin.getVanishedPlayers().remove(uuid);
        plugin.removeAddedVaultPages(uuid);
        
        BukkitTask task = plugin.getTeleportTasks().remove(uuid);
        // A pending teleport is cancelled so it cannot run for a player who has left.
        if(task != null) task.cancel();
        
        // Vaults and effect state are taken out of the shared maps and kept in locals, which the
        // async save below uses.
        Map<Integer, List<ItemStack>> vaults = plugin.getPlayerVaults().remove(uuid);
        PlayerEffectState effectState = plugin.getPlayerEffects().remove(uuid);

        // An active effect is switched off and its task cancelled. Each configured entry is split
        // on ":" and its first part is upper-cased as the potion name, so "speed:1" removes SPEED.
        // Names that do not resolve are skipped.
        if (effectState != null && effectState.isActive()) {
            effectState.setActive(false);
            effectState.cancelTask();
            List<String> configEffects = plugin.getConfig().getStringList("commands.efeito.applied_effects");
            for (String effStr : configEffects) {
                String[] parts = effStr.split(":");
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type != null) player.removePotionEffect(type);
            }
        }

        if (vaults != null || effectState != null) {
            // The UUID stays in the saving set while the writes are pending. The finally block
            // removes it even if a save throws.
            plugin.getSavingPlayers().add(uuid);
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    if (vaults != null) plugin.getDatabaseManager().saveVaults(uuid, vaults);
                    if (effectState != null) plugin.getDatabaseManager().saveEffectState(uuid, effectState);
                } finally {
                    plugin.getSavingPlayers().remove(uuid);
                }
            });
        }
    }

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        boolean teleportOnDeath = plugin.getConfig().getBoolean("commands.spawn.teleport_on_death", true);
        // The plugin's spawn replaces the respawn point only when teleport_on_death is enabled and
        // a spawn is set; otherwise the server's choice stands.
        if (teleportOnDeath) {
            Location spawn = plugin.getSpawnLocation();
            if (spawn != null) {
                event.setRespawnLocation(spawn);
            }
        }

        // Death clears potion effects, so luz players get night vision back. The task waits one
        // tick, so it runs after the respawn event has finished, and it does nothing if the player
        // has gone offline by then.
        if (plugin.getActiveLuzPlayers().contains(uuid)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    int amp = plugin.getConfig().getInt("commands.luz.amplifier", 0);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, amp, false, false, false));
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onInventoryClose(org.bukkit.event.inventory.InventoryCloseEvent event) {
        // Closes by non-player viewers are ignored.
        if (!(event.getPlayer() instanceof Player player)) return;

        org.bukkit.inventory.Inventory inv = event.getInventory();
        
        if (inv.getHolder() instanceof SilentChestHolder holder) {
            org.bukkit.block.Container container = holder.getContainer();
            // Contents are copied back only if the block is still of the type captured when the
            // silent view was opened. If the block has since been broken or replaced, the edits in
            // the view are discarded. Only the slots the view changed are written, so what others
            // or the block itself changed meanwhile stays; where both changed a slot with the same
            // item, the view's change in amount is added to the block's.
            if (container.getBlock().getType() == container.getType()) {
                Inventory live = container.getInventory();
                ItemStack[] opened = holder.getOpenedContents();
                for (int i = 0; i < opened.length; i++) {
                    ItemStack was = opened[i], now = inv.getItem(i), there = live.getItem(i);
                    if (java.util.Objects.equals(was, now)) continue;
                    // kind is the view's new item or, when the view emptied the slot, the item it
                    // started with. It is used for the similarity checks and as the template for
                    // the merged stack.
                    ItemStack kind = now != null ? now : was;
                    if (!java.util.Objects.equals(was, there) && (there == null || there.isSimilar(kind))
                            && (was == null || now == null || was.isSimilar(now))) {
                        // Example: the view opened with 10 stone, the player left 6, and the block
                        // meanwhile dropped to 8. The new amount is 8 + 6 - 10 = 4. When the two
                        // changes involve different items, the view's item is written as it is. A
                        // total of 0 or less empties the slot.
                        int amount = (there != null ? there.getAmount() : 0) + (now != null ? now.getAmount() : 0) - (was != null ? was.getAmount() : 0);
                        now = amount > 0 ? kind.clone() : null;
                        if (now != null) now.setAmount(amount);
                    }
                    live.setItem(i, now);
                }
            }
            return;
        }

        // Stores the closed page as a list of 54 entries, then clears any button the player still
        // holds.
        if (inv.getHolder() instanceof VaultHolder holder) {
            int page = holder.getPage();
            UUID uuid = player.getUniqueId();
            
            // Os slots 45, 49 e 53 guardam os botões de navegação e não são salvos
            List<ItemStack> items = new ArrayList<>();
            // A vault page has 54 slots. Slots 45, 49 and 53 hold the navigation buttons, so they
            // are stored as null. This keeps a button from ever being saved into a page and coming
            // back as a real item. Anything else there, as a shift-click can leave in a slot with
            // no button, goes back to the player, and what does not fit drops at their feet.
            for (int i = 0; i < 54; i++) {
                if (i == 45 || i == 49 || i == 53) {
                    items.add(null);
                    ItemStack stray = inv.getItem(i);
                    if (stray != null && stray.getType() != Material.AIR && !isVaultButton(stray)) {
                        // addItem returns the stacks that did not fit, and each of them is dropped
                        // at the player's location.
                        for (ItemStack leftover : player.getInventory().addItem(stray).values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                        }
                    }
                } else {
                    items.add(inv.getItem(i));
                }
            }
            
            // When the player has no vault map yet, a new concurrent map is registered so that the
            // page is kept.
            Map<Integer, List<ItemStack>> vaults = plugin.getPlayerVaults().get(uuid);
            if (vaults == null) {
                vaults = new java.util.concurrent.ConcurrentHashMap<>();
                plugin.getPlayerVaults().put(uuid, vaults);
            }
            // The whole page is replaced by the list just built.
            vaults.put(page, items);
            
            clearVaultButtons(player);
            return;
        }

        if (inv.getType() == org.bukkit.event.inventory.InventoryType.WORKBENCH) {
            // Slots 1 to 9 are the crafting grid, while the result in slot 0 is not handed back.
            // Each input goes to the player or drops at their feet, and clearing the slot right
            // after keeps the same stack from being handed out a second time.
            for (int i = 1; i <= 9; i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    java.util.Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
                    for (ItemStack leftover : overflow.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                    }
                    inv.setItem(i, null);
                }
            }
        } else if (inv.getType() == org.bukkit.event.inventory.InventoryType.ANVIL) {
            // Slots 0 and 1 are the anvil inputs and are returned the same way. Slot 2, the
            // result, is only cleared, never given.
            for (int i = 0; i <= 1; i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    java.util.Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
                    for (ItemStack leftover : overflow.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                    }
                    inv.setItem(i, null);
                }
            }
            inv.setItem(2, null);
        }
    }

    @EventHandler
    public void onPrepareAnvil(org.bukkit.event.inventory.PrepareAnvilEvent event) {
        // Only the first viewer is checked for the colour permission.
        if (event.getViewers().isEmpty()) return;
        HumanEntity viewer = event.getViewers().get(0);
        if (!(viewer instanceof Player player)) return;

        if (!player.hasPermission("aurorautils.anvil.color")) return;

        String renameText = event.getInventory().getRenameText();
        // Without rename text the server's result is left unchanged.
        if (renameText == null || renameText.isEmpty()) return;

        ItemStack result = event.getResult();
        if (result == null || result.getType() == Material.AIR) return;

        // The result is cloned, and only the clone gets the new name. Example: the rename text
        // "&aEspada" shows as a green "Espada".
        ItemStack newResult = result.clone();
        ItemMeta meta = newResult.getItemMeta();
        if (meta != null) {
            Component component = LegacyComponentSerializer.legacyAmpersand().deserialize(renameText);
            meta.displayName(component);
            newResult.setItemMeta(meta);
            event.setResult(newResult);
        }
    }

    /**
     * Chooses a template in three tiers: a player killer, then an entity damager (a projectile
     * counts as its shooter), then the damage cause. Each tier tries its config keys first and
     * then a built-in Portuguese default. {victim} and the other placeholders are filled with
     * plain names.
     */
    private void handleCustomDeathMessage(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Player killer = player.getKiller();

        if (killer != null) {
            org.bukkit.inventory.ItemStack item = killer.getInventory().getItemInMainHand();
            boolean hasItem = item != null && item.getType() != Material.AIR;

            // An empty main hand selects the "pvp.no_item" template, which has no {item} part.
            String key = hasItem ? "pvp.default" : "pvp.no_item";
            String template = plugin.getDeathMessagesConfig().getString(key);

            if (template == null) {
                template = hasItem ?
                        "&c{victim} &7foi assassinado por &a{killer} &7usando &e[{item}]&7." :
                        "&c{victim} &7foi espancado até a morte por &a{killer}&7.";
            }

            String resolved = template
                    .replace("{victim}", player.getName())
                    .replace("{killer}", killer.getName());

            // The item becomes a hover component, which ampersand text cannot express. So the
            // template is split at the first {item}, and the two sides are parsed apart. Example:
            // the default template with Steve killed by Alex gives "&cSteve &7foi assassinado por
            // &aAlex &7usando &e[" before and "]&7." after. Any later {item} stays as literal
            // text.
            if (hasItem) {
                Component itemNameComponent = getItemDisplayName(item);
                Component hoverableItemComponent = itemNameComponent.hoverEvent(getItemHoverEvent(item));

                int itemIndex = resolved.indexOf("{item}");
                if (itemIndex != -1) {
                    String before = resolved.substring(0, itemIndex);
                    String after = resolved.substring(itemIndex + "{item}".length());
                    
                    Component compBefore = LegacyComponentSerializer.legacyAmpersand().deserialize(before);
                    Component compAfter = LegacyComponentSerializer.legacyAmpersand().deserialize(after);
                    
                    event.deathMessage(compBefore.append(hoverableItemComponent).append(compAfter));
                } else {
                    event.deathMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(resolved));
                }
            } else {
                event.deathMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(resolved));
            }
            return;
        }

        EntityDamageEvent damageEvent = player.getLastDamageCause();
        if (damageEvent instanceof EntityDamageByEntityEvent entityDamageEvent) {
            org.bukkit.entity.Entity damager = entityDamageEvent.getDamager();
            if (damager instanceof org.bukkit.entity.Projectile) {
                // A projectile fired by an entity, such as a skeleton's arrow, is credited to that
                // entity. A shooter that is not an entity leaves the projectile itself as the
                // damager.
                org.bukkit.projectiles.ProjectileSource shooter = ((org.bukkit.entity.Projectile) damager).getShooter();
                if (shooter instanceof org.bukkit.entity.Entity) {
                    damager = (org.bukkit.entity.Entity) shooter;
                }
            }

            // Damage from the player themselves skips this tier and falls through to the
            // cause-based message.
            if (damager != null && damager != player) {
                org.bukkit.entity.EntityType entityType = damager.getType();
                String typeName = entityType.name().toLowerCase();
                
                // The lookup key comes from the lower-cased entity type name, so ZOMBIE looks up
                // "mobs.zombie", then "mobs.generic", then the built-in text.
                String template = plugin.getDeathMessagesConfig().getString("mobs." + typeName);
                if (template == null) {
                    template = plugin.getDeathMessagesConfig().getString("mobs.generic");
                }
                if (template == null) {
                    template = "&c{victim} &7foi morto por um &e{mob}&7.";
                }
                
                String resolved = template.replace("{victim}", player.getName());
                int mobIndex = resolved.indexOf("{mob}");
                if (mobIndex != -1) {
                    String before = resolved.substring(0, mobIndex);
                    String after = resolved.substring(mobIndex + "{mob}".length());
                    
                    Component compBefore = LegacyComponentSerializer.legacyAmpersand().deserialize(before);
                    Component compAfter = LegacyComponentSerializer.legacyAmpersand().deserialize(after);
                    // A translatable component shows the mob name in each client's own language.
                    Component mobNameComponent = Component.translatable(damager.getType().translationKey());
                    
                    event.deathMessage(compBefore.append(mobNameComponent).append(compAfter));
                } else {
                    event.deathMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(resolved));
                }
                return;
            }
        }

        // With no recorded damage the cause is null and the generic key is used. Only the listed
        // causes have their own keys, and FIRE and FIRE_TICK share "fire", so FIRE_TICK reads
        // "environment.fire".
        org.bukkit.event.entity.EntityDamageEvent.DamageCause cause = damageEvent != null ? damageEvent.getCause() : null;
        String key = "generic";
        if (cause != null) {
            switch (cause) {
                case FALL -> key = "fall";
                case LAVA -> key = "lava";
                case DROWNING -> key = "drowning";
                case VOID -> key = "void";
                case FIRE, FIRE_TICK -> key = "fire";
                default -> key = "generic";
            }
        }

        String template = plugin.getDeathMessagesConfig().getString("environment." + key);
        if (template == null) {
            template = plugin.getDeathMessagesConfig().getString("environment.generic");
        }
        if (template == null) {
            template = "&c{victim} &7morreu.";
        }

        String resolved = template.replace("{victim}", player.getName());
        event.deathMessage(LegacyComponentSerializer.legacyAmpersand().deserialize(resolved));
    }

    /**
     * A custom display name is used as it is. Without one, the material's translation key lets
     * each client show its own item name. An empty slot gives the text "Ar".
     */
    private Component getItemDisplayName(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return Component.text("Ar");
        }
        if (item.hasItemMeta()) {
            org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                return meta.displayName();
            }
        }
        return Component.translatable(item.getType().translationKey());
    }

    /**
     * Prefers the item's own hover event, which carries the item's data. Throwable is caught, so
     * errors as well as exceptions lead to the fallback, which shows only the material key and the
     * amount.
     */
    @SuppressWarnings("deprecation")
    private HoverEvent<?> getItemHoverEvent(org.bukkit.inventory.ItemStack item) {
        try {
            return item.asHoverEvent();
        } catch (Throwable t) {
            // The namespaced key text, for example "minecraft:diamond_sword", is parsed back into
            // an Adventure Key.
            Key itemKey = Key.key(item.getType().getKey().toString());
            return HoverEvent.showItem(itemKey, item.getAmount());
        }
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        
        // Vanished players pick nothing up unless prevent_item_pickup is set to false.
        if (plugin.getVanishedPlayers().contains(player.getUniqueId()) && 
            plugin.getConfig().getBoolean("commands.vanish.prevent_item_pickup", true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        org.bukkit.inventory.Inventory inv = event.getInventory();

        // A click on one of the vault's button slots counts as a normal button press as long as
        // the cursor holds no button. Any other click that involves a button item, in the slot or
        // on the cursor, is cancelled, the buttons are swept from the player, and the view is
        // closed.
        boolean isNormalButtonClick = false;
        if (inv.getHolder() instanceof VaultHolder) {
            int rawSlot = event.getRawSlot();
            // Raw slots below the top inventory's size belong to the vault page itself, so 45, 49
            // and 53 are its button slots and never the player's own inventory.
            if (rawSlot == 45 || rawSlot == 49 || rawSlot == 53) {
                if (!isVaultButton(event.getCursor())) {
                    isNormalButtonClick = true;
                }
            }
        }

        if (!isNormalButtonClick && (isVaultButton(event.getCurrentItem()) || isVaultButton(event.getCursor()))) {
            event.setCancelled(true);
            clearVaultButtons(player);
            player.closeInventory();
            return;
        }
        
        if (inv.getHolder() instanceof VaultHolder) {
            // A double-click collect would gather matching stacks from every slot, button slots
            // included, so it is blocked in vault views.
            if (event.getAction() == org.bukkit.event.inventory.InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
                return;
            }

            VaultHolder holder = (VaultHolder) inv.getHolder();
            int slot = event.getRawSlot();
            
            // Button slots never move items. Slot 49 closes the view. Slot 53 wraps around, so
            // with maxPage 3, page 3 leads to page 1, and with one page it does nothing. Slot 45
            // steps back only above page 1 and does not wrap.
            if (slot == 45 || slot == 49 || slot == 53) {
                event.setCancelled(true);
                if (slot == 49) {
                    player.closeInventory();
                } else {
                    int maxPage = plugin.getMaxVaultPages(player);
                    if (slot == 53 && maxPage > 1) {
                        int currentPage = holder.getPage();
                        int nextPage = currentPage < maxPage ? currentPage + 1 : 1;
                        
                        // The next page opens on the following tick, after this click has finished
                        // being processed.
                        Bukkit.getScheduler().runTask(plugin, () -> plugin.openVault(player, nextPage));
                    } else if (slot == 45 && holder.getPage() > 1) {
                        int prevPage = holder.getPage() - 1;
                        Bukkit.getScheduler().runTask(plugin, () -> plugin.openVault(player, prevPage));
                    }
                }
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Dragging a button, or spreading one into any slot, is cancelled and the player's buttons
        // are swept.
        if (isVaultButton(event.getOldCursor()) || event.getNewItems().values().stream().anyMatch(this::isVaultButton)) {
            event.setCancelled(true);
            if (event.getWhoClicked() instanceof Player) {
                clearVaultButtons((Player) event.getWhoClicked());
            }
            return;
        }

        Inventory inv = event.getInventory();
        if (inv.getHolder() instanceof VaultHolder) {
            // Drags that touch the vault's button slots are cancelled, so nothing can be placed
            // under a button.
            if (event.getRawSlots().contains(45) || event.getRawSlots().contains(49) || event.getRawSlots().contains(53)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDropItem(org.bukkit.event.player.PlayerDropItemEvent event) {
        // Runs at LOWEST priority, so it acts before other plugins see the drop. The dropped
        // entity is removed as well, and the player's inventory is swept.
        if (isVaultButton(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            event.getItemDrop().remove();
            clearVaultButtons(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(org.bukkit.event.player.PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();

        // A move that only turns the head keeps x, y and z equal, and returns here.
        if (to == null || (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ())) {
            return;
        }
        
        org.bukkit.inventory.InventoryView openInv = player.getOpenInventory();
        if (openInv != null && openInv.getTopInventory() != null && openInv.getTopInventory().getHolder() instanceof br.com.jaldetix.aurorautils.models.VaultHolder) {
            // Any change of position closes an open vault view.
            player.closeInventory();
        }
        
        // Cancela o teleporte pendente quando o jogador muda de bloco
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
            // Example: x 10.2 to 10.8 stays in block 10 and keeps the teleport, while 10.8 to 11.1
            // cancels it.
            if (plugin.getTeleportTasks().containsKey(player.getUniqueId())) {
                plugin.cancelTeleport(player.getUniqueId());
            }
        }
    }
    
    @EventHandler
    public void onEntityDamage(org.bukkit.event.entity.EntityDamageEvent event) {
        // Any damage to a player with a pending teleport cancels that teleport.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (plugin.getTeleportTasks().containsKey(player.getUniqueId())) {
                plugin.cancelTeleport(player.getUniqueId());
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(org.bukkit.event.player.PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Holding a button in either hand blocks the interaction, even when the event's own item
        // is something else.
        if (isVaultButton(event.getItem()) ||
            isVaultButton(player.getInventory().getItemInMainHand()) ||
            isVaultButton(player.getInventory().getItemInOffHand())) {
            event.setCancelled(true);
            clearVaultButtons(player);
            return;
        }
        if (plugin.getVanishedPlayers().contains(player.getUniqueId())) {
            // A vanished player's physical interactions, such as stepping on a pressure plate, are
            // cancelled.
            if (event.getAction() == Action.PHYSICAL) {
                event.setCancelled(true);
                return;
            }
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                org.bukkit.block.Block block = event.getClickedBlock();
                if (block != null) {
                    // The player's own ender chest opens without using the block, so the chest
                    // itself does not react.
                    if (block.getType() == org.bukkit.Material.ENDER_CHEST) {
                        event.setCancelled(true);
                        player.openInventory(player.getEnderChest());
                        return;
                    }
                    if (block.getState() instanceof org.bukkit.block.Container) {
                        event.setCancelled(true);
                        org.bukkit.block.Container container = (org.bukkit.block.Container) block.getState();
                        // The container opens through a SilentChestHolder copy instead of the
                        // block. Changes made in that view are merged back into the block when it
                        // closes.
                        br.com.jaldetix.aurorautils.models.SilentChestHolder holder = new br.com.jaldetix.aurorautils.models.SilentChestHolder(container);
                        player.openInventory(holder.getInventory());
                        return;
                    }
                }
            }
        }
        org.bukkit.inventory.InventoryView openInv = player.getOpenInventory();
        // Interacting while a vault view is open is cancelled and the view is closed.
        if (openInv != null && openInv.getTopInventory() != null && openInv.getTopInventory().getHolder() instanceof br.com.jaldetix.aurorautils.models.VaultHolder) {
            event.setCancelled(true);
            player.closeInventory();
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerSwapHandItems(org.bukkit.event.player.PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Swapping hands is blocked when either hand would hold a button.
        if (isVaultButton(event.getMainHandItem()) || isVaultButton(event.getOffHandItem())) {
            event.setCancelled(true);
            clearVaultButtons(player);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractEntity(org.bukkit.event.player.PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // Interacting with an entity while a button is in either hand is cancelled.
        if (isVaultButton(player.getInventory().getItemInMainHand()) || isVaultButton(player.getInventory().getItemInOffHand())) {
            event.setCancelled(true);
            clearVaultButtons(player);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteractAtEntity(org.bukkit.event.player.PlayerInteractAtEntityEvent event) {
        Player player = event.getPlayer();
        // The same check as for entity interaction, applied to the at-position variant of the
        // event.
        if (isVaultButton(player.getInventory().getItemInMainHand()) || isVaultButton(player.getInventory().getItemInOffHand())) {
            event.setCancelled(true);
            clearVaultButtons(player);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockPlace(org.bukkit.event.block.BlockPlaceEvent event) {
        // A button can never be placed as a block, and the player's buttons are swept.
        if (isVaultButton(event.getItemInHand())) {
            event.setCancelled(true);
            clearVaultButtons(event.getPlayer());
        }
    }
}
