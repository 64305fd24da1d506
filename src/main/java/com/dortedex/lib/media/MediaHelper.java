package com.dortedex.lib.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves snapshots and clips where the phone's gallery finds them, in a folder of the app's own:
 * through MediaStore from Android 10, else as files in the shared pictures and movies folders.
 */
public class MediaHelper {
    private final String fileProviderAuthority;
    private final String folderName;

    public MediaHelper(String fileProviderAuthority, String folderName) {
        this.fileProviderAuthority = fileProviderAuthority;
        this.folderName = folderName;
    }

    /** "name_yyyy-MM-dd_HH-mm-ss" at the time, without characters a file name cannot have. */
    public static String getFilenameForRecording(String name, long timeMillis) {
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(timeMillis));
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + "_" + time;
    }

    /**
     * The folder, made if needed, under the given shared directory (e.g. Movies): the app's own
     * copy of it from Android 10, where files are then copied to MediaStore.
     */
    public static File getExternalFolder(Context context, String folderName, String environmentDirectory) {
        File base = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? context.getExternalFilesDir(environmentDirectory)
                : Environment.getExternalStoragePublicDirectory(environmentDirectory);
        File folder = new File(base, folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            AxisLog.w("Could not make " + folder);
        }
        return folder;
    }

    /** Copies a video file to the shared movies of MediaStore; throws when it cannot. */
    public Uri copyVideoFileToMediaStore(Context context, File file, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + folderName);
        try (InputStream in = new FileInputStream(file)) {
            return insert(context.getContentResolver(),
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values, in, null);
        } catch (IOException e) {
            throw new IllegalStateException("Could not copy " + file + " to MediaStore", e);
        }
    }

    /** Saves the image as PNG; returns where, or null when it could not. */
    public Uri saveImageToMediaStore(Bitmap bitmap, Context context, String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + folderName);
                return insert(context.getContentResolver(),
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values, null, bitmap);
            }
            File file = new File(getExternalFolder(context, folderName, Environment.DIRECTORY_PICTURES), fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return FileProvider.getUriForFile(context, fileProviderAuthority, file);
        } catch (IOException | RuntimeException e) {
            AxisLog.e("Could not save image " + fileName, e);
            return null;
        }
    }

    /** A pending MediaStore item, written from the stream or the bitmap, then published. */
    private static Uri insert(ContentResolver resolver, Uri collection, ContentValues values, InputStream in,
                              Bitmap bitmap) throws IOException {
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            throw new IOException("MediaStore refused " + values);
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("No stream for " + uri);
            }
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                byte[] buffer = new byte[64 * 1024];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            throw e;
        }
        ContentValues published = new ContentValues();
        published.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, published, null, null);
        return uri;
    }
}
