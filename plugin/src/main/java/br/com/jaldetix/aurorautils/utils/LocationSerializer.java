package br.com.jaldetix.aurorautils.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Stores a location as one text value "world;x;y;z;yaw;pitch".
 */
public class LocationSerializer {

    /**
     * Returns null for a null location or one without a world.
     */
    public static String serializeLocation(Location loc) {
        if (loc == null || loc.getWorld() == null) return null;
        // Uses the default text form of double and float, such as 64.0, which parseDouble and
        // parseFloat read back.
        return loc.getWorld().getName() + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ() + ";"
                + loc.getYaw() + ";" + loc.getPitch();
    }

    /**
     * Returns null for null or blank text, a malformed value, or a world that is not loaded.
     */
    public static Location deserializeLocation(String text) {
        if (text == null || text.isBlank()) return null;
        // A world name that contains ';' splits into more than six parts and is rejected.
        String[] parts = text.split(";");
        if (parts.length != 6) return null;

        // Only worlds that are already loaded resolve. None is loaded here.
        World world = Bukkit.getWorld(parts[0].trim());
        if (world == null) return null;

        try {
            return new Location(world,
                    Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                    Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
