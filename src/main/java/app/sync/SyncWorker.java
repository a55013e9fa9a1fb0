/*
 * Stores the nine dependencies it is built from in final fields that are set once. The constructor
 * is package-private, so only code in app.sync can create one. It takes two Clock arguments, for
 * event time and for uptime, and since both have the same type the compiler cannot catch callers
 * that swap them.
 */
package app.sync;

import android.content.Context;

import java.util.concurrent.Executor;

import app.storage.EventStore;
import app.storage.EventWriter;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Worker that holds the nine parts CoreFactory builds it from.
 */
public class SyncWorker {
    private final Context context;
    private final BackendRegistry backendRegistry;
    private final EventStore eventStore;
    private final Scheduler scheduler;
    private final Executor executor;
    private final SynchronizationGuard guard;
    private final Clock eventClock;
    private final Clock uptimeClock;
    private final EventWriter eventWriter;

    SyncWorker(Context context, BackendRegistry backendRegistry, EventStore eventStore, Scheduler scheduler, Executor executor, SynchronizationGuard guard, Clock eventClock, Clock uptimeClock, EventWriter eventWriter) {
        this.context = context;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.executor = executor;
        this.guard = guard;
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.eventWriter = eventWriter;
    }
}
