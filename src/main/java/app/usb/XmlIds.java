/*
 * Holds the preference screen id that SettingsFragment loads with addPreferencesFromResource.
 */
package app.usb;

public abstract class XmlIds {
    public static int preferences_serial = 2132082697;
}
