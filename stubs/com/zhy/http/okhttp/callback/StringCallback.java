// Stand-in for okhttputils' StringCallback, in the form this code calls; unnamed.HttpClient drives it over OkHttp 3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {

    /** On the main thread, before the request is sent. */
    public void onBefore(Request request) {
    }

    /** On the main thread, after onResponse or onError. */
    public void onAfter() {
    }

    public abstract void onError(Call call, Exception e);

    /** The body of a successful response. */
    public abstract void onResponse(Call call, String response);
}
