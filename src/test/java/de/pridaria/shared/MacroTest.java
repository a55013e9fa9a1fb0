/*
 * Drives the macro feature end to end on the paused Robolectric main looper. The test binds the
 * serial service, attaches a CDC device through Host, builds MainActivity and connects through the
 * toolbar menu. It then edits four macro buttons through their long-press dialog and checks what
 * each one sends or inserts. The helpers all read the shared activity field, so the test must
 * build the activity and connect before it calls edit or button. Every UI step is followed by
 * idle(), because posted work runs only when the looper is drained.
 */
package de.pridaria.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import de.pridaria.serial_usb_terminal.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.donate.StringIds;
import app.donate.ViewIds;
import stubs.device.Host;
import stubs.device.SerialDevice;

@RunWith(RobolectricTestRunner.class)
public class MacroTest {
    MainActivity activity;
    ServiceController<SerialService> service;

    /**
     * Reads the service field, so the test body must have assigned it before this runs.
     */
    @After
    public void disconnect() {
        service.get().disconnect();
    }

    /**
     * Runs every task already due on the main looper; delayed tasks stay queued until the clock is
     * advanced with idleFor.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Fires the toolbar item as if tapped, then drains the looper so the work its handler posts
     * has run before the caller checks anything.
     */
    void menu(int id) {
        ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The shown button of the macro (a plain one, or a toggle when chained). */
    View button(int tag) {
        // Several children may carry the same tag, so only a visible one is returned; null means
        // no visible child in any row has that tag.
        ViewGroup rows = activity.findViewById(ViewIds.macro_rows);
        for (int x = 0; x < rows.getChildCount(); x++)
            for (int y = 0; y < ((ViewGroup) rows.getChildAt(x)).getChildCount(); y++) {
                View view = ((ViewGroup) rows.getChildAt(x)).getChildAt(y);
                if (view.getTag().equals(tag) && view.getVisibility() == View.VISIBLE)
                    return view;
            }
        return null;
    }

    /** Long press opens Edit Macro; clicks the given views, sets label, value and a number field, Done. */
    void edit(int tag, String label, String value, int field, String number, int... clicks) {
        // After the long press and the idle, the fragment tagged "macro" holds the edit form.
        button(tag).performLongClick();
        idle();
        View dialog = activity.getFragmentManager().findFragmentByTag("macro").getView();
        assertEquals("Edit Macro", activity.getSupportActionBar().getTitle());
        // Help is checked from inside the editor, and its dialog is dismissed before the form is
        // filled, so later lookups go to the macro view.
        menu(ViewIds.menuHelp);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("Edit Macro"));
        ShadowDialog.getLatestDialog().dismiss();
        // The mode and option buttons are clicked in the order given, before any text is typed.
        for (int id : clicks)
            dialog.findViewById(id).performClick();
        ((TextView) dialog.findViewById(ViewIds.macroName)).setText(label);
        ((TextView) dialog.findViewById(ViewIds.macroValue)).setText(value);
        ((TextView) dialog.findViewById(field)).setText(number);
        // Done must both save the macro and remove the "macro" fragment, which the next assertion
        // checks.
        menu(ViewIds.menuDone);
        assertNull(activity.getFragmentManager().findFragmentByTag("macro"));
    }

    @Test
    public void editedMacrosAreSentByTheirButtons() throws Exception {
        service = Host.bindService();
        SerialDevice device = Host.attach(SerialDevice.cdc(), true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        menu(ViewIds.connect);

        // Hex mode turns "41 54 5A" into the three bytes 0x41 0x54 0x5A, read back as "ATZ". The
        // exact match shows that this macro adds no line ending.
        edit(1, "Reset", "41 54 5A", ViewIds.macroPause, "", ViewIds.macroModeHex, ViewIds.macroRepeat1);
        assertEquals("Reset", ((TextView) button(1)).getText().toString());
        button(1).performClick();
        idle();
        assertTrue(device.awaitSent(3, 2000));
        assertEquals("ATZ", device.sentText());

        // chained: repeats every 20 ms until the toggle is pressed again
        edit(2, "Ping", "p", ViewIds.macroPause, "20", ViewIds.macroOption, ViewIds.macroOptionYes);
        ToggleButton toggle = (ToggleButton) button(2);
        toggle.performClick();
        // With a 20 ms pause, sends fall at 0, 20, 40, 60, 80 and 100 ms inside 110 ms of looper
        // time, which gives the six lines checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // A further 100 ms after the second press must add nothing, so the total stays at six.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(toggle.isChecked());
        assertEquals("p\r\n".repeat(6), device.sentText());

        // inserted into the input field: ESC shows as ^[, Send sends the byte
        edit(3, "Esc", "411B42", ViewIds.macroPause, "", ViewIds.macroModeHex, ViewIds.macroRepeat2);
        // This macro fills the input field instead of sending: 0x41 0x1B 0x42 is displayed with
        // ESC in caret form as ^[.
        button(3).performClick();
        TextView input = activity.findViewById(ViewIds.edt_text);
        assertEquals("A^[B", input.getText().toString());
        activity.findViewById(ViewIds.btn_sendButton).performClick();
        idle();
        // Send turns ^[ back into the ESC byte and appends CR LF.
        assertEquals("A\u001bB\r\n", device.sentText());

        // multi-line: one line per line delay, in the charset of Settings
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(StringIds.cfgFontCharsetName), "ISO-8859-1").commit();
        // Counter mode with 100 in macroCounter: the first line goes out at once and each later
        // line follows 100 ms after it.
        edit(4, "Lines", "\u00e4\ntwo", ViewIds.macroCounter, "100", ViewIds.macroModeCounter);
        button(4).performClick();
        // This is checked without draining the looper, so the first line was written during
        // performClick itself.
        assertArrayEquals(new byte[] {(byte) 0xE4, '\r', '\n'}, device.sent());
        // Each read of the device returns only what was sent since the previous read, as the
        // earlier assertions show. At 99 ms the second line is still pending, and it arrives at
        // exactly 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals("", device.sentText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("two\r\n", device.sentText());
    }
}
