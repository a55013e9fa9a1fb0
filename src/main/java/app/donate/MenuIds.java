/*
 * Menu ids: two fixed numeric values and one read from R.
 */
package app.donate;

/**
 * Menu resource ids.
 */
public abstract class MenuIds 
{
	public static int animId1 = 2131623938;
	public static int animId2 = 2131623940;
	public static int editMacro = de.pridaria.serial_usb_terminal.R.menu.edit_macro;
}
