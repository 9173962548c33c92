// Stand-in for the host API; not the real library.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/** A side's main thread as a work queue: work submitted from elsewhere runs at that side's next tick. */
public abstract class BlockableEventLoop {
    private final Queue<Runnable> pendingRunnables = new ArrayDeque<>();

    /** Queues the work; it runs when this side next runs its tasks, never inside this call. */
    public CompletableFuture<Void> submitAsync(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        pendingRunnables.add(() -> {
            work.run();
            future.complete(null);
        });
        return future;
    }

    /** Runs every queued task, including ones the tasks queue themselves. */
    protected void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) task.run();
    }
}
