// Stand-in for the usb-serial driver library (not served): one serial port of a USB serial
// driver, with the members the app calls. Implemented by CdcAcmSerialDriver.CdcAcmSerialPort.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;
import java.util.EnumSet;

public interface UsbSerialPort extends Closeable {
    int STOPBITS_1 = 1;
    int STOPBITS_2 = 2;
    int STOPBITS_1_5 = 3;

    int PARITY_NONE = 0;
    int PARITY_ODD = 1;
    int PARITY_EVEN = 2;
    int PARITY_MARK = 3;
    int PARITY_SPACE = 4;

    /** XON_XOFF is handled by the chip, XON_XOFF_INLINE leaves XON/XOFF bytes in the read data. */
    enum FlowControl { NONE, RTS_CTS, DTR_DSR, XON_XOFF, XON_XOFF_INLINE }

    enum ControlLine { RTS, CTS, DTR, DSR, CD, RI }

    /** Claims the port's interface on the given connection and finds its bulk endpoints. */
    void open(UsbDeviceConnection connection) throws IOException;
    @Override
    void close() throws IOException;

    /** Reads what arrives within timeout ms (0 = wait until data); returns 0 on timeout. */
    int read(byte[] dest, int timeout) throws IOException;
    /** Writes all bytes within timeout ms (0 = no limit). */
    void write(byte[] src, int timeout) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    boolean getCTS() throws IOException;
    boolean getDSR() throws IOException;
    void setDTR(boolean value) throws IOException;
    void setRTS(boolean value) throws IOException;

    EnumSet<ControlLine> getControlLines() throws IOException;
    EnumSet<ControlLine> getSupportedControlLines() throws IOException;

    void setFlowControl(FlowControl flowControl) throws IOException;
    FlowControl getFlowControl();
    EnumSet<FlowControl> getSupportedFlowControl();
    /** Peer state in chip handled XON_XOFF mode: true after XON, false after XOFF. */
    boolean getXON() throws IOException;

    void setBreak(boolean value) throws IOException;
}
