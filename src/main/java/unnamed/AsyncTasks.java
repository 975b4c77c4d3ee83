/*
 * Three AsyncTask subclasses: one adapts an AsyncTaskCallback, one downloads an image to a fixed
 * path, and one saves a bitmap as PNG. Each takes its target at construction and its input from
 * the first argument passed to execute. IO failures in the file tasks are printed and the task
 * still finishes, returning null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AsyncTasks {
    /**
     * Runs an AsyncTaskCallback: doInBackground gets the first argument of execute. The params are
     * Objects because most callers use the raw type, whose execute passes an Object[].
     */
    public static class CallbackAsyncTask<T> extends AsyncTask<Object, Integer, T> {
        private final AsyncTaskCallback<T> callback;

        public CallbackAsyncTask(AsyncTaskCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            callback.onPreExecute();
        }

        @Override
        protected T doInBackground(Object... params) {
            // The first execute argument must be a String or null: any other type throws
            // ClassCastException, and an empty execute() throws ArrayIndexOutOfBoundsException.
            return callback.doInBackground((String) params[0]);
        }

        @Override
        protected void onPostExecute(T result) {
            // The computed result is dropped here; the callback learns that the task finished but
            // never gets the value.
            callback.onPostExecute();
        }

        @Override
        protected void onCancelled() {
            callback.onCancelled();
        }
    }

    /**
     * Downloads the image at the url given to execute into savePath.
     */
    public static class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        private final String savePath;

        public ImageDownloadTask(String savePath) {
            this.savePath = savePath;
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                // Only the first url is used and any further urls are ignored. An IOException is
                // printed, and the task still finishes normally.
                FileDownloader.download(urls[0], savePath, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG to the path given to execute.
     */
    public static class ImageSaveTask extends AsyncTask<String, Void, Void> {
        private final Bitmap bitmap;

        public ImageSaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(String... paths) {
            try (OutputStream out = new FileOutputStream(paths[0])) {
                // The target path is created or truncated. For lossless PNG the encoder ignores
                // the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
