/*
 * Turns a launcher icon into a themed icon of one configured shape, circle or square, in one of
 * the styles clipped, masked, orbital or a plain one; both settings are read from AppUtils each
 * time they are needed. The icon is first flattened to a bitmap by rasterize. On Android O and
 * later, adaptive icons are first merged from their background and foreground layers. The icon's
 * dominant color becomes a tint, and the tint, copies of the icon and a border are painted in
 * fixed steps onto a new square bitmap, which is returned wrapped in a RoundedBitmapDrawable.
 * getIcon does this for an activity using the shape and stroke drawables an instance loads at
 * construction, and keeps the last shape bitmaps and mask path in fields. The static themeIcon
 * repeats the same steps but loads those drawables on every call, and both return the input
 * unchanged when the shape is "none" or a step throws.
 */
package com.ixsavan.android.kitkat.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;

import com.ixsavan.android.kitkat.launcher3.compat.LauncherActivityInfoCompat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Applies the configured icon shape (circle, square) and style (clipped, masked, orbital)
 * to launcher icons.
 */
public final class IconThemer {
    /**
     * Context used to read the shape and style settings and to load the mipmap resources; set once
     * by the constructor and never replaced.
     */
    protected Context context;
    /**
     * Default locale as a string, captured by initLocale; it does not follow later changes of the
     * system locale unless initLocale runs again.
     */
    protected String locale;

    /**
     * Records the locale, then tries to load the shape and stroke drawables. If the shape setting
     * is neither circle nor square, or loading throws, both drawables stay null, and getIcon
     * retries the load on its next call.
     */
    private IconThemer(Context c) {
        context = c;
        initLocale();

        loadShapeDrawables();
    }

    /**
     * Creates the themer class given by name, or the default one if it cannot be created.
     */
    public static IconThemer create(String name, Context c) {
        // Each branch that completes assigns a new object, so a value that is returned is never
        // null; exceptions of types other than the six caught below propagate to the caller.
        IconThemer thisObject = null;

        // A null or empty name skips reflection and builds the default themer directly.
        if (TextUtils.isEmpty(name)) {
            thisObject = new IconThemer(c);
        } else {
            try {
                // The named class must declare a constructor taking exactly one Context, and its
                // instance must cast to IconThemer; a failure in lookup, access, construction
                // (wrapped as InvocationTargetException) or the cast lands in one of the catches
                // below.
                Class<?> cl = Class.forName(name);
                Constructor<?> cons = cl.getDeclaredConstructor(new Class<?>[]{Context.class});
                thisObject = (IconThemer) cons.newInstance(c);
            } catch (ClassNotFoundException ignored) { // fall back to default IconThemer
                thisObject = new IconThemer(c);
            } catch (InstantiationException ignored) { // fall back to default IconThemer
                thisObject = new IconThemer(c);
            } catch (IllegalAccessException ignored) { // fall back to default IconThemer
                thisObject = new IconThemer(c);
            } catch (ClassCastException ignored) { // fall back to default IconThemer
                thisObject = new IconThemer(c);
            } catch (NoSuchMethodException ignored) { // fall back to default IconThemer
                thisObject = new IconThemer(c);
            } catch (InvocationTargetException ignored) { // fall back to default IconThemer
                thisObject = new IconThemer(c);
            }
        }
        return thisObject;
    }

    /**
     * Fill drawable, ic_circle or ic_square, chosen by loadShapeDrawables; it stays null until a
     * circle or square setting loads without error, and getIcon tests it for null to decide
     * whether to reload.
     */
    private Drawable shapeDrawable = null;
    /**
     * Fill drawable rasterized at the side length of the icon most recently processed by getIcon;
     * only the square shape paints it.
     */
    private Bitmap shapeBitmap;
    /**
     * Border drawable; both shapes load ic_square_stroke, and only the square branch of the border
     * step paints it.
     */
    private Drawable strokeDrawable = null;
    /**
     * Border drawable rasterized at the last getIcon size, overwritten on each call.
     */
    private Bitmap strokeBitmap;
    /**
     * Mask built anew on every getIcon call: a circle or a rounded square sized to the last icon,
     * or an empty path when the shape is neither.
     */
    protected Path path;

