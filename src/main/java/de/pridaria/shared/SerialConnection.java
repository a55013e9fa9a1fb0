/*
 * Base for a serial link whose subclasses supply device naming and writing. connect stores the
 * listener and registers a non-exported receiver for the "<package>.DISCONNECT" broadcast. When
 * that broadcast arrives, the listener gets a DisconnectedException as an I/O error, and
 * disconnect then clears the listener and unregisters the receiver.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.security.InvalidParameterException;

public abstract class SerialConnection {

    protected Context context;

    protected SerialListener listener;
    private final BroadcastReceiver disconnectReceiver;

    protected SerialConnection(Context context) {
        // Rejects an Activity context with InvalidParameterException, so a non-UI context such as
        // an application or service context is expected.
        if(context instanceof Activity)
            throw new InvalidParameterException("expected non UI context");
        this.context = context;
        disconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The listener is null before connect and after disconnect, so a late broadcast
                // only unregisters the receiver.
                if (listener != null)
                    listener.onSerialIoError(new java.util.Date(),new SerialListener.DisconnectedException());
                disconnect();
            }
        };
    }

    public abstract String getDeviceName();

    public abstract String getDeviceAddress();

    public void onStateChanged(boolean on) {
    }

    public void connect(SerialListener listener) throws IOException {
        this.listener = listener;
        ContextCompat.registerReceiver(context, disconnectReceiver,
                new IntentFilter(context.getPackageName() + ".DISCONNECT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void disconnect() {
        this.listener = null;
        // unregisterReceiver throws when the receiver is not registered, so this catch lets
        // disconnect run twice or before connect.
        try { context.unregisterReceiver(disconnectReceiver); } catch (Exception ignored) { }
    }

    public abstract void write(byte[] data) throws IOException;

}
