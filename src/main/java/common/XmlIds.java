package common;

/**
 * Xml resource ids, taken from the generated R.
 */
public abstract class XmlIds {
    public static int preference_commands_what = de.pridaria.serial_usb_terminal.R.xml.preference_commands_what;
}
