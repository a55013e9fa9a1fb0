/*
 * Holds layout ids; deviceItemLayoutId is the row layout that the device list inflates and passes
 * to its adapter.
 */
package app.usb;

public abstract class ItemLayoutIds {
    public static int submenuHeader = 2131492892;
    public static int submenuItem = 2131492893;
    public static int deviceItemLayoutId = 2131492910;
    public static int control_lines = de.pridaria.serial_usb_terminal.R.layout.control_lines;
}
