/*
 * Sets the game mode of the sender or of a named online player, accepting a number, a short letter
 * form or a full name for each mode. onCommand chooses the target by argument count and requires
 * an extra permission for the two-argument form. It resolves the mode with parseGameMode, messages
 * the target, and also messages the sender when the two differ. Tab completion offers the numeric
 * codes and, for senders with the extra permission, player names.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class GameModeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The base node is required for every form, including a console naming a target.
        if (!sender.hasPermission("aurorautils.comando.gm")) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("no_permission")));
            return true;
        }

        Player target = null;
        GameMode gameMode = null;

        // One argument changes the sender's own mode, so only a player may use it.
        if (args.length == 1) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
                return true;
            }
            target = (Player) sender;
            gameMode = parseGameMode(args[0]);
            if (gameMode == null) {
                sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.gm.invalid")));
                return true;
            }
        } else if (args.length >= 2) {
            if (!sender.hasPermission("aurorautils.comando.gamemode.others")) {
                sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("no_permission")));
                return true;
            }
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("player_not_found").replace("{player}", args[0])));
                return true;
            }
            gameMode = parseGameMode(args[1]);
            if (gameMode == null) {
                sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.gm.invalid")));
                return true;
            }
        } else {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("messages.invalid_syntax").replace("{usage}", "/gm <modo> ou /gm <jogador> <modo>")));
            return true;
        }

        target.setGameMode(gameMode);
        // The name shown is read back from the target after the change and lower-cased, for
        // example "creative".
        String modeName = target.getGameMode().toString().toLowerCase();
        
        String targetMsg = AuroraUtils.getInstance().getMessagesConfig().getString("commands.gm.success")
                .replace("{mode}", modeName);
        target.sendMessage(translateColor(targetMsg));

        // This is a reference comparison. A player naming themselves is the same object as the
        // sender, so only one message is sent.
        if (target != sender) {
            sender.sendMessage(translateColor("&aModo de jogo de &e" + target.getName() + " &aalterado para &e" + modeName + "&a!"));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Only numeric codes are offered, although parseGameMode also takes letters and names.
            List<String> options = new ArrayList<>(List.of("0", "1", "2", "3"));
            if (sender.hasPermission("aurorautils.comando.gamemode.others")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    options.add(player.getName());
                }
            }
            return StringUtil.copyPartialMatches(args[0], options, new ArrayList<>());
        } else if (args.length == 2) {
            // Mode suggestions for the second argument appear only when the first names an online
            // player and the sender has the others node.
            Player target = Bukkit.getPlayer(args[0]);
            if (target != null && sender.hasPermission("aurorautils.comando.gamemode.others")) {
                List<String> options = List.of("0", "1", "2", "3");
                return StringUtil.copyPartialMatches(args[1], options, new ArrayList<>());
            }
        }
        return Collections.emptyList();
    }

    /**
     * Matching ignores case, so "SP" and "3" both give SPECTATOR and "s" gives SURVIVAL. Anything
     * else returns null, which the callers turn into the invalid message.
     */
    private GameMode parseGameMode(String input) {
        switch (input.toLowerCase()) {
            case "0", "s", "survival" -> {
                return GameMode.SURVIVAL;
            }
            case "1", "c", "creative" -> {
                return GameMode.CREATIVE;
            }
            case "2", "a", "adventure" -> {
                return GameMode.ADVENTURE;
            }
            case "3", "sp", "spectator" -> {
                return GameMode.SPECTATOR;
            }
            default -> {
                return null;
            }
        }
    }

    private String translateColor(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
