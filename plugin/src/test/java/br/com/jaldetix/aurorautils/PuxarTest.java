/*
 * Checks /puxar: one player or, with an extra permission, every other player is teleported to the
 * sender's exact position. Each pulled player gets a message before the sender's summary, and a
 * missing name or argument is reported.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PuxarTest extends ServerTest {

    @Test
    void puxarPullsOnePlayerOrAllToTheSender() throws Exception {
        // Caio starts in another world, so the pull is seen to work across worlds.
        run("join Ana", "join Bia", "join Caio", "tp Ana world 7.5 64 9.5", "tp Bia world 40 64 40", "tp Caio world_nether 3 32 3");
        assertEquals("[Ana] &cVocê não tem permissão para isso.", run("Ana: /puxar Bia"));
        run("perm Ana aurorautils.comando.puxar");
        assertEquals("[Ana] &cUso correto: &e/puxar <jogador|all>", run("Ana: /puxar"));
        assertEquals("[Ana] &cJogador &eZed &cnão encontrado.", run("Ana: /puxar Zed"));
        assertEquals("[Bia] &aVocê foi puxado por &eAna&a.\n[Ana] &aVocê puxou &eBia&a.", run("Ana: /puxar Bia"));
        assertTrue(run("look Bia").startsWith("Bia: world 7.5 64.0 9.5,"));
        assertEquals("[Ana] &cVocê não tem permissão para isso.", run("Ana: /puxar all"));
        // Bia is moved away again so the pull of all is seen to move her too.
        run("perm Ana aurorautils.comando.puxar.all", "tp Bia world 40 64 40");
        String out = run("Ana: /puxar all", "look Bia", "look Caio");
        assertTrue(out.startsWith("[Bia] &aVocê foi puxado por &eAna&a.\n[Caio] &aVocê foi puxado por &eAna&a.\n[Ana] &aVocê puxou todos os jogadores."), out);
        assertTrue(out.contains("Bia: world 7.5 64.0 9.5,") && out.contains("Caio: world 7.5 64.0 9.5,"), out);
    }
}
