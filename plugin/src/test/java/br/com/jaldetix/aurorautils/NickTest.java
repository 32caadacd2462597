/*
 * Checks /nick. The raw nickname, with & codes and tags such as <bold>, is stored next to its
 * plain text without codes, while the display and tab-list names get & codes. It also covers hex
 * and &x colours, finding who owns a plain nickname in any case, and setting or clearing the
 * nickname of an offline player. A colour code ends bold, as in & text.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

class NickTest extends ServerTest {

    /**
     * Reads both stored columns with SQL quote(), so a missing value prints as NULL and text
     * prints in single quotes.
     */
    private String nickOf(String name) throws Exception {
        return sql("SELECT quote(nickname) || ' ' || quote(plain_nickname) FROM aurorautils_playerdata WHERE uuid = ?",
                server.getServer().getOfflinePlayer(name).getUniqueId().toString());
    }

    @Test
    void nickSetsTheDisplayNameSavesThePlainFormAndComesBackOnJoin() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.nick");
        // <bold> turns into &l in the shown name, while the stored raw text keeps the tag.
        assertTrue(run("Ana: /nick &cRe<bold>d").startsWith("[Ana] &aSeu apelido agora é &cRe&ld"));
        assertTrue(run("look Ana").contains("display name: &cRe&ld\n  tab-list name: &cRe&ld\n"));
        assertEquals("'&cRe<bold>d' 'Red'", nickOf("Ana"));
        run("quit Ana", "join Ana", "perm Ana aurorautils.comando.nick");
        assertTrue(run("look Ana").contains("display name: &cRe&ld\n  tab-list name: &cRe&ld\n"));
        assertEquals("[Ana] &aSeu apelido foi removido.", run("Ana: /nick off"));
        assertTrue(run("look Ana").contains("display name: Ana\n  tab-list name: Ana\n"));
        // Removing the nickname sets both columns to NULL rather than to empty text.
        assertEquals("NULL NULL", nickOf("Ana"));
    }

    @Test
    void nickConvertsCodesFindsRealNamesAnyCaseAndWorksOnOfflinePlayers() throws Exception {
        run("join Caio", "quit Caio", "join Ana", "perm Ana aurorautils.comando.nick", "perm Ana aurorautils.comando.nick.others");
        // The hex &#FF5555 form and the &x&5&5&5&5&F&F form end up as &c and &9 in the display
        // name, as the next look shows.
        run("Ana: /nick &#FF5555Ru<yellow>b&x&5&5&5&5&F&Fy");
        assertTrue(run("look Ana").contains("display name: &cRu&eb&9y\n"));
        // The lookup ignores case: RUBY finds Ana's plain nickname.
        assertEquals("[Ana] &aO apelido &rRUBY &apertence a &eAna&a.", run("Ana: /nick nomereal RUBY"));
        // Caio has quit, so this sets the nickname of an offline player and stores it for the next
        // join.
        assertEquals("[Ana] &aO apelido de &eCaio &aagora é &6Cai&a.", run("Ana: /nick admin set Caio <gold>Cai"));
        assertEquals("'<gold>Cai' 'Cai'", nickOf("Caio"));
        assertEquals("[Ana] &aO apelido &rcAI &apertence a &eCaio&a.", run("Ana: /nick nomereal cAI"));
        assertTrue(run("join Caio", "look Caio").contains("display name: &6Cai\n"));
        run("quit Caio");
        assertEquals("[Ana] &aO apelido de &eCaio &afoi removido.", run("Ana: /nick admin reset Caio"));
        assertEquals("NULL NULL", nickOf("Caio"));
        assertEquals("[Ana] &cNenhum jogador usa o apelido &ecai&c.", run("Ana: /nick nomereal cai"));
        run("Ana: /nick &lBig&aSmall");
        assertTrue(run("look Ana").contains("display name: &lBig&aSmall\n"), "a colour code ends the bold, as in & text");
    }
}
