/*
 * Loads pictures as bitmaps no larger than needed, by reading the size first and then decoding
 * with a power-of-two sample. Also converts between files, bytes, drawables and bitmaps, and
 * rounds, rotates and scales. None of the transforms recycles its input; freeing bitmaps is the
 * caller's job.
 */
package com.torlanex.android.qiujieda.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading (scaled down to a bounded size), conversion and simple transforms.
 */
public class ImageUtils {
    /** Longest side of pictures loaded for questions and backgrounds. */
    private static final int MAX_SIDE = 1280;
    /** Longest side of pictures loaded for avatars. */
    private static final int AVATAR_MAX_SIDE = 640;

    private ImageUtils() {
    }

    /** The raw bytes of a file (pictures and voice records alike), or null if it can't be read. */
    public static byte[] Image2Bytes(String path) {
        // Reads the whole file into memory at once, so a large file costs its full size in heap.
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** PNG bytes of the bitmap. */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; the result can be much larger than
        // the JPEG it came from.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmapAndCompress(String path) {
        return decodeFile(path, MAX_SIDE);
    }

    public static Bitmap getAvatarBitmapAndCompress(String path) {
        return decodeFile(path, AVATAR_MAX_SIDE);
    }

    public static Bitmap getBitmapFromResourceAndCompress(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size into options, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // Resource pictures are bounded by the avatar limit, 640, not by MAX_SIDE.
        options.inSampleSize = sampleSize(options, AVATAR_MAX_SIDE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Power of two that brings the longest side to at most maxSide. */
    private static int sampleSize(BitmapFactory.Options options, int maxSide) {
        // Example: a 4000x3000 picture with maxSide 1280 tries 4000 and 2000, then stops at 1000,
        // giving 4; with 640 it goes on to 500 and gives 8.
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // When the size could not be read, longest is not positive, so the loop never runs, sample
        // stays 1 and the second decode returns null.
        while (longest / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap object, so recycling it also breaks the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size report -1, and createBitmap rejects sizes below 1, hence the
        // floor of 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The bitmap clipped to a rounded rectangle whose corner radius is half the shorter side, so
     * a square avatar becomes a circle. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, w, h);
        // Example: 200x100 gives radius 50, a pill with round ends.
        float radius = Math.min(w, h) / 2f;
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the picture's pixels only where the round rectangle was drawn, so the
        // corners end up transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap rotationBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // The new bitmap is sized to the rotated bounds: 400x300 turned 90 degrees comes out
        // 300x400.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleImageTo(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept; the caller's width and height are used as given.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Bytes the bitmap's pixels take in memory. */
    public static long getBitmapSize(Bitmap bitmap) {
        // Example: a 1280x960 ARGB_8888 bitmap takes 1280 x 960 x 4 = 4,915,200 bytes.
        return bitmap.getByteCount();
    }

    /** File path of a picked picture: the file of a file:// uri, else the media store's data
     * column, else the uri's own path. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Exceptions from the query are not caught; the finally block still closes the
                // cursor.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A null data column falls through to the uri's path below.
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // For a uri with no path the whole uri text is returned, so the result is never null.
        return uri.getPath() != null ? uri.getPath() : uri.toString();
    }
}
