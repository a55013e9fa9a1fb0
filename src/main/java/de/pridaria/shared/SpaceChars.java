package de.pridaria.shared;

import android.text.method.ReplacementTransformationMethod;

/**
 * Character tables and transformation methods that replace space (U+0020) by nbsp (U+00A0)
 * and '-' (U+002D) by non-breaking hyphen (U+2011).
 */
abstract class SpaceChars {

    /**
     * Original and replacement arrays are index-aligned and must have equal length: the character
     * at original[i] is shown as replacement[i].
     */
    private static final char[] SPACE_HYPHEN = {' ', '-'};                  //   0020,   002D
    private static final char[] NBSP_HYPHEN = {'\u00A0', '\u2011'};         // nbsp, nb hyphen
    private static final char[] SPACE = {' '};        //   0020
    private static final char[] NBSP = {'\u00A0'};       // nbsp

    /**
     * These return the shared arrays themselves, so callers must not modify them.
     */
    static char[] getSpace() {
        return SPACE;
    }

    static char[] getSpaceHyphen() {
        return SPACE_HYPHEN;
    }

    static char[] getNbsp() {
        return NBSP;
    }

    static char[] getNbspHyphen() {
        return NBSP_HYPHEN;
    }

    // replaces spaces by nbsp in the displayed text
    static class SpaceToNbspMethod extends ReplacementTransformationMethod {
        @Override
        protected char[] getOriginal() { return SpaceChars.getSpace(); }
        @Override
        protected char[] getReplacement() { return SpaceChars.getNbsp(); }
    }

    // replaces spaces and hyphens by their non-breaking variants in the displayed text
    static class SpaceAndHyphenToNbspMethod extends ReplacementTransformationMethod {
        @Override
        protected char[] getOriginal() { return SpaceChars.getSpaceHyphen(); }
        @Override
        protected char[] getReplacement() { return SpaceChars.getNbspHyphen(); }
    }
}
