package de.pridaria.shared;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import de.pridaria.serial_usb_terminal.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.donate.ViewIds;
import stubs.device.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    static final String HEAD = "{\"package\":\"de.pridaria.serial_usb_terminal\",\"config\":{";
    ConfigManager manager;
    SharedPreferences prefs;
    String report;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        manager = new ConfigManager(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    int importConfig(String json) {
        return manager.importConfig(json, "test", message -> report = message, false);
    }

    /**
     * Robolectric gives each test its own cache folder, while FileProvider keeps the folders it
     * read first in a static map: clearing it lets the provider read this test's folders.
     */
    static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The file's content Uri from the app's FileProvider, as a document picker hands it on. */
    static Uri contentUri(Context context, File file) throws Exception {
        freshFileProvider();
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /** Picks the menu item and answers the document intent it starts with the file's content Uri. */
    static void menu(MainActivity activity, int id, File file) throws Exception {
        ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(id, 0);
        if (file != null)
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(contentUri(activity, file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportImportAndResetFromTheMenu() throws Exception {
        Host.bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView shown = activity.findViewById(ViewIds.receive_text);
        prefs.edit().putString("pref_macro_text_1", "AT").commit();
        File file = new File(activity.getCacheDir(), "share/config.txt");
        file.getParentFile().mkdirs();
        menu(activity, ViewIds.save_configuration, file);
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("Exported configuration to file"));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"pref_macro_text_1\": \"AT\""));
        prefs.edit().remove("pref_macro_text_1").commit();
        menu(activity, ViewIds.load_configuration, file);
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("imported 1 changed values"));
        assertEquals("AT", prefs.getString("pref_macro_text_1", null));

        menu(activity, ViewIds.reset_configuration, null);
        DialogFragment reset = (DialogFragment) activity.getFragmentManager().findFragmentByTag("reset");
        ((AlertDialog) reset.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("pref_macro_text_1"));
    }

    @Test
    public void exportReadBackByImport() {
        // macro keys as Edit Macro writes them, and one setting
        prefs.edit().putString("pref_macro_text_3", "AT").putInt("pref_macro_mode_3", 1)
                .putBoolean("pref_macro_chain_3", true).putString("pref_parity", "Even").commit();
        String json = manager.exportConfig();
        // the defaults of the settings screens are exported too
        assertTrue(json, json.contains("\"pref_line_ending\": \"CR+LF\"") && json.contains("\"pref_timestamp\": false"));
        // every key is a pref_ key: the defaults of the settings screens and the macro keys
        int count = prefs.getAll().size();
        assertTrue(count > 20);
        prefs.edit().clear().putString("pref_parity", "Odd").commit();
        assertEquals((100 + count) * 1000000, importConfig(json));
        assertTrue(report, report.contains("imported " + count + " changed values"));
        assertEquals(count, prefs.getAll().size());
        assertEquals("Even", prefs.getString("pref_parity", null));
        assertEquals(1, prefs.getInt("pref_macro_mode_3", 0));
        assertTrue(prefs.getBoolean("pref_macro_chain_3", false));
        // read again: all unchanged
        assertEquals((100 * 100 + count) * 10000, importConfig(json));
    }

    @Test
    public void importKeyChecks() {
        int result = importConfig(HEAD
                + "\"pref_parity\":\"Even\",\"pref_data_bits\":\"9\",\"pref_baud_rate\":\"100\",\"pref_baud_rate\":\"19200\","
                + "\"pref_debug_level\":5,\"pref_timestamp\":true,\"pref_timestamp_format\":1,"
                + "\"pref_macro_text_12\":\"x\",\"pref_macro_mode_12\":\"1\",\"pref_macro_loop_1\":true,"
                + "\"pref_nothing\":1,\"other\":2}, \"date\":\"x\"}");
        // changed: parity, baud 19200, timestamp, macro text, macro loop; invalid: data bits, baud 100,
        // debug level out of range, format not a string, macro mode not a number; unknown: 2
        assertEquals(((105 * 100) * 100 + 5) * 100 + 2, result);
        assertTrue(prefs.getBoolean("pref_macro_loop_1", false));
        assertFalse(prefs.contains("pref_data_bits"));
        assertEquals("19200", prefs.getString("pref_baud_rate", null));
    }

    @Test
    public void brokenFilesFail() {
        prefs.edit().putString("pref_parity", "Odd").commit();
        assertEquals(-3, importConfig(HEAD + "\"pref_parity\":\"Even\""));
        assertTrue(report, report.startsWith("import failed"));
        assertEquals(-4, importConfig(HEAD + "\"pref_parity\" \"Even\"}}"));
        assertEquals(-1, importConfig("{\"package\":\"other\",\"config\":{\"pref_parity\":\"Even\"}}"));
        // nothing of a failed import is stored
        assertEquals("Odd", prefs.getString("pref_parity", null));
    }
}
