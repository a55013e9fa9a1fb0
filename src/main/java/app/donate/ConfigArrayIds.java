package app.donate;

/**
 * Array resource ids: the keys and key prefixes that a configuration import accepts, by type.
 */
public abstract class ConfigArrayIds {
    public static int configBoolKeys;
    public static int configBoolPrefixes;
    public static int configIntKeys;
    public static int configIntPrefixes;
    public static int configStringKeys;
    public static int configStringPrefixes;
    public static int donateThanks;
    public static int donateError;

    static {
        configBoolKeys = 2130903040;
        configBoolPrefixes = 2130903041;
        configIntKeys = 2130903042;
        configIntPrefixes = 2130903043;
        configStringKeys = 2130903044;
        configStringPrefixes = 2130903045;
        donateThanks = 2130903056;
        donateError = 2130903058;
    }
}
