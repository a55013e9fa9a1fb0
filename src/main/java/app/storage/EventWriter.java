package app.storage;

import reporting.Encoder;
import reporting.Report;

/**
 * flush() is separate from send(), so callers decide when output is flushed.
 */
public interface EventWriter {
	void send(long id, Report.Level level, String message);
	Encoder getEncoder();
	void flush();
	}
