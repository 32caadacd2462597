/*
 * Checks /gm: numbers, short forms and names in any case choose the mode, and a bad mode or no
 * argument gets an error. Changing another player needs a second permission, after which both
 * players get a message, the target's first.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GameModeTest extends ServerTest {

    @Test
    void gmChangesTheOwnModeAndOthersOnlyWithThePermission() throws Exception {
        run("join Ana", "join Bia", "perm Ana aurorautils.comando.gm");
        assertEquals("[Ana] &aSeu modo de jogo foi alterado para &ecreative&a.", run("Ana: /gm 1"));
        // sp and Adventure match spectator and adventure; look prints the mode between commas.
        assertTrue(run("Ana: /gm sp", "look Ana").contains(", SPECTATOR,"));
        assertTrue(run("Ana: /gm Adventure", "look Ana").contains(", ADVENTURE,"));
        assertEquals("[Ana] &cModo de jogo inválido. Use 0, 1, 2 ou 3.", run("Ana: /gm 4"));
        assertEquals("[Ana] &cUso correto: &e/gm <modo> ou /gm <jogador> <modo>", run("Ana: /gm"));
        // With only the own-mode permission, naming another player is refused.
        assertEquals("[Ana] &cVocê não tem permissão para isso.", run("Ana: /gm Bia c"));
        assertEquals("[Bia] &cVocê não tem permissão para isso.", run("Bia: /gm 1"));
        run("perm Ana aurorautils.comando.gamemode.others");
        assertEquals("[Bia] &aSeu modo de jogo foi alterado para &ecreative&a.\n[Ana] &aModo de jogo de &eBia &aalterado para &ecreative&a!",
                run("Ana: /gm Bia c"));
        assertTrue(run("look Bia").contains(", CREATIVE,"));
        assertEquals("[Ana] &cJogador &eZed &cnão encontrado.", run("Ana: /gm Zed 0"));
    }
}
