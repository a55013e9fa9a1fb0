/*
 * Holds one integer id as a public non-final static field that any code can read or reassign.
 */
package app.usb;

public abstract class ColorIds {
    public static int colorId = 2131034118;
}
