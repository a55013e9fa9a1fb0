/*
 * Strips ANSI escape sequences from received text and turns clear-screen codes into blank lines,
 * returning the cleaned text plus the position where the last clear ended. parse and isAnsiStart
 * share the state field, so a sequence split across two received chunks is finished on the next
 * call, and reset returns it to plain text. updateLineHeight resizes the blank block to the view's
 * height, so a clear pushes earlier output out of sight.
 */
package de.pridaria.shared;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

/*
  Minimal handling of control characters in received text:
  ESC[...J (clear screen) and form feed are replaced by blank lines filling the view,
  other ESC[ sequences are removed.
 */
class AnsiParser {

    private static char ESC = 0x1b;
    private static char FORM_FEED = 0x0c;
    private String blankLines = "\n\n\n\n\n";
    int state; // 0 text, 1 ESC, 2 ANSI
    ParsedText parse(CharSequence text) {
        int ESC_pos = TextUtils.indexOf(text, ESC);
        int FF_pos = TextUtils.indexOf(text, FORM_FEED);
        // Null means there is nothing to change, so the caller keeps the original text; an ESC
        // left pending from the previous chunk still forces a full pass.
        if(state==0 && ESC_pos==-1 && FF_pos==-1)
            return null;
        ParsedText parsedText = new ParsedText();
        StringBuilder sb = new StringBuilder(text.length());
        for(int pos=0; pos<text.length(); pos++) {
            char ch = text.charAt(pos);
            if(state==2) {
                if(ch=='J') { // ANSI clear screen, cursor home
                    sb.append(blankLines);
                    // Points just past the newest blank block, so with several clears the last one
                    // wins; e.g. "ab\fcd" with five newlines gives "ab\n\n\n\n\ncd" and 7.
                    parsedText.breakPosition = sb.length();
                }
                // Parameter and intermediate characters from 0x20 to 0x3F stay inside the
                // sequence; any other character ends it and is dropped as well.
                if(ch >= ' ' && ch < '@')
                    continue;
                state = 0;
            } else if(state==1) {
                if(ch=='[') {
                    state = 2;
                } else {
                    // An ESC not followed by '[' is passed through together with that character.
                    state = 0;
                    sb.append(ESC);
                    sb.append(ch);
                }
            } else {
                if(ch==FORM_FEED) { // cursor home
                    sb.append(blankLines);
                    parsedText.breakPosition = sb.length();
                } else if(ch==ESC) {
                    state = 1;
                } else {
                    sb.append(ch);
                }
            }
        }
        parsedText.text = sb.toString();
        return parsedText;
    }

    /**
     * @return true if text contains ESC[ or continues an ESC that ended the previous text with '['
     */
    boolean isAnsiStart(CharSequence text) {
        if(state==1 && text.length()>0) {
            state = 0;
            if (text.charAt(0)=='[')
                return true;
        }
        int ESC_pos = TextUtils.indexOf(text, ESC);
        if(ESC_pos == -1)
            return false;
        if(text.length()>ESC_pos+1 && text.charAt(ESC_pos+1)=='[')
            return true;
        // A trailing ESC is remembered so the next call can check its first character for '['.
        if(text.length()==ESC_pos+1)
            state = 1;
        return false;
    }

    void reset() {
        state = 0;
    }

    void updateLineHeight(TextView view) {
        // Measures one line in the view's font; the 1000 width only has to fit an empty string.
        StaticLayout layout = new StaticLayout("",
                                view.getPaint(),
                                1000,
                                Layout.Alignment.ALIGN_NORMAL,
                                1.0f,
                                0.0f,
                                false);
        int lineHeight = layout.getHeight();
        int viewHeight = view.getHeight();
        if(viewHeight>0 && lineHeight>0) {
            // One extra line makes the block fill the view fully, e.g. 500 px / 40 px + 1 = 13
            // newlines; while either height is still zero, the five-line default stays.
            int visibleLines = viewHeight / lineHeight + 1;
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<visibleLines; i++)
                sb.append("\n");
            blankLines = sb.toString();
        }
    }

    class ParsedText {
        /**
         * Stays -1 when no clear was seen.
         */
        int breakPosition = -1;
        String text;
    }

}
