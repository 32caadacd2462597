/*
 * Checks that a player who joins with op is vanished. An action bar notice is shown instead of the
 * join and quit messages, night vision is given, and players without the vanish permission cannot
 * see them. Pickups and steps are cancelled. Chests open as a silent copy whose changes reach the
 * real chest on close, and ender chest use is cancelled while its contents still open.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VanishTest extends ServerTest {

    @Test
    void opJoinsVanished() throws Exception {
        run("join Ana", "join Dan", "perm Dan aurorautils.vanish", "setblock world 2 64 0 CHEST", "setblock world 3 64 0 ENDER_CHEST");
        String join = run("join Bob op");
        assertTrue(join.contains("[Bob action bar] &aVocê está invisível") && !join.contains("&8[&a+&8]"));
        String look = run("join Cid", "look Bob");
        // Dan holds the vanish permission, so only Ana and Cid have Bob hidden.
        assertTrue(look.contains("effects: night_vision 0 permanent") && look.contains("hidden from: Ana, Cid\n"));
        assertTrue(run("pickup Bob DIAMOND").contains("pickup: cancelled"));
        assertTrue(run("step Bob").contains("step: cancelled"));
        String silent = run("use Bob world 2 64 0", "put Bob 0 DIAMOND 3", "look Bob", "use Ana world 2 64 0", "look Ana");
        // Bob's silent copy shows his diamonds at once, while Ana's real chest is still empty.
        assertTrue(silent.contains("open: Baú Silencioso {0=DIAMOND x3}") && silent.contains("open: Chest {}"));
        // Closing writes the copy back, combined with the stone Ana added in the meantime.
        assertTrue(run("put Ana 1 STONE 4", "close Ana", "close Bob", "use Ana world 2 64 0", "look Ana").contains("open: Chest {0=DIAMOND x3, 1=STONE x4}"));
        run("close Ana", "use Bob world 2 64 0", "use Ana world 2 64 0", "put Ana 0 DIAMOND 2", "put Bob 0 DIAMOND 5", "close Ana", "close Bob");
        // Both edited slot 0 at the same time; the final 4 is neither Ana's 2 nor Bob's 5, so
        // neither close simply overwrote the other.
        assertTrue(run("use Ana world 2 64 0", "look Ana").contains("open: Chest {0=DIAMOND x4, 1=STONE x4}"));
        run("use Bob world 3 64 0", "put Bob 0 DIAMOND 2", "close Bob");
        String ender = run("use Bob world 3 64 0", "look Bob");
        assertTrue(ender.contains("use: cancelled") && ender.contains("open: Ender Chest {0=DIAMOND x2}"), ender);
        assertFalse(run("quit Bob").contains("&8[&c-&8]"));
    }
}
