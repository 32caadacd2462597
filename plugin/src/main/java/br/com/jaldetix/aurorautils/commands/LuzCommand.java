/*
 * Toggles lasting night vision for a player. The players who have it are tracked in the plugin's
 * shared UUID set, and the new on/off flag is saved through the database manager on a background
 * task. Membership in that set, not the presence of the potion effect, decides which way the
 * toggle goes.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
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

public class LuzCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
            return true;
        }

        if (!player.hasPermission("aurorautils.comando.luz")) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("no_permission")));
            return true;
        }

        UUID uuid = player.getUniqueId();
        AuroraUtils plugin = AuroraUtils.getInstance();

        boolean enabledNow;
        if (plugin.getActiveLuzPlayers().contains(uuid)) {
            plugin.getActiveLuzPlayers().remove(uuid);
            // This removes night vision whatever its source, not only the copy added by this
            // command.
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.luz.disabled")));
            enabledNow = false;
        } else {
            plugin.getActiveLuzPlayers().add(uuid);
            // The configured amplifier is passed straight through and is zero-based, so the
            // default 0 means level I.
            int amp = plugin.getConfig().getInt("commands.luz.amplifier", 0);
            // A duration of Integer.MAX_VALUE ticks keeps the effect on indefinitely. The three
            // false flags hide ambient, particles and icon.
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, amp, false, false, false));
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.luz.enabled")));
            enabledNow = true;
        }

        // enabledNow is assigned exactly once on each branch, so it is effectively final and the
        // background save can capture it.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () ->
                plugin.getDatabaseManager().setLuzEnabled(uuid, enabledNow));

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return new ArrayList<>();
    }

    private String translateColor(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
