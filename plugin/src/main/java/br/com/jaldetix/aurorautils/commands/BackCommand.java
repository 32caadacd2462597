/*
 * Teleports a player to the last death location stored in the plugin's shared map, after moving it
 * to a spot where the player can stand. onCommand checks the sender type and permission, reads the
 * location by UUID and passes it to getSafeLocation. getSafeLocation probes nearby blocks first,
 * then a column scan or the world's highest block, testing each candidate with isSafe. isSafe
 * combines isPassable and isHarmful over the feet, head and floor blocks. The stored location is
 * not removed here, so the command can be repeated.
 */
package br.com.jaldetix.aurorautils.commands;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BackCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("only_players")));
            return true;
        }

        if (!player.hasPermission("aurorautils.comando.back")) {
            player.sendMessage(translateColor(AuroraUtils.getInstance().getMessagesConfig().getString("no_permission")));
            return true;
        }

        UUID uuid = player.getUniqueId();
        AuroraUtils plugin = AuroraUtils.getInstance();
        
        // A missing entry means no death has been recorded for this player, so the command stops
        // with the no_location message.
        Location deathLoc = plugin.getLastDeathLocations().get(uuid);
        if (deathLoc == null) {
            player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.back.no_location")));
            return true;
        }

        // The result can still be the unchanged death location when no candidate passes isSafe.
        Location safeLoc = getSafeLocation(deathLoc);

        player.teleport(safeLoc);
        player.sendMessage(translateColor(plugin.getMessagesConfig().getString("commands.back.success")));

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return new ArrayList<>();
    }

    private Location getSafeLocation(Location loc) {
        if (loc == null) return null;
        if (isSafe(loc)) return loc;

        // Search the surrounding blocks, above and below, for a safe spot
        for (int yOffset = 0; yOffset <= 3; yOffset++) {
            // The search works up in layers. At yOffset 0 it tries the 5x5 square at the death
            // height. For offsets 1 to 3 it tries the square above before the mirrored square
            // below, so nearer heights win. That is at most 25 + 3*50 = 175 candidates.
            for (int xOffset = -2; xOffset <= 2; xOffset++) {
                for (int zOffset = -2; zOffset <= 2; zOffset++) {
                    Location candidate = loc.clone().add(xOffset, yOffset, zOffset);
                    if (isSafe(candidate)) return candidate;
                    
                    // Skipping the downward probe at yOffset 0 avoids testing the same square
                    // twice.
                    if (yOffset > 0) {
                        candidate = loc.clone().add(xOffset, -yOffset, zOffset);
                        if (isSafe(candidate)) return candidate;
                    }
                }
            }
        }

        World world = loc.getWorld();
        // In the Nether the column at the death X and Z is scanned downward from Y 120 to just
        // above the world minimum, and the first safe spot wins. Other environments try only the
        // spot on top of the highest block.
        if (world.getEnvironment() == World.Environment.NETHER) {
            for (int y = 120; y > world.getMinHeight(); y--) {
                Location candidate = new Location(world, loc.getX(), y, loc.getZ(), loc.getYaw(), loc.getPitch());
                if (isSafe(candidate)) return candidate;
            }
        } else {
            Block highest = world.getHighestBlockAt(loc.getBlockX(), loc.getBlockZ());
            // Adding 0.5 on X and Z centres the player on the block, and +1 puts the feet on top
            // of the highest block.
            Location candidate = highest.getLocation().add(0.5, 1, 0.5);
            candidate.setYaw(loc.getYaw());
            candidate.setPitch(loc.getPitch());
            if (isSafe(candidate)) return candidate;
        }

        // A death location below the world's minimum height keeps its X and Z but takes the Y of
        // the world spawn, and that spot gets no safety check.
        if (loc.getY() < world.getMinHeight()) {
            Location fallback = loc.clone();
            fallback.setY(world.getSpawnLocation().getY());
            return fallback;
        }

        // As a last resort the original location is returned even though it failed isSafe.
        return loc;
    }

    /**
     * Both feet and head blocks must be passable and not harmful, and the floor block must be
     * solid and not harmful. For example, water at the feet passes, but a magma block as the floor
     * fails.
     */
    private boolean isSafe(Location loc) {
        Block feet = loc.getBlock();
        Block head = loc.clone().add(0, 1, 0).getBlock();
        Block stand = loc.clone().add(0, -1, 0).getBlock();

        if (!isPassable(feet) || !isPassable(head)) return false;
        if (isHarmful(feet) || isHarmful(head)) return false;
        return stand.getType().isSolid() && !isHarmful(stand);
    }

    private boolean isPassable(Block block) {
        Material type = block.getType();
        // Water is listed explicitly, so an underwater spot with a solid floor counts as safe.
        return type.isAir() || block.isPassable() || type == Material.WATER;
    }

    private boolean isHarmful(Block block) {
        Material type = block.getType();
        return type == Material.LAVA || 
               type == Material.FIRE || 
               type == Material.CAMPFIRE || 
               type == Material.SOUL_CAMPFIRE || 
               type == Material.MAGMA_BLOCK;
    }

    /**
     * A missing config string becomes empty text instead of reaching the colour translation as
     * null.
     */
    private String translateColor(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
