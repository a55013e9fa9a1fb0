// Robolectric stand-in for a USB serial device: builds the UsbDevice (one interface with bulk
// IN/OUT endpoints per port) and holds the device side of its connections, which
// UsbConnectionShadow serves: bytes the app sent, bytes fed for the app to read, the control
// requests (line coding, DTR/RTS, break, flow control) and the modem status lines it reports.
package stubs.device;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SerialDevice {
    /** Ids the default prober knows (CDC-ACM, FTDI) and ids it doesn't know. */
    public static final int CDC_VID = 0x2341, CDC_PID = 0x0043, FTDI_VID = 0x0403, FTDI_PID = 0x6001,
            UNKNOWN_VID = 0x1234, UNKNOWN_PID = 0x5678;

    static final Map<String, SerialDevice> devices = new HashMap<>();
    private static int count;

    public final UsbDevice device;
    /** Echo every byte the app sends back to it. */
    public volatile boolean loopback;
    /** Answer of the permission dialog. */
    public volatile boolean grantOnRequest = true;
    public volatile int permissionRequests;
    /** openDevice returns null even with permission. */
    public volatile boolean openFails;
    /** Transfers fail at once (device gone). */
    public volatile boolean broken;
    /** Input lines as CdcAcmSerialDriver.MODEM_* bits; by default CTS, DSR, CD and XON are on. */
    public volatile int modemStatus = CdcAcmSerialDriver.MODEM_CTS | CdcAcmSerialDriver.MODEM_DSR
            | CdcAcmSerialDriver.MODEM_CD | CdcAcmSerialDriver.MODEM_XON;

    /** Device side state, set by the control requests. */
    public volatile boolean dtr, rts, breakOn;
    public volatile int flowControl;
    public volatile byte[] lineCoding;

    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    final ByteArrayOutputStream toHost = new ByteArrayOutputStream();

    public static SerialDevice cdc() { return new SerialDevice(CDC_VID, CDC_PID, 1); }
    public static SerialDevice ftdi() { return new SerialDevice(FTDI_VID, FTDI_PID, 1); }
    public static SerialDevice unknown() { return new SerialDevice(UNKNOWN_VID, UNKNOWN_PID, 1); }

    public SerialDevice(int vendorId, int productId, int ports) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 50);
        UsbInterface[] interfaces = new UsbInterface[ports];
        for (int i = 0; i < ports; i++) {
            interfaces[i] = new UsbInterface(i, 0, "serial" + i, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
            interfaces[i].setEndpoints(new UsbEndpoint[] {
                    new UsbEndpoint(UsbConstants.USB_DIR_IN | (2 * i + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(UsbConstants.USB_DIR_OUT | (2 * i + 2), UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
        }
        configuration.setInterfaces(interfaces);
        String name = String.format("/dev/bus/usb/001/%03d", ++count);
        String serial = String.format("SN%04X%04X%d", vendorId, productId, count);
        device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Stand-in", "Serial device " + count,
                "1.00", new UsbConfiguration[] { configuration }, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        // As the system: the serial number needs the USB permission.
                        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
                        if (!usbManager.hasPermission(device))
                            throw new SecurityException("User has not given permission to device " + device);
                        return serial;
                    }
                });
        devices.put(name, this);
    }

    static SerialDevice of(UsbDevice device) { return device == null ? null : devices.get(device.getDeviceName()); }

    /** Bytes for the app to read. */
    public synchronized void feed(byte[] data) {
        toHost.write(data, 0, data.length);
        notifyAll();
    }

    public void feed(String text) { feed(text.getBytes(StandardCharsets.UTF_8)); }

    /** Bytes the app sent since the last call. */
    public synchronized byte[] sent() {
        byte[] data = sent.toByteArray();
        sent.reset();
        return data;
    }

    public String sentText() { return new String(sent(), StandardCharsets.UTF_8); }

    /** Waits up to timeoutMs until the app has sent at least count bytes (not taken). */
    public synchronized boolean awaitSent(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; sent.size() < count && left > 0; left = deadline - System.currentTimeMillis())
            wait(left);
        return sent.size() >= count;
    }

    /** Line coding as {baud rate, stop bits code, parity code, data bits}, null before it is set. */
    public int[] lineCoding() {
        byte[] c = lineCoding;
        return c == null ? null : new int[] { (c[0] & 0xff) | (c[1] & 0xff) << 8 | (c[2] & 0xff) << 16 | (c[3] & 0xff) << 24, c[4], c[5], c[6] };
    }

    synchronized void received(byte[] data, int offset, int length) {
        sent.write(data, offset, length);
        if (loopback)
            toHost.write(data, offset, length);
        notifyAll();
    }

    /** Serves up to length bytes, waiting timeoutMs (0 = until data or closed); -1 when none. */
    synchronized int serve(UsbConnectionShadow connection, byte[] data, int offset, int length, int timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (toHost.size() == 0 && !connection.closed && !broken) {
                long left = timeoutMs == 0 ? 0 : deadline - System.currentTimeMillis();
                if (timeoutMs != 0 && left <= 0)
                    return -1;
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if (toHost.size() == 0)
            return -1;
        byte[] all = toHost.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, data, offset, n);
        toHost.reset();
        toHost.write(all, n, all.length - n);
        return n;
    }

    synchronized int control(int requestType, int request, int value, int index, byte[] data, int offset, int length) {
        if (requestType == CdcAcmSerialDriver.REQTYPE_VENDOR_IN && request == CdcAcmSerialDriver.GET_MODEM_STATUS) {
            if (length < 1)
                return -1;
            data[offset] = (byte) modemStatus;
            return 1;
        }
        if (requestType == CdcAcmSerialDriver.REQTYPE_CLASS_OUT && request == CdcAcmSerialDriver.SET_LINE_CODING && length >= 7) {
            byte[] coding = new byte[7];
            System.arraycopy(data, offset, coding, 0, 7);
            lineCoding = coding;
        } else if (requestType == CdcAcmSerialDriver.REQTYPE_CLASS_OUT && request == CdcAcmSerialDriver.SET_CONTROL_LINE_STATE) {
            dtr = (value & 1) != 0;
            rts = (value & 2) != 0;
        } else if (requestType == CdcAcmSerialDriver.REQTYPE_CLASS_OUT && request == CdcAcmSerialDriver.SEND_BREAK) {
            breakOn = value != 0;
        } else if (requestType == CdcAcmSerialDriver.REQTYPE_VENDOR_OUT && request == CdcAcmSerialDriver.SET_FLOW_CONTROL) {
            flowControl = value;
        } else {
            return -1; // stall: unknown request
        }
        return length;
    }

    /** Wakes readers waiting in serve. */
    synchronized void wake() { notifyAll(); }
}
