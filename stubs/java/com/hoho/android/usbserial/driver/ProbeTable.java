// Stand-in for the usb-serial driver library (not served): maps vendor/product ids to driver classes.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<Integer, Class<? extends UsbSerialDriver>> products = new HashMap<>();

    private static int key(int vendorId, int productId) { return (vendorId & 0xffff) << 16 | (productId & 0xffff); }

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(key(vendorId, productId), driverClass);
        return this;
    }

    /** The driver class for the device's ids, or null. */
    public Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
        return products.get(key(device.getVendorId(), device.getProductId()));
    }
}
