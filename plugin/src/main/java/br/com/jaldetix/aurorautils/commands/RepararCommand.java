/*
 * Repairs the item in the sender's main hand after checking permission, an empty hand, a damaged
 * Damageable item, and the config switches for enchanted items and Mending. An item with Mending
 * that also carries the excavation 3x3 data marker is fully repaired for a flat cost in experience
 * levels. Any other item costs experience points at two durability per point, is repaired only
 * partly when the player has too few points, and is repaired for free when consume_xp is off.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;
import br.com.jaldetix.aurorautils.utils.ExperienceUtils;

import java.util.ArrayList;
import java.util.List;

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
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RepararCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("aurorautils.comando.reparar")) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("no_permission")));
            return true;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.empty_hand")));
            return true;
        }

        // A type whose max durability is zero cannot be repaired; the next check also rejects a
        // meta that is not Damageable.
        if (item.getType().getMaxDurability() <= 0) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.no_durability")));
            return true;
        }

        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable)) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.no_durability")));
            return true;
        }

        Damageable damageable = (Damageable) meta;
        // An item that is not damaged reuses the no_durability message.
        if (damageable.getDamage() == 0) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.no_durability")));
            return true;
        }

        // Validação: Itens Encantados
        boolean allowEnchanted = AuroraUtils.getInstance().getConfig().getBoolean("commands.reparar.allow_enchanted", true);
        if (!allowEnchanted && meta.hasEnchants()) {
            player.sendMessage(translateColor("&cVocê não pode reparar itens encantados."));
            return true;
        }

        // Validação: Exigir Mending
        boolean requireMending = AuroraUtils.getInstance().getConfig().getBoolean("commands.reparar.require_mending", true);
        if (requireMending && !meta.hasEnchant(Enchantment.MENDING)) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.mending_required")));
            return true;
        }

        // The marker is checked under the auroraencantamentos namespace; only the presence of a
        // BYTE entry matters, not its value.
        NamespacedKey key3x3 = new NamespacedKey("auroraencantamentos", "enchant_excavacao_3x3");
        boolean has3x3 = meta.getPersistentDataContainer().has(key3x3, PersistentDataType.BYTE);

        if (meta.hasEnchant(Enchantment.MENDING) && has3x3) {
            // Consumir Level de Experiência em vez de Pontos de Reparo Normais / Experiência Total
            int levelCost = AuroraUtils.getInstance().getConfig().getInt("commands.reparar.auroraencantamentos.excavacao_3x3_xp_level_cost", 5);
            // A cost of zero or less makes this repair free. Otherwise the player needs at least
            // that many whole levels, and only the level count drops, leaving progress within the
            // current level unchanged.
            if (levelCost > 0) {
                if (player.getLevel() < levelCost) {
                    String noXpMsg = AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.auroraencantamentos_no_xp")
                            .replace("{level}", String.valueOf(levelCost));
                    player.sendMessage(translateColor(noXpMsg));
                    return true;
                }
                player.setLevel(player.getLevel() - levelCost);
            }

            // Aplicar reparo completo na durabilidade
            damageable.setDamage(0);
            // getItemMeta returns a copy, so the changed meta has to be set back on the item for
            // the repair to take effect.
            item.setItemMeta(damageable);

            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.success")));
            return true;
        }

        // Reparo Padrão
        int currentDamage = damageable.getDamage();
        boolean consumeXp = AuroraUtils.getInstance().getConfig().getBoolean("commands.reparar.consume_xp", true);

        if (consumeXp) {
            // This reads total experience points, not levels, through ExperienceUtils, and writes
            // the remainder back the same way.
            int playerXp = ExperienceUtils.getTotalExperience(player);
            if (playerXp <= 0) {
                player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.no_xp")));
                return true;
            }

            // 1 XP = 2 pontos de durabilidade => maxDurabilityToRepair = playerXp * 2
            int maxDurabilityToRepair = playerXp * 2;
            // The repair is capped by both the damage and what the points can buy. Example: damage
            // 25 with 10 XP gives a maximum of 20 and a repair of 20, leaving damage 5.
            int durabilityToRepair = Math.min(currentDamage, maxDurabilityToRepair);
            
            // XP a gastar por arredondamento para cima
            int xpToConsume = (int) Math.ceil(durabilityToRepair / 2.0);

            // Aplicar consumo e reparo
            ExperienceUtils.setTotalExperience(player, playerXp - xpToConsume);
            // Damage falls by exactly the repaired amount, which never exceeds currentDamage, so
            // it stays at zero or above.
            damageable.setDamage(currentDamage - durabilityToRepair);
            item.setItemMeta(damageable);

            // A full repair sends the plain success message; otherwise the partial message reports
            // the XP spent and the durability restored.
            if (damageable.getDamage() == 0) {
                player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.success")));
            } else {
                // The empty-string default keeps replace from failing when success_partial is
                // missing; in that case an empty message is sent.
                String partialMsg = AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.success_partial", "")
                        .replace("{xp}", String.valueOf(xpToConsume))
                        .replace("{durability}", String.valueOf(durabilityToRepair));
                player.sendMessage(translateColor(partialMsg));
            }
        } else {
            // Consumir experiência desativado -> reparar tudo livremente
            damageable.setDamage(0);
            item.setItemMeta(damageable);
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("commands.reparar.success")));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // A new empty list is always returned, so no suggestions are offered.
        return new ArrayList<>(); // Não possui autocompletar
    }

    private String translateColor(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
