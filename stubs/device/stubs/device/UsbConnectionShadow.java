// Robolectric shadow of UsbDeviceConnection for the stand-in SerialDevice: bulk OUT transfers go to
// the device, bulk IN transfers are served from what it feeds (honouring the timeout, -1 when
// nothing arrives), control transfers go to the device; close wakes waiting readers.
package stubs.device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class UsbConnectionShadow {
    @RealObject private UsbDeviceConnection realConnection;
    volatile boolean closed;

    private SerialDevice device() {
        SerialDevice device = SerialDevice.of((UsbDevice) ReflectionHelpers.getField(realConnection, "mDevice"));
        return closed || device == null || device.broken ? null : device;
    }

    /**
     * claimInterface and releaseInterface ignore the interface and the force flag here and succeed
     * whenever the device is present, open and not broken. Android claims the given interface
     * through the system, where it can fail for that interface.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) { return device() != null; }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) { return device() != null; }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        SerialDevice device = device();
        if (device == null)
            return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
            return device.serve(this, buffer, offset, length, timeout);
        device.received(buffer, offset, length);
        return length;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        SerialDevice device = device();
        return device == null ? -1 : device.control(requestType, request, value, index, buffer, offset, length);
    }

    @Implementation
    protected void close() {
        closed = true;
        SerialDevice device = SerialDevice.of((UsbDevice) ReflectionHelpers.getField(realConnection, "mDevice"));
        if (device != null)
            device.wake();
    }
}
