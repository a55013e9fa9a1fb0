package app.sync;

import events.EventRecord;

/**
 * Schedules work for a stored record.
 */
public interface Scheduler {
    /** Schedules the record; attempt counts from 1. */
    void a(EventRecord record, int attempt);
}
