/*
 * Holds string resource ids as non-final static ints, used with getString or with builder methods
 * that take an id. The fields from aboutOk through drawerOpen carry fixed numbers; those from
 * appTitle on are copied from another package's generated R.string class when this class
 * initializes. None of them are compile-time constants, so they cannot serve as switch case
 * labels. Any class may also reassign them, and every later reader then sees the new id.
 */
package app.donate;

/**
 * String resource ids. Several are tied to AboutDialogFragment, as noted below.
 */
public abstract class StringIds 
{
	/**
	 * Labels the about dialog's positive button, which also carries the long-press listener that
	 * opens the detail level chooser.
	 */
	public static int aboutOk = 2131886306;
	/**
	 * The fixed ids must match the resource table the app is built with. On a mismatch, getString
	 * returns another string or throws Resources.NotFoundException.
	 */
	public static int stringId02 = 2131886312;
	public static int stringId03 = 2131886320;
	public static int stringId04 = 2131886321;
	public static int stringId05 = 2131886324;
	public static int stringId06 = 2131886326;
	/**
	 * Resolved with getString and used as the SharedPreferences key for the detail level. The
	 * stored int is the chosen index from 0 to 2, and reads default to 0. If the key's string
	 * changes, earlier choices stay under the old key and users fall back to 0.
	 */
	public static int aboutDetailLevelKey = 2131886327;
	public static int stringId08 = 2131886342;
	public static int stringId09 = 2131886343;
	public static int stringId10 = 2131886344;
	public static int stringId11 = 2131886345;
	public static int stringId12 = 2131886346;
	public static int stringId13 = 2131886347;
	public static int stringId14 = 2131886348;
	public static int stringId15 = 2131886349;
	public static int stringId16 = 2131886350;
	public static int stringId17 = 2131886351;
	public static int stringId18 = 2131886352;
	public static int stringId19 = 2131886353;
	public static int stringId20 = 2131886354;
	public static int stringId21 = 2131886355;
	public static int stringId22 = 2131886356;
	public static int stringId23 = 2131886357;
	public static int stringId24 = 2131886358;
	public static int stringId25 = 2131886359;
	public static int stringId26 = 2131886360;
	/**
	 * Fields are not ordered by value: here the run continues at a lower number, so look up an id
	 * by its name rather than by its neighbours.
	 */
	public static int notificationDisconnect = 2131886118;
	public static int stringId28 = 2131886364;
	public static int stringId29 = 2131886124;
	public static int stringId30 = 2131886365;
	/**
	 * Substituted into the about text twice: unchanged for $(app_name), and with each space turned
	 * into %20 for $(-app_name-). For example, "My App" becomes "My%20App".
	 */
	public static int app_name = 2131886126;
	public static int stringId32 = 2131886367;
	public static int notificationChannelName = 2131886128;
	public static int stringId34 = 2131886368;
	public static int stringId35 = 2131886141;
	public static int stringId36 = 2131886370;
	public static int stringId37 = 2131886165;
	public static int stringId38 = 2131886371;
	public static int stringId39 = 2131886166;
	public static int stringId40 = 2131886372;
	/**
	 * Labels the neutral button, which is added only when checkSelfPermission reports the billing
	 * permission as granted. Its click leads to the loading dialog or the donate dialog.
	 */
	public static int donateTitle = 2131886169;
	public static int stringId42 = 2131886374;
	public static int donateMessage = 2131886170;
	public static int stringId44 = 2131886375;
	public static int donateLoading = 2131886171;
	public static int stringId46 = 2131886376;
	public static int donateThanks = 2131886172;
	public static int stringId48 = 2131886378;
	public static int stringId49 = 2131886173;
	public static int stringId50 = 2131886380;
	public static int stringId51 = 2131886174;
	public static int stringId52 = 2131886381;
	public static int stringId53 = 2131886180;
	public static int stringId54 = 2131886382;
	public static int stringId55 = 2131886181;
	public static int stringId57 = 2131886182;
	public static int stringId59 = 2131886183;
	public static int stringId60 = 2131886388;
	public static int stringId61 = 2131886185;
	public static int stringId62 = 2131886389;
	public static int stringId63 = 2131886186;
	public static int stringId64 = 2131886390;
	public static int stringId65 = 2131886187;
	public static int stringId66 = 2131886392;
	public static int stringId67 = 2131886188;
	public static int stringId68 = 2131886393;
	/**
	 * Title of the about dialog.
	 */
	public static int aboutTitle = 2131886191;
	public static int stringId70 = 2131886398;
	/**
	 * Template for the about message, parsed as HTML after substitution. String.replace swaps
	 * every occurrence of $(app_name), $(-app_name-), $(version) and $(packagename), and any
	 * placeholder spelled differently stays in the text as written. The version becomes "???" if
	 * the package lookup fails.
	 */
	public static int aboutText = 2131886192;
	public static int stringId72 = 2131886400;
	public static int stringId73 = 2131886211;
	public static int stringId74 = 2131886404;
	public static int drawerClose = 2131886302;
	public static int drawerOpen = 2131886303;
	/**
	 * From here on, each value is read from R.string at class initialization. These values
	 * therefore follow the resource table when resources are regenerated, unlike the literals
	 * above.
	 */
	public static int appTitle = de.pridaria.serial_usb_terminal.R.string.appTitle;
	/**
	 * This field is separate from aboutOk; the detail level chooser uses the platform's
	 * android.R.string.cancel, not this field.
	 */
	public static int cancel = de.pridaria.serial_usb_terminal.R.string.cancel;
	public static int cfgBlockDelimiter = de.pridaria.serial_usb_terminal.R.string.cfgBlockDelimiter;
	public static int cfgCharDelay = de.pridaria.serial_usb_terminal.R.string.cfgCharDelay;
	public static int cfgDebugLevel = de.pridaria.serial_usb_terminal.R.string.cfgDebugLevel;
	public static int cfgDefaultBlockDelim = de.pridaria.serial_usb_terminal.R.string.cfgDefaultBlockDelim;
	public static int cfgDefaultCharDelay = de.pridaria.serial_usb_terminal.R.string.cfgDefaultCharDelay;
	public static int cfgDefaultFont = de.pridaria.serial_usb_terminal.R.string.cfgDefaultFont;
	public static int cfgDefaultFontSize = de.pridaria.serial_usb_terminal.R.string.cfgDefaultFontSize;
	public static int cfgDefaultInputMode = de.pridaria.serial_usb_terminal.R.string.cfgDefaultInputMode;
	public static int cfgDefaultLineDelay = de.pridaria.serial_usb_terminal.R.string.cfgDefaultLineDelay;
	public static int cfgDefaultLineEnding = de.pridaria.serial_usb_terminal.R.string.cfgDefaultLineEnding;
	public static int cfgDefaultDisplayMode = de.pridaria.serial_usb_terminal.R.string.cfgDefaultDisplayMode;
	public static int cfgDefaultMacroCount = de.pridaria.serial_usb_terminal.R.string.cfgDefaultMacroCount;
	public static int cfgDefaultScrollbackLimit = de.pridaria.serial_usb_terminal.R.string.cfgDefaultScrollbackLimit;
	public static int cfgDefaultTimestampFormat = de.pridaria.serial_usb_terminal.R.string.cfgDefaultTimestampFormat;
	public static int cfgFont = de.pridaria.serial_usb_terminal.R.string.cfgFont;
	public static int cfgFontCharsetName = de.pridaria.serial_usb_terminal.R.string.cfgFontCharsetName;
	public static int cfgFontSize = de.pridaria.serial_usb_terminal.R.string.cfgFontSize;
	public static int cfgHintHighlightShown = de.pridaria.serial_usb_terminal.R.string.cfgHintHighlightShown;
	public static int cfgHintOverflowShown = de.pridaria.serial_usb_terminal.R.string.cfgHintOverflowShown;
	public static int cfgHistoryClearInput = de.pridaria.serial_usb_terminal.R.string.cfgHistoryClearInput;
	public static int cfgInputMode = de.pridaria.serial_usb_terminal.R.string.cfgInputMode;
	public static int cfgLocalEcho = de.pridaria.serial_usb_terminal.R.string.cfgLocalEcho;
	public static int cfgKeepScreenOn = de.pridaria.serial_usb_terminal.R.string.cfgKeepScreenOn;
	public static int cfgLineDelay = de.pridaria.serial_usb_terminal.R.string.cfgLineDelay;
	public static int cfgLineEnding = de.pridaria.serial_usb_terminal.R.string.cfgLineEnding;
	public static int cfgDisplayMode = de.pridaria.serial_usb_terminal.R.string.cfgDisplayMode;
	public static int cfgShowStatus = de.pridaria.serial_usb_terminal.R.string.cfgShowStatus;
	public static int cfgMacroChain = de.pridaria.serial_usb_terminal.R.string.cfgMacroChain;
	public static int cfgMacroCount = de.pridaria.serial_usb_terminal.R.string.cfgMacroCount;
	public static int cfgMacroDest = de.pridaria.serial_usb_terminal.R.string.cfgMacroDest;
	public static int cfgMacroLabel = de.pridaria.serial_usb_terminal.R.string.cfgMacroLabel;
	public static int cfgMacroLineDelay = de.pridaria.serial_usb_terminal.R.string.cfgMacroLineDelay;
	public static int cfgMacroLoop = de.pridaria.serial_usb_terminal.R.string.cfgMacroLoop;
	public static int cfgMacroLoopDelay = de.pridaria.serial_usb_terminal.R.string.cfgMacroLoopDelay;
	public static int cfgMacroLoopMax = de.pridaria.serial_usb_terminal.R.string.cfgMacroLoopMax;
	public static int cfgMacroMode = de.pridaria.serial_usb_terminal.R.string.cfgMacroMode;
	public static int cfgMacroText = de.pridaria.serial_usb_terminal.R.string.cfgMacroText;
	public static int cfgSaveDirectory = de.pridaria.serial_usb_terminal.R.string.cfgSaveDirectory;
	public static int cfgScrollToEnd = de.pridaria.serial_usb_terminal.R.string.cfgScrollToEnd;
	public static int cfgScrollbackLimit = de.pridaria.serial_usb_terminal.R.string.cfgScrollbackLimit;
	public static int cfgTimestamp = de.pridaria.serial_usb_terminal.R.string.cfgTimestamp;
	public static int cfgTimestampFormat = de.pridaria.serial_usb_terminal.R.string.cfgTimestampFormat;
	public static int configFileName = de.pridaria.serial_usb_terminal.R.string.configFileName;
	public static int dataTabTitle = de.pridaria.serial_usb_terminal.R.string.dataTabTitle;
	public static int fileTerminalOutput = de.pridaria.serial_usb_terminal.R.string.fileTerminalOutput;
	public static int helpButton = de.pridaria.serial_usb_terminal.R.string.helpButton;
	public static int large_text_edit = de.pridaria.serial_usb_terminal.R.string.large_text_edit;
	public static int logTabTitle = de.pridaria.serial_usb_terminal.R.string.logTabTitle;
	public static int macroHelpButton = de.pridaria.serial_usb_terminal.R.string.macroHelpButton;
	public static int macroHelpText = de.pridaria.serial_usb_terminal.R.string.macroHelpText;
	public static int mono = de.pridaria.serial_usb_terminal.R.string.mono;
	public static int msgCurrentLogFile = de.pridaria.serial_usb_terminal.R.string.msgCurrentLogFile;
	public static int msgCurrentLogFolder = de.pridaria.serial_usb_terminal.R.string.msgCurrentLogFolder;
	public static int msgHintHighlight = de.pridaria.serial_usb_terminal.R.string.msgHintHighlight;
	public static int msgHintOverflow = de.pridaria.serial_usb_terminal.R.string.msgHintOverflow;
	public static int msgSetFolder = de.pridaria.serial_usb_terminal.R.string.msgSetFolder;
	public static int notificationTabTitle = de.pridaria.serial_usb_terminal.R.string.notificationTabTitle;
	public static int ok = de.pridaria.serial_usb_terminal.R.string.ok;
	public static int prefMacroAppend = de.pridaria.serial_usb_terminal.R.string.prefMacroAppend;
	public static int prefMacroCounter = de.pridaria.serial_usb_terminal.R.string.prefMacroCounter;
	public static int prefMacroDelay = de.pridaria.serial_usb_terminal.R.string.prefMacroDelay;
	public static int prefMacroMode = de.pridaria.serial_usb_terminal.R.string.prefMacroMode;
	public static int prefMacroName = de.pridaria.serial_usb_terminal.R.string.prefMacroName;
	public static int prefMacroOption = de.pridaria.serial_usb_terminal.R.string.prefMacroOption;
	public static int prefMacroPause = de.pridaria.serial_usb_terminal.R.string.prefMacroPause;
	public static int prefMacroRepeatMode = de.pridaria.serial_usb_terminal.R.string.prefMacroRepeatMode;
	public static int prefMacroValue = de.pridaria.serial_usb_terminal.R.string.prefMacroValue;
	public static int saveDirectoryChoiceTree = de.pridaria.serial_usb_terminal.R.string.saveDirectoryChoiceTree;
	public static int sendFileHelp = de.pridaria.serial_usb_terminal.R.string.sendFileHelp;
	public static int sendFileHelpTextHead = de.pridaria.serial_usb_terminal.R.string.sendFileHelpTextHead;
	public static int sendFileHelpTextTail = de.pridaria.serial_usb_terminal.R.string.sendFileHelpTextTail;
	public static int sendFileTitle = de.pridaria.serial_usb_terminal.R.string.sendFileTitle;
	public static int settingsTitle = de.pridaria.serial_usb_terminal.R.string.settingsTitle;
	public static int terminalTabTitle = de.pridaria.serial_usb_terminal.R.string.terminalTabTitle;
}
