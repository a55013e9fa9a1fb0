package app.usb;

/**
 * Fixed resource id, used as the refresh button image. It must match the app's resource table.
 */
public abstract class DrawableIds {
    public static int ic_usb_refresh = 2131230907;
}
