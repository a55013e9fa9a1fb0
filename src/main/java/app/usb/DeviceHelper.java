package app.usb;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.Ch34xSerialDriver;
import com.hoho.android.usbserial.driver.Cp21xxSerialDriver;
import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.ProlificSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * USB device names, hashes and the custom driver choice for devices the prober doesn't know.
 * The custom devices set holds one "VVVV:PPPP:DriverName" entry (vendor and product id in hex)
 * per device.
 */
public abstract class DeviceHelper {
    /**
     * Driver names offered by the prompt, in the order of DRIVERS.
     */
    public static int driverItemsId = de.pridaria.serial_usb_terminal.R.array.usb_drivers;

    @SuppressWarnings("unchecked")
    private static final Class<? extends UsbSerialDriver>[] DRIVERS = new Class[] {
            CdcAcmSerialDriver.class, Ch34xSerialDriver.class, Cp21xxSerialDriver.class,
            FtdiSerialDriver.class, ProlificSerialDriver.class};

    private static String driverName(Class<?> driverClass) {
        return driverClass.getSimpleName().replace("SerialDriver", "");
    }

    public static String getDriverName(UsbSerialDriver driver) {
        return driverName(driver.getClass());
    }

    public static String getManufacturer(UsbDevice device) {
        try {
            return device.getManufacturerName();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProductName(UsbDevice device) {
        try {
            return device.getProductName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hash over the device's ids, class and names, and its serial number when withSerial is set.
     * Reading the serial number can throw SecurityException or UnsupportedOperationException.
     */
    public static int getDeviceHash(UsbDevice device, boolean withSerial) {
        int hash = Objects.hash(device.getVendorId(), device.getProductId(), device.getDeviceClass(),
                device.getDeviceSubclass(), device.getDeviceProtocol(), device.getInterfaceCount(),
                getManufacturer(device), getProductName(device));
        if (withSerial)
            hash = 31 * hash + Objects.hashCode(device.getSerialNumber());
        return hash;
    }

    /**
     * Hashes the devices of one pass over the device list. Equal devices get distinct values by
     * the order they come in: the second one of a kind gets a different value than the first.
     */
    public static class DeviceHasher {
        private final Map<Integer, Integer> seen = new HashMap<>();

        public int hash(UsbDevice device) {
            int hash = getDeviceHash(device, false);
            int count = seen.merge(hash, 1, Integer::sum) - 1;
            return count == 0 ? hash : 31 * hash + count;
        }
    }

    private static String entryPrefix(UsbDevice device) {
        return String.format(Locale.US, "%04X:%04X:", device.getVendorId(), device.getProductId());
    }

    /**
     * The index of the driver stored for the device, or -1 if there is none.
     */
    public static int getDriverIndex(UsbDevice device, Set<String> customDevices) {
        String prefix = entryPrefix(device);
        for (String entry : customDevices) {
            if (entry.startsWith(prefix)) {
                String name = entry.substring(prefix.length());
                for (int i = 0; i < DRIVERS.length; i++)
                    if (driverName(DRIVERS[i]).equals(name))
                        return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the device's entry in customDevices by the driver at index; no valid index only
     * removes it.
     */
    public static void saveDriver(UsbDevice device, int index, Set<String> customDevices) {
        String prefix = entryPrefix(device);
        for (Iterator<String> it = customDevices.iterator(); it.hasNext(); )
            if (it.next().startsWith(prefix))
                it.remove();
        if (index >= 0 && index < DRIVERS.length)
            customDevices.add(prefix + driverName(DRIVERS[index]));
    }

    /**
     * A driver of the kind stored for the device, or null.
     */
    public static UsbSerialDriver probeCustomDriver(UsbDevice device, Set<String> customDevices) {
        int index = getDriverIndex(device, customDevices);
        if (index < 0)
            return null;
        ProbeTable table = new ProbeTable().addProduct(device.getVendorId(), device.getProductId(), DRIVERS[index]);
        return new UsbSerialProber(table).probeDevice(device);
    }
}
