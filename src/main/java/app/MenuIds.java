package app;

/**
 * Menu resource ids, taken from the generated R.
 */
public abstract class MenuIds {
    public static int menu_terminal = de.pridaria.serial_usb_terminal.R.menu.menu_terminal;
}
