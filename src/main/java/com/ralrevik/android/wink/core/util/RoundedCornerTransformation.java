package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerTransformation extends BitmapTransformation {

    public int mRadius = 0;

    public RoundedCornerTransformation(Context context, int radius) {
        mRadius = radius;
    }

    /**
     * The source is not recycled here: Glide owns it and returns it to the pool itself when a
     * different bitmap comes back. The pool is not used.
     */
    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap rounded = Utils.roundedCornerFromBitmap(toTransform, mRadius);
        return rounded;
    }

    /**
     * The cache key holds only the radius, so instances with equal radii share cached results.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(String.valueOf(mRadius).getBytes());
    }
}
