/*
 * Holds one integer id as a public non-final static field that any code can read or reassign.
 */
package app.usb;

public abstract class ConfigIds {
    public static int configId = 2130903046;
}
