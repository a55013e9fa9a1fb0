/*
 * Edits one numbered macro in a fragment: its label, text, send mode, destination, line delay,
 * chaining and looping. newInstance stores the index in the arguments, and onCreate reads it
 * before onCreateView calls bindViews. bindViews loads each value from the default shared
 * preferences, using keys formatted with that index. Each radio button and the checkbox updates a
 * field and calls updateUi, which converts the text between hex and escaped plain form and
 * disables combinations that are not allowed. Done in the options menu writes everything back
 * through savePreferences.
 */
package de.pridaria.shared;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.donate.MenuIds;
import app.donate.LayoutIds;
import app.donate.NavDrawerActivity;
import app.donate.StringIds;
import app.donate.ViewIds;

import java.nio.charset.Charset;
import java.util.Locale;

public class MacroEditDialog extends DialogFragment {
    private TextView nameView, macroText, lineDelayView, loopMaxView, loopDelayView;
    private RadioButton plainRadio, hexRadio, multiLineRadio, sendLineRadio, sendRawRadio, insertRadio, untilStoppedRadio, timesRadio;
    private CheckBox chainCheck;
    private ViewGroup lineDelayGroup, loopGroup;
    private SerialTextUtil.HexTextWatcher textWatcher;
    /**
     * mode is 0, 1 or 3, set by the plain, hex and multi-line radios; dest is 0, 1 or 2, set by
     * the send-line, send-raw and insert radios.
     */
    private int mode, dest, macroIndex;
    private boolean chain, loopEndless;
    /**
     * Converts the macro text to bytes when switching to hex, and back to text when leaving hex.
     */
    private Charset charset;

    /**
     * The label is a letter counting down from 'M' for each hundred, then the index modulo 100:
     * index 7 gives M7 and index 112 gives L12.
     */
    static String formatLabel(int index) {
        return String.format(Locale.US, "%c%d", (char) ('M' - index / 100), index % 100);
    }

