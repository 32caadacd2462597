package br.com.jaldetix.aurorautils.utils;

import org.bukkit.entity.Player;

/**
 * Converts between total experience points and level plus progress, by the game's curve.
 */
public class ExperienceUtils {

    public static int getTotalExperience(Player player) {
        int level = player.getLevel();
        // Progress is a fraction of the current level's span. For example, level 2 with 0.5
        // progress gives 16 + round(0.5 × 11) = 22 points.
        return (int) (pointsToReach(level) + Math.round(player.getExp() * pointsToNext(level)));
    }

    /**
     * Negative amounts are treated as 0.
     */
    public static void setTotalExperience(Player player, int amount) {
        int total = Math.max(0, amount);
        int level = 0;
        while (pointsToReach(level + 1) <= total) level++;
        player.setLevel(level);
        // The points left over, divided by the level's span, give a progress below 1. For example,
        // 22 points gives level 2 and (22 − 16) / 11 ≈ 0.55.
        player.setExp((float) (total - pointsToReach(level)) / pointsToNext(level));
    }

    // Long and rounding keep high levels free of overflow and floating-point error.
    private static long pointsToReach(int level) {
        if (level <= 16) return (long) level * level + 6L * level;
        if (level <= 31) return Math.round(2.5 * level * level - 40.5 * level + 360);
        return Math.round(4.5 * level * level - 162.5 * level + 2220);
    }

    private static int pointsToNext(int level) {
        if (level <= 15) return 2 * level + 7;
        if (level <= 30) return 5 * level - 38;
        return 9 * level - 158;
    }
}
