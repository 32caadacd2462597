/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.projectiles;

/**
 * Declares no launchProjectile methods, unlike the Bukkit interface.
 */
public interface ProjectileSource {}
