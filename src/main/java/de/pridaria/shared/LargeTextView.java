/*
 * Text view tuned for very long text. On API 23 and up, the constructor switches to simple line
 * breaking without hyphenation. On API 26 and 27, attaching loads the default preferences; once
 * onDraw has saved a flag after an ArrayIndexOutOfBoundsException, later attachments draw in a
 * software layer. Before cut, copy or share, the affected range is measured, and a warning
 * replaces the action when it exceeds 60000 characters.
 */
package de.pridaria.shared;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.donate.StringIds;

/**
 * text view for large texts
 * - simple line breaking without hyphenation
 * - software rendering after a drawing crash
 * - cut/copy/share restricted to 60000 characters
 */
public class LargeTextView extends AppCompatTextView {

    /**
     * Set only in onAttachedToWindow on API 26 and 27. On other versions it stays null, so onDraw
     * records nothing.
     */
    SharedPreferences preferences;

    public LargeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }

    // use software rendering on Android 8 if drawing crashed before
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final int api = Build.VERSION.SDK_INT;
        if (api != Build.VERSION_CODES.O && api != Build.VERSION_CODES.O_MR1)
            return;
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The software layer is forced only when the view is hardware accelerated and the flag was
        // saved earlier.
        if (isHardwareAccelerated() && preferences.getBoolean("fix_hardware_accelerated", false)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    // remember draw crash, so the workaround is used next time
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (ArrayIndexOutOfBoundsException e) {
            if(preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("fix_hardware_accelerated", true);
                editor.apply();
            }
            throw e;
        }
    }

    // warn when trying to cut/copy/share more than 60k char
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.cut || id == android.R.id.copy || id == android.R.id.shareText) {
            // Without focus the whole text counts; with focus the selection counts. Ordering by
            // min and max handles a backward selection, and negative positions clamp to 0.
            // Example: a selection from 70100 back to 100 gives 70000 characters, which is over
            // the limit.
            int max = super.getText().length();
            int min = 0;
            if (isFocused()) {
                int selEnd = getSelectionEnd();
                int selStart = getSelectionStart();
                min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));
            }
            if (max - min > 60000) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setMessage(StringIds.large_text_edit);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                // Returning true consumes the action, so nothing is cut, copied or shared.
                return true;
            }
            if (id == android.R.id.cut || id == android.R.id.copy) {
                // The text is captured before super runs because cut removes it. The clipboard is
                // then overwritten with this plain text copy.
                CharSequence text = super.getText().subSequence(min, max);
                super.onTextContextMenuItem(id);
                ClipData clipData = ClipData.newPlainText(null, text);
                ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clipData);
                return true;
            }
        }
        // Share within the limit, and every other action, takes the default path.
        return super.onTextContextMenuItem(id);
    }
}
