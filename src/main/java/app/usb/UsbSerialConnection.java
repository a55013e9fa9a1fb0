/*
 * Adapts an opened USB serial port, kept in a DeviceStore, to the shared SerialConnection type.
 * connect raises DTR and RTS and starts a SerialInputOutputManager, whose read thread calls
 * onNewData and onRunError to pass data and errors to the listener with a timestamp. disconnect
 * tears down in order: it stops the manager, lowers the lines, and closes the port and then the
 * USB connection, nulling each so a repeated call skips work already done. write sends straight to
 * the port and fails with an IOException once the port is gone.
 */
package app.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;

import com.hoho.android.usbserial.util.SerialInputOutputManager;

import de.pridaria.shared.SerialConnection;
import de.pridaria.shared.SerialListener;

import java.io.IOException;
import java.util.Date;

/**
 * Serial connection over a USB port held in DeviceStore. Data and errors from SerialInputOutputManager are
 * forwarded to the listener.
 */
public class UsbSerialConnection extends SerialConnection implements SerialInputOutputManager.Listener  {
    private UsbDeviceConnection connection;
    private int portIndex;
    private DeviceStore device;
    private SerialInputOutputManager ioManager;

    UsbSerialConnection(Context context, DeviceStore device, UsbDeviceConnection connection, int portIndex) {
        super(context);
        this.device = device;
        this.connection = connection;
        this.portIndex = portIndex;
        // On API levels 21 and 22, a device reporting no interfaces is refused at construction,
        // before any I/O is set up.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
                && device.device.getInterfaceCount() == 0)
            throw new IllegalArgumentException("on Android 5.x only one USB device is functional, typically the last connected");
    }

    /*
     * SerialInputOutputManager.Listener
     */
    @Override
    public void onNewData(byte[] data) {
        // Called from the I/O manager's thread; data is dropped when no listener is attached, and
        // each chunk is stamped with its arrival time.
        if(listener != null)
            listener.onSerialRead(new Date(), data);
    }

    @Override
    public void onRunError(Exception e) {
        if(listener != null)
            listener.onSerialIoError(new Date(), e);
    }

    /*
     * Connection
     */
    @Override
    public void connect(SerialListener listener) throws IOException {
        super.connect(listener);
        // device.port must already be open, because connect only raises DTR and RTS on it and does
        // not open it; a null port throws here.
        device.port.setDTR(true);
        device.port.setRTS(true);
        ioManager = new SerialInputOutputManager(device.port, this);
        // start runs the read loop on its own thread, which calls onNewData and onRunError.
        ioManager.start();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if(ioManager != null) {
            // The listener is removed before stopping, so no data or error reaches this object
            // during shutdown.
            ioManager.setListener(null);
            ioManager.stop();
            ioManager = null;
        }
        if(device.port != null) {
            // Failures on the lines or on close are ignored so the rest of the teardown still
            // runs.
            try {
                device.port.setDTR(false);
                device.port.setRTS(false);
            } catch (Exception ignored) {}
            try {
                device.port.close();
            } catch (Exception ignored) {}
            // Clearing the port makes write throw its not-connected IOException and lets a second
            // disconnect skip this block.
            device.port = null;
        }
        if(connection != null) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public String getDeviceName() { return device.deviceName; }
    @Override
    public String getDeviceAddress() { return device.deviceAddress; }

    @Override
    public void write(byte[] data) throws IOException {
        if(device.port==null)
            throw new IOException("not connected");
        // Each write blocks for at most 200 milliseconds.
        device.port.write(data, 200);
    }

    public DeviceStore getDevice() { return device; }
}
