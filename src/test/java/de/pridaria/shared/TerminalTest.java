/*
 * Tests the terminal screen of MainActivity against a serial device attached through Host. @Before
 * binds the service, attaches the device, builds the activity and connects, and @After disconnects
 * the service. Data reaches the screen either through device.feed, read on another thread and
 * polled for by await(), or directly through terminal.onSerialRead via received(). send() types
 * into the input and presses Send, while sent() waits for bytes on the device side. set() commits
 * a preference and drains the looper so the terminal sees the change before the next step.
 */
package de.pridaria.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import de.pridaria.serial_usb_terminal.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.donate.StringIds;
import app.donate.ViewIds;
import stubs.device.Host;
import stubs.device.SerialDevice;

/** The terminal's jobs, run from MainActivity with the stand-in device attached. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    ServiceController<SerialService> service;
    SerialDevice device;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SerialTerminalFragment terminal;

    @Before
    public void startConnected() {
        service = Host.bindService();
        device = Host.attach(SerialDevice.cdc(), true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // The fragment is looked up only after idle(), once the transaction that adds it has run.
        terminal = (SerialTerminalFragment) activity.getFragmentManager().findFragmentByTag("terminal");
        // Connects through the menu; menu(int) fails the test if no item handles the id.
        menu(ViewIds.connect);
    }

    @After
    public void disconnect() {
        service.get().disconnect();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    Menu menu() { return ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu(); }

    void menu(int id) {
        assertTrue(menu().performIdentifierAction(id, 0));
        idle();
    }

    TextView view(int id) { return activity.findViewById(id); }

    String shown() { return view(ViewIds.receive_text).getText().toString(); }

    /** Waits until the terminal shows text (data from the device's reader thread). */
    String await(String text) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 s in all, draining the main looper each time
        // so the reader thread's posted updates reach the view. It returns the shown text whether
        // or not the wanted text appeared.
        for (int i = 0; i < 1000 && !shown().contains(text); i++) {
            Thread.sleep(10);
            idle();
        }
        return shown();
    }

    void send(String text) {
        view(ViewIds.edt_text).setText(text);
        activity.findViewById(ViewIds.btn_sendButton).performClick();
        idle();
    }

    void set(int key, String value) {
        // commit() rather than apply(), so the value is written before idle() lets listeners
        // react.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(key), value).commit();
        idle();
    }

    @Test
    public void sendReachesTheDeviceWithLineEnding() throws Exception {
        send("hello");
        // Seven bytes: the five of "hello" plus CR LF.
        assertTrue(device.awaitSent(7, 10000));
        assertEquals("hello\r\n", device.sentText());
        assertTrue(shown().endsWith("hello"));
    }

    @Test
    public void receivedBytesShow() throws Exception {
        device.feed("from device\r\nnext");
        // Received data starts on a new line, hence the leading \n, and the partial line "next" is
        // shown before any line ending arrives.
        assertTrue(await("next").endsWith("\nfrom device\r\nnext"));
    }

    @Test
    public void clearThenUndoRestoresTheText() {
        // Injects data straight into the fragment, skipping both the device and the service.
        terminal.onSerialRead(new java.util.Date(), "some text\r\n".getBytes());
        String before = shown();
        menu(ViewIds.clear);
        assertEquals("", shown());
        // Clear keeps the old text for one undo: the undo item is enabled after clearing and
        // disabled again once used.
        assertTrue(menu().findItem(ViewIds.clear_undo).isEnabled());
        menu(ViewIds.clear_undo);
        assertEquals(before, shown());
        assertFalse(menu().findItem(ViewIds.clear_undo).isEnabled());
    }

    @Test
    public void historyPutsAnEarlierLineIntoTheInput() {
        send("first");
        send("second");
        menu(ViewIds.send_history);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(ViewIds.historyList);
        // RecyclerView creates view holders only after measure and layout, so the list is laid out
        // at 400x400 by hand first.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds "first", so the newest entry is at position 0. Picking an entry fills
        // the input and closes the dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("first", view(ViewIds.edt_text).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveWritesTheShownTextAndShareOffersIt() throws Exception {
        terminal.onSerialRead(new java.util.Date(), "saved line\r\n".getBytes());
        menu(ViewIds.save_data);
        File[] files = activity.getExternalFilesDir(null).listFiles();
        assertEquals(1, files.length);
        // The file holds the shown text without its leading newline, plus a trailing newline.
        assertEquals(shown().substring(1) + "\n", new String(Files.readAllBytes(files[0].toPath())));

        menu(ViewIds.send_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("saved line"));
        // Over 60000 chars the text goes as a cache file through the FileProvider
        received("x".repeat(60000));
        ConfigTest.freshFileProvider();
        menu(ViewIds.send_share);
        // The streamed content equals the shown text minus its leading newline, and the URI's
        // authority is the package name.
        Uri uri = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName(), uri.getAuthority());
        assertEquals(shown().substring(1), new String(activity.getContentResolver().openInputStream(uri).readAllBytes()));
    }

    @Test
    public void loggingWritesTheSessionToAFileInTheFolder() throws Exception {
        File folder = new File(activity.getCacheDir(), "logs");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(StringIds.cfgSaveDirectory), folder.getPath()).commit();
        // Starting the log shows the view item; choosing view then leaves the log toggle
        // unchecked.
        menu(ViewIds.log_toggle);
        assertTrue(menu().findItem(ViewIds.view).isVisible());
        send("out");
        device.feed("in\r\n");
        await("\nin");
        menu(ViewIds.view);
        assertFalse(menu().findItem(ViewIds.log_toggle).isChecked());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // In text mode the log holds the sent line with its CR LF, followed by the received line.
        assertEquals("out\r\nin\r\n", new String(Files.readAllBytes(files[0].toPath())));
        // in hex a send without line ending and the data received after it take a line each
        files[0].delete();
        set(StringIds.cfgDisplayMode, "1");
        set(StringIds.cfgLineEnding, "None");
        // In hex display with no line ending, "ab" is logged as 61 62 and the received "c" as 63
        // on its own line.
        menu(ViewIds.log_toggle);
        send("ab");
        device.feed("c");
        await("63");
        menu(ViewIds.view);
        assertEquals("61 62\n63", new String(Files.readAllBytes(folder.listFiles()[0].toPath())));
        // Open folder: other apps may not show the app's own folder, a picked one they may
        menu(ViewIds.open_folder);
        assertEquals("No app installed to show folder", ShadowToast.getTextOfLatestToast());
        String tree = "content://com.android.externalstorage.documents/tree/primary%3Alogs";
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(StringIds.cfgSaveDirectory), tree).commit();
        menu(ViewIds.open_folder);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.android.externalstorage.documents/tree/primary%3Alogs/document/primary%3Alogs", view.getData().toString());
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, view.getType());
    }

    @Test
    public void serviceKeepsDataWhileDetachedAndItsNotificationDisconnects() throws Exception {
        // While the activity is stopped, reads queue in the service; the loop waits up to about 10
        // s for the fed bytes to be queued. Restarting delivers the queued data to the terminal.
        controller.pause().stop();
        device.feed("while away\r\n");
        for (int i = 0; i < 1000 && service.get().getQueuedBytes() == 0; i++)
            Thread.sleep(10);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue(SerialService.isNotificationChannelEnabled(activity));
        controller.restart().resume();
        idle();
        assertTrue(shown().contains("while away"));

        controller.pause().stop();
        idle();
        notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's first action disconnects: once its PendingIntent is sent, the service
        // has no connection, and the resumed terminal ends with "Disconnected".
        assertEquals("Disconnect", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        idle();
        assertNull(service.get().getConnection());
        controller.restart().resume();
        idle();
        assertTrue(shown().endsWith("Disconnected"));
    }

    // rules the jobs rest on

    byte[] sent() throws InterruptedException {
        // Waits up to 10 s for at least one byte but ignores the result, so a timeout shows up as
        // a short or empty array in the caller's assertion.
        device.awaitSent(1, 10000);
        return device.sent();
    }

    void received(String text) { terminal.onSerialRead(new java.util.Date(), text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)); }

    @Test
    public void lineEndingsIncludingStxEtxAndAuto() throws Exception {
        set(StringIds.cfgBlockDelimiter, "LF");
        // Each case maps a line-ending setting to the bytes sent for "ab": STX/ETX wraps it in
        // 0x02 and 0x03, None adds nothing, and Auto follows the LF receive delimiter.
        String[][] cases = {{"STX/ETX", "\2ab\3"}, {"None", "ab"}, {"Auto (as receive delimiter)", "ab\n"}};
        for (String[] c : cases) {
            set(StringIds.cfgLineEnding, c[0]);
            send("ab");
            assertEquals(c[0], c[1], new String(sent(), "ISO-8859-1"));
        }
        // Choosing the Auto entry stores just "Auto" under the key.
        assertEquals("Auto", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(StringIds.cfgLineEnding), null));
        set(StringIds.cfgBlockDelimiter, "STX/ETX");
        send("ab");
        // With STX/ETX as the receive delimiter, Auto frames the send the same way.
        assertEquals("\2ab\3", new String(sent(), "ISO-8859-1"));
        // with a char delay every byte goes out on its own, char delay apart
        set(StringIds.cfgCharDelay, "5");
        send("cd");
        // With a 5 ms char delay, STX goes out at once and c after 5 ms of looper time. The
        // one-second idle lets d and ETX follow, and awaitSent then waits for those two bytes.
        assertEquals("\2", new String(sent(), "ISO-8859-1"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
        assertEquals("c", new String(sent(), "ISO-8859-1"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(device.awaitSent(2, 10000));
        assertEquals("d\3", new String(sent(), "ISO-8859-1"));
        // The screen shows the sent text once, without the framing bytes.
        assertTrue(shown().endsWith("\ncd"));
    }

    @Test
    public void delimitersSplitLinesAndCrOutsideCrLfShowsAsCaretM() {
        // A lone CR shows as ^M, also when the byte after it arrives in a later read, as with "\r"
        // then "d". A CR LF is kept as \r\n, with the newline of the last line held back until
        // more text comes.
        received("a\rb\r\nc");
        received("\r");
        received("d\r\n");
        assertTrue(shown(), shown().endsWith("\na^Mb\r\nc^Md\r"));
        set(StringIds.cfgBlockDelimiter, "STX/ETX");
        received("\2ef\3\2gh\3");
        // Each STX/ETX frame becomes its own line, without the framing bytes.
        assertTrue(shown(), shown().endsWith("\nef\ngh"));
        set(StringIds.cfgDisplayMode, "1");
        received("\2A\3");
        // Display mode "1" shows every received byte, framing included, as two hex digits
        // separated by spaces.
        assertTrue(shown(), shown().endsWith("\n02 41 03"));
        set(StringIds.cfgDisplayMode, "2");
        set(StringIds.cfgBlockDelimiter, "LF");
        // The timestamp format 'T' is a quoted literal, so the line is prefixed with "T ". In
        // display mode "2", the ESC [31m sequence does not appear in the shown text.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(StringIds.cfgTimestamp), true).putString(activity.getString(StringIds.cfgTimestampFormat), "'T'").commit();
        idle();
        received("\u001b[31mred\n");
        assertTrue(shown(), shown().endsWith("\nT red"));
    }

    @Test
    public void hexInputSendsTheBytesTyped() throws Exception {
        set(StringIds.cfgInputMode, "1");
        view(ViewIds.edt_text).setText("a1 zb");
        // Hex input drops non-hex characters and uppercases the rest: "a1 zb" becomes "A1 B". The
        // lone final digit is sent as the byte 0x0B, followed by CR LF.
        assertEquals("A1 B", view(ViewIds.edt_text).getText().toString());
        activity.findViewById(ViewIds.btn_sendButton).performClick();
        assertArrayEquals(new byte[]{(byte) 0xA1, 0x0B, 13, 10}, sent());
    }

    @Test
    public void utf8SplitAcrossReadsIsJoined() {
        // The UTF-8 sequences for ä (C3 A4) and € (E2 82 AC) are split across reads; the terminal
        // joins them before decoding.
        received("x\u00c3");
        received("\u00a4\u00e2\u0082");
        received("\u00ac\r\n");
        assertTrue(shown(), shown().endsWith("\nx\u00e4\u20ac\r"));
    }

    @Test
    public void scrollbackIsTrimmedToTheLimitOnceTheSlackIsUsed() {
        set(StringIds.cfgScrollbackLimit, "10000");
        received("some text");
        // The text cleared here is kept for undo until trimming happens.
        menu(ViewIds.clear);
        received("x".repeat(6000));
        received("y".repeat(4500));
        // With a 10000 limit, 6000 + 4500 chars plus the leading newline make 10501, which is
        // still kept. Adding 600 more gives 11101, which is cut from the start to exactly 10000,
        // so the text now begins with x.
        assertEquals(10501, shown().length());
        received("z".repeat(600));
        assertEquals(10000, shown().length());
        assertTrue(shown().startsWith("x"));
        // Trimming also discards the text saved by clear, so undo is no longer offered.
        assertFalse(menu().findItem(ViewIds.clear_undo).isEnabled());
    }

    @Test
    public void serviceBufferDropsTheOldestDataAboveItsLimit() {
        controller.pause().stop();
        // Five 30-byte reads against a limit of 100 end with 120 bytes queued and only A's read
        // gone. Whole reads are dropped oldest first, so the queue can stay above the limit.
        service.get().setBufferLimit(100);
        for (char c = 'A'; c <= 'E'; c++)
            service.get().onSerialRead(new java.util.Date(), String.valueOf(c).repeat(30).getBytes());
        assertEquals(120, service.get().getQueuedBytes());
        controller.restart().resume();
        idle();
        assertFalse(shown().contains("AAA"));
        assertTrue(shown().endsWith("\n" + "B".repeat(30) + "C".repeat(30) + "D".repeat(30) + "E".repeat(30)));
    }
}
