/*
 * Handles the nick command in three modes: setting or clearing the sender's own nickname, an admin
 * set or reset for another player by name, and a lookup from a plain nickname to the real name.
 * Each change first writes to the database in an async task. It then returns to the main thread to
 * update the plugin's two nickname maps (formatted and plain) and to apply or reset the display
 * name of the online player. Every reply is read from the messages config and rendered by
 * sendFormatted as MiniMessage.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class NickCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        AuroraUtils plugin = AuroraUtils.getInstance();

        // Se for um Player, checa permissão base
        if (sender instanceof Player) {
            Player p = (Player) sender;
            // Players pass this gate with either the base or the others permission, so a holder of
            // only the others permission still reaches the admin and nomereal branches. Console
            // senders skip this gate entirely.
            if (!p.isOp() && !p.hasPermission("aurorautils.comando.nick") && !p.hasPermission("aurorautils.comando.nick.others")) {
                sendFormatted(p, plugin.getMessagesConfig().getString("no_permission"));
                return true;
            }
        }

        if (args.length == 0) {
            // The usage text is not the {nick} key, so sendFormatted escapes it and its angle
            // brackets such as <nickname|off> show literally instead of being read as tags.
            sendFormatted(sender, plugin.getMessagesConfig().getString("messages.invalid_syntax"), "{usage}", "/nick <nickname|off> ou /nick admin <set|reset> <player> <nickname> ou /nick nomereal <nickname>");
            return true;
        }

        // /nick nomereal <nickname>
        if (args[0].equalsIgnoreCase("nomereal")) {
            // This check applies to every sender, console included, unless the sender is op.
            if (!sender.hasPermission("aurorautils.comando.nick.others") && !sender.isOp()) {
                sendFormatted(sender, plugin.getMessagesConfig().getString("no_permission"));
                return true;
            }

            if (args.length < 2) {
                sendFormatted(sender, "&cErro: informe o nickname a ser pesquisado. Uso: /nick nomereal <nickname>");
                return true;
            }

            String plainNickname = args[1];
            // A null result means no stored plain nickname matched the argument, which selects the
            // not-found message below.
            String realName = plugin.getRealNameByPlainNickname(plainNickname);

            if (realName == null) {
                sendFormatted(sender, plugin.getMessagesConfig().getString("commands.nick.realname_not_found"), "{nick}", plainNickname);
            } else {
                sendFormatted(sender, plugin.getMessagesConfig().getString("commands.nick.realname_result"), "{nick}", plainNickname, "{name}", realName);
            }
            return true;
        }

        // /nick admin <set|reset> <player> <nick>
        if (args[0].equalsIgnoreCase("admin")) {
            if (!sender.hasPermission("aurorautils.comando.nick.others") && !sender.isOp()) {
                sendFormatted(sender, plugin.getMessagesConfig().getString("no_permission"));
                return true;
            }

            // At least the action and the player name are needed here; set also needs the nickname
            // at index 3, which is checked separately below.
            if (args.length < 3) {
                sendFormatted(sender, plugin.getMessagesConfig().getString("commands.nick.invalid_syntax_admin"));
                return true;
            }

            // Only the action is lowercased, so SET or Set also match; the player name keeps its
            // case for the lookup and the reply.
            String sub = args[1].toLowerCase();
            String targetName = args[2];

            if (sub.equals("set")) {
                if (args.length < 4) {
                    sendFormatted(sender, plugin.getMessagesConfig().getString("commands.nick.invalid_syntax_admin"));
                    return true;
                }
                String nick = args[3];
                // The online target is resolved here on the main thread, before the async task
                // starts; the reset branch resolves it inside its task instead.
                Player target = Bukkit.getPlayer(targetName);

                // Executar asincronamente a partir do nome
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    UUID uuid = null;
                    if (target != null) {
                        uuid = target.getUniqueId();
                    } else {
                        // The lookup by name can block on a profile lookup, and the async task
                        // keeps that off the main thread.
                        OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
                        if (offline != null && offline.getUniqueId() != null) uuid = offline.getUniqueId();
                    }

                    if (uuid == null) {
                        sendFormatted(sender, plugin.getMessagesConfig().getString("player_not_found"), "{player}", targetName);
                        return;
                    }

                    // The raw nickname keeps its formatting; the stripped copy is stored beside it
                    // as the plain form.
                    String plainNick = plugin.stripMiniMessage(nick);
                    plugin.getDatabaseManager().setNickname(uuid, nick, plainNick);

                    // A copy is needed because uuid is reassigned above, and a lambda can only
                    // capture an effectively final local.
                    UUID finalUuid = uuid;
                    // The map writes, applyNickname and the reply run back on the main thread,
                    // only after the database write has returned.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        plugin.getPlayerNicknames().put(finalUuid, nick);
                        plugin.getPlainNicknames().put(finalUuid, plainNick);
                        
                        Player onlineTarget = Bukkit.getPlayer(finalUuid);
                        if (onlineTarget != null) {
                            plugin.applyNickname(onlineTarget, nick);
                        }
                        sendFormatted(sender, plugin.getMessagesConfig().getString("commands.nick.success_others"), "{player}", targetName, "{nick}", nick);
                    });
                });

            } else if (sub.equals("reset")) {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    UUID uuid = null;
                    Player target = Bukkit.getPlayer(targetName);
                    if (target != null) {
                        uuid = target.getUniqueId();
                    } else {
                        OfflinePlayer offline = Bukkit.getOfflinePlayer(targetName);
                        if (offline != null && offline.getUniqueId() != null) uuid = offline.getUniqueId();
                    }

                    if (uuid == null) {
                        sendFormatted(sender, plugin.getMessagesConfig().getString("player_not_found"), "{player}", targetName);
                        return;
                    }

                    // Passing null for both values clears the stored nickname for that UUID.
                    plugin.getDatabaseManager().setNickname(uuid, null, null);

                    UUID finalUuid = uuid;
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        plugin.getPlayerNicknames().remove(finalUuid);
                        plugin.getPlainNicknames().remove(finalUuid);
                        Player onlineTarget = Bukkit.getPlayer(finalUuid);
                        if (onlineTarget != null) {
                            plugin.resetNickname(onlineTarget);
                        }
                        sendFormatted(sender, plugin.getMessagesConfig().getString("commands.nick.reset_others"), "{player}", targetName);
                    });
                });
            }
            // The admin branch always ends here, and its replies come later from the scheduled
            // tasks. An action word other than set or reset sends no reply.
            return true;
        }

        // --- Caso principal: /nick <nickname> ou /nick <off> ---
        if (!(sender instanceof Player)) {
            sendFormatted(sender, plugin.getMessagesConfig().getString("only_players"));
            return true;
        }
        Player player = (Player) sender;

        if (!player.hasPermission("aurorautils.comando.nick") && !player.isOp()) {
            sendFormatted(player, plugin.getMessagesConfig().getString("no_permission"));
            return true;
        }

        // Only the first argument is used, so a nickname typed with spaces keeps just its first
        // word.
        String input = args[0];

        // Voltar pro nick original (off ou reset)
        if (input.equalsIgnoreCase("off") || input.equalsIgnoreCase("reset")) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                plugin.getDatabaseManager().setNickname(player.getUniqueId(), null, null);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    plugin.getPlayerNicknames().remove(player.getUniqueId());
                    plugin.getPlainNicknames().remove(player.getUniqueId());
                    plugin.resetNickname(player);
                    sendFormatted(player, plugin.getMessagesConfig().getString("commands.nick.reset_self"));
                });
            });
            return true;
        }
        
        // Auto set nick
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String plainNick = plugin.stripMiniMessage(input);
            plugin.getDatabaseManager().setNickname(player.getUniqueId(), input, plainNick);
            
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getPlayerNicknames().put(player.getUniqueId(), input);
                plugin.getPlainNicknames().put(player.getUniqueId(), plainNick);
                plugin.applyNickname(player, input);
                sendFormatted(player, plugin.getMessagesConfig().getString("commands.nick.success_self"), "{nick}", input);
            });
        });
        
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The suggestions mirror the permission gates in onCommand. For example, a sender with
        // only the others permission who types a gets admin, while off and reset need the base
        // permission or op.
        boolean hasAdmin = sender.hasPermission("aurorautils.comando.nick.others") || sender.isOp();
        
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            if (sender.hasPermission("aurorautils.comando.nick") || sender.isOp()) {
                options.add("off");
                options.add("reset");
            }
            if (hasAdmin) {
                options.add("nomereal");
                options.add("admin");
            }
            return StringUtil.copyPartialMatches(args[0], options, new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("admin") && hasAdmin) {
            List<String> options = List.of("set", "reset");
            return StringUtil.copyPartialMatches(args[1], options, new ArrayList<>());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("admin") && hasAdmin) {
            // Only online names are offered, although set and reset also resolve offline names.
            List<String> players = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                players.add(p.getName());
            }
            return StringUtil.copyPartialMatches(args[2], players, new ArrayList<>());
        }
        return Collections.emptyList();
    }

    /**
     * Helper para traduzir e enviar mensagens bonitas (substituindo placeholders MiniMessage perigosos)
     */
    private void sendFormatted(CommandSender sender, String template, String... replacements) {
        // A missing message key gives null, and then nothing is sent.
        if (template == null) return;
        AuroraUtils plugin = AuroraUtils.getInstance();
        // The template is converted from legacy & codes first, so values inserted afterwards are
        // not converted again, except {nick} below.
        String translatedTemplate = plugin.translateLegacyToMiniMessage(template);
        
        // The replacements are read as key/value pairs; an odd count would read past the end of
        // the array.
        for (int i = 0; i < replacements.length; i += 2) {
            String key = replacements[i];
            String value = replacements[i + 1];
            if (value == null) value = "";
            
            // Se placeholder for {nick}, fazemos o parse do legacy colors do nickname para MiniMessage
            if (key.equals("{nick}")) {
                value = plugin.translateLegacyToMiniMessage(value);
            } else {
                value = MiniMessage.miniMessage().escapeTags(value);
            }
            // String.replace substitutes every occurrence of the key, not just the first.
            translatedTemplate = translatedTemplate.replace(key, value);
        }
        
        Component component = MiniMessage.miniMessage().deserialize(translatedTemplate);
        sender.sendMessage(component);
    }
}
