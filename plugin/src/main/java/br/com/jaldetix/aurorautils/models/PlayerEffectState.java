/*
 * Mutable per-player record of a timed effect: the seconds left, the time of the last reset,
 * whether the effect is running, and the scheduler task that drives it. A new state starts
 * inactive and has no task.
 */
package br.com.jaldetix.aurorautils.models;

import org.bukkit.scheduler.BukkitTask;

public class PlayerEffectState {
    private int remainingSeconds;
    private long lastReset;
    private boolean active;
    private BukkitTask task;

    public PlayerEffectState(int remainingSeconds, long lastReset) {
        this.remainingSeconds = remainingSeconds;
        this.lastReset = lastReset;
        this.active = false;
        this.task = null;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public long getLastReset() {
        return lastReset;
    }

    public void setLastReset(long lastReset) {
        this.lastReset = lastReset;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public BukkitTask getTask() {
        return task;
    }

    public void setTask(BukkitTask task) {
        this.task = task;
    }

    /**
     * Cancels the task and clears it, so a second call, or a call when no task is set, does
     * nothing. The active flag is not changed here.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
