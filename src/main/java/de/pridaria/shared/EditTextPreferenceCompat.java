/*
 * Edit text preference that turns numeric input into a plain integer and keeps the summary in step
 * with the stored text. Every write goes through setText, which normalizes the text when the field
 * is numeric and then fills the summary format read from the summary attribute.
 */
package de.pridaria.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

import app.ids.ResourceIds;

/**
 * add functionality
 * - store numeric values
 * - set summary that has %s replaced by the current value
 */
public class EditTextPreferenceCompat extends EditTextPreference {

    private String summaryFormat;

    public EditTextPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.EditTextPreferenceCompat, 0, 0);
        summaryFormat = a.getString(ResourceIds.EditTextPreferenceCompat_summary);
        a.recycle();
    }

    @Override
    public void setText(String text) {
        // Only an input type exactly equal to TYPE_CLASS_NUMBER matches, so a type with extra
        // flags is not normalized. Prefixing "0" makes empty text parse as 0 and drops leading
        // zeros: "" gives "0", and "007" gives "7".
        if (getEditText().getInputType() == InputType.TYPE_CLASS_NUMBER) {
            text = String.valueOf(Integer.parseInt("0" + text));
        }
        // The format's %s receives the text. Without a summary attribute, the raw text is the
        // summary.
        if(summaryFormat != null)
            setSummary(String.format(summaryFormat, text));
        else
            setSummary(text);
        super.setText(text);
    }

    public EditTextPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public EditTextPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * This constructor reads no attributes, so summaryFormat stays null and the summary is the raw
     * text.
     */
    public EditTextPreferenceCompat(Context context) {
        super(context);
    }
}
