/*
 * Shows the standard baud rates as a list and turns its last slot into a custom entry, with a
 * second dialog for typing a custom rate. Before the list dialog is built, onPrepareDialogBuilder
 * compares the current value with the custom rate saved in default shared preferences, then
 * rewrites the entries and values. The neutral button closes the list and opens
 * CustomBaudDialogFragment. Its OK button saves the typed rate both as the baud rate and as the
 * saved custom rate, so the next list shows that rate in the custom slot.
 */
package de.pridaria.serial_usb_terminal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.donate.ArrayUtils;

import app.usb.ArrayIds;
import app.usb.IntegerIds;
import app.donate.LayoutIds;
import app.usb.StringIds;
import app.usb.ViewIds;

public class BaudRateListPreference extends ListPreference {

    public BaudRateListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // find index of value in entry values
    public int findIndexOfValue(String value) {
        // Scans the entry values in order and returns the first matching index. It returns -1 for
        // a null value, when there are no entry values, or when no entry matches.
        if (value != null && getEntryValues() != null) {
            for (int i = 0; i < getEntryValues().length; i++) {
                if (getEntryValues()[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    // show summary as selected value
    public CharSequence getSummary() {
        // Returns the stored value rather than the entry label, so a custom rate shows as the bare
        // number and not as "Custom: ...".
        return getValue();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String currentBaud = getValue();
        String baudRates[] = getContext().getResources().getStringArray(ArrayIds.baudRates);
        String baudEntries[] = getContext().getResources().getStringArray(ArrayIds.baudRates);
        String savedCustomBaud = defaultSharedPreferences.getString(getContext().getString(StringIds.customBaudRateKey), getContext().getString(StringIds.customBaudRateDefault));

        // A current value that is neither a listed rate nor the saved custom rate was set some
        // other way, so it is saved as the new custom rate and kept. Otherwise the saved custom
        // rate fills the custom slot. Example: if 250000 is not listed and the saved custom rate
        // is 1234, the current value 250000 is saved and shown as the custom entry.
        if (ArrayUtils.indexOfText(baudEntries, currentBaud) == -1 && !currentBaud.equals(savedCustomBaud)) {
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putString(getContext().getString(StringIds.customBaudRateKey), currentBaud);
            edit.apply();
        } else {
            currentBaud = savedCustomBaud;
        }

        // The last slot is overwritten in both arrays, so it holds the custom rate: labelled for
        // display, and bare as the value.
        baudEntries[baudEntries.length - 1] = "Custom: " + currentBaud;
        baudRates[baudRates.length - 1] = currentBaud;
        // Entries must be set before super.onPrepareDialogBuilder, because that call builds the
        // list from them.
        setEntries(baudEntries);
        setEntryValues(baudRates);

        builder.setNegativeButton(app.donate.StringIds.cancel, null);
        // First dismisses the list dialog, then shows the custom input dialog through the support
        // fragment manager, which requires the context to be a FragmentActivity.
        builder.setNeutralButton(StringIds.customButton, (dialog, which) -> {
            this.getDialog().dismiss();
            CustomBaudDialogFragment alert = new CustomBaudDialogFragment();
            alert.show(((FragmentActivity) getContext()).getSupportFragmentManager(), getContext().getString(StringIds.customBaudRateKey));
        });
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Input dialog for a custom baud rate
     */
    public static class CustomBaudDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The input starts with the saved custom rate, or with the resource default when none
            // is saved.
            String currentCustomBaud = defaultSharedPreferences.getString(getContext().getString(StringIds.customBaudRateKey), getContext().getString(StringIds.customBaudRateDefault));
            final View layout = LayoutInflater.from(getContext()).inflate(LayoutIds.custom_baud_layout, null);
            final TextView editTextValue = layout.findViewById(ViewIds.customBaudInput);
            editTextValue.setText(currentCustomBaud);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // OK stores the typed text under both the baud rate key and the custom rate key, so
            // the list dialog later finds it as the saved custom rate and puts it in the custom
            // slot.
            builder.setView(layout).setTitle("Custom baud rate").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, (dialog, id) -> {
                String newCustomBaud = editTextValue.getText().toString();
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString(getContext().getString(StringIds.pref_baud_rate), newCustomBaud);
                editor.putString(getContext().getString(StringIds.customBaudRateKey), newCustomBaud);
                editor.apply();
            });
            final AlertDialog alertDialog = builder.create();
            // The dialog is shown before the watcher is attached, so its buttons exist when
            // getButton is called on a text change.
            alertDialog.show();

            // Validates on every edit: OK is enabled only for an integer between the minBaud and
            // maxBaud resources, inclusive. Empty, non-numeric or int-overflowing text makes
            // parseInt throw, which disables OK. The prefilled value is not checked until the
            // first edit.
            editTextValue.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    int baudValue;
                    try {
                        baudValue = Integer.parseInt(String.valueOf(s));
                        if (baudValue >= getContext().getResources().getInteger(IntegerIds.minBaud) && baudValue <= getContext().getResources().getInteger(IntegerIds.maxBaud)) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    } catch (Exception e) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            return alertDialog;
        }
    }
}
