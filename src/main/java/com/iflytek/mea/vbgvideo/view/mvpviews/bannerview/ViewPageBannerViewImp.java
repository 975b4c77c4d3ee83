/*
 * Fetches banner data over HTTP, rebuilds the slideshow pages from the first result's paramValue
 * list, and reports the outcome through a BannerLoadListener. loadBanner stores the listener, and
 * the callback parses the response. show then replaces every child page with a cover image and
 * restarts the sliding. Each page opens its template with the scene fixed at construction. release
 * stops the sliding and drops the listener, so a response that arrives later reaches no one.
 */
package com.iflytek.mea.vbgvideo.view.mvpviews.bannerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.iflytek.mea.vbgvideo.bean.BannerBean;
import com.iflytek.mea.vbgvideo.ui.AbSlidingPlayView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import unnamed.BannerLoadListener;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.TemplateDetailLauncher;

/**
 * Banner header of the template lists, 150 dp high: loads the banner items from a getbanner URL,
 * shows their covers sliding and opens a template's detail on a tap.
 */
public class ViewPageBannerViewImp extends AbSlidingPlayView {
    private BannerLoadListener listener;
    private final int scene;

    /** A tap opens the template in the scene of the page the banner heads. */
    public ViewPageBannerViewImp(Context context, int scene) {
        super(context);
        this.scene = scene;
        // The height is 150 dp converted to pixels and truncated: density 3.0 gives 450 px, and
        // density 1.33 gives 199.5, stored as 199.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (150 * getResources().getDisplayMetrics().density)));
    }

    /** Tells the listener whether a banner is shown (loaded or failed), then that loading ended. */
    public void loadBanner(String url, BannerLoadListener bannerListener) {
        // The listener is read from this field inside the callback rather than captured, which
        // lets release cut off a response still in flight.
        listener = bannerListener;
        HttpClient.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onResponse(Call call, String response) {
                // paramValue comes as a quoted, escaped JSON array; unquoting it makes it parse.
                BannerBean banner = JsonUtils.fromJson(response.replace("\\", "")
                        .replace("\"[{", "[{").replace("}]\"", "}]"), BannerBean.class);
                // Loaded needs all of these: a non-null bean, a code exactly equal to "0000", and
                // a non-empty first result whose paramValue is also non-empty. Any other case,
                // including a null bean, reports failed.
                if (banner != null && "0000".equals(banner.getCode()) && banner.getResult() != null
                        && !banner.getResult().isEmpty() && banner.getResult().get(0).getParamValue() != null
                        && !banner.getResult().get(0).getParamValue().isEmpty()) {
                    show(banner.getResult().get(0).getParamValue());
                    if (listener != null) {
                        listener.onBannerLoaded();
                    }
                } else if (listener != null) {
                    listener.onBannerFailed();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null) {
                    listener.onBannerFailed();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Finished is reported from onAfter, after the loaded or failed report, so the
                // listener hears the end of loading last.
                if (listener != null) {
                    listener.onBannerFinished();
                }
            }
        });
    }

    private void show(List<BannerBean.ResultItem.ParamValueItem> items) {
        // Sliding stops and the old pages are removed before new ones are added, so a reload
        // replaces the pages rather than appending to them.
        stopPlay();
        removeAllViews();
        // item is final so that each page's click handler captures and opens its own item.
        for (final BannerBean.ResultItem.ParamValueItem item : items) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateDetailLauncher.launch(item, getContext(), null, scene);
                }
            });
            // Glide fills the page with the cover asynchronously; CENTER_CROP fills the 150 dp
            // height and cuts off the overflow.
            Glide.with(getContext()).load(item.getCover()).into(page);
            addView(page);
        }
        // Sliding restarts only after every page has been added.
        startPlay();
    }

    /** Stops the sliding; a load still running reports to nobody. */
    public void release() {
        stopPlay();
        listener = null;
    }
}
