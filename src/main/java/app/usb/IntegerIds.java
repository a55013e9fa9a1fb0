package app.usb;

/**
 * Integer resource ids, taken from the generated R.
 */
public abstract class IntegerIds {
    public static int maxBaud = de.pridaria.serial_usb_terminal.R.integer.maxBaud;
    public static int minBaud = de.pridaria.serial_usb_terminal.R.integer.minBaud;
}
