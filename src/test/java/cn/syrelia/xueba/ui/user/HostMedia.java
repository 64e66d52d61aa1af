/*
 * Fake media provider registered under the `MediaStore` authority for the tests. `install` clears
 * the photo list, registers the provider, and tells `ShadowMediaPlayer` that each ringtone Uri is
 * playable media. `addPhoto` writes a JPEG and appends it to the static list; a photo's Uri id is
 * its 1-based position in that list. `query`, `openFile` and `getType` resolve Uris through
 * `photo()`, so the static helpers and the provider instance share that list.
 */
package cn.syrelia.xueba.ui.user;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media provider ("media" authority) as far as the app and its libraries ask it: the
 * device's built-in notification sounds (each one playable), and the gallery's photos, each a
 * JPEG file behind content://media/external/images/media/N with its _data path.
 */
public class HostMedia extends ContentProvider {
    /**
     * The order sets the ids: Beep is 1, Chime 2 and Ding 3. The tests pick rows by their position
     * in this array.
     */
    public static final String[] RINGTONES = {"Beep", "Chime", "Ding"};
    /**
     * Static, so photos added through `addPhoto` are visible to the provider instance; index i
     * holds the photo with id i + 1.
     */
    private static final List<File> photos = new ArrayList<File>();

    /** Registers the provider, as the host's MediaProvider is, and makes its sounds playable. */
    public static void install() {
        // Clearing first makes photo ids start again at 1 on each install.
        photos.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(HostMedia.class).create(info);
        for (int i = 0; i < RINGTONES.length; i++) {
            // Id i + 1 matches the `_ID` that `query` returns for the same ringtone.
            Uri sound = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, i + 1);
            // Each sound plays for 1000 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /**
     * A camera photo in the gallery: a 300x200 JPEG, left half red and right half blue, whose
     * EXIF orientation asks for a quarter turn clockwise. Returns its content Uri.
     */
    public static Uri addPhoto() throws IOException {
        // The name uses the current count, so the first photo is `IMG_0.jpg` and its Uri ends in
        // `/1`.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + photos.size() + ".jpg");
        writePhoto(file);
        photos.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.size());
    }

    /** Writes the photo described at addPhoto to file, as a camera does. */
    public static void writePhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Red fills the bitmap, then blue covers x 150 to 300, the right half.
        canvas.drawRect(150, 0, 300, 200, blue);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The EXIF tag is set after the JPEG stream is closed; `saveAttributes` rewrites the file
        // with it.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
    }

    private static File photo(Uri uri) {
        // Only Uris under the external images collection can name a photo; any other Uri gives
        // null.
        if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/")) {
            return null;
        }
        // Ids are 1-based, so with one photo id 9 maps to index 8, which is out of range and gives
        // null.
        int index = (int) ContentUris.parseId(uri) - 1;
        return index >= 0 && index < photos.size() ? photos.get(index) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Any Uri that is neither the ringtone collection nor a known photo returns this cursor
        // empty.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
            for (int i = 0; i < RINGTONES.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // `_ID` gets i + 1 as a `Long`, `TITLE_KEY` the lower-case name, and every
                    // other column the name as written.
                    row[c] = projection[c].equals(MediaStore.Audio.Media._ID) ? (Object) (i + 1L)
                            : projection[c].equals(MediaStore.Audio.Media.TITLE_KEY) ? RINGTONES[i].toLowerCase()
                            : RINGTONES[i];
                }
                cursor.addRow(row);
            }
        } else if (photo(uri) != null) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // The `_data` column gets the full file path; any other column gets the file name.
                row[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? photo(uri).getPath() : photo(uri).getName();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (photo(uri) == null) {
            // The crop in `UserPhotoTest` shows this message as its error toast.
            throw new FileNotFoundException("No such photo: " + uri);
        }
        return ParcelFileDescriptor.open(photo(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    /**
     * Anything that is not a known photo, the ringtone collection included, is reported as audio.
     */
    @Override public String getType(Uri uri) { return photo(uri) != null ? "image/jpeg" : "audio/ogg"; }
    /**
     * Insert, delete and update change nothing.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
