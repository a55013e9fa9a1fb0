package app.sync;

import java.util.Iterator;
import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.storage.EventStore;

/**
 * Refreshes every stored event record through the scheduler.
 */
public class RefreshTask {
    private final Executor executor;
    private final EventStore repository;
    private final Scheduler scheduler;
    private final SynchronizationGuard guard;

    RefreshTask(Executor executor, EventStore eventStore, Scheduler scheduler, SynchronizationGuard guard) {
        this.executor = executor;
        this.repository = eventStore;
        this.scheduler = scheduler;
        this.guard = guard;
    }

    /**
     * Returns at once. Loading and scheduling run later on the executor and are passed to
     * guard.runCriticalSection as a callback. Each stored record gets one scheduler.schedule call
     * with argument 1, and an empty store schedules nothing.
     */
    public void refresh() {
        this.executor.execute(() -> this.guard.runCriticalSection(() -> {
            Iterator<TransportContext> it = this.repository.loadAll().iterator();
            while (it.hasNext()) {
                this.scheduler.schedule(it.next(), 1);
            }
            return null;
        }));
    }
}
