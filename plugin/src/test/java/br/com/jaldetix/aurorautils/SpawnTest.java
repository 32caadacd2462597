/*
 * Checks that a dying player respawns at commands.spawn.location while teleport_on_death is on,
 * and at the world's own spawn once it is off.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpawnTest extends ServerTest {

    @Test
    void respawnAtTheConfiguredSpawnWhenTeleportOnDeath() throws Exception {
        // The text is world;x;y;z;yaw;pitch, the form the location serializer writes.
        plugin().getConfig().set("commands.spawn.location", "world;10.5;70.0;-3.5;90.0;0.0");
        assertTrue(run("join Ana", "die Ana", "respawn Ana", "look Ana").contains("Ana: world 10.5 70.0 -3.5,"));
        plugin().getConfig().set("commands.spawn.teleport_on_death", false);
        assertTrue(run("die Ana", "respawn Ana", "look Ana").contains("Ana: world 0.5 64.0 0.5,"));
    }
}
