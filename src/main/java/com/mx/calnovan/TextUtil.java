package com.mx.calnovan;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextUtil {
    /**
     * A web address, with or without scheme: "example.com", "http://example.com/a?b=c".
     */
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;

    /**
     * Shows every case-insensitive occurrence of keyword in text with the text appearance style.
     */
    public static CharSequence highlight(Context context, String text, CharSequence keyword, int style) {
        // Null text or an empty keyword returns the text unchanged.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toString().toLowerCase();
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            int end = start + lowerKey.length();
            spannable.setSpan(new TextAppearanceSpan(context, style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the match, so matches never overlap. For example,
            // "aaa" with "aa" marks only the first two characters.
            start = lowerText.indexOf(lowerKey, end);
        }
        return spannable;
    }

    /**
     * The last path segment of the url, e.g. "app.zip" for "http://host/dl/app.zip?x=1".
     */
    public static String getFileName(String url) {
        // Null when the url has no path.
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Scheme and authority of the url, e.g. "http://example.com" for "http://example.com/a/b".
     */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        // The authority keeps its encoding and any user info or port.
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static boolean isPhoneNumber(String text) {
        // Surrounding whitespace is ignored.
        return Patterns.PHONE.matcher(text.trim()).matches();
    }

    /**
     * The digits (and a leading '+') of the phone number in the text.
     */
    public static String extractPhoneNumber(String text) {
        Matcher m = Patterns.PHONE.matcher(text);
        m.find();
        return Patterns.digitsAndPlusOnly(m);
    }
}
