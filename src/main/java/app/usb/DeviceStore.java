package app.usb;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.util.HashSet;
import java.util.Set;

/**
 * An attached USB device with one port of its driver, and the stored selection: the device's
 * DeviceHasher value and the port index.
 */
public class DeviceStore {
    private static final String SELECTED_DEVICE = "usb_selected_device";
    private static final String SELECTED_PORT = "usb_selected_port";

    public UsbDevice device;
    public int hash;
    public int portIndex;
    public UsbSerialDriver driver;
    public UsbSerialPort port;
    /**
     * Name and address are the same text, the USB device name plus the port of a multi-port
     * driver: the terminal compares the connection's name with the address to tell if the
     * selection changed.
     */
    public String deviceName;
    public String deviceAddress;
    public UsbManager usbManager;

    private DeviceStore(UsbManager usbManager, UsbDevice device, int hash, UsbSerialDriver driver, int portIndex) {
        this.usbManager = usbManager;
        this.device = device;
        this.hash = hash;
        this.driver = driver;
        this.portIndex = portIndex;
        if (driver != null) {
            port = driver.getPorts().get(portIndex);
            deviceAddress = device.getDeviceName() + (driver.getPorts().size() > 1 ? " port " + (portIndex + 1) : "");
            deviceName = deviceAddress;
        }
    }

    public static void select(Context context, UsbDevice device, int hash, int portIndex) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(SELECTED_DEVICE, hash)
                .putInt(SELECTED_PORT, portIndex)
                .apply();
    }

    public static void clearSelection(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(SELECTED_DEVICE)
                .remove(SELECTED_PORT)
                .apply();
    }

    /**
     * The selected device if it is attached (without driver and port), else null.
     */
    public static DeviceStore getSelected(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(SELECTED_DEVICE))
            return null;
        int selectedHash = prefs.getInt(SELECTED_DEVICE, 0);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        DeviceHelper.DeviceHasher hasher = new DeviceHelper.DeviceHasher();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            int hash = hasher.hash(device);
            if (hash == selectedHash)
                return new DeviceStore(usbManager, device, hash, null, prefs.getInt(SELECTED_PORT, 0));
        }
        return null;
    }

    /**
     * The selected device and port if attached with a driver, else the first port of the first
     * attached device with a driver (built in or custom), else null.
     */
    public static DeviceStore find(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> customDevices = prefs.getStringSet(context.getString(StringIds.customDevicesKey), new HashSet<>());
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialProber prober = UsbSerialProber.getDefaultProber();
        boolean hasSelection = prefs.contains(SELECTED_DEVICE);
        int selectedHash = prefs.getInt(SELECTED_DEVICE, 0), selectedPort = prefs.getInt(SELECTED_PORT, 0);
        DeviceHelper.DeviceHasher hasher = new DeviceHelper.DeviceHasher();
        DeviceStore first = null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            int hash = hasher.hash(device);
            UsbSerialDriver driver = prober.probeDevice(device);
            if (driver == null)
                driver = DeviceHelper.probeCustomDriver(device, customDevices);
            if (driver == null || driver.getPorts().isEmpty())
                continue;
            if (hasSelection && selectedHash == hash && selectedPort < driver.getPorts().size())
                return new DeviceStore(usbManager, device, hash, driver, selectedPort);
            if (first == null)
                first = new DeviceStore(usbManager, device, hash, driver, 0);
        }
        return first;
    }

    /**
     * Stores this device and port as the selection.
     */
    public void register(Context context) {
        select(context, device, hash, portIndex);
    }
}
