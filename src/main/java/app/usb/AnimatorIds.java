/*
 * Holds two integer ids as public non-final static fields, so any code can read or reassign them.
 */
package app.usb;

public abstract class AnimatorIds {
    public static int flipIn = 2131361862;
    public static int flipOut = 2131361863;
}
