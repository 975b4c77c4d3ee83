/*
 * Callbacks for a download's life: start, optional byte progress, then exactly one of success,
 * cancel or failure.
 */
package unnamed;

/**
 * Callbacks of FileDownloader.DownloadTask, on the main thread.
 */
public abstract class DownloadListener {
    public abstract void onStart();

    public void onProgress(int progress, int max) {
    }

    public abstract void onSuccess(int progress, String result);

    public abstract void onCancel();

    public abstract void onFailure(int progress, String path, Throwable e);
}
