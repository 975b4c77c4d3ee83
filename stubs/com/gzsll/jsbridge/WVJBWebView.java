// Stand-in for the gzsll JS bridge's WVJBWebView: a WebView whose page calls the handlers registered here
// through window.WebViewJavascriptBridge.callHandler(name, data, callback).
package com.gzsll.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {
    private static final String TAG = "WVJBWebView";
    // The page side: callHandler sends {handlerName, data, callbackId} to WVJBInterface.send, _reply
    // hands a handler's answer to the page's callback; pages waiting in WVJBCallbacks or on the
    // WebViewJavascriptBridgeReady event are told once it is there.
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},n=0;"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){if(typeof data=='function'){cb=data;data=null;}"
            + "var m={handlerName:name,data:data};if(cb){m.callbackId='cb'+(++n);cbs[m.callbackId]=cb;}"
            + "WVJBInterface.send(JSON.stringify(m));},"
            + "_reply:function(r){var cb=cbs[r[0]];delete cbs[r[0]];if(cb)cb(r[1]);}};"
            + "var q=window.WVJBCallbacks||[];delete window.WVJBCallbacks;for(var i=0;i<q.length;i++)q[i](WebViewJavascriptBridge);"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface WVJBResponseCallback {
        void onResult(Object data);
    }

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                mainHandler.post(() -> dispatch(message));
            }
        }, "WVJBInterface");
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private void dispatch(String message) {
        try {
            JSONObject m = new JSONObject(message);
            WVJBHandler handler = handlers.get(m.optString("handlerName"));
            if (handler == null) {
                Log.w(TAG, "no handler for " + message);
                return;
            }
            final String callbackId = m.optString("callbackId");
            handler.request(m.isNull("data") ? null : m.get("data"), data -> mainHandler.post(() -> evaluateJavascript(
                    "WebViewJavascriptBridge._reply(" + new JSONArray().put(callbackId).put(JSONObject.wrap(data)) + ")", null)));
        } catch (JSONException e) {
            Log.w(TAG, "bad message " + message, e);
        }
    }
}
