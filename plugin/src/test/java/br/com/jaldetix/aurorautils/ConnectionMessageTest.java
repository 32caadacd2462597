/*
 * Tests the join, first-join and quit messages under systems.connection_messages. Their text fills
 * in the account name and, after /nick, the nickname. The enabled, only_for_ops and
 * disable_default keys choose between the plugin's message, the vanilla message or no message, and
 * whether it goes to everyone or only to ops and the console.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class ConnectionMessageTest extends ServerTest {
    private static final String C = "systems.connection_messages.";

    @Test
    void firstJoinJoinAndQuitMessagesFillPlayerAndDisplayName() throws Exception {
        String first = run("join Ana");
        // On a first join, Ana gets the first-join text and the console gets the plugin's line.
        assertTrue(first.contains("[Ana] &8[&a+&8] &eAna &7entrou pela primeira vez!") && first.contains("[console] &8[&a+&8] &eAna"));
        run("perm Ana aurorautils.comando.nick", "Ana: /nick &bAninha");
        String quit = run("quit Ana");
        // After /nick, the quit line shows the nickname and the vanilla "left the game" text is
        // gone.
        assertTrue(quit.contains("[console] &8[&c-&8] &bAninha") && !quit.contains("left the game"));
        String join = run("join Ana");
        assertTrue(join.contains("[Ana] &8[&a+&8] &bAninha") && !join.contains("joined the game"));
    }

    @Test
    void joinMessageChoice() throws Exception {
        FileConfiguration c = plugin().getConfig();
        // With first_join limited to ops, Bob (an op) and the console see it, but Ana does not.
        c.set(C + "first_join.only_for_ops", true);
        run("join Bob op");
        String first = run("join Ana");
        assertTrue(first.contains("[Bob] &8[&a+&8] &eAna &7entrou") && first.contains("[console] &8[&a+&8] &eAna") && !first.contains("[Ana]"));
        run("quit Ana");
        // A later join uses the regular join format.
        assertTrue(run("join Ana").contains("[Ana] &8[&a+&8] &7Ana"));
        run("quit Ana");
        c.set(C + "join.enabled", false);
        c.set(C + "join.disable_default", false);
        // With the plugin message disabled and the default kept, the vanilla message is shown.
        assertTrue(run("join Ana").contains("[Ana] &eAna joined the game"));
        run("quit Ana");
        c.set(C + "join.only_for_ops", true);
        String ops = run("join Ana");
        // only_for_ops also limits the vanilla message to Bob and the console.
        assertTrue(ops.contains("[Bob] &eAna joined the game") && ops.contains("[console] &eAna joined") && !ops.contains("[Ana]"));
        run("quit Ana");
        c.set(C + "join.disable_default", true);
        // Plugin message disabled and vanilla message suppressed means no output at all.
        assertEquals("", run("join Ana"));
    }

    @Test
    void quitMessageChoice() throws Exception {
        FileConfiguration c = plugin().getConfig();
        run("join Bob op", "join Ana", "join Cid");
        c.set(C + "quit.only_for_ops", true);
        String ops = run("quit Ana");
        // Quit limited to ops reaches Bob and the console, but not Cid.
        assertTrue(ops.contains("[Bob] &8[&c-&8] &7Ana") && ops.contains("[console] &8[&c-&8] &7Ana") && !ops.contains("[Cid]"));
        c.set(C + "quit.enabled", false);
        c.set(C + "quit.only_for_ops", false);
        c.set(C + "quit.disable_default", false);
        assertTrue(run("join Ana", "quit Ana").contains("[Cid] &eAna left the game"));
        c.set(C + "quit.disable_default", true);
        // With both messages off, no quit line mentions Ana leaving.
        assertFalse(run("join Ana", "quit Ana").contains("Ana left"));
    }
}