    /**
     * The setting is compared without regard to case, so "Circle" and "CIRCLE" also match. On
     * Lollipop and later the theme-aware getDrawable overload is used, since older releases lack
     * it. Any exception, including a NullPointerException from a null setting, is swallowed and
     * leaves the fields as they were.
     */
    private void loadShapeDrawables() {
        try {
            if (AppUtils.getIconShape(context).compareToIgnoreCase("none") != 0) {
                if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) {
                    if (ShortcutSupport.ATLEAST_LOLLIPOP) {
                        shapeDrawable = context.getResources().getDrawable(R.mipmap.ic_circle, context.getTheme());
                        strokeDrawable = context.getResources().getDrawable(R.mipmap.ic_square_stroke, context.getTheme());
                    } else {
                        shapeDrawable = context.getResources().getDrawable(R.mipmap.ic_circle);
                        strokeDrawable = context.getResources().getDrawable(R.mipmap.ic_square_stroke);
                    }
                } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0) {
                    if (ShortcutSupport.ATLEAST_LOLLIPOP) {
                        shapeDrawable = context.getResources().getDrawable(R.mipmap.ic_square, context.getTheme());
                        strokeDrawable = context.getResources().getDrawable(R.mipmap.ic_square_stroke, context.getTheme());
                    } else {
                        shapeDrawable = context.getResources().getDrawable(R.mipmap.ic_square);
                        strokeDrawable = context.getResources().getDrawable(R.mipmap.ic_square_stroke);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Multiplies only the alpha channel by w and rounds, keeping red, green and blue. Example:
     * opaque white (-1, alpha 255) with w 0.85 gives alpha round(216.75) = 217, and with w 0.4
     * gives 102.
     */
    private static int scaleAlphaColor(int color, float w) {
        return Color.argb(Math.round(Color.alpha(color) * w),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Paints a drawable into a bitmap. With size above 0 the result is a size by size square; with
     * size 0 or less it keeps the drawable's own dimensions. Drawables without a usable intrinsic
     * size give null, and a null icon makes the intrinsic-size check throw NullPointerException.
     * The result can be drawn into, except in one case: a BitmapDrawable with size 0 or less,
     * whose own bitmap is returned as it is.
     */
    private static Bitmap rasterize(Drawable icon, int size, boolean monochrome) {
        Bitmap rasterized = null;
        Canvas canvas = null;

        if (size > 0) {
            // A BitmapDrawable that holds a bitmap can be scaled directly; every other drawable
            // has to be painted into a blank bitmap.
            Bitmap bitmap = (icon instanceof BitmapDrawable) && ((BitmapDrawable) icon).getBitmap() != null ?
                    ((BitmapDrawable) icon).getBitmap() :
                    null;

            if (null != bitmap) {
                // Filtered scaling always yields a square, so a non-square source is stretched;
                // for example, 96x64 becomes 48x48 for size 48.
                rasterized = Bitmap.createScaledBitmap(bitmap, size, size, true);

            } else {
                // A drawable reporting 0 or -1 for either dimension cannot size a bitmap, so the
                // caller receives null instead of an exception.
                if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
                    return null; // not possible to draw
                }

                // A blank bitmap at intrinsic size is created, alpha-only when monochrome is set,
                // and then scaled to size; the drawable itself is painted into it after the
                // mutability check.
                rasterized = monochrome ?
                        Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ALPHA_8) :
                        Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                rasterized = Bitmap.createScaledBitmap(rasterized, size, size, true);
            }

            // Canvas rejects immutable bitmaps. createScaledBitmap may return the source bitmap
            // itself when no scaling is needed, and that bitmap can be immutable, so it is
            // replaced by a mutable ARGB_8888 copy; this copy also turns an ALPHA_8 bitmap into a
            // full-color one.
            if (rasterized.isMutable()) {
                canvas = new Canvas(rasterized);
            } else {
                rasterized = rasterized.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(rasterized);
            }
        } else {
            // The drawable's own bitmap is returned without copying and without the drawing below,
            // so it stays shared with the drawable; the callers here only read from it.
            if ((icon instanceof BitmapDrawable) && ((BitmapDrawable) icon).getBitmap() != null) {
                return ((BitmapDrawable) icon).getBitmap();

            } else {
                if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
                    return null; // not possible to draw
                }

                // Unlike the sized branch, this branch ignores monochrome and always allocates
                // ARGB_8888.
                rasterized =
                        Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }

            if (rasterized.isMutable()) {
                canvas = new Canvas(rasterized);
            } else {
                rasterized = rasterized.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(rasterized);
            }
        }

        // the whole bitmap: size x size, or the intrinsic size when size is 0 or less
        icon.setBounds(0, 0, rasterized.getWidth(), rasterized.getHeight());

        // draw the icon into the mutable bitmap
        icon.draw(canvas);

        return rasterized;
    }

    /**
     * @return the themed icon, or the given icon if no theme applies
     */
    public static Drawable themeIcon(Context ctx, Drawable icon, Resources res) {
        // Static counterpart of getIcon: it holds no state and loads the shape and stroke
        // drawables on every call. It also never resizes the output to the scaled icon size, and
        // it swallows failures without printing them.
        try {
            if (AppUtils.getIconShape(ctx).compareToIgnoreCase("none") != 0) {
                Drawable shape = null;
                Drawable stroke = null;
                Bitmap bitmap = null;
                Drawable srcIcon = null;
                // Adaptive icons exist only from Android O on. Their background and foreground are
                // painted together into one bitmap, so the later steps work on a flat image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (icon instanceof AdaptiveIconDrawable) {
                        Drawable ibg = ((AdaptiveIconDrawable) icon).getBackground();
                        Drawable ifr = ((AdaptiveIconDrawable) icon).getForeground();

                        // A bitmap foreground is rewrapped so its intrinsic size comes from the
                        // bitmap's pixels. Either way, the layer stack's intrinsic size decides
                        // the size of the flattened bitmap.
                        if (ifr instanceof BitmapDrawable) {
                            Drawable[] bicon = new Drawable[2];
                            bicon[0] = ibg;
                            bicon[1] = new FixedSizeBitmapDrawable(((BitmapDrawable) ifr).getBitmap());
                            // Adding layer
                            LayerDrawable layerDrawable = new LayerDrawable(bicon);
                            // If the layer stack reports a width or height of 0 or less,
                            // createBitmap throws IllegalArgumentException, and the outer catch
                            // returns the icon unchanged.
                            Bitmap mutableBitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mutableBitmap);
                            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            layerDrawable.draw(canvas);
                            srcIcon = new FixedSizeBitmapDrawable(mutableBitmap);
                        } else {
                            Drawable[] bicon = new Drawable[2];
                            bicon[0] = ibg;
                            bicon[1] = ifr;
                            LayerDrawable layerDrawable = new LayerDrawable(bicon);
                            Bitmap mutableBitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mutableBitmap);
                            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            layerDrawable.draw(canvas);
                            srcIcon = new FixedSizeBitmapDrawable(mutableBitmap);
                        }

                        // srcIcon is a BitmapDrawable holding mutableBitmap, so with size 0 this
                        // returns mutableBitmap itself.
                        bitmap = rasterize(srcIcon, 0, false);

                    } else {
                        bitmap = rasterize(icon, 0, false);
                    }
                } else {
                    // Without adaptive icons, a plain BitmapDrawable contributes its own bitmap;
                    // other drawables are painted at their intrinsic size.
                    bitmap = rasterize(icon, 0, false);
                }

                // A null bitmap means the icon could not be rasterized, so control falls through
                // to return it unthemed.
                if (bitmap != null) {
                    try {
                        // Same selection as loadShapeDrawables, but into locals; a failure leaves
                        // shape and stroke null and is handled by the null check inside rasterize
                        // further down.
                        if (AppUtils.getIconShape(ctx).compareToIgnoreCase("none") != 0) {
                            if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) {
                                if (ShortcutSupport.ATLEAST_LOLLIPOP) {
                                    shape = ctx.getResources().getDrawable(R.mipmap.ic_circle, ctx.getTheme());
                                    stroke = ctx.getResources().getDrawable(R.mipmap.ic_square_stroke, ctx.getTheme());
                                } else {
                                    shape = ctx.getResources().getDrawable(R.mipmap.ic_circle);
                                    stroke = ctx.getResources().getDrawable(R.mipmap.ic_square_stroke);
                                }
                            } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) {
                                if (ShortcutSupport.ATLEAST_LOLLIPOP) {
                                    shape = ctx.getResources().getDrawable(R.mipmap.ic_square, ctx.getTheme());
                                    stroke = ctx.getResources().getDrawable(R.mipmap.ic_square_stroke, ctx.getTheme());
                                } else {
                                    shape = ctx.getResources().getDrawable(R.mipmap.ic_square);
                                    stroke = ctx.getResources().getDrawable(R.mipmap.ic_square_stroke);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Stroke width in pixels from a dimension resource. Besides the border, it
                    // sets the circle inset, the orbital shift distance and the blur radius.
                    final int densityStroke = res.getDimensionPixelSize(R.dimen.icon_theme_clipped_stroke_width);

                    // pick the dominant color from the icon bitmap
                    final int dominantColor = ShortcutSupport.findDominantColor(bitmap, 18);

                    // Tint derived from the dominant color. Example: a dark red with saturation
                    // 0.9 and value 0.3 keeps its hue and saturation and is brightened to value
                    // 0.6, while a gray with saturation 0.1 becomes pure white. HSVToColor yields
                    // an opaque color, so each paint below sets its own alpha.
                    int colorIntHsv;
                    {
                        float[] pickHsv = new float[3];
                        Color.colorToHSV(dominantColor, pickHsv);

                        if (pickHsv[1] < 0.200000f) { // no color keep white
                            pickHsv[1] = 0.000000f;
                            pickHsv[2] = 1.000000f;
                        } else {
                            // Brightness is raised to at least 0.6; values already above that pass
                            // unchanged.
                            pickHsv[2] = Math.max(0.600000f, pickHsv[2]);
                        }

                        colorIntHsv = Color.HSVToColor(pickHsv);
                    }

                    // The output is a square of the source's shorter side; for example, a 192x180
                    // bitmap gives 180.
                    int xSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // For a shape other than circle or square, or when loading failed, shape is
                    // still null here. rasterize then throws NullPointerException, and the
                    // outer catch returns the icon unthemed.
                    Bitmap shapeBitmap = rasterize(shape, xSize, true);
                    // Shape and stroke are rasterized at exactly xSize, so they line up with dest
                    // when drawn at 0,0 with no further scaling.
                    Bitmap strokeBitmap = rasterize(stroke, xSize, true);
                    // dest starts fully transparent, and every step below paints over what the
                    // earlier ones left; because the SRC_IN and XOR passes depend on existing
                    // coverage, reordering the steps changes the picture.
                    Bitmap dest = Bitmap.createBitmap(xSize, xSize, Bitmap.Config.ARGB_8888);
                    Canvas madest = new Canvas(dest);

                    // step m0: draw shape
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorIntHsv);
                    // setAlpha must come after setColor, because setColor replaces the alpha with
                    // the color's own. Masked uses an opaque fill that its SRC_IN pass darkens
                    // later; other styles use 0x48, about 28% opacity.
                    if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("masked") == 0) {
                        paint.setAlpha(0xff);
                    } else {
                        paint.setAlpha(0x48);
                    }
                    paint.setFilterBitmap(true);
                    paint.setAntiAlias(true);
                    final int xSizeHalf = xSize / 2;
                    madest.save();
                    if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) {
                        // The disc is inset by the stroke width; for example, xSize 192 and stroke
                        // 4 give radius 92 around 96,96.
                        madest.drawCircle(xSizeHalf, xSizeHalf, xSizeHalf - densityStroke, paint);
                    } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) {
                        // The SRC_IN filter keeps the shape bitmap's coverage but replaces its
                        // colors with the paint's tint.
                        paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN));
                        madest.drawBitmap(shapeBitmap, 0, 0, paint);
                    }
                    madest.restore();

                    // step m1: draw srces on img
                    Paint pIcon = new Paint();
                    pIcon.setAntiAlias(true);
                    pIcon.setFilterBitmap(true);
                    madest.save();
                    {
                        if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) { // circle

                            // Circle styles scale the icon to 74% of xSize; the offset of xSize
                            // minus 87% centres it. Example: xSize 192 gives 142 pixels at offset
                            // 25, leaving 25 pixels on each side.
                            if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("clipped") == 0) { // clipped
                                final int x4iconSize = (int) (xSize * 0.74f);
                                final int x4offset = xSize - (int) (xSize * 0.87f);
                                final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                                madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                            } else if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("masked") == 0) { // mask
                                final int x4iconSize = (int) (xSize * 0.74f);
                                final int x4offset = xSize - (int) (xSize * 0.87f);
                                // SRC_IN across the whole canvas keeps only the coverage painted
                                // so far. It recolors that coverage to a near-black tone whose
                                // alpha is 0x22 scaled by the existing alpha, so the icon sits on
                                // a dark translucent disc.
                                madest.drawColor(0x22050505, PorterDuff.Mode.SRC_IN);
                                final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                                madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                            } else if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("orbital") == 0) { // orbital
                                // The scaled icon is drawn five times, centred and shifted by the
                                // stroke width in each direction; this thickens its silhouette
                                // before the recolor step.
                                final int x4iconSize = (int) (xSize * 0.74f);
                                final int x4offset = xSize - (int) (xSize * 0.87f);

                                // Orbital circles

                                final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                                // middle
                                madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                                // right
                                madest.drawBitmap(x4shape, x4offset + densityStroke, x4offset, pIcon);

                                // left
                                madest.drawBitmap(x4shape, x4offset - densityStroke, x4offset, pIcon);

                                // down
                                madest.drawBitmap(x4shape, x4offset, x4offset + densityStroke, pIcon);

                                // up
                                madest.drawBitmap(x4shape, x4offset, x4offset - densityStroke, pIcon);

                            } else { // real
                                // The plain style draws the source bitmap unscaled from the
                                // top-left corner.
                                madest.drawBitmap(bitmap, 0, 0, pIcon);
                            }
                        } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) { // square

                            // Square styles use 80% of xSize at an offset of xSize minus 90%.
                            // Example: xSize 192 gives 153 pixels at offset 20, ending at 173.
                            if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("clipped") == 0) { // clipped
                                final int x4iconSize = (int) (xSize * 0.8f);
                                final int x4offset = xSize - (int) (xSize * 0.900f);
                                final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                                madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);
                            } else if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("masked") == 0) { // mask
                                final int x4iconSize = (int) (xSize * 0.8f);
                                final int x4offset = xSize - (int) (xSize * 0.900f);
                                // Same darkening pass as the masked circle; here the coverage
                                // comes from the tinted square shape bitmap.
                                madest.drawColor(0x22050505, PorterDuff.Mode.SRC_IN);
                                final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                                madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);
                            } else if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("orbital") == 0) { // orbital
                                // Same five-copy pattern as the circle orbital, but at the
                                // square's 80% size.
                                final int x4iconSize = (int) (xSize * 0.8f);
                                final int x4offset = xSize - (int) (xSize * 0.900f);

                                // Orbital circles

                                final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                                // middle
                                madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                                // right
                                madest.drawBitmap(x4shape, x4offset + densityStroke, x4offset, pIcon);

                                // left
                                madest.drawBitmap(x4shape, x4offset - densityStroke, x4offset, pIcon);

                                // down
                                madest.drawBitmap(x4shape, x4offset, x4offset + densityStroke, pIcon);

                                // up
                                madest.drawBitmap(x4shape, x4offset, x4offset - densityStroke, pIcon);
                            } else { // real
                                // The source is drawn unscaled at the top-left; a non-square
                                // source extends past xSize on its longer side and is cut off at
                                // dest's edge.
                                madest.drawBitmap(bitmap, 0, 0, pIcon);
                            }
                        }
                    }
                    madest.restore();

                    // step m2: hack color
                    if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("orbital") == 0) {
                        // XOR with the tint at 85% alpha inverts coverage: transparent areas take
                        // on the tint, while fully opaque icon pixels drop to about 15% alpha.
                        // SRC_IN then turns everything left into the tint at 40% of its alpha,
                        // keeping that inverted coverage.
                        madest.drawColor(scaleAlphaColor(colorIntHsv, 0.85f), PorterDuff.Mode.XOR);
                        madest.drawColor(scaleAlphaColor(colorIntHsv, 0.4f), PorterDuff.Mode.SRC_IN);
                    }

                    // step m3: clip to the shape mask
                    Path mask = new Path();

                    if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) { // circle
                        // The radius is inset by the stroke width, matching the disc painted in
                        // the first step.
                        mask.addCircle(xSize / 2, xSize / 2, (xSize / 2) - densityStroke, Path.Direction.CW);

                    } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) { // square
                        // For xSize 192 the corner radius is 32.64 pixels.
                        float radius = xSize * 0.170000f; // radius ratio of square
                        mask.addRoundRect(0.000000f, 0.000000f, xSize, xSize, radius, radius, Path.Direction.CW);
                    }

                    madest.save();
                    madest.clipPath(mask);
                    madest.restore();

                    // step m4: real icon
                    if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) { // circle
                        // orbital mask only: put the real shape inside of circle
                        if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("orbital") == 0) { // orbital
                            // The sharp circle-orbital copy is 58% of xSize at xSize minus 79%:
                            // 111 pixels at offset 41 for xSize 192. pIcon drew the earlier copies
                            // without blur; the alpha 245 and the inner blur set here apply only
                            // from this draw on.
                            final int iconSize = (int) (xSize * 0.58f);
                            final int offset = xSize - (int) (xSize * 0.79f);
                            pIcon.setAlpha(255 - 10);
                            pIcon.setMaskFilter(new BlurMaskFilter(densityStroke, BlurMaskFilter.Blur.INNER));
                            final Bitmap realShape = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);

                            madest.drawBitmap(realShape, offset, offset, pIcon);
                        }
                    } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) { // square
                        // orbital mask only: put the real shape inside of square
                        if (AppUtils.getIconStyle(ctx).compareToIgnoreCase("orbital") == 0) { // orbital
                            // Square-orbital copy: 64% of xSize at xSize minus 82%, so 122 pixels
                            // at offset 35 for xSize 192.
                            final int iconSize = (int) (xSize * 0.64f);
                            final int offset = xSize - (int) (xSize * 0.820000f);
                            pIcon.setAlpha(255 - 10);
                            pIcon.setMaskFilter(new BlurMaskFilter(densityStroke, BlurMaskFilter.Blur.INNER));
                            final Bitmap realShape = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                            madest.drawBitmap(realShape, offset, offset, pIcon);
                        }
                    }

                    // step m6: draw border
                    madest.save();
                    if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) { // circle
                        // border
                        Paint pPixel = new Paint();
                        pPixel.setStyle(Paint.Style.STROKE);
                        pPixel.setStrokeWidth(densityStroke);
                        pPixel.setColor(colorIntHsv); // stroke color
                        // Set after setColor, this gives the tint's hue at 0x6c, about 42%
                        // opacity.
                        pPixel.setAlpha(0x6c); // semi transparent
                        pPixel.setFilterBitmap(true);
                        pPixel.setAntiAlias(true);
                        // A stroke is centred on its path, so a radius of xSizeHalf minus half the
                        // stroke puts the ring's outer edge on the bitmap border. Example: xSize
                        // 192 and stroke 4 give radius 94, a ring from 92 to 96 that meets the
                        // inset disc.
                        madest.drawCircle(xSizeHalf, xSizeHalf, (xSizeHalf - (densityStroke / 2)), pPixel);
                    } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) { // square
                        Paint pPixel = new Paint();
                        pPixel.setStyle(Paint.Style.STROKE);
                        pPixel.setStrokeWidth(densityStroke);
                        pPixel.setColor(colorIntHsv); // stroke color
                        // The square border comes from the stroke bitmap; the SRC_IN filter
                        // recolors its coverage to the tint.
                        pPixel.setColorFilter(new PorterDuffColorFilter(colorIntHsv, PorterDuff.Mode.SRC_IN));
                        pPixel.setAlpha(0x6c); // semi transparent
                        pPixel.setFilterBitmap(true);
                        pPixel.setAntiAlias(true);
                        madest.drawBitmap(strokeBitmap, 0, 0, pPixel);
                    }
                    madest.restore();

                    // use a rounded drawable instead of the bitmap
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(res, dest);
                    // dest is returned inside a RoundedBitmapDrawable, which rounds its corners
                    // again when drawn. The circle uses half of xSize; the square uses 14% of
                    // xSize, for example 26.88 for xSize 192, which is below the 17% used for the
                    // mask path.
                    if (AppUtils.getIconShape(ctx).compareToIgnoreCase("circle") == 0) { // circle
                        roundedDrawable.setCircular(true);
                        roundedDrawable.setCornerRadius(xSize / 2);
                    } else if (AppUtils.getIconShape(ctx).compareToIgnoreCase("square") == 0) { // square
                        // square ratio
                        float radius = xSize * 0.140000f;
                        roundedDrawable.setCircular(false);
                        roundedDrawable.setCornerRadius(radius);
                    }

                    roundedDrawable.setAntiAlias(true);

                    return roundedDrawable;
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when the shape is "none", the icon could not be rasterized, or any step threw;
        // the caller gets back the same drawable it passed in.
        return icon;
    }

    /**
     * @return the themed icon of the activity, or its plain icon if no theme applies
     */
    public final Drawable getIcon(LauncherActivityInfoCompat info, Resources res, int iconDpi) {
        // A non-null icon from CustomIconLoader for this component and density takes precedence
        // over the activity's own icon.
        Drawable icon = CustomIconLoader.getIcon(context, info.getComponentName(), iconDpi);
        if (icon == null) {
            icon = info.getIcon(iconDpi);
        }

        // The steps from here match themeIcon, with three differences: the shape and stroke come
        // from the instance fields, the output may be resized to the scaled icon size, and the
        // shape bitmaps and mask path are kept in fields.
        try {
            if (AppUtils.getIconShape(context).compareToIgnoreCase("none") != 0) {
                Bitmap bitmap = null;
                Drawable srcIcon = null;
                // Both conditions sit in one test, so on older releases, or for non-adaptive
                // icons, the icon goes straight to rasterize.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {
                    Drawable ibg = ((AdaptiveIconDrawable) icon).getBackground();
                    Drawable ifr = ((AdaptiveIconDrawable) icon).getForeground();

                    if (ifr instanceof BitmapDrawable) {
                        Drawable[] bicon = new Drawable[2];
                        bicon[0] = ibg;
                        bicon[1] = new FixedSizeBitmapDrawable(((BitmapDrawable) ifr).getBitmap());
                        // Adding layer
                        LayerDrawable layerDrawable = new LayerDrawable(bicon);
                        Bitmap mutableBitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mutableBitmap);
                        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        layerDrawable.draw(canvas);
                        srcIcon = new FixedSizeBitmapDrawable(mutableBitmap);
                    } else {
                        Drawable[] bicon = new Drawable[2];
                        bicon[0] = ibg;
                        bicon[1] = ifr;
                        LayerDrawable layerDrawable = new LayerDrawable(bicon);
                        Bitmap mutableBitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mutableBitmap);
                        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        layerDrawable.draw(canvas);
                        srcIcon = new FixedSizeBitmapDrawable(mutableBitmap);
                    }

                    bitmap = rasterize(srcIcon, 0, false);
                } else {
                    bitmap = rasterize(icon, 0, false);
                }

                if (bitmap != null) {
                    // Loading is retried only while the fill is null; once it has loaded, the
                    // drawables are kept for the life of the instance.
                    if (shapeDrawable == null) {
                        loadShapeDrawables();
                    }

                    // icon size as 30% of the requested density
                    final int densitySize = (int) (iconDpi * 0.3f);
                    final int densityStroke = res.getDimensionPixelSize(R.dimen.icon_theme_clipped_stroke_width);

                    // pick the dominant color from the icon bitmap
                    final int dominantColor = ShortcutSupport.findDominantColor(bitmap, 18);

                    int colorIntHsv;
                    {
                        float[] pickHsv = new float[3];
                        Color.colorToHSV(dominantColor, pickHsv);

                        if (pickHsv[1] < 0.200000f) { // no color keep white
                            // -1 is 0xFFFFFFFF, opaque white, the same color themeIcon gets from
                            // saturation 0 and value 1.
                            colorIntHsv = -1;
                        } else {
                            pickHsv[2] = Math.max(0.600000f, pickHsv[2]);
                            colorIntHsv = Color.HSVToColor(pickHsv);
                        }
                    }

                    int xSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // With the scaled-size setting on, the side is forced to 30% of iconDpi, for
                    // example 144 for 480, whatever the source size. Proportions below follow
                    // xSize, but the plain style still draws the source unscaled.
                    if (AppUtils.useScaledIconSize(context) && xSize != densitySize) {
                        xSize = densitySize;
                    }
                    // If shapeDrawable is still null here, rasterize throws NullPointerException,
                    // and the catch below prints it and returns the icon unthemed.
                    shapeBitmap = rasterize(shapeDrawable, xSize, true);
                    strokeBitmap = rasterize(strokeDrawable, xSize, true);
                    Bitmap dest = Bitmap.createBitmap(xSize, xSize, Bitmap.Config.ARGB_8888);
                    Canvas madest = new Canvas(dest);

                    // step m0: draw shape
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorIntHsv);
                    // As in themeIcon, masked gets an opaque fill and other styles 0x48, applied
                    // after setColor so it is not overwritten.
                    if (AppUtils.getIconStyle(context).compareToIgnoreCase("masked") == 0) {
                        paint.setAlpha(0xff);
                    } else {
                        paint.setAlpha(0x48);
                    }
                    paint.setFilterBitmap(true);
                    paint.setAntiAlias(true);
                    final int xSizeHalf = xSize / 2;
                    madest.save();
                    if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) {
                        // Example: xSize 144 and stroke 3 give a disc of radius 69 around 72,72.
                        madest.drawCircle(xSizeHalf, xSizeHalf, xSizeHalf - densityStroke, paint);
                    } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0) {
                        paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN));
                        madest.drawBitmap(shapeBitmap, 0, 0, paint);
                    }
                    madest.restore();

                    // step m1: draw srces on img
                    Paint pIcon = new Paint();
                    pIcon.setAntiAlias(true);
                    pIcon.setFilterBitmap(true);
                    // The plain style, meaning any style other than clipped, masked or orbital,
                    // draws the source bitmap unscaled from the top-left corner.
                    madest.save();
                    if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) { // circle

                        // For xSize 144: 74% gives 106 pixels, and 144 minus int(125.28) gives
                        // offset 19, so the copy ends at 125.
                        if (AppUtils.getIconStyle(context).compareToIgnoreCase("clipped") == 0) { // clipped
                            final int x4iconSize = (int) (xSize * 0.74f);
                            final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                            final int x4offset = xSize - (int) (xSize * 0.87f);
                            madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                        } else if (AppUtils.getIconStyle(context).compareToIgnoreCase("masked") == 0) { // mask
                            final int x4iconSize = (int) (xSize * 0.74f);
                            final int x4offset = xSize - (int) (xSize * 0.87f);
                            // This pass runs before the icon copy is drawn, so it darkens only the
                            // tinted shape beneath the icon.
                            madest.drawColor(0x22050505, PorterDuff.Mode.SRC_IN);
                            final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                            madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                        } else if (AppUtils.getIconStyle(context).compareToIgnoreCase("orbital") == 0) { // orbital
                            // For xSize 144 each of the five copies is 106 pixels; the up and left
                            // copies start at 19 minus the stroke width.
                            final int x4iconSize = (int) (xSize * 0.74f);
                            final int x4offset = xSize - (int) (xSize * 0.87f);

                            // Orbital circles

                            final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                            // middle
                            madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                            // right
                            madest.drawBitmap(x4shape, x4offset + densityStroke, x4offset, pIcon);

                            // left
                            madest.drawBitmap(x4shape, x4offset - densityStroke, x4offset, pIcon);

                            // down
                            madest.drawBitmap(x4shape, x4offset, x4offset + densityStroke, pIcon);

                            // up
                            madest.drawBitmap(x4shape, x4offset, x4offset - densityStroke, pIcon);

                        } else { // real
                            madest.drawBitmap(bitmap, 0, 0, pIcon);
                        }
                    } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0) { // square

                        // For xSize 144: 80% gives 115 pixels at offset 144 minus 129, that is 15,
                        // ending at 130.
                        if (AppUtils.getIconStyle(context).compareToIgnoreCase("clipped") == 0) { // clipped
                            final int x4iconSize = (int) (xSize * 0.8f);
                            final int x4offset = xSize - (int) (xSize * 0.900f);
                            final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                            madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);
                        } else if (AppUtils.getIconStyle(context).compareToIgnoreCase("masked") == 0) { // mask
                            final int x4iconSize = (int) (xSize * 0.8f);
                            final int x4offset = xSize - (int) (xSize * 0.900f);
                            madest.drawColor(0x22050505, PorterDuff.Mode.SRC_IN);
                            final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                            madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);
                        } else if (AppUtils.getIconStyle(context).compareToIgnoreCase("orbital") == 0) { // orbital
                            final int x4iconSize = (int) (xSize * 0.8f);
                            final int x4offset = xSize - (int) (xSize * 0.900f);

                            // Orbital circles

                            final Bitmap x4shape = Bitmap.createScaledBitmap(bitmap, x4iconSize, x4iconSize, true);
                            // middle
                            madest.drawBitmap(x4shape, x4offset, x4offset, pIcon);

                            // right
                            madest.drawBitmap(x4shape, x4offset + densityStroke, x4offset, pIcon);

                            // left
                            madest.drawBitmap(x4shape, x4offset - densityStroke, x4offset, pIcon);

                            // down
                            madest.drawBitmap(x4shape, x4offset, x4offset + densityStroke, pIcon);

                            // up
                            madest.drawBitmap(x4shape, x4offset, x4offset - densityStroke, pIcon);
                        } else { // real
                            madest.drawBitmap(bitmap, 0, 0, pIcon);
                        }
                    }
                    madest.restore();

                    // step m2: hack color
                    if (AppUtils.getIconStyle(context).compareToIgnoreCase("orbital") == 0) {
                        // With the white tint (-1), the XOR pass uses alpha 217 and the SRC_IN
                        // pass alpha 102.
                        madest.drawColor(scaleAlphaColor(colorIntHsv, 0.85f), PorterDuff.Mode.XOR);
                        madest.drawColor(scaleAlphaColor(colorIntHsv, 0.4f), PorterDuff.Mode.SRC_IN);
                    }

                    // step m3: clip to the shape mask
                    path = new Path();

                    // The mask is kept in the protected path field after the call; it remains
                    // empty when the shape is neither circle nor square.
                    if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) { // circle
                        path.addCircle(xSize / 2, xSize / 2, (xSize / 2) - densityStroke, Path.Direction.CW);

                    } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0) { // square
                        float radius = xSize * 0.170000f; // radius ratio of square
                        // For xSize 144 the corner radius is 24.48 pixels.
                        path.addRoundRect(0.000000f, 0.000000f, xSize, xSize, radius, radius, Path.Direction.CW);
                    }

                    madest.save();
                    madest.clipPath(path);
                    madest.restore();

                    // step m4: real icon
                    if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) { // circle
                        // orbital mask only: put the real shape inside of circle
                        if (AppUtils.getIconStyle(context).compareToIgnoreCase("orbital") == 0) { // orbital
                            // For xSize 144: 58% gives 83 pixels at offset 144 minus 113, that is
                            // 31. The blur and the alpha of 245 are set on pIcon only now, after
                            // the earlier copies were drawn.
                            final int iconSize = (int) (xSize * 0.58f);
                            final int offset = xSize - (int) (xSize * 0.79f);
                            pIcon.setAlpha(255 - 10);
                            pIcon.setMaskFilter(new BlurMaskFilter(densityStroke, BlurMaskFilter.Blur.INNER));
                            final Bitmap realShape = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                            madest.drawBitmap(realShape, offset, offset, pIcon);
                        }
                    } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0
                            && AppUtils.getIconStyle(context).compareToIgnoreCase("orbital") == 0) { // square, orbital
                        // For xSize 144: 64% gives 92 pixels at offset 144 minus 118, that is 26.
                        final int iconSize = (int) (xSize * 0.64f);
                        final int offset = xSize - (int) (xSize * 0.820000f);
                        pIcon.setAlpha(255 - 10);
                        pIcon.setMaskFilter(new BlurMaskFilter(densityStroke, BlurMaskFilter.Blur.INNER));
                        final Bitmap realShape = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                        madest.drawBitmap(realShape, offset, offset, pIcon);
                    }

                    // step m6: draw border
                    madest.save();
                    if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) { // circle
                        // border
                        Paint pPixel = new Paint();
                        pPixel.setStyle(Paint.Style.STROKE);
                        pPixel.setStrokeWidth(densityStroke);
                        pPixel.setColor(colorIntHsv); // stroke color
                        pPixel.setAlpha(0x6c); // semi transparent
                        pPixel.setFilterBitmap(true);
                        pPixel.setAntiAlias(true);
                        // densityStroke / 2 is integer division: xSize 144 and stroke 3 give
                        // radius 72 minus 1, that is 71, and the ring spans 69.5 to 72.5.
                        madest.drawCircle(xSizeHalf, xSizeHalf, (xSizeHalf - (densityStroke / 2)), pPixel);
                    } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0) { // square
                        Paint pPixel = new Paint();
                        pPixel.setStyle(Paint.Style.STROKE);
                        pPixel.setStrokeWidth(densityStroke);
                        pPixel.setColor(colorIntHsv); // stroke color
                        pPixel.setColorFilter(new PorterDuffColorFilter(colorIntHsv, PorterDuff.Mode.SRC_IN));
                        pPixel.setAlpha(0x6c); // semi transparent
                        pPixel.setFilterBitmap(true);
                        pPixel.setAntiAlias(true);
                        madest.drawBitmap(strokeBitmap, 0, 0, pPixel);
                    }
                    madest.restore();

                    // use a rounded drawable instead of the bitmap
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(res, dest);
                    // For xSize 144 the circle gets corner radius 72 and the square 20.16.
                    if (AppUtils.getIconShape(context).compareToIgnoreCase("circle") == 0) { // circle
                        roundedDrawable.setCircular(true);
                        roundedDrawable.setCornerRadius(xSize / 2);
                    } else if (AppUtils.getIconShape(context).compareToIgnoreCase("square") == 0) { // square
                        roundedDrawable.setCircular(false);
                        roundedDrawable.setCornerRadius(xSize * 0.14f);
                    }

                    roundedDrawable.setAntiAlias(true);

                    return roundedDrawable;
                }
            }
        } catch (Exception e) {
            // Unlike themeIcon, the failure is printed before falling back to the unthemed icon.
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Locale.toString() joins language and country with an underscore, for example "en_US". The
     * constructor calls this once, and a later call refreshes the stored value.
     */
    public final void initLocale() {
        locale = Locale.getDefault().toString();
    }

    /**
     * Returns the value stored by the last initLocale, not the current default locale.
     */
    public final String getLocale() {
        return locale;
    }

    /**
     * BitmapDrawable created with null Resources; its reported intrinsic width is the bitmap's
     * pixel width. Layers built from it therefore size the flattened adaptive icon in pixels, and
     * rasterize with size 0 returns its bitmap directly.
     */
    private static final class FixedSizeBitmapDrawable extends BitmapDrawable {
        public FixedSizeBitmapDrawable(Bitmap bitmap) {
            super(null, bitmap);
        }

        @Override
        public int getIntrinsicWidth() {
            return getBitmap().getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBitmap().getWidth();
        }
    }
}
