/*
 * Runs as a bound Android service that owns the serial connection and receives its callbacks as a
 * SerialListener. While a UI listener is attached, callbacks are posted to the main thread and
 * forwarded, with reads batched into one flush; while detached they are queued as LogEntry
 * objects, trimmed to a byte limit and replayed in order on the next attach. Detaching with a
 * pending or open connection puts the service in the foreground with a disconnect notification. An
 * optional TimestampedWriter records sent and received chunks. connect must come first, since
 * every callback but onConnectionState is dropped while the state is False.
 */
package de.pridaria.shared;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.donate.ColorIds;
import app.donate.DrawableIds;
import app.donate.StringIds;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Date;

/**
 * create notification and queue serial data while activity is not in the foreground
 */
public class SerialService extends Service implements SerialListener {

    /**
     * Returned by onBind so a client in the same process can call the service directly.
     */
    public class LocalBinder extends Binder {
        public SerialService getService() { return SerialService.this; }
    }

    /**
     * Pending lasts from connect until the connection reports it is up; only False silences the
     * connection callbacks.
     */
    private enum ConnectionState {False, Pending, True}

    private enum EventType { Connect, ConnectPartial, ConnectStatus, ConnectError, Read, Write, IoError }

    /**
     * Read entries hold parallel dates and data deques, and Write entries also hold flags. All
     * other types carry one date plus an optional message or exception.
     */
    private static class LogEntry {
        EventType type;
        /**
         * Raw deques holding Date, byte[] and Integer elements in matching order; they stay null
         * for non-data entries, which trimBuffers treats as a barrier.
         */
        ArrayDeque dates, data, flags;
        Date date;
        Exception exception;
        String message;

        /**
         * Used for Read and Write entries, whose deques reset allocates.
         */
        LogEntry(EventType type) {
            this.type = type;
            reset();
        }

        LogEntry(EventType type, Date date) {
            this.type = type;
            this.date = date;
        }

        LogEntry(EventType type, Date date, String message) {
            this.type = type;
            this.date = date;
            this.message = message;
        }

        LogEntry(EventType type, Date date, Exception exception) {
            this.type = type;
            this.date = date;
            this.exception = exception;
        }

        LogEntry(EventType type, ArrayDeque dates, ArrayDeque data) {
            this.type = type;
            this.dates = dates;
            this.data = data;
        }

        void addRead(Date date, byte[] bytes) {
            dates.add(date);
            data.add(bytes);
        }

        void addWrite(Date date, byte[] bytes, int flags) {
            dates.add(date);
            data.add(bytes);
            this.flags.add(flags);
        }

        /**
         * Allocates fresh deques instead of clearing the old ones, so deques already handed to a
         * listener or to another entry are left untouched.
         */
        void reset() {
            if (type == EventType.Read || type == EventType.Write) {
                data = new ArrayDeque();
                dates = new ArrayDeque();
            }
            if (type == EventType.Write)
                flags = new ArrayDeque();
        }
    }

    /**
     * Bound to the main looper, so each forwarded callback and each attachedEvents change from a
     * posted runnable runs on the UI thread.
     */
    private final Handler handler;
    private final IBinder binder;
    /**
     * attachedEvents takes events posted while attached whose runnable found no listener;
     * detachedEvents takes events that arrive after detach, plus every write log entry.
     */
    private final ArrayDeque attachedEvents, detachedEvents;
    private final LogEntry readEvent; // reused for less allocation in read events
    private SerialConnection connection;
    private ConnectionState connectionState;
    /**
     * Bytes held in queued Read and Write entries; counted only while bufferLimit is positive, and
     * zeroed by attach.
     */
    private int queuedBytes;
    /**
     * Zero or less disables trimming.
     */
    private int bufferLimit;
    private int peakPending;
    private SerialListener listener;
    private TimestampedWriter dataSink;
    private boolean channelCreated;

    public SerialService() {
        Log.d("SerialService", "new SerialService");
        this.handler = new Handler(Looper.getMainLooper());
        this.binder = new LocalBinder();
        this.connectionState = ConnectionState.False;
        this.attachedEvents = new ArrayDeque();
        this.detachedEvents = new ArrayDeque();
        this.readEvent = new LogEntry(EventType.Read);
    }

