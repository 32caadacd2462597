/*
 * Checks that a pending delayed teleport, held in the plugin's teleport task map, is cancelled
 * with a message when the player moves to another block or takes damage. A move inside the same
 * block lets it go ahead.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TeleportCancelTest extends ServerTest {
    private static final String CANCELLED = "[Ana] &cTeleporte cancelado porque você se moveu ou levou dano.";

    /** A pending teleport of Ana to 50 64 50, due in 1000 ticks. */
    private void pending() {
        // The task is scheduled directly and put under Ana's id, so it can be found and cancelled
        // by her id without running a command.
        Player ana = server.getServer().getPlayer("Ana");
        plugin().getTeleportTasks().put(ana.getUniqueId(),
                Bukkit.getScheduler().runTaskLater(plugin(), () -> ana.teleport(new Location(ana.getWorld(), 50, 64, 50)), 1000));
    }

    @Test
    void movingToAnotherBlockOrTakingDamageCancels() throws Exception {
        run("join Ana");
        pending();
        // Moving from the spawn at 0.5 to 2.5 crosses into another block, and Ana stays where she
        // moved instead of reaching 50 64 50.
        assertTrue(run("move Ana 2.5 64 0.5", "look Ana").contains(CANCELLED + "\nAna: world 2.5 64.0 0.5,"));
        pending();
        assertTrue(run("hurt Ana FALL", "look Ana").contains(CANCELLED + "\nAna: world 2.5 64.0 0.5,"));
    }

    @Test
    void aMoveWithinTheSameBlockKeepsTheTeleport() throws Exception {
        run("join Ana");
        pending();
        // 0.9 64 0.9 is still inside block 0 64 0, the block she stood in.
        String sameBlock = run("move Ana 0.9 64 0.9", "look Ana");
        assertFalse(sameBlock.contains(CANCELLED));
        assertTrue(sameBlock.contains("Ana: world 50.0 64.0 50.0,"));
    }
}
