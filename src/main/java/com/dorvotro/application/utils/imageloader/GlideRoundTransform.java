/*
 * Centre-crops each image to the requested size, then draws it with rounded corners onto a pooled
 * or new bitmap. Bitmaps left over in between go back to Glide's pool, or are recycled when the
 * pool refuses them.
 */
package com.dorvotro.application.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 3 transformation that crops the image to the target size (centre crop) and rounds its
 * corners. The radius is given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * The corner radius is in pixels, fixed at construction as dp times the display density; 4dp
     * at density 2 gives 8px.
     */
    private final float radius;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        this.radius = context.getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A pooled bitmap of the target size, when there is one, is offered to centerCrop to draw
        // into.
        Bitmap toReuse = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Bitmap cropped = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
        // centerCrop can return its input unchanged when the input already has the target size,
        // which leaves the pooled bitmap unused; that bitmap goes back to the pool, or is recycled
        // if the pool refuses it.
        if (toReuse != null && toReuse != cropped && !pool.put(toReuse)) {
            toReuse.recycle();
        }
        Bitmap result = roundCrop(pool, cropped);
        // The intermediate crop is no longer needed; Glide itself releases toTransform.
        if (cropped != toTransform && cropped != result && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The result takes the source's size, which after the crop is outWidth by outHeight.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // A bitmap from the pool may hold old pixels.
        result.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling matters only outside the source bounds, and the rectangle below never
        // reaches them.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes the rounded radius, so Glide's cache keeps the results of different
        // radii apart.
        return getClass().getName() + Math.round(radius);
    }
}
