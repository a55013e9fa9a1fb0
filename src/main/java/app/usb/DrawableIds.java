package app.usb;

/**
 * Fixed resource id, used as the reset button image. It must match the app's resource table.
 */
public abstract class DrawableIds {
    public static int drawableId = 2131230907;
}
