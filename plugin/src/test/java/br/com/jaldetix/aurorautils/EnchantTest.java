/*
 * Checks /enchant on the main-hand item of the sender or of a named target, sent by a player or by
 * the console. A level of 0 removes the enchantment. Without the unsafe permission, levels above
 * the default limit and enchantments the item cannot take are refused. Each bad input gets its own
 * message and leaves the item unchanged, and the unsafe permission lifts both limits.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EnchantTest extends ServerTest {

    @Test
    void enchantAddsAndRemovesOnTheTargetsMainHand() throws Exception {
        run("join Ana", "join Bia", "perm Ana aurorautils.comando.enchant", "give Ana DIAMOND_SWORD", "give Bia DIAMOND_PICKAXE");
        assertEquals("[Ana] &aEncantamento sharpness 3 aplicado!", run("Ana: /enchant sharpness 3"));
        // With a player name and no level, the level defaults to 1 and the enchantment goes on
        // Bia's pickaxe, not Ana's sword.
        assertEquals("[Ana] &aEncantamento efficiency 1 aplicado!", run("Ana: /enchant Bia efficiency"));
        // The console gets the longer success text, and its level 9 is applied, as the following
        // look shows.
        assertEquals("[console] &aEncantamento unbreaking 9 aplicado com sucesso!", run("/enchant Bia unbreaking 9"));
        assertTrue(run("look Bia").contains("hand: DIAMOND_PICKAXE x1 enchant=efficiency:1 enchant=unbreaking:9\n"));
        assertEquals("[Ana] &aEncantamento sharpness removido com sucesso!", run("Ana: /enchant sharpness 0"));
        assertTrue(run("look Ana").contains("hand: DIAMOND_SWORD x1\n"));
        assertEquals("[Bia] &cVocê não tem permissão para isso.", run("Bia: /enchant sharpness 1"));
    }

    @Test
    void enchantKeepsLimitsWithoutUnsafeAndReportsEachError() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.enchant", "give Ana DIAMOND_SWORD");
        // Each pair is the argument text and the error Ana should get; the case text is passed as
        // the assertion message so a failure names its case.
        String[][] cases = {
            {"sharpness 6", "&cVocê não tem permissão para usar encantamentos acima do limite padrão (5)!"},
            {"efficiency 1", "&cEste item não é compatível com este encantamento!"},
            {"mending 0", "&cO item não possui este encantamento!"},
            {"sharpness -1", "&cO nível do encantamento não pode ser negativo!"},
            {"sharpness x", "&cNível de encantamento inválido!"},
            {"Ana sharpness x", "&cNível de encantamento inválido!"},
            {"foo 1", "&cEncantamento não encontrado: foo"},
            {"Zed sharpness 1", "&cJogador &eZed &cnão encontrado."}};
        for (String[] c : cases) assertEquals("[Ana] " + c[1], run("Ana: /enchant " + c[0]), c[0]);
        // None of the refused calls changed the sword.
        assertTrue(run("look Ana").contains("hand: DIAMOND_SWORD x1\n"));
        run("perm Ana aurorautils.comando.enchant.unsafe");
        // With the unsafe permission, level 6 over the limit of 5 and efficiency on a sword are
        // both applied, and the reply gains "com sucesso".
        assertEquals("[Ana] &aEncantamento sharpness 6 aplicado com sucesso!", run("Ana: /enchant sharpness 6"));
        assertEquals("[Ana] &aEncantamento efficiency 1 aplicado com sucesso!", run("Ana: /enchant efficiency 1"));
        assertTrue(run("look Ana").contains("hand: DIAMOND_SWORD x1 enchant=sharpness:6 enchant=efficiency:1\n"));
        // After the held sword is dropped, only the last printed line is compared, the refusal for
        // an empty main hand.
        assertEquals("[Ana] &cO jogador alvo deve estar segurando um item na mão principal!", run("drop Ana", "Ana: /enchant sharpness 1").lines().reduce((a, b) -> b).get());
    }
}
