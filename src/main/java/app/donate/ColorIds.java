package app.donate;

/**
 * Colour resource ids.
 */
public abstract class ColorIds 
{
	public static int notificationColor = 2131099697;
}