    /**
     * Adds the new bytes, then drops the oldest chunks, attachedEvents first, until dropping the
     * next one would bring the total to or below the limit, so the total can stay above the limit
     * by less than one chunk. Example: limit 100, chunks 20, 20, 40 and a new total of 130: the
     * first 20 goes (110 left), the next would give 90, so trimming stops at 110. An emptied entry
     * is removed, and trimming stops at the first connect, status or error entry, never removing
     * it or anything queued after it.
     */
    private void trimBuffers(int bytes) {
        if (bufferLimit <= 0)
            return;
        queuedBytes += bytes;
        if (queuedBytes <= bufferLimit)
            return;
        while (!attachedEvents.isEmpty()) {
            LogEntry item = (LogEntry) attachedEvents.getFirst();
            if (item.data == null)
                return;
            while (!item.data.isEmpty()) {
                int first = ((byte[]) item.data.getFirst()).length;
                if (queuedBytes - first <= bufferLimit)
                    return;
                queuedBytes -= first;
                item.dates.removeFirst();
                item.data.removeFirst();
                if (item.flags != null)
                    item.flags.removeFirst();
            }
            attachedEvents.removeFirst();
        }
        while (!detachedEvents.isEmpty()) {
            LogEntry item = (LogEntry) detachedEvents.getFirst();
            if (item.data == null)
                return;
            while (!item.data.isEmpty()) {
                int first = ((byte[]) item.data.getFirst()).length;
                if (queuedBytes - first <= bufferLimit)
                    return;
                queuedBytes -= first;
                item.dates.removeFirst();
                item.data.removeFirst();
                if (item.flags != null)
                    item.flags.removeFirst();
            }
            detachedEvents.removeFirst();
        }
    }

