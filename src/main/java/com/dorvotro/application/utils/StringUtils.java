package com.dorvotro.application.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The text to show for a possibly missing value: null gives "".
     */
    public static String getText(String text) {
        return getText(text, "");
    }

    /**
     * The text, or defaultText when it is null or blank.
     */
    public static String getText(String text, String defaultText) {
        return isNullOrEmpty(text) ? defaultText : text;
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static int toInt(String text) {
        return toInt(text, 0);
    }

    public static int toInt(String text, int defaultValue) {
        if (isNullOrEmpty(text)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Splits the text at each separator, dropping empty parts; null or blank text gives an empty
     * list.
     */
    public static List<String> toList(String text, String separator) {
        List<String> list = new ArrayList<>();
        if (isNullOrEmpty(text)) {
            return list;
        }
        for (String part : text.split(Pattern.quote(separator))) {
            if (part.trim().length() > 0) {
                list.add(part.trim());
            }
        }
        return list;
    }

    /**
     * The items one after another with the separator between them, e.g. [a, b] and "、" give
     * "a、b".
     */
    public static String join(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(list.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * 32 lower-case hex digits of the text's MD5 (UTF-8).
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the dialler with the number filled in; the user still places the call. No number,
     * nothing happens.
     */
    public static void intentToCall(Context context, String phone) {
        if (isNullOrEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The content with every occurrence of each keyword (ignoring case) in the given colour
     * resource.
     */
    public static SpannableStringBuilder matcherSearchContent(Context context, String content, String[] keywords, int colorResId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
        if (content == null || keywords == null) {
            return builder;
        }
        int color = ContextCompat.getColor(context, colorResId);
        String lowerContent = content.toLowerCase(Locale.getDefault());
        for (String keyword : keywords) {
            if (isNullOrEmpty(keyword)) {
                continue;
            }
            String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
            int index = lowerContent.indexOf(lowerKeyword);
            while (index >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), index, index + lowerKeyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lowerContent.indexOf(lowerKeyword, index + lowerKeyword.length());
            }
        }
        return builder;
    }
}
