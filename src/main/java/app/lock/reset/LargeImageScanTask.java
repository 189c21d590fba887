/*
 * Scans the device's external image store in the background for pictures at least 360 pixels on
 * both sides, reporting each match as a content URI as soon as it is found. Each match goes
 * through publishProgress to onProgressUpdate, which hands it to the listener on the main thread,
 * and onPostExecute signals the end of the scan. A cancelled task stops at the next row and, as
 * AsyncTask does on cancellation, does not reach onPostExecute.
 */
package app.lock.reset;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

public class LargeImageScanTask extends AsyncTask<Void, Uri, Void> {

    public final ContentResolver resolver;
    public final ScanListener listener;

    public LargeImageScanTask(
            @NonNull Context context,
            ScanListener listener
    ) {
        this.resolver = context.getContentResolver();
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... voids) {
        Uri mediaUri;

        // From API 29 the external volume URI is obtained by name; earlier versions use the fixed
        // external content URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            mediaUri =
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        try {
            // Only ID, width and height are read, with no selection or sort order, so every image
            // row is visited in the provider's default order.
            Cursor imageCursor = resolver.query(
                    mediaUri,
                    new String[]{
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.WIDTH,
                            MediaStore.Images.ImageColumns.HEIGHT
                    },
                    null,
                    null,
                    null
            );
            try {
                if (imageCursor != null) {
                    if (imageCursor.getCount() > 0) {
                        int idIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                        int widthIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
                        int heightIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);

                        while (imageCursor.moveToNext()) {
                            if (isCancelled()) {
                                return null;
                            }

                            // Only include images whose width and height are both at least 360
                            if (imageCursor.getInt(widthIndex) >= 360 && imageCursor.getInt(heightIndex) >= 360) {
                                // For example, a matching image with ID 42 is reported as the base
                                // media URI with /42 appended.
                                long id = imageCursor.getLong(idIndex);

                                publishProgress(ContentUris.withAppendedId(mediaUri, id));
                            }
                        }
                    }

                    return null;
                }
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
        } catch (Exception e) {
            // Query or column errors are printed and the scan still ends normally, so
            // onScanFinished is called in that case too.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (listener != null) {
            listener.onScanFinished();
        }
    }

    @Override
    public void onProgressUpdate(Uri... values) {
        if (listener != null) {
            // Only the first value is forwarded, since doInBackground publishes one URI per call.
            if (values != null && values[0] != null) {
                listener.onImageFound(values[0]);
            }
        }
    }

    public interface ScanListener {

        void onImageFound(Uri imageUri);

        void onScanFinished();
    }

}
