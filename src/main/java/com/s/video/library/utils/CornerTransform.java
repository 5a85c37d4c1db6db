/*
 * A Glide bitmap transformation that rounds corners to a fixed radius by passing each bitmap to
 * BitmapUtils.roundedCorners with the flags false, false, true, true. Glide reuses results through
 * equals and hashCode and builds disk cache keys through updateDiskCacheKey. All three therefore
 * combine the class identity with the radius.
 */
package com.s.video.library.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CornerTransform extends BitmapTransformation {

    private static final String ID = CornerTransform.class.getSimpleName();


    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;

    public CornerTransform(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }


    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int i, int i1) {
        return BitmapUtils.roundedCorners(bitmapPool, bitmap, roundingRadius, false,
                false, true, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform
                && roundingRadius == ((CornerTransform) o).roundingRadius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(roundingRadius));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // The radius is hashed as its four big-endian bytes after the name bytes. A radius of 8
        // adds 00 00 00 08.
        byte[] radiusData = ByteBuffer.allocate(4).putInt(roundingRadius).array();
        messageDigest.update(radiusData);
    }

}
