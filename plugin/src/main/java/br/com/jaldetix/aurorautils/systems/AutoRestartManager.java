/*
 * Restarts the server on daily or weekly times read from the config. When the feature is enabled,
 * start runs tick every second on the main thread. Each tick recomputes the nearest scheduled
 * time, broadcasts each configured countdown warning once as that time draws near, and at the
 * target broadcasts a message and dispatches save-all and then stop from the console. The current
 * target and the set of warnings already sent are shared between ticks, and both are reset
 * whenever the computed target changes.
 */
package br.com.jaldetix.aurorautils.systems;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class AutoRestartManager {

    private final AuroraUtils plugin;
    /**
     * Repeating scheduler task; it is null while stopped, and isRunning reports exactly that.
     */
    private BukkitTask task;
    /**
     * Time the countdown is tracking; null until a tick finds a schedule, and null again once a
     * restart fires.
     */
    private LocalDateTime currentTargetRestart;
    /**
     * Warning intervals, in seconds, already broadcast for the current target, so that each one is
     * sent only once per target.
     */
    private final Set<Long> warnedIntervals = new HashSet<>();

    public AutoRestartManager(AuroraUtils plugin) {
        this.plugin = plugin;
    }

    public boolean isRunning() {
        return task != null;
    }

    public void start() {
        // Off when the key is missing; in that case no timer starts and isRunning stays false.
        if (!plugin.getConfig().getBoolean("systems.auto_restart.enabled", false)) {
            plugin.getLogger().info("Agendador de reinício automático desativado.");
            return;
        }
        
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = getNextRestart(now);
        // Only logs the next time; the timer starts either way, and tick reads the schedules from
        // the config on every run.
        if (next != null) {
            plugin.getLogger().info("Agendador de reinício automático ativado. Próximo reinício agendado para: " + next);
        } else {
            plugin.getLogger().warning("Agendador de reinício automático ativado, mas nenhum agendamento válido foi encontrado no config.yml.");
        }
        
        // Roda a cada segundo (20 ticks)
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void stop() {
        // Does nothing when already stopped; the current target and the sent warnings are kept.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        LocalDateTime now = LocalDateTime.now();
        // A target that passed between two runs, as when the server lags, still restarts, once.
        if (currentTargetRestart != null && currentTargetRestart.isBefore(now)) {
            executeRestart();
            return;
        }
        // Recomputed every tick, so a schedule that becomes sooner after a config change replaces
        // the current target.
        LocalDateTime next = getNextRestart(now);
        if (next == null) return; // Nenhuma regra válida encontrada

        // A new target, for example after the old one passed or the schedules changed, starts the
        // warnings again from scratch.
        if (currentTargetRestart == null || !currentTargetRestart.equals(next)) {
            currentTargetRestart = next;
            warnedIntervals.clear();
        }

        // Example: now 03:58:30.2 and next 04:00:00 give 89.8 s, which truncates to 89.
        long secondsLeft = Duration.between(now, next).toSeconds();

        // toSeconds truncates, so 0.4 s left gives 0 and this fires during the final second.
        if (secondsLeft <= 0) {
            executeRestart();
            return;
        }

        // Read on each tick; an empty or missing list means no warnings are sent.
        List<Integer> intervals = plugin.getConfig().getIntegerList("systems.auto_restart.warning_intervals");
        for (int interval : intervals) {
            // Every interval at or above secondsLeft fires when first reached. With intervals 300
            // and 60 and only 45 s left when a target is found, both fire in the same tick, and
            // each announces 45 seconds.
            if (secondsLeft <= interval && !warnedIntervals.contains((long) interval)) {
                warnedIntervals.add((long) interval);
                broadcastWarning(secondsLeft);
            }
        }
    }

    private void broadcastWarning(long secondsLeft) {
        String msg = plugin.getMessagesConfig().getString("systems.auto_restart.warning_broadcast");
        // A missing or empty message turns off warnings without stopping the countdown.
        if (msg == null || msg.isEmpty()) return;

        String formattedTime = formatTime(secondsLeft);
        String prefix = plugin.getMessagesConfig().getString("prefix", "");
        
        String fullMsg = msg.replace("{time}", formattedTime);
        // The prefix goes where {prefix} appears, or in front when the message has no {prefix};
        // the prefix defaults to empty.
        if (fullMsg.contains("{prefix}")) {
            fullMsg = fullMsg.replace("{prefix}", prefix);
        } else {
            fullMsg = prefix + fullMsg;
        }

        // Ampersand color codes in the message and the prefix are parsed into a component.
        Bukkit.broadcast(LegacyComponentSerializer.legacyAmpersand().deserialize(fullMsg));
    }

    private void executeRestart() {
        // The target is used up, so the late check in tick does not fire it again.
        currentTargetRestart = null;

        String msg = plugin.getMessagesConfig().getString("systems.auto_restart.restarting_broadcast");
        if (msg != null && !msg.isEmpty()) {
            String prefix = plugin.getMessagesConfig().getString("prefix", "");
            // Uses the same prefix rule as broadcastWarning.
            String fullMsg = msg.contains("{prefix}") ? msg.replace("{prefix}", prefix) : prefix + msg;
            Bukkit.broadcast(LegacyComponentSerializer.legacyAmpersand().deserialize(fullMsg));
        }

        // save-all is dispatched before stop so the worlds are saved first; this only stops the
        // server, and whether it comes back depends on how it is launched.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-all");
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "stop");
    }
    
    // --- Parsing de Tempo ---
    public LocalDateTime getNextRestart(LocalDateTime now) {
        // Returns the earliest upcoming time across all schedules, or null if none qualify. Each
        // entry needs exactly one "-" and one ":". Entries with unknown day names or non-numeric
        // or out-of-range hours or minutes are skipped.
        List<String> schedules = plugin.getConfig().getStringList("systems.auto_restart.schedules");
        LocalDateTime nearest = null;

        for (String schedule : schedules) {
            // Entries have the form day-HH:MM, for example "sex - 04:30"; trimming allows spaces
            // around each part.
            String[] parts = schedule.split("-");
            if (parts.length != 2) continue;
            
            String dayPart = parts[0].trim();
            String timePart = parts[1].trim();
            
            String[] timeSubparts = timePart.split(":");
            if (timeSubparts.length != 2) continue;
            
            try {
                int hour = Integer.parseInt(timeSubparts[0].trim());
                int minute = Integer.parseInt(timeSubparts[1].trim());
                
                if (dayPart.equalsIgnoreCase("todos")) {
                    // Seconds are zeroed, so inside the scheduled minute itself, such as 04:00:30
                    // for 04:00, the time counts as passed and rolls forward to the next day.
                    LocalDateTime next = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
                    if (next.isBefore(now)) {
                        next = next.plusDays(1);
                    }
                    if (nearest == null || next.isBefore(nearest)) {
                        nearest = next;
                    }
                } else {
                    int dayIndex = getDayOfWeek(dayPart);
                    // Unknown day names map to 0 and are skipped here.
                    if (dayIndex < 1 || dayIndex > 7) continue;
                    
                    DayOfWeek dayOfWeek = DayOfWeek.of(dayIndex);
                    // nextOrSame keeps today when today is that weekday. For example, on a Friday
                    // at 05:00 with "sex-04:00", today's 04:00 has passed, so it moves a week
                    // ahead.
                    LocalDateTime next = now.with(TemporalAdjusters.nextOrSame(dayOfWeek))
                                            .withHour(hour).withMinute(minute).withSecond(0).withNano(0);
                    if (next.isBefore(now)) {
                        next = next.plusWeeks(1);
                    }
                    
                    if (nearest == null || next.isBefore(nearest)) {
                        nearest = next;
                    }
                }
            } catch (NumberFormatException | DateTimeException ignored) {}
        }
        return nearest;
    }

    /**
     * Maps three-letter Portuguese day abbreviations to ISO day numbers, Monday as 1 through
     * Sunday as 7, as DayOfWeek.of expects. Case is ignored, but accented forms such as "sáb"
     * return 0.
     */
    private int getDayOfWeek(String dayStr) {
        switch (dayStr.toLowerCase()) {
            case "seg": return 1;
            case "ter": return 2;
            case "qua": return 3;
            case "qui": return 4;
            case "sex": return 5;
            case "sab": return 6;
            case "dom": return 7;
            default: return 0;
        }
    }

    /**
     * Renders seconds as Portuguese minutes and seconds, pluralizing counts above one. For
     * example, 125 gives "2 minutos e 5 segundos" and 60 gives "1 minuto".
     */
    private String formatTime(long seconds) {
        if (seconds >= 60) {
            long minutes = seconds / 60;
            long secs = seconds % 60;
            if (secs == 0) {
                return minutes + " minuto" + (minutes > 1 ? "s" : "");
            }
            return minutes + " minuto" + (minutes > 1 ? "s" : "") + " e " + secs + " segundo" + (secs > 1 ? "s" : "");
        }
        return seconds + " segundo" + (seconds > 1 ? "s" : "");
    }
}
