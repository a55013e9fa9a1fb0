/*
 * Gathers string ids passed to getString and setTitle. The literal numbers work only while they
 * match the app's generated resource table, while the later fields read the generated R class and
 * follow it automatically. Several ids name preference keys, so the string behind each must stay
 * the same or stored settings can no longer be found.
 */
package app.usb;

public abstract class StringIds {
    /**
     * Action bar title, set on every resume of the device list.
     */
    public static int usb_devices_title = 2131886168;
    public static int prefKey = 2131886314;
    public static int dataDirectoryLocationKey = 2131886315;
    public static int showNotificationKey = 2131886317;
    public static int settingsPrefKey = 2131886318;
    /**
     * Key for an int preference; the device list reads it with default 0, which hides the hash
     * details.
     */
    public static int detailLevelKey = 2131886328;
    public static int keepScreenOnKey = 2131886329;
    public static int sendReceiveLfKey = 2131886330;
    public static int sendReceiveCrKey = 2131886331;
    public static int textColorKey = 2131886333;
    public static int backgroundColorKey = 2131886334;
    public static int sendTextColorKey = 2131886335;
    public static int receiveTextColorKey = 2131886336;
    /**
     * Key for the string set of custom driver assignments, read in the device list's onCreate and
     * written back by its driver dialog.
     */
    public static int customDevicesKey = 2131886337;
    public static int sliceSize = 2131886339;
    public static int connectedDeviceMessage = 2131886361;
    public static int disconnect = 2131886362;
    public static int openPickButtonHint = 2131886379;
    public static int searchSearchButton = 2131886383;
    public static int searchViewHint = 2131886384;
    /**
     * Title of tab 0 in TabsFragment, the serial settings page.
     */
    public static int settingsTabTitle = 2131886391;
    public static int customBaudRateDefault = de.pridaria.serial_usb_terminal.R.string.customBaudRateDefault;
    public static int customBaudRateKey = de.pridaria.serial_usb_terminal.R.string.customBaudRateKey;
    public static int customButton = de.pridaria.serial_usb_terminal.R.string.customButton;
    /**
     * Key used to find the baud rate list in the preference screen, which SettingsFragment keeps
     * in step with stored values.
     */
    public static int pref_baud_rate = de.pridaria.serial_usb_terminal.R.string.pref_baud_rate;
    public static int pref_baud_rate_default = de.pridaria.serial_usb_terminal.R.string.pref_baud_rate_default;
    public static int pref_break_duration = de.pridaria.serial_usb_terminal.R.string.pref_break_duration;
    public static int pref_break_duration_default = de.pridaria.serial_usb_terminal.R.string.pref_break_duration_default;
    public static int pref_control_lines = de.pridaria.serial_usb_terminal.R.string.pref_control_lines;
    public static int pref_data_bits = de.pridaria.serial_usb_terminal.R.string.pref_data_bits;
    public static int pref_data_bits_default = de.pridaria.serial_usb_terminal.R.string.pref_data_bits_default;
    /**
     * Same role as the baud rate key, for the flow control list.
     */
    public static int pref_flow_control = de.pridaria.serial_usb_terminal.R.string.pref_flow_control;
    public static int pref_flow_control_default = de.pridaria.serial_usb_terminal.R.string.pref_flow_control_default;
    public static int pref_parity = de.pridaria.serial_usb_terminal.R.string.pref_parity;
    public static int pref_parity_default = de.pridaria.serial_usb_terminal.R.string.pref_parity_default;
    public static int pref_stop_bits = de.pridaria.serial_usb_terminal.R.string.pref_stop_bits;
    public static int pref_stop_bits_default = de.pridaria.serial_usb_terminal.R.string.pref_stop_bits_default;
}
