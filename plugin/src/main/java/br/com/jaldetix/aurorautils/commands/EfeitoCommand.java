/*
 * Toggles a set of potion effects that draws on a per-player budget of seconds, which refills
 * after a cooldown. State lives in the plugin's shared PlayerEffectState map keyed by UUID and is
 * saved through the database manager on background tasks. Enabling applies every configured effect
 * for the whole remaining budget and starts a repeating task that spends one second per second.
 * Pausing or running out cancels that task and removes the effects. Effect entries are written as
 * NAME or NAME:LEVEL.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;
import br.com.jaldetix.aurorautils.models.PlayerEffectState;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class EfeitoCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
            return true;
        }

        UUID uuid = player.getUniqueId();
        AuroraUtils plugin = AuroraUtils.getInstance();

        if (!player.hasPermission("aurorautils.comando.efeito")) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("no_permission")));
            return true;
        }

        // First use creates a full budget with its reset time set to now, so the refill below
        // waits a full cooldown before firing.
        PlayerEffectState state = plugin.getPlayerEffects().get(uuid);
        if (state == null) {
            int duration = plugin.getConfig().getInt("commands.efeito.pool_duration_seconds", 3600);
            state = new PlayerEffectState(duration, System.currentTimeMillis());
            plugin.getPlayerEffects().put(uuid, state);
        }

        long now = System.currentTimeMillis();
        int poolDuration = plugin.getConfig().getInt("commands.efeito.pool_duration_seconds", 3600);
        int cooldown = plugin.getConfig().getInt("commands.efeito.recharge_cooldown_seconds", 18000);

        // The cooldown counts from the last refill, not from when the budget ran out. With the
        // default 18000 s, a budget refilled at time T refills again on the first use at or after
        // T plus five hours, even if time is left. An active countdown then carries on from the
        // refilled value.
        if (now - state.getLastReset() >= cooldown * 1000L) {
            state.setRemainingSeconds(poolDuration);
            state.setLastReset(now);
            PlayerEffectState finalState = state;
            // The lambda captures finalState because state is reassigned above and so is not
            // effectively final.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDatabaseManager().saveEffectState(uuid, finalState));
        }

        List<String> configEffects = plugin.getConfig().getStringList("commands.efeito.applied_effects");

        // An active budget is paused with its remaining seconds kept; otherwise it is started.
        if (state.isActive()) {
            state.setActive(false);
            state.cancelTask();
            for (String effStr : configEffects) {
                // Only the text before the first colon names the effect; unknown names give null
                // and are skipped.
                String[] parts = effStr.split(":");
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                if (type != null) player.removePotionEffect(type);
            }
            PlayerEffectState finalState = state;
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDatabaseManager().saveEffectState(uuid, finalState));
            
            String pausedMsg = plugin.getMessagesConfig().getString("commands.efeito.paused")
                    .replace("{time}", formatTime(state.getRemainingSeconds()));
            player.sendMessage(translateColor(pausedMsg));
        } else {
            // An empty budget cannot be started until the cooldown refill above fires.
            if (state.getRemainingSeconds() <= 0) {
                player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.efeito.no_time_left")));
                return true;
            }

            state.setActive(true);
            
            for (String effStr : configEffects) {
                String[] parts = effStr.split(":");
                PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                // The configured level is one-based and becomes amplifier amp - 1. A missing or
                // non-numeric level stays at 1. For example, "SPEED:2" gives amplifier 1.
                int amp = 1;
                if (parts.length > 1) {
                    try {
                        amp = Integer.parseInt(parts[1]);
                    } catch (NumberFormatException ignore) {}
                }
                if (type != null) {
                    // The duration is the remaining budget in ticks at 20 per second, so 3600 s
                    // becomes 72000 ticks. The three false flags turn off ambient, particles and
                    // icon.
                    player.addPotionEffect(new PotionEffect(type, state.getRemainingSeconds() * 20, amp - 1, false, false, false));
                }
            }
            
            String enabledMsg = plugin.getMessagesConfig().getString("commands.efeito.enabled")
                    .replace("{time}", formatTime(state.getRemainingSeconds()));
            player.sendMessage(translateColor(enabledMsg));

            PlayerEffectState finalState = state;
            // The countdown first runs one second after enabling and then every 20 ticks. If the
            // player is offline the task is cancelled, but the state stays marked active with its
            // seconds kept.
            BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                if (!player.isOnline()) {
                    finalState.cancelTask();
                    return;
                }
                int rem = finalState.getRemainingSeconds();
                if (rem <= 0) {
                    finalState.setActive(false);
                    finalState.cancelTask();
                    for (String effStr : configEffects) {
                        String[] parts = effStr.split(":");
                        PotionEffectType type = PotionEffectType.getByName(parts[0].toUpperCase());
                        if (type != null) player.removePotionEffect(type);
                    }
                    player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.efeito.no_time_left")));
                    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDatabaseManager().saveEffectState(uuid, finalState));
                } else {
                    finalState.setRemainingSeconds(rem - 1);
                    // A save happens when the value before the decrement is a multiple of 30, for
                    // example 3600, then 3570, and so on. This limits database writes to one every
                    // 30 seconds while active.
                    if (rem % 30 == 0) {
                        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> plugin.getDatabaseManager().saveEffectState(uuid, finalState));
                    }
                }
            }, 20L, 20L);
            // The handle is stored in the state so that a later pause or expiry can stop it
            // through cancelTask.
            state.setTask(task);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Collections.emptyList();
    }

    /**
     * Units that are zero at the front are dropped and the rest are zero-padded. For example, 3725
     * gives "01h 02m 05s", 65 gives "01m 05s" and 5 gives "05s".
     */
    private String formatTime(int seconds) {
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (h > 0) return String.format("%02dh %02dm %02ds", h, m, s);
        if (m > 0) return String.format("%02dm %02ds", m, s);
        return String.format("%02ds", s);
    }

    private String translateColor(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
