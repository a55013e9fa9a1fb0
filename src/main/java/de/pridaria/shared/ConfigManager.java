/*
 * Imports and exports the app's default SharedPreferences as JSON, and offers a dialog that wipes
 * them. exportConfig first fills in resource-declared default values for keys that are still
 * missing, using applyPreferenceResources and setMissingDefaults. It then serializes every pref_
 * key in sorted order, together with the package name and a timestamp. importConfig reads such
 * JSON leniently and classifies each pref_ key, either by configured key patterns or by companion
 * resources named after the key. It checks type and range, and buffers changed values in one
 * editor that it applies only when the document is accepted.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.util.MalformedJsonException;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import app.donate.ArrayUtils;
import app.donate.ConfigArrayIds;
import common.XmlIds;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * generic functions to import/export app configuration
 */
public class ConfigManager {

    /**
     * Hosting activity; every resource lookup, identifier search, preferences access and fragment
     * manager call in this class goes through it.
     */
    private Activity activity;

    public ConfigManager(Activity act) {
        activity = act;
    }

    /**
     * For each preferences xml referenced by this xml, set default values of keys
     * that do not exist yet.
     */
    private boolean applyPreferenceResources(int xml, SharedPreferences prefs, SharedPreferences.Editor editor) {
        // Accumulates across all referenced files, so the caller knows whether the shared editor
        // holds anything worth applying.
        boolean changed = false;
        try (XmlResourceParser xrp = activity.getResources().getXml(xml)) {
            while(xrp.next() != XmlResourceParser.END_DOCUMENT) {
                if(xrp.getEventType() == XmlResourceParser.START_TAG) {
                    // Attributes are scanned on every start tag, so any element carrying a key
                    // beginning with preferences_ triggers a lookup, whatever its tag name.
                    for (int i = xrp.getAttributeCount() - 1; i >=0; i--) {
                        if(xrp.getAttributeName(i).equals("key")
                                &&xrp.getAttributeValue(i).startsWith("preferences_")) {
                            // The key value is used directly as the name of an xml resource;
                            // getIdentifier yields 0 when none exists, and the nested call then
                            // fails inside its own try and contributes false.
                            int preferencesXmlId = activity.getResources().getIdentifier(xrp.getAttributeValue(i),"xml", activity.getPackageName());
                            Log.d("ConfigManager", xrp.getAttributeValue(i) + " = " + preferencesXmlId);
                            // Edits go into the caller's editor and are not applied here;
                            // exportConfig applies them once after all files are processed.
                            changed |= setMissingDefaults(preferencesXmlId, prefs, editor);
                        }
                    }
                }
            }
            return changed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }

    /**
     * Writes defaults only for keys absent from prefs, so existing user values are never
     * overwritten. Only defaultValue attributes that are resource references are honoured; literal
     * defaults leave defaultValue null and the element is skipped. Any exception stops the scan,
     * but edits already put into the editor stay and the changed flag gathered so far is returned.
     */
    private boolean setMissingDefaults(int xml, SharedPreferences prefs, SharedPreferences.Editor editor) {
        boolean changed = false;
        try (XmlResourceParser xrp = activity.getResources().getXml(xml)) {
            while (xrp.next() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String type = xrp.getName();
                    String key = null;
                    TypedValue defaultValue = null;
                    // key and defaultValue are reset for each start tag, so a value can only pair
                    // with the key of the same element.
                    for (int i = xrp.getAttributeCount() - 1; i >= 0; i--) {
                        if (xrp.getAttributeName(i).equals("key")) {
                            key = xrp.getAttributeValue(i);
                        }
                        if (xrp.getAttributeName(i).equals("defaultValue")) {
                            String defaultText = xrp.getAttributeValue(i);
                            // resolve resource reference, either numeric id or type/name
                            if(defaultText.startsWith("@")) {
                                defaultValue = new TypedValue();
                                int resId;
                                if(defaultText.indexOf('/')==-1)
                                    resId = Integer.parseInt(defaultText.substring(1));
                                else
                                    resId = activity.getResources().getIdentifier(defaultText.substring(1),null,null);
                                activity.getResources().getValue(resId, defaultValue, false);
                            }
                        }
                    }
                    // Booleans are stored from TypedValue.data (non-zero means true) and strings
                    // from TypedValue.string; integer and other resource types are only logged, so
                    // such defaults are never written.
                    if (key != null && defaultValue != null && !prefs.contains(key)) {
                        if(defaultValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                            Log.d("ConfigManager", "set " + key + " = " + (defaultValue.data != 0 ? "true" : "false"));
                            editor.putBoolean(key, defaultValue.data != 0);
                            changed = true;
                        } else if(defaultValue.type == TypedValue.TYPE_STRING) {
                            Log.d("ConfigManager", "set " + key + " = \"" + defaultValue.string + "\"");
                            editor.putString(key, defaultValue.string.toString());
                            changed = true;
                        } else {
                            Log.d("ConfigManager", "unknown value type " + defaultValue.type + " for " + key);
                        }
                    }
                }
            }
            return changed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }

    /**
     * importConfig
     * display success or error via reporter
     */
    interface ImportReporter {
        /**
         * Receives one human-readable summary, success or failure, per importConfig call.
         */
        void report(String message);
    }
    /**
     * Returns a packed count on success, e.g. 3 changed, 1 unchanged, 0 invalid and 2 unknown
     * gives ((103*100+1)*100+0)*100+2 = 103010002. On failure it returns -3 for truncated input,
     * -4 for malformed JSON, -2 for other exceptions and -1 when the document lacks the required
     * keys. Nothing is written unless the document is accepted and at least one value changed.
     */
    public int importConfig(CharSequence jsonString, String source, ImportReporter reporter, boolean details) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> changedKeys = new ArrayList<>();
        ArrayList<String> unchangedKeys = new ArrayList<>();
        ArrayList<String> invalidKeys = new ArrayList<>();
        ArrayList<String> unknownKeys = new ArrayList<>();

        // Three pattern lists drive type classification; a key matching any string pattern is
        // treated as a string even if it also matches an int or bool pattern.
        ArrayList<Pattern> stringKeys = new ArrayList<>();
        ArrayList<Pattern> intKeys = new ArrayList<>();
        ArrayList<Pattern> boolKeys = new ArrayList<>();

        // In listed key names %d stands for a number, e.g. "pref_x%d" becomes the regex
        // pref_x[0-9]+ and matches pref_x12 but not pref_x.
        for (String s : activity.getResources().getStringArray(ConfigArrayIds.configStringKeys))
            stringKeys.add(Pattern.compile(s.replace("%d", "[0-9]+")));
        for (String s : activity.getResources().getStringArray(ConfigArrayIds.configIntKeys))
            intKeys.add(Pattern.compile(s.replace("%d", "[0-9]+")));
        for (String s : activity.getResources().getStringArray(ConfigArrayIds.configBoolKeys))
            boolKeys.add(Pattern.compile(s.replace("%d", "[0-9]+")));
        // Prefix entries match any key that starts with the prefix and has at least one more
        // character.
        for (String s : activity.getResources().getStringArray(ConfigArrayIds.configStringPrefixes))
            stringKeys.add(Pattern.compile(s+".+"));
        for (String s : activity.getResources().getStringArray(ConfigArrayIds.configIntPrefixes))
            intKeys.add(Pattern.compile(s+".+"));
        for (String s : activity.getResources().getStringArray(ConfigArrayIds.configBoolPrefixes))
            boolKeys.add(Pattern.compile(s+".+"));

        StringReader stringReader = new StringReader(jsonString.toString());
        JsonReader reader = new JsonReader(stringReader);
        // Lenient mode lets the reader accept relaxed JSON syntax such as unquoted names or
        // comments.
        reader.setLenient(true);

        // set value if it differs
        class PrefUpdater {
            /**
             * Each setter compares against the stored value and records the key as changed or
             * unchanged; a key absent from prefs always counts as changed. The local class
             * captures prefs, editor, reader and the key lists, so all writes share the single
             * editor applied at the end.
             */
            private void setBoolean(String key, boolean value) {
                if (prefs.contains(key) && prefs.getBoolean(key, value) == value) {
                    Log.w("ConfigManager", "unchanged boolean " + key);
                    unchangedKeys.add(key);
                } else {
                    Log.w("ConfigManager", "changed boolean " + key);
                    changedKeys.add(key);
                    editor.putBoolean(key, value);
                }
            }

            private void setInt(String key, int value) {
                if (prefs.contains(key) && prefs.getInt(key, value) == value) {
                    Log.w("ConfigManager", "unchanged int " + key);
                    unchangedKeys.add(key);
                } else {
                    Log.w("ConfigManager", "changed int " + key);
                    changedKeys.add(key);
                    editor.putInt(key, value);
                }
            }

            private void setString(String key, String value) {
                // getString is given the new value as fallback, but contains() already guarantees
                // a stored value exists when it is reached.
                if (prefs.contains(key) && prefs.getString(key, value).equals(value)) {
                    Log.w("ConfigManager", "unchanged string " + key);
                    unchangedKeys.add(key);
                } else {
                    Log.w("ConfigManager", "changed string " + key);
                    changedKeys.add(key);
                    editor.putString(key, value);
                }
            }

            private void setStringSet(String key, Set<String> value) {
                // Set equality ignores order, so an imported array with the same members in a
                // different order counts as unchanged.
                if (prefs.contains(key) && prefs.getStringSet(key, value).equals(value)) {
                    Log.w("ConfigManager", "unchanged string " + key);
                    unchangedKeys.add(key);
                } else {
                    Log.w("ConfigManager", "changed string " + key);
                    changedKeys.add(key);
                    editor.putStringSet(key, value);
                }
            }

            /**
             * Consumes the mismatched value so the reader stays positioned on the next name, then
             * records the key as invalid.
             */
            private void skipUnexpected(String key, JsonToken token) throws IOException {
                Log.w("ConfigManager", "skip type " + key + " " + token);
                reader.skipValue();
                invalidKeys.add(key);
            }
        }
        PrefUpdater updater = new PrefUpdater();

        // Counts qualifying top-level entries; the import is accepted only when this reaches
        // exactly 2, normally one matching package plus one config object. Each occurrence counts,
        // so repeated keys change the total.
        int jsonKeys = 0;
        String error = null;
        try {
            reader.beginObject(); // start process json
            while (reader.hasNext()) { // travers each key
                String key = reader.nextName(); // get key
                switch (key) {
                    case "package":
                        // Only a package name with the expected prefix counts; the string is
                        // consumed either way.
                        if(reader.nextString().startsWith("de.pridaria.serial_")) {
                            jsonKeys++;
                        }
                        break;
                    case "config":
                        // Counted before parsing the body, so a config object that later throws is
                        // still overridden by the negative error code.
                        jsonKeys++;
                        reader.beginObject(); // start process json

                        while (reader.hasNext()) { // travers each key
                            key = reader.nextName(); // get key

                            JsonToken token = reader.peek();
                            // Keys outside the pref_ namespace are never written and are reported
                            // as unknown.
                            if(!key.startsWith("pref_")) {
                                Log.w("ConfigManager", "skip unknown " + key);
                                reader.skipValue();
                                unknownKeys.add(key);
                            } else {
                                // Within one list the last matching pattern wins, but only whether
                                // any pattern matched is used afterwards.
                                Pattern stringKey = null;
                                for (Pattern p: stringKeys)
                                    if (p.matcher(key).matches())
                                        stringKey = p;

                                Pattern intKey = null;
                                for (Pattern p: intKeys)
                                    if (p.matcher(key).matches())
                                        intKey = p;

                                Pattern boolKey = null;
                                for (Pattern p: boolKeys)
                                    if (p.matcher(key).matches())
                                        boolKey = p;

                                // Precedence: configured string, int, bool patterns, then
                                // companion resources key_default of type string, array, bool,
                                // integer; the first match decides the expected JSON token.
                                if (stringKey != null) {
                                    if(token==JsonToken.STRING) {
                                        updater.setString(key, reader.nextString());
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else if (intKey != null) {
                                    if(token==JsonToken.NUMBER) {
                                        // The long is narrowed to int, so values outside the int
                                        // range wrap; a non-integral number makes nextLong throw,
                                        // which ends the import with -2.
                                        updater.setInt(key, (int) reader.nextLong());
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else if (boolKey != null) {
                                    if(token==JsonToken.BOOLEAN) {
                                        updater.setBoolean(key, reader.nextBoolean());
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else if (activity.getResources().getIdentifier(key+"_default", "string", activity.getPackageName()) != 0) {
                                    // Values for keys with a string default are validated against
                                    // an optional key_values array and optional key_min/key_max
                                    // integers before being stored as strings.
                                    if(token==JsonToken.STRING) {
                                        // check for integer/list range
                                        String value = reader.nextString();
                                        int valuesId = activity.getResources().getIdentifier(key+"_values", "array", activity.getPackageName());
                                        // -2 means no values array was checked. Otherwise it holds
                                        // the indexOfText result, and a result of -1 rejects the
                                        // value.
                                        int okState = -2;
                                        if(valuesId != 0) {
                                            String[] values = activity.getResources().getStringArray(valuesId);
                                            okState = ArrayUtils.indexOfText(values, value);
                                        }
                                        // check boundaries
                                        int minId = activity.getResources().getIdentifier(key + "_min", "integer", activity.getPackageName());
                                        int maxId = activity.getResources().getIdentifier(key + "_max", "integer", activity.getPackageName());
                                        // When both bounds exist, the range check replaces the
                                        // array result: -1 if the value is not an integer or lies
                                        // outside [min,max], -3 if inside. For example, "5" with
                                        // min 1 and max 10 passes even if absent from the values
                                        // array.
                                        if(minId != 0 && maxId != 0) {
                                            okState = -1;
                                            try {
                                                int ivalue = Integer.parseInt(value);
                                                int imin = activity.getResources().getInteger(minId);
                                                int imax = activity.getResources().getInteger(maxId);
                                                if (ivalue >= imin && ivalue <= imax)
                                                    okState = -3;
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Only -1 rejects; -2, -3 and any array index accept the
                                        // value.
                                        if(okState != -1) {

                                            updater.setString(key, value);
                                        } else {
                                            Log.w("ConfigManager", "skip string value " + key + " " + okState + " " + value);
                                            invalidKeys.add(key);
                                        }
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else if (activity.getResources().getIdentifier(key+"_default", "array", activity.getPackageName()) != 0) {
                                    // String-set preferences are recognised by an array default
                                    // resource. Every element must be a string, otherwise
                                    // nextString throws and the whole import fails with -2.
                                    if(token==JsonToken.BEGIN_ARRAY) {
                                        HashSet<String> values = new HashSet<String>();
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            values.add(reader.nextString());
                                        }
                                        reader.endArray();
                                        updater.setStringSet(key, values);
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else if (activity.getResources().getIdentifier(key+"_default", "bool", activity.getPackageName()) != 0) {
                                    if(token==JsonToken.BOOLEAN) {
                                        updater.setBoolean(key, reader.nextBoolean());
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else if (activity.getResources().getIdentifier(key+"_default", "integer", activity.getPackageName()) != 0) {
                                    // Integer preferences are bounded only when both key_min and
                                    // key_max resources exist; without them any int is accepted.
                                    if(token==JsonToken.NUMBER) {
                                        int value = (int)reader.nextLong();
                                        int minId = activity.getResources().getIdentifier(key + "_min", "integer", activity.getPackageName());
                                        int maxId = activity.getResources().getIdentifier(key + "_max", "integer", activity.getPackageName());
                                        if(minId != 0 && maxId != 0) {
                                            int imin = activity.getResources().getInteger(minId);
                                            int imax = activity.getResources().getInteger(maxId);
                                            // The value has already been consumed, so continue
                                            // moves straight to the next name without calling the
                                            // updater.
                                            if (value < imin || value > imax) {
                                                Log.w("ConfigManager", "skip int value " + key + " " + value);
                                                invalidKeys.add(key);
                                                continue;
                                            }
                                        }
                                        updater.setInt(key, value);
                                    } else {
                                        updater.skipUnexpected(key, token);
                                    }
                                } else {
                                    Log.w("ConfigManager", "skip key " + key);
                                    reader.skipValue();
                                    unknownKeys.add(key);
                                }
                            }
                        }
                        reader.endObject(); // end process json
                        break;
                    default:
                        // Unrecognised top-level entries, such as the exported date, are skipped
                        // without affecting the count.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject(); // end process json
        } catch(EOFException e) {
            jsonKeys = -3;
            error = e.toString();
            Log.w("ConfigManager", e);
        } catch(MalformedJsonException e) {
            jsonKeys = -4;
            error = e.toString();
            Log.w("ConfigManager", e);
        } catch(Exception e) {
            jsonKeys = -2;
            error = e.toString();
            Log.w("ConfigManager", e);
            e.printStackTrace();
        }

        // Partial results are discarded on any error or wrong key count because the editor is
        // applied only inside this branch.
        if(jsonKeys == 2) {
            if (changedKeys.size() > 0) {
                // Skipping apply when nothing changed avoids a needless write; unchanged keys were
                // never put into the editor.
                editor.apply();
            }
            StringBuilder restoreMessage = new StringBuilder("Importing configuration from " + source + ":");
            restoreMessage.append("\n- imported " + changedKeys.size() + " changed values");
            if(details)
                for(String key: changedKeys)
                    restoreMessage.append("," + key);
            if (unchangedKeys.size() > 0) {
                restoreMessage.append("\n- ignored " + unchangedKeys.size() + " unchanged values");
                if(details)
                    for(String key: unchangedKeys)
                        restoreMessage.append("," + key);
            }
            if(invalidKeys.size() > 0) {
                restoreMessage.append("\n- ignored " + invalidKeys.size() + " invalid values");
                if(details)
                    for(String key: invalidKeys)
                        restoreMessage.append("," + key);
            }
            if(unknownKeys.size() > 0) {
                restoreMessage.append("\n- ignored " + unknownKeys.size() + " unknown keys");
                if(details)
                    for(String key: unknownKeys)
                        restoreMessage.append("," + key);
            }
            if (reporter != null)
                reporter.report(restoreMessage.toString());
            // The +100 on the changed count keeps any success value at or above 100000000, so it
            // cannot be confused with the negative failure codes. Each count fits its two decimal
            // digits only while it stays below 100.
            return ((((changedKeys.size()+100)*100+unchangedKeys.size())*100+invalidKeys.size())*100+unknownKeys.size());
        } else {
            StringBuilder message = new StringBuilder("import failed. No valid configuration found");
            if (error != null)
                message.append(": " + error);
            if (reporter != null)
                reporter.report(message.toString());
            // A structurally valid document with the wrong key count keeps jsonKeys at 0, 1 or
            // above 2 and maps to -1.
            return jsonKeys < 0 ? jsonKeys : -1;
        }
    }

    public void handleClass(Class cls)
    {
    }

    /**
     * exportConfig
     * store missing default values from preference XML into Android SharedPreferences
     * create JSON
     */
    public String exportConfig() {
        // Defaults are written first so that the export contains values the user never changed,
        // not just explicitly stored ones.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        int mainPreferencesId = activity.getResources().getIdentifier("preferences", "xml",activity.getPackageName());
        boolean changed = false;
        // The commands preference file is always scanned; the main preferences xml only when a
        // resource with that name exists.
        changed |= applyPreferenceResources(XmlIds.preference_commands_what, prefs, editor);
        if(mainPreferencesId!=0)
            changed |= applyPreferenceResources(mainPreferencesId, prefs, editor);
        if(changed)
            editor.apply();

        StringWriter sw  = new StringWriter();
        JsonWriter writer  = new JsonWriter(sw);
        // The indent makes the JSON pretty-printed, two spaces per level.
        writer.setIndent("  ");
        try {
            writer.beginObject();
            writer.name("package").value(activity.getPackageName());
            // The timestamp is informational; importConfig skips it through its default branch.
            writer.name("date").value(new SimpleDateFormat(" yyyyMMdd-HHmmss", Locale.US).format(new Date()));
            writer.name("config");
            writer.beginObject();
            // A TreeSet gives a stable alphabetical key order. The keys are read after apply,
            // which updates the in-memory preferences immediately, so the defaults just written
            // are included.
            TreeSet<String> keys = new TreeSet<>(prefs.getAll().keySet());
            for (String key: keys) {
                if(!key.startsWith("pref_")) {
                    continue;
                }
                Object value = prefs.getAll().get(key);
                writer.name(key);
                if(value instanceof String) {
                    writer.value((String)value);
                } else if(value instanceof Boolean) {
                    writer.value((Boolean)value);
                } else if(value instanceof Long) {
                    writer.value((Long)value);
                } else if(value instanceof Number) {
                    writer.value((Number)value);
                } else if(value instanceof Set) {
                    // String sets become JSON arrays of strings, the shape importConfig expects
                    // for keys with an array default.
                    writer.beginArray();
                    for(String v : (Set<String>) value) {
                        writer.value(v);
                    }
                    writer.endArray();
                } else {
                    Log.w("ConfigManager", "unknown type " + value.getClass() + " for key " + key);
                }
            }
            writer.endObject();
            writer.endObject();
        } catch(Exception e) {
            // On failure the partially written buffer is still returned.
            Log.w("ConfigManager", e);
        }
        return sw.toString();
    }

    public void showResetDialog() {
        // The dialog gets the activity directly, since the framework's no-argument constructor
        // would leave its context empty.
        new ResetDialog(activity).show(activity.getFragmentManager(), "reset");
    }

    /**
     * shared dialog for
     * - devices reset
     * - macros reset
     * - preferences reset
     */

    public static class ResetDialog extends DialogFragment implements DialogInterface.OnClickListener  {
        /**
         * Set only by the one-argument constructor and cleared after a reset or on pause, so a
         * dialog instance is usable for at most one showing.
         */
        private Context context;

        /**
         * Used when the framework recreates the fragment; context stays null and onCreateDialog
         * builds no dialog.
         */
        public ResetDialog() {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Registered only as the positive button listener, so the which argument is not
            // checked. Every stored key is removed, not just pref_ keys, so devices, macros and
            // settings are all cleared.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            Set<? extends Map.Entry<String, ?>> set = prefs.getAll().entrySet();
            for(Map.Entry entry: set) {
                editor.remove((String)(entry.getKey()));
            }
            editor.apply();
            // Dropping the reference prevents a later onCreateDialog from building the dialog
            // again.
            context = null;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null context means the instance was recreated or already used; no dialog is built
            // then.
            if(context == null)
                return null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Reset Devices, Macros and Settings?");
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, this);
            return builder.create();
        }

        @Override
        public void onPause() {
            // The dialog is dismissed when the host pauses and cannot be reshown afterwards,
            // because onCreateDialog will see a null context.
            context = null;
            dismiss();
            super.onPause();
        }

        public ResetDialog(Context context) {
            this.context = context;
        }

    } //ResetDialog
}
