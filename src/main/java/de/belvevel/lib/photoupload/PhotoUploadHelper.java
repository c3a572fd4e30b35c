/*
 * Writes a bitmap to a JPEG file, or gives a file URI for a new one, inside a folder named after
 * the app in the shared public Pictures directory. Both public methods go through
 * getOutputMediaFile, which creates that folder and names the file after the current second. When
 * the folder cannot be made, it reports the error through the hosting activity if the context is
 * one, and the caller receives null.
 */
package de.belvevel.lib.photoupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import de.belvevel.R;
import de.belvevel.lib.ErrorCode;
import de.belvevel.lib.Injector;
import de.belvevel.lib.ui.BelvevelFragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

public class PhotoUploadHelper {
    public static final int MAX_IMAGE_DIMENSION = 800;
    private static final String JPG_FILE_PREFIX = "belvevel";

    private static final String TAG = PhotoUploadHelper.class.getName();

    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int BITMAP_COMPRESSION = 85;

    @Inject
    public PhotoUploadHelper() {
        Injector.inject(this);
    }

    /**
     * Returns the written file, or null when there is no bitmap, no output path could be made or the
     * write failed; no write is attempted without a path.
     */
    public File getFileFromBitmap(final Bitmap bitmap, final Context context) {
        // A null bitmap short-circuits here, so no folder is created and no error is shown.
        File file = bitmap == null ? null : getOutputMediaFile(context);
        if (file != null) {
            // try-with-resources closes the stream even when compress or flush throws; a file with
            // the same name is overwritten.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESSION, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                file = null;
            } catch (IOException e) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Returns null when no output file could be made.
     */
    public Uri getOutputMediaFileUri(final Context context) {
        final File file = getOutputMediaFile(context);
        return file == null ? null : Uri.fromFile(file);
    }

    private File getOutputMediaFile(final Context context) {
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));

        try {
            // mkdirs returns false when the folder already exists, so the exists check decides
            // success, not the mkdirs result.
            mediaStorageDir.mkdirs();
            if (mediaStorageDir.exists()) {
                // Names look like prefix_yyyyMMdd_HHmmss.jpg and change only once per second, so
                // two calls in the same second get the same path. Locale.US keeps the digits ASCII
                // on every device locale.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.US).format(new Date());
                return new File(mediaStorageDir.getPath(),
                        JPG_FILE_PREFIX + "_" + timeStamp + ".jpg");
            } else {
                showError(context, ErrorCode.ACTION_PHOTOUPLOAD);
            }
        } catch (final Exception ex) {
            // Catches any exception from the directory work, such as a security exception thrown
            // by mkdirs, and reports it the same way as a folder that does not exist.
            showError(context, ErrorCode.ACTION_PHOTOUPLOAD);
        }
        return null;
    }

    private void showError(final Context context, final String errorCode) {
        // With any other context, such as an application context, nothing is shown and the caller
        // only sees null.
        if (context instanceof BelvevelFragmentActivity) {
            ((BelvevelFragmentActivity) context).showError(R.string.photoupload_could_not_upload_picture_headline,
                    R.string.photoupload_could_not_create_file, errorCode, true);
        }
    }
}
