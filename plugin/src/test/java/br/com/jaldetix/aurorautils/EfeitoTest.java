/*
 * Drives /efeito through console lines and checks its timed pool of speed and haste. The first
 * call starts the effects and the next pauses them. The remaining seconds are written to
 * aurorautils_effects on quit and read back on rejoin. The second test shrinks the pool and the
 * recharge cooldown in the live config and lets the pool run out. It then moves the stored last
 * reset time back to show that the pool refills only once the cooldown has passed.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import br.com.jaldetix.aurorautils.models.PlayerEffectState;

class EfeitoTest extends ServerTest {
    /**
     * The reply when the pool is empty, both when it runs out while active and when /efeito is
     * tried again during the cooldown.
     */
    private static final String EMPTY = "[Ana] &cSeu tempo de efeitos acabou. Aguarde a recarga.";

    @Test
    void efeitoStartsPausesAndKeepsThePoolAcrossRejoin() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.efeito");
        String out = run("Ana: /efeito", "look Ana");
        assertTrue(out.contains("[Ana] &aEfeitos ativados! Tempo restante: &e01h 00m 00s"), out);
        assertTrue(out.contains("effects: speed 1 3600s, haste 0 3600s"), out);
        // After three seconds of running, 3600 - 3 = 3597 seconds remain, shown as 59m 57s, and
        // pausing removes both effects.
        out = run("wait 3", "Ana: /efeito", "look Ana");
        assertTrue(out.contains("[Ana] &eEfeitos pausados. Tempo restante: &a59m 57s") && out.contains("effects: none"), out);
        run("wait 2", "quit Ana");
        // The two seconds spent paused before quitting do not count, so the stored value stays at
        // 3597.
        assertEquals("3597", sql("SELECT remaining_seconds FROM aurorautils_effects"));
        // Rejoining resumes from the saved 3597 seconds rather than a fresh hour.
        run("join Ana", "perm Ana aurorautils.comando.efeito");
        assertEquals("[Ana] &aEfeitos ativados! Tempo restante: &e59m 57s", run("Ana: /efeito"));
        // Bia joins without the permission; only the last printed line, the refusal, is compared.
        assertEquals("[Bia] &cVocê não tem permissão para isso.", run("join Bia", "Bia: /efeito").lines().reduce((a, b) -> b).get());
    }

    @Test
    void anEmptyPoolEndsTheEffectsAndRefillsOnlyAfterTheCooldown() throws Exception {
        plugin().getConfig().set("commands.efeito.pool_duration_seconds", 3);
        plugin().getConfig().set("commands.efeito.recharge_cooldown_seconds", 60);
        run("join Ana", "perm Ana aurorautils.comando.efeito");
        // With a 3 second pool, 2 seconds of running leave 1 second, shown as 01s.
        assertTrue(run("Ana: /efeito", "wait 2", "Ana: /efeito").endsWith("[Ana] &eEfeitos pausados. Tempo restante: &a01s"));
        String out = run("Ana: /efeito", "wait 3", "look Ana");
        assertTrue(out.contains(EMPTY) && out.contains("effects: none"), out);
        PlayerEffectState state = plugin().getPlayerEffects().get(server.getServer().getPlayer("Ana").getUniqueId());
        // 59 seconds since the last reset is still inside the 60 second cooldown, so the pool
        // stays empty; at 61 seconds it is past the cooldown and the pool refills to the full 3
        // seconds.
        state.setLastReset(System.currentTimeMillis() - 59_000);
        assertEquals(EMPTY, run("Ana: /efeito"));
        state.setLastReset(System.currentTimeMillis() - 61_000);
        assertEquals("[Ana] &aEfeitos ativados! Tempo restante: &e03s", run("Ana: /efeito"));
    }
}
