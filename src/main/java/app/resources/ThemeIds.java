package app.resources;

/**
 * Theme resource id.
 */
public abstract class ThemeIds {
    public static int appThemeId = 2130969014;
}
