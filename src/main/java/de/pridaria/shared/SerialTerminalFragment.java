/*
 * Implements a serial terminal screen on top of SerialService. The fragment binds to the service
 * in onCreate and attaches in onServiceConnected and onStart. Received bytes and status reach it
 * through the SerialListener callbacks, which feed appendReceived, appendSent, appendChars,
 * appendRaw and logMessage; these build spannable text and hand it to commitText, which appends it
 * to the receive view and enforces the scrollback limit. Outgoing data from the input field, macro
 * buttons and block uploads is queued as PendingWrite entries in writeQueue. processWriteQueue
 * drains that queue on the main-thread handler, pacing lines by lineDelay and splitting them into
 * single-byte writes when charDelay is set. onSharedPreferenceChanged rereads all settings at
 * once, and the state it sets (charset, delimiter, lineEnding, displayMode, timestamps, limits) is
 * shared by the send and receive paths; subclasses supply isServiceReady and connectDevice.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import app.ArrayIds;
import app.donate.ArrayUtils;
import app.BoolIds;
import app.donate.DrawableIds;
import app.donate.LayoutIds;
import app.MenuIds;
import app.donate.NavDrawerActivity;
import app.donate.StringIds;
import app.donate.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements the listener interfaces itself, so one instance handles clicks, editor actions,
 * preference changes, the service binding, serial events and upload callbacks; subclasses add only
 * isServiceReady and connectDevice.
 */
public abstract class SerialTerminalFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceConnection, SerialListener, BlockSender.TransferListener {
    /**
     * False means no connection. Pending is set by onConnectState when a connection attempt is
     * reported but not finished, and True when the service reports it connected; onDisconnected
     * returns to False. Sending checks for True, while disconnect and onDestroy act on anything
     * other than False.
     */
    public enum ConnectionState {
        False,
        Pending,
        True
    }

    /**
     * writeFrame and enqueueBytes compare lineEnding by identity (== ETX_BYTES, == CRLF_BYTES), so
     * lineEnding must be one of these very instances, as onSharedPreferenceChanged assigns it; an
     * array with equal bytes would take the plain append path.
     */
    private static final byte[] NUL_BYTES = {0x00};
    private static final byte[] STX_BYTES = {0x02};
    private static final byte[] ETX_BYTES = {0x03};
    private static final byte[] CRLF_BYTES = {0x0D, 0x0A};
    protected static final byte[] LF_BYTES = {0x0A};
    private static final byte[] CR_BYTES = {0x0D};

    // flags: 1 echo, 2 single char, 4 line ending, 8 first char, 0x10 last char, 0x20 new chunk
    static class PendingWrite {
        /**
         * Wait in milliseconds before this entry is sent. processWriteQueue posts the next run
         * after the head entry's delay, and enqueueWrite measures the first entry's delay against
         * the time since lastWriteMillis.
         */
        int delayMillis;
        byte[] data;
        /**
         * Entries with bit 2 are sent by writeNow exactly as they are. Entries without it are
         * whole lines, where bit 4 adds the line ending and bit 1 echoes. Bits 8, 0x10 and 0x20
         * only affect how appendChars draws an echoed byte.
         */
        int flags;
        /**
         * 0 sends the entry once. A positive count is decremented per send and the entry leaves
         * the queue when it reaches 0, so 3 means three sends. -1 is never decremented and repeats
         * until the queue is cleared.
         */
        int repeatCount;
        /**
         * Tag of the button that queued the entry; enableButtons looks for a tagged entry with
         * repeats left to keep that macro the only active one.
         */
        Object tag;

        PendingWrite(int delayMillis, byte[] data, int flags) {
            this.delayMillis = delayMillis;
            this.data = data;
            this.flags = flags;
        }
    }

    /**
     * Holds decoding state for text split across writes or received blocks. utf8Pending keeps the
     * lead bytes of an echoed multi-byte char for appendChars. pendingLineBytes and pendingCount
     * keep the incomplete UTF-8 tail of a received block and how many placeholder chars were shown
     * for it. lastByte records a received CR at a block end in CR+LF mode.
     */
    static class DecodeState {
        byte[] utf8Pending = null;
        byte[] pendingLineBytes = null;
        int pendingCount = 0;
        byte lastByte = 0;

        /**
         * Used when the whole context changes: a whole line is sent, the screen is cleared or the
         * connection ends.
         */
        void resetAll() {
            resetPending();
            resetLine();
        }

        /**
         * Drops only the echoed-byte sequence; appendReceived does this before each batch and
         * appendChars at a new chunk.
         */
        void resetPending() {
            utf8Pending = null;
        }

        /**
         * Drops the received-line state; called at each new received line and before each
         * single-byte write.
         */
        void resetLine() {
            pendingLineBytes = null;
            pendingCount = 0;
            lastByte = 0;
        }
    }

    /**
     * Lines sent from the input field and macros, offered again by the send history menu; enabled
     * only while connected.
     */
    private SendHistory sendHistory = new SendHistory();
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. The send paths check
     * it, but callbacks such as onConnectionState expect it to be set.
     */
    protected SerialService serialService;
    protected ConnectionState connectionState = ConnectionState.False;
    private Charset charset = Charset.defaultCharset();
    /**
     * True when output owes a newline before its next text. It starts true, so the first output
     * begins with '\n'. For that reason save and share skip the first char of the view and append
     * a newline when one is still owed.
     */
    private boolean newLinePending = true;
    /**
     * Set for each created view; commitText scrolls to the end once and then clears it.
     */
    private boolean scrollPending = true;
    /**
     * A single shared Runnable, so clearWriteQueue can cancel every posted run with
     * removeCallbacks.
     */
    Runnable queueRunner = () -> processWriteQueue();
    private DecodeState decodeState = new DecodeState();
    /**
     * Time of the last send. enqueueWrite and enqueueText compare against it to honour the delay,
     * and a looping macro sets it to 0 so its first send is not held back.
     */
    protected long lastWriteMillis = 0;
    private int textColor = Color.LTGRAY;
    /**
     * Maximum chars kept in the receive view; 0 means unlimited.
     */
    private int scrollbackLimit = 0;
    /**
     * Extra chars allowed past scrollbackLimit before commitText trims, so trimming happens in
     * batches. The service buffer limit is set to the sum of both.
     */
    private int bufferSlack = 1024;
    /**
     * Loaded from preferences in onSharedPreferenceChanged so each hint is shown only once.
     */
    private boolean overflowHintShown;
    private boolean highlightHintShown;
    /**
     * Scroll-to-end setting: when set, each commit removes the selection and the view uses bottom
     * gravity.
     */
    private boolean clearSelection = true;
    private boolean localEcho = false;
    private boolean clearInputAfterSend = false;
    private boolean keepScreenOn = false;
    /**
     * 0 shows text with control chars encoded, 1 shows hex, and 2 passes received lines through
     * the highlighter; other values show decoded text as is.
     */
    private int displayMode = 0;
    private int inputMode = 0;
    /**
     * Null when timestamps are off; otherwise the configured pattern plus a trailing space.
     */
    SimpleDateFormat timestampFormat = null;
    private int debugLevel = 0;
    /**
     * Both in milliseconds. lineDelay paces queued lines, and a nonzero charDelay makes
     * processWriteQueue send each byte as its own write.
     */
    private int lineDelay = 0;
    private int charDelay = 0;

    /**
     * Text removed by the clear action; dropped as soon as commitText trims the view.
     */
    private CharSequence undoText;
    /**
     * The view's text builder, captured in onStop and restored by onStart when the view has been
     * recreated.
     */
    private SpannableStringBuilder savedText;
    /**
     * Non-null only while onStart's attach step runs. During that step the append methods build
     * into it instead of a new builder, and commitText only trims it rather than writing to the
     * view, so the attached output is committed in one piece.
     */
    private SpannableStringBuilder partialText;

    /**
     * Transformations for the proportional and the monospace font; onSharedPreferenceChanged picks
     * one for the receive view.
     */
    private SpaceChars.SpaceAndHyphenToNbspMethod plainTransformation = new SpaceChars.SpaceAndHyphenToNbspMethod();
    private SpaceChars.SpaceToNbspMethod monospaceTransformation = new SpaceChars.SpaceToNbspMethod();

    /**
     * Main-looper handler for paced writes, retries and deferred work.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private AnsiParser highlighter = new AnsiParser();
    /**
     * FIFO of PendingWrite entries. The head is the entry sent next, and retries and per-byte
     * splits are pushed to the front.
     */
    private ArrayDeque writeQueue = new ArrayDeque<>();

    /**
     * Macro buttons created in onCreateView, holding both the normal and the toggle variant of
     * each slot.
     */
    private ArrayList buttonList = new ArrayList<>();
    public BlockSender.TransferSettings uploadRequest = new BlockSender.TransferSettings();
    protected BlockSender fileUploader;

    /**
     * Bytes appended to sent lines, or null for none; assigned only from the constants above.
     */
    protected byte[] lineEnding;
    /**
     * delimiter splits received blocks into lines, with -128 meaning none. trailingDelimiter is
     * 0x0D only in CR+LF mode, where lines split on LF.
     */
    private byte delimiter, trailingDelimiter;
    protected TimestampedWriter logWriter;
    private MenuItem connectItem, logItem, sendItem, undoItem, logToggleItem;

    protected TextView inputField;
    private TextView receiveView;
    private ImageButton sendButton;
    private View progressLayout;
    private View cancelButton;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private TextView loadingLabel;
    private ProgressBar loadingBar;
    private SerialTextUtil.HexTextWatcher hexWatcher;

