/*
 * Adds, raises or removes an enchantment on the item in a player's main hand. Whether that player
 * is the sender or someone else depends on the argument count and on whether the first argument
 * names an online player. getEnchantment resolves names first as a minecraft namespaced key, then
 * by key or legacy name. Level 0 removes the enchantment. Positive levels go through the checked
 * addEnchantment path unless the sender holds the unsafe permission or is op; then
 * addUnsafeEnchantment skips the level cap and item compatibility. Tab completion follows the same
 * argument shapes.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.StringUtil;

public class EnchantCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        AuroraUtils plugin = AuroraUtils.getInstance();

        // Operators pass even without the permission node.
        if (!sender.hasPermission("aurorautils.comando.enchant") && !sender.isOp()) {
            sender.sendMessage(translateColor(plugin.getMessagesConfig().getString("no_permission")));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(translateColor(plugin.getMessagesConfig().getString("messages.invalid_syntax").replace("{usage}", "/enchant [player] <enchantment> <level>")));
            return true;
        }

        Player target = null;
        String enchantName = null;
        int level = 1;

        // /enchant <enchantment> (self)
        // /enchant <enchantment> <level> (self)
        // /enchant <player> <enchantment> <level>
        
        if (args.length == 1) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(translateColor(plugin.getMessagesConfig().getString("only_players")));
                return true;
            }
            target = (Player) sender;
            enchantName = args[0];
        } else if (args.length == 2) {
            // Two arguments are read in one of two ways. If the first matches an online player,
            // they are a player plus an enchantment at level 1. Otherwise they are an enchantment
            // plus a level for the sender. For example, "/enchant <name> sharpness" gives level 1
            // to that player's item, while "/enchant sharpness 5" gives level 5 to the sender's.
            Player parsedPlayer = Bukkit.getPlayer(args[0]);
            if (parsedPlayer != null) {
                // /enchant <player> <enchant>
                target = parsedPlayer;
                enchantName = args[1];
            } else {
                // Could be /enchant <enchant> <level> (self)
                if (!(sender instanceof Player)) {
                    sender.sendMessage(translateColor(plugin.getMessagesConfig().getString("only_players")));
                    return true;
                }
                target = (Player) sender;
                enchantName = args[0];
                try {
                    level = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(translateColor("&cNível de encantamento inválido!"));
                    return true;
                }
            }
        } else {
            // /enchant <player> <enchantment> <level>
            target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(translateColor(plugin.getMessagesConfig().getString("player_not_found").replace("{player}", args[0])));
                return true;
            }
            enchantName = args[1];
            try {
                level = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(translateColor("&cNível de encantamento inválido!"));
                return true;
            }
        }

        // Only negative levels are rejected here; 0 goes on as the removal request handled below.
        if (level < 0) {
            sender.sendMessage(translateColor("&cO nível do encantamento não pode ser negativo!"));
            return true;
        }

        Enchantment enchantment = getEnchantment(enchantName);
        if (enchantment == null) {
            sender.sendMessage(translateColor("&cEncantamento não encontrado: " + enchantName));
            return true;
        }

        ItemStack item = target.getInventory().getItemInMainHand();
        // An empty hand reports AIR, which is refused before any enchantment is touched.
        if (item == null || item.getType() == Material.AIR) {
            sender.sendMessage(translateColor("&cO jogador alvo deve estar segurando um item na mão principal!"));
            return true;
        }

        // The bypass depends on the sender's permissions, not the target's.
        boolean allowUnsafe = sender.hasPermission("aurorautils.comando.enchant.unsafe") || sender.isOp();

        if (level == 0) {
            // Remove enchantment
            if (item.containsEnchantment(enchantment)) {
                item.removeEnchantment(enchantment);
                sender.sendMessage(translateColor("&aEncantamento " + enchantment.getKey().getKey() + " removido com sucesso!"));
            } else {
                sender.sendMessage(translateColor("&cO item não possui este encantamento!"));
            }
            return true;
        }

        // Without the bypass, the level is capped at getMaxLevel and the item must accept the
        // enchantment. addEnchantment can still throw IllegalArgumentException, which is reported
        // to the sender rather than thrown on.
        if (!allowUnsafe) {
            if (level > enchantment.getMaxLevel()) {
                sender.sendMessage(translateColor("&cVocê não tem permissão para usar encantamentos acima do limite padrão (" + enchantment.getMaxLevel() + ")!"));
                return true;
            }
            if (!enchantment.canEnchantItem(item)) {
                sender.sendMessage(translateColor("&cEste item não é compatível com este encantamento!"));
                return true;
            }
            try {
                item.addEnchantment(enchantment, level);
                sender.sendMessage(translateColor("&aEncantamento " + enchantment.getKey().getKey() + " " + level + " aplicado!"));
            } catch (IllegalArgumentException e) {
                sender.sendMessage(translateColor("&cErro ao aplicar encantamento: " + e.getMessage()));
            }
        } else {
            // Unsafe
            item.addUnsafeEnchantment(enchantment, level);
            sender.sendMessage(translateColor("&aEncantamento " + enchantment.getKey().getKey() + " " + level + " aplicado com sucesso!"));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("aurorautils.comando.enchant") && !sender.isOp()) {
            return Collections.emptyList();
        }

        // The first argument may be either a player or an enchantment, so both name lists are
        // offered, filtered by the typed prefix.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                options.add(p.getName());
            }
            for (Enchantment ench : Enchantment.values()) {
                options.add(ench.getKey().getKey());
            }
            return StringUtil.copyPartialMatches(args[0], options, new ArrayList<>());
        }

        if (args.length == 2) {
            Player p = Bukkit.getPlayer(args[0]);
            // When the first word is an online player, the second is completed as an enchantment
            // key. Otherwise it is taken as a level, and 1 to 5 are offered without prefix
            // filtering.
            if (p != null) {
                List<String> options = new ArrayList<>();
                for (Enchantment ench : Enchantment.values()) {
                    options.add(ench.getKey().getKey());
                }
                return StringUtil.copyPartialMatches(args[1], options, new ArrayList<>());
            } else {
                // Could be /enchant <enchantment> <level>
                return List.of("1", "2", "3", "4", "5");
            }
        }

        if (args.length == 3) {
            // Level suggestions stop at 5, but any integer is accepted when the command runs.
            return List.of("1", "2", "3", "4", "5");
        }

        return Collections.emptyList();
    }

    @SuppressWarnings("deprecation")
    private Enchantment getEnchantment(String name) {
        Enchantment ench = null;
        try {
            ench = Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase()));
        } catch (IllegalArgumentException ignore) {
            // Not a valid key; fall through to the search below
        }
        if (ench != null) return ench;
        
        // Fall back to matching by key or legacy name
        for (Enchantment e : Enchantment.values()) {
            if (e.getKey().getKey().equalsIgnoreCase(name) || e.getName().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }

    private String translateColor(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
