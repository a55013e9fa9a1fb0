package app.sync;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * Schedules work for a stored record.
 */
public interface Scheduler {
    /** Schedules the record; attempt counts from 1. */
    void schedule(TransportContext record, int attempt);
}
