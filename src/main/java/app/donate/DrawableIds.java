package app.donate;

/**
 * Plain int ids; nothing in this class checks that they resolve to real resources.
 */
public abstract class DrawableIds 
{
	public static int drawableId01 = 2131230875;
	public static int drawableId02 = 2131230876;
	public static int drawableId03 = 2131230878;
	public static int drawableId04 = 2131230886;
	public static int drawableId05 = 2131230906;
	public static int drawableId06 = 2131230909;
}
