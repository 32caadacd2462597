/*
 * Checks /luz: it toggles a permanent night vision effect at the configured amplifier and stores
 * the flag in aurorautils_playerdata. The effect comes back after a restart and after respawning,
 * and the command is refused without the permission or from the console.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LuzTest extends ServerTest {

    @Test
    void luzTogglesNightVisionAndComesBackOnJoinAndRespawn() throws Exception {
        // restart writes the amplifier into config.yml, so it still applies after the later
        // restart with no settings.
        restart(Map.of("commands.luz.amplifier", 2));
        run("join Ana", "perm Ana aurorautils.comando.luz");
        assertTrue(run("Ana: /luz").contains("[Ana] &aVisão noturna ativada."));
        assertTrue(run("look Ana").contains("effects: night_vision 2 permanent"));
        // The toggle is saved at once, before any quit or stop.
        assertEquals("1", sql("SELECT luz_enabled FROM aurorautils_playerdata"));
        restart(Map.of());
        assertTrue(run("join Ana", "look Ana").contains("effects: night_vision 2 permanent"));
        run("die Ana", "respawn Ana");
        assertTrue(run("look Ana").contains("effects: night_vision 2 permanent"));
        run("perm Ana aurorautils.comando.luz");
        assertTrue(run("Ana: /luz", "look Ana").contains("effects: none"));
    }

    @Test
    void luzRefusesWithoutPermissionAndFromTheConsole() throws Exception {
        run("join Ana");
        assertEquals("[Ana] &cVocê não tem permissão para isso.", run("Ana: /luz"));
        assertEquals("[console] &cApenas jogadores podem usar este comando.", run("/luz"));
    }
}
