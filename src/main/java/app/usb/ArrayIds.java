package app.usb;

/**
 * Array resource ids, taken from the generated R.
 */
public abstract class ArrayIds {
    public static int baudRates = de.pridaria.serial_usb_terminal.R.array.baudRates;
}
