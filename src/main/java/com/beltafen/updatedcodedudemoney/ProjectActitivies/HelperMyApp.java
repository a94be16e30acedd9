/*
 * Prepares picked images for upload. getPath resolves a Uri to a file path, modifyOrientation uses
 * that file's EXIF orientation to turn the decoded bitmap upright, and getDrawabletoFileData
 * encodes whatever drawable is shown as JPEG bytes.
 */
package com.beltafen.updatedcodedudemoney.ProjectActitivies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Image helpers for the document uploads.
 */
public class HelperMyApp {

    /**
     * Returns the bitmap turned upright by the EXIF orientation of the file at path. With no
     * path, or no rotation recorded, the bitmap is returned as it is.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        if (path == null) {
            return bitmap;
        }
        // Reading the EXIF header can throw IOException, which is passed on to the caller.
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        // Mirrored orientations such as FLIP_HORIZONTAL or TRANSPOSE reach default and come back
        // unrotated.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees the width and height swap; filter=true smooths the resampling.
        // Example: a 4000x3000 bitmap tagged ROTATE_90 comes back as 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The file path behind a file or content Uri (the MediaStore DATA column), or null when
     * there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor
                // has no DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The drawable's bitmap as JPEG bytes.
     */
    public static byte[] getDrawabletoFileData(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size report -1, so the canvas is clamped to at least
            // 1x1.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 gives the least compression; JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }
}
