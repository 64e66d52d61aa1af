package cn.syrelia.xueba.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling, rotation and saving for the head photo and the share thumbs.
 */
public class BitmapUtils {

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Scales and centre-crops to exactly width x height; null stays null.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }

    /**
     * The rotation, in degrees, that the image file's EXIF orientation asks for; 0 when there is
     * none or the file cannot be read.
     */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives no rotation instead of an exception.
            return 0;
        }
    }

    /**
     * A copy turned clockwise by degree; the same bitmap when degree is 0.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0) {
            // Here the caller gets its own instance back and not a copy, so recycling the source
            // also recycles the result.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The rotated bitmap swaps its sides at 90 and 270: 400x300 becomes 300x400. Filtering
        // smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to dir/name, as PNG when the name ends in ".png" and JPEG otherwise.
     */
    public static void saveBitmap(String dir, String name, Bitmap bitmap, int quality) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The result of mkdirs() is ignored. If it fails, the FileOutputStream below throws.
            folder.mkdirs();
        }
        // The extension check ignores case, so "HEAD.PNG" is saved as PNG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        try {
            bitmap.compress(format, quality, out);
            out.flush();
        } finally {
            // The stream is closed even when compress() throws.
            out.close();
        }
    }
}
