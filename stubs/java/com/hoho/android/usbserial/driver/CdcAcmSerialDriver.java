// Stand-in for the usb-serial driver library (not served): a CDC-ACM style driver. Every
// interface with a bulk IN and a bulk OUT endpoint is one port. Line coding, DTR/RTS and break
// are CDC class requests; the other drivers of this package reuse it and differ only in the
// control lines and flow control modes they support, which use two vendor requests
// (SET_FLOW_CONTROL, GET_MODEM_STATUS).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    public static final int REQTYPE_CLASS_OUT = 0x21, REQTYPE_VENDOR_OUT = 0x41, REQTYPE_VENDOR_IN = 0xC1;
    public static final int SET_LINE_CODING = 0x20, SET_CONTROL_LINE_STATE = 0x22, SEND_BREAK = 0x23;
    /** Vendor requests: value of SET_FLOW_CONTROL is FLOW_*; GET_MODEM_STATUS answers one byte of MODEM_* bits. */
    public static final int SET_FLOW_CONTROL = 0x01, GET_MODEM_STATUS = 0x02;
    public static final int FLOW_NONE = 0, FLOW_RTS_CTS = 1, FLOW_DTR_DSR = 2, FLOW_XON_XOFF = 3;
    public static final int MODEM_CTS = 0x01, MODEM_DSR = 0x02, MODEM_RI = 0x04, MODEM_CD = 0x08, MODEM_XON = 0x10;
    static final int CONTROL_TIMEOUT = 5000;

    private final UsbDevice device;
    private final List<UsbSerialPort> ports = new ArrayList<>();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // Any interface with a bulk IN and a bulk OUT endpoint becomes a port here, whatever
            // its class, unlike the usb-serial library, which counts CDC control and data
            // interfaces, pairs them, and makes one port when it finds none.
            if (bulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null && bulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null)
                ports.add(new CdcAcmSerialPort(usbInterface));
        }
    }

    @Override
    public UsbDevice getDevice() { return device; }

    @Override
    public List<UsbSerialPort> getPorts() { return Collections.unmodifiableList(ports); }

    /** Lines the chip has; RTS and DTR are set by the port, the others are read from the chip. */
    protected EnumSet<UsbSerialPort.ControlLine> supportedControlLines() {
        return EnumSet.of(UsbSerialPort.ControlLine.RTS, UsbSerialPort.ControlLine.DTR);
    }

    protected EnumSet<UsbSerialPort.FlowControl> supportedFlowControl() {
        return EnumSet.of(UsbSerialPort.FlowControl.NONE);
    }

    static UsbEndpoint bulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction)
                return endpoint;
        }
        return null;
    }

    public class CdcAcmSerialPort implements UsbSerialPort {
        private final UsbInterface usbInterface;
        private volatile UsbDeviceConnection connection;
        private UsbEndpoint readEndpoint, writeEndpoint;
        private boolean dtr, rts;
        private FlowControl flowControl = FlowControl.NONE;

        CdcAcmSerialPort(UsbInterface usbInterface) { this.usbInterface = usbInterface; }

        private UsbDeviceConnection connection() throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null)
                throw new IOException("Connection closed");
            return c;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null)
                throw new IllegalArgumentException("Connection is null");
            if (this.connection != null)
                throw new IOException("Already open");
            if (!connection.claimInterface(usbInterface, true))
                throw new IOException("Could not claim interface " + usbInterface.getId());
            readEndpoint = bulkEndpoint(usbInterface, UsbConstants.USB_DIR_IN);
            writeEndpoint = bulkEndpoint(usbInterface, UsbConstants.USB_DIR_OUT);
            dtr = rts = false;
            flowControl = FlowControl.NONE;
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null)
                throw new IOException("Already closed");
            connection = null;
            try {
                c.releaseInterface(usbInterface);
            } catch (Exception ignored) {}
            c.close();
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection c = connection();
            long start = System.nanoTime();
            int n = c.bulkTransfer(readEndpoint, dest, dest.length, timeout);
            if (n >= 0)
                return n;
            if (connection == null)
                throw new IOException("Connection closed");
            // -1 before the timeout has passed is an error, not a timeout.
            if (timeout == 0 || (System.nanoTime() - start) / 1000000 < timeout / 2)
                throw new IOException("Connection lost");
            return 0;
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            long deadline = System.nanoTime() + timeout * 1000000L;
            int offset = 0;
            while (offset < src.length) {
                int left = timeout == 0 ? 0 : (int) ((deadline - System.nanoTime()) / 1000000);
                if (timeout != 0 && left <= 0)
                    throw new IOException("Write timed out after " + offset + " of " + src.length + " bytes");
                int n = connection().bulkTransfer(writeEndpoint, src, offset, Math.min(src.length - offset, 16384), left);
                if (n <= 0)
                    throw new IOException("Error writing " + (src.length - offset) + " bytes at offset " + offset);
                offset += n;
            }
        }

        private void control(int requestType, int request, int value, byte[] data) throws IOException {
            int length = data == null ? 0 : data.length;
            int result = connection().controlTransfer(requestType, request, value, usbInterface.getId(), data, length, CONTROL_TIMEOUT);
            if (result < length || result < 0)
                throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed: " + result);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (baudRate <= 0)
                throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
            if (dataBits < 5 || dataBits > 8)
                throw new IllegalArgumentException("Invalid data bits: " + dataBits);
            byte stopBitsCode;
            switch (stopBits) {
                case STOPBITS_1: stopBitsCode = 0; break;
                case STOPBITS_1_5: stopBitsCode = 1; break;
                case STOPBITS_2: stopBitsCode = 2; break;
                default: throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
            }
            if (parity < PARITY_NONE || parity > PARITY_SPACE)
                throw new IllegalArgumentException("Invalid parity: " + parity);
            // CDC line coding: baud rate (little endian), stop bits, parity, data bits.
            byte[] lineCoding = { (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stopBitsCode, (byte) parity, (byte) dataBits };
            control(REQTYPE_CLASS_OUT, SET_LINE_CODING, 0, lineCoding);
        }

        private void setControlLineState() throws IOException {
            control(REQTYPE_CLASS_OUT, SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            setControlLineState();
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            setControlLineState();
        }

        private int modemStatus(ControlLine line) throws IOException {
            if (line != null && !supportedControlLines().contains(line))
                throw new UnsupportedOperationException(line + " not supported");
            byte[] status = new byte[1];
            if (connection().controlTransfer(REQTYPE_VENDOR_IN, GET_MODEM_STATUS, 0, usbInterface.getId(), status, 1, CONTROL_TIMEOUT) != 1)
                throw new IOException("Reading modem status failed");
            return status[0];
        }

        @Override public boolean getCTS() throws IOException { return (modemStatus(ControlLine.CTS) & MODEM_CTS) != 0; }
        @Override public boolean getDSR() throws IOException { return (modemStatus(ControlLine.DSR) & MODEM_DSR) != 0; }

        @Override
        public boolean getXON() throws IOException {
            if (!supportedFlowControl().contains(FlowControl.XON_XOFF))
                throw new UnsupportedOperationException("XON/XOFF not supported");
            return (modemStatus(null) & MODEM_XON) != 0;
        }

        @Override
        public EnumSet<ControlLine> getControlLines() throws IOException {
            EnumSet<ControlLine> supported = supportedControlLines(), lines = EnumSet.noneOf(ControlLine.class);
            if (rts) lines.add(ControlLine.RTS);
            if (dtr) lines.add(ControlLine.DTR);
            if (supported.contains(ControlLine.CTS) || supported.contains(ControlLine.DSR)
                    || supported.contains(ControlLine.CD) || supported.contains(ControlLine.RI)) {
                int status = modemStatus(null);
                if ((status & MODEM_CTS) != 0) lines.add(ControlLine.CTS);
                if ((status & MODEM_DSR) != 0) lines.add(ControlLine.DSR);
                if ((status & MODEM_CD) != 0) lines.add(ControlLine.CD);
                if ((status & MODEM_RI) != 0) lines.add(ControlLine.RI);
            }
            lines.retainAll(supported);
            return lines;
        }

        @Override
        public EnumSet<ControlLine> getSupportedControlLines() { return supportedControlLines(); }

        @Override
        public EnumSet<FlowControl> getSupportedFlowControl() { return supportedFlowControl(); }

        @Override
        public FlowControl getFlowControl() { return flowControl; }

        @Override
        public void setFlowControl(FlowControl flowControl) throws IOException {
            if (!supportedFlowControl().contains(flowControl))
                throw new UnsupportedOperationException("Flow control " + flowControl + " not supported");
            int code;
            switch (flowControl) {
                case RTS_CTS: code = FLOW_RTS_CTS; break;
                case DTR_DSR: code = FLOW_DTR_DSR; break;
                case XON_XOFF: code = FLOW_XON_XOFF; break;
                default: code = FLOW_NONE; break; // inline XON/XOFF: the chip passes all bytes
            }
            // A driver with NONE only never talks flow control to the chip.
            if (supportedFlowControl().size() > 1)
                control(REQTYPE_VENDOR_OUT, SET_FLOW_CONTROL, code, null);
            this.flowControl = flowControl;
        }

        @Override
        public void setBreak(boolean value) throws IOException {
            control(REQTYPE_CLASS_OUT, SEND_BREAK, value ? 0xffff : 0, null);
        }
    }
}
