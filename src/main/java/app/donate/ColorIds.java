package app.donate;

/**
 * Resource ids assigned once when the class loads. The fields stay public and writable, and the
 * values after donateCancel are not consecutive.
 */
public abstract class ColorIds {
    public static int appTitle;
    public static int donateTitle;
    public static int donateDescription;
    public static int donateMessage;
    public static int donateButton;
    public static int donateCancel;
    public static int donateThanks;
    public static int donateError;

    static {
        appTitle = 2130903040;
        donateTitle = 2130903041;
        donateDescription = 2130903042;
        donateMessage = 2130903043;
        donateButton = 2130903044;
        donateCancel = 2130903045;
        donateThanks = 2130903056;
        donateError = 2130903058;
    }
}
