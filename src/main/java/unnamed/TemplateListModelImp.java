/*
 * Carries out template list requests and launches the detail screen. loadTemplates stores the
 * caller's callback and relays the HTTP outcome to it: onSuccess with the raw body or onError,
 * then onFinish from onAfter. Only the latest callback is kept. detach clears it and the context,
 * so late responses are dropped and no new request starts. openTemplateDetail derives a VIP flag
 * and a resolution index from the template and passes them, along with its fields, to
 * TemplateDetailActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class TemplateListModelImp implements TemplateListModel {
    private String TAG = "BaseFragmentModelImp";
    /**
     * 1 when the template is marked VIP, otherwise 0; recomputed on each openTemplateDetail.
     */
    private int vipFlag = 0;
    /**
     * Replaced on every loadTemplates call; responses read this field when they arrive, so each
     * goes to whichever callback is current then.
     */
    private TemplateListCallback callback;
    /**
     * Used both for HttpClient and for starting the detail activity; null after detach.
     */
    private Context context;

    public TemplateListModelImp(Context context) {
        this.context = context;
    }

    @Override
    public void loadTemplates(String url,TemplateListCallback callback) {
        this.callback = callback;
        // Without a context, no request is made and no callback fires at all, so the view's finish
        // methods never run.
        if (context != null) {
            HttpClient.getInstance(context).get(url, new StringCallback() {

                @Override
                public void onResponse(Call call, String s) {
                    handleResponse(call,s);
                }

                @Override
                public void onError(Call call, Exception e) {
                    Logger.d(TAG, "" + e.toString());
                    // Reads the field rather than the parameter, so a detach before the response
                    // arrives silences it.
                    if (null != TemplateListModelImp.this.callback) {
                        TemplateListModelImp.this.callback.onError();
                    }
                }

                public void handleResponse(Call call, String s) {
                    if (null != TemplateListModelImp.this.callback) {
                        TemplateListModelImp.this.callback.onSuccess(s);
                    }
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    // onFinish follows onSuccess or onError, so listeners can stop their
                    // indicators in one place.
                    super.onAfter();
                    if (null != TemplateListModelImp.this.callback) {
                        TemplateListModelImp.this.callback.onFinish();
                    }
                }
            });
        }
    }

    @Override
    public void detach() {
        callback = null;
        context = null;
    }

    /**
     * 1 for landscape or square content, 2 for portrait; reassigned on every path before use.
     */
    private int resolutionIndex;

    @Override
    public void openTemplateDetail(TemplateData.ResultBean.TemplateDTOsBean template, int scene) {
        if (template.getIs_vip_template() == 1) {
            vipFlag = 1;
        } else {
            vipFlag = 0;
        }

        // Resolution arrives as "width*height" inside the metadata JSON. Missing metadata, bad
        // JSON or no resolution (or one without "*") all fall back to index 1.
        String metadata = template.getMetadata();
        if (metadata != null) {
            MetaData metaData = JsonUtils.fromJson(metadata, MetaData.class);
            String resolution;
            if (metaData != null) {
                resolution = metaData.getResolution();
                if (resolution != null && resolution.contains("*")) {
                    // Splits at the first "*". For example, "1280*720" gives width 1280 and height
                    // 720, so index 1; "720*1280" gives index 2; "720*720" gives index 1.
                    String widthStr = resolution.substring(0, resolution.indexOf("*"));
                    String heightStr = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                    int width, height;
                    width = Integer.parseInt(widthStr);
                    height = Integer.parseInt(heightStr);
                    if (width > height || width == height) {
                        resolutionIndex = 1;
                    } else {
                        resolutionIndex = 2;
                    }
                } else {
                    resolutionIndex = 1;
                }
            } else {
                resolutionIndex = 1;
            }
        } else {
            resolutionIndex = 1;
        }

        // These extra keys are what the detail activity reads, so they must keep their exact
        // spelling.
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra("id", template.getId());
        intent.putExtra("cover", template.getCover());
        intent.putExtra("title", template.getTitle());
        intent.putExtra("desc", template.getDescription());
        intent.putExtra("tags", template.getTags());
        intent.putExtra("scene", scene);
        intent.putExtra("reoslutionIndex", resolutionIndex);
        intent.putExtra("is_vip_template", vipFlag);
        context.startActivity(intent);
    }
}
