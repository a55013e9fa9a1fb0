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
    private TextView nameView, macroText, countView, delayView, pauseView;
    private RadioButton plainRadio, mode1Radio, mode3Radio, repeat0Radio, repeat1Radio, repeat2Radio, yesRadio, noRadio;
    private CheckBox optionCheck;
    private ViewGroup groupA, groupB;
    private SerialTextUtil.HexTextWatcher textWatcher;
    private int mode, repeatMode, macroIndex;
    private boolean optionEnabled, appendEnabled;
    private Charset charset;

    /**
     * Index 5 gives "M5", 105 gives "L5", and 205 gives "K5".
     */
    static String formatLabel(int index) {
        return String.format(Locale.US, "%c%d", (char) ('M' - index / 100), index % 100);
    }

    private void bindViews(View view) {
        nameView = view.findViewById(ViewIds.macroName);
        macroText = view.findViewById(ViewIds.macroValue);
        textWatcher = new SerialTextUtil.HexTextWatcher(macroText);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String str = defaultPreferences.getString(getString(StringIds.cfgFontCharsetName), Charset.defaultCharset().name());
        // Falls back to the default charset when the stored name is unknown.
        charset = Charset.availableCharsets().get(str);
        if (charset == null)
            charset = Charset.defaultCharset();
        // Each preference key is a format string filled with the macro index. The second argument
        // is the value used when nothing is stored.
        String name = defaultPreferences.getString(String.format(Locale.US, getString(StringIds.cfgMacroLabel), macroIndex), formatLabel(macroIndex));
        String text = defaultPreferences.getString(String.format(Locale.US, getString(StringIds.cfgMacroText), macroIndex), "");
        mode = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroMode), macroIndex), 0);
        repeatMode = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroDest), macroIndex), 0);
        optionEnabled = defaultPreferences.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroChain), macroIndex), false);
        appendEnabled = defaultPreferences.getBoolean(String.format(Locale.US, getString(StringIds.cfgMacroLoop), macroIndex), true);
        int delay = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopMax), macroIndex), 10);
        int pause = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopDelay), macroIndex), 0);
        int repeat = defaultPreferences.getInt(String.format(Locale.US, getString(StringIds.cfgMacroLineDelay), macroIndex), 0);

        plainRadio = view.findViewById(ViewIds.macroModeText);
        plainRadio.setChecked(true);
        plainRadio.setOnClickListener(view1 -> {
            mode = 0;
            updateUi();
        });
        mode1Radio = view.findViewById(ViewIds.macroModeHex);
        mode1Radio.setChecked(mode == 1);
        mode1Radio.setOnClickListener(view1 -> {
            mode = 1;
            updateUi();
        });
        mode3Radio = view.findViewById(ViewIds.macroModeCounter);
        mode3Radio.setChecked(mode == 3);
        mode3Radio.setOnClickListener(view1 -> {
            mode = 3;
            updateUi();
        });
        groupA = view.findViewById(ViewIds.macroCounterGroup);
        countView = view.findViewById(ViewIds.macroCounter);
        countView.setText(String.valueOf(repeat));
        repeat0Radio = view.findViewById(ViewIds.macroRepeat0);
        repeat0Radio.setChecked(repeatMode == 0);
        repeat0Radio.setOnClickListener(view1 -> {
            repeatMode = 0;
            updateUi();
        });
        repeat1Radio = view.findViewById(ViewIds.macroRepeat1);
        repeat1Radio.setChecked(repeatMode == 1);
        repeat1Radio.setOnClickListener(view1 -> {
            repeatMode = 1;
            updateUi();
        });
        repeat2Radio = view.findViewById(ViewIds.macroRepeat2);
        repeat2Radio.setChecked(repeatMode == 2);
        repeat2Radio.setOnClickListener(view1 -> {
            repeatMode = 2;
            updateUi();
        });
        optionCheck = view.findViewById(ViewIds.macroOption);
        groupB = view.findViewById(ViewIds.macroOptionGroup);
        yesRadio = view.findViewById(ViewIds.macroOptionYes);
        noRadio = view.findViewById(ViewIds.macroOptionNo);
        delayView = view.findViewById(ViewIds.macroDelay);
        pauseView = view.findViewById(ViewIds.macroPause);
        optionCheck.setChecked(optionEnabled);
        optionCheck.setOnClickListener(view1 -> {
            optionEnabled = ((CheckBox) view1).isChecked();
            updateUi();
        });
        yesRadio.setChecked(appendEnabled);
        yesRadio.setOnClickListener(view1 -> {
            appendEnabled = true;
            updateUi();
        });
        noRadio.setChecked(!appendEnabled);
        noRadio.setOnClickListener(view1 -> {
            appendEnabled = false;
            updateUi();
        });
        delayView.setText(String.valueOf(delay));
        pauseView.setText(String.valueOf(pause));
        // The text field is still empty here, so this pass only sets up the controls and the hex
        // state. The stored text is set after the watcher is attached.
        updateUi();
        macroText.addTextChangedListener(textWatcher);
        nameView.setText(name);
        macroText.setText(SerialTextUtil.encodeControlChars(text, mode == 3));
        macroText.requestFocus();
    }

    static MacroEditDialog newInstance(int index) {
        MacroEditDialog dialog = new MacroEditDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Re-enables every control first, so a control stays disabled only while the rule below that
     * disables it still applies.
     */
    private void updateUi() {
        // reset forbidden states
        repeat1Radio.setEnabled(true);
        mode3Radio.setEnabled(true);
        repeat2Radio.setEnabled(true);
        optionCheck.setEnabled(true);
        // refresh macroText
        if (mode == 1) {
            // Text mode to hex converts the text to bytes with the chosen charset. The branch
            // below converts the hex back the same way.
            if (!textWatcher.isHexMode()) {
                String text = SerialTextUtil.decodeControlChars(macroText.getText());
                text = SerialTextUtil.toHexString(text.getBytes(charset));
                macroText.setText(text);
                textWatcher.setHexMode(true);
            }
        } else {
            if (textWatcher.isHexMode()) {
                textWatcher.setHexMode(false);
                byte[] bytes = SerialTextUtil.hexToBytes(macroText.getText().toString());
                String text = new String(bytes, charset);
                macroText.setText(SerialTextUtil.encodeControlChars(text, mode == 3));
            } else {
                String text = SerialTextUtil.decodeControlChars(macroText.getText());
                macroText.setText(SerialTextUtil.encodeControlChars(text, mode == 3));
            }
        }
        // mode
        if (mode == 3) {
            groupA.setVisibility(View.VISIBLE);
            macroText.setInputType(macroText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // The click runs the repeat-0 listener, which calls updateUi again before this call
            // continues. Mode 3 allows only repeat mode 0.
            if (repeatMode != 0)
                repeat0Radio.performClick();
            repeat1Radio.setEnabled(false);
            repeat2Radio.setEnabled(false);
        } else {
            groupA.setVisibility(View.GONE);
            macroText.setInputType(macroText.getInputType() & (~InputType.TYPE_TEXT_FLAG_MULTI_LINE));
        }
        // repeat
        if (mode == 3 || repeatMode == 2) {
            optionEnabled = false;
            optionCheck.setEnabled(false);
        }
        // option
        if (optionEnabled) {
            optionCheck.setChecked(true);
            groupB.setVisibility(View.VISIBLE);
            yesRadio.setChecked(appendEnabled);
            noRadio.setChecked(!appendEnabled);
            mode3Radio.setEnabled(false);
            repeat2Radio.setEnabled(false);
        } else {
            optionCheck.setChecked(false);
            groupB.setVisibility(View.GONE);
        }
        // The delay field is editable only when appending is off.
        delayView.setEnabled(!appendEnabled);
    }

    public void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        String str;

        str = nameView.getText().toString();
        if (str.isEmpty())
            str = formatLabel(macroIndex);
        editor.putString(String.format(Locale.US, getString(StringIds.cfgMacroLabel), macroIndex), str);
        str = SerialTextUtil.decodeControlChars(macroText.getText());
        editor.putString(String.format(Locale.US, getString(StringIds.cfgMacroText), macroIndex), str);
        // An empty macro is never stored with the option on.
        if (str.isEmpty())
            optionEnabled = false;
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroMode), macroIndex), mode);
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroDest), macroIndex), repeatMode);
        // The leading "0" makes an empty field parse as 0. For example, "" becomes 0 and "25"
        // becomes "025", which is 25.
        int repeat = Integer.parseInt("0" + countView.getText().toString());
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroLineDelay), macroIndex), repeat);
        editor.putBoolean(String.format(Locale.US, getString(StringIds.cfgMacroChain), macroIndex), optionEnabled);
        editor.putBoolean(String.format(Locale.US, getString(StringIds.cfgMacroLoop), macroIndex), appendEnabled);
        int delay = Integer.parseInt("0" + delayView.getText().toString());
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopMax), macroIndex), delay);
        int pause = Integer.parseInt("0" + pauseView.getText().toString());
        editor.putInt(String.format(Locale.US, getString(StringIds.cfgMacroLoopDelay), macroIndex), pause);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index comes only from the arguments set by newInstance.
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
