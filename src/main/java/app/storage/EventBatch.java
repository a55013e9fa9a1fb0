package app.storage;

/**
 * What EventStore.persist returns for a stored record.
 */
public interface EventBatch {
}