    /**
     * Writes the exported configuration text to the document the user created (request code 3),
     * through a write-mode file descriptor; success and failure are both reported in the terminal.
     */
    private void exportConfiguration(Uri uri) {
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            String properties = new ConfigManager(getActivity()).exportConfig();
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
            fileOutputStream.write(properties.getBytes());
            fileOutputStream.close();
            descriptor.close();
            logMessage(new Date(), "Exported configuration to file", null);
        } catch (Exception e) {
            logMessage(new Date(), "Export configuration failed", e);
        }
    }

    /**
     * Reads the chosen document fully in 1024-char chunks, then hands the text to
     * ConfigManager.importConfig. Import messages go through logMessage, which renders HTML, so
     * newlines become <br>. The last argument is true only when the stored debug level is above
     * zero.
     */
    private void importConfiguration(Uri uri) {
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            StringBuilder properties = new StringBuilder();
            char[] buffer = new char[1024];
            InputStreamReader reader = new InputStreamReader(resolver.openInputStream(uri));
            while (true) {
                int len = reader.read(buffer, 0, 1024);
                if (len < 0) {
                    break;
                }
                properties.append(buffer, 0, len);
            }
            reader.close();
            ConfigManager cm = new ConfigManager(getActivity());
            ConfigManager.ImportReporter reporter = (message) -> {
                logMessage(new Date(), message.replace("\n", "<br>"), null);
            };
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            cm.importConfig(properties.toString(), "file", reporter, sharedPreferences.getInt(getString(StringIds.cfgDebugLevel), 0) > 0);
        } catch (Exception e) {
            logMessage(new Date(), "Import configuration failed", e);
        }
    }

    /**
     * Shows the save folder dialog; while logging it also names the current log file. The neutral
     * button opens the directory chooser with this fragment.
     */
    private void showLogFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (logWriter != null) {
            builder.setMessage(SerialTextUtil.htmlToSpanned(getString(StringIds.msgCurrentLogFolder) + getString(StringIds.msgCurrentLogFile) + StorageUtil.getDisplayPath(getActivity(), logWriter.directory) + "/" + logWriter.fileName));
        } else {
            builder.setMessage(SerialTextUtil.htmlToSpanned(getString(StringIds.msgCurrentLogFolder)));
        }
        builder.setNeutralButton(StringIds.msgSetFolder, (dialog, whichButton) -> {
            dialog.dismiss();
            SaveDirectoryPreference.showDirectoryDialog(getActivity(), this);
        });
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * The menu item's checked state is the logging state. Stopping removes the writer as the
     * service's data sink before closing it, then forgets it. Starting creates a file in the
     * configured save folder and configures the writer with the current timestamp, line ending,
     * echo, delimiter and display settings; only then is it installed as sink. A failure while
     * starting undoes both steps.
     */
    private void toggleLogging(MenuItem item) {
        if (item.isChecked()) {
            try {
                serialService.setDataSink(null);
                logWriter.close();
            } catch (Exception e) {
                Log.d("TerminalFragment", " stop logging:\n" + e);
            }
            // Reads the file name before logWriter is set to null.
            showToast("Stopped logging to " + logWriter.fileName);
            logWriter = null;
            item.setChecked(false);
        } else {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String dirUri = sharedPreferences.getString(getString(StringIds.cfgSaveDirectory), StorageUtil.getDefaultDirectory(getActivity()));
                StorageUtil.OutputFileHandle handle = StorageUtil.createOutputFile(getActivity(), dirUri);
                logWriter = new TimestampedWriter(handle);
                logWriter.configure(timestampFormat, lineEnding, localEcho, delimiter, displayMode);
                serialService.setDataSink(logWriter);
                showToast("Started logging to " + logWriter.fileName);
                item.setChecked(true);
            } catch (Exception e) {
                serialService.setDataSink(null);
                if (logWriter != null) {
                    try {
                        logWriter.close();
                    } catch (IOException ignored) {
                    }
                }
                logWriter = null;
                showToast("Could not start logging: " + e.getMessage());
            }
        }
        // The separate stop-logging menu item is visible only while a log is open; selecting it
        // runs this method with the toggle item.
        logItem.setVisible(logWriter != null);
    }

    /**
     * Reached from onSerialIoError with a LoggingException. The writer is detached and closed and
     * the reason logged, with any failure in these steps ignored; then the menu toggle is
     * unchecked.
     */
    private void onLoggingFailed(Exception e) {
        try {
            serialService.setDataSink(null);
            logWriter.close();
            logMessage(new Date(), "Logging terminated", e);
        } catch (Exception ignored) {
        }
        logWriter = null;
        logToggleItem.setChecked(false);
    }

    /**
     * Draws one byte from a per-byte write (flag 2) as echo. In hex mode the byte is shown as hex,
     * preceded by a space unless it starts the line. In text mode a new-chunk byte (STX or a
     * line-ending byte) is not drawn; it only drops a pending UTF-8 sequence. The last byte sets
     * newLinePending, so the line break appears before the next output.
     */
    private void appendChars(Date timestamp, byte[] data, boolean isFirstChar, boolean isLastChar, boolean newChunk) {
        SpannableStringBuilder msg = partialText != null ? partialText : new SpannableStringBuilder();
        CharSequence chunk;
        if (newLinePending) {
            msg.append('\n');
            newLinePending = false;
        }
        // Only the first byte of a line gets a timestamp.
        if (isFirstChar && timestampFormat != null) {
            appendTimestamp(msg, timestamp);
        }
        if (displayMode == 1) {
            StringBuilder sb = new StringBuilder(3);
            SerialTextUtil.appendHex(sb, data);
            if (!isFirstChar) {
                sb.insert(0, ' ');
            }
            chunk = sb.toString();
        } else if (newChunk) {
            decodeState.resetPending();
            chunk = null;
        } else {
            // UTF-8 decoding across writes
            chunk = new String(data, charset);
            // With the default charset (UTF-8 on Android), a lead byte alone decodes to U+FFFD, so
            // it is shown as that placeholder and kept. Each following byte joins the kept bytes.
            // While the helper returns an incomplete tail, placeholders accumulate; once it
            // returns null, one placeholder per kept byte is deleted from the view and the joined
            // bytes are decoded. If the helper behaves so for E2 82 AC, two placeholders appear,
            // then the third byte replaces both with the euro sign.
            if (charset.equals(Charset.defaultCharset()) && chunk.length() > 0 && chunk.charAt(0) == '\uFFFD') {
                if (decodeState.utf8Pending == null) {
                    decodeState.utf8Pending = data;
                } else {
                    byte[] oldData = decodeState.utf8Pending;
                    byte[] data2 = new byte[oldData.length + 1];
                    System.arraycopy(oldData, 0, data2, 0, oldData.length);
                    System.arraycopy(data, 0, data2, decodeState.utf8Pending.length, 1);
                    decodeState.utf8Pending = SerialTextUtil.getIncompleteUtf8Tail(data2);
                    if (decodeState.utf8Pending == null) {
                        // sequence complete: remove the chars already shown and decode the bytes together
                        Editable text = receiveView.getEditableText();
                        if (text != null) {
                            // Deleting from the view works because each earlier byte was committed
                            // by its own call; Math.max keeps the range valid if the view holds
                            // fewer chars.
                            text.delete(Math.max(0, text.length() - oldData.length), text.length());
                        }
                        chunk = new String(data2, charset);
                    }
                }
            }
            // A byte that decodes to nothing still shows one replacement char.
            if (chunk.length() == 0) {
                chunk = "\uFFFD";
            }
            if (displayMode == 0) {
                // Mode 0 turns control chars into visible text, as appendReceived does for
                // received data.
                chunk = SerialTextUtil.encodeControlChars(chunk, false);
            } else if (charset != Charset.defaultCharset()) {
                // show SUB (0x1A) as replacement char for non-default charsets
                chunk = chunk.toString().replace('\032', '\uFFFD');
            }
        }
        if (chunk != null) {
            int charcount = msg.length();
            msg.append(chunk);
            // Echoed text is light blue, while onCreateView sets the view's own text color to
            // green for received data.
            msg.setSpan(new ForegroundColorSpan(Colors.colorLightBlue), charcount, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commitText(msg);
        // The last byte ends the echoed line only when a line ending is configured.
        if (isLastChar && lineEnding != null) {
            newLinePending = true;
        }
    }

    /**
     * Central commit step with three cases. A normal builder is appended to the view. Null only
     * removes the selection and performs a pending scroll, which undo relies on. The attach
     * builder partialText is only trimmed and stays out of the view until onStart commits it.
     */
    private void commitText(SpannableStringBuilder msg) {
        if (msg == null || msg != partialText) {
            int trimmed = 0;
            // With scroll-to-end on, any selection is removed before text is added.
            if (clearSelection && receiveView.getSelectionEnd() != -1) {
                CharSequence text = receiveView.getText();
                if (text instanceof Spannable) {
                    Selection.removeSelection((Spannable) text);
                }
            }
            if (msg != null) {
                try {
                    // A single builder at or above the limit replaces the whole view instead of
                    // being appended and then trimmed.
                    if (scrollbackLimit != 0 && msg.length() >= scrollbackLimit) {
                        // special handling for huge block
                        receiveView.setText("");
                        trimmed = 1;
                    }
                    receiveView.append(msg);
                    // Trims only once the view exceeds limit plus slack, then cuts back to exactly
                    // the limit. With a limit of 10000 and slack of 1024, text grows to 11024
                    // chars and then drops the oldest 1024 at once.
                    if (scrollbackLimit != 0 && receiveView.length() >= scrollbackLimit + bufferSlack) {
                        Editable editable = receiveView.getEditableText();
                        editable.delete(0, receiveView.length() - scrollbackLimit);
                        trimmed = 1;
                    }
                    // After any trim the overflow hint is shown once, and the undo text is dropped
                    // with its menu item disabled.
                    if (trimmed != 0) {
                        if (!overflowHintShown) {
                            overflowHintShown = true;
                            showHint(getString(StringIds.cfgHintOverflowShown), getString(StringIds.msgHintOverflow));
                        }
                        if (undoText != null) {
                            undoText = null;
                            undoItem.setEnabled(false);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    if (clearSelection) {
                        CharSequence spannable = receiveView.getText();
                        if (spannable instanceof Spannable) {
                            Selection.removeSelection((Spannable) spannable);
                        }
                    }
                }
            }
            if (scrollPending) {
                // Posted so the scroll runs after the view has laid out the new text.
                handler.post(() -> receiveView.bringPointIntoView(receiveView.getText().length()));
                scrollPending = false;
            }
        } else {
            // text collected while attaching: keep only the last scrollbackLimit chars
            if (scrollbackLimit != 0 && msg.length() >= scrollbackLimit + bufferSlack) {
                msg.delete(0, msg.length() - scrollbackLimit);
            }
        }
    }

    /**
     * Saves the view text to a new file in the save folder. Byte 0 is skipped because the view
     * text begins with the newline owed at start, and a newline still owed is written at the end.
     * The text is encoded with the platform default charset.
     */
    private void saveDataToFile() {
        if (receiveView.getText().length() == 0) {
            showToast("No data");
            return;
        }
        try {
            byte[] bytes = receiveView.getText().toString().getBytes();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String dirUri = sharedPreferences.getString(getString(StringIds.cfgSaveDirectory), StorageUtil.getDefaultDirectory(getActivity()));
            StorageUtil.OutputFileHandle handle = StorageUtil.createOutputFile(getActivity(), dirUri);
            if (bytes.length > 1) {
                handle.outputStream.write(bytes, 1, bytes.length - 1);
            }
            if (newLinePending) {
                handle.outputStream.write('\n');
            }
            handle.outputStream.close();
            showToast("Saved " + handle.fileName);
        } catch (Exception e) {
            showToast("Could not save file: " + e.getMessage());
        }
    }

    /**
     * Used by sendBlock for upload blocks: no echo, paced by lineDelay like typed lines.
     */
    private boolean queueBytes(View sender, byte[] data, boolean addEOL, boolean echo) {
        return enqueueWrite(sender, data, addEOL, echo, lineDelay, 0);
    }

    /**
     * Queues one line entry and starts sending if the queue was idle. Nothing is queued when the
     * data is empty and no line ending would be added. If the last send is at least delayMillis
     * ago, the entry is sent at once and the send result returned. Otherwise the runner is posted
     * for the remaining time: a 100 ms delay 30 ms after the last write waits 70 ms. A busy queue
     * needs no post, because its pending run will reach the entry.
     */
    private boolean enqueueWrite(View sender, byte[] data, boolean addEOL, boolean echo, int delayMillis, int repeatCount) {
        if (data.length == 0 && (!addEOL || lineEnding == null)) {
            showToast("No value");
            return false;
        }
        boolean queueBusy = false;
        if (!writeQueue.isEmpty()) {
            queueBusy = true;
        }
        long elapsed = System.currentTimeMillis() - lastWriteMillis;
        int flags = addEOL ? 4 : 0;
        if (echo) {
            flags |= 1;
        }
        PendingWrite ce = new PendingWrite(delayMillis, data, flags);
        ce.repeatCount = repeatCount;
        // A toggle (looping macro) stays checked while every other macro is disabled; any other
        // sender is disabled until the queue drains.
        if (sender != null) {
            ce.tag = sender.getTag();
            if (sender instanceof ToggleButton) {
                disableOtherMacros(ce.tag);
            } else {
                disableView(sender);
            }
        }
        writeQueue.add(ce);
        if (!queueBusy) {
            if (elapsed >= delayMillis) {
                return processWriteQueue();
            }
            handler.postDelayed(queueRunner, delayMillis - elapsed);
        }
        return true;
    }

    /**
     * Sends the head entry and schedules the next one. Without a ready service it retries every 10
     * ms. Single-byte entries are removed and sent as they are. Line entries are counted down per
     * repeat and either sent whole by writeFrame or, with charDelay set, split by enqueueBytes
     * into byte entries in front of the queue, the first of which is sent at once. A failed send
     * clears the whole queue.
     */
    private boolean processWriteQueue() {
        PendingWrite ce = (PendingWrite) writeQueue.peek();
        if (ce == null) {
            return false;
        }
        if (!isServiceReady()) {
            handler.postDelayed(queueRunner, 10);
            return true;
        }
        boolean success;
        // Set before sending, so the next delay counts from this write.
        lastWriteMillis = System.currentTimeMillis();
        boolean addEOL = false, echo = false;
        if ((ce.flags & 2) != 0) {
            writeQueue.remove();
            success = writeNow(ce);
        } else {
            addEOL = (ce.flags & 4) != 0;
            echo = (ce.flags & 1) != 0;
            if (ce.repeatCount > 0) {
                ce.repeatCount--;
            }
            if (ce.repeatCount == 0) {
                writeQueue.remove(); // remove only when no repeats are left
            }
            if (charDelay == 0) {
                success = writeFrame(ce.data, addEOL, echo);
            } else {
                // The split entries sit in front of a still-repeating line entry, so all bytes of
                // one repeat go out before the next repeat starts.
                enqueueBytes(ce.data, addEOL, echo);
                PendingWrite pendingWrite = (PendingWrite) writeQueue.remove();
                success = writeNow(pendingWrite);
            }
        }
        if (!success) {
            writeQueue.clear();
        }
        // When the queue drains, an active upload is asked for its next block, which comes back
        // through sendBlock; otherwise the buttons disabled for the send are enabled again.
        // Remaining entries run after the head entry's own delay, such as charDelay between bytes.
        ce = (PendingWrite) writeQueue.peek();
        if (ce == null) {
            if (fileUploader != null) {
                fileUploader.sendNextBlock();
            } else {
                enableButtons();
            }
        } else {
            handler.postDelayed(queueRunner, ce.delayMillis);
        }
        return success;
    }

    /**
     * Sends a single-byte entry. The received-line state is reset first, because the merging in
     * appendReceived deletes chars from the end of the view, where echoed output may now sit.
     */
    private boolean writeNow(PendingWrite ce) {
        if (connectionState != ConnectionState.True || serialService == null) {
            showToast("Serial device not connected");
            return false;
        }
        decodeState.resetLine();
        Date now = new Date();
        if ((ce.flags & 1) != 0) {
            // When serialService.isAttached() is true the echo is drawn here; otherwise it goes to
            // serialService.write with the entry's flags, the form in which onDumpBuffers hands
            // echoes back to appendSent.
            if (serialService.isAttached()) {
                appendChars(now, ce.data, (ce.flags & 8) != 0, (ce.flags & 0x10) != 0, (ce.flags & 0x20) != 0);
            } else {
                serialService.write(now, ce.data, ce.flags);
            }
        }
        try {
            serialService.sendData(now, ce.data);
        } catch (InterruptedIOException beforeWrite) {
            // queue the bytes not yet transferred again
            Log.d("TerminalFragment", "retry char: " + beforeWrite.getMessage());
            // Only the untransferred part goes back to the front of the queue, as a flag-2 entry
            // with no delay and no echo, and the send still counts as successful.
            byte[] data2 = new byte[ce.data.length - beforeWrite.bytesTransferred];
            System.arraycopy(ce.data, beforeWrite.bytesTransferred, data2, 0, data2.length);
            writeQueue.addFirst(new PendingWrite(0, data2, 2));
        } catch (Exception e) {
            // Any other failure ends the connection: through disconnect while attached, otherwise
            // through the service's own error handling. The false result then clears the queue.
            if (serialService.isAttached()) {
                disconnect(new Date(), "Connection lost", new WrappedIOException(e));
            } else {
                serialService.onSerialIoError(new Date(), new WrappedIOException(e));
            }
            return false;
        }
        return true;
    }

    /**
     * Sends a whole line at once and resets both decode states. With STX/ETX the data is wrapped,
     * so 41 42 becomes 02 41 42 03; any other ending is appended, so CR+LF gives 41 42 0D 0A.
     */
    private boolean writeFrame(byte[] data, boolean addEOL, boolean echo) {
        if (connectionState != ConnectionState.True || serialService == null) {
            showToast("Serial device not connected");
            return false;
        }
        decodeState.resetAll();
        byte[] rawData = data;
        // append line ending, STX/ETX wraps the data
        if (addEOL && lineEnding != null) {
            if (lineEnding == ETX_BYTES) {
                byte[] data2 = new byte[data.length + 2];
                System.arraycopy(STX_BYTES, 0, data2, 0, 1);
                System.arraycopy(data, 0, data2, 1, data.length);
                System.arraycopy(ETX_BYTES, 0, data2, data.length + 1, 1);
                rawData = data2;
            } else {
                byte[] data2 = new byte[data.length + lineEnding.length];
                System.arraycopy(data, 0, data2, 0, data.length);
                System.arraycopy(lineEnding, 0, data2, data.length, lineEnding.length);
                rawData = data2;
            }
        }
        Date now = new Date();
        if (echo) {
            if (serialService.isAttached()) {
                // Hex mode echoes the bytes as sent, framing included; text modes echo only the
                // data and rely on appendRaw's line break.
                appendRaw(now, (displayMode == 1) ? rawData : data, addEOL);
            } else {
                int flags = addEOL ? 4 : 0;
                serialService.write(now, (displayMode == 1) ? rawData : data, flags);
            }
        }
        boolean success = true;
        try {
            serialService.sendData(now, rawData);
        } catch (InterruptedIOException beforeWrite) {
            // queue the bytes not yet transferred again
            Log.d("TerminalFragment", "retry line: " + beforeWrite.getMessage());
            // The rest of the framed bytes is queued with flags 0, as a line without ending or
            // echo, since the ending is already inside it.
            byte[] data2 = new byte[rawData.length - beforeWrite.bytesTransferred];
            System.arraycopy(rawData, beforeWrite.bytesTransferred, data2, 0, data2.length);
            writeQueue.addFirst(new PendingWrite(0, data2, 0));
        } catch (Exception e) {
            if (serialService.isAttached()) {
                disconnect(new Date(), "Connection lost", new WrappedIOException(e));
            } else {
                serialService.onSerialIoError(new Date(), new WrappedIOException(e));
            }
            success = false;
        }
        return success;
    }

    /**
     * Splits a line into single-byte entries paced by charDelay and puts them at the head of the
     * queue in order. For "AB" with CR+LF and echo, the entries are A (0x0B), B (0x03), CR (0x23)
     * and LF (0x33). Every entry has bit 2, plus bit 1 with echo; ending bytes carry 0x20; the
     * first has 8 and no delay, and the last has 0x10. STX/ETX adds an STX entry first.
     */
    private void enqueueBytes(byte[] data, boolean addEOL, boolean echo) {
        ArrayDeque arrayDeque = new ArrayDeque(data.length + 2);
        int flags = echo ? 3 : 2;
        if (addEOL && (lineEnding == ETX_BYTES)) {
            arrayDeque.add(new PendingWrite(charDelay, STX_BYTES, flags | 0x20));
        }
        for (byte ch : data) {
            arrayDeque.add(new PendingWrite(charDelay, new byte[]{ch}, flags));
        }
        if (addEOL && lineEnding != null) {
            flags |= 0x20;
            if (lineEnding == CRLF_BYTES) {
                arrayDeque.add(new PendingWrite(charDelay, CR_BYTES, flags));
                arrayDeque.add(new PendingWrite(charDelay, LF_BYTES, flags));
            } else {
                arrayDeque.add(new PendingWrite(charDelay, lineEnding, flags));
            }
        }
        ((PendingWrite) arrayDeque.getFirst()).delayMillis = 0;
        ((PendingWrite) arrayDeque.getFirst()).flags |= 8; // first char
        ((PendingWrite) arrayDeque.getLast()).flags |= 0x10; // last char
        // Walking backwards and adding each entry to the front keeps the original order ahead of
        // older entries.
        Iterator it = arrayDeque.descendingIterator();
        while (it.hasNext()) {
            writeQueue.addFirst(it.next());
        }
    }

    /**
     * Queues a multi-line macro as one line entry per '\n'-separated part; each part is added to
     * the history and shares the macro's line delay and the sender's tag. The -1 split limit keeps
     * empty trailing parts: "a\nb\n" gives "a", "b" and "", and the last sends only the line
     * ending. The first send waits for lineDelay since the last write, the later ones for
     * delayMillis.
     */
    private void enqueueText(View sender, String string, boolean addEOL, boolean echo, int delayMillis) {
        if (string.length() == 0 && (!addEOL || lineEnding == null)) {
            showToast("No value");
            return;
        }
        boolean queueBusy = false;
        if (!writeQueue.isEmpty()) {
            queueBusy = true;
        }
        long elapsed = System.currentTimeMillis() - lastWriteMillis;
        int flags = addEOL ? 4 : 0;
        if (echo) {
            flags |= 1;
        }
        String[] arr = string.split("\n", -1);
        for (String str : arr) {
            sendHistory.addToHistory(str);
            PendingWrite ce = new PendingWrite(delayMillis, str.getBytes(charset), flags);
            if (sender != null) {
                ce.tag = sender.getTag();
            }
            writeQueue.add(ce);
        }
        if (sender != null) {
            if (sender instanceof ToggleButton) {
                disableOtherMacros(sender.getTag());
            } else {
                disableView(sender);
            }
        }
        if (!queueBusy) {
            if (elapsed >= lineDelay) {
                processWriteQueue();
            } else {
                handler.postDelayed(queueRunner, lineDelay - elapsed);
            }
        }
    }

    /**
     * Shares the view text through a chooser. Up to 60000 chars the text goes as EXTRA_TEXT.
     * Longer text is written to a file in the cache's share folder and passed as a FileProvider
     * stream with read permission; if writing fails it falls back to EXTRA_TEXT. Both paths skip
     * the leading newline and add one still owed, and request code 1 lets onActivityResult delete
     * the files.
     */
    private void shareOutput() {
        if (receiveView.getText().length() == 0) {
            showToast("No data");
            return;
        }
        Date timeStamp = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        String subject = getString(StringIds.fileTerminalOutput) + " " + dateFormat.format(timeStamp);
        CharSequence spannableTxt = receiveView.getText();
        Uri uri = null;
        // the leading newline of the text is skipped
        if (spannableTxt.length() > 60000) {
            try {
                new File(getActivity().getCacheDir(), "share").mkdirs();
                File file = new File(getActivity().getCacheDir(), "share/" + StorageUtil.makeFileName(timeStamp, 0));
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] spannableAsByte = spannableTxt.toString().getBytes();
                if (spannableAsByte.length > 1) {
                    fileOutputStream.write(spannableAsByte, 1, spannableAsByte.length - 1);
                }
                if (newLinePending) {
                    fileOutputStream.write('\n');
                }
                fileOutputStream.close();
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
            } catch (Exception e) {
                showToast("Could not save temporary file." + "\n\n" + e.toString());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            StringBuilder sb = new StringBuilder(spannableTxt.length());
            if (spannableTxt.length() > 1) {
                sb.append(spannableTxt, 1, spannableTxt.length());
            }
            if (newLinePending) {
                sb.append('\n');
            }
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        }
        startActivityForResult(Intent.createChooser(intent, "Share data"), 1);
    }

    private void openLogFolder() {
        // Only a folder picked through the document tree can be shown by other apps.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value is a URI string. Only content URIs from the tree picker are opened, as
        // a directory document built from the tree; any other URI, or no app to handle it, ends
        // with the toast.
        Uri uri = Uri.parse(sharedPreferences.getString(getString(StringIds.cfgSaveDirectory), StorageUtil.getDefaultDirectory(getActivity())));
        if (StorageUtil.isContentUri(uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)), DocumentsContract.Document.MIME_TYPE_DIR);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        showToast("No app installed to show folder");
    }

    private void cancelUpload() {
        finishUpload("Upload canceled", null);
    }

    /**
     * Ends an upload or just restores the UI: buttons are enabled and progress is hidden. A
     * message is logged only when an upload was active or an exception is given, so disconnect's
     * cancel stays silent when nothing runs. An active uploader is detached after the connection
     * is told state false, reversing the true that onDone sends for modes other than 1.
     */
    private void finishUpload(String message, Exception e) {
        enableButtons();
        progressLayout.setVisibility(View.GONE);
        if (fileUploader != null || e != null) {
            logMessage(new Date(), message, e);
        }
        if (fileUploader != null) {
            try {
                serialService.getConnection().onStateChanged(false);
            } catch (Exception ignored) {
            }
            fileUploader.detach();
            fileUploader = null;
        }
    }

    /**
     * The upload menu item toggles: it cancels a running upload, or shows the file picker with
     * this fragment as listener.
     */
    private void toggleUpload() {
        if (fileUploader != null) {
            cancelUpload();
        } else {
            BlockSender.FilePickerDialog fileDialog = new BlockSender.FilePickerDialog(uploadRequest, this);
            fileDialog.show(getActivity().getFragmentManager(), "fileUpload");
        }
    }

    /**
     * Timestamps use the theme's default text color captured in onCreateView, and the highlighter
     * is reset at each one.
     */
    private void appendTimestamp(SpannableStringBuilder spn, Date date) {
        int pos = spn.length();
        spn.append(timestampFormat.format(date));
        spn.setSpan(new ForegroundColorSpan(textColor), pos, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        highlighter.reset();
    }

    /**
     * Request code 3 routes the created document to exportConfiguration.
     */
    private void startCreateDocument() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, getString(StringIds.configFileName));
        startActivityForResult(intent, 3);
    }

    /**
     * Request code 4 routes the chosen document to importConfiguration.
     */
    private void startOpenDocument() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, getString(StringIds.configFileName));
        startActivityForResult(intent, 4);
    }

    // methods for use in Fragment implementations
    protected void onConnectState(Date timestamp, boolean connected, SerialConnection connection) {
        // If connected is true while pending, the connection is complete. If connected is
        // false, a connection to another device is still being made.
        logMessage(timestamp,
                (connected && connectionState == ConnectionState.Pending
                        ? "Connected"
                        : (connected
                        ? "Connected to " + (connection != null ? connection.getDeviceAddress() : "???")
                        : "Connecting to " + (connection != null ? connection.getDeviceAddress() : "???") + " ..."))
                , null);
        // The log text above was chosen from the state before this line: connected after Pending
        // reads "Connected", connected otherwise names the device, and not connected means
        // connecting. Any report makes the state True or Pending; only onDisconnected returns it
        // to False.
        connectionState = connected ? ConnectionState.True : ConnectionState.Pending;
        connectItem.setIcon(DrawableIds.ic_indeterminate_check_box_white_24dp);
        if (connectionState == ConnectionState.True) {
            sendItem.setEnabled(true);
            sendHistory.setEnabled(true);
        }
        // Added here on every connect report; onDisconnected clears the flag.
        if (keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void disableView(View view) {
        view.setEnabled(false);
        // Alpha 64 dims an image button to show it is disabled.
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageAlpha(64);
        }
    }

    protected void disableButtons() {
        // A null tag equals no button tag, so every macro is disabled.
        disableOtherMacros(null);
    }

    /**
     * Disables every macro button except those whose tag equals exceptTag, and keeps a matching
     * toggle checked to show its loop is running. The normal and toggle button of a slot share a
     * tag, so both stay enabled. The send button is always disabled, with the send icon when the
     * service is ready and the other icon otherwise.
     */
    protected void disableOtherMacros(Object exceptTag) {
        for (Object value : buttonList) {
            View view = (View) value;
            if (!view.getTag().equals(exceptTag)) {
                view.setEnabled(false);
            } else {
                if (view instanceof ToggleButton) {
                    ToggleButton toggleButton = (ToggleButton) view;
                    if (!toggleButton.isChecked()) {
                        toggleButton.setChecked(true);
                    }
                }
            }
        }
        sendButton.setEnabled(false);
        sendButton.setImageAlpha(64);
        sendButton.setImageResource(isServiceReady() ? DrawableIds.ic_send_white_24dp : DrawableIds.baseline_cached_24);
    }

    /**
     * Disconnects the service, blocks sending, cancels an upload and drops queued writes and
     * decode state. onDisconnected then sets the state to False, and finally the buttons are
     * re-enabled, which enableButtons does only when the subclass reports the service ready.
     */
    protected void disconnect(Date timestamp, String message, Exception e) {
        if (serialService != null) {
            serialService.disconnect();
        }
        if (sendItem != null) {
            sendItem.setEnabled(false);
        }
        sendHistory.setEnabled(false);
        cancelUpload();
        clearWriteQueue();
        decodeState.resetAll();
        onDisconnected(timestamp, message, e);
        enableButtons();
    }

    /**
     * Overridable; by default it logs "Disconnected" when no message is given, resets the connect
     * icon, clears keep-screen-on and sets the state to False.
     */
    protected void onDisconnected(Date time, String message, Exception e) {
        logMessage(time, message == null ? "Disconnected" : message, e);
        if (connectItem != null) {
            connectItem.setIcon(DrawableIds.ic_autorenew_white_24dp);
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        connectionState = ConnectionState.False;
    }

    /**
     * Does nothing while the service is not ready. Otherwise it enables every macro and unchecks
     * toggles. If a queued entry from a button still has repeats (looping or counted), the other
     * macros are disabled again so only that one stays usable.
     */
    protected void enableButtons() {
        if (!isServiceReady()) {
            return;
        }
        for (Object value : buttonList) {
            View view = (View) value;
            view.setEnabled(true);
            if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                if (toggleButton.isChecked()) {
                    toggleButton.setChecked(false);
                }
            }
        }
        sendButton.setEnabled(true);
        sendButton.setImageAlpha(255);
        sendButton.setImageResource(DrawableIds.ic_send_white_24dp);
        Iterator it = writeQueue.iterator();
        while (it.hasNext()) {
            PendingWrite ce = (PendingWrite) it.next();
            if (ce.tag != null && ce.repeatCount != 0) {
                disableOtherMacros(ce.tag);
                return;
            }
        }
    }

    protected abstract boolean isServiceReady();

    protected void updateEnabled(boolean isServiceReady) {
        if (isServiceReady) {
            enableButtons();
        } else {
            disableButtons();
        }
    }

    /**
     * Replays an echo record. Flag 2 means a single byte for appendChars; otherwise it is a whole
     * line for appendRaw, whose flag 4 tells whether it ended with a line ending.
     */
    public void appendSent(Date timestamp, byte[] data, int flags) {
        if ((flags & 2) != 0) {
            appendChars(timestamp, data, (flags & 8) != 0, (flags & 0x10) != 0, (flags & 0x20) != 0);
        } else {
            appendRaw(timestamp, data, (flags & 4) != 0);
        }
    }

    /**
     * Renders received blocks; timestamp and data are parallel deques with one Date per byte
     * array. Each block is split at the delimiter: text before it joins the current line, and each
     * delimiter makes the next text start a new line. With LF as delimiter, "ab\ncd" appends "ab",
     * then a newline and "cd", leaving newLinePending false, while "ab\n" leaves it true. All
     * blocks go into one builder committed at the end.
     */
    protected void appendReceived(ArrayDeque timestamp, ArrayDeque data) {
        SpannableStringBuilder msg = partialText != null ? partialText : new SpannableStringBuilder();
        CharSequence str;
        String restoredText;
        Iterator it1 = timestamp.iterator();
        Iterator it2 = data.iterator();
        decodeState.resetPending(); // pending UTF-8 byte sequence not complete before new received block
        // Edits to text from before this call go to the view for the first block, whose
        // predecessor is already committed, and to msg for later blocks.
        boolean firstMessage = true;
        while (it1.hasNext()) {
            Date date = (Date) it1.next();
            byte[] block = (byte[]) it2.next();
            int pos, start = 0;
            pos = -1;
            // start becomes -1 once the block's last segment is done.
            while (start >= 0) {
                // With no delimiter pos stays -1, so the whole block is one segment; len excludes
                // the delimiter byte.
                if (delimiter != -128) {
                    pos = ArrayUtils.indexOfByte(block, delimiter, start);
                }
                int len = pos != -1 ? pos - start : block.length - start;
                if (newLinePending) {
                    msg.append('\n');
                    newLinePending = false;
                    decodeState.resetLine();
                    highlighter.reset();
                    if (timestampFormat != null) {
                        appendTimestamp(msg, date);
                    }
                    // skip STX at line start when ETX is the delimiter
                    if (delimiter == 0x03 && len > 0 && block[start] == 0x02 && displayMode != 1) {
                        start++;
                        len--;
                    }
                } else {
                    // Without a delimiter there are no lines, so each block gets its own timestamp
                    // where it continues the current line.
                    if (delimiter == -128 && timestampFormat != null) {
                        appendTimestamp(msg, date);
                    }
                }
                if (displayMode == 1) {
                    if (pos != -1) {
                        len += 1; // include the delimiter byte
                    }
                    str = SerialTextUtil.toHexString(block, start, start + len);
                } else {
                    str = new String(block, start, len, charset);
                    if (len > 0 && str.length() == 0) {
                        // treat an unconvertible single byte as char
                        str = "\uFFFD";
                    }
                    // Applies only in CR+LF mode (delimiter LF, trailing CR) with control chars
                    // encoded.
                    if (displayMode == 0 && (trailingDelimiter == 0x0D)) {
                        // CR at the end of the previous block not followed by LF: show it as ^M
                        if (start == 0 && decodeState.lastByte == 13 && block[0] != delimiter) {
                            SpannableStringBuilder spn = new SpannableStringBuilder("^M");
                            spn.setSpan(new BackgroundColorSpan(Colors.colorGray), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (firstMessage) {
                                Editable text = receiveView.getEditableText();
                                if (text != null && text.length() > 0) {
                                    text.replace(text.length() - 1, text.length(), spn); // replace last char with ^M
                                }
                            } else {
                                if (msg.length() > 0) {
                                    msg.replace(msg.length() - 1, msg.length(), spn); // replace last char with ^M
                                }
                            }
                        }
                        // Remembers a CR only when it ends the block's last segment, with no LF
                        // after it in this block; the next block's first byte decides whether it
                        // was part of CR+LF.
                        if (pos == -1 && block[block.length - 1] == 0x0D) {
                            decodeState.lastByte = 0x0D;
                        } else {
                            decodeState.lastByte = 0;
                        }
                    }
                    // Merging applies only with a delimiter and the default charset. A block
                    // ending in an incomplete UTF-8 sequence shows a placeholder and keeps its
                    // tail. When the next block starts with a placeholder, the kept bytes are
                    // joined with its first segment; if the join decodes to a proper first char,
                    // the placeholders are deleted and the joined text used. If the helper returns
                    // C3 for block 61 C3, the view shows "a" plus a placeholder; the next block A9
                    // 62 joins to C3 A9 62, deletes one char and shows "éb".
                    if (str.length() > 0 && delimiter != -128 && charset.equals(Charset.defaultCharset())) {
                        // invalid UTF-8 is merged only with the prior block, not within a block
                        if ((start != 0 || str.charAt(0) != '\uFFFD' || decodeState.pendingLineBytes == null)) {
                            if (pos == -1) {
                                if (str.charAt(str.length() - 1) == '\uFFFD') {
                                    decodeState.pendingLineBytes = SerialTextUtil.getIncompleteUtf8Tail(block);
                                    decodeState.pendingCount = 1;
                                }
                            }
                        } else {
                            byte[] merged = new byte[decodeState.pendingLineBytes.length + len];
                            System.arraycopy(decodeState.pendingLineBytes, 0, merged, 0, decodeState.pendingLineBytes.length);
                            System.arraycopy(block, start, merged, decodeState.pendingLineBytes.length, len);
                            restoredText = new String(merged, charset);
                            if (restoredText.length() > 0 && restoredText.charAt(0) != '\uFFFD') {
                                if (firstMessage) {
                                    Editable etext = receiveView.getEditableText();
                                    if (etext != null) {
                                        etext.delete(Math.max(0, etext.length() - decodeState.pendingCount), etext.length());
                                    }
                                } else {
                                    msg.delete(Math.max(0, msg.length() - decodeState.pendingCount), msg.length());
                                }
                                str = restoredText;
                            }
                            // If the joined bytes still end incomplete, the count grows by one
                            // when every joined byte is part of the new tail, and restarts at 1
                            // otherwise.
                            if (pos == -1) {
                                if (str.charAt(str.length() - 1) == '\uFFFD') {
                                    decodeState.pendingLineBytes = SerialTextUtil.getIncompleteUtf8Tail(merged);
                                    if (Arrays.equals(merged, decodeState.pendingLineBytes)) {
                                        decodeState.pendingCount++;
                                    } else {
                                        decodeState.pendingCount = 1;
                                    }
                                }
                            }
                        }
                    }
                    // Highlighting works on line text, so it needs a delimiter. In mode 2 the
                    // parsed text replaces the segment; if it reports a break position and
                    // timestamps are on, a timestamp is inserted there and the text appended
                    // directly. In other modes the highlight hint is shown once when the
                    // highlighter recognises a sequence start.
                    if (delimiter != -128) {
                        if (displayMode == 2) {
                            AnsiParser.ParsedText parsed = highlighter.parse(str);
                            if (parsed != null) {
                                if (parsed.breakPosition != -1 && timestampFormat != null) {
                                    msg.append(parsed.text, 0, parsed.breakPosition);
                                    appendTimestamp(msg, date);
                                    msg.append(parsed.text, parsed.breakPosition, parsed.text.length());
                                    str = null;
                                } else {
                                    str = parsed.text;
                                }
                            }
                        } else if (!highlightHintShown && highlighter.isAnsiStart(str)) {
                            highlightHintShown = true;
                            showHint(getString(StringIds.cfgHintHighlightShown), getString(StringIds.msgHintHighlight));
                        }
                    }
                    if (displayMode == 0) {
                        // Mode 0 makes control chars visible; the third argument is true only in
                        // CR+LF mode.
                        str = SerialTextUtil.encodeControlCharsWithOptions(str, false, (trailingDelimiter == 0x0D));
                    }
                }
                if (str != null && str.length() > 0) {
                    // Hex segments get one separating space unless the builder already ends in a
                    // newline or space. An empty builder also gets one, separating it from hex
                    // already in the view.
                    if (displayMode == 1 && (msg.length() == 0 || (msg.charAt(msg.length() - 1) != '\n' && msg.charAt(msg.length() - 1) != ' '))) {
                        msg.append(' ');
                    }
                    msg.append(str);
                }
                // pos == -1 means the block ended mid-line. A delimiter as the last byte makes the
                // next output start a new line. Otherwise parsing continues after the delimiter on
                // a new line.
                if (pos == -1) {
                    newLinePending = false;
                    start = -1;
                } else if (pos == block.length - 1) {
                    newLinePending = true;
                    start = -1;
                } else {
                    newLinePending = true;
                    start = pos + 1;
                }
            }
            // Each received block is also passed to a running upload.
            if (fileUploader != null) {
                fileUploader.onBytesReceived(block);
            }
            firstMessage = false;
        }
        commitText(msg);
    }

    /**
     * Draws a whole echoed line in one piece. A timestamp is added whenever enabled, even in the
     * middle of a line. Hex shows all bytes given, while text is decoded and encoded as in
     * appendChars. A line that had an ending makes the next output start on a new line.
     */
    void appendRaw(Date timestamp, byte[] data, boolean lineEnded) {
        SpannableStringBuilder msg = partialText != null ? partialText : new SpannableStringBuilder();
        CharSequence chunk;
        if (newLinePending) {
            msg.append('\n');
            newLinePending = false;
        }
        if (timestampFormat != null) {
            appendTimestamp(msg, timestamp);
        }
        if (displayMode == 1) {
            chunk = SerialTextUtil.toHexString(data);
        } else {
            chunk = new String(data, charset);
            if (displayMode == 0) {
                chunk = SerialTextUtil.encodeControlChars(chunk, false);
            } else if (charset != Charset.defaultCharset()) {
                // show SUB (0x1A) as replacement char for non-default charsets
                chunk = chunk.toString().replace('\032', '\uFFFD');
            }
        }
        if (chunk.length() > 0) {
            int charcount = msg.length();
            msg.append(chunk);
            msg.setSpan(new ForegroundColorSpan(Colors.colorLightBlue), charcount, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commitText(msg);
        if (lineEnded && lineEnding != null) {
            newLinePending = true;
        }
    }

    /**
     * Writes a status line in light yellow, or a toast when the show-status setting is off. The
     * message is HTML. Exception detail is added by type: none for WrappedIOException, the cause's
     * message for LoggingException, the message for I/O, argument and unsupported-operation
     * exceptions, and the class name plus message otherwise.
     */
    public void logMessage(Date timestamp, String message, Exception exception) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (exception == null || exception instanceof WrappedIOException) {
            // no exception details appended
        } else if (exception instanceof SerialListener.LoggingException) {
            message += ": " + exception.getCause().getMessage();
        } else if (exception instanceof IOException || exception instanceof IllegalArgumentException ||
                exception instanceof UnsupportedOperationException) {
            message += ": " + exception.getMessage();
        } else {
            message += ": " + exception.getClass().getSimpleName() + ": " + exception.getMessage();
        }
        // Forces the status onto its own line; after the commit the flag is set again so the next
        // output also starts a new line.
        newLinePending = true;
        if (prefs.getBoolean(getString(StringIds.cfgShowStatus), getResources().getBoolean(BoolIds.cfgDefaultShowStatus))) {
            SpannableStringBuilder msg = partialText != null ? partialText : new SpannableStringBuilder();
            if (newLinePending) {
                msg.append('\n');
                newLinePending = false;
            }
            if (timestampFormat != null) {
                appendTimestamp(msg, timestamp);
            }
            int charcount = msg.length();
            // keep multiple spaces in the HTML output
            msg.append(SerialTextUtil.htmlToSpanned(message.replace("  ", "&nbsp; ")));

            // exception debug-printing
            if (exception != null && debugLevel >= 2) {
                // At debug level 2 or above the stack trace follows, with each space turned into a
                // no-break space and each tab into two, so indentation is kept.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                exception.printStackTrace(printWriter);
                printWriter.flush();
                msg.append('\n');
                msg.append(stringWriter.toString().replace(' ', '\u00A0').replace("\t", "\u00A0\u00A0"));
            }

            msg.setSpan(new ForegroundColorSpan(Colors.colorLightYellow), charcount, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            commitText(msg);
            newLinePending = true;
            highlighter.reset();
        } else {
            // The toast shows the HTML rendered to plain text.
            showToast(SerialTextUtil.htmlToSpanned(message).toString());
        }
    }

    /**
     * Sends a line with the configured ending and echo setting.
     */
    public boolean sendLine(View sender, byte[] data) {
        return enqueueWrite(sender, data, true, localEcho, lineDelay, 0);
    }

    /**
     * Same as sendLine, but the line ending is optional.
     */
    public boolean sendChunk(View sender, byte[] data, boolean addEOL) {
        return enqueueWrite(sender, data, addEOL, localEcho, lineDelay, 0);
    }

    @Override
    public void onError(String message) {
        // A null message means the upload completed.
        if (message != null) {
            finishUpload("Upload failed: " + message, null);
        } else {
            finishUpload("Upload finished", null);
        }
    }

    @Override
    public void onConnectError(Date timestamp, Exception e) {
        disconnect(timestamp, "Connection failed", e);
    }

    /**
     * Replays echo records from the service; the three deques are parallel, and each flag must be
     * an Integer.
     */
    @Override
    public void onDumpBuffers(ArrayDeque timestamp, ArrayDeque data, ArrayDeque flags) {
        Iterator ti = timestamp.iterator();
        Iterator di = data.iterator();
        Iterator fi = flags.iterator();
        while (ti.hasNext()) {
            appendSent((Date) ti.next(), (byte[]) di.next(), (Integer) fi.next());
        }
    }

    /**
     * Removing the posted runner first keeps an old post from running once new entries are queued.
     */
    protected void clearWriteQueue() {
        handler.removeCallbacks(queueRunner);
        writeQueue.clear();
    }

    @Override
    public void sendBlock(byte[] data, boolean addEOL) {
        // Upload blocks go through the normal queue; when it drains, processWriteQueue asks
        // fileUploader for the next block, which forms the upload loop.
        queueBytes(null, data, addEOL, false);
    }

    @Override
    public void onSerialStatus(Date timestamp, String message) {
        // Status lines appear only at debug level 1 or above, prefixed with "- ".
        if (debugLevel >= 1) {
            logMessage(timestamp, "- " + message, null);
        }
    }

    @Override
    public void onSerialIoError(Date timestamp, Exception e) {
        // A LoggingException only stops logging. A DisconnectedException disconnects with the
        // default message. Anything else disconnects as a lost connection.
        if (e instanceof SerialListener.LoggingException) {
            onLoggingFailed(e);
        } else if (e instanceof SerialListener.DisconnectedException) {
            disconnect(timestamp, null, null);
        } else {
            disconnect(timestamp, "Connection lost", new WrappedIOException(e));
        }
    }

    @Override
    public void onConnectionState(Date timestamp, boolean connected) {
        // Uses serialService, so it must still be bound when this arrives.
        onConnectState(timestamp, connected, serialService.getConnection());
    }

    @Override
    public void onDone() {
        // Starts an upload: progress is shown, queued writes are dropped and buttons disabled, and
        // creating the BlockSender is posted to the handler. Except in mode 1, the connection is
        // told the state is true. A failure goes to finishUpload with the exception, which logs it
        // even though fileUploader is still null.
        logMessage(new Date(), "Upload '" + uploadRequest.fileName + "' started", null);
        onProgress("Read file", 0, 0);
        progressLayout.setVisibility(View.VISIBLE);
        clearWriteQueue();
        disableButtons();
        handler.post(() -> {
            try {
                fileUploader = new BlockSender(getActivity(), uploadRequest, this);
                if (uploadRequest.mode != 1) {
                    serialService.getConnection().onStateChanged(true);
                }
            } catch (Exception e) {
                finishUpload("Upload failed", e);
            }
        });
    }

    @Override
    public void onSerialRead(Date timestamp, byte[] data) {
        // Wraps a single read into the deque form used by appendReceived.
        ArrayDeque td = new ArrayDeque<>();
        ArrayDeque dd = new ArrayDeque<>();
        td.add(timestamp);
        dd.add(data);
        appendReceived(td, dd);
    }

    // UI
    protected void showHint(String key, String hint) {
        // Stores the key as true before showing, so the hint is not shown again while that setting
        // stays. The indefinite snackbar remains until its OK action closes it.
        SharedPreferences.Editor store = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        store.putBoolean(key, true);
        store.apply();
        Snackbar bar = Snackbar.make(getActivity().findViewById(ViewIds.snackbar_anchor), "Hint: " + hint, Snackbar.LENGTH_INDEFINITE);
        bar.setAction(StringIds.ok, (v) -> {
        });
        bar.show();
    }

    @Override
    public void onProgress(String label, int current, int max) {
        progressLabel.setText(label);
        // max 0 clears both bars, as onDone does while the file is read.
        if (max == 0) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        } else {
            progressBar.setMax(max);
            progressBar.setProgress(current);
            // Secondary progress runs one step ahead, capped at max. For example, 3 of 10 gives a
            // secondary of 4.
            progressBar.setSecondaryProgress(Math.min(current + 1, max));
        }
    }

    private Toast toast;

    protected void showToast(String message) {
        // Only one toast at a time. A null message just cancels the current one, as in onPause.
        if (toast != null) {
            toast.cancel();
        }
        if (message != null) {
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onFlushBuffers(ArrayDeque timestamp, ArrayDeque data) {
        // Buffered received data from the service takes the same path as live reads.
        appendReceived(timestamp, data);
    }

    // callback overrides
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share result: the temporary files under cache/share are deleted, and errors, including a
        // missing folder, are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // delete the temporary share files
            try {
                File[] files = new File(getActivity().getCacheDir(), "share").listFiles();
                for (File file : files) {
                    file.delete();
                }
            } catch (Exception ignored) {
            }
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Export and import are posted so they run after the result callback has returned.
            handler.post(() -> exportConfiguration(data.getData()));
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            handler.post(() -> importConfiguration(data.getData()));
        }

        // Request code 6: the picked folder is stored as the save and log folder.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            String displayPath = StorageUtil.saveDirectoryUri(getActivity(), data.getData());
            showToast("Save + log folder changed to: " + StorageUtil.getDisplayPath(getActivity(), displayPath));
        }
    }

    @Override
    public void onClick(View sender) {
        // One handler serves the cancel button, the send button and every macro button.
        if (sender == cancelButton) {
            cancelUpload();
        } else if (sender == sendButton) {
            // The send button sends the input as a line. Hex mode parses hex digits; otherwise
            // escaped control chars are decoded and the result encoded with the current charset.
            sendHistory.addToHistory(inputField.getText().toString());
            if (inputMode == 1) {
                sendLine(sender, SerialTextUtil.hexToBytes(inputField.getText()));
            } else {
                String str = SerialTextUtil.decodeControlChars(inputField.getText());
                sendLine(sender, str.getBytes(charset));
            }
            if (clearInputAfterSend) {
                inputField.setText("");
            }
        } else { // Macro button
            // Macro ids are column + 1 + row * 100 (see onCreateView) and are formatted into each
            // macro preference key.
            Object tag = sender.getTag();
            if (tag != null) {
                Integer macroId = (Integer) tag;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String text = prefs.getString(String.format(Locale.US, getString(StringIds.cfgMacroText), macroId), "");
                int mode = prefs.getInt(String.format(Locale.US, getString(StringIds.cfgMacroMode), macroId), 0);
                int dest = prefs.getInt(String.format(Locale.US, getString(StringIds.cfgMacroDest), macroId), 0);
                boolean chain = prefs.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroChain), macroId), false);
                // An empty macro sends nothing, and a toggle is unchecked again.
                if (text.isEmpty()) {
                    if (sender instanceof ToggleButton) {
                        ((ToggleButton) sender).setChecked(false);
                    }
                    showToast("No value. Use long click to edit");
                    return;
                }
                if (connectionState == ConnectionState.True && serialService != null) {
                    // Chained macros use the toggle button, and a click that leaves it unchecked
                    // stops the loop by clearing the queue. Otherwise the line is queued with
                    // repeatCount -1 for an endless loop or loopMax for a count (0 sends once),
                    // with loopDelay between sends. lastWriteMillis is reset so the first send
                    // happens at once.
                    if (chain) {
                        boolean setToggle = true;
                        if (sender instanceof ToggleButton) {
                            ToggleButton toggle = (ToggleButton) sender;
                            if (!toggle.isChecked()) {
                                setToggle = false;
                            }
                        }
                        if (!setToggle) {
                            ((ToggleButton) sender).setChecked(false);
                            clearWriteQueue();
                            enableButtons();
                            return;
                        }
                        boolean loop = prefs.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroLoop), macroId), false);
                        int loopMax = prefs.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopMax), macroId), 0);
                        int loopDelay = prefs.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopDelay), macroId), 0);
                        int repeatCount = loop ? -1 : loopMax;
                        sendHistory.addToHistory(text);
                        lastWriteMillis = 0;
                        enqueueWrite(sender,
                                (mode == 1 ? SerialTextUtil.hexToBytes(text) : text.getBytes(charset)),
                                true, localEcho, loopDelay, repeatCount);
                        return;
                    }
                    // Mode 1 is hex text, 3 multi-line text, and anything else plain text. Dest 1
                    // sends without a line ending, 2 inserts into the input field in the field's
                    // current format without sending, and anything else sends a line.
                    switch (mode) {
                        case 1: // hex
                            switch (dest) {
                                case 1: // send without line ending
                                    sendHistory.addToHistory(text);
                                    sendChunk(sender, SerialTextUtil.hexToBytes(text), false);
                                    break;
                                case 2: // insert into input field
                                    if (inputMode == 1) {
                                        inputField.append(text);
                                    } else {
                                        inputField.append(SerialTextUtil.encodeControlChars(new String(SerialTextUtil.hexToBytes(text), charset), false));
                                    }
                                    break;
                                default:
                                    sendHistory.addToHistory(text);
                                    sendLine(sender, SerialTextUtil.hexToBytes(text));
                                    break;
                            }
                            break;
                        case 3: { // multi-line text
                            int macroLineDelay = prefs.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLineDelay), macroId), 0);
                            enqueueText(sender, text, true, localEcho, macroLineDelay);
                            return;
                        }
                        default:
                            switch (dest) {
                                case 1: // send without line ending
                                    sendHistory.addToHistory(text);
                                    sendChunk(sender, text.getBytes(charset), false);
                                    break;
                                case 2: // insert into input field
                                    if (inputMode == 1) {
                                        inputField.append(SerialTextUtil.toHexString(text.getBytes(charset)));
                                    } else {
                                        inputField.append(SerialTextUtil.encodeControlChars(text, false));
                                    }
                                    break;
                                default:
                                    sendHistory.addToHistory(text);
                                    sendLine(sender, text.getBytes(charset));
                                    break;
                            }
                            break;
                    }
                } else {
                    // When not connected, a toggle is unchecked again.
                    if (sender instanceof ToggleButton) {
                        ((ToggleButton) sender).setChecked(false);
                    }
                    showToast("Serial device not connected");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained across configuration changes. The service is bound through the application
        // context, which outlives the activity, and unbound in onDestroy.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        Log.d("TerminalFragment", "onCreate -> bindService");
        getActivity().getApplication().bindService(new Intent(getActivity(), SerialService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(StringIds.appTitle);
        inflater.inflate(MenuIds.menu_terminal, menu);
        // Menu items are recreated with the menu, so their state is restored from the fragment
        // fields.
        connectItem = menu.findItem(ViewIds.connect);
        logItem = menu.findItem(ViewIds.view);
        sendItem = menu.findItem(ViewIds.send_upload);
        undoItem = menu.findItem(ViewIds.clear_undo);
        logToggleItem = menu.findItem(ViewIds.log_toggle);
        if (connectionState != ConnectionState.False) {
            connectItem.setIcon(DrawableIds.ic_indeterminate_check_box_white_24dp);
        }
        if (connectionState == ConnectionState.True) {
            sendItem.setEnabled(true);
        }
        logItem.setVisible(logWriter != null);
        undoItem.setEnabled(undoText != null);
        logToggleItem.setChecked(logWriter != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the macro button grid. The column count is the screen width in dp divided by the
        // send button's width in dp, at most 10, so 400 dp and a 48 dp button give 8 columns. Each
        // column holds rows 4 down to 0, so row 0 is at the bottom. Each slot has a normal and a
        // toggle button with the same tag, and onSharedPreferenceChanged shows one of the pair.
        View view = inflater.inflate(LayoutIds.fragment_terminal, container, false);
        progressLayout = view.findViewById(ViewIds.progressLayout);
        cancelButton = view.findViewById(ViewIds.cancel);
        progressBar = view.findViewById(ViewIds.progressBar);
        progressLabel = view.findViewById(ViewIds.progressLabel);
        loadingLabel = view.findViewById(ViewIds.loadingLabel);
        loadingBar = view.findViewById(ViewIds.loadingBar);
        receiveView = view.findViewById(ViewIds.receive_text);
        inputField = view.findViewById(ViewIds.edt_text);
        sendButton = view.findViewById(ViewIds.btn_sendButton);
        hexWatcher = new SerialTextUtil.HexTextWatcher(inputField);
        receiveView.setMovementMethod(ScrollingMovementMethod.getInstance());
        receiveView.setTransformationMethod(plainTransformation); // changed in onSharedPreferenceChanged
        receiveView.setTextIsSelectable(true);
        // Theme text color captured before the view turns green; appendTimestamp uses it.
        textColor = receiveView.getTextColors().getDefaultColor();
        receiveView.setTextColor(Colors.colorGreen);
        inputField.setOnEditorActionListener(this);
        inputField.addTextChangedListener(hexWatcher);
        sendButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

        ViewGroup macroRows = view.findViewById(ViewIds.macro_rows);
        sendButton.measure(0, 0);
        int buttonWidth = (int) (sendButton.getMeasuredWidth() / getResources().getDisplayMetrics().density);
        int columnCount = Math.min(10, getResources().getConfiguration().screenWidthDp / buttonWidth);
        int minWidth = (int) (55 * getResources().getDisplayMetrics().density);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        int margin = (int) (2 * getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Build.MANUFACTURER.equals("samsung")) {
            // no negative margins on Samsung devices with API 23
            margin = 0;
        }
        // The fragment is retained, so the buttons of a view from before a rotation are dropped.
        buttonList.clear();
        for (int x = 0; x < columnCount; x++) {
            LinearLayout macroColumn = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(0, -margin, 0, -margin);
            macroColumn.setLayoutParams(layoutParams);
            macroColumn.setOrientation(LinearLayout.VERTICAL);
            macroRows.addView(macroColumn);
            for (int y = 4; y >= 0; y--) {
                for (int t = 0; t < 2; t++) {
                    Button button;
                    if (t == 0) {
                        button = new AppCompatButton(getActivity());
                    } else {
                        button = new ToggleButton(getActivity());
                    }
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams.setMargins(0, -margin, 0, -margin);
                    button.setLayoutParams(layoutParams);
                    button.setLines(1);
                    button.setPadding(padding, 0, padding, 0);
                    button.setMinimumWidth(minWidth);
                    button.setMinWidth(minWidth);
                    // Tag is column + 1 + row * 100: the bottom-left slot is 1, and the third
                    // column of row 2 is 203.
                    button.setTag(x + 1 + y * 100);
                    button.setOnClickListener(this);
                    button.setOnLongClickListener(this);
                    // Labels are shown without the button's text transformation.
                    button.setTransformationMethod(null);
                    macroColumn.addView(button);
                    buttonList.add(button);
                }
            }
        }
        scrollPending = true;
        // Posted so the line height is read after layout.
        receiveView.post(() -> highlighter.updateLineHeight(receiveView));
        return view;
    }

    @Override
    public void onDestroy() {
        // A pending or open connection is closed before the service is unbound.
        if (connectionState != ConnectionState.False) {
            disconnect(new Date(), null, null);
        }
        Log.d("TerminalFragment", "onDestroy -> unbindService");
        getActivity().getApplication().unbindService(this);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == inputField) {
            // An IME action has no event, and a hardware Enter sends on key up. Returning true
            // consumes both key down and key up.
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                onClick(sendButton);
            }
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only macro buttons have a tag; a long click opens their editor.
        Object tag = v.getTag();
        if (tag != null) {
            MacroEditDialog fragment = MacroEditDialog.newInstance((Integer) tag);
            ((NavDrawerActivity) getActivity()).showFragment(fragment, "macro");
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.connect) {
            if (connectionState != ConnectionState.False) {
                disconnect(new Date(), null, null);
            } else {
                connectDevice(null);
            }
            return true;
        } else if (id == ViewIds.clear) {
            CharSequence text = receiveView.getText();
            if (text.length() > 0) {
                // Clear keeps the old text for undo and owes a newline, matching the leading
                // newline of a fresh view.
                undoText = text;
                undoItem.setEnabled(true);
            }
            receiveView.setText("");
            decodeState.resetAll();
            newLinePending = true;
            return true;
        } else if (id == ViewIds.view) {
            toggleLogging(logToggleItem);
            return true;
        } else if (id == ViewIds.clear_undo) {
            if (undoText != null) {
                if (receiveView.getEditableText() != null) {
                    // Undo puts the old text before anything received since the clear;
                    // commitText(null) then removes the selection and performs a pending scroll.
                    receiveView.getEditableText().insert(0, undoText);
                } else {
                    receiveView.setText(undoText);
                }
                commitText(null);
                undoText = null;
            }
            undoItem.setEnabled(false);
            return true;
        } else if (id == ViewIds.send_history) {
            if (sendHistory.isHistoryEmpty()) {
                showToast("Empty send history");
            } else {
                sendHistory.showHistoryDialog(getActivity(), (text) -> { inputField.setText(text); });
            }
            return true;
        } else if (id == ViewIds.send_upload) {
            toggleUpload();
            return true;
        } else if (id == ViewIds.send_share) {
            shareOutput();
            return true;
        } else if (id == ViewIds.save_data) {
            saveDataToFile();
            return true;
        } else if (id == ViewIds.log_toggle) {
            toggleLogging(item);
            return true;
        } else if (id == ViewIds.open_folder) {
            openLogFolder();
            return true;
        } else if (id == ViewIds.set_folder) {
            showLogFolderDialog();
            return true;
        } else if (id == ViewIds.save_configuration) {
            startCreateDocument();
            return true;
        } else if (id == ViewIds.load_configuration) {
            startOpenDocument();
            return true;
        } else if (id == ViewIds.reset_configuration) {
            ConfigManager manager = new ConfigManager(getActivity());
            manager.showResetDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        Log.d("TerminalFragment", "onPause");
        // A null message cancels a visible toast.
        showToast(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("TerminalFragment", "onResume");
        super.onResume();
        // While an upload runs the buttons stay disabled and the progress bar visible.
        if (fileUploader == null) {
            enableButtons();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            disableButtons();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("TerminalFragment", "onServiceConnected " + name.getClassName());
        // Attaches right away and sizes the service buffer to what the view keeps, limit plus
        // slack.
        serialService = ((SerialService.LocalBinder) binder).getService();
        serialService.attach(this);
        serialService.setBufferLimit(scrollbackLimit + bufferSlack);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("TerminalFragment", "onServiceDisconnected " + name.getClassName());
        if (serialService != null) {
            serialService.detach();
        }
        serialService = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Rereads every setting regardless of key; onStart calls it with null. An unknown charset
        // name falls back to the default, and the preference is corrected.
        String charsetName = prefs.getString(getString(StringIds.cfgFontCharsetName), Charset.defaultCharset().name());
        Charset newCharset = Charset.availableCharsets().get(charsetName);
        if (newCharset == null) {
            newCharset = Charset.defaultCharset();
            prefs.edit().putString(getString(StringIds.cfgFontCharsetName), newCharset.name()).apply();
        }
        charset = newCharset;
        displayMode = Integer.parseInt(prefs.getString(getString(StringIds.cfgDisplayMode), getString(StringIds.cfgDefaultDisplayMode)));

        // receive line delimiter
        String delimiterName = prefs.getString(getString(StringIds.cfgBlockDelimiter), getString(StringIds.cfgDefaultBlockDelim));
        // CR+LF splits received lines at LF and treats the CR before it specially, and STX/ETX
        // splits at ETX; any other name turns splitting off.
        trailingDelimiter = 0;
        switch (delimiterName) {
            case "NUL":
                delimiter = 0x00;
                break;
            case "CR":
                delimiter = 0x0D;
                break;
            case "LF":
                delimiter = 0x0A;
                break;
            case "CR+LF":
                delimiter = 0x0A;
                trailingDelimiter = 0x0D;
                break;
            case "STX/ETX":
                delimiter = 0x03;
                break;
            default:
                delimiter = -128; // no delimiter
        }

        // line ending appended to sent lines
        String endingName = prefs.getString(getString(StringIds.cfgLineEnding), getString(StringIds.cfgDefaultLineEnding));
        // Any stored value starting with "Auto " is rewritten to plain "Auto". That value picks
        // the ending matching the receive delimiter, or none when there is no delimiter.
        if (endingName.startsWith("Auto ")) {
            prefs.edit().putString(getString(StringIds.cfgLineEnding), "Auto").apply();
            endingName = "Auto";
        }
        switch (endingName) {
            case "NUL":
                lineEnding = NUL_BYTES;
                break;
            case "CR":
                lineEnding = CR_BYTES;
                break;
            case "LF":
                lineEnding = LF_BYTES;
                break;
            case "CR+LF":
                lineEnding = CRLF_BYTES;
                break;
            case "STX/ETX":
                lineEnding = ETX_BYTES;
                break;
            case "Auto":
                // same as the receive delimiter
                switch (delimiterName) {
                    case "NUL":
                        lineEnding = NUL_BYTES;
                        break;
                    case "CR":
                        lineEnding = CR_BYTES;
                        break;
                    case "LF":
                        lineEnding = LF_BYTES;
                        break;
                    case "CR+LF":
                        lineEnding = CRLF_BYTES;
                        break;
                    case "STX/ETX":
                        lineEnding = ETX_BYTES;
                        break;
                    default:
                        lineEnding = null;
                        break;
                }
                break;
            default:
                lineEnding = null;
        }
        localEcho = prefs.getBoolean(getString(StringIds.cfgLocalEcho), getResources().getBoolean(BoolIds.cfgDefaultLocalEcho));
        clearInputAfterSend = prefs.getBoolean(getString(StringIds.cfgHistoryClearInput), getResources().getBoolean(BoolIds.cfgDefaultHistoryClearInput));

        String fontSize = prefs.getString(getString(StringIds.cfgFontSize), getString(StringIds.cfgDefaultFontSize));
        receiveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(fontSize));
        boolean monospace = prefs.getString(getString(StringIds.cfgFont), getString(StringIds.cfgDefaultFont)).equals(getString(StringIds.mono));
        receiveView.setTypeface(monospace ? Typeface.MONOSPACE : Typeface.DEFAULT);

        receiveView.setTransformationMethod(monospace ? monospaceTransformation : plainTransformation);

        clearSelection = prefs.getBoolean(getString(StringIds.cfgScrollToEnd), getResources().getBoolean(BoolIds.cfgDefaultScrollToEnd));
        // Bottom gravity keeps new text at the bottom while scroll-to-end is on.
        receiveView.setGravity(clearSelection ? Gravity.BOTTOM : Gravity.NO_GRAVITY);

        if (prefs.getBoolean(getString(StringIds.cfgTimestamp), getResources().getBoolean(BoolIds.cfgDefaultTimestamp))) {
            String format = prefs.getString(getString(StringIds.cfgTimestampFormat), getString(StringIds.cfgDefaultTimestampFormat));
            // The added space separates the timestamp from the text.
            timestampFormat = new SimpleDateFormat(format + " ", Locale.US);
        } else {
            timestampFormat = null;
        }

        String limit = prefs.getString(getString(StringIds.cfgScrollbackLimit), getString(StringIds.cfgDefaultScrollbackLimit));
        String[] keys = getResources().getStringArray(ArrayIds.cfgUpgradeReducedKeys);
        String[] values = getResources().getStringArray(ArrayIds.cfgReducedValues);
        // Slack comes from a parallel array: the limit's index among the keys selects the value,
        // and a limit not listed uses index 1. scrollbackLimit itself is the parsed setting, so
        // the setting must be numeric.
        int index = ArrayUtils.indexOfText(keys, limit);
        scrollbackLimit = Integer.parseInt(limit);
        bufferSlack = Integer.parseInt(values[index >= 0 ? index : 1]);
        if (serialService != null) {
            serialService.setBufferLimit(scrollbackLimit + bufferSlack);
        }

        inputMode = Integer.parseInt(prefs.getString(getString(StringIds.cfgInputMode), getString(StringIds.cfgDefaultInputMode)));
        boolean wantHex = (inputMode == 1);
        boolean isHex = hexWatcher.isHexMode();
        // Switching between hex and text input clears the field, whose text was typed for the
        // other format.
        if (isHex != wantHex) {
            if (inputField.length() > 0) {
                inputField.setText("");
            }
        }
        hexWatcher.setHexMode(wantHex);
        inputField.setHint(wantHex ? "HEX mode" : "");

        // Prefixing "0" turns an empty setting into 0: "" parses as "0" and "50" as "050", both
        // valid.
        lineDelay = Integer.parseInt("0" + prefs.getString(getString(StringIds.cfgLineDelay), getString(StringIds.cfgDefaultLineDelay)));
        charDelay = Integer.parseInt("0" + prefs.getString(getString(StringIds.cfgCharDelay), getString(StringIds.cfgDefaultCharDelay)));

        keepScreenOn = prefs.getBoolean(getString(StringIds.cfgKeepScreenOn), getResources().getBoolean(BoolIds.cfgDefaultKeepScreenOn));
        // Only adds the flag while connected; onDisconnected clears it.
        if (connectionState != ConnectionState.False && keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // remove a boolean value stored under the debug level key; an int value makes getBoolean throw
        try {
            prefs.getBoolean(getString(StringIds.cfgDebugLevel), false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(getString(StringIds.cfgDebugLevel));
            editor.apply();
        } catch (Exception ignored) {
        }
        debugLevel = prefs.getInt(getString(StringIds.cfgDebugLevel), 0);

        // macro layout
        View controlLineRow = getView().findViewById(ViewIds.controlLineRow);
        // Needs the view from onCreateView; this method first runs from onStart.
        LinearLayout macroRows = getView().findViewById(ViewIds.macro_rows);
        int macroRowCount = Integer.parseInt(prefs.getString(getString(StringIds.cfgMacroCount), getResources().getString(StringIds.cfgDefaultMacroCount)));
        if (macroRowCount > 0) {
            macroRows.setVisibility(View.VISIBLE);
            controlLineRow.setVisibility(View.GONE);
            for (int x = 0; x < macroRows.getChildCount(); x++) {
                LinearLayout macroColumn = (LinearLayout) macroRows.getChildAt(x);
                for (int y = 0; y < macroColumn.getChildCount(); y++) {
                    Button button = (Button) macroColumn.getChildAt(y);
                    Integer id = (Integer) button.getTag();
                    // Rows at or above the configured count are hidden; with 2 rows only ids below
                    // 200 stay, which are the bottom two rows.
                    if (id >= 100 * macroRowCount) {
                        button.setVisibility(View.GONE);
                    } else {
                        boolean chain = prefs.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroChain), id), false);
                        String label = prefs.getString(String.format(Locale.US, getString(StringIds.cfgMacroLabel), id), MacroEditDialog.formatLabel(id));
                        // Of each pair, the toggle is shown when the macro is chained and the
                        // normal button otherwise. Toggle texts are set for both states so the
                        // label stays the same.
                        button.setVisibility(chain == (button instanceof ToggleButton) ? View.VISIBLE : View.GONE);
                        if (chain && (button instanceof ToggleButton)) {
                            ToggleButton toggle = (ToggleButton) button;
                            toggle.setTextOn(label);
                            toggle.setTextOff(label);
                        }
                        button.setText(label);
                        button.setEllipsize(label.length() > 4 ? TextUtils.TruncateAt.END : null);
                    }
                }
            }
        } else {
            macroRows.setVisibility(View.GONE);
            controlLineRow.setVisibility(View.VISIBLE);
        }
        highlighter.updateLineHeight(receiveView);

        if (logWriter != null) {
            // An open log follows the new display settings.
            logWriter.configure(timestampFormat, lineEnding, localEcho, delimiter, displayMode);
        }

        // a value of another type counts as hint already shown
        try {
            overflowHintShown = prefs.getBoolean(getString(StringIds.cfgHintOverflowShown), false);
        } catch (ClassCastException upgradeException) {
            overflowHintShown = true;
        }
        try {
            highlightHintShown = prefs.getBoolean(getString(StringIds.cfgHintHighlightShown), false);
        } catch (ClassCastException upgradeException) {
            highlightHintShown = true;
        }

    }

    @Override
    public void onStart() {
        Log.d("TerminalFragment", "onStart");
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(StringIds.appTitle);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Settings are applied before attaching, so buffered data is rendered with them, and
        // changes are followed until onStop.
        onSharedPreferenceChanged(prefs, null);
        prefs.registerOnSharedPreferenceChangeListener(this);
        Runnable attachRunnable = () -> {
            // While attaching, appended text collects in partialText. Afterwards, if it reaches
            // limit plus slack, the old view text is dropped, since the commit would replace it
            // anyway; otherwise the text saved in onStop is put back when the view is a new one.
            // The collected text is then committed in one step and the loading display hidden.
            partialText = new SpannableStringBuilder();
            if (serialService != null) {
                Log.d("TerminalFragment", "attach begin");
                serialService.attach(this);
                Log.d("TerminalFragment", "attach end");
            }
            SpannableStringBuilder msg = partialText;
            partialText = null;
            if (scrollbackLimit != 0 && msg.length() >= scrollbackLimit + bufferSlack) {
                receiveView.setText("");
                newLinePending = true;
            } else {
                // Identity check: the same view still holds savedText when only the fragment was
                // stopped.
                if (savedText != null && receiveView.getText() != savedText) {
                    // restore the text saved in onStop
                    receiveView.setText("");
                    newLinePending = true;
                    commitText(savedText);
                }
            }
            savedText = null;
            if (msg.length() > 0) {
                commitText(msg);
                Log.d("TerminalFragment", "attach text " + msg.length());
            }
            loadingBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            receiveView.setAlpha(1);
        };
        // More than 200 queued bytes shows a loading indicator and defers attaching by 100 ms so
        // the indicator can appear. Before Android 7 a label and a half-transparent view are used
        // instead.
        if (serialService != null && serialService.getQueuedBytes() > 200) {
            // show loading indicator while much buffered data is attached
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingLabel.setVisibility(View.VISIBLE);
                receiveView.setAlpha(0.5f);
            }
            handler.postDelayed(attachRunnable, 100);
        } else {
            attachRunnable.run();
        }
    }

    @Override
    public void onStop() {
        Log.d("TerminalFragment", "onStop");
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        // During a configuration change the retained fragment stays attached to the service;
        // otherwise it detaches. The view's text builder is kept for onStart.
        if (!getActivity().isChangingConfigurations()) {
            if (serialService != null) {
                serialService.detach();
            }
        }
        CharSequence spannable = receiveView.getText();
        if (spannable instanceof SpannableStringBuilder) {
            savedText = (SpannableStringBuilder) spannable;
        }
    }

    /**
     * Disconnects when connected to a device with another name, then connects when the service has
     * no connection or no device name.
     */
    public void onDeviceChanged(String device) {
        if (serialService == null) return;
        if (serialService.getConnection() != null &&
                serialService.getConnection().getDeviceName() != null &&
                !serialService.getConnection().getDeviceName().equals(device)) {
            disconnect(new Date(), null, null);
        }
        if (serialService.getConnection() == null || serialService.getConnection().getDeviceName() == null) {
            connectDevice(null);
        }
    }

    /**
     * Subclasses open the connection; the argument is null when called from this class.
     */
    protected abstract void connectDevice(Boolean permissionGranted);
}
