package com.melbevel.italian;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private static final int THUMBNAIL_SIZE_PX = 256;

    private FileUtils() {}

    /** The size in bytes of the content behind the Uri; 0 when it can't be read. */
    public static long getFileSize(Context context, Uri uri) {
        // The provider's SIZE column is tried first. A null cursor, no row or a null size falls
        // through to counting the bytes.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Util.log("No size column for " + uri);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            long size = 0;
            byte[] buffer = new byte[8192];
            // Counting stops at the end of the stream. A null stream gives 0.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                size += n;
            }
            return size;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The image scaled down to fit a thumbnail; null when it can't be decoded. */
    public static Bitmap getThumbnail(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return thumbnailOf(BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The bitmap scaled down to fit a thumbnail; null stays null. */
    static Bitmap thumbnailOf(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // This only scales down, to at most 256 on the longest side. 1024x512 gets scale 0.25 and
        // becomes 256x128, while 100x50 stays as it is.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE_PX / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The max with 1 keeps thin images at least one pixel. 4000x2 gives 0.128 for the height,
        // which rounds to 0 and so becomes 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
