package reporting;

/**
 * A report; its Level goes with each message an EventWriter sends.
 */
public interface Report {
	interface Level {
	}
}
