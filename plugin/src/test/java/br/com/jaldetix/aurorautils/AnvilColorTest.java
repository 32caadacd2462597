/*
 * Checks that an anvil rename with & codes produces a formatted name only for a player holding
 * aurorautils.anvil.color. Bob, without the permission, gets the same text as a plain name.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnvilColorTest extends ServerTest {

    @Test
    void ampersandCodesColourTheNameOnlyWithThePermission() throws Exception {
        run("join Ana", "join Bob", "perm Ana aurorautils.anvil.color");
        assertEquals("anvil result: DIAMOND_SWORD x1 name=&bEspada (formatted name)",
                run("open Ana anvil", "put Ana 0 DIAMOND_SWORD", "rename Ana &bEspada"));
        assertEquals("anvil result: DIAMOND_SWORD x1 name=&bEspada (plain name)",
                run("open Bob anvil", "put Bob 0 DIAMOND_SWORD", "rename Bob &bEspada"));
    }
}
