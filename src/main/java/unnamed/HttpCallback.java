/*
 * Callback set for postJson, where onSuccess receives only 2xx statuses together with the response
 * body.
 */
package unnamed;

/** Callback of HttpClient.postJson, called on the main thread: onStart, onSuccess or onFailure, onFinish. */
public interface HttpCallback {
    void onStart();

    void onSuccess(int statusCode, String response);

    /** statusCode is 0 and response null when no response came. */
    void onFailure(int statusCode, String response, Throwable throwable);

    void onFinish();
}
