/*
 * Tests /back. Without a recorded death it gives a message. The death spot is stored in
 * aurorautils_playerdata and survives quit and rejoin. A clear spot is returned to exactly. A spot
 * in lava, in mid-air, in the Nether or in the void is moved to somewhere standable.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

class BackTest extends ServerTest {

    private String back(String spot) throws Exception {
        // Teleports Ana, kills and respawns her, runs /back, and reports her position.
        return run("tp Ana " + spot, "die Ana", "respawn Ana", "Ana: /back", "look Ana");
    }

    @Test
    void backReturnsToTheDeathSpotSavedAcrossRejoin() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.back");
        assertEquals("[Ana] &cVocê não tem um local de morte registrado.", run("Ana: /back"));
        run("tp Ana world 3.3 64 7.8", "die Ana", "quit Ana", "join Ana", "perm Ana aurorautils.comando.back", "tp Ana world 50 64 50");
        String out = run("Ana: /back", "look Ana");
        assertTrue(out.contains("[Ana] &aVocê voltou ao local da sua última morte.\nAna: world 3.3 64.0 7.8,"), out);
        // Stored as "world;x;y;z;yaw;pitch".
        assertEquals("world;3.3;64.0;7.8;0.0;0.0", sql("SELECT back_location FROM aurorautils_playerdata"));
    }

    @Test
    void backMovesToARingSpotTheColumnTopTheNetherFloorOrSpawnHeight() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.back", "setblock world 5 64 5 LAVA", "setblock world 20 70 20 STONE",
                "setblock world 10 64 20 LAVA", "setblock world_nether 5 100 5 NETHERRACK", "setblock world_nether 5 124 5 NETHERRACK");
        // Died in lava, so she lands on a block within two of the death spot (x and z from 3 to
        // 7), never on the spot itself.
        String ring = back("world 5.5 64 5.5");
        assertTrue(ring.matches("(?s).*Ana: world [3-7]\\.5 64\\.0 [3-7]\\.5,.*") && !ring.contains("5.5 64.0 5.5"), ring);
        // Died in mid-air at y 100 above stone at y 70, so she lands on top of the column at y 71.
        String column = back("world 20.5 100 20.5");
        assertTrue(column.contains("Ana: world 20.5 71.0 20.5,"), column);
        // In the Nether she lands on the netherrack at y 100 (standing at y 101), not the block at
        // y 124.
        String nether = back("world_nether 5.5 60 5.5");
        assertTrue(nether.contains("Ana: world_nether 5.5 101.0 5.5,"), nether);
        // A void death keeps x and z and takes y 64.
        String voidDeath = back("world 10.3 -100 20.7");
        assertTrue(voidDeath.contains("Ana: world 10.3 64.0 20.7,"), voidDeath);
    }
}
