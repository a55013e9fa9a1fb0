/*
 * Bool resource ids copied from the generated R into non-final static fields when the class
 * initializes; each field has to match an R.bool entry by name, or this class fails to compile.
 */
package app;

/**
 * Bool resource ids, taken from the generated R.
 */
public abstract class BoolIds {
    public static int cfgDefaultHistoryClearInput = de.pridaria.serial_usb_terminal.R.bool.cfgDefaultHistoryClearInput;
    public static int cfgDefaultLocalEcho = de.pridaria.serial_usb_terminal.R.bool.cfgDefaultLocalEcho;
    public static int cfgDefaultKeepScreenOn = de.pridaria.serial_usb_terminal.R.bool.cfgDefaultKeepScreenOn;
    public static int cfgDefaultShowStatus = de.pridaria.serial_usb_terminal.R.bool.cfgDefaultShowStatus;
    public static int cfgDefaultScrollToEnd = de.pridaria.serial_usb_terminal.R.bool.cfgDefaultScrollToEnd;
    public static int pref_control_lines_default = de.pridaria.serial_usb_terminal.R.bool.pref_control_lines_default;
    public static int cfgDefaultTimestamp = de.pridaria.serial_usb_terminal.R.bool.cfgDefaultTimestamp;
}
