// Stand-in for the Easemob 2.x SDK's com.easemob.util.HanziToPinyin, not served by Maven Central.
// Transliterates with the platform's ICU (android.icu, Android 10+).
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/** Splits text into tokens: each Chinese character becomes one token of its pinyin, other runs stay as they are. */
public class HanziToPinyin {
    private static HanziToPinyin instance;
    private final Transliterator toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");

    public static class Token {
        /** The pinyin (upper case, no tone marks) of a Chinese character, or the text itself. */
        public String target;

        Token(String target) {
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                if (other.length() > 0) {
                    tokens.add(new Token(other.toString()));
                    other.setLength(0);
                }
                tokens.add(new Token(toPinyin.transliterate(new String(Character.toChars(cp))).trim()));
            } else if (Character.isWhitespace(cp)) {
                if (other.length() > 0) {
                    tokens.add(new Token(other.toString()));
                    other.setLength(0);
                }
            } else {
                other.appendCodePoint(cp);
            }
        }
        if (other.length() > 0) {
            tokens.add(new Token(other.toString()));
        }
        return tokens;
    }
}
