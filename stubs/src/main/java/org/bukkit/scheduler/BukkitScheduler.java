// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server's main thread as it ticks; asynchronous ones on other threads when their tick comes. */
public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final boolean async;
        final long period;
        long next;

        Task(JavaPlugin plugin, Runnable runnable, boolean async, long period, long next) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.async = async;
            this.period = period;
            this.next = next;
        }
    }

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    /** Runs once, on the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(new Task(plugin, task, false, 0, currentTick + 1));
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, false, Math.max(1, period), currentTick + Math.max(1, delay)));
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, true, Math.max(1, period), currentTick + Math.max(1, delay)));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** One tick of the main thread: runs every task that is due. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.next > currentTick) continue;
            if (task.period > 0) task.next += task.period;
            else tasks.remove(task);
            Runnable guarded = () -> {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    task.plugin.getLogger().log(Level.WARNING, "Task threw an exception", e);
                }
            };
            if (task.async) asyncPool.execute(guarded);
            else guarded.run();
        }
    }
}
