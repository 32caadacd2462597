/*
 * Checks the storage layer directly. The item and location serializers round-trip and give an
 * empty list or null on bad input. Each DatabaseManager setter keeps one row per player with the
 * last value written. An older playerdata table with only three columns gets the new columns on
 * start and keeps its rows.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import br.com.jaldetix.aurorautils.database.DatabaseManager;
import br.com.jaldetix.aurorautils.models.PlayerEffectState;
import br.com.jaldetix.aurorautils.utils.ItemSerializer;
import br.com.jaldetix.aurorautils.utils.LocationSerializer;
import standin.Main;

class StorageTest extends ServerTest {

    @Test
    void serializersRoundTripAndRejectBadInput() throws Exception {
        run("join Ana", "give Ana DIAMOND_SWORD damage=10 enchant=sharpness:5 tag=aurora:marca name=&cEspada <b>X");
        ItemStack sword = server.getServer().getPlayer("Ana").getInventory().getItemInMainHand();
        // Nulls and air sit between real items; they come back described as empty in the same
        // positions, so slot order is kept.
        List<ItemStack> back = ItemSerializer.deserializeItems(ItemSerializer.serializeItems(
                Arrays.asList(null, sword, new ItemStack(Material.AIR), new ItemStack(Material.DIAMOND, 7), null)));
        assertEquals("[empty, " + Main.describe(sword) + ", empty, DIAMOND x7, empty]", back.stream().map(Main::describe).toList().toString());
        // Text that is not serialized data and null both give an empty list rather than an
        // exception.
        assertEquals(List.of(), ItemSerializer.deserializeItems("not;base64!"));
        assertEquals(List.of(), ItemSerializer.deserializeItems(null));

        Location at = new Location(Bukkit.getWorld("world_nether"), -1.25, 40, 3.5, 90.5f, -12f);
        String text = LocationSerializer.serializeLocation(at);
        // Fields are joined by ; in the order world name, x, y, z, yaw, pitch, and whole numbers
        // are written with .0.
        assertEquals("world_nether;-1.25;40.0;3.5;90.5;-12.0", text);
        Location read = LocationSerializer.deserializeLocation(text);
        assertEquals(at + " 90.5 -12.0", read + " " + read.getYaw() + " " + read.getPitch());
        // Null, blank text, five fields, a non-numeric field and an unknown world each give null.
        for (String bad : Arrays.asList(null, " ", "world;1;2;3;4", "world;1;x;3;4;5", "nowhere;1;2;3;4;5")) {
            assertNull(LocationSerializer.deserializeLocation(bad), bad);
        }
        assertNull(LocationSerializer.serializeLocation(null));
    }

    @Test
    void eachSetterKeepsOneRowPerPlayerWithTheLastValue() throws Exception {
        DatabaseManager db = plugin().getDatabaseManager();
        // new UUID(0, n) ends in the digit n, which the queries below read with substr(uuid, 36)
        // as the row label.
        UUID[] id = {new UUID(0, 1), new UUID(0, 2), new UUID(0, 3), new UUID(0, 4)};
        Location spawn = Bukkit.getWorld("world").getSpawnLocation();
        // Each setter runs twice, with i = 0 and then i = 1, so every column should end with the
        // second value: luz off for id 1, the spawn for id 2, &a1 and n1 for id 3, three added
        // pages for id 4, and 8 seconds with last reset 1 for id 1's effects.
        for (int i = 0; i < 2; i++) {
            db.setLuzEnabled(id[0], i == 0);
            db.setBackLocation(id[1], i == 0 ? null : spawn);
            db.setNickname(id[2], "&a" + i, "n" + i);
            db.setAddedVaultPages(id[3], i + 2);
            db.saveEffectState(id[0], new PlayerEffectState(9 - i, i));
            // Writing luz for id 4 after its vault pages shows that one setter does not reset a
            // column set by another.
            db.setLuzEnabled(id[3], true);
        }
        // Columns never set for a player keep their defaults, 0 for luz and pages and NULL for the
        // texts.
        assertEquals("1:0,NULL,NULL,NULL,0 2:0,'world;0.5;64.0;0.5;0.0;0.0',NULL,NULL,0 3:0,NULL,'&a1','n1',0 4:1,NULL,NULL,NULL,3",
                sql("SELECT group_concat(substr(uuid, 36) || ':' || luz_enabled || ',' || quote(back_location) || ',' || quote(nickname)"
                        + " || ',' || quote(plain_nickname) || ',' || added_vault_pages, ' ') FROM (SELECT * FROM aurorautils_playerdata ORDER BY uuid)"));
        assertEquals("1:8,1", sql("SELECT group_concat(substr(uuid, 36) || ':' || remaining_seconds || ',' || last_reset) FROM aurorautils_effects"));
    }

    @Test
    void anOldPlayerdataTableGetsTheNewColumnsAndKeepsItsRows() throws Exception {
        String ana = server.getServer().getOfflinePlayer("Ana").getUniqueId().toString();
        // The table is replaced while the server is stopped, so the next start sees only the three
        // old columns and one row.
        stopServer();
        sql("DROP TABLE aurorautils_playerdata");
        sql("CREATE TABLE aurorautils_playerdata (uuid VARCHAR(36) NOT NULL PRIMARY KEY, luz_enabled BOOLEAN NOT NULL DEFAULT 0, back_location TEXT)");
        sql("INSERT INTO aurorautils_playerdata VALUES (?, 1, 'world;3.5;64.0;3.5;0.0;0.0')", ana);
        startServer();
        assertEquals("uuid,luz_enabled,back_location,nickname,plain_nickname,added_vault_pages",
                sql("SELECT group_concat(name) FROM pragma_table_info('aurorautils_playerdata')"));
        // The old row keeps its values, and the new pages column takes its default of 0.
        assertEquals("1 world;3.5;64.0;3.5;0.0;0.0 0", sql("SELECT luz_enabled || ' ' || back_location || ' ' || added_vault_pages FROM aurorautils_playerdata"));
        String out = run("join Ana", "perm Ana aurorautils.comando.back", "perm Ana aurorautils.comando.nick", "Ana: /back", "Ana: /nick Nova", "look Ana");
        // The kept row still works: /back goes to its stored location, luz 1 gives night vision on
        // join, and the new nickname columns accept a value.
        assertTrue(out.contains("Ana: world 3.5 64.0 3.5,") && out.contains("night_vision 0 permanent") && out.contains("display name: Nova\n"), out);
        assertEquals("Nova", sql("SELECT plain_nickname FROM aurorautils_playerdata"));
    }
}
