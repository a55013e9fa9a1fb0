// Stand-in for the usb-serial library (not served): its reader thread, with the members the app
// calls.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

/**
 * Reads the port on its own thread and hands each received chunk, or the error that ends the
 * reading, to the listener.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);
        void onRunError(Exception e);
    }

    private static final int READ_TIMEOUT = 100;
    private static final int BUFFER_SIZE = 4096;

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) { this.listener = listener; }

    public void start() {
        running = true;
        Thread thread = new Thread(this, "SerialInputOutputManager");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The thread ends after its current read returns.
     */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (running) {
                int len = port.read(buffer, READ_TIMEOUT);
                Listener listener = this.listener;
                if (len > 0 && running && listener != null) {
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    listener.onNewData(data);
                }
            }
        } catch (Exception e) {
            Listener listener = this.listener;
            // errors after stop come from closing the port and are not reported
            if (running && listener != null)
                listener.onRunError(e);
        } finally {
            running = false;
        }
    }
}
