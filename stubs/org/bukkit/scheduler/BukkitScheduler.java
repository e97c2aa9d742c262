// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks run on the server's main loop when their tick comes; async ones run at once on a
 * background thread.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private long tick;

    private final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.due = tick + Math.max(1, delay);
            this.period = period;
        }

        @Override
        public void cancel() {
            synchronized (BukkitScheduler.this) { cancelled = true; }
        }
    }

    public synchronized BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 1, 0);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Future<?> future = async.submit(runnable);
        running.add(future);
        return () -> future.cancel(false);
    }

    /** Stand-in only: waits for the async tasks, then runs one tick of sync tasks. */
    public void tick() {
        awaitAsync();
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) if (task.due <= tick) due.add(task);
            // A period of zero or less runs once here, while Bukkit's runTaskTimer makes a zero
            // period repeat every tick.
            tasks.removeIf(task -> task.due <= tick && task.period <= 0);
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            task.due = tick + task.period;
            // An exception leaves tick here, while Bukkit logs a failing task and runs the rest.
            task.runnable.run();
        }
    }

    private void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                if (running.isEmpty()) return;
                next = running.remove(0);
            }
            try {
                next.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException("An async task failed", e);
            }
        }
    }
}
