/*
 * Linear searches that return the first matching index or -1. indexOfByte scans from offset to the
 * end, so an offset at or past the length gives -1. indexOfText matches with text.equals.
 */
package app.donate;

public abstract class ArrayUtils {
    public static int indexOfByte(byte[] bytes, byte b, int offset) {
        for (int index = offset; index < bytes.length; index++) {
            if (b == bytes[index]) {
                return index;
            }
        }
        return -1;
    }

    public static int indexOfText(CharSequence[] texts, CharSequence text) {
        for (int index = 0; index < texts.length; index++) {
            if (text.equals(texts[index])) {
                return index;
            }
        }
        return -1;
    }
}
