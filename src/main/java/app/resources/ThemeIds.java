package app.resources;

/**
 * Holds one theme resource id as a public static field that is not final, so any code can reassign
 * it.
 */
public abstract class ThemeIds {
    public static int appThemeId = 2130969014;
}
