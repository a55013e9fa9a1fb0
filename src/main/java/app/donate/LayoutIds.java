package app.donate;

/**
 * layoutId7 breaks the consecutive run of the first six, so these values need not be contiguous.
 */
public abstract class LayoutIds 
{
	public static int layoutId1 = 2131492911;
	public static int layoutId2 = 2131492912;
	public static int layoutId3 = 2131492913;
	public static int layoutId4 = 2131492914;
	public static int layoutId5 = 2131492915;
	public static int layoutId6 = 2131492916;
	public static int layoutId7 = 2131492972;
}
