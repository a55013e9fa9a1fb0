/*
 * ARGB color constants with full alpha in the top byte, static for use across the package.
 */
package de.pridaria.shared;

/**
 * shared colors
 */
public abstract class Colors {

    static int colorGreen = 0xff00ff00;
    static int colorLightBlue = 0xff82caff;
    static int colorLightYellow = 0xffffdb58;
    static int colorGray = 0xff666666;

}
