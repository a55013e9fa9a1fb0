// Stand-in for the usb-serial library (not served): its inline XON/XOFF filter, with the
// members the app calls.
package com.hoho.android.usbserial.util;

import java.io.ByteArrayOutputStream;

/**
 * Inline XON/XOFF handling: drops XON (0x11) and XOFF (0x13) from received data and keeps the
 * state the last of them set. Sending is allowed (isXon) until an XOFF arrives.
 */
public class XonXoffFilter {
    private static final byte XON = 0x11;
    private static final byte XOFF = 0x13;

    private volatile boolean xon = true;

    public boolean isXon() { return xon; }

    public byte[] filter(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (byte b : data) {
            if (b == XON)
                xon = true;
            else if (b == XOFF)
                xon = false;
            else
                out.write(b);
        }
        return out.size() == data.length ? data : out.toByteArray();
    }
}
