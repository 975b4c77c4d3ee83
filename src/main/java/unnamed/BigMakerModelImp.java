/*
 * Fetches a URL through the shared HttpClient and forwards the outcome to a BigMakerView. A parsed
 * BigMakerItem goes to showBigMakers, a failure goes to showError, and every request ends with
 * onRequestFinished. detach clears the view, after which the null checks drop any callbacks still
 * arriving.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BigMakerModelImp implements BigMakerModel {

    protected BigMakerView view;

    public BigMakerModelImp(BigMakerView view) {
        this.view = view;
    }

    @Override
    public void loadBigMakers(Context context,String url) {

        HttpClient.getInstance(context).get(url, new StringCallback() {

            @Override
            public void onResponse(Call call, String s) {
                handleResponse(call,s);
            }

            @Override
            public void onError(Call call, Exception e) {
                if (view != null) {
                    view.showError();
                }
            }

            @Override
            public void onAfter() {
                if (view != null) {
                    view.onRequestFinished();
                }
            }

            public void handleResponse(Call call, String s) {
                // The body is parsed before the view check, and a null parse result is passed on;
                // showBigMakers then treats it as an error.
                BigMakerItem bigMakerItem = JsonUtils.fromJson(s, BigMakerItem.class);
                if (view != null) {
                    view.showBigMakers(bigMakerItem);
                }
            }
        });
    }

    @Override
    public void detach() {
        view = null;
    }
}
