package i1;

/**
 * Logger handed to a SyncWorker.
 */
public interface Logger {
}
