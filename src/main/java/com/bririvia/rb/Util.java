/*
 * Static helpers for recursive file deletion, for views placed in a FrameLayout by left and top
 * margins with a gravity, for a file existence check, and for bitmap decoding that subsamples by
 * powers of two and then scales exactly to a width.
 */
package com.bririvia.rb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Helpers for building views in code and for files and bitmaps.
 */
public class Util {

    /**
     * Deletes a file, or a folder with all its content.
     */
    public static void deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, so recursion stops there
        // and only delete() runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Runs after the children, since a folder that still has content can't be deleted; the
        // boolean result is ignored, so a failed delete passes silently.
        dir.delete();
    }

    public static ImageView createImageViewLeft(Context context, int left, int top, int width, int height) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(createParams(left, top, width, height, Gravity.LEFT));
        return image;
    }

    public static TextView createTextViewCENTERLEFT(Context context, int left, int top, int width, int height) {
        TextView text = new TextView(context);
        text.setLayoutParams(createParams(left, top, width, height, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        return text;
    }

    public static FrameLayout createLayerTop(Context context, int left, int top, int width, int height) {
        FrameLayout layer = new FrameLayout(context);
        layer.setLayoutParams(createParams(left, top, width, height, Gravity.TOP | Gravity.LEFT));
        return layer;
    }

    /**
     * All three builders share these params: the margins offset the view from the parent's edges,
     * and width and height may be pixel counts or the MATCH_PARENT and WRAP_CONTENT constants.
     */
    private static FrameLayout.LayoutParams createParams(int left, int top, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        params.gravity = gravity;
        return params;
    }

    public static boolean checkExistFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Decodes an image file scaled down to at most maxWidth wide, keeping its proportions.
     * Returns null when the file can't be decoded.
     */
    public static Bitmap getBitmapGallery(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels. A file that can't be
        // decoded leaves the sizes not positive, which gives the null below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The largest power of two that still leaves the image at least maxWidth wide.
        options.inSampleSize = 1;
        // For example, with outWidth 4000 and maxWidth 1080: 4000/2 = 2000 ≥ 1080, so the sample
        // size becomes 2; then 4000/4 = 1000 < 1080, so it stops at 2 and the decode comes out
        // about 2000 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A picture already no wider than maxWidth is returned as decoded and is never scaled up.
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // The height keeps the aspect ratio: 2000x1500 scaled to 1080 gives 1500*1080/2000 = 810.
        // Math.max stops a very wide, thin image from rounding to height 0.
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        // The larger intermediate bitmap is freed at once; the caller gets only the scaled one.
        recycleBitmap(bitmap);
        return scaled;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
