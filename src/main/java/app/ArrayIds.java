package app;

/**
 * Array resource ids, taken from the generated R.
 */
public abstract class ArrayIds {
    public static int cfgReducedValues = de.pridaria.serial_usb_terminal.R.array.cfgReducedValues;
    public static int cfgUpgradeReducedKeys = de.pridaria.serial_usb_terminal.R.array.cfgUpgradeReducedKeys;
}