    /**
     * true if notifications are enabled for this app and the service notification channel
     * exists and is not blocked
     */
    public static boolean isNotificationChannelEnabled(Context context) {
        // getNotificationChannel yields null when the channel has not been created yet, which
        // makes the result false.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The ".service2" channel id must match the one used in createNotificationChannel and
        // startForegroundNotification.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(context.getPackageName() + ".service2");
        return notificationManager.areNotificationsEnabled()
                && notificationChannel != null && notificationChannel.getImportance() > NotificationManager.IMPORTANCE_NONE;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("SerialService", "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d("SerialService", "onCreate");
        super.onCreate();
    }

    /**
     * Passing true removes the notification together with the foreground state.
     */
    private void stopForegroundMode() {
        Log.d("SerialService", "stopForeground");
        stopForeground(true);
    }

    /**
     * Builds an ongoing notification on the ".service2" channel whose tap opens the launcher
     * activity and whose action broadcasts the package's DISCONNECT action.
     */
    private void startForegroundNotification() {
        if(getBaseContext() == null)
            return;
        Intent disconnectIntent = new Intent().setPackage(getPackageName()).setAction(getPackageName() + ".DISCONNECT");
        Intent mainActivityIntent =  new Intent().setClassName(this, getPackageName() + ".MainActivity").setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        int flags;
        // FLAG_IMMUTABLE exists only from API 23; older releases get no flags.
        flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(this,1, disconnectIntent, flags);
        PendingIntent mainActivityIntentPendingIntent = PendingIntent.getActivity(this, 1, mainActivityIntent, flags);

        Notification notification = new androidx.core.app.NotificationCompat.Builder(this, getPackageName() + ".service2")
                .setSmallIcon(DrawableIds.ic_notification)
                .setColor(getResources().getColor(ColorIds.notificationColor))
                .setContentTitle(getResources().getString(StringIds.app_name))
                .setContentText(connection != null ? "Connected to " + connection.getDeviceName() : "Background Service")
                .setContentIntent(mainActivityIntentPendingIntent)
                .setOngoing(true)
                .addAction(new androidx.core.app.NotificationCompat.Action(DrawableIds.ic_notification_disconnect, getResources().getString(StringIds.notificationDisconnect), disconnectPendingIntent))
                .build();
        Log.d("SerialService", "startForeground");
        // Every call uses notification id 1, so repeated detaches replace the same notification.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SerialService", "onStartCommand " + flags + " " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("SerialService", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("SerialService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("SerialService", "onDestroy");
        // Leaves the foreground and closes the connection before the service goes away.
        stopForegroundMode();
        disconnect();
        super.onDestroy();
    }

    /*
     * Status API
     */
    boolean isAttached() {
        // True between attach and detach.
        return listener != null;
    }

    public void setBufferLimit(int limit) {
        this.bufferLimit = limit;
    }

    public void createNotificationChannel() {
        // Notification channels exist only from API 26; below that none is needed.
        if(channelCreated || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // Low importance keeps the ongoing notification quiet; the id suffix must match its other
        // two uses.
        NotificationChannel channel = new NotificationChannel(getPackageName() + ".service2", getString(StringIds.notificationChannelName), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }

    public void connect(SerialConnection connection) throws IOException {
        try {
            // Pending is set before connecting so status and error callbacks raised during connect
            // are not dropped.
            connectionState = ConnectionState.Pending;
            this.connection = connection;
            connection.connect(this);
            // The sink is reset only after connect returns, so a failed connect leaves it as it
            // was.
            if(dataSink != null)
                dataSink.reset();
        } catch(Exception e) {
            // Any failure returns the service to the disconnected state before the exception
            // reaches the caller.
            connectionState = ConnectionState.False;
            this.connection = null;
            throw e;
        }
    }

    public void disconnect() {
        // Setting False first makes callbacks still arriving from the closing connection return
        // early.
        connectionState = ConnectionState.False;
        stopForegroundMode();
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public void attach(SerialListener listener) {
        Log.d("SerialService", "attach " + attachedEvents.size() + " " + detachedEvents.size() + " " + queuedBytes);
        // Must run on the main thread: posted runnables change the queues there too, and they
        // cannot run until this replay ends, so newer events reach the listener after the queued
        // ones.
        if(Looper.getMainLooper().getThread() != Thread.currentThread())
            throw new IllegalArgumentException("not in main thread");
        createNotificationChannel();
        // The listener is back, so the ongoing notification is removed.
        stopForegroundMode();
        // Locked so that connection-thread callbacks, which read listener under the same lock, see
        // the change at once.
        synchronized (this) {
            this.listener = listener;
        }

        // Entries from runnables posted while still attached are older than those added after
        // detach, so they are replayed first.
        for(LogEntry entry : (ArrayDeque<LogEntry>) attachedEvents) {
            switch (entry.type) {
                case Connect:      listener.onConnectionState(entry.date, true); break;
                case ConnectPartial:   listener.onConnectionState(entry.date, false); break;
                case ConnectStatus: listener.onSerialStatus(entry.date, entry.message);              break;
                case ConnectError: listener.onConnectError(entry.date, entry.exception);      break;
                case Read: listener.onFlushBuffers(entry.dates, entry.data);                 break;
                case Write: listener.onDumpBuffers(entry.dates, entry.data, entry.flags);    break;
                case IoError: listener.onSerialIoError(entry.date, entry.exception);     break;
            }
        }
        for(LogEntry entry : (ArrayDeque<LogEntry>) detachedEvents) {
            switch(entry.type) {
                case Connect:      listener.onConnectionState(entry.date, true); break;
                case ConnectPartial:   listener.onConnectionState(entry.date, false); break;
                case ConnectStatus: listener.onSerialStatus(entry.date, entry.message);              break;
                case ConnectError: listener.onConnectError(entry.date, entry.exception);      break;
                case Read: listener.onFlushBuffers(entry.dates, entry.data);               break;
                case Write: listener.onDumpBuffers(entry.dates, entry.data, entry.flags);  break;
                case IoError: listener.onSerialIoError(entry.date, entry.exception);   break;
            }
        }
        // After the replay both queues are empty and the byte count restarts at zero.
        attachedEvents.clear();
        detachedEvents.clear();
        queuedBytes = 0;
    }

    public void detach() {
        Log.d("SerialService", "detach");
        // Foreground mode is needed only while a connection is pending or up.
        if (connectionState != ConnectionState.False)
            startForegroundNotification();
        listener = null; // save remaining log entries in detached state
    }

    /*
     * SerialListener
     */
    @Override
    public void onConnectionState(Date date, boolean isConnected) { // Internal Serial Listener
        // The only place the state leaves Pending; false leaves the state unchanged.
        if (isConnected)
            connectionState = ConnectionState.True;
        synchronized (this) {
            if (listener != null) {
                // listener is checked again on the main thread because detach may run between
                // posting and running; the event then goes to attachedEvents.
                handler.post(() -> {
                    if (listener != null)
                        listener.onConnectionState(date, isConnected);
                    else
                        attachedEvents.add(new LogEntry(isConnected ? EventType.Connect : EventType.ConnectPartial, date));
                });
            } else {
                detachedEvents.add(new LogEntry(isConnected ? EventType.Connect : EventType.ConnectPartial, date));
            }
        }
    }

    @Override
    public void onConnectError(Date date, Exception e) { // Internal Serial Listener
        // Errors that arrive after disconnect are ignored.
        if (connectionState != ConnectionState.False) {
            synchronized (this) {
                if (listener != null) {
                    handler.post(() -> {
                        if (listener != null)
                            listener.onConnectError(date, e);
                        else {
                            // Only the paths with no listener call disconnect; an attached
                            // listener just receives the error.
                            attachedEvents.add(new LogEntry(EventType.ConnectError, date, e));
                            disconnect();
                        }
                    });
                } else {
                    detachedEvents.add(new LogEntry(EventType.ConnectError, date, e));
                    disconnect();
                }
            }
        }
    }

    @Override
    public void onSerialStatus(Date date, String data) { // Internal Serial Listener
        if (connectionState == ConnectionState.False)
            return;
        synchronized (this) {
            if (listener != null) {
                handler.post(() -> {
                    if (listener != null)
                        listener.onSerialStatus(date, data);
                    else
                        attachedEvents.add(new LogEntry(EventType.ConnectStatus, date, data));
                });
            } else {
                detachedEvents.add(new LogEntry(EventType.ConnectStatus, date, data));
            }
        }
    }

    @Override
    public void onDumpBuffers(ArrayDeque dates, ArrayDeque datas, ArrayDeque flags) {
        // The service only emits batched buffers to its own listener; calling these on it throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onFlushBuffers(ArrayDeque dates, ArrayDeque datas) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSerialIoError(Date date, Exception e) { // Internal Serial Listener
        if (connectionState != ConnectionState.False) {
            synchronized (this) {
                if (listener != null) {
                    handler.post(() -> {
                        if (listener != null)
                            listener.onSerialIoError(date, e);
                        else {
                            attachedEvents.add(new LogEntry(EventType.IoError, date, e));
                            disconnect();
                        }
                    });
                } else {
                    detachedEvents.add(new LogEntry(EventType.IoError, date, e));
                    disconnect();
                }
            }
        }
    }

    /*
     * reading and writing
     */
    public void sendData(Date date, byte[] data) throws IOException {
        // The sink records the data before the write, even when the write then fails for lack of a
        // connection.
        synchronized (this) {
            if(dataSink != null) {
                try {
                    dataSink.send(date, data);
                } catch (IOException exception) {
                    // A failing sink is dropped so later data is not recorded, and the failure is
                    // reported like a serial I/O error, which disconnects when no listener is
                    // attached.
                    dataSink = null;
                    onSerialIoError(date, new SerialListener.LoggingException(exception));
                }
            }
        }
        if (connection == null)
            throw new IOException("not connected");
        connection.write(data);
    }

    @Override
    public void onSerialRead(Date date, byte[] data) { // Internal Serial Listener
        // Reads after disconnect are neither recorded nor queued.
        if (connectionState == ConnectionState.False)
            return;
        synchronized (this) {
            if(dataSink != null) {
                try {
                    dataSink.receive(date, data);
                } catch (IOException exception) {
                    dataSink = null;
                    onSerialIoError(date, new SerialListener.LoggingException(exception));
                }
            }
            if (listener != null) {
                boolean first;
                // readEvent has its own lock because the posted runnable takes the batch without
                // holding the service lock.
                synchronized (readEvent) {
                    // Only the chunk that finds the batch empty posts a runnable; later chunks
                    // join the batch until that runnable takes it.
                    first = readEvent.data.isEmpty();
                    readEvent.addRead(date, data);
                    peakPending = Math.max(peakPending, readEvent.data.size());
                }
                if (first) {
                    // Posted behind the connect, status and error events already queued, so the
                    // listener gets events in the order they came.
                    handler.post(() -> {
                        ArrayDeque dates, datas;
                        synchronized (readEvent) {
                            dates = readEvent.dates;
                            datas = readEvent.data;
                            // Swapping in new deques lets the listener keep the ones taken while
                            // the connection thread fills fresh ones.
                            readEvent.reset();
                        }
                        if (listener != null) {
                            listener.onFlushBuffers(dates, datas);
                        } else {
                            // The connection thread trims and queues under the same lock.
                            synchronized (SerialService.this) {
                                attachedEvents.add(new LogEntry(EventType.Read, dates, datas));
                                for (Object chunk : datas)
                                    trimBuffers(((byte[]) chunk).length);
                            }
                        }
                    });
                }
            } else {
                // Consecutive reads share one Read entry; any other event in between starts a new
                // one.
                if(detachedEvents.isEmpty() || ((LogEntry) detachedEvents.getLast()).type != EventType.Read) {
                    detachedEvents.add(new LogEntry(EventType.Read));
                }
                ((LogEntry) detachedEvents.getLast()).addRead(date, data);
                trimBuffers(data.length);
            }
        }
    }

    /**
     * Logs an outgoing chunk with its flags for replay at the next attach and sends nothing;
     * entries always go to detachedEvents, also while attached, and consecutive writes share one
     * Write entry.
     */
    public void write(Date date, byte[] data, int flags) {
        if (connectionState == ConnectionState.False)
            return;
        synchronized (this) {
            if (detachedEvents.isEmpty() || ((LogEntry) detachedEvents.getLast()).type != EventType.Write) {
                detachedEvents.add(new LogEntry(EventType.Write));
            }
            ((LogEntry) detachedEvents.getLast()).addWrite(date, data, flags);
            trimBuffers(data.length);
        }
    }

    /**
     * Counts queued entries only; chunks still in the pending read batch are not included.
     */
    public int getQueuedBytes() { return queuedBytes; }

    public SerialConnection getConnection() { return connection; }

    /**
     * Set under the service lock, so sendData and onSerialRead see either the old or the new sink
     * for a whole chunk; null stops recording.
     */
    public void setDataSink(TimestampedWriter dataSink) {
        synchronized (this) {
            this.dataSink = dataSink;
        }
    }
}
