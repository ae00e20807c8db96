/*
 * Process-wide cache of decoded drawable resources, keyed by resource id and held through weak
 * references so the garbage collector can reclaim bitmaps no scene still uses. getBitmap decodes
 * on a miss, or when the cached bitmap was collected or recycled, then stores a fresh reference.
 */
package com.coloros.weather.ui.animation.scene;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class BitmapCache {

    private SparseArray<WeakReference<Bitmap>> cache = new SparseArray<>();
    private Application application;

    private static BitmapCache instance;

    private BitmapCache(Application application) {
        this.application = application;
    }

    /**
     * The first call must pass the Application context; any other context before the instance
     * exists throws RuntimeException, while later calls ignore the argument.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            if (context instanceof Application) {
                instance = new BitmapCache((Application) context);
            } else {
                throw new RuntimeException("");
            }
        }
        return instance;
    }

    public Bitmap getBitmap(int resId) {
        return getBitmap(resId, 1);
    }

    public Bitmap getBitmap(int resId, float scale) {

        WeakReference<Bitmap> reference = cache.get(resId);

        Bitmap bitmap;

        if (reference != null) {
            bitmap = reference.get();
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = decodeBitmap(resId);
                cache.put(resId, new WeakReference<>(bitmap));
            }
        } else {
            bitmap = decodeBitmap(resId);
            cache.put(resId, new WeakReference<>(bitmap));
        }

        return bitmap;
    }

    private Bitmap decodeBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferQualityOverSpeed = true;
        // Decodes as 32-bit ARGB_8888 so transparency in the artwork is kept.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(application.getResources(), resId, options);
    }

}
