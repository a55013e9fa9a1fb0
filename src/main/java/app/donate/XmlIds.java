/*
 * Preference screen ids: the four XML ids come from the generated R, while the five style fields
 * hold fixed numbers that do not change when the resources are rebuilt.
 */
package app.donate;

/**
 * XML resource ids of the preference screens.
 */
public abstract class XmlIds 
{
	public static int styleId1 = 2132082695;
	public static int styleId2 = 2132082696;
	public static int styleId3 = 2132082698;
	public static int styleId4 = 2132082699;
	public static int styleId5 = 2132082700;
	public static int dataPreferences = de.pridaria.serial_usb_terminal.R.xml.preferences_data;
	public static int logPreferences = de.pridaria.serial_usb_terminal.R.xml.preferences_log;
	public static int notificationPreferences = de.pridaria.serial_usb_terminal.R.xml.preferences_notification;
	public static int terminalPreferences = de.pridaria.serial_usb_terminal.R.xml.preferences_terminal;
}
