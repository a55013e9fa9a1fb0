/*
 * Preference whose click brings back the dismissed hints. It deletes every default shared
 * preference key that starts with "hint_" and reports the count in a toast.
 */
package de.pridaria.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Toast;

import java.util.Map;

public class HintPreference extends Preference {

    public HintPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onClick() {
        super.onClick();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int cnt=0;
        // Removals are collected in one editor and applied once after the loop. With keys hint_a
        // and hint_b stored, cnt ends at 2 and the toast reads "Restored 2 hints". With no such
        // keys it reads "Restored 0 hints".
        for(Map.Entry<String, ?> e : sharedPreferences.getAll().entrySet()) {
            if(e.getKey().startsWith("hint_")) {
                editor.remove(e.getKey());
                cnt++;
            }
        }
        editor.apply();
        Toast.makeText(getContext(), "Restored " + cnt + " hints", Toast.LENGTH_SHORT).show();
    }

    public HintPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HintPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintPreference(Context context) {
        super(context);
    }
}
