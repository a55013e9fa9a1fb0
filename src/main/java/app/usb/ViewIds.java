/*
 * Lists view and menu-item ids for the device list and other screens. The literal numbers work
 * only while they match the generated resource table, and the later fields take their values from
 * the generated R class.
 */
package app.usb;

public abstract class ViewIds {
    public static int openButton = 2131296338;
    public static int searchView = 2131296371;
    public static int withdrawnVis = 2131296412;
    public static int withdrawnInvis = 2131296413;
    public static int pendingVis = 2131296414;
    public static int pendingInvis = 2131296415;
    public static int proposedVis = 2131296416;
    public static int proposedInvis = 2131296417;
    /**
     * Shown only when the detail level is nonzero; it holds hashText.
     */
    public static int hashContainer = 2131296442;
    public static int hashText = 2131296443;
    public static int aDecisionText = 2131296496;
    /**
     * Title of each device row, whose background marks the selected port.
     */
    public static int titleText = 2131296526;
    /**
     * Hidden for the No devices row and shown for real devices.
     */
    public static int detailsContainer = 2131296527;
    public static int productIdText = 2131296684;
    public static int productNameText = 2131296685;
    /**
     * Id of the refresh menu item, used both to find it after inflating and to match it in
     * onOptionsItemSelected.
     */
    public static int resetItem = 2131296692;
    public static int summaryText = 2131296791;
    public static int vendorIdText = 2131296848;
    public static int manufacturerText = 2131296849;
    public static int control_line_cd = de.pridaria.serial_usb_terminal.R.id.control_line_cd;
    public static int control_line_cts = de.pridaria.serial_usb_terminal.R.id.control_line_cts;
    public static int control_line_dsr = de.pridaria.serial_usb_terminal.R.id.control_line_dsr;
    public static int control_line_dtr = de.pridaria.serial_usb_terminal.R.id.control_line_dtr;
    public static int control_line_ri = de.pridaria.serial_usb_terminal.R.id.control_line_ri;
    public static int control_line_rts = de.pridaria.serial_usb_terminal.R.id.control_line_rts;
    public static int control_lines_parent = de.pridaria.serial_usb_terminal.R.id.control_lines_parent;
    public static int customBaudInput = de.pridaria.serial_usb_terminal.R.id.customBaudInput;
    public static int menu_send_break = de.pridaria.serial_usb_terminal.R.id.menu_send_break;
}
