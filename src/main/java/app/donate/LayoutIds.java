/*
 * Holds layout resource ids as non-final static ints: seven fixed numeric values, then six copied
 * from another package's generated R class at class initialization.
 */
package app.donate;

/**
 * Layout resource ids.
 */
public abstract class LayoutIds 
{
	public static int layoutId1 = 2131492911;
	public static int timestamp_format_dialog = 2131492912;
	public static int layoutId3 = 2131492913;
	public static int layoutId4 = 2131492914;
	public static int layoutId5 = 2131492915;
	public static int layoutId6 = 2131492916;
	public static int activity_main = 2131492972;
	/**
	 * Some field names differ from their resource names. For example, macroEdit reads
	 * R.layout.macro_edit and settingsTabs reads R.layout.tabs_layout, so search by resource name
	 * when tracing a layout.
	 */
	public static int custom_baud_layout = de.pridaria.serial_usb_terminal.R.layout.custom_baud_layout;
	public static int fragment_terminal = de.pridaria.serial_usb_terminal.R.layout.fragment_terminal;
	public static int macroEdit = de.pridaria.serial_usb_terminal.R.layout.macro_edit;
	public static int save_directory_layout = de.pridaria.serial_usb_terminal.R.layout.save_directory_layout;
	public static int sendFileDialog = de.pridaria.serial_usb_terminal.R.layout.send_file_dialog;
	public static int settingsTabs = de.pridaria.serial_usb_terminal.R.layout.tabs_layout;
}
