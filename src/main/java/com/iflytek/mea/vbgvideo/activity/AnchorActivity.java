/*
 * Shows a list of anchors fetched from the server and plays one local audio file with a play/pause
 * button and a seek bar. onCreate builds the player and views, starts the request and wires the
 * listeners. The response callback appends to anchorList, the list the adapter reads, and then
 * refreshes the adapter. playAudio prepares the file asynchronously and starts a Timer that moves
 * the seek bar every 50 ms unless the user is dragging it. Pause, an incoming ring and onDestroy
 * cancel that timer. A phone state listener stops playback when the phone rings and plays again
 * from the saved position once the line is idle.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.AnchorBean;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import unnamed.AnchorAdapter;
import unnamed.AppConstants;
import unnamed.HttpClient;
import unnamed.JsonUtils;

public class AnchorActivity extends Activity {
    private static final String TAG = AnchorActivity.class.getSimpleName();
    private EditText searchEditText;
    private ListView anchorListView;
    private TextView defaultAnchorText;
    private TextView playButton;
    private SeekBar progressBar;

    private AnchorAdapter anchorAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * True while the user drags the seek bar, so the timer does not move the thumb under the
     * finger.
     */
    private boolean seeking;
    /**
     * Position in milliseconds where the next playAudio resumes. It is saved on pause and on
     * ringing, and is 0 before the first pause.
     */
    private int savedPosition;
    /**
     * Set only when ringing stopped a playing player, so the idle state restarts playback only in
     * that case.
     */
    private boolean pausedByCall;
    /**
     * Null until the first playAudio call; each playAudio call cancels the old timer and replaces
     * it.
     */
    private Timer progressTimer;
    private CallStateListener callStateListener = new CallStateListener();

    /**
     * The adapter gets this same list object, so appending to it and calling notifyDataSetChanged
     * updates the view.
     */
    private List<AnchorBean.ResultBean.AnchorDtosBean> anchorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        mediaPlayer = new MediaPlayer();
        searchEditText = (EditText) findViewById(R.id.edit);
        anchorListView = (ListView) findViewById(R.id.listview);
        defaultAnchorText = (TextView) findViewById(R.id.default_anchor);
        playButton = (TextView) findViewById(R.id.palyanchor);
        progressBar = (SeekBar) findViewById(R.id.seekbar);

        anchorAdapter = new AnchorAdapter(this,anchorList);
        anchorListView.setAdapter(anchorAdapter);
        // The request is asynchronous, so the list shows empty until the response arrives.
        loadAnchors();
        bindDefaultClick();
        setListeners();
    }


    private void setListeners() {
        playButton.setOnClickListener(new PlayButtonListener());
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //监听电话状态
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // The timer is still null if the user never played audio.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        mediaPlayer.release();
    }
    public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // The bar's max is the track duration in milliseconds, so the progress value is used
            // directly as a seek position.
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
    class PlayButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The button text serves as the state. When it reads 暂停, a click stops playback and
            // keeps the position. Any other text resets the player and plays again from
            // savedPosition.
            if(playButton.getText().toString().equals("暂停")){
                // stop, not pause, is used here, which is why the other branch must reset and
                // prepare the player again.
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                playButton.setText("播放");
                progressTimer.cancel();
            }else{
                // reset puts the player back in the idle state, where setDataSource is allowed
                // again.
                mediaPlayer.reset();
                playAudio();
            }

        }
    }
    private void playAudio() {
        // Always the same file name under videosDir. If the file is missing, a toast shows and the
        // button text stays as it was.
        File file = new File(AppConstants.videosDir,"30004.mp3");
        Log.i(TAG,file.getAbsolutePath());
        if(file.exists()){
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置音频流类型
                mediaPlayer.setDataSource(file.getAbsolutePath());
                // prepareAsync returns at once. Playback starts in onPrepared, while the timer and
                // the button text below are set before preparation finishes.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        mediaPlayer.start();
                        // Starting and then seeking resumes from savedPosition, for example 12000
                        // means 12 s in; on the first play it is 0.
                        mediaPlayer.seekTo(savedPosition);
                        progressBar.setMax(mediaPlayer.getDuration());

                    }
                });
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                progressTimer = new Timer();
                // Starts with no delay and repeats every 50 ms, about 20 updates per second, on
                // the Timer's own thread.
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(!seeking){
                            progressBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                },0,50);
                playButton.setText("暂停");
            } catch (Exception e) {
                // Catches failures from setDataSource and the other setup calls, so the button
                // text is not changed to 暂停.
                Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                System.out.println(e);
            }
        }else{
            Toast.makeText(getApplicationContext(), "读文件失败", Toast.LENGTH_LONG).show();
        }
    }

    class CallStateListener extends PhoneStateListener {//监听电话状态类
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the idle and ringing states are handled. Off-hook is ignored, so a player
            // stopped by a ring stays stopped through the call until the line is idle.
            switch (state) {//state 当前状态  incomingNumber,电话号码
                case TelephonyManager.CALL_STATE_IDLE://空闲状态（没有任何活动）
                    if (pausedByCall) {//此变量 是当电话等状态改变的时候所暂停的 ，我们就放行继续播放
                        pausedByCall = false;
                        mediaPlayer.reset();
                        playAudio();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 响铃状态（电话）
                    // Acts only when audio is actually playing, so audio the user paused stays
                    // paused after the call.
                    if (mediaPlayer.isPlaying()) {//判断当前播放的

                        savedPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
                        pausedByCall = true;
                        playButton.setText("播放");
                        progressTimer.cancel();
                    }
                    break;
            }
        }
    }
                // 绑定默认主播点击事件
    private void bindDefaultClick() {
        defaultAnchorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AnchorActivity.this,"这是默认主播",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadAnchors() {
        // The query is appended straight onto anchorsUrl and asks for the first page of 20
        // anchors.
        String url = AppConstants.anchorsUrl + "pageIndex=1&pageSize=20";
        Log.d(TAG, "load: " + url);
        HttpClient.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(Call call, String response) {
                parseAnchorResponse(call, response);
            }
            public void parseAnchorResponse(Call call, String response) {
                AnchorBean anchorBean = JsonUtils.fromJson(response, AnchorBean.class);
                // Each level of the parsed response is checked for null, so a bad or empty body
                // adds nothing.
                if(anchorBean != null && anchorBean.getResult() != null && anchorBean.getResult().getAnchorDtos() != null){
                    // addAll appends to the existing entries rather than replacing them.
                    anchorList.addAll(anchorBean.getResult().getAnchorDtos());

                    anchorAdapter.notifyDataSetChanged();
                }
            }
        });

    }
}
