// Stand-in for the usb-serial driver library (not served): finds the driver for a USB device
// by its vendor/product ids. Devices not in the table get no driver.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) { this.probeTable = probeTable; }

    /** Knows a few well known USB serial chips. */
    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(new ProbeTable()
                .addProduct(0x2341, 0x0043, CdcAcmSerialDriver.class)   // Arduino Uno (CDC-ACM)
                .addProduct(0x0403, 0x6001, FtdiSerialDriver.class)     // FT232R
                .addProduct(0x10C4, 0xEA60, Cp21xxSerialDriver.class)   // CP2102
                .addProduct(0x1A86, 0x7523, Ch34xSerialDriver.class)    // CH340
                .addProduct(0x067B, 0x2303, ProlificSerialDriver.class)); // PL2303
    }

    /** A new driver for the device, or null when the table doesn't know it. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(device);
        if (driverClass == null)
            return null;
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
