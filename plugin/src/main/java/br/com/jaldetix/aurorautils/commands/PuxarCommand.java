/*
 * Teleports other players to the sender's current location: either one online player by name, or
 * every online player except the sender when the argument is all. Each moved player gets a notice
 * naming the puller, and the sender gets a confirmation. All texts come from the messages config
 * with & color codes translated.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PuxarCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
            return true;
        }

        Player player = (Player) sender;
        AuroraUtils plugin = AuroraUtils.getInstance();

        if (args.length == 0) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.puxar.usage")));
            return true;
        }

        String targetArg = args[0];

        // This check comes before the single-target branch, so the argument all, in any case,
        // always means everyone and needs only the all permission.
        if (targetArg.equalsIgnoreCase("all")) {
            if (!player.hasPermission("aurorautils.comando.puxar.all")) {
                player.sendMessage(translateColor(plugin.getMessagesConfig().getString("no_permission")));
                return true;
            }

            for (Player target : Bukkit.getOnlinePlayers()) {
                // The sender is skipped; every other online player is moved to the sender's
                // location, which is read again on each pass.
                if (target.equals(player)) continue;
                target.teleport(player.getLocation());
                target.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.puxar.success_target").replace("{player}", player.getName())));
            }
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.puxar.success_sender_all")));
            return true;
        }

        // Puxar individual
        if (!player.hasPermission("aurorautils.comando.puxar")) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("no_permission")));
            return true;
        }

        // Bukkit.getPlayer only finds online players and can match a unique name prefix, so an
        // offline name ends in player_not_found.
        Player target = Bukkit.getPlayer(targetArg);
        if (target == null) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("player_not_found").replace("{player}", targetArg)));
            return true;
        }

        target.teleport(player.getLocation());
        target.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.puxar.success_target").replace("{player}", player.getName())));
        player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.puxar.success_sender").replace("{player}", target.getName())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first argument is completed: all for holders of the all permission, then online
        // names other than the sender's own, matched by case-insensitive prefix.
        if (args.length == 1) {
            boolean hasBase = sender.hasPermission("aurorautils.comando.puxar");
            boolean hasAll = sender.hasPermission("aurorautils.comando.puxar.all");

            if (hasBase || hasAll) {
                String search = args[0].toLowerCase();
                if (hasAll && "all".startsWith(search)) {
                    completions.add("all");
                }
                if (hasBase) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (!p.getName().equalsIgnoreCase(sender.getName()) && p.getName().toLowerCase().startsWith(search)) {
                            completions.add(p.getName());
                        }
                    }
                }
            }
        }
        return completions;
    }

    private String translateColor(String text) {
        // A null from a missing config key becomes an empty message instead of throwing.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
