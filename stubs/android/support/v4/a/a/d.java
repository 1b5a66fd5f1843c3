/*
 * Stand-in for a support-library class (RoundedBitmapDrawableFactory) that the app calls under the
 * obfuscated name android.support.v4.a.a.d, which no registry serves. Only the members the app
 * calls are here.
 */
package android.support.v4.a.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Makes the rounded bitmap drawables.
 */
public final class d {

    private d() {
    }

    /** A rounded drawable of the bitmap, sized for the density of res. */
    public static b a(Resources res, Bitmap bitmap) {
        return new b(res, bitmap);
    }
}
