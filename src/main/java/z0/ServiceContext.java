package z0;

/**
 * Service context handed to a SyncWorker.
 */
public interface ServiceContext {
}
