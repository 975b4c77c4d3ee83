/*
 * Streams an HTTP body into a file in 8 KB chunks, either on the caller's thread or inside
 * DownloadTask. DownloadTask runs the copy off the main thread and relays start, byte progress,
 * the end and a cancel to a DownloadListener on the main thread. download reports each chunk back
 * through report and checks the task's cancelled flag between chunks.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    /**
     * Saves the body of url at path; task, when given, hears the progress and can stop it.
     */
    static void download(String url, String path, DownloadTask task) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
            int max = connection.getContentLength();
            int done = 0;
            byte[] buf = new byte[8192];
            int n;
            // The read comes before the cancel check, so a cancel can drop one chunk already read.
            // A cancelled copy then stops and returns normally with what was written.
            while ((n = in.read(buf)) != -1 && (task == null || !task.isCancelled())) {
                out.write(buf, 0, n);
                done += n;
                if (task != null) {
                    task.report(done, max);
                }
            }
        } finally {
            // Runs after both streams close, whether the copy finished, stopped or threw.
            connection.disconnect();
        }
    }

    /**
     * Downloads the url given to execute into savePath. Progress is in bytes; max is -1 when the
     * server gives no length.
     */
    public static class DownloadTask extends AsyncTask<String, Integer, Throwable> {
        private final String savePath;
        private final DownloadListener listener;
        private int progress;

        public DownloadTask(String savePath, DownloadListener listener) {
            this.savePath = savePath;
            this.listener = listener;
        }

        /**
         * Called from the worker thread inside download; publishProgress hands the two numbers to
         * onProgressUpdate on the main thread.
         */
        void report(int done, int max) {
            publishProgress(done, max);
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected Throwable doInBackground(String... urls) {
            try {
                download(urls[0], savePath, this);
                return null;
            } catch (IOException e) {
                // Only IOExceptions become a result; a 4xx or 5xx status lands here too, because
                // HttpURLConnection.getInputStream throws for it.
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Kept so that onSuccess and onFailure can report the last byte count seen.
            progress = values[0];
            listener.onProgress(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Throwable error) {
            if (error == null) {
                listener.onSuccess(progress, savePath);
            } else {
                listener.onFailure(progress, savePath, error);
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once cancel has been called, so a
            // stopped download never reaches onSuccess.
            listener.onCancel();
        }
    }
}
