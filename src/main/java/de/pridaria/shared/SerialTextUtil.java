/*
 * Static helpers that turn serial traffic into displayable text and back. encodeControlChars
 * replaces each control character below 0x20 with '^' plus that character offset by '@', and marks
 * each pair with a gray background span. decodeControlChars reverses only the pairs that still
 * carry such a span, so typed carets stay literal. The hex helpers write bytes as space-separated
 * uppercase pairs and parse loose hex text back, while HexTextWatcher reformats an edit field into
 * that layout as the user types. readLine splits a buffered stream on LF, CR or CRLF, and
 * getIncompleteUtf8Tail finds a UTF-8 sequence cut off at the end of a buffer.
 */
package de.pridaria.shared;

import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class SerialTextUtil {

    // turns '^'-escapes marked with a background span back into control characters
    static String decodeControlChars(CharSequence s) {
        // The outer loop only looks for a first '^'; text with no caret, or text that carries no
        // spans, is returned unchanged.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '^') {
                if (!(s instanceof Spannable))
                    return s.toString();
                Spannable spn = (Spannable) s;
                StringBuilder sb = new StringBuilder(spn.length());
                int a = 0;
                while (a < spn.length()) {
                    boolean decoded = false;
                    if (spn.charAt(a) == '^') {
                        // A caret counts as an escape only when exactly one background span covers
                        // it.
                        BackgroundColorSpan[] spans = spn.getSpans(a, a + 1, BackgroundColorSpan.class);
                        if (spans.length == 1) {
                            int start = spn.getSpanStart(spans[0]);
                            int end = spn.getSpanEnd(spans[0]);
                            // Example: a span over "^M" gives 'M' - '@' = 13, a carriage return; a
                            // span whose second character lies outside '@'..'_' appends nothing.
                            if (start == a && end >= a + 2 && spn.charAt(a + 1) >= '@' && spn.charAt(a + 1) < '`')
                                sb.append((char) (spn.charAt(a + 1) - '@'));
                            // Advancing by the span's length consumes both characters of the pair
                            // in one step.
                            a += end - start;
                            decoded = true;
                        }
                    }
                    if (!decoded) {
                        sb.append(spn.charAt(a));
                        a++;
                    }
                }
                return sb.toString();
            }
        }
        return s.toString();
    }

    /**
     * Hex digits are collected two at a time and any other character is skipped, so "0a:FF" and
     * "0A FF" both give {0x0A, 0xFF}.
     */
    static byte[] hexToBytes(CharSequence s) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b = 0;
        int nHex = 0;
        for (int i = 0; i < s.length(); i++) {
            // A finished byte is flushed only when the next character is read, which is why the
            // check after the loop writes the last one.
            if(nHex==2) {
                buf.write(b);
                b = 0;
                nHex = 0;
            }
            int c = s.charAt(i);
            if (c >= 0x30 && c <= 0x39) {
                nHex++;
                // The byte cast keeps b within one byte, and write() stores only the low eight
                // bits, so a negative b still writes 0xAB for "AB".
                b = (byte)(b * 16 + (c - 0x30));
            }
            if (c >= 0x41 && c <= 0x46) {
                nHex++;
                b = (byte)(b * 16 + (c - 0x37));
            }
            if (c >= 0x61 && c <= 0x66) {
                nHex++;
                b = (byte)(b * 16 + (c - 0x57));
            }
        }
        // An odd trailing digit becomes a byte of its own, so "ABC" gives {0xAB, 0x0C}.
        if(nHex>0)
            buf.write(b);
        return buf.toByteArray();
    }

    public static Spanned htmlToSpanned(String str) {
        // Each h4 heading becomes big bold text framed by small line breaks through the made-up
        // <br2> tag, which is expanded only after both heading replacements have inserted it.
        String html = str.replace("<h4>", "<br2><big><b>");
        html = html.replace("</h4>", "</big></b><br><br2>");
        html = html.replace("<br2>", "<small><small><small><br></small></small></small>");

        return trimTrailingNewlines(Html.fromHtml(html));
    }

    /**
     * Returns null only when the stream ends before any byte was read; a last line with no
     * terminator is still returned, and terminator bytes are never included.
     */
    static byte[] readLine(BufferedInputStream inputStream) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            int c = inputStream.read();
            if (c < 0) {
                if(buf.size()!=0)
                    break;
                return null;
            }
            if (c == '\n') {
                break;
            } else if (c == '\r') {
                // After a CR, one byte is peeked with mark/reset, so CRLF counts as a single break
                // while a lone CR leaves the next byte for the next call.
                inputStream.mark(1);
                if (inputStream.read() != '\n')
                    inputStream.reset();
                break;
            } else {
                buf.write(c);
            }
        }
        return buf.toByteArray();
    }

    static CharSequence encodeControlChars(CharSequence s, boolean allowAnsiControlChars) {
        return encodeControlCharsWithOptions(s, allowAnsiControlChars, false);
    }

    /**
     * The same three-part condition drives the counting, building and span passes, so it must stay
     * identical in all three or spans land on the wrong characters. When allowAnsiControlChars is
     * set, LF is kept as is; when allowAnsiLineEndings is set, only a CR that is the very last
     * character is kept.
     */
    static CharSequence encodeControlCharsWithOptions(CharSequence s, boolean allowAnsiControlChars, boolean allowAnsiLineEndings) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 && !(c == '\n' && allowAnsiControlChars) && !(c == '\r' && allowAnsiLineEndings && i == s.length()-1))
                n++;
        }
        // When nothing needs escaping, the input object itself is returned with any spans it
        // already has.
        if (n == 0) {
            return s;
        } else {
            StringBuilder escaped = new StringBuilder(s.length()+n);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 0x20 && !(c == '\n' && allowAnsiControlChars) && !(c == '\r' && allowAnsiLineEndings && i == s.length()-1)) {
                    escaped.append('^');
                    // Example: tab 0x09 becomes "^I" and ESC 0x1B becomes "^[".
                    escaped.append((char)(c + '@'));
                } else {
                    escaped.append(c);
                }
            }
            SpannableStringBuilder spn = new SpannableStringBuilder(escaped);
            int a = 0;
            int b = 0;
            // a walks the input and b walks the escaped text, with b taking one extra step per
            // escape, so each span covers exactly the two characters written for it.
            while(a < s.length()) {
                char c = s.charAt(a);
                if (c < 0x20 && !(c == '\n' && allowAnsiControlChars) && !(c == '\r' && allowAnsiLineEndings && a == s.length()-1)) {
                    spn.setSpan(new BackgroundColorSpan(Colors.colorGray), b, b+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    b++;
                }
                a++;
                b++;
            }
            return spn;
        }
    }

    public static String toHexString(byte[] buf) {
        return toHexString(buf, 0, buf.length);
    }

    static String toHexString(byte[] buf, int begin, int end) {
        StringBuilder sb = new StringBuilder(3 * (end - begin));
        appendHexRange(sb, buf, begin, end);
        return sb.toString();
    }

    /**
     * Writes the same uppercase, space-separated format as appendHexRange but straight to a
     * stream, with separators only between the bytes of this range.
     */
    static void writeHex(OutputStream out, byte[] buf, int begin, int end) throws IOException {
        for (int i = begin; i < end; i++) {
            if (i > begin) {
                out.write(' ');
            }
            // The & 0xff maps negative bytes to 128..255, and digits above 9 jump the ASCII gap to
            // 'A'..'F', so 0xAB gives 'A' then 'B'.
            char c = (char) ('0' + ((buf[i] & 0xff) / 16));
            if (c > '9') {
                c += 'A' - '9' - 1;
            }
            out.write(c);
            c = (char) ('0' + ((buf[i] & 0xff) % 16));
            if (c > '9') {
                c += 'A' - '9' - 1;
            }
            out.write(c);
        }
    }

    static void appendHex(StringBuilder sb, byte[] buf) {
        appendHexRange(sb, buf, 0, buf.length);
    }

    /**
     * A space is added whenever the builder is non-empty, so hex appended to existing text is
     * separated from it too.
     */
    static void appendHexRange(StringBuilder sb, byte[] buf, int begin, int end) {
        for (int i = begin; i < end; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            char c = (char) ('0' + ((buf[i] & 0xff) / 16));
            if (c > '9') {
                c += 'A' - '9' - 1;
            }
            sb.append(c);
            c = (char) ('0' + ((buf[i] & 0xff) % 16));
            if (c > '9') {
                c += 'A' - '9' - 1;
            }
            sb.append(c);
        }
    }

    /**
     * Returns the same object when there is nothing to cut.
     */
    static Spanned trimTrailingNewlines(Spanned str) {
        int n = str.length();
        while(n>0 && str.charAt(n-1)=='\n')
            n--;
        if(n!=str.length())
            return (Spanned) str.subSequence(0,n);
        return str;
    }

    /**
     * Returns the trailing bytes of a UTF-8 sequence whose lead byte is present but whose
     * continuation bytes are not all there yet; returns null for an empty buffer or a complete
     * ending.
     */
    static byte[] getIncompleteUtf8Tail(byte[] buf) {
        // UTF-8 encoded codepoints contain 0-3 continuation bytes 0b10XXXXXX
        // Substring from first byte before continuation bytes to next first byte.
        switch (buf.length-1) {
            case -1: return null;
            default:
                // A lead byte in last position is always incomplete, so {0x41, 0xC3} returns
                // {0xC3}.
                if (buf[buf.length-1] >= (byte) 0xc0 && buf[buf.length-1] <= (byte) 0xf7) {
                    return Arrays.copyOfRange(buf, buf.length - 1, buf.length);
                }
                if (buf[buf.length-1] >= (byte) 0x80 && buf[buf.length-1] < (byte) 0xc0) { // is continuation byte
                    if (buf.length - 2 < 0) {
                        return null;
                    }
                    // One continuation after a three- or four-byte lead (0xE0..0xF7) is still
                    // short, while a two-byte lead followed by one continuation is complete and
                    // gives null.
                    if (buf[buf.length - 2] >= (byte) 0xe0 && buf[buf.length - 2] <= (byte) 0xf7) {
                        return Arrays.copyOfRange(buf, buf.length - 2, buf.length);
                    }
                    if (buf[buf.length - 2] >= (byte) 0x80 && buf[buf.length - 2] < (byte) 0xc0) { // is continuation byte
                        if (buf.length - 3 < 0) {
                            return null;
                        }
                        // Two continuations are short only after a four-byte lead 0xF0..0xF7, so
                        // {0xF0, 0x9F, 0x98} returns all three bytes.
                        if (buf[buf.length - 3] >= (byte) 0xf0 && buf[buf.length - 3] <= (byte) 0xf7) {
                            return Arrays.copyOfRange(buf, buf.length - 3, buf.length);
                        }
                    }
                }
        }
        return null;
    }

    /**
     * In hex mode each edit rebuilds the field from its hex digits only: lowercase letters are
     * raised, all other characters are dropped, and a space follows every pair.
     */
    static class HexTextWatcher implements TextWatcher {
        private final TextView textView;
        private final StringBuilder hexBuffer;
        private boolean updating = false;
        private boolean hexMode = false;

        HexTextWatcher(TextView textView) {
            this.textView = textView;
            hexBuffer = new StringBuilder();
        }

        void setHexMode(boolean hexMode) {
            if(hexMode) {
                textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            this.hexMode = hexMode;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            if(!hexMode || updating)
                return;
            hexBuffer.delete(0, hexBuffer.length());
            for(int i=0; i<s.length(); i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') hexBuffer.append(c);
                if (c >= 'A' && c <= 'F') hexBuffer.append(c);
                if (c >= 'a' && c <= 'f') hexBuffer.append((char)(c + 'A' - 'a'));
            }
            // Inserting at 2, 5, 8 and so on accounts for each space already added, so "abcdef"
            // becomes "AB CD EF".
            for(int i=2; i<hexBuffer.length(); i+=3) {
                hexBuffer.insert(i, ' ');
            }
            String formatted = hexBuffer.toString();
            // The text is replaced only when it differs from the formatted form, which ends the
            // cycle once the field is already formatted.
            if(!formatted.equals(s.toString())) {
                // s.replace fires afterTextChanged again, and the updating flag makes that nested
                // call return at once.
                updating = true;
                s.replace(0, s.length(), formatted);
                updating = false;
            }
        }

        boolean isHexMode() {
            return hexMode;
        }
    }
}
