/*
 * Builds SyncWorker objects from nine injected providers. The constructor and create only store
 * the providers. Each get() asks every provider for a value and passes the values in constructor
 * order to newInstance, which calls the SyncWorker constructor. The factory keeps no worker, so
 * each get() yields a new SyncWorker; whether its dependencies are shared is up to the providers.
 * newInstance can also be called directly with ready values.
 */
package app.sync;

import android.content.Context;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;
import app.storage.EventStore;
import app.storage.EventWriter;
import java.util.function.Supplier;

public final class CoreFactory implements Supplier<SyncWorker> {
    /**
     * Providers are stored rather than values, so nothing is resolved until get() runs.
     */
    private final Provider<Context> contextProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<EventStore> storeProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<SynchronizationGuard> guardProvider;
    private final Provider<Clock> eventClockProvider;
    private final Provider<Clock> uptimeClockProvider;
    private final Provider<EventWriter> eventWriterProvider;

    /**
     * The argument order must match newInstance and the SyncWorker constructor. eventClockProvider
     * and uptimeClockProvider are both Provider<Clock>, so swapping them still compiles but hands
     * the worker the wrong clock.
     */
    public CoreFactory(Provider<Context> contextProvider, Provider<BackendRegistry> backendRegistryProvider, Provider<EventStore> storeProvider, Provider<Scheduler> schedulerProvider, Provider<Executor> executorProvider, Provider<SynchronizationGuard> guardProvider, Provider<Clock> eventClockProvider, Provider<Clock> uptimeClockProvider, Provider<EventWriter> eventWriterProvider) {
        this.contextProvider = contextProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
        this.executorProvider = executorProvider;
        this.guardProvider = guardProvider;
        this.eventClockProvider = eventClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.eventWriterProvider = eventWriterProvider;
    }

    /**
     * Static twin of the constructor with the same argument order; it adds no checks of its own.
     */
    public static CoreFactory create(Provider<Context> contextProvider, Provider<BackendRegistry> backendRegistryProvider, Provider<EventStore> storeProvider, Provider<Scheduler> schedulerProvider, Provider<Executor> executorProvider, Provider<SynchronizationGuard> guardProvider, Provider<Clock> eventClockProvider, Provider<Clock> uptimeClockProvider, Provider<EventWriter> eventWriterProvider) {
        return new CoreFactory(contextProvider, backendRegistryProvider, storeProvider, schedulerProvider, executorProvider, guardProvider, eventClockProvider, uptimeClockProvider, eventWriterProvider);
    }

    /**
     * Bypasses the providers, so the caller supplies every dependency already built.
     */
    public static SyncWorker newInstance(Context context, BackendRegistry backendRegistry, EventStore eventStore, Scheduler scheduler, Executor executor, SynchronizationGuard guard, Clock eventClock, Clock uptimeClock, EventWriter eventWriter) {
        return new SyncWorker(context, backendRegistry, eventStore, scheduler, executor, guard, eventClock, uptimeClock, eventWriter);
    }

    @Override // Supplier
    public SyncWorker get() {
        // Each provider is read exactly once per call, in field order, which keeps the order of
        // any provider side effects the same on every get().
        return newInstance(this.contextProvider.get(), this.backendRegistryProvider.get(), this.storeProvider.get(), this.schedulerProvider.get(), this.executorProvider.get(), this.guardProvider.get(), this.eventClockProvider.get(), this.uptimeClockProvider.get(), this.eventWriterProvider.get());
    }
}
