/*
 * Tests the death messages built from deathmessages.yml. It covers the PvP message naming the
 * killer's item, which carries a SHOW_ITEM hover, and the messages chosen by mob or damage cause.
 * It also covers the fallback from a missing specific key to its section's generic key, and then
 * to built-in text. Mob and unnamed item names show up in the output as translation keys. A
 * MONITOR listener records the final message component so its hover can be checked.
 */
package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.Test;

class DeathMessageTest extends ServerTest {
    /**
     * The last death message component, recorded by the listener.
     */
    private Component last;

    /** Ana takes the damage and dies; returns the death message the console got. */
    private String death(String hurt) throws Exception {
        String out = run("hurt Ana " + hurt, "die Ana");
        // Takes the first line after the first "[console] " marker. 10 is that marker's length.
        return out.substring(out.indexOf("[console] ") + 10).lines().findFirst().orElse("");
    }

    @Test
    void killerWithANamedItemAndFallUseDeathmessagesYml() throws Exception {
        run("join Ana", "join Bob", "give Bob DIAMOND_SWORD name=&bExcalibur");
        // MONITOR listeners run last, so this sees the message after the plugin has set it.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.MONITOR)
            public void on(PlayerDeathEvent e) { last = e.deathMessage(); }
        }, plugin());
        String pvp = death("ENTITY_ATTACK by Bob");
        // The named item appears in brackets with its custom name.
        assertTrue(pvp.startsWith("&cAna &7foi assassinado por &aBob &7usando &e[") && pvp.contains("&bExcalibur") && pvp.endsWith("]&7."));
        // At least one child component carries the SHOW_ITEM hover.
        assertTrue(last.children().stream().anyMatch(c -> c.hoverEvent() != null && c.hoverEvent().action() == HoverEvent.Action.SHOW_ITEM));
        assertEquals("&cAna &7caiu de um lugar alto.", death("FALL"));
    }

    @Test
    void messageFollowsTheKillerOrTheCause() throws Exception {
        run("join Ana", "join Bob");
        // Bob is unarmed here, so the message differs from the one with a sword.
        assertEquals("&cAna &7foi espancado até a morte por &aBob&7.", death("ENTITY_ATTACK by Bob"));
        String zombie = death("ENTITY_ATTACK mob ZOMBIE");
        assertTrue(zombie.startsWith("&cAna &7foi devorado por um ") && zombie.contains("entity.minecraft.zombie"));
        String arrow = death("PROJECTILE arrow SKELETON");
        assertTrue(arrow.startsWith("&cAna &7foi flechado por um ") && arrow.contains("entity.minecraft.skeleton"));
        assertEquals("&cAna &7tentou nadar na lava.", death("LAVA"));
        assertEquals("&cAna &7morreu afogado.", death("DROWNING"));
        assertEquals("&cAna &7caiu no vazio.", death("VOID"));
        assertEquals("&cAna &7morreu queimado.", death("FIRE_TICK"));
        // Starvation gets the plain "morreu" text.
        assertEquals("&cAna &7morreu.", death("STARVATION"));
    }

    @Test
    void missingKeysFallBackToGenericThenBuiltIn() throws Exception {
        run("join Ana", "join Bob", "give Bob DIAMOND_SWORD");
        FileConfiguration d = plugin().getDeathMessagesConfig();
        // Even without pvp.default, an armed kill still gets the item message. The unnamed sword
        // shows as its translation key.
        d.set("pvp.default", null);
        String pvp = death("ENTITY_ATTACK by Bob");
        assertTrue(pvp.startsWith("&cAna &7foi assassinado por &aBob &7usando &e[") && pvp.contains("item.minecraft.diamond_sword"));
        d.set("mobs.zombie", null);
        // The mobs section's generic text replaces the removed zombie entry.
        d.set("mobs.generic", "&7{victim} x {mob}");
        assertTrue(death("ENTITY_ATTACK mob ZOMBIE").matches("&7Ana x .*entity\\.minecraft\\.zombie"));
        d.set("mobs.generic", null);
        // With the generic text also gone, the built-in mob message is used.
        assertTrue(death("ENTITY_ATTACK mob ZOMBIE").startsWith("&cAna &7foi morto por um "));
        d.set("environment.lava", null);
        d.set("environment.generic", "&7{victim} se foi");
        assertEquals("&7Ana se foi", death("LAVA"));
        d.set("environment.generic", null);
        // Without lava or environment.generic, the built-in plain message is used.
        assertEquals("&cAna &7morreu.", death("LAVA"));
    }
}
