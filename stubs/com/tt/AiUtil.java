package com.tt;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SSound SDK's text and file helpers.
 */
public class AiUtil {

    private static int count(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /** Words of an English text. */
    public static int getWordCount(String text) {
        return count("[A-Za-z0-9']+", text);
    }

    /** Chinese characters of a text. */
    public static int getHanziCount(String text) {
        return count("\\p{IsHan}", text);
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
