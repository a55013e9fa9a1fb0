// Stand-in for the usb-serial driver library (not served): driver for a CH34x style chip: all control lines; no flow control.
// It talks to the chip the way CdcAcmSerialDriver does.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.EnumSet;

public class Ch34xSerialDriver extends CdcAcmSerialDriver {
    public Ch34xSerialDriver(UsbDevice device) { super(device); }

    @Override
    protected EnumSet<UsbSerialPort.ControlLine> supportedControlLines() {
        return EnumSet.allOf(UsbSerialPort.ControlLine.class);
    }
}
