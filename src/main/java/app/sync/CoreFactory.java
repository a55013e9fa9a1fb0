package app.sync;

import android.content.Context;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import z0.ServiceContext;
import app.storage.EventStore;
import app.storage.EventWriter;
import h1.Notifier;
import i1.Logger;
import java.util.function.Supplier;

/**
 * Supplier that builds a new SyncWorker on every get(). Each dependency is taken fresh from its
 * Provider and no instance is cached.
 */
public final class CoreFactory implements Supplier<SyncWorker> {
    private final Provider<Context> contextProvider;
    private final Provider<ServiceContext> configProvider;
    private final Provider<EventStore> storeProvider;
    private final Provider<Scheduler> repositoryProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<Notifier> eventsProvider;
    private final Provider<Logger> logProvider;
    private final Provider<Logger> clockProvider;
    private final Provider<EventWriter> settingsProvider;

    /**
     * The argument order must match newInstance and the SyncWorker constructor. logProvider and
     * clockProvider are both Provider<Logger>, so swapping them still compiles but hands the
     * worker the wrong logger.
     */
    public CoreFactory(Provider<Context> contextProvider, Provider<ServiceContext> configProvider, Provider<EventStore> storeProvider, Provider<Scheduler> repositoryProvider, Provider<Executor> executorProvider, Provider<Notifier> eventsProvider, Provider<Logger> logProvider, Provider<Logger> clockProvider, Provider<EventWriter> settingsProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        this.repositoryProvider = repositoryProvider;
        this.executorProvider = executorProvider;
        this.eventsProvider = eventsProvider;
        this.logProvider = logProvider;
        this.clockProvider = clockProvider;
        this.settingsProvider = settingsProvider;
    }

    public static CoreFactory create(Provider<Context> contextProvider, Provider<ServiceContext> configProvider, Provider<EventStore> storeProvider, Provider<Scheduler> repositoryProvider, Provider<Executor> executorProvider, Provider<Notifier> eventsProvider, Provider<Logger> logProvider, Provider<Logger> clockProvider, Provider<EventWriter> settingsProvider) {
        return new CoreFactory(contextProvider, configProvider, storeProvider, repositoryProvider, executorProvider, eventsProvider, logProvider, clockProvider, settingsProvider);
    }

    /**
     * Builds the worker from dependencies that are already resolved, without going through any
     * Provider.
     */
    public static SyncWorker newInstance(Context context, ServiceContext serviceContext, EventStore eventStore, Scheduler scheduler, Executor executor, Notifier notifier, Logger logger, Logger clock, EventWriter eventWriter) {
        return new SyncWorker(context, serviceContext, eventStore, scheduler, executor, notifier, logger, clock, eventWriter);
    }

    @Override // Supplier
    public SyncWorker get() {
        // Calls the providers in argument order, once per get(). A provider that returns shared
        // instances makes workers share them too.
        return newInstance(this.contextProvider.get(), this.configProvider.get(), this.storeProvider.get(), this.repositoryProvider.get(), this.executorProvider.get(), this.eventsProvider.get(), this.logProvider.get(), this.clockProvider.get(), this.settingsProvider.get());
    }
}
