/*
 * Only doInBackground returns a value, and it goes nowhere: onPostExecute receives no result.
 */
package unnamed;

/**
 * Callback of AsyncTasks.CallbackAsyncTask; each method runs where the AsyncTask method of the
 * same name runs.
 */
public interface AsyncTaskCallback<T> {
    default void onPreExecute() {
    }

    T doInBackground(String param);

    void onPostExecute();

    void onProgressUpdate(int progress);

    default void onCancelled() {
    }
}
