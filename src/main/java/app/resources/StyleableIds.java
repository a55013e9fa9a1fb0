/*
 * Holds int arrays that the static initializer builds once, when the class first loads.
 * defaultIndex is never assigned here, so it keeps Java's default of 0.
 */
package app.resources;

public abstract class StyleableIds {
    public static int defaultIndex;
    public static int[] textAttrs;
    public static int[] switchAttrs;
    public static int[] preferenceAttrs;
    public static int[] layoutAttrs;
    public static int[] viewAttrs;
    public static int[] buttonAttrs;

    static {
        // Each array is written in ascending order. They hold 5, 1, 7, 10, 12 and 2 entries in
        // declaration order.
        textAttrs = new int[]{16843173, 16843551, 16844359, 2130968623, 2130969259};
        switchAttrs = new int[]{2130969023};
        preferenceAttrs = new int[]{2130969140, 2130969141, 2130969142,
                2130969143, 2130969144, 2130969145, 2130969146};
        layoutAttrs = new int[]{16844082, 16844083, 16844095, 16844143,
                16844144, 2130969138, 2130969147,
                2130969148, 2130969149, 2130969928};
        viewAttrs = new int[]{16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        buttonAttrs = new int[]{16843173, 16844052};
    }
}
