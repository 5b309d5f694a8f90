/*
 * Applies one of two bundled fonts to spanned text and turns on subpixel text positioning; the
 * bold font is chosen only for the name "bold". Loaded typefaces are held in a static LRU cache of
 * 12 entries shared by every span.
 */
package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;
import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;

public class WinkTypefaceSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    public static LruCache<String, Typeface> sTypefaceCache =
            new LruCache<String, Typeface>(12);

    public Typeface mTypeface;

    /**
     * Load the {@link Typeface} and apply to a {@link android.text.Spannable}.
     */
    public WinkTypefaceSpan(Context context, String typeface) {
        // Keys are the raw names, so "regular" and "light" both load the regular font but occupy
        // two cache entries. The name must not be null.
        mTypeface = sTypefaceCache.get(typeface);

        if (mTypeface == null) {
            if(typeface.equals("bold"))
                mTypeface = ResourcesCompat.getFont(context,R.font.brandon_bold);
            else
                mTypeface = ResourcesCompat.getFont(context,R.font.graphik_regular);

            // Cache the loaded Typeface
            sTypefaceCache.put(typeface, mTypeface);
        }
    }

    /**
     * Measure and draw states get the same font, so layout widths match what is drawn.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
