// Stand-in for the usb-serial driver library (not served): driver for a CP210x style chip: all control lines; flow control RTS/CTS, DTR/DSR and chip XON/XOFF.
// It talks to the chip the way CdcAcmSerialDriver does.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.EnumSet;

public class Cp21xxSerialDriver extends CdcAcmSerialDriver {
    public Cp21xxSerialDriver(UsbDevice device) { super(device); }

    @Override
    protected EnumSet<UsbSerialPort.ControlLine> supportedControlLines() {
        return EnumSet.allOf(UsbSerialPort.ControlLine.class);
    }

    @Override
    protected EnumSet<UsbSerialPort.FlowControl> supportedFlowControl() {
        return EnumSet.of(UsbSerialPort.FlowControl.NONE, UsbSerialPort.FlowControl.RTS_CTS, UsbSerialPort.FlowControl.DTR_DSR, UsbSerialPort.FlowControl.XON_XOFF);
    }
}
