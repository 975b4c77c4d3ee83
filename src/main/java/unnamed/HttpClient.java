/*
 * Wraps one OkHttpClient behind a lazily made singleton. Every public request builds its URL
 * through url, which appends and then drains the pending nextParams, and hands the request to
 * enqueue. enqueue turns OkHttp's background callbacks into a single result of call, code, body
 * and error, posted to the main-thread handler. send maps that result onto StringCallback's
 * onBefore, then onResponse or onError, then onAfter; postJson maps it onto HttpCallback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP client. Requests go out asynchronously with OkHttp; the callbacks run on the
 * main thread. URLs are absolute (AppConstants prefixes them with baseUrl).
 */
public class HttpClient {
    private static HttpClient instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Query parameters for the next request, from addParam.
    private final Map<String, String> nextParams = new LinkedHashMap<>();

    private interface Result {
        void done(Call call, int code, String body, Exception e);
    }

    /**
     * context is not used; the first call on any thread makes the instance.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Adds a query parameter to the next request made on this client. */
    public void addParam(String key, String value) {
        // The map is a plain LinkedHashMap, and the next request of any method drains it when it
        // builds its URL. Call this on the thread that sends, right before the request it belongs
        // to.
        nextParams.put(key, value);
    }

    public void get(String url, StringCallback callback) {
        // Passes no params of its own, but any values queued by addParam still go onto the query.
        requestWithParams(url, null, callback);
    }

    public void request(String url, StringCallback callback) {
        // Behaves exactly like get.
        requestWithParams(url, null, callback);
    }

    /** A GET with the params added to the query. */
    public void requestWithParams(String url, Map<String, String> params, StringCallback callback) {
        if (params != null) {
            // putAll overwrites addParam values that share a key, and url then empties the map.
            nextParams.putAll(params);
        }
        send(new Request.Builder().url(url(url)), callback);
    }

    /** A POST of the params as form fields. */
    public void post(String url, Map<String, String> params, StringCallback callback) {
        // params must not be null here. Pending addParam values still go onto the URL's query, not
        // into the form.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(url(url)).post(form.build()), callback);
    }

    /** A multipart POST of the params as form fields and the file under fileKey. */
    public void upload(String url, Map<String, String> params, String fileKey, File file, StringCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        // The file is read from disk when the body is written, and it is sent under its own file
        // name.
        body.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        send(new Request.Builder().url(url(url)).post(body.build()), callback);
    }

    /** A POST of a JSON body. */
    public void postJson(String url, String json, final HttpCallback callback) {
        Request request = new Request.Builder().url(url(url))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        // onStart runs on the calling thread before the request is sent; the other callbacks
        // arrive later on the main thread.
        callback.onStart();
        enqueue(request, (call, code, body, e) -> {
            if (e == null) {
                callback.onSuccess(code, body);
            } else {
                // On a non-2xx answer, onFailure still gets the status and the response body.
                callback.onFailure(code, body, e);
            }
            callback.onFinish();
        });
    }

    private HttpUrl url(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL before any callback
        // runs.
        HttpUrl base = HttpUrl.get(url);
        HttpUrl.Builder builder = base.newBuilder();
        if (!nextParams.isEmpty() && "".equals(base.encodedQuery())) {
            builder.encodedQuery(null); // "...isCollected?" gets "?userId=..", not "?&userId=.."
        }
        for (Map.Entry<String, String> param : nextParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        // Cleared on every build, so queued params apply to one request only.
        nextParams.clear();
        return builder.build();
    }

    private void send(Request.Builder builder, final StringCallback callback) {
        Request request = builder.build();
        // onBefore runs synchronously on the caller's thread.
        callback.onBefore(request);
        enqueue(request, (call, code, body, e) -> {
            if (e == null) {
                callback.onResponse(call, body);
            } else {
                callback.onError(call, e);
            }
            // onAfter always follows either onResponse or onError.
            callback.onAfter();
        });
    }

    /** Sends the request; hands its outcome to result on the main thread. */
    private void enqueue(Request request, final Result result) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No answer came, so the result carries code 0 and a null body.
                handler.post(() -> result.done(call, 0, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body = null;
                Exception error = null;
                try {
                    // Reads the whole body into memory as text, even for a failed status, so the
                    // body reaches the callback.
                    body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status counts as an error, so StringCallback users get onError
                        // and never see that body.
                        error = new IOException("HTTP " + code);
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    // Closing releases the connection whether or not reading succeeded.
                    response.close();
                }
                final String text = body;
                final Exception e = error;
                handler.post(() -> result.done(call, code, text, e));
            }
        });
    }
}
