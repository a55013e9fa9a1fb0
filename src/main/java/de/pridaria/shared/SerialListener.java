/*
 * Callback contract through which a serial connection reports status text, received bytes,
 * connection changes and errors, each stamped with a Date. It also carries buffer dump and flush
 * calls that pass queues of dates and data. DisconnectedException marks a disconnect broadcast.
 */
package de.pridaria.shared;

import java.util.ArrayDeque;
import java.util.Date;

public interface SerialListener {

    void onSerialStatus(java.util.Date time, String message);
    void onSerialRead(java.util.Date time, byte[] data);
    void onConnectionState(java.util.Date time, boolean connected);
    void onSerialIoError(java.util.Date time, Exception e);
    void onConnectError(java.util.Date time, Exception e);
    void onDumpBuffers(ArrayDeque dates, ArrayDeque data, ArrayDeque flags);
    void onFlushBuffers(ArrayDeque dates, ArrayDeque data);

    class DisconnectedException extends Exception {}

    class LoggingException extends Exception {
        LoggingException(Throwable cause) { super(cause); }
    }

}
