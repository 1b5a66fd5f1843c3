/*
 * Stand-in for a support-library class (RoundedBitmapDrawable) that the app calls under the
 * obfuscated name android.support.v4.a.a.b, which no registry serves. Only the members the app
 * calls are here.
 */
package android.support.v4.a.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that draws a bitmap scaled to its bounds with rounded corners, or as a circle.
 */
public class b extends Drawable {
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private boolean circular;
    private float radius;

    b(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = res.getDisplayMetrics().densityDpi;
        width = bitmap.getScaledWidth(density);
        height = bitmap.getScaledHeight(density);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /** Circular: the radius is half the shorter side of the bounds. */
    public void a(boolean circular) {
        this.circular = circular;
    }

    /** Corner radius in pixels, used when not circular. */
    public void a(float radius) {
        this.radius = radius;
    }

    /** Smooths the rounded edges; the last call before the drawable is used. */
    public void a() {
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(matrix);
        float r = circular ? Math.min(rect.width(), rect.height()) / 2 : radius;
        canvas.drawRoundRect(rect, r, r, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
