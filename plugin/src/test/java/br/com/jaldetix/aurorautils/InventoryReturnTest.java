/*
 * Checks that items left in a workbench or anvil grid go back into the player's inventory when it
 * closes. What does not fit drops at the player's feet, and the item in the result slot is not
 * handed out.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Objects;
import java.util.stream.Stream;

import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class InventoryReturnTest extends ServerTest {

    @Test
    void workbenchGridGoesBackIntoTheInventory() throws Exception {
        String look = run("join Ana", "open Ana workbench", "put Ana 0 BOW", "put Ana 1 STONE 2", "put Ana 9 DIAMOND 3", "close Ana", "look Ana");
        assertTrue(look.contains("hand: STONE x2") && !look.contains("dropped"));
        PlayerInventory inv = server.getServer().getPlayer("Ana").getInventory();
        // Only the stone and diamond stacks remain; the bow put in slot 0, the result slot, is not
        // returned.
        assertEquals(2, Stream.of(inv.getContents()).filter(Objects::nonNull).count());
        assertEquals("DIAMOND", inv.getItem(1).getType().name());
    }

    @Test
    void anvilInputsThatDoNotFitDropAtTheFeetAndTheResultIsNotGiven() throws Exception {
        run("join Ana");
        // 36 pickups fill every storage slot, so nothing from the anvil fits.
        run(Collections.nCopies(36, "pickup Ana DIAMOND_SWORD").toArray(new String[0]));
        String out = run("open Ana anvil", "put Ana 0 DIAMOND 2", "put Ana 1 STONE", "put Ana 2 BOW", "close Ana");
        // Slots 0 and 1, the anvil inputs, drop at the player's position; slot 2, the result, held
        // the bow, which never appears.
        assertTrue(out.contains("dropped DIAMOND x2 at world 0 64 0") && out.contains("dropped STONE x1 at world 0 64 0") && !out.contains("BOW"));
    }
}