    private void bindViews(View view) {
        nameView = view.findViewById(ViewIds.macroName);
        macroText = view.findViewById(ViewIds.macroValue);
        // The watcher is attached only after updateUi has run, so the first conversion and the
        // first setText run without it.
        textWatcher = new SerialTextUtil.HexTextWatcher(macroText);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // An unknown charset name falls back to the platform default.
        String charsetName = defaultPreferences.getString(getString(StringIds.cfgFontCharsetName), Charset.defaultCharset().name());
        charset = Charset.availableCharsets().get(charsetName);
        if (charset == null)
            charset = Charset.defaultCharset();
        // Each key is a resource format string filled with macroIndex. A missing key gives a
        // default: the generated label, empty text, mode 0, dest 0, looping until stopped and 10
        // loops.
        String name = defaultPreferences.getString(String.format(Locale.US, getString(StringIds.cfgMacroLabel), macroIndex), formatLabel(macroIndex));
        String text = defaultPreferences.getString(String.format(Locale.US, getString(StringIds.cfgMacroText), macroIndex), "");
        mode = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroMode), macroIndex), 0);
        dest = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroDest), macroIndex), 0);
        chain = defaultPreferences.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroChain), macroIndex), false);
        loopEndless = defaultPreferences.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroLoop), macroIndex), true);
        int loopMax = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopMax), macroIndex), 10);
        int loopDelay = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopDelay), macroIndex), 0);
        int lineDelay = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLineDelay), macroIndex), 0);

        plainRadio = view.findViewById(ViewIds.macroModeText);
        // Plain is always checked here; the hex and multi-line radios then set their own state
        // from the loaded mode.
        plainRadio.setChecked(true);
        plainRadio.setOnClickListener(view1 -> {
            mode = 0;
            updateUi();
        });
        hexRadio = view.findViewById(ViewIds.macroModeHex);
        hexRadio.setChecked(mode == 1);
        hexRadio.setOnClickListener(view1 -> {
            mode = 1;
            updateUi();
        });
        multiLineRadio = view.findViewById(ViewIds.macroModeCounter);
        multiLineRadio.setChecked(mode == 3);
        multiLineRadio.setOnClickListener(view1 -> {
            mode = 3;
            updateUi();
        });
        lineDelayGroup = view.findViewById(ViewIds.macroCounterGroup);
        lineDelayView = view.findViewById(ViewIds.macroCounter);
        lineDelayView.setText(String.valueOf(lineDelay));
        sendLineRadio = view.findViewById(ViewIds.macroRepeat0);
        sendLineRadio.setChecked(dest == 0);
        sendLineRadio.setOnClickListener(view1 -> {
            dest = 0;
            updateUi();
        });
        sendRawRadio = view.findViewById(ViewIds.macroRepeat1);
        sendRawRadio.setChecked(dest == 1);
        sendRawRadio.setOnClickListener(view1 -> {
            dest = 1;
            updateUi();
        });
        insertRadio = view.findViewById(ViewIds.macroRepeat2);
        insertRadio.setChecked(dest == 2);
        insertRadio.setOnClickListener(view1 -> {
            dest = 2;
            updateUi();
        });
        chainCheck = view.findViewById(ViewIds.macroOption);
        loopGroup = view.findViewById(ViewIds.macroOptionGroup);
        untilStoppedRadio = view.findViewById(ViewIds.macroOptionYes);
        timesRadio = view.findViewById(ViewIds.macroOptionNo);
        loopMaxView = view.findViewById(ViewIds.macroDelay);
        loopDelayView = view.findViewById(ViewIds.macroPause);
        chainCheck.setChecked(chain);
        chainCheck.setOnClickListener(view1 -> {
            chain = ((CheckBox) view1).isChecked();
            updateUi();
        });
        untilStoppedRadio.setChecked(loopEndless);
        untilStoppedRadio.setOnClickListener(view1 -> {
            loopEndless = true;
            updateUi();
        });
        timesRadio.setChecked(!loopEndless);
        timesRadio.setOnClickListener(view1 -> {
            loopEndless = false;
            updateUi();
        });
        loopMaxView.setText(String.valueOf(loopMax));
        loopDelayView.setText(String.valueOf(loopDelay));
        // updateUi runs while the text field is still empty, so it sets the watcher's hex state
        // and the enabled states without converting the stored text. That text is set next,
        // through encodeControlChars with the multi-line flag for mode 3.
        updateUi();
        macroText.addTextChangedListener(textWatcher);
        nameView.setText(name);
        macroText.setText(SerialTextUtil.encodeControlChars(text, mode == 3));
        macroText.requestFocus();
    }

    /**
     * onCreate reads macroIndex from the "index" argument stored here.
     */
    static MacroEditDialog newInstance(int index) {
        MacroEditDialog dialog = new MacroEditDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Recomputes the text form and every enabled and visible state from mode, dest, chain and
     * loopEndless; each listener calls it after changing one of these.
     */
    private void updateUi() {
        // reset forbidden states
        sendRawRadio.setEnabled(true);
        multiLineRadio.setEnabled(true);
        insertRadio.setEnabled(true);
        chainCheck.setEnabled(true);
        // refresh macroText
        if (mode == 1) {
            // Entering hex decodes the control-char escapes, encodes the text with the charset and
            // shows it as hex. The watcher flag stops a second conversion when updateUi runs again
            // while mode is still 1.
            if (!textWatcher.isHexMode()) {
                String text = SerialTextUtil.decodeControlChars(macroText.getText());
                text = SerialTextUtil.toHexString(text.getBytes(charset));
                macroText.setText(text);
                textWatcher.setHexMode(true);
            }
        } else {
            // Leaving hex turns the hex digits into bytes, decodes them with the charset, then
            // escapes the text for display.
            if (textWatcher.isHexMode()) {
                textWatcher.setHexMode(false);
                byte[] bytes = SerialTextUtil.hexToBytes(macroText.getText().toString());
                String text = new String(bytes, charset);
                macroText.setText(SerialTextUtil.encodeControlChars(text, mode == 3));
            } else {
                // Between plain and multi-line, the text is decoded and escaped again, because
                // encodeControlChars takes a flag for mode 3.
                String text = SerialTextUtil.decodeControlChars(macroText.getText());
                macroText.setText(SerialTextUtil.encodeControlChars(text, mode == 3));
            }
        }
        // mode
        if (mode == 3) {
            lineDelayGroup.setVisibility(View.VISIBLE);
            macroText.setInputType(macroText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // The click runs the send-line listener, which calls updateUi again before this call
            // continues. Mode 3 allows only dest 0.
            if (dest != 0)
                sendLineRadio.performClick();
            sendRawRadio.setEnabled(false);
            insertRadio.setEnabled(false);
        } else {
            lineDelayGroup.setVisibility(View.GONE);
            macroText.setInputType(macroText.getInputType() & (~InputType.TYPE_TEXT_FLAG_MULTI_LINE));
        }
        // dest
        if (mode == 3 || dest == 2) {
            chain = false;
            chainCheck.setEnabled(false);
        }
        // chain
        if (chain) {
            chainCheck.setChecked(true);
            loopGroup.setVisibility(View.VISIBLE);
            untilStoppedRadio.setChecked(loopEndless);
            timesRadio.setChecked(!loopEndless);
            multiLineRadio.setEnabled(false);
            insertRadio.setEnabled(false);
        } else {
            chainCheck.setChecked(false);
            loopGroup.setVisibility(View.GONE);
        }
        // The loop count field is editable only when looping until stopped is off.
        loopMaxView.setEnabled(!loopEndless);
    }

    /**
     * Writes every field under the macroIndex keys; SharedPreferences.apply saves them to disk
     * asynchronously.
     */
    public void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        String str;

        str = nameView.getText().toString();
        // An empty label falls back to the generated one, such as M3 for index 3.
        if (str.isEmpty())
            str = formatLabel(macroIndex);
        editor.putString(String.format(Locale.US, getString(StringIds.cfgMacroLabel), macroIndex), str);
        // The text is stored as decodeControlChars returns it from the field.
        str = SerialTextUtil.decodeControlChars(macroText.getText());
        editor.putString(String.format(Locale.US, getString(StringIds.cfgMacroText), macroIndex), str);
        // An empty macro is never stored with chain on.
        if (str.isEmpty())
            chain = false;
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroMode), macroIndex), mode);
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroDest), macroIndex), dest);
        // Prefixing "0" makes an empty field parse as 0, while "25" becomes "025", which parses as
        // 25.
        int lineDelay = Integer.parseInt("0" + lineDelayView.getText().toString());
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroLineDelay), macroIndex), lineDelay);
        editor.putBoolean(String.format(Locale.US, getString(StringIds.cfgMacroChain), macroIndex), chain);
        editor.putBoolean(String.format(Locale.US, getString(StringIds.cfgMacroLoop), macroIndex), loopEndless);
        int loopMax = Integer.parseInt("0" + loopMaxView.getText().toString());
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopMax), macroIndex), loopMax);
        int loopDelay = Integer.parseInt("0" + loopDelayView.getText().toString());
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopDelay), macroIndex), loopDelay);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because bindViews needs macroIndex to build the
        // preference keys.
        macroIndex = getArguments().getInt("index");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.editMacro, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.macroEdit, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help shows the HTML help text. Done saves and hides the keyboard through the host
        // activity, which must be a NavDrawerActivity.
        if (item.getItemId() == ViewIds.menuHelp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(SerialTextUtil.htmlToSpanned(getString(StringIds.macroHelpText)));
            builder.setPositiveButton(StringIds.macroHelpButton, null);
            builder.show();

        } else if (item.getItemId() == ViewIds.menuDone) {
            savePreferences();
            ((NavDrawerActivity) getActivity()).hideKeyboard();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavDrawerActivity) getActivity()).getSupportActionBar().setTitle("Edit Macro");
    }
}
