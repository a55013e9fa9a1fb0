/*
 * Declares a sink that takes an event id with a LogEventDropped reason and message, returns
 * ClientMetrics from getEncoder, and can be flushed.
 */
package app.storage;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public interface EventWriter {
	void send(long id, LogEventDropped.Reason reason, String message);
	ClientMetrics getEncoder();
	void flush();
	}
