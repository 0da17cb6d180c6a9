/*
 * Plugs into Picasso as a Transformation that paints a drawable resource over each loaded bitmap.
 * The drawable is stretched to the full bitmap, and the resource id becomes part of the cache key.
 */
package net.telmeria.rockettv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Draws a drawable (e.g. a gradient mask) over the loaded image, stretched to its size.
 */
public class MaskTransformation implements Transformation {

    private final Context context;
    private final int maskId;

    public MaskTransformation(Context context, int maskId) {
        this.context = context;
        this.maskId = maskId;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Makes a mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap to draw on.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        // Picasso requires the source to be recycled when a transformation returns a new bitmap,
        // and the source is no longer used after the copy.
        source.recycle();
        // Loaded again on each call, so every bitmap gets a fresh drawable. A missing resource id
        // fails here.
        Drawable mask = ContextCompat.getDrawable(context, maskId);
        mask.setBounds(0, 0, result.getWidth(), result.getHeight());
        mask.draw(new Canvas(result));
        return result;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so images with different masks are cached apart.
        return "mask-" + maskId;
    }
}
