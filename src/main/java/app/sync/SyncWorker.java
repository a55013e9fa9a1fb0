package app.sync;

import android.content.Context;

import java.util.concurrent.Executor;

import app.storage.EventStore;
import app.storage.EventWriter;
import h1.Notifier;
import i1.Logger;
import z0.ServiceContext;

/**
 * Worker that holds the nine parts CoreFactory builds it from.
 */
public class SyncWorker {
    private final Context context;
    private final ServiceContext serviceContext;
    private final EventStore eventStore;
    private final Scheduler scheduler;
    private final Executor executor;
    private final Notifier notifier;
    private final Logger logger;
    private final Logger clock;
    private final EventWriter eventWriter;

    SyncWorker(Context context, ServiceContext serviceContext, EventStore eventStore, Scheduler scheduler, Executor executor, Notifier notifier, Logger logger, Logger clock, EventWriter eventWriter) {
        this.context = context;
        this.serviceContext = serviceContext;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.executor = executor;
        this.notifier = notifier;
        this.logger = logger;
        this.clock = clock;
        this.eventWriter = eventWriter;
    }
}
