/*
 * List preference whose entries and values are the canonical names of every charset the runtime
 * supports, in the sorted order of Charset.availableCharsets. Its default value is the platform
 * default charset name. Each constructor calls initEntries after super, so the entries are set
 * however the preference is created.
 */
package de.pridaria.shared;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.nio.charset.Charset;

public class CharsetPreference extends ListPreference {

    public CharsetPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initEntries();
    }

    private void initEntries() {
        String[] strings = Charset.availableCharsets().keySet().toArray(new String[0]);
        setEntries(strings);
        setEntryValues(strings);
        setDefaultValue(Charset.defaultCharset().name());
    }

    public CharsetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEntries();
    }

    public CharsetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEntries();
    }

    public CharsetPreference(Context context) {
        super(context);
        initEntries();
    }
}
