/*
 * Holds drawable resource ids as non-final static ints: six fixed numeric values, then four copied
 * from another package's generated R class when this class initializes.
 */
package app.donate;

/**
 * Drawable resource ids.
 */
public abstract class DrawableIds 
{
	public static int drawableId01 = 2131230875;
	public static int drawableId02 = 2131230876;
	public static int drawableId03 = 2131230878;
	public static int ic_notification_disconnect = 2131230886;
	public static int ic_notification = 2131230906;
	public static int drawableId06 = 2131230909;
	/**
	 * Unlike the literals above, these values follow the R class whenever resources are
	 * regenerated.
	 */
	public static int baseline_cached_24 = de.pridaria.serial_usb_terminal.R.drawable.baseline_cached_24;
	public static int ic_autorenew_white_24dp = de.pridaria.serial_usb_terminal.R.drawable.ic_autorenew_white_24dp;
	public static int ic_indeterminate_check_box_white_24dp = de.pridaria.serial_usb_terminal.R.drawable.ic_indeterminate_check_box_white_24dp;
	public static int ic_send_white_24dp = de.pridaria.serial_usb_terminal.R.drawable.ic_send_white_24dp;
}
