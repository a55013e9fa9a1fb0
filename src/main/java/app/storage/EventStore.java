/*
 * Declares a store of events keyed by TransportContext. persist saves one event and returns its
 * EventBatch; loadAll, hasPending and loadPending enumerate contexts and their pending batches.
 * delete and deleteBatch remove batches, and recordNextCall and getNextCall keep a timestamp for
 * each context.
 */
package app.storage;

import java.io.Closeable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Extends Closeable, so holders must close it.
 */
public interface EventStore extends Closeable {
	EventBatch persist(TransportContext context, EventInternal event);

	int count();

	Iterable<TransportContext> loadAll();

	boolean hasPending(TransportContext context);

	Iterable<EventBatch> loadPending(TransportContext context);

	void delete(Iterable<EventBatch> batchesIterable);

	void recordNextCall(TransportContext context, long nextCallTs);

	long getNextCall(TransportContext context);

	void deleteBatch(Iterable<EventBatch> eventsIterable);
}
