package app.sync;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import java.util.function.Supplier;
import app.storage.EventStore;
import h1.Notifier;

/**
 * Supplier that builds a new RefreshTask on every get() and caches nothing.
 */
public final class RefreshTaskFactory implements Supplier<RefreshTask> {
    private final Provider<Executor> executorProvider;
    private final Provider<EventStore> repositoryProvider;
    private final Provider<Scheduler> storeProvider;
    private final Provider<Notifier> notifierProvider;

    /**
     * The arguments come in the order executor, store, scheduler, notifier. Note that
     * storeProvider supplies the Scheduler and repositoryProvider supplies the EventStore.
     */
    public RefreshTaskFactory(Provider<Executor> executorProvider, Provider<EventStore> repositoryProvider, Provider<Scheduler> storeProvider, Provider<Notifier> notifierProvider) {
        this.executorProvider = executorProvider;
        this.repositoryProvider = repositoryProvider;
        this.storeProvider = storeProvider;
        this.notifierProvider = notifierProvider;
    }

    public static RefreshTaskFactory create(Provider<Executor> executorProvider, Provider<EventStore> repositoryProvider, Provider<Scheduler> storeProvider, Provider<Notifier> notifierProvider) {
        return new RefreshTaskFactory(executorProvider, repositoryProvider, storeProvider, notifierProvider);
    }

    /**
     * Public route to RefreshTask's package-private constructor, so code outside app.sync can
     * create one.
     */
    public static RefreshTask newInstance(Executor executor, EventStore eventStore, Scheduler scheduler, Notifier notifier) {
        return new RefreshTask(executor, eventStore, scheduler, notifier);
    }

    @Override // Supplier
    public RefreshTask get() {
        return newInstance(this.executorProvider.get(), this.repositoryProvider.get(), this.storeProvider.get(), this.notifierProvider.get());
    }
}
