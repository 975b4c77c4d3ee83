/*
 * Wraps a VideoView with a centred spinner and play button, and drives both from taps and
 * MediaPlayer callbacks. Callers set the url and an optional retry listener, then call startPlay.
 * openedUrl records which url the VideoView has opened, so a repeated start only resumes; release
 * and errors clear it, so the next start reopens the source. stopPlay and resumePlay pair up
 * through stoppedAt to continue a video at its old position after the player was released. The
 * spinner shows while a new source opens and hides on prepare or error; the play button hides on
 * start and returns on pause, completion or error.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import unnamed.RetryListener;

/**
 * Video player on Android's own VideoView, with a loading spinner and a play button over it. A tap
 * on the playing video pauses it; the play button plays it.
 */
public class TXPlayerView extends FrameLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final VideoView videoView;
    private final ProgressBar loading;
    private final ImageView playButton;
    private RetryListener retryListener;
    /**
     * Set by setVideoPlayUrl; startPlay compares it with openedUrl to decide whether a new source
     * must be opened.
     */
    private String url;
    // The url the VideoView has open; null once the player is released.
    private String openedUrl;
    // Where stopPlay stopped a playing video, for resumePlay; -1 when there is nothing to resume.
    private int stoppedAt = -1;

    /**
     * Children are added in the order video, spinner, play button, so the later ones draw over the
     * video. The frame itself also listens for taps, which onClick reads as a pause request.
     */
    public TXPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(this);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public void setOnRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public void setVideoPlayUrl(String url) {
        this.url = url;
    }

    /** Without a video yet, asks the listener to retry loading it instead. */
    public void startPlay() {
        if (TextUtils.isEmpty(url)) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
            return;
        }
        hidePlayButton();
        // Only a url that differs from the open one reopens the source. For example start, pause,
        // start on the same url skips this block and just resumes from the paused position.
        if (!url.equals(openedUrl)) {
            showLoading();
            videoView.setVideoPath(url);
            openedUrl = url;
        }
        // Calling start right after setVideoPath is accepted: VideoView begins playback once the
        // new source is prepared.
        videoView.start();
    }

    public void pause() {
        videoView.pause();
        showPlayButton();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Releases the player, keeping the position of a video that was playing for resumePlay. */
    public void stopPlay() {
        // Only a playing video records a position; a paused or finished one stores -1, so
        // resumePlay then does nothing. For example, playing at 12000 ms stores 12000.
        stoppedAt = videoView.isPlaying() ? videoView.getCurrentPosition() : -1;
        release();
    }

    /** Plays on from where stopPlay stopped; does nothing when nothing was playing then. */
    public void resumePlay() {
        if (stoppedAt >= 0) {
            startPlay();
            // The seek comes after startPlay because release cleared openedUrl, so startPlay
            // reopens the source and the position must apply to the new one. Resetting stoppedAt
            // makes a second resumePlay do nothing.
            videoView.seekTo(stoppedAt);
            stoppedAt = -1;
        }
    }

    public void release() {
        videoView.stopPlayback();
        // Clearing openedUrl makes the next startPlay call setVideoPath again, because after
        // stopPlayback there is nothing left to resume.
        openedUrl = null;
    }

    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    public void showPlayButton() {
        playButton.setVisibility(VISIBLE);
    }

    public void hidePlayButton() {
        playButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The play button starts playback. Any other tap on this view pauses only while a video is
        // playing, so a tap on a paused or finished video does nothing.
        if (v == playButton) {
            startPlay();
        } else if (videoView.isPlaying()) {
            pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        hideLoading();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showPlayButton();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Handled here, so VideoView shows no dialog of its own.
        hideLoading();
        showPlayButton();
        // Forgetting the open url makes the play button reopen the source rather than call start
        // on the failed one.
        openedUrl = null;
        Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
        return true;
    }
}
