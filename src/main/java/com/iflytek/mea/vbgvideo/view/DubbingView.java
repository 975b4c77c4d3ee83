/*
 * Holds the chosen anchor as an id plus, once the anchor list has loaded, its matching list entry.
 * setData takes the id from the first clip of the dubbing JSON and then fetches the list; when the
 * list arrives, selectAnchor runs again and the shown text changes from the id to the name. The
 * change row opens a chooser over the loaded list; if the list is empty, it loads the list first
 * and opens the chooser on arrival. The listen row toggles a MediaPlayer that streams the anchor's
 * sample. A non-null player is the playing state, and every way out of playback goes through
 * stopPlay.
 */
package com.iflytek.mea.vbgvideo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.AnchorBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import unnamed.AnchorAdapter;
import unnamed.AppConstants;
import unnamed.HttpClient;
import unnamed.JsonUtils;

/**
 * The dubbing's anchor: shows it, lets the user pick another from the anchor list and plays the
 * chosen anchor's sample.
 */
public class DubbingView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = DubbingView.class.getSimpleName();
    private final TextView anchorText, listenText;
    /**
     * Replaced as a whole by each successful list load; empty until then.
     */
    private List<AnchorBean.ResultBean.AnchorDtosBean> anchors = new ArrayList<>();
    private String anchorId;
    private AnchorBean.ResultBean.AnchorDtosBean anchor;
    private MediaPlayer player;
    /**
     * Read only by the log line in setData.
     */
    private int from;

    public DubbingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // Left padding is 12 dp and the other sides 6 dp; at density 2 that is 24 px and 12 px.
        setPadding(pad, pad / 2, pad / 2, pad / 2);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_dubbing, this);
        anchorText = (TextView) findViewById(R.id.anchor_tv);
        listenText = (TextView) findViewById(R.id.anchor_listen_tv);
        listenText.setOnClickListener(this);
        findViewById(R.id.anchor_change_tv).setOnClickListener(this);
    }

    /** 0 for a new video, 1 for a draft. */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * The anchor is the first clip's of the edited dubbing, or of the template's when there is no
     * edited one.
     */
    public void setData(String newDubbing, String templateDubbing) {
        Log.d(TAG, "setData: from=" + from);
        // A non-null edited dubbing is always the one parsed; the template's is read only when the
        // edited one is null.
        DubbingBean bean = JsonUtils.fromJson(newDubbing != null ? newDubbing : templateDubbing, DubbingBean.class);
        if (bean != null && bean.getClips() != null && !bean.getClips().isEmpty()) {
            selectAnchor(bean.getClips().get(0).getAnchor());
        }
        // choose is false here, so a failed load shows no toast and the anchor keeps showing its
        // id.
        loadAnchors(false);
    }

    public String getAnrhorId() {
        return anchorId;
    }

    /** The anchor's name once the anchor list is in, its id before. */
    public String getAnchorName() {
        return anchor != null ? anchor.getName() : anchorId;
    }

    /** True from the tap on 试听 until the sample ends or is stopped. */
    public boolean isPlaying() {
        return player != null;
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
        listenText.setText("试听");
    }

    private void selectAnchor(String id) {
        // Changing the anchor ends any sample still playing from the old one.
        stopPlay();
        anchorId = id;
        anchor = null;
        // Linear search over the loaded list; if the list is still empty or has no match, anchor
        // stays null and the id is shown.
        for (AnchorBean.ResultBean.AnchorDtosBean item : anchors) {
            if (id != null && id.equals(item.getId())) {
                anchor = item;
            }
        }
        anchorText.setText("配音主播：" + getAnchorName());
    }

    private void loadAnchors(final boolean choose) {
        HttpClient.getInstance(getContext()).get(AppConstants.anchorsUrl + "pageIndex=1&pageSize=20", new StringCallback() {
            @Override
            public void onResponse(Call call, String response) {
                AnchorBean bean = JsonUtils.fromJson(response, AnchorBean.class);
                if (bean != null && bean.getResult() != null && bean.getResult().getAnchorDtos() != null) {
                    anchors = bean.getResult().getAnchorDtos();
                    // Selecting the same id again links it to its entry in the new list, so the
                    // shown text turns into the name; this also stops any playing sample.
                    selectAnchor(anchorId);
                    // Only a load started by a tap on the change row opens the chooser.
                    if (choose) {
                        chooseAnchor();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (choose) {
                    Toast.makeText(getContext(), "网络异常~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void chooseAnchor() {
        new AlertDialog.Builder(getContext()).setTitle("选择主播")
                .setAdapter(new AnchorAdapter(getContext(), anchors), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in anchors, the list the dialog's adapter was built
                        // from.
                        selectAnchor(anchors.get(which).getId());
                    }
                }).show();
    }

    private void playSample() {
        // A missing list entry (list not loaded or id unknown) or a missing sample URL leaves
        // nothing to play.
        if (anchor == null || anchor.getAuditionUrl() == null) {
            Toast.makeText(getContext(), "暂无试听", Toast.LENGTH_SHORT).show();
            return;
        }
        // The field is set before preparing, so isPlaying is true and a second tap stops playback
        // even while it is still buffering.
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only when asynchronous preparation finishes, so the stream is
                // never started half-ready.
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end releases the player and restores the label, the same as a
                // manual stop.
                stopPlay();
            }
        });
        try {
            player.setDataSource(anchor.getAuditionUrl());
            player.prepareAsync();
            listenText.setText("停止");
        } catch (Exception e) {
            // A setup failure releases the half-built player, so isPlaying goes back to false.
            stopPlay();
            Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == listenText) {
            if (player != null) {
                stopPlay();
            } else {
                playSample();
            }
        } else if (anchors.isEmpty()) {
            // Any click that is not on the listen row came from the change row.
            loadAnchors(true);
        } else {
            chooseAnchor();
        }
    }
}
