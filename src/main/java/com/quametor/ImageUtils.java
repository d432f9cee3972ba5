/*
 * Turns a picked image's Uri into a file path, decodes that file, shrinks it to a size limit and
 * writes it as a JPEG into the app's files folder, where the wallpaper looks for LOCAL_IMAGE; it
 * also opens asset streams by name.
 */
package com.quametor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Imports a picked picture as the wallpaper's local image, and opens the app's image assets.
 */
public final class ImageUtils {

    /** The imported picture, in the app's files folder (libGDX's local storage). */
    public static final String LOCAL_IMAGE = "localimage.jpg";

    /** The file path of a picked image: file Uris hold it, content Uris give it in their data column. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor or one with no rows gives null; finally closes the cursor either way.
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Decodes the picture, scales its longer side down to maxSize and saves it as the local image.
     * False when the picture can't be read or saved.
     */
    public static boolean importImage(Context context, String path, int maxSize) {
        if (path == null) return false;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return false;
        // Worked through: a 4000 x 3000 picture with maxSize 2048 gives scale 0.512 and is saved
        // at 2048 x 1536; pictures already within the limit are never enlarged.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // Overwrites any earlier import; try-with-resources closes the stream, and compress
        // returns false if it fails at quality 90.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOCAL_IMAGE))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The asset's stream, read as it is. */
    public static InputStream openTextureStream(Context context, String assetName, int key) throws IOException {
        // Throws IOException when no such asset exists.
        return context.getAssets().open(assetName);
    }
}
