/*
 * Checks the three aurorautils placeholders. With a nickname set, the nickname and display name
 * show § colour codes and the plain form drops them; without a nickname, all three fall back to
 * the player name.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {
    private static final String ALL = "%aurorautils_nickname% %aurorautils_nickname_plain% %aurorautils_displayname%";

    @Test
    void placeholdersShowTheNicknameOrTheName() throws Exception {
        run("join Ana", "join Bob", "perm Ana aurorautils.comando.nick", "Ana: /nick &bAni<bold>nha");
        assertEquals("§bAni§lnha Aninha §bAni§lnha", run("papi Ana " + ALL));
        assertEquals("Bob Bob Bob", run("papi Bob " + ALL));
    }
}
