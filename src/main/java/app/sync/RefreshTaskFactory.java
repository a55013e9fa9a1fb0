/*
 * Supplies RefreshTask objects from four injected providers. The constructor and create only store
 * them. Each get() reads every provider once and hands the values to newInstance, so every call
 * returns a new RefreshTask.
 */
package app.sync;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import java.util.function.Supplier;
import app.storage.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class RefreshTaskFactory implements Supplier<RefreshTask> {
    private final Provider<Executor> executorProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<SynchronizationGuard> guardProvider;

    /**
     * The arguments come in the order executor, store, scheduler, guard.
     */
    public RefreshTaskFactory(Provider<Executor> executorProvider, Provider<EventStore> eventStoreProvider, Provider<Scheduler> schedulerProvider, Provider<SynchronizationGuard> guardProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
        this.guardProvider = guardProvider;
    }

    public static RefreshTaskFactory create(Provider<Executor> executorProvider, Provider<EventStore> eventStoreProvider, Provider<Scheduler> schedulerProvider, Provider<SynchronizationGuard> guardProvider) {
        return new RefreshTaskFactory(executorProvider, eventStoreProvider, schedulerProvider, guardProvider);
    }

    /**
     * RefreshTask's constructor is package-private, so code outside app.sync builds one here or
     * through get(), in the order executor, store, scheduler, guard.
     */
    public static RefreshTask newInstance(Executor executor, EventStore eventStore, Scheduler scheduler, SynchronizationGuard guard) {
        return new RefreshTask(executor, eventStore, scheduler, guard);
    }

    @Override // Supplier
    public RefreshTask get() {
        // No RefreshTask is kept between calls, and the providers are read again on every call.
        return newInstance(this.executorProvider.get(), this.eventStoreProvider.get(), this.schedulerProvider.get(), this.guardProvider.get());
    }
}
