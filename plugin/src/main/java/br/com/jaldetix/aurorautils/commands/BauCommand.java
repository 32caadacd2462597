/*
 * Handles /bau for players with aurorautils.comando.bau. An optional first argument is parsed as a
 * page number and checked against 1 to getMaxVaultPages before the plugin opens that vault page.
 * Tab completion offers page numbers 1 to the player's maximum, filtered by what has been typed.
 * Messages come from messages.yml with & codes translated, and a missing key sends empty text.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /bau [página] opens a page of the player's virtual vault, page 1 by default.
 */
public class BauCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console and other non-player senders only get the only_players message.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
            return true;
        }

        AuroraUtils plugin = AuroraUtils.getInstance();

        if (!player.hasPermission("aurorautils.comando.bau")) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("no_permission")));
            return true;
        }

        // Page 1 when no argument is given. Arguments after the first are ignored.
        int page = 1;
        if (args.length > 0) {
            try {
                // Non-numeric text such as "dois" gets the invalid_page message and opens nothing.
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.bau.invalid_page")));
                return true;
            }
        }

        int maxPages = plugin.getMaxVaultPages(player);
        // For example, with 2 pages, both "/bau 0" and "/bau 3" get page_not_found with {max} set
        // to 2. The "" default keeps replace from failing when the key is missing.
        if (page < 1 || page > maxPages) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.bau.page_not_found", "")
                    .replace("{max}", String.valueOf(maxPages))));
            return true;
        }

        plugin.openVault(player, page);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completes only the first argument, and only for players who could run the command.
        if (args.length != 1 || !(sender instanceof Player player) || !player.hasPermission("aurorautils.comando.bau")) {
            return Collections.emptyList();
        }
        List<String> options = new ArrayList<>();
        int maxPages = AuroraUtils.getInstance().getMaxVaultPages(player);
        for (int i = 1; i <= maxPages; i++) {
            options.add(String.valueOf(i));
        }
        // Keeps options starting with the typed text. For example, "1" with 12 pages gives 1, 10,
        // 11 and 12.
        return StringUtil.copyPartialMatches(args[0], options, new ArrayList<>());
    }

    private String translateColor(String text) {
        // A missing message key becomes empty text instead of an exception.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
