/*
 * Holds six dimension resource ids as non-final static ints with fixed numeric values.
 */
package app.donate;

/**
 * Dimension resource ids.
 */
public abstract class DimenIds 
{
	public static int dimenId01 = 2131034115;
	public static int dimenId02 = 2131034116;
	public static int dimenId03 = 2131034117;
	public static int dimenId04 = 2131034119;
	public static int dimenId05 = 2131034120;
	public static int dimenId06 = 2131034121;
}
