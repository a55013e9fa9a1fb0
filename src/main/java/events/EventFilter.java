package events;

/**
 * Filter handed to EventStore.persist with a record.
 */
public interface EventFilter {
}
