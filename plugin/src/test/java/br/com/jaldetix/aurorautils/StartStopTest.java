/*
 * Checks start-up and shutdown. Start-up writes the plugin's files and three tables and registers
 * the commands, tab completion and placeholders. Edited messages are read after a restart, and
 * /stop writes the in-memory effect and vault caches to the database.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import br.com.jaldetix.aurorautils.models.PlayerEffectState;

class StartStopTest extends ServerTest {

    @Test
    void startWritesFilesTablesCommandsAndStopSavesTheCache() throws Exception {
        File data = plugin().getDataFolder();
        for (String f : List.of("config.yml", "messages.yml", "deathmessages.yml", "aurorautils.db")) assertTrue(new File(data, f).isFile(), f);
        assertEquals("aurorautils_effects,aurorautils_playerdata,aurorautils_vaults",
                sql("SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name)"));
        for (String c : List.of("back", "efeito", "enchant", "gm", "luz", "nick", "puxar", "reparar", "bau")) {
            // Run from the console with no arguments, each command answers with either its usage
            // line or the players-only refusal.
            assertTrue(run("/" + c).matches("\\[console] &c(Uso correto|Apenas jogadores).*"), c);
        }
        run("join Ana op");
        // Tab completion for /gm lists the mode numbers followed by online player names.
        assertEquals("completions: [0, 1, 2, 3, Ana]", run("Ana: tab /gm "));
        assertEquals("completions: [sharpness]", run("Ana: tab /enchant sh"));
        assertEquals("Ana", run("papi Ana %aurorautils_nickname_plain%"));

        Path messages = new File(data, "messages.yml").toPath();
        // The edited text is read on the next start, so the refusal shows the new wording.
        Files.writeString(messages, Files.readString(messages).replace("Você não tem permissão", "Sem permissão"));
        restart(Map.of());
        assertEquals("[Bia] &cSem permissão para isso.", run("join Bia", "Bia: /luz").lines().reduce((a, b) -> b).get());

        UUID id = UUID.randomUUID();
        // The random id belongs to no joined player, so only the save on /stop can put these rows
        // in the tables.
        plugin().getPlayerEffects().put(id, new PlayerEffectState(42, 7));
        plugin().getPlayerVaults().put(id, Map.of(2, List.of(new ItemStack(Material.DIAMOND))));
        run("/stop");
        // Joining on uuid shows that both caches were saved under the same id: 42 seconds, last
        // reset 7 and vault page 2.
        assertEquals("42 7 2", sql("SELECT e.remaining_seconds || ' ' || e.last_reset || ' ' || v.page"
                + " FROM aurorautils_effects e JOIN aurorautils_vaults v ON v.uuid = e.uuid WHERE e.uuid = ?", id.toString()));
    }
}
