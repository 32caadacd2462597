/*
 * Checks /reparar, which repairs the held item with mending by spending experience. There is a
 * full repair when the experience covers it and a partial repair when it does not. Items tagged
 * for 3x3 mining cost levels, and nothing is charged when consume_xp is off. Each item or player
 * that cannot be repaired gets its own refusal.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RepararTest extends ServerTest {
    private static final String DONE = "[Ana] &aItem reparado com sucesso!";

    @Test
    void repararRepairsTheHeldItemForExperience() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.reparar", "give Ana DIAMOND_PICKAXE damage=101 enchant=mending:1", "xp Ana 10");
        assertEquals(DONE, run("Ana: /reparar"));
        String out = run("look Ana");
        // Repairing 101 damage took ten levels down to level 7 with 0.86 progress.
        assertTrue(out.contains(", level 7 (0.86)") && out.contains("hand: DIAMOND_PICKAXE x1 enchant=mending:1\n"), out);
        assertEquals("[Bia] &cVocê não tem permissão para isso.", run("join Bia", "Bia: /reparar").lines().reduce((a, b) -> b).get());
    }

    @Test
    void repararChargesPointsPartlyLevelsForThe3x3TagOrNothingWhenFree() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.reparar", "give Ana DIAMOND_PICKAXE damage=100 enchant=mending:1", "xp Ana 3");
        // Three levels are 27 points; at two durability per point they repair 54 of the 100
        // damage, leaving damage 46 and level 0.
        assertEquals("[Ana] &eItem reparado em parte: &a54 &ede durabilidade por &a27 &ede XP.", run("Ana: /reparar"));
        String out = run("look Ana");
        assertTrue(out.contains(", level 0 (0.00)") && out.contains("damage=46 "), out);
        run("give Ana DIAMOND_PICKAXE damage=900 enchant=mending:1 tag=auroraencantamentos:enchant_excavacao_3x3", "xp Ana 4 0.9");
        // The tagged pickaxe is charged in levels instead; at level 4 the refusal asks for at
        // least 5.
        assertEquals("[Ana] &cVocê precisa de pelo menos &e5 &cníveis para reparar este item.", run("Ana: /reparar"));
        // From level 6 with 0.5 progress, 5 levels are taken, leaving level 1 with the same 0.50
        // progress.
        assertEquals(DONE, run("xp Ana 6 0.5", "Ana: /reparar"));
        out = run("look Ana");
        assertTrue(out.contains(", level 1 (0.50)") && out.contains("hand: DIAMOND_PICKAXE x1 enchant=mending:1 tag="), out);
        plugin().getConfig().set("commands.reparar.consume_xp", false);
        // With consume_xp off, a player with no experience fully repairs 900 damage.
        assertEquals(DONE, run("give Ana DIAMOND_PICKAXE damage=900 enchant=mending:1", "xp Ana 0", "Ana: /reparar"));
        assertTrue(run("look Ana").contains("hand: DIAMOND_PICKAXE x1 enchant=mending:1\n"));
    }

    @Test
    void repararRefusesWhatItCannotRepair() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.reparar");
        // Each case sets up the hand with one console line and expects one refusal; an undamaged
        // item is refused before mending is checked, and a damaged item without mending is refused
        // before experience is checked.
        String[][] cases = {
            {"xp Ana 0", "&cVocê precisa segurar um item na mão."},
            {"give Ana DIAMOND", "&cEste item não precisa de reparo."},
            {"give Ana DIAMOND_SWORD enchant=mending:1", "&cEste item não precisa de reparo."},
            {"give Ana DIAMOND_SWORD damage=5", "&cO item precisa ter o encantamento Remendo."},
            {"give Ana DIAMOND_SWORD damage=5 enchant=mending:1", "&cVocê não tem experiência para reparar o item."}};
        for (String[] c : cases) assertEquals("[Ana] " + c[1], run(c[0], "Ana: /reparar"), c[0]);
        // With allow_enchanted off, the damaged sword with mending is refused even with
        // experience, and it keeps its damage.
        plugin().getConfig().set("commands.reparar.allow_enchanted", false);
        assertEquals("[Ana] &cVocê não pode reparar itens encantados.", run("xp Ana 5", "Ana: /reparar"));
        assertTrue(run("look Ana").contains("damage=5 "));
    }
}
