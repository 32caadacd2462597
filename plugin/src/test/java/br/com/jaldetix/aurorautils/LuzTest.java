package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LuzTest extends ServerTest {

    @Test
    void luzTogglesNightVisionAndComesBackOnJoinAndRespawn() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.luz");
        assertTrue(run("Ana: /luz").contains("[Ana] &aVisão noturna ativada."));
        assertTrue(run("look Ana").contains("effects: night_vision 0 permanent"));
        assertEquals("1", sql("SELECT luz_enabled FROM aurorautils_playerdata"));
        restart(Map.of());
        run("join Ana", "die Ana", "respawn Ana");
        assertTrue(run("look Ana").contains("effects: night_vision 0 permanent"));
        run("perm Ana aurorautils.comando.luz");
        assertTrue(run("Ana: /luz", "look Ana").contains("effects: none"));
    }

    @Test
    void luzRefusesWithoutPermissionAndFromTheConsole() throws Exception {
        run("join Ana");
        assertEquals("[Ana] &cVocê não tem permissão para isso.", run("Ana: /luz"));
        assertTrue(run("/luz").startsWith("[console] "));
    }
}
