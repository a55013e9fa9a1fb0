// Robolectric shadow of UsbManager for the stand-in SerialDevice: requestPermission answers
// through the PendingIntent as the system's dialog would (EXTRA_DEVICE, EXTRA_PERMISSION_GRANTED)
// and grants on yes; openDevice gives null without permission, as the system does.
package stubs.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class UsbManagerShadow extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        SerialDevice serialDevice = SerialDevice.of(device);
        boolean granted = hasPermission(device) || serialDevice == null || serialDevice.grantOnRequest;
        if (serialDevice != null)
            serialDevice.permissionRequests++;
        if (granted)
            grantPermission(device);
        Intent answer = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, answer);
        } catch (PendingIntent.CanceledException ignored) {}
    }

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        SerialDevice serialDevice = SerialDevice.of(device);
        if (!hasPermission(device) || (serialDevice != null && serialDevice.openFails))
            return null;
        return new UsbDeviceConnection(device);
    }
}
