package app.sync;

import java.util.Iterator;
import java.util.concurrent.Executor;

import events.EventRecord;
import app.storage.EventStore;
import h1.Notifier;

/**
 * Refreshes every stored event record through the scheduler.
 */
public class RefreshTask {
    private final Executor executor;
    private final EventStore repository;
    private final Scheduler scheduler;
    private final Notifier notifier;

    RefreshTask(Executor executor, EventStore eventStore, Scheduler scheduler, Notifier notifier) {
        this.executor = executor;
        this.repository = eventStore;
        this.scheduler = scheduler;
        this.notifier = notifier;
    }

    /**
     * Returns at once. Loading and scheduling run later on the executor and are passed to
     * notifier.b as a callback. Each stored record gets one scheduler.a call with argument 1, and
     * an empty store schedules nothing.
     */
    public void refresh() {
        this.executor.execute(() -> this.notifier.b(() -> {
            Iterator<EventRecord> it = this.repository.loadAll().iterator();
            while (it.hasNext()) {
                this.scheduler.a(it.next(), 1);
            }
            return null;
        }));
    }
}
