// Robolectric host for the stand-in SerialDevice, playing the system's part: attaches devices to
// the UsbManager and builds and binds SerialService as Android would on bindService.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import de.pridaria.shared.SerialService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public final class Host {
    private Host() {}

    private static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** Plugs the device in; hasPermission: the app holds the USB permission already. */
    public static SerialDevice attach(SerialDevice device, boolean hasPermission) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device.device, hasPermission);
        return device;
    }

    public static void detach(SerialDevice device) {
        device.broken = true;
        device.wake();
        shadowOf(usbManager()).removeUsbDevice(device.device);
    }

    /** Creates SerialService and hands its binder to the application for bindService calls. */
    public static ServiceController<SerialService> bindService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, SerialService.class);
        ServiceController<SerialService> controller = Robolectric.buildService(SerialService.class, intent).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SerialService.class), controller.get().onBind(intent));
        return controller;
    }
}
