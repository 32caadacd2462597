/*
 * Checks the /bau vault. Each page is a 54-slot chest whose bottom row holds buttons: a close
 * barrier at 49 and arrows at 45 and 53. Item slots are kept across quitting. The page count comes
 * from the configured default plus the added pages stored per player, and next wraps from the last
 * page to the first. Each tested way of moving or using a button outside the page is cancelled and
 * deletes the button: click, drag, drop, use, place, swap, entity interaction and death.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class VaultTest extends ServerTest {
    /**
     * The close button from a real page, cached after the first holdButton, so the page is opened
     * only once per test.
     */
    private ItemStack button;

    private Player ana() {
        return server.getServer().getPlayer("Ana");
    }

    /** Ana (allowed /bau) holds a real close button taken from her page. */
    private void holdButton() throws Exception {
        // Taking the button from an opened page gives whatever marks the plugin puts on it; the
        // clone keeps it after the page closes.
        if (button == null) {
            run("Ana: /bau");
            button = ana().getOpenInventory().getItem(49).clone();
            run("close Ana");
        }
        // Each call puts it back in the main hand, since every stopped action deletes it.
        ana().getInventory().setItemInMainHand(button);
    }

    /** Fires the event; true when it was cancelled and the main hand no longer holds the button. */
    private boolean stopped(Event e) {
        Bukkit.getPluginManager().callEvent(e);
        // Both parts are needed: a cancelled event that left the button in hand would still fail.
        return e.isCancelled() && ana().getInventory().getItemInMainHand().getType().isAir();
    }

    @Test
    void pageKeepsItemsAcrossQuitAndCountsAddedPages() throws Exception {
        UUID id = server.getServer().getOfflinePlayer("Ana").getUniqueId();
        // One added page on top of the default gives Ana two pages, as the later /bau 3 refusal
        // reports.
        sql("INSERT INTO aurorautils_playerdata (uuid, added_vault_pages) VALUES (?, 1)", id.toString());
        run("join Ana", "perm Ana aurorautils.comando.bau", "Ana: /bau", "put Ana 0 DIAMOND 5");
        // Slot 45 is in the button row, so diamonds put there are not kept and go back to Ana's
        // hand on close.
        assertTrue(run("put Ana 45 DIAMOND 2", "close Ana", "look Ana").contains("hand: DIAMOND x2"));
        run("quit Ana");
        run("join Ana", "perm Ana aurorautils.comando.bau");
        String page = run("Ana: /bau", "look Ana");
        assertTrue(page.contains("open: Baú - Página 1 {0=DIAMOND x5, 49=BARRIER x1 name=&cFechar Menu") && page.contains("53=ARROW x1 name=&aIr para Página 2"));
        assertEquals(54, ana().getOpenInventory().getTopInventory().getSize());
        // A move inside the same block keeps the page open; moving to another block closes it,
        // back to the crafting view.
        assertTrue(run("move Ana 0.5 64 0.5", "look Ana").contains("open: Baú - Página 1 {"));
        assertTrue(run("move Ana 3 64 0.5", "look Ana").contains("open: Crafting {}"));
        assertEquals("[Ana] &cEssa página não existe. Você tem &e2 &cpágina(s).", run("Ana: /bau 3"));
    }

    @Test
    void nextWrapsToTheFirstPageAndPreviousGoesBack() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.bau");
        // The default page count is changed in the live config before /bau reads it.
        plugin().getConfig().set("commands.bau.default_pages", 3);
        String last = run("Ana: /bau 3", "look Ana");
        // On the last page, the next arrow points to page 1 and the back arrow to page 2.
        assertTrue(last.contains("45=ARROW x1 name=&aVoltar para Página 2") && last.contains("53=ARROW x1 name=&aIr para Página 1"));
        assertTrue(run("click Ana 53", "look Ana").contains("open: Baú - Página 1 {"));
        assertTrue(run("click Ana 53", "look Ana").contains("open: Baú - Página 2 {"));
        assertTrue(run("click Ana 45", "look Ana").contains("open: Baú - Página 1 {"));
    }

    @Test
    void clicksTouchingButtonsAreStoppedAndTheButtonsRemoved() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.bau", "Ana: /bau");
        assertTrue(run("click Ana 49", "look Ana").contains("open: Crafting {}"));
        holdButton();
        // Raw slot 81 is the first hotbar slot below the 54-slot page, where the held button sits;
        // clicking it is cancelled, deletes the button and closes the page.
        String leaked = run("Ana: /bau", "click Ana 81", "look Ana");
        assertTrue(leaked.contains("click: cancelled") && leaked.contains("hand: empty") && leaked.contains("open: Crafting {}"));
        run("Ana: /bau");
        // A button on the cursor is also deleted when clicked onto the page.
        ana().setItemOnCursor(ana().getOpenInventory().getItem(49).clone());
        String cursor = run("click Ana 45", "look Ana");
        assertTrue(cursor.contains("click: cancelled") && cursor.contains("cursor: empty") && cursor.contains("hand: empty"));
        // The double click on slot 1 would gather matching diamonds onto the cursor; it is
        // cancelled, so slot 1 keeps 3 and the cursor keeps the 2 picked up from slot 0.
        String collect = run("Ana: /bau", "put Ana 0 DIAMOND 2", "put Ana 1 DIAMOND 3", "click Ana 0", "click Ana 1 double", "look Ana");
        assertTrue(collect.contains("click: cancelled") && collect.contains("{1=DIAMOND x3, 49=") && collect.contains("cursor: DIAMOND x2"));
    }

    @Test
    void dragsOverButtonSlotsOrWithAButtonAreStopped() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.bau", "Ana: /bau");
        ItemStack d = new ItemStack(Material.DIAMOND);
        // A drag covering slot 53, a button, is cancelled, while one over slots 0 and 1 only is
        // not.
        assertTrue(drag(d, Map.of(0, d, 53, d)));
        assertFalse(drag(d, Map.of(0, d, 1, d)));
        ItemStack button = ana().getOpenInventory().getItem(49).clone();
        ana().getInventory().setItem(5, button);
        // Dragging with a button on the cursor is cancelled even outside the page, and the copy in
        // inventory slot 5 is removed.
        assertTrue(drag(button, Map.of(60, button)));
        assertNull(ana().getInventory().getItem(5));
    }

    private boolean drag(ItemStack cursor, Map<Integer, ItemStack> slots) {
        // The event is fired directly with the chosen cursor and slot contents, and only its
        // cancelled flag is read.
        InventoryDragEvent e = new InventoryDragEvent(ana().getOpenInventory(), cursor, slots);
        Bukkit.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    @Test
    void aButtonInHandCannotBeDroppedUsedPlacedSwappedOrDroppedOnDeath() throws Exception {
        run("join Ana", "perm Ana aurorautils.comando.bau");
        holdButton();
        String drop = run("drop Ana", "look Ana");
        // Dropping is cancelled and nothing lands on the ground, yet the button still leaves the
        // hand.
        assertTrue(drop.contains("drop: cancelled") && !drop.contains("dropped") && drop.contains("hand: empty"));
        holdButton();
        String use = run("use Ana world 0 63 0", "look Ana");
        assertTrue(use.contains("use: cancelled") && use.contains("hand: empty"));
        holdButton();
        assertTrue(stopped(new BlockPlaceEvent(ana(), ana().getInventory().getItemInMainHand())));
        holdButton();
        assertTrue(stopped(new PlayerSwapHandItemsEvent(ana(), new ItemStack(Material.AIR), ana().getInventory().getItemInMainHand())));
        holdButton();
        assertTrue(stopped(new PlayerInteractEntityEvent(ana(), ana())));
        holdButton();
        String death = run("pickup Ana DIAMOND", "die Ana");
        // On death only the real diamond drops; the button does not.
        assertTrue(death.contains("dropped DIAMOND x1") && !death.contains("dropped BARRIER"));
    }
}
