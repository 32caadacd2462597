/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Main-thread tasks run in tick(), at their tick; async tasks run on worker threads. */
public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "async worker");
        t.setDaemon(true);
        return t;
    });
    private int asyncRunning;
    private volatile long currentTick;

    public BukkitScheduler(Server server) { this.server = server; }

    public long getCurrentTick() { return currentTick; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 1, -1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A zero or negative period repeats every tick here, whereas Bukkit turns zero into 1 but
        // runs a negative period only once.
        return add(plugin, task, delay, Math.max(1, period));
    }

    private synchronized BukkitTask add(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(plugin, task, 0, -1);
        synchronized (this) { asyncRunning++; }
        workers.execute(() -> {
            try {
                if (!t.isCancelled()) task.run();
            } catch (Throwable e) {
                server.log("", "Plugin " + plugin.getName() + " generated an exception while executing task", e);
            } finally {
                synchronized (this) {
                    asyncRunning--;
                    notifyAll();
                }
            }
        });
        return t;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        // Async tasks are not in this list, so they are not cancelled here, unlike Bukkit's
        // cancelTasks, which covers them too.
        for (BukkitTask t : tasks) if (t.owner == plugin) t.cancel();
    }

    /** Host: one tick of the main thread. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask t : tasks) if (t.nextTick <= currentTick && !t.isCancelled()) due.add(t);
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) continue;
            try {
                t.task.run();
            } catch (Throwable e) {
                server.log("", "Task of " + t.owner.getName() + " generated an exception", e);
            }
            if (t.period > 0) t.nextTick = currentTick + t.period;
            else t.cancel();
        }
        synchronized (this) { tasks.removeIf(BukkitTask::isCancelled); }
    }

    /** Host: async tasks running, or one-off main-thread tasks waiting (repeating timers do not count). */
    public synchronized boolean hasPendingWork() {
        if (asyncRunning > 0) return true;
        for (BukkitTask t : tasks) if (t.period < 0 && !t.isCancelled()) return true;
        return false;
    }

    /** Host: waits until no async task is running. */
    public synchronized void awaitAsync() throws InterruptedException {
        while (asyncRunning > 0) wait();
    }
}
