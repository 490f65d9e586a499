/*
 * Glide transformation that turns a bitmap into a circle, with a ring stroked along its edge.
 * transform crops the centered square and paints it through a shader as a filled circle onto a
 * pooled or new bitmap, then draws the border. The border width and color also form the cache key.
 */
package app.image.circle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import kotlin.ranges.RangesKt;

/*
*圆形图片
* */
public final class CircleCrop extends BitmapTransformation {

    public final float borderWidth;
    public final int borderColor;
    public final String cacheKey;
    public final Paint borderPaint;

    public CircleCrop(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        // The key holds the border width and color, so crops with other borders are cached apart.
        this.cacheKey = CircleCrop.class.getName() + borderWidth + borderColor;
        this.borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setDither(true);
    }

    /**
     * Feeds the key's bytes, in Glide's key charset, into the digest, so disk-cache entries differ
     * by border settings.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        String ID;
        ID = this.cacheKey;
        Charset CHARSET;
        CHARSET = Key.CHARSET;
        byte[] bytes = ID.getBytes(CHARSET);
        messageDigest.update(bytes);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        // Instances with the same border settings are equal, which keeps equals consistent with
        // hashCode on the key.
        return o instanceof CircleCrop && cacheKey.equals(((CircleCrop) o).cacheKey);
    }

    @Override
    public int hashCode() {
        return this.cacheKey.hashCode();
    }

    public final Bitmap cropCircle(BitmapPool pool, Bitmap bitmap) {
        // side of the square: the smaller of width and height
        int sizeInt = RangesKt.coerceAtMost(bitmap.getWidth(), bitmap.getHeight());
        float size = (float)sizeInt;
        /*Cut the centered sizeInt x sizeInt square out of the source bitmap*/
        Bitmap toRound = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - sizeInt)/2, (bitmap.getHeight() - sizeInt)/2, sizeInt, sizeInt);
        Bitmap forReturn = pool.get(sizeInt, sizeInt, Bitmap.Config.ARGB_8888);
        if(forReturn == null) {
            forReturn = Bitmap.createBitmap(sizeInt, sizeInt, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(forReturn);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(toRound,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float middleX = size/2F;
        float middleY = middleX;
        float radius = size/2F;
        canvas.drawCircle(middleX, middleY, radius, paint);

        // A stroke is centered on its path, so pulling the radius in by half the width keeps the
        // whole ring inside the bitmap. With a side of 200 and a width of 4, the path radius is 98
        // and the ring spans 96 to 100.
        float pRadius = radius - (borderWidth/2);
        canvas.drawCircle(middleX, middleY, pRadius, borderPaint);
        return forReturn;

    }
}
