/*
 * Polls renderingVideoListUrl on the main looper to notice render orders that finish. refresh
 * fetches the first 100 orders and keeps the ids whose render_status is "1" or "2". It compares
 * the previous set with the ids listed this time, then reschedules itself through check in 5 s
 * while any such id remains.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

/**
 * Watches the user's orders that are rendering ("1"/"2" in renderingVideoListUrl). An order that
 * has left that list since the last look has finished, which is broadcast as
 * ACTION_RENDERING_COMPELETED. While any order renders it looks again every 5 s.
 */
public class RenderTaskManager {
    private static RenderTaskManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a delay and removed again by identity, so at most one poll waits at a time.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    /**
     * Ids seen rendering at the last successful look. It starts empty, so the first look never
     * broadcasts.
     */
    private Set<String> rendering = new HashSet<>();

    private RenderTaskManager(Context context) {
        this.context = context;
    }

    public static synchronized RenderTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new RenderTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    public void refresh() {
        // Drops any waiting poll so that a manual call does not leave two polls scheduled.
        handler.removeCallbacks(check);
        // With no user, the pending poll is already gone, so polling stops here.
        if (TextUtils.isEmpty(AppConstants.userId)) {
            return;
        }
        String url = AppConstants.renderingVideoListUrl + AppConstants.userId + "&pageIndex=1&pageSize=100";
        HttpClient.getInstance(context).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(Call call, String response) {
                UserVideo video = JsonUtils.fromJson(response, UserVideo.class);
                if (video == null || !"0000".equals(video.getCode()) || video.getResult() == null) {
                    return;
                }
                Set<String> listed = new HashSet<>();
                Set<String> now = new HashSet<>();
                for (UserVideo.Result.UserVideoDTO dto : video.getResult().getUserVideoDTOList()) {
                    listed.add(dto.getId());
                    // An order still listed with another status leaves the rendering set without
                    // counting as finished.
                    if ("1".equals(dto.getRender_status()) || "2".equals(dto.getRender_status())) {
                        now.add(dto.getId());
                    }
                }
                // Example: rendering {a, b} against listed {b, c} lacks a, so finished is true
                // even though b still renders.
                boolean finished = !listed.containsAll(rendering);
                rendering = now;
                if (finished) {
                    // One broadcast per look, however many orders finished.
                    context.sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED"));
                }
                // Removed again because another refresh may have posted check while this request
                // was in flight.
                handler.removeCallbacks(check);
                if (!now.isEmpty()) {
                    handler.postDelayed(check, 5000);
                }
            }
        });
    }
}
