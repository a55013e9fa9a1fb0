package app.donate;

/**
 * Single colour id; the field is not final, so reassigning it affects all readers.
 */
public abstract class ColorIds2 
{
	public static int colorId01 = 2131099697;
}
