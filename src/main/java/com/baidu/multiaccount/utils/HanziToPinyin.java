/*
 * getToken sorts one character at a time into one of three types. ASCII letters are upper-cased,
 * Han characters are run through a single shared ICU Transliterator, and anything else passes
 * through unchanged. Both getInstance and getToken are synchronized, so the one transliterator is
 * never used by two threads at once.
 */
package com.baidu.multiaccount.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Sort keys for names: a Chinese character gives its pinyin, a Latin letter itself, anything
 * else nothing usable. Targets are upper case.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int PINYIN = 2;
        public static final int LATIN = 3;
        public static final int UNKNOWN = 4;

        public int type;
        public String target;
    }

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        // Han-Latin gives pinyin with tone marks; Latin-ASCII drops them.
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public synchronized Token getToken(char c) {
        Token token = new Token();
        String source = String.valueOf(c);
        // Only ASCII letters count as LATIN; an accented letter such as é falls through to
        // UNKNOWN.
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            token.type = Token.LATIN;
            token.target = source.toUpperCase(Locale.US);
        } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            // For example, 李 comes out as li, which is stored as LI.
            String pinyin = mTransliterator.transliterate(source).trim();
            // An empty result, or one equal to the input, means no pinyin was produced; the
            // character then keeps its own form as UNKNOWN.
            if (!pinyin.isEmpty() && !pinyin.equals(source)) {
                token.type = Token.PINYIN;
                token.target = pinyin.toUpperCase(Locale.US);
            } else {
                token.type = Token.UNKNOWN;
                token.target = source;
            }
        } else {
            token.type = Token.UNKNOWN;
            token.target = source;
        }
        return token;
    }
}
