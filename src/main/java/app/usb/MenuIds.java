/*
 * Holds menu ids; menu_devices is inflated to give the device list its refresh item.
 */
package app.usb;

public abstract class MenuIds {
    public static int menu_devices = 2131623936;
    public static int displayCustomMenu = 2131623941;
    public static int menu_terminal_usb = de.pridaria.serial_usb_terminal.R.menu.menu_terminal_usb;
}
