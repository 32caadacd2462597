package br.com.jaldetix.aurorautils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import br.com.jaldetix.aurorautils.systems.AutoRestartManager;

import org.junit.jupiter.api.Test;

class AutoRestartTest extends ServerTest {
    private static final String R = "systems.auto_restart.";
    /**
     * Start of the console warning line. Tests append the remaining-time text.
     */
    private static final String WARN = "[console] &8[&bAurora&8] &eO servidor será reiniciado em &c";
    /** Monday 1 January 2024, 10:00. */
    private static final LocalDateTime MONDAY = LocalDateTime.of(2024, 1, 1, 10, 0);

    private static String schedule(LocalDateTime at) {
        return String.format("todos-%02d:%02d", at.getHour(), at.getMinute());
    }

    /** The next whole minute at least 3 s away. */
    private static LocalDateTime nextMinute() {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime at = now.truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        // For example, at 10:00:58.5 the next minute is 1.5 s away, so 10:02 is used. This gives
        // the timer time to warn before the restart.
        return Duration.between(now, at).toMillis() < 3000 ? at.plusMinutes(1) : at;
    }

    private void enable(String schedule, Integer... warnings) throws Exception {
        // Restarts the test server with these config overrides, enabling the feature with one
        // schedule and the given warning_intervals.
        restart(Map.of(R + "enabled", true, R + "schedules", List.of(schedule), R + "warning_intervals", List.of(warnings)));
    }

    @Test
    void warnsThenAnnouncesSavesAndStops() throws Exception {
        LocalDateTime at = nextMinute();
        enable(schedule(at), 3600);
        run("join Ana");
        StringBuilder out = new StringBuilder();
        // At most 150 one-second waits, stopping early once the server has stopped.
        for (int i = 0; i < 150 && !server.isStopped(); i++) {
            out.append(run("wait 1")).append('\n');
            // Less than 2 s before the restart the timer lags: its next run comes after the time.
            long left = Duration.between(LocalDateTime.now(), at).toMillis();
            // Close to the restart, sleeps until just past it so the next wait runs after the
            // restart time. Otherwise it sleeps 500 ms.
            Thread.sleep(left < 2000 ? Math.max(left, 0) + 500 : 500);
        }
        String s = out.toString();
        int warn = s.indexOf("[Ana] &8[&bAurora&8] &eO servidor será reiniciado em &c");
        int restarting = s.indexOf("[Ana] &8[&bAurora&8] &cReiniciando o servidor...");
        // The first and last index of the warning text match, so Ana got exactly one warning.
        assertTrue(server.isStopped() && warn >= 0 && warn == s.lastIndexOf("[Ana] &8[&bAurora&8] &eO servidor"));
        // The order must be: warning, then the restart announcement, then the console save.
        assertTrue(restarting > warn && s.indexOf("[console] Saved the game") > restarting);
    }

    @Test
    void warningsTellMinutesAndSeconds() throws Exception {
        enable("nunca-00:00", 100000);
        LocalDateTime now;
        while ((now = LocalDateTime.now()).getSecond() > 57 || now.getNano() < 100_000_000 || now.getNano() > 300_000_000) Thread.sleep(10);
        int s = 59 - now.getSecond();
        LocalDateTime minute = now.truncatedTo(ChronoUnit.MINUTES);
        assertTrue(warning(minute.plusMinutes(1)).contains(WARN + s + " segundos&e."));
        // One extra minute adds the singular "1 minuto e". Two extra minutes use "minutos".
        assertTrue(warning(minute.plusMinutes(2)).contains(WARN + "1 minuto e " + s + " segundos&e."));
        assertTrue(warning(minute.plusMinutes(3)).contains(WARN + "2 minutos e " + s + " segundos&e."));
    }

    private String warning(LocalDateTime at) throws Exception {
        // Edits the loaded config without a restart, then returns one second of server output.
        plugin().getConfig().set(R + "schedules", List.of(schedule(at)));
        return run("wait 1");
    }

    @Test
    void nextRestartIsTheNearestValidSchedule() throws Exception {
        // At 10:00 on Monday, a later time the same day (12:00) is chosen.
        assertEquals(MONDAY.withHour(12), next("todos-12:00"));
        // A schedule equal to the current time counts as now.
        assertEquals(MONDAY, next("todos-10:00"));
        // A time already passed today moves to the next day.
        assertEquals(MONDAY.plusDays(1).withHour(9), next("todos-09:00"));
        // Upper-case "DOM" is accepted, giving Sunday six days later.
        assertEquals(MONDAY.plusDays(6).withHour(23).withMinute(59), next("DOM-23:59"));
        // A weekday schedule already passed this week moves to the next week.
        assertEquals(MONDAY.plusWeeks(1).withHour(9), next("seg-09:00"));
        // The nearest of several valid schedules is used.
        assertEquals(MONDAY.withHour(11), next("ter-03:00", "todos-11:00", "sex-04:00", "todos-12:00"));
        // Hour 24 and minute 60 are skipped as invalid.
        assertEquals(MONDAY.withHour(11), next("todos-24:00", "todos-11:00", "seg-10:60"));
        // Wrong day names, a missing or wrong separator, non-digits, extra parts and an empty
        // string are all skipped, so the result is null.
        assertNull(next("xyz-04:00", "todos0400", "todos-04h00", "todos-ab:00", "seg-04:00-x", ""));
    }

    private LocalDateTime next(String... schedules) {
        plugin().getConfig().set(R + "schedules", List.of(schedules));
        // A new manager that is never started, used only to compute from config.
        return new AutoRestartManager(plugin()).getNextRestart(MONDAY);
    }
}
