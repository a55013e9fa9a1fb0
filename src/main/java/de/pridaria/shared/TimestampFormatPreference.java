/*
 * Lets the user build a timestamp pattern from two checkboxes in a dialog and stores it in the
 * default shared preferences. The summary is read from the stored pattern, the dialog sets its
 * checkboxes from that pattern's prefix and suffix, each checkbox click rebuilds the preview, and
 * a positive close saves the preview text as the new pattern.
 */
package de.pridaria.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.donate.LayoutIds;
import app.donate.StringIds;
import app.donate.ViewIds;

public class TimestampFormatPreference extends DialogPreference implements View.OnClickListener {

    private TextView previewView;
    private CheckBox dateCheckBox;
    private CheckBox millisCheckBox;

    public TimestampFormatPreference(Context context, AttributeSet attr) {
        super(context,attr);
        setDialogTitle("Timestamp format");
        setDialogLayoutResource(LayoutIds.timestamp_format_dialog);
    }

    @Override
    public CharSequence getSummary() {
        // Falls back to the default pattern while none is stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return preferences.getString(getContext().getString(StringIds.cfgTimestampFormat), getContext().getString(StringIds.cfgDefaultTimestampFormat));
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        previewView = view.findViewById(ViewIds.timestampPreview);
        dateCheckBox = view.findViewById(ViewIds.timestampDate);
        millisCheckBox = view.findViewById(ViewIds.timestampMillis);

        previewView.setText(preferences.getString(getContext().getString(StringIds.cfgTimestampFormat), getContext().getString(StringIds.cfgDefaultTimestampFormat)));
        // The checkboxes mirror the stored pattern: "yyyy-MM-dd HH:mm:ss.SSS" checks both,
        // "HH:mm:ss" neither.
        dateCheckBox.setChecked(getSummary().toString().startsWith("yyyy-MM-dd "));
        millisCheckBox.setChecked(getSummary().toString().endsWith(".SSS"));
        dateCheckBox.setOnClickListener(this);
        millisCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        super.onClick();
        StringBuilder sb = new StringBuilder();
        if(dateCheckBox.isChecked())
            sb.append("yyyy-MM-dd ");
        // The time part is always present, giving one of four patterns; e.g. date unchecked and
        // millis checked yields "HH:mm:ss.SSS".
        sb.append("HH:mm:ss");
        if(millisCheckBox.isChecked())
            sb.append(".SSS");
        previewView.setText(sb);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // The preview text is the value saved, so cancelling the dialog keeps the old pattern.
            setSummary(previewView.getText());
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putString(getContext().getResources().getString(StringIds.cfgTimestampFormat), previewView.getText().toString());
            editor.apply();
        }
    }
}
