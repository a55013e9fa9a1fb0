package app.storage;

import java.io.Closeable;

import events.EventRecord;
import events.EventFilter;

/**
 * Extends Closeable, so holders must close it; the returned Iterables are raw-typed.
 */
public interface EventStore extends Closeable {
	EventBatch persist(EventRecord cnn, EventFilter filter);

	int count();

	Iterable loadAll();

	boolean hasPending(EventRecord cnn);

	Iterable loadPending(EventRecord cnn);

	void delete(Iterable batchesIterable);

	void recordNextCall(EventRecord cnn, long nextCallTs);

	long getNextCall(EventRecord cnn);

	void deleteBatch(Iterable eventsIterable);
}
