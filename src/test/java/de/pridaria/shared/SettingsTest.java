/*
 * Exercises the Settings screen that MainActivity opens from its navigation drawer: a TabsFragment
 * holding a ViewPager of PreferenceFragment pages, reached through openSettings() and tab(). Tests
 * tap rows with click(), act on the latest AlertDialog, and check both the widgets and the default
 * SharedPreferences they write. openSettings() builds the activity only once per test, so every
 * helper that uses activity depends on it having run first. The last test checks only resource
 * strings: groups of string ids that must resolve to the same preference key.
 */
package de.pridaria.shared;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import de.pridaria.serial_usb_terminal.BaudRateListPreference;
import de.pridaria.serial_usb_terminal.MainActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.donate.StringIds;
import app.donate.ViewIds;
import app.usb.TabsFragment;
import stubs.device.Host;

/** The Settings tabs and the custom preferences on them, reached through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This is the same default preferences file the app writes, so assertions see stored values
     * without going through any widget.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabsFragment openSettings() {
        // Only the first call binds the service and builds the activity; a later call just
        // reselects the drawer item on the same activity.
        if (activity == null) {
            Host.bindService();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        NavigationView drawer = activity.findViewById(ViewIds.navigationView);
        // Goes through the activity's listener instead of a view click, then drains the looper so
        // the fragment transaction has committed before the lookup by tag.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(ViewIds.navSettings));
        idle();
        return (TabsFragment) activity.getFragmentManager().findFragmentByTag("preferences");
    }

    private static PreferenceFragment tab(TabsFragment settings, int position) {
        ViewPager pager = settings.getView().findViewById(ViewIds.viewPager);
        // Selecting the page makes the pager create its fragment, which is then found under the
        // "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
        pager.setCurrentItem(position);
        idle();
        return (PreferenceFragment) settings.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /**
     * The unchecked cast lets callers assign to the concrete preference type; a wrong type fails
     * with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Preference> T find(PreferenceFragment page, String key) {
        return (T) page.findPreference(key);
    }

    /** Taps the preference's row, as the list of the screen does. */
    private static <T extends Preference> T click(PreferenceFragment page, String key) {
        // Walks the screen's direct children until the key matches, so the key must be a top-level
        // row of that page.
        PreferenceScreen screen = page.getPreferenceScreen();
        int row = 0;
        while (!key.equals(screen.getPreference(row).getKey()))
            row++;
        // The screen's list calls onItemClick for a tapped row, so the preference runs its own
        // click handling just as on a real tap.
        screen.onItemClick(null, null, row, 0);
        idle();
        return find(page, key);
    }

    private static AlertDialog dialog() {
        // Returns whatever dialog was shown last, so callers fetch it again after each step that
        // opens a new one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheirPreferencesAndTheLastTabComesBack() {
        TabsFragment settings = openSettings();
        TabLayout tabs = settings.getView().findViewById(ViewIds.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTabAt(i).getText().toString());
        // Positions 0 to 4 passed to tab() map to these titles in this order.
        assertEquals(Arrays.asList("Serial", "Data", "Log", "Terminal", "Notification"), titles);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());

        assertEquals("Text", find(tab(settings, 1), "pref_display_mode").getSummary());
        assertEquals(StorageUtil.getDefaultDirectory(activity), find(tab(settings, 4), "save_directory").getSummary());

        // a number typed here is stored plain and reaches the terminal at once
        EditTextPreferenceCompat fontSize = find(tab(settings, 3), "pref_font_size");
        assertEquals("14 sp", fontSize.getSummary());
        // The leading zero is dropped, so "020" is stored as "20". The summary gets " sp", and the
        // terminal's text size becomes 20, which means sp and px map 1:1 in this environment.
        fontSize.setText("020");
        assertEquals("20", prefs.getString(activity.getString(StringIds.cfgFontSize), null));
        assertEquals("20 sp", fontSize.getSummary());
        assertEquals(20f, ((TextView) activity.findViewById(ViewIds.receive_text)).getTextSize(), 0.01f);

        // leave through the drawer's Terminal item and come back
        NavigationView drawer = activity.findViewById(ViewIds.navigationView);
        // Leaving Settings removes the "preferences" fragment. Reopening must come back on tab 3,
        // the last one selected above.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(ViewIds.navTerminal));
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("preferences"));
        tabs = openSettings().getView().findViewById(ViewIds.tabLayout);
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void customBaudRateInRangeBecomesTheBaudRate() {
        PreferenceFragment serial = tab(openSettings(), 0);
        BaudRateListPreference baud = click(serial, "pref_baud_rate");
        // The list dialog's neutral button opens the custom-rate dialog, which starts filled with
        // 250000.
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog custom = dialog();
        EditText input = custom.findViewById(app.usb.ViewIds.customBaudInput);
        assertEquals("250000", input.getText().toString());
        Button ok = custom.getButton(BUTTON_POSITIVE);
        // Each of these keeps OK disabled: 299 is below 300, 3000001 is above 3000000, "96OO"
        // holds letters, and the last is empty. Both bounds, 300 and 3000000, enable it.
        for (String wrong : new String[] {"299", "3000001", "96OO", ""}) {
            input.setText(wrong);
            assertFalse(wrong, ok.isEnabled());
        }
        input.setText("300");
        assertTrue(ok.isEnabled());
        input.setText("3000000");
        assertTrue(ok.isEnabled());
        input.setText("500000");
        ok.performClick();
        idle();
        // the terminal's key and the Serial tab both take the custom rate
        assertEquals("500000", prefs.getString(activity.getString(app.usb.StringIds.pref_baud_rate), null));
        assertEquals("500000", baud.getValue());
        assertEquals("500000", baud.getSummary());
        // Reopening the list rebuilds its entries: the custom rate is added last as "Custom:
        // 500000", while the standard rates keep their places, with 9600 at index 5.
        click(serial, "pref_baud_rate");
        CharSequence[] entries = baud.getEntries();
        assertEquals("Custom: 500000", entries[entries.length - 1]);
        assertEquals("9600", entries[5]);

        // a flow control reverted by the terminal shows on the tab
        ListPreference flow = find(serial, "pref_flow_control");
        // The list is set to RTS/CTS, then the terminal's key is overwritten with None, and
        // getValue follows the stored key instead of keeping the value it was given.
        flow.setValue("RTS/CTS");
        prefs.edit().putString(activity.getString(app.usb.StringIds.pref_flow_control), "None").apply();
        assertEquals("None", flow.getValue());
    }

    @Test
    public void helpButtonsShowTheirHelp() {
        PreferenceFragment data = tab(openSettings(), 1);
        click(data, "pref_receive_delimiter");
        // On these list dialogs the neutral button opens the help for that setting.
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(text(dialog(), android.R.id.message).startsWith("Received data is split into lines"));
        // a help number is appended to the message
        click(data, "pref_char_delay");
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(text(dialog(), android.R.id.message).endsWith("Range: 0 to 10000 ms"));
    }

    @Test
    public void charsetListOffersTheJvmCharsets() {
        CharsetPreference charset = find(tab(openSettings(), 1), "pref_charset");
        // Entry values are exactly the JVM's charset names, in the sorted key order of
        // Charset.availableCharsets().
        assertArrayEquals(Charset.availableCharsets().keySet().toArray(), charset.getEntryValues());
        charset.setValue("ISO-8859-1");
        // Edit Macro reads the charset under cfgFontCharsetName
        assertEquals("ISO-8859-1", prefs.getString(activity.getString(StringIds.cfgFontCharsetName), null));
    }

    @Test
    public void restoringHintsReportsHowMany() {
        TabsFragment settings = openSettings();
        // Marks two hints as shown. Restoring must count and remove exactly those flags, while
        // unrelated keys such as the font size stay stored.
        prefs.edit().putBoolean(activity.getString(StringIds.cfgHintOverflowShown), true)
                .putBoolean(activity.getString(StringIds.cfgHintHighlightShown), true).apply();
        click(tab(settings, 3), "restore_hints");
        assertEquals("Restored 2 hints", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(activity.getString(StringIds.cfgHintOverflowShown)));
        assertTrue(prefs.contains(activity.getString(StringIds.cfgFontSize)));
    }

    @Test
    public void timestampDialogBuildsTheFormatFromItsBoxes() {
        PreferenceFragment log = tab(openSettings(), 2);
        ((SwitchPreference) find(log, "pref_timestamp")).setChecked(true);
        TimestampFormatPreference format = click(log, "pref_timestamp_format");
        AlertDialog dialog = dialog();
        CheckBox date = dialog.findViewById(ViewIds.timestampDate);
        CheckBox millis = dialog.findViewById(ViewIds.timestampMillis);
        assertFalse(date.isChecked());
        assertTrue(millis.isChecked());
        // The preview follows the boxes: date adds yyyy-MM-dd before the time, and millis adds
        // .SSS. Turning millis off and on again ends on the full pattern, which OK stores and
        // shows as the summary.
        date.performClick();
        assertEquals("yyyy-MM-dd HH:mm:ss.SSS", text(dialog, ViewIds.timestampPreview));
        millis.performClick();
        assertEquals("yyyy-MM-dd HH:mm:ss", text(dialog, ViewIds.timestampPreview));
        millis.performClick();
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("yyyy-MM-dd HH:mm:ss.SSS", prefs.getString(activity.getString(StringIds.cfgTimestampFormat), null));
        assertEquals("yyyy-MM-dd HH:mm:ss.SSS", format.getSummary());
    }

    @Test
    public void saveFolderDialogListsStorageFoldersAndStoresTheChoice() {
        // A stored document-tree URI is shown in the readable form
        // storage[internal]:/Download/logs, both as the summary and on the tree radio button.
        String tree = "content://com.android.externalstorage.documents/tree/primary%3ADownload%2Flogs";
        prefs.edit().putString(RuntimeEnvironment.getApplication().getString(StringIds.cfgSaveDirectory), tree).apply();
        PreferenceFragment page = tab(openSettings(), 4);
        SaveDirectoryPreference folder = click(page, "save_directory");
        assertEquals("storage[internal]:/Download/logs", folder.getSummary());
        AlertDialog dialog = dialog();
        // The radio buttons list the directories StorageUtil returns, with opt1 first. With this
        // stored value opt3 is hidden, and the tree option is checked because the stored value is
        // a tree URI.
        CharSequence[] dirs = StorageUtil.getStorageDirectories(activity);
        RadioButton first = dialog.findViewById(ViewIds.opt1);
        RadioButton treeButton = dialog.findViewById(ViewIds.optTree);
        assertEquals(dirs[0], first.getText());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.opt3).getVisibility());
        assertTrue(treeButton.isChecked());
        assertEquals("storage[internal]:/Download/logs", treeButton.getText().toString());
        // Choosing a plain folder closes the dialog at once and stores its path.
        first.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(dirs[0], prefs.getString(activity.getString(StringIds.cfgSaveDirectory), null));

        // the tree button asks for a document tree, whose answer becomes the folder
        click(page, "save_directory");
        // The neutral button starts ACTION_OPEN_DOCUMENT_TREE. The result is then handed straight
        // to the page with request code 6, and the returned URI is stored and summarized like the
        // first tree.
        dialog().getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivity().getAction());
        page.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        assertEquals(tree, prefs.getString(activity.getString(StringIds.cfgSaveDirectory), null));
        assertEquals("storage[internal]:/Download/logs", folder.getSummary());
    }

    @Test
    public void notificationSwitchAsksForPermissionThenOpensSystemSettings() {
        // The switch state follows NotificationManager, so with notifications disabled it starts
        // off.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        PreferenceFragment page = tab(openSettings(), 4);
        SwitchPreference notification = find(page, "no_pref_notification");
        assertFalse(notification.isChecked());
        click(page, "no_pref_notification");
        // Robolectric records the permission request as a started activity whose extra holds the
        // requested permission names.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // still off after the answer: the system's notification settings open
        page.onRequestPermissionsResult(0, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(notification.isChecked());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void keysSetUnderOneNameAndReadUnderAnotherAreOneKey() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row lists ids that must give one key string; every id in a row, the first one
        // included, is compared with the first.
        int[][] same = {
                {StringIds.aboutDetailLevelKey, StringIds.cfgDebugLevel, app.usb.StringIds.detailLevelKey},
                {StringIds.prefMacroName, StringIds.cfgMacroLabel}, {StringIds.prefMacroValue, StringIds.cfgMacroText},
                {StringIds.prefMacroMode, StringIds.cfgMacroMode}, {StringIds.prefMacroRepeatMode, StringIds.cfgMacroDest},
                {StringIds.prefMacroOption, StringIds.cfgMacroChain}, {StringIds.prefMacroAppend, StringIds.cfgMacroLoop},
                {StringIds.prefMacroDelay, StringIds.cfgMacroLoopMax}, {StringIds.prefMacroPause, StringIds.cfgMacroLoopDelay},
                {StringIds.prefMacroCounter, StringIds.cfgMacroLineDelay}};
        for (int[] ids : same)
            for (int id : ids)
                assertEquals(context.getString(ids[0]), context.getString(id));
    }
}
