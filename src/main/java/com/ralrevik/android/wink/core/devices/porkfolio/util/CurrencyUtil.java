/*
 * Formats amounts as currency for a locale, either rounded to whole units or as a Spannable whose
 * currency symbol is drawn smaller and raised. Each call builds its own NumberFormat, so no
 * formatter state is shared between calls.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyUtil {

    public static String formatIntegerOnly(final double amount) {
        return formatIntegerOnly(amount, Locale.getDefault());
    }

    /**
     * With zero fraction digits the formatter rounds instead of truncating, so 12.6 in Locale.US
     * becomes "$13".
     */
    public static String formatIntegerOnly(final double amount, final Locale locale) {
        final NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);

        formatter.setMaximumFractionDigits(0);

        return formatter.format(amount);
    }

    public static Spannable formatSmallCurrencySymbol(final double amount, final Locale locale) {
        final NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        final String currencySymbol = formatter.getCurrency().getSymbol();
        final String currencyFormattedString = formatter.format(amount);
        // indexOf returns -1 when the symbol text is not in the formatted output; the check below
        // then returns the plain string with no spans.
        final int symbolStart = currencyFormattedString.indexOf(currencySymbol);
        final Spannable currencySpan = new SpannableString(currencyFormattedString);

        if (symbolStart == -1) return currencySpan;

        // The spans cover exactly the symbol's characters, and EXCLUSIVE_EXCLUSIVE keeps them from
        // spreading onto text inserted at either edge. At 0.4f the symbol is drawn at 40% of the
        // surrounding text size.
        currencySpan.setSpan(new RelativeSizeSpan(0.4f),
                symbolStart, symbolStart + currencySymbol.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        currencySpan.setSpan(new SuperscriptSpan(),
                symbolStart, symbolStart + currencySymbol.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currencySpan.setSpan(new SuperscriptSpan(),
                symbolStart, symbolStart + currencySymbol.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return currencySpan;
    }
}
