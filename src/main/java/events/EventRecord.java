package events;

/**
 * A stored event record; the EventStore keeps them and the Scheduler schedules them.
 */
public interface EventRecord {
}
