// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.util.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** A thread's queue of tasks: others queue work onto it, and its loop runs each in turn. */
public abstract class BlockableEventLoop {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    /** Queues the task onto this loop's thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs {@code work} on this loop's thread after everything queued before it, and waits. */
    public <T> T call(Supplier<T> work) {
        CompletableFuture<T> result = new CompletableFuture<>();
        execute(() -> {
            try {
                result.complete(work.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.join();
    }

    /** Runs the next queued task, waiting {@code millis} at most for one; a failing task is logged. */
    protected void runNextTask(long millis) throws InterruptedException {
        Runnable task = tasks.poll(millis, TimeUnit.MILLISECONDS);
        try {
            if (task != null) task.run();
        } catch (RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(getClass()).error("Task failed", e);
        }
    }

    protected boolean hasTasks() {
        return !tasks.isEmpty();
    }
}
