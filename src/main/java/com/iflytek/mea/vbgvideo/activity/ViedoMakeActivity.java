/*
 * Lets the user fill in a video template's text and image materials, optionally change the dubbing
 * voice, and submit the result for composing, then routes the user to payment or straight to the
 * order list. loadIntentData reads the launch extras, writes the metadata to a file and fills the
 * shared materials list. An UploadLoadTask or DraftLoadTask then maps saved drafts or a previous
 * upload onto that list and swaps its contents in place, because the adapter renders the same
 * list. The compose button leads through startCompose, and on a partial edit through
 * checkSensitiveText and a confirmation dialog, to a ComposeTask or RedoComposeTask. These build a
 * zip from tempFiles and upload it, and the upload response decides between showPayDialog and
 * openOrderPage. The fields flag (redo of an earlier upload) and from (draft box or fresh
 * template) steer almost every branch, so they must be set before any loading or composing starts.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.bean.TemplateTextBean;
import com.iflytek.mea.vbgvideo.bean.TextYellow;
import com.iflytek.mea.vbgvideo.bean.UpLoad;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.iflytek.mea.vbgvideo.view.DubbingView;
import com.iflytek.mea.vbgvideo.view.NoScrollGridView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultListener;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AsyncTaskCallback;
import unnamed.AsyncTasks;
import unnamed.BitmapUtils;
import unnamed.ChannelUtils;
import unnamed.ComposeProgressDialog;
import unnamed.DeleteDialog;
import unnamed.DubbingComposeAdapter;
import unnamed.EditCallback;
import unnamed.HintListener;
import unnamed.HintPopup;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.LocalDataManager;
import unnamed.PayCheckDialog;
import unnamed.PaySelectListener;
import unnamed.RenderTaskManager;
import unnamed.ScreenUtils;
import unnamed.StatusBarUtil;
import unnamed.TimeUtil;
import unnamed.UserManager;
import unnamed.WaitDialog;

/**
 * Registers itself as the pay listener of PayCheckDialog and as the hint and edit listener of the
 * adapter, so the callback methods near the end of the class are driven by those two objects
 * rather than by the activity's own flow.
 */
public class ViedoMakeActivity extends VBGBaseActivity implements PaySelectListener, HintListener, EditCallback
{
    private static final String TAG = ViedoMakeActivity.class.getSimpleName();

    private ScrollView scrollView;
    private TitleHeaderView titleHeader;
    private RelativeLayout scaleLayout;
    private ImageView scaleImage;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; it only refreshes the
     * balance text of payDialog, so it has no effect until the pay dialog has been built once.
     */
    private MoneyCountReceiver moneyCountReceiver;
    private String coverUrl;
    /**
     * Sources of the clips in the template's dubbing, appended in loadTemplateDetail and compared
     * against each material's source to work out which material positions carry dubbed text. The
     * list is never cleared, so a second detail response appends the same sources again.
     */
    private ArrayList<String> clipSources = new ArrayList<>();

    private String editText;
    private String metadata;
    private String vipId;
    /**
     * Read from the launch extras; kept alongside the other template flags but not consulted by
     * the compose or pay logic shown here.
     */
    private int isVipTemplate;
    private boolean isTemplateFree;
    private String orderId;
    /**
     * Launch extra "mCustomizeLlevel"; a value of 1 is the only case in which loadIntentData
     * leaves the dubbing view visible, and the value is also stored in a new draft.
     */
    private int customizeLevel;
    private String newMaterials;
    /**
     * Anchor id from the first clip of the template's default dubbing. Compose, redo, save and pay
     * compare it with the anchor currently chosen in dubbingView; when they differ, the dubbing is
     * rewritten and customizeLevel "1" is sent.
     */
    private String templateAnchor;
    private String newAnchor;
    private String templateDubbing;
    private int vipTemplateFlag;
    /**
     * Launch extra "reoslutionIndex" (key spelled exactly as here), passed to the adapter as its
     * anchor index; for drafts it is later replaced by the orientation type worked out in
     * loadTemplateDetail.
     */
    private int resolutionIndex;
    private String userVideoName;
    private String preview;
    private String newDubbing;
    private ArrayList<String> dubIndexList;
    /**
     * Value 1 marks a redo of an earlier upload: materials are overlaid from the upload file,
     * RedoComposeTask is used instead of ComposeTask, and Back leaves without offering a draft.
     * Re-read from the launch intent in onRestart and overwritten by result intents in
     * onActivityResult.
     */
    private int flag;
    private String upLoadJson;
    /**
     * Path of the earlier upload's JSON file, present only when flag is 1; its parent directory
     * becomes uploadDir and its bytes become uploadJson.
     */
    private String uploadTxtPath;
    private String uploadJson;
    private String uploadDir;
    /**
     * One-based material position of the last material matched to a dubbing clip, stored as text.
     * onActivityResult turns it back into an index into materials by subtracting one, so "3"
     * selects materials.get(2).
     */
    private String dubIndex;
    private ArrayList<String> dubIndexes = new ArrayList<>();
    private String dubbing;
    private String dubbingPath;
    private String dubbingFilePath;
    private String dubbingText;
    private DubbingView dubbingView;

    /**
     * Position reported back by the edit screen through the "mClickPos" result extra.
     */
    private int clickPos = -1;
    private IntentFilter weixinFilter;
    private Handler popupHandler = new Handler();
    private Handler handler = new Handler();
    private int retryCount = 0;
    /**
     * True only between a successful upload response and the next onResume or task start. The
     * progress dialog's dismiss listener checks it, so dismissing the dialog after success does
     * not cancel a task that has already finished.
     */
    private boolean composeFinished = false;
    /**
     * Guards requestPay against a second payment request while one is in flight; set just before
     * the request and cleared in each request's onAfter or on every early return.
     */
    private boolean submitting = false;
    /**
     * Payment id returned by the WeChat order request and sent back in checkWeixinPay; onAfter of
     * a check with status "4" sets it to "0".
     */
    private String paymentId = null;
    /**
     * Decides, after an upload response, between opening the pay dialog and going straight to the
     * order page. Each upload's onBefore sets it to true, and only a success response with a
     * result object and a non-zero price leaves it false.
     */
    private boolean freeCompose = true;
    int totalClick;
    /**
     * Launch extra "from": 1 means the screen was opened from the draft box (draftboxId and
     * template detail are loaded), 0 means a fresh start from a template, and -1 means the extra
     * was absent.
     */
    private int from = -1;
    private String maxValue;
    private String minValue;
    private Intent intent;
    /**
     * The six price strings below are copied from the compose upload response and only displayed
     * by the pay dialog. After a redo upload all of them are set to the single returned price and
     * vipDiscount to "0".
     */
    private String originPrice;
    private String vipDiscount;
    private String price;
    private String priceAfterVip;
    private String totalPrice;
    private String totalPriceAfterVip;

    /**
     * Runs when the balance-change broadcast arrives; the "balance" extra is only logged, and the
     * fresh amount is fetched from the server instead.
     */
    public class MoneyCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive:moneycount= " + AppConstants.moneyAmount);
            String balance = intent.getStringExtra("balance");
            Log.d(TAG, "onReceive: balance=" + balance);
            // Looks up the current user in a background callback and starts the detail request
            // from onPostExecute; without a current user nothing is requested.
            new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
                private User user = null;
                @Override
                public String doInBackground(String param) {
                    user = UserManager.getInstance(ViedoMakeActivity.this).getCurrentUser();
                    return null;
                }
                @Override
                public void onPostExecute() {
                    if (user == null) {
                        return;
                    }
                    // The detail URL is built by plain concatenation, so userDetailUrl has to end
                    // just before the user id value, for example "...?userId=" followed by id "42"
                    // and then "&account=...".
                    String getUserDetailurl = AppConstants.userDetailUrl + user.getUserId() + "&account=" + user.getUserTypeName()
                            + "&accountType=" + user.getType();
                    Log.d("getUserDetail", "getUserDetail:" + getUserDetailurl);
                    HttpClient.getInstance(ViedoMakeActivity.this).get(getUserDetailurl,
                            new StringCallback() {
                                @Override
                                public void onResponse(Call call, String response) {
                                    LoginResponse loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
                                    // Only a response whose description equals the success text
                                    // and that carries a result with an account object updates the
                                    // dialog; anything else, including a parse failure that yields
                                    // null, is ignored.
                                    if (loginResponse != null && "成功".equals(loginResponse.getDesc()) && loginResponse.getResult() != null) {
                                        LoginResponse.Result userDetail = loginResponse.getResult();
                                        if (userDetail != null && userDetail.getiUserAccountDto() != null) {
                                            String amount = userDetail.getiUserAccountDto().getMoneyAmount();
                                            Log.d(TAG, "onReceive: money =" + amount);
                                            if (payDialog != null) {
                                                payDialog.setBalanceText(amount);
                                            }
                                        }
                                    }
                                }
                                @Override
                                public void onError(Call call, Exception e) {
                                    Log.d("getUserDetail", "onError:" + e.getMessage());
                                }
                            });
                }
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(int percent) {

                }
            }).execute("1");
        }
    }

    ScrollToTopReceiver scrollToTopReceiver;
    /**
     * Scrolls the page back to its top whenever the anchor-click broadcast arrives, so the dubbing
     * view near the top comes into sight.
     */
    class ScrollToTopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * The same object as composeAdapter, kept under the listener type so onActivityResult can
     * forward every result to it before handling its own request codes.
     */
    private ActivityResultListener adapterHandler;
    private NoScrollGridView materialGrid;
    private TextView composeButton;
    /**
     * Shared with composeAdapter, which was given this exact list. Loaders change it only with
     * clear and addAll on the main thread and then notify the adapter; assigning a new list would
     * leave the adapter showing the old one.
     */
    private ArrayList<MetaData.Material> materials = new ArrayList<>();
    /**
     * Files to be zipped for the next upload. buildUploadJson clears it and adds the compressed
     * image copies, the compose tasks append upload.txt and dubbing.txt, and onAfter of the upload
     * or a failed zip deletes every file in it.
     */
    private ArrayList<File> tempFiles = new ArrayList<>();
    private ComposeTask composeTask;
    private DubbingComposeAdapter composeAdapter;
    private String resourceUrl;
    /**
     * Copied from the "isFirst" preference in initViews; true only on the first launch, when the
     * adapter is asked to report a position for the one-time hint popup.
     */
    private boolean isFirst;
    private HintPopup popupTip;

    private IWXAPI wxApi;
    private WeixinPayReceiver weixinPayReceiver;
    private PayCheckDialog payDialog;
    private DeleteDialog draftDialog;
    private WaitDialog loadingDialog;
    private DeleteDialog deleteDialogRecharge;
    private ComposeProgressDialog progressDialog;

    private String filePath;
    private String pngPath;
    private String title;
    private String templateId;
    private String templateName;

    private boolean openVip;
    private double priceAmount;
    private String workName;
    private String folderPath;
    /**
     * Id of the draft box record this screen edits; -1 means no record, which switches image paths
     * to the template name and makes deleteDraft skip the database.
     */
    private long draftboxId = -1;

    private RedoComposeTask redoTask;

    /**
     * initViews must run before loadIntentData, because loading writes to titleHeader, dubbingView
     * and composeAdapter, and loadIntentData must run before any compose because it fills
     * materials, filePath and the flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.iflytek.enterprise.R.layout.activity_videomake);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, com.iflytek.enterprise.R.color.white);
            StatusBarUtil.applyStatusBarMode(this);
        }

        AppUtils.requestPermission(this, 0);
        Log.d(TAG, "onCreate");
        // Builds the WeChat API handle that requestPay uses for the install check and for sending
        // the payment request; the same app id is given to both calls.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initViews();
        loadIntentData();
        // The VIP lookup runs in parallel with loading; its only result is the vipId field, which
        // requestPay sends.
        loadVipInfo();

        moneyCountReceiver = new MoneyCountReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.mea.video.ACTION_MONEYCOUNT_SUCESS");
        // The balance and scroll receivers live from onCreate to onDestroy, unlike the WeChat
        // receiver, which is tied to onStart and onStop.
        registerAppReceiver(moneyCountReceiver, intentFilter);

        scrollToTopReceiver = new ScrollToTopReceiver();
        IntentFilter toTopFilter = new IntentFilter();
        toTopFilter.addAction("com.iflytek.mea.video.ACTION_CLICK_ANCHOR");
        registerAppReceiver(scrollToTopReceiver, toTopFilter);

    }

    /**
     * From Android 13 the receiver is registered as not exported, so only broadcasts sent from
     * inside this app reach it; older releases have no such flag and use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is registered on every onStart and unregistered on every onStop, so the
        // WeChat result broadcast is handled only while the screen is visible.
        weixinPayReceiver = new WeixinPayReceiver();
        weixinFilter = new IntentFilter();
        weixinFilter.addAction("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK");
        registerAppReceiver(weixinPayReceiver, weixinFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets flag to the value the screen was launched with, using the intent saved by
        // loadIntentData.
        flag = intent.getIntExtra("flag", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the finished state on every return to the foreground, so a later dismissal of the
        // progress dialog counts as a cancel again.
        composeFinished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (weixinPayReceiver != null) {
            unregisterReceiver(weixinPayReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moneyCountReceiver != null) {
            unregisterReceiver(moneyCountReceiver);
        }
        if (scrollToTopReceiver != null) {
            unregisterReceiver(scrollToTopReceiver);
        }
    }

    /**
     * Binds the views and wires the adapter to the shared materials list; the adapter is created
     * before any data exists and is filled later through notifyDataSetChanged.
     */
    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(com.iflytek.enterprise.R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setTitle(getResources().getString(com.iflytek.enterprise.R.string.videomake));
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));

        scrollView = (ScrollView) findViewById(com.iflytek.enterprise.R.id.scrollView);
        scaleLayout = (RelativeLayout) findViewById(com.iflytek.enterprise.R.id.scale_layout);
        scaleImage = (ImageView) findViewById(com.iflytek.enterprise.R.id.scale_img);

        materialGrid = (NoScrollGridView) findViewById(com.iflytek.enterprise.R.id.vm_listview);
        composeButton = (TextView) findViewById(com.iflytek.enterprise.R.id.compose_tv);
        dubbingView = (DubbingView) findViewById(com.iflytek.enterprise.R.id.dubbingview);

        // The adapter receives the materials list itself, mode 1 and the grid it renders into; the
        // dubbing view is handed to it so that editing a dubbed material can reach the voice
        // settings.
        composeAdapter = new DubbingComposeAdapter(this, 1, materials, materialGrid);
        composeAdapter.setDubbing(dubbingView);
        this.adapterHandler = composeAdapter;

        SharedPreferences preferences = getSharedPreferences("share", MODE_PRIVATE);
        isFirst = preferences.getBoolean("isFirst", true);
        SharedPreferences.Editor editor = preferences.edit();
        // On first launch the flag is written back at once with commit, so the hint is offered
        // only once even if the process dies, and only then does the adapter get a hint listener;
        // onPopHint removes it again after showing the tip.
        if (isFirst) {
            editor.putBoolean("isFirst", false);
            editor.commit();
            composeAdapter.setHintListener(this);
        }
        materialGrid.setAdapter(composeAdapter);
        composeAdapter.setEditListener(this);

        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first to block double taps; every branch of startCompose
                // enables it again, at once for validation paths and after 500 ms when a task has
                // been started.
                composeButton.setEnabled(false);
                // Playback of the dubbing preview is stopped before composing begins.
                if (dubbingView.isPlaying()) {
                    dubbingView.stopPlay();
                }
                startCompose();
            }
        });

        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the bitmap as well as hiding the overlay, so the zoomed image is released
                // and not shown again on the next open.
                scaleImage.setImageBitmap(null);
                scaleLayout.setVisibility(View.GONE);
            }
        });

        materialGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the grid, any focused view loses focus, so an
                // input inside a recycled grid cell does not keep focus while it scrolls away.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        focus.clearFocus();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Called only for drafts (from == 1). It fetches the template detail, collects the clip
     * sources of the template's dubbing, derives the orientation and the dubbed material
     * positions, and then configures the adapter and dubbing view. A blank id sends no request.
     */
    private void loadTemplateDetail(final String id) {
        if(!TextUtils.isEmpty(id)) {
            String url = AppConstants.templateDetailUrl + id;
            HttpClient.getInstance(this).get(url, new StringCallback() {
                @Override
                public void onResponse(Call call, String response) {
                    TemplateDetail detail = JsonUtils.fromJson(response, TemplateDetail.class);
                    // Anything other than a parsed response with code "0000" and a result stops
                    // here, leaving the adapter with the values loadIntentData gave it.
                    if (detail == null || !"0000".equals(detail.getCode()) || detail.getResult() == null) {
                        return;
                    }
                    //load dubbing template
                    templateDubbing = detail.getResult().getDubbing();
                    Log.d(TAG, "templatedubbing= " + templateDubbing);
                    if (templateDubbing != null) {
                        // Strips every backslash and unquotes an array that was stored as a
                        // string, so {"clips":"[{\"source\":\"a\"}]"} becomes
                        // {"clips":[{"source":"a"}]}, which DubbingBean can parse. Backslashes
                        // inside the real values are removed as well.
                        templateDubbing = templateDubbing.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
                        DubbingBean tempDubBean = JsonUtils.fromJson(templateDubbing, DubbingBean.class);
                        if (tempDubBean != null) {
                            List<DubbingBean.ClipsBean> tempClips = tempDubBean.getClips();
                            if (tempClips != null && tempClips.size() > 0) {
                                for (int i = 0; i < tempClips.size(); i++) {
                                    DubbingBean.ClipsBean clip = tempClips.get(i);
                                    String source = clip.getSource();
                                    clipSources.add(source);
                                }
                            }
                        }
                    }
                    String metadataStr = detail.getResult().getMetadata();
                    MetaData meta = null;
                    int type = 0;
                    // Orientation type passed to the adapter: 0 when the metadata is missing or
                    // does not parse, 1 for landscape or square, 2 for portrait.
                    if(metadataStr != null && (meta = JsonUtils.fromJson(metadataStr, MetaData.class)) != null) {
                        String resolution = meta.getResolution();
                        if (resolution != null) {
                            // The resolution must have the form width*height with integers on both
                            // sides, for example "1280*720" gives w 1280 and h 720 and so type 1,
                            // while "720*1280" gives type 2.
                            String width = resolution.substring(0, resolution.indexOf("*"));
                            String height = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                            int w = Integer.parseInt(width);
                            int h = Integer.parseInt(height);
                            if (w > h || w == h) {
                                type = 1;  //landscape
                            } else {
                                type = 2;  //portrait
                            }
                        } else {
                            type = 1;
                        }
                        // For each material, in order, the first clip whose source equals the
                        // material's source marks it as dubbed; for example, a match at i = 2 adds
                        // "3" to dubIndexes. Materials without a source or without a match add
                        // nothing.
                        ArrayList<MetaData.Material> tempList = meta.getMaterials();
                        if (tempList != null) {
                            for (int i = 0; i < tempList.size(); i++) {
                                MetaData.Material item = tempList.get(i);
                                String source = item.getSource();
                                if (source != null && clipSources != null) {
                                    for (int j = 0; j < clipSources.size(); j++) {
                                        String src = clipSources.get(j);
                                        if (src.equals(source)) {
                                            dubIndex = src.substring(src.length() - 1);
                                            // The value kept is the one-based material position;
                                            // the preceding assignment is replaced at once.
                                            dubIndex = String.valueOf(i + 1);
                                            dubIndexes.add(dubIndex);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Draft-only setup waits for this response: the grid becomes editable only
                    // when the metadata has new materials, and the dubbing view gets dubbingText,
                    // which loadIntentData sets from the "dubbing" extra in its non-redo,
                    // non-fresh branch, together with the template's dubbing.
                    if (from == 1) {
                        if (meta != null && meta.getNewmaterials() != null) {
                            Log.d(TAG, "onResponse:= " + meta.getNewmaterials());
                            composeAdapter.setEditable(true);
                        }
                        composeAdapter.setAnchorIndex(type);
                        composeAdapter.setDubPositions(dubIndexes);
                        dubbingView.setData(dubbingText, templateDubbing);
                        Log.d(TAG, "onResponse: newdub="  + dubbingText + ",templatedubbing=" + templateDubbing);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d(TAG, "onError: ");
                }
            });
        }
    }

    /**
     * Reads every launch extra and then configures the adapter, dubbing view and materials.
     * Nothing past the title is loaded unless a cover URL is present, and it finishes by starting
     * one of the two file loaders. Extra keys must match the sender exactly, including spellings
     * such as "reoslutionIndex" and "mCustomizeLlevel".
     */
    private void loadIntentData() {
        intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("filepath");
            coverUrl = intent.getStringExtra("cover");
            templateId = intent.getStringExtra("id");
            newMaterials = intent.getStringExtra("newmaterials");

            from = intent.getIntExtra("from", -1);
            // The dubbing view is told the origin before any dubbing data is set, and each setData
            // call below follows this.
            dubbingView.setFrom(from);
            title = intent.getStringExtra("title");
            templateName = intent.getStringExtra("name");

            resolutionIndex = intent.getIntExtra("reoslutionIndex", -1);
            flag = intent.getIntExtra("flag", -1);
            isVipTemplate = intent.getIntExtra("isVipTemplate", -1);
            isTemplateFree = intent.getBooleanExtra("istemplatefree", false);
            orderId = intent.getStringExtra("orderId");
            customizeLevel = intent.getIntExtra("mCustomizeLlevel", -1);
            preview = intent.getStringExtra("preview");

            // A missing or empty title falls back to a fixed default heading, and that title is
            // also the video name sent with a new compose.
            if (TextUtils.isEmpty(title)) {
                title = "模板详情";
            }
            titleHeader.setTitle(title);

            // For drafts, the draft record id is read and the template detail is requested; its
            // response arrives later and completes the adapter and dubbing setup.
            if (from == 1) {
                draftboxId = intent.getLongExtra("draftboxId", -1);
                loadTemplateDetail(templateId);
            }
            if (!TextUtils.isEmpty(coverUrl)) {
                userVideoName = intent.getStringExtra("uservideoname");
                metadata = intent.getStringExtra("metadata");
                // For a redo the upload text path is required: uploadDir is its parent folder, so
                // "/a/b/upload.txt" gives "/a/b", and the file's bytes are decoded with the
                // default charset into uploadJson. A failed read only logs, and the overlay step
                // later skips the upload items.
                if (flag == 1) {
                    uploadTxtPath = intent.getStringExtra("uploadtxtpath");
                    uploadDir = uploadTxtPath.substring(0, uploadTxtPath.lastIndexOf("/"));
                    byte[] byteArrayFromSD = ChannelUtils.readBytes(uploadTxtPath);
                    if (byteArrayFromSD != null) {
                        uploadJson = new String(byteArrayFromSD);
                    } else {
                        Log.d(TAG, "loadData: byteArrayFromSD is null");
                    }
                }
                // View mode 0 is used for a fresh template, but a redo or a draft switches it to
                // 1, so when flag is 1 the later call wins even if from is 0.
                if (from == 0) {
                    composeAdapter.setViewMode(from);
                }
                if (flag == 1 || from == 1) {
                    composeAdapter.setViewMode(1);
                }
                // Materials become editable for a fresh template or a redo, but only when the
                // sender supplied new materials.
                if ((from == 0 || flag == 1) && newMaterials != null) {
                    composeAdapter.setEditable(true);
                }
                //dubbing data
                dubbing = intent.getStringExtra("dubbing");
                if (dubbing != null) {
                    Log.d(TAG, "loadData: mCustomizeLlevel is 1");
                    Log.d(TAG, "loadData: flag=" + flag + ",from=" + from);
                    dubbingPath = intent.getStringExtra("dubbingpath");
                    dubIndexList = intent.getStringArrayListExtra("dubIndex");
                    dubbingView.setVisibility(View.VISIBLE);
                    // In a redo, the "dubbing" extra holds the user's changed dubbing and
                    // "defaultdubbing" holds the template's; the anchor of the first clip of each
                    // is kept for the later comparisons, so each must parse and have at least one
                    // clip.
                    if (flag == 1) {
                        newDubbing = intent.getStringExtra("dubbing");
                        dubbing = intent.getStringExtra("defaultdubbing");
                        Log.d(TAG, "loadData:flag==1 newdubbing= " + newDubbing);
                        if (newDubbing != null) {
                            DubbingBean bean = JsonUtils.fromJson(newDubbing, DubbingBean.class);
                            List<DubbingBean.ClipsBean> aClips = bean.getClips();
                            DubbingBean.ClipsBean clipsBean = aClips.get(0);
                            newAnchor = clipsBean.getAnchor();
                        }
                        if (dubbing != null) {
                            DubbingBean bean = JsonUtils.fromJson(dubbing, DubbingBean.class);
                            List<DubbingBean.ClipsBean> aClips = bean.getClips();
                            DubbingBean.ClipsBean clipsBean = aClips.get(0);
                            templateAnchor = clipsBean.getAnchor();
                        }
                        dubbingView.setData(newDubbing, dubbing);
                    } else if (from == 0) {
                        dubbing = intent.getStringExtra("dubbing");
                        if (!TextUtils.isEmpty(dubbing)) {
                            DubbingBean bean = JsonUtils.fromJson(dubbing, DubbingBean.class);
                            List<DubbingBean.ClipsBean> aClips = bean.getClips();
                            DubbingBean.ClipsBean clipsBean = aClips.get(0);
                            templateAnchor = clipsBean.getAnchor();
                        }
                    } else {
                        dubbing = intent.getStringExtra("dubbing");
                        dubbingText = intent.getStringExtra("dubbing");
                    }
                    // Drafts skip this because loadTemplateDetail sets the dubbed positions from
                    // the template once its response arrives.
                    if (dubIndexList != null && from != 1) {
                        for(int i = 0; i < dubIndexList.size(); i++) {
                            Log.d(TAG, "loadData: dubinglist=" + dubIndexList.get(i));
                        }
                        composeAdapter.setDubPositions(dubIndexList);
                    }
                    // Each dubbed position is passed to the adapter as input text; when there is
                    // no dubbing at all, "-1" is passed instead.
                    if (dubIndexList != null && dubIndexList.size() > 0) {
                        for(int i= 0; i < dubIndexList.size(); i++) {
                            composeAdapter.setInputText(dubIndexList.get(i));
                        }
                    }
                    // The redo case sets the positions and data again with the new and template
                    // dubbing, and the fresh case shows the template dubbing for both; drafts wait
                    // for loadTemplateDetail.
                    if (flag == 1) {
                        composeAdapter.setDubPositions(dubIndexList);
                        dubbingView.setData(newDubbing, dubbing);
                    } else {
                        if (from != 1) {
                            dubbingView.setData(dubbing, dubbing);
                        }
                    }

                    // Sets the adapter's anchor index from the launch extra; for drafts,
                    // loadTemplateDetail later replaces it with the orientation type.
                    composeAdapter.setAnchorIndex(resolutionIndex);
                } else {
                    composeAdapter.setInputText("-1");
                    dubbingView.setVisibility(View.GONE);
                }
                // The customize level decides visibility last, so with a level other than 1 the
                // dubbing view is hidden even when dubbing data was supplied above.
                if (customizeLevel == 1) {
                    dubbingView.setVisibility(View.VISIBLE);
                } else {
                    dubbingView.setVisibility(View.GONE);
                }
                // base is the cover URL up to and including its last slash, for example
                // "a/b/cover.jpg" gives "a/b/"; relative edit_ref names are appended to it to make
                // full addresses.
                int lastSlashIndex = coverUrl.lastIndexOf("/");
                String base = coverUrl.substring(0, lastSlashIndex + 1);
                vipTemplateFlag = intent.getIntExtra("is_vip_template", -1);
                // Sources in metadata order. UploadLoadTask uses a position in this list as a
                // position in the materials it parses from the file at filePath, so both must list
                // the materials in the same order.
                materialSources = new ArrayList<>();
                if (metadata != null) {
                    MetaData meta = JsonUtils.fromJson(metadata, MetaData.class);
                    if (meta != null) {
                        ArrayList<MetaData.Material> metaMaterials = meta.getMaterials();
                        if (metaMaterials != null) {
                            for (int i = 0; i < metaMaterials.size(); i++) {
                                MetaData.Material m = metaMaterials.get(i);
                                String source = m.getSource();
                                materialSources.add(source);
                            }
                        }
                        String metaName = meta.getName();
                        try {
                            String metaJson = metadata;
                            // The metadata is saved to a new file named from the template name
                            // plus the current time in milliseconds; its path in metaFilePath is
                            // what a redo task is started with. A failed write only logs and
                            // leaves metaFilePath unchanged.
                            File metaFile = new File(AppConstants.externalFilesDir + "/" + metaName + System.currentTimeMillis() + ".txt");
                            if (!metaFile.exists()) {
                                metaFile.createNewFile();
                            }
                            FileWriter fw = new FileWriter(metaFile.getAbsoluteFile());
                            BufferedWriter bw = new BufferedWriter(fw);
                            bw.write(metaJson);
                            bw.close();
                            metaFilePath = metaFile.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ArrayList<MetaData.Material> materialItems = meta.getMaterials();
                        if (materialItems != null) {
                            LocalDataManager.getInstance(getApplication());
                            // savedTextList is never filled in this pass, so saved draft texts are
                            // applied only later, by the loader task started at the end of this
                            // method.
                            ArrayList<TemplateTextBean> savedTextList = null;
                            File file = null;
                            for (MetaData.Material item : materialItems) {
                                // Local image paths are filesDir, then template id, draft id,
                                // source and ".jpg", joined with no separator, for example "12", 7
                                // and "img1" give filesDir + "127img1.jpg". saveDraft writes
                                // copies under the same pattern. Without a draft id the template
                                // name replaces the first two parts. This loop needs from to be 0
                                // or 1, because otherwise file is never set.
                                if (from == 1 && draftboxId != -1) {
                                    file = new File(AppConstants.filesDir + templateId + draftboxId + item.getSource() + ".jpg");
                                } else if (from == 0 || from == 1) {
                                    file = new File(AppConstants.filesDir + meta.getName() + item.getSource() + ".jpg");
                                }
                                // In a draft, an image material counts as added only when its
                                // saved copy exists on disk.
                                if (from == 1 && item.getType().equals("image")) {
                                    if (file.exists()) {
                                        item.setAdded(true);
                                    }
                                }
                                if (item.getType().equals("text")) {
                                    if (savedTextList != null) {
                                        for (TemplateTextBean bean : savedTextList) {
                                            if (bean.getSource().equals(item.getSource())) {
                                                item.setText(bean.getResource());
                                                item.setAdded(true);
                                                item.setId(bean.getId());
                                            }
                                        }
                                    }
                                }
                                // edit_ref is rewritten from a relative name to a full address,
                                // while the bare name is kept in editImageName; running this twice
                                // would prefix base a second time, which is why the loaders
                                // rebuild the materials from freshly parsed metadata.
                                item.setLocalImgPath(file.getAbsolutePath());
                                item.setEditImageName(item.getEdit_ref());
                                item.setEdit_ref(base + item.getEdit_ref());
                            }
                            // The list is filled in place so the adapter, which holds the same
                            // list, shows the materials as soon as it redraws.
                            materials.clear();
                            materials.addAll(materialItems);
                        }
                    }
                }
                int index = coverUrl.lastIndexOf("/");
                folderPath = coverUrl.substring(0, index + 1);
                if (flag == 1) {
                    // Both loaders read the file at filePath and replace the materials when done;
                    // the pool executor lets them run alongside other AsyncTasks instead of
                    // waiting in the default serial queue.
                    new UploadLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                } else {
                    new DraftLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                }
            }
        }
    }

    /**
     * Every result goes to the adapter first. The two request codes below are then handled the
     * same way, and the final anchor step runs for any request code whenever newDubbing is already
     * set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(adapterHandler != null) {
            adapterHandler.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 668443) {
            if (data != null) {
                newDubbing = data.getStringExtra("dubbtext");
                editText = data.getStringExtra("edittext");
                clickPos = data.getIntExtra("mClickPos", -1);
                flag = data.getIntExtra("flag", -1);
                // Edited text is written to the material at dubIndex minus one and marked as
                // added, for example dubIndex "2" updates materials.get(1); without a dubbed
                // position the text is ignored.
                if (editText != null && dubIndex != null) {
                    int index = Integer.parseInt(dubIndex);
                    materials.get(index - 1).setText(""+editText);
                    materials.get(index - 1).setAdded(true);
                    composeAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 668449) {
            if (data != null) {
                newDubbing = data.getStringExtra("dubbtext");
                editText = data.getStringExtra("edittext");
                clickPos = data.getIntExtra("mClickPos", -1);
                flag = data.getIntExtra("flag", -1);
                if (editText != null && dubIndex != null) {
                    int index = Integer.parseInt(dubIndex);
                    materials.get(index - 1).setText(""+editText);
                    materials.get(index - 1).setAdded(true);
                    composeAdapter.notifyDataSetChanged();
                }
            }
        }
        // The new anchor is taken from the first clip of the returned dubbing, so that dubbing
        // must parse and have at least one clip.
        if (newDubbing != null) {
            DubbingBean bean = JsonUtils.fromJson(newDubbing, DubbingBean.class);
            List<DubbingBean.ClipsBean> aClips = bean.getClips();
            DubbingBean.ClipsBean clipsBean = aClips.get(0);
            newAnchor = clipsBean.getAnchor();
        }
    }

    /**
     * Counts the added materials and picks the path: a partial edit goes to the network and
     * sensitive-text checks and then to a confirmation, no edit shows a hint, and a full edit
     * starts the compose task at once. For example, 3 of 5 added goes to the checks, 5 of 5
     * composes, and an empty list counts as not edited.
     */
    private void startCompose() {
        int total = materials.size();
        int added = 0;
        Iterator<MetaData.Material> iterator = materials.iterator();
        while(iterator.hasNext()) {
            MetaData.Material item = iterator.next();
            if (item.isAdded()) {
                added++;
            }
        }

        if (added != 0 && added != total) {
            composeButton.setEnabled(true);
            if (!AppUtils.isNetworkConnected(this)) {
                Toast.makeText(this, "检查网络后重试哦`", Toast.LENGTH_SHORT).show();
            } else {
                checkSensitiveText();
            }
        } else if (added == 0) {
            composeButton.setEnabled(true);
            Toast.makeText(this, "您还未编辑视频", Toast.LENGTH_SHORT).show();
        } else if (total <= added) {
            // A redo uploads against the saved metadata file with RedoComposeTask, while every
            // other case composes from the template file at filePath.
            if (flag == 1) {
                redoTask = new RedoComposeTask();
                redoTask.execute(metaFilePath);
            } else {
                composeTask = new ComposeTask();
                composeTask.execute(filePath);
            }

            // The button comes back after half a second, while the progress dialog already covers
            // the screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    composeButton.setEnabled(true);
                }
            }, 500);
        }
    }

    /**
     * Sends every non-empty resource from the upload description to the text check service before
     * a partial compose. Image resources are file names, so they are sent along with the texts.
     * Only code "0000" opens the confirmation dialog.
     */
    private void checkSensitiveText() {
        // Building the description also resets tempFiles and makes compressed copies of the images
        // in the cache directory, even though no zip is built here.
        buildUploadJson();
        UpLoad bean = JsonUtils.fromJson(upLoadJson, UpLoad.class);
        Log.d(TAG, "txtkamyellow:mUpLoadJson=" + upLoadJson);
        List<String> list = new ArrayList<>();
        if (bean != null) {
            List<UpLoad.Item> items = bean.getItems();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    UpLoad.Item item = items.get(i);
                    String resource = item.getResource();
                    if (!"".equals(resource) && resource != null) {
                        list.add(resource);
                    }
                    Log.d(TAG, "txtkamyellow: resource=" + resource);
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            Log.d(TAG, "txtkamyellow:list.get(i)=" + list.get(i));
        }
        // The list becomes a JSON array such as ["hello","a.jpg"], which is URL-encoded as UTF-8
        // and sent as the texts query value; if encoding fails, the raw JSON is sent.
        String json = JsonUtils.toJson(list);
        String encodedJson = json;
        try {
            if (json != null) {
                encodedJson = URLEncoder.encode(json, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String checkKamYellowUrl = AppConstants.txtKamYellowUrl + AppConstants.userId + "&texts=" + encodedJson;
        HttpClient.getInstance(this).get(checkKamYellowUrl, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, String response) {
                TextYellow textYellow = JsonUtils.fromJson(response, TextYellow.class);
                if (textYellow == null) {
                    return;
                }
                // Code "080015" reports a sensitive word that is shown to the user, while any
                // other code, including the parameter-check failure, is only logged, so the user
                // sees nothing and can tap again.
                if (textYellow.getCode().equals("0000")) {
                    showDraftDialog(2);
                } else if (textYellow.getCode().equals("080015")) {
                    TextYellow.ResultBean result = textYellow.getResult();
                    if (result != null) {
                        String sensitiveWord = result.getSensitiveWord();
                        Toast.makeText(ViedoMakeActivity.this, "涉及" + sensitiveWord + "等敏感词汇，请删除后重新输入", Toast.LENGTH_SHORT).show();
                    }
                } else if ("参错校验失败".equals(textYellow.getDesc())) {
                    Log.d(TAG, "txtkamyellow:" + textYellow.getDesc());
                }
            }
        });
    }

    /**
     * Reused by buildUploadJson for each item it creates; a new object is made for every added
     * material, so items do not share state.
     */
    UpLoad.Item uploadItem = null;
    /**
     * Written by the loader tasks on their background thread and copied into materials on the main
     * thread in their onPostExecute.
     */
    ArrayList<MetaData.Material> materialList;
    private List<String> materialSources;

    private String metaFilePath;

    /**
     * Converts every added material into an upload item: texts carry their content, and images
     * carry the bare file name of a compressed copy in the cache directory. It sets upLoadJson and
     * refills tempFiles, so it must run before a zip is built.
     */
    private void buildUploadJson() {
        UpLoad upLoad = new UpLoad();
        ArrayList<UpLoad.Item> items = new ArrayList<>();
        tempFiles.clear();
        for(MetaData.Material item : materials) {
            if (item.isAdded()) {
                uploadItem = new UpLoad.Item();
                uploadItem.setSource(item.getSource());
                uploadItem.setType(item.getType());
                if (item.getType().equals("text")) {
                    Log.d(TAG, "composeMaterial:item.getText() " + item.getText());
                    uploadItem.setResource(item.getText());
                } else {
                    // The copy keeps the source file's name, so a local image "/f/127img1.jpg"
                    // becomes cacheDir + "127img1.jpg", and the resource sent is "127img1.jpg",
                    // the same name the file has inside the zip.
                    File file = new File(item.getLocalImgPath());
                    File temp = new File(AppConstants.cacheDir + file.getName());
                    Log.d(TAG, "tmp file name :" + temp.getAbsolutePath());
                    try {
                        ChannelUtils.copyFile(item.getLocalImgPath(), temp.getAbsolutePath());
                        // Width and height must be integer strings. A failed copy, compression or
                        // number parse is ignored, and the cache path is still added to tempFiles,
                        // so the zip step may meet a file that does not exist.
                        BitmapUtils.compressImage(temp.getAbsolutePath(), Integer.parseInt(item.getWidth()), Integer.parseInt(item.getHeight()), 20.0F);
                    } catch (Exception e) {

                    }
                    tempFiles.add(temp);
                    int index = item.getLocalImgPath().lastIndexOf("/");
                    uploadItem.setResource(item.getLocalImgPath().substring(index + 1));
                }
                items.add(uploadItem);
            }
        }
        upLoad.setItems(items);
        upLoadJson = JsonUtils.toJson(upLoad);
        if (!TextUtils.isEmpty(upLoadJson)) {

        }
        Log.d(TAG, "mComposeTv:mUpLoadJson=" + upLoadJson);
    }


    /**
     * Composes a fresh template: the background step builds the zip and the main-thread step
     * uploads it. Progress runs 5, 30, 40, 70 and 93 during the build and reaches 100 on a
     * successful upload.
     */
    class ComposeTask extends AsyncTask<String, Integer, String> {
        private boolean cancelled = false;
        @Override
        protected String doInBackground(String... params) {
            return composeInBackground(params);
        }
        @Override
        protected void onPostExecute(String result) {
            submitComposed(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * The dialog's cancel handling sets this flag before cancel(true), and the background step
         * and progress updates check it, because a cancelled AsyncTask would otherwise keep going
         * until it reached one of those checks.
         */
        public void setCancelled(boolean c) {
            cancelled = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the finished state and shows and resets the progress dialog before any
            // background work, so a dismiss during the build counts as a cancel.
            composeFinished = false;
            showComposeProgress();
            progressDialog.reset();
            progressDialog.setProgress(0.0F);
        }

        protected String composeInBackground(String... params) {
            // Refreshes the user's details before the upload; its result is not used in this
            // method.
            AppUtils.fetchUserDetail(ViedoMakeActivity.this);
            publishProgress(5);
            buildUploadJson();

            if (cancelled) {
                return null;
            }
            publishProgress(30);
            if (TextUtils.isEmpty(upLoadJson)) {
                return null;
            }
            // upload.txt joins the image copies already in tempFiles; any failure to write or find
            // it ends the task with null, which the post step treats as nothing to upload.
            String uploadFilePath = AppConstants.cacheDir + "upload.txt";
            boolean written = ChannelUtils.writeBytes(uploadFilePath, upLoadJson.getBytes(), true);
            if (!written) {
                return null;
            }
            File uploadFile = new File(uploadFilePath);
            if (!uploadFile.exists()) {
                return null;
            }
            String tempFilePath = AppConstants.cacheDir + "tmp.zip";
            tempFiles.add(uploadFile);
            // When the chosen anchor differs from the template's, the template dubbing is parsed
            // again, its background music points to templateName + "/bgm.mp3" (for example
            // "spring/bgm.mp3") and to the same path under baseUrl + "media/template/", and every
            // clip gets the new anchor. dubbing must then be non-null and parse.
            String anchorId = dubbingView.getAnrhorId();
            if (templateAnchor != null && anchorId != null) {
                if (!templateAnchor.equals(anchorId)) {
                    DubbingBean dubbingBean = JsonUtils.fromJson(dubbing, DubbingBean.class);
                    dubbingBean.setBgm(templateName + "/bgm.mp3");
                    dubbingBean.setBgmUrl(AppConstants.baseUrl + "media/template/" + templateName + "/bgm.mp3");
                    Log.d(TAG, "doInBackground: getClips =" + dubbingBean.getClips().size());
                    for (int i = 0; i < dubbingBean.getClips().size(); i++) {
                        DubbingBean.ClipsBean clipsBean = dubbingBean.getClips().get(i);
                        clipsBean.setAnchor(anchorId);
                    }
                    newDubbing = JsonUtils.toJson(dubbingBean);
                }
            }
            // The dubbing to send, either changed by the user or rebuilt above, is written to
            // dubbing.txt and zipped with the materials; a write error is only logged and the zip
            // is built without it.
            if (newDubbing != null) {
                Log.d(TAG, "doInBackground:newdubbing= " + newDubbing);
                dubbingFilePath = AppConstants.cacheDir + "dubbing.txt";
                File dubbingFile = new File(dubbingFilePath);
                String dubbingJson = newDubbing;
                FileWriter fw = null;
                try {
                    if (!dubbingFile.exists()) {
                        dubbingFile.createNewFile();
                    }
                    fw = new FileWriter(dubbingFile.getAbsoluteFile());
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(dubbingJson);
                    bw.close();

                    if (!dubbingFile.exists()) {
                        return null;
                    }
                    tempFiles.add(dubbingFile);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After a one second pause every file in tempFiles is zipped into tmp.zip in the cache
            // directory; any exception marks the build as failed.
            try {
                Thread.sleep(1000);
                publishProgress(40);
                ChannelUtils.zipFiles(tempFiles, new File(tempFilePath));
                publishProgress(70);
            } catch (Exception e) {
                e.printStackTrace();
                written = false;
            }

            publishProgress(93);
            // A failed zip or a cancel deletes all gathered temporary files and returns null;
            // otherwise the zip path is returned for upload.
            if (!written || cancelled) {
                if (tempFiles != null && tempFiles.size() > 0) {
                    for (File tmp : tempFiles) {
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                    }
                }
                return null;
            }
            return tempFilePath;
        }

        /**
         * Progress reaches the dialog only while the task is not cancelled, because a cancel has
         * already dismissed the dialog.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (!cancelled) {
                progressDialog.setProgress(values[0]);
            }
        }

        /**
         * Uploads the zip as the "byteStr" file part with the user, template, the pay-first marker
         * "1" and the title as video name. A null or empty path closes the dialog, unless a cancel
         * already did.
         */
        protected void submitComposed(final String zipFile) {
            super.onPostExecute(zipFile);
            if (TextUtils.isEmpty(zipFile)) {
                if (!cancelled) {
                    progressDialog.dismiss();
                }
                return;
            }
            Log.d(TAG, "onPostExecute content:" + zipFile);
            File targetFile = new File(zipFile);
            long totalSize = targetFile.length();

            Log.d(TAG, "total size:" + totalSize);
            Log.d(TAG, "SubmitReq url:" + AppConstants.submitUrl);

            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppConstants.userId);
            params.put("templateId", templateId);
            params.put("payFirst", "1");
            params.put("videoName", title);

            // customizeLevel is "1" only when both anchors are known and differ, and "0" in every
            // other case, including when no template anchor was found.
            String newAnchor = dubbingView.getAnrhorId();
            Log.d(TAG, "onPostExecute: newanthorid=" + newAnchor);
            if (templateAnchor != null && newAnchor != null) {
                if (!templateAnchor.equals(newAnchor)) {
                    params.put("customizeLevel", "1");
                    Log.d(TAG, "doInBackground:customizeLevel 传1 ");
                } else {
                    params.put("customizeLevel", "0");
                    Log.d(TAG, "doInBackground:customizeLevel 传0 0 ");
                }
            } else {
                params.put("customizeLevel", "0");
                Log.d(TAG, "doInBackground:customizeLevel 传0 ");
            }

            HttpClient.getInstance(ViedoMakeActivity.this).upload(AppConstants.submitUrl, params, "byteStr", targetFile,
                    new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // Marks the upload as free until a response proves otherwise, so a
                            // success response without a result object goes straight to the order
                            // page.
                            freeCompose = true;
                        }
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // Removes the temporary files after both success and error.
                            if (tempFiles != null && tempFiles.size() > 0) {
                                for (File tmp : tempFiles) {
                                    if (tmp.exists()) {
                                        tmp.delete();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // On a transport error the dialog shows its error state for two
                            // seconds before closing.
                            Log.d(TAG, "composeFail error:" + e.getMessage());
                                progressDialog.showError();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 2000);
                        }

                        @Override
                        public void onResponse(Call call, String response) {
                            Log.d(TAG, "onSuccess:上传素材=" + response);
                            UpLoadSuccess success = JsonUtils.fromJson(response, UpLoadSuccess.class);
                            if (success == null || success.getDesc() == null) {
                                return;
                            }
                            String message = success.getDesc();
                            // On success the prices are kept for the pay dialog. A missing price
                            // or exactly "0" keeps the upload free, and the later parse also
                            // treats "0.00" as free (0.0), while "12.5" gives priceAmount 12.5 and
                            // opens the pay dialog.
                            if ("成功".equals(message)) {
                                if (success.getResult() != null) {
                                    resourceUrl = success.getResult().getResource_url();
                                    originPrice = success.getResult().getOriginPrice();
                                    vipDiscount = success.getResult().getVipDiscount();
                                    price = success.getResult().getPrice();
                                    priceAfterVip = success.getResult().getPriceAfterVip();
                                    totalPrice = success.getResult().getTotalPrice();
                                    totalPriceAfterVip = success.getResult().getTotalPriceAfterVip();
                                    freeCompose = false;
                                    if (price != null) {
                                        if ("0".equals(price)) {
                                            freeCompose = true;
                                        }
                                    } else {
                                        freeCompose = true;
                                    }
                                }
                                progressDialog.setProgress(100.0F);
                                // Marked finished before dismissing, so the dismiss listener
                                // releases the task instead of cancelling it.
                                composeFinished = true;
                                progressDialog.dismiss();
                                System.currentTimeMillis();
                                priceAmount = 0.00;
                                if (!freeCompose) {
                                    int errorCode = AppConstants.packageDiscount;
                                    new DecimalFormat("0.00");
                                    if (price == null) {
                                        price = "0";
                                    } else {
                                        // priceAmount is what the pay dialog shows, in fen: "1250"
                                        // is shown as 12.50.
                                        priceAmount = Float.parseFloat(price);
                                    }
                                    // Only a parsed amount other than zero leads to payment; a
                                    // paid compose stays on this screen with the pay dialog, and a
                                    // free one leaves through openOrderPage.
                                    if (priceAmount == 0.00) {
                                        freeCompose = true;
                                    } else {
                                        freeCompose = false;
                                        showPayDialog();
                                    }
                                }
                                if (freeCompose) {
                                    openOrderPage();
                                }

                            } else {
                                // A parsed response whose description is not the success text
                                // shows the error state, the same as a transport failure.
                                progressDialog.showError();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 2000);
                            }
                        }

                    });
        }
    }

    /**
     * Redoes an earlier upload (flag == 1). It builds the zip the same way as ComposeTask, but it
     * changes the anchor of only the first dubbing clip and sends the order id to the redo
     * endpoint instead of creating a new one.
     */
    class RedoComposeTask extends AsyncTask<String, Integer, String> {
        private boolean cancelled = false;
        @Override
        protected String doInBackground(String... params) {
            return composeInBackground(params);
        }
        @Override
        protected void onPostExecute(String result) {
            uploadComposed(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        public void setCancelled(boolean c) {
            cancelled = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            composeFinished = false;
            // Uses the redo variant of the progress dialog, whose dismiss and cancel handlers act
            // on redoTask.
            showRedoProgress();
            progressDialog.reset();
            progressDialog.setProgress(0.0F);
        }

        protected String composeInBackground(String... params) {
            AppUtils.fetchUserDetail(ViedoMakeActivity.this);
            publishProgress(5);
            buildUploadJson();
            if (cancelled) {
                return null;
            }
            publishProgress(30);
            if (TextUtils.isEmpty(upLoadJson)) {
                return null;
            }
            String uploadFilePath = AppConstants.cacheDir + "upload.txt";
            boolean written = ChannelUtils.writeBytes(uploadFilePath, upLoadJson.getBytes(), true);
            if (!written) {
                return null;
            }
            File uploadFile = new File(uploadFilePath);
            if (!uploadFile.exists()) {
                return null;
            }
            String tempFilePath = AppConstants.cacheDir + "tmp.zip";
            tempFiles.add(uploadFile);
            // Only the first clip gets the chosen anchor here, unlike ComposeTask, which changes
            // every clip; the dubbing must parse and have at least one clip.
            String newAnchor = dubbingView.getAnrhorId();
            if (templateAnchor != null && newAnchor != null) {
                if (!templateAnchor.equals(newAnchor)) {
                    DubbingBean dubbingBean = JsonUtils.fromJson(dubbing, DubbingBean.class);
                    dubbingBean.setBgm(templateName + "/bgm.mp3");
                    dubbingBean.setBgmUrl(AppConstants.baseUrl + "media/template/" + templateName + "/bgm.mp3");
                    DubbingBean.ClipsBean clipsBean = dubbingBean.getClips().get(0);
                    clipsBean.setAnchor(newAnchor);
                    newDubbing = JsonUtils.toJson(dubbingBean);
                }
            }
            if (newDubbing != null) {
                Log.d(TAG, "doInBackground:newdubbing= " + newDubbing);
                dubbingFilePath = AppConstants.cacheDir + "dubbing.txt";
                File dubbingFile = new File(dubbingFilePath);
                String dubbingJson = newDubbing;
                FileWriter fw = null;
                try {
                    if (!dubbingFile.exists()) {
                        dubbingFile.createNewFile();
                    }
                    fw = new FileWriter(dubbingFile.getAbsoluteFile());
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(dubbingJson);
                    bw.close();

                    Log.d(TAG, "doInBackground:dubdingpath= " + dubbingFilePath);
                    if (!dubbingFile.exists()) {
                        return null;
                    }
                    tempFiles.add(dubbingFile);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "doInBackground: newdubbing is null");
            }
            try {
                Thread.sleep(1000);
                publishProgress(40);
                ChannelUtils.zipFiles(tempFiles, new File(tempFilePath));
                publishProgress(70);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "zipListFile:" + e.getMessage());
                written = false;
            } finally {
                Log.d(TAG, "doInBackground 重做 finally");
            }
            Log.d(TAG, "doInBackground end");
            publishProgress(93);
            // Same cleanup as a fresh compose: a failed zip or a cancel deletes every temporary
            // file and returns null.
            if (!written || cancelled) {
                if (tempFiles != null && tempFiles.size() > 0) {
                    for (File tmp : tempFiles) {
                        Log.d(TAG, "delte tmp file:" + tmp.getName());
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                    }
                }
                return null;
            }
            return tempFilePath;
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (!cancelled) {
                progressDialog.setProgress(values[0]);
            }
        }

        /**
         * Uploads to redoUrl followed by the user id, with the existing order id. The video name
         * is the one from the upload screen when it was given, or the title otherwise.
         */
        protected void uploadComposed(final String zipFile) {
            super.onPostExecute(zipFile);
            if (TextUtils.isEmpty(zipFile)) {
                if (!cancelled) {
                    progressDialog.dismiss();
                }
                return;
            }

            File targetFile = new File(zipFile);
            targetFile.length();

            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AppConstants.userId);
            params.put("orderId", orderId);
            if (userVideoName != null) {
                params.put("videoName", userVideoName);
            } else {
                params.put("videoName", title);
                Log.d(TAG, "onPostExecute: mtitle=" + title);
            }

            Log.d(TAG, "onPostExecute上传customlevel: " + customizeLevel);

            String newAnchor = dubbingView.getAnrhorId();
            if (templateAnchor != null && newAnchor != null) {
                if (!templateAnchor.equals(newAnchor)) {
                    params.put("customizeLevel", "1");
                } else {
                    params.put("customizeLevel", "0");
                }
            } else {
                params.put("customizeLevel", "0");
            }

            HttpClient.getInstance(ViedoMakeActivity.this).upload(AppConstants.redoUrl + AppConstants.userId, params, "byteStr", targetFile,
                    new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // As in the fresh compose, a success without a result object keeps
                            // this true and opens the order page directly.
                            freeCompose = true;
                        }
                        @Override
                        public void onAfter() {
                            super.onAfter();
                            if (tempFiles != null && tempFiles.size() > 0) {
                                for (File tmp : tempFiles) {
                                    if (tmp.exists()) {
                                        tmp.delete();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Log.d(TAG, "redo composeFail error:" + e.getMessage());
                            progressDialog.showError();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 2000);
                        }
                        @Override
                        public void onResponse(Call call, String response) {
                            Log.d(TAG, "redo onSuccess:重做" + response);
                            UpLoadSuccess success = JsonUtils.fromJson(response, UpLoadSuccess.class);
                            if (success == null || success.getDesc() == null) {
                                return;
                            }
                            String message = success.getDesc();
                            if ("成功".equals(message)) {
                                if (success.getResult() != null) {
                                    resourceUrl = success.getResult().getResource_url();
                                    price = success.getResult().getPrice();
                                    // The redo response carries a single price, so every displayed
                                    // price takes that value and the VIP discount is shown as "0".
                                    originPrice = totalPrice = priceAfterVip = totalPriceAfterVip = price;
                                    vipDiscount = "0";
                                    freeCompose = false;
                                }
                                progressDialog.setProgress(100.0F);
                                composeFinished = true;
                                progressDialog.dismiss();
                                System.currentTimeMillis();
                                if (!freeCompose) {
                                    int errorCode = AppConstants.packageDiscount;
                                    new DecimalFormat("0.00");
                                    // Without a result object, freeCompose keeps the true set in
                                    // onBefore, this block is skipped, and the order page opens
                                    // directly. A missing price counts as free.
                                    priceAmount = price == null ? 0 : Float.parseFloat(price);
                                    if (priceAmount == 0.0) {
                                        freeCompose = true;
                                    } else {
                                        freeCompose = false;
                                        showPayDialog();
                                    }
                                }
                                if (freeCompose) {
                                    openOrderPage();
                                }
                            } else {
                                Log.d(TAG, "redo composeFail error:!0000");
                                progressDialog.showError();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                }, 2000);
                            }
                        }
                    });
        }
    }
    /**
     * Loads the template file for a redo: the text is read in the background, then parsed in a
     * second background task that sets local paths, applies saved draft texts and overlays the
     * earlier upload's texts and images.
     */
    class UploadLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return readFileText(params);
        }
        @Override
        protected void onPostExecute(String content) {
            applyUploadMaterials(content);
        }
        /**
         * Joins all lines with no separator, so line breaks are dropped. It returns null when the
         * file at filePath is missing, and whatever was read so far if reading fails.
         */
        protected String readFileText(String... params) {
            String content = null;
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = null;
            BufferedReader br = null;
            try{
                File file = new File(filePath);
                if(!file.exists()) {
                    return content;
                }
                fis = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                while((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }catch(Exception e) {
                e.printStackTrace();
            } finally{
                if(fis != null) {
                    try{
                        fis.close();
                    }catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                if(br != null) {
                    try{
                        br.close();
                    }catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sb.toString();
        }

        /**
         * Empty or missing text leaves the materials built by loadIntentData untouched.
         */
        protected void applyUploadMaterials(final String metadata) {
            if (TextUtils.isEmpty(metadata)) {
                return;
            }
            new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
                @Override
                public String doInBackground(String json) {
                    MetaData meta = JsonUtils.fromJson(json, MetaData.class);
                    if (meta != null) {
                        materialList = meta.getMaterials();
                        if (materialList != null) {
                            LocalDataManager manager = LocalDataManager.getInstance(getApplication());
                            ArrayList<TemplateTextBean> savedTextList = null;
                            // Saved texts are looked up only for drafts, by draft box id.
                            if (from == 1) {
                                savedTextList = manager.queryMaterials(draftboxId);
                            }
                            File file = null;
                            for (MetaData.Material item : materialList) {
                                // The image path follows the same naming as loadIntentData, with
                                // the draft id when there is one and the template name otherwise;
                                // for an origin other than 0 or 1 file stays unset, and no path is
                                // applied.
                                if (from == 1) {
                                    if (draftboxId != -1) {
                                        file = new File(AppConstants.filesDir + templateId + draftboxId + item.getSource() + ".jpg");
                                    } else {
                                        file = new File(AppConstants.filesDir + meta.getName() + item.getSource() + ".jpg");
                                    }

                                } else if (from == 0) {
                                    file = new File(AppConstants.filesDir + meta.getName() + item.getSource() + ".jpg");
                                }
                                if (from == 1 && item.getType().equals("image")) {
                                    if (file.exists()) {
                                        item.setAdded(true);
                                    }
                                }
                                if (item.getType().equals("text")) {
                                    if (savedTextList != null) {
                                        for (TemplateTextBean bean : savedTextList) {
                                            if (bean.getSource().equals(item.getSource())) {
                                                item.setText(bean.getResource());
                                                item.setAdded(true);
                                                item.setId(bean.getId());
                                            }
                                        }
                                    }
                                }
                                if (from == 0 || from == 1) {
                                    item.setLocalImgPath(file.getAbsolutePath());
                                    item.setEditImageName(item.getEdit_ref());
                                    item.setEdit_ref(folderPath + item.getEdit_ref());
                                }

                            }
                            // In a redo, each item of the earlier upload is matched by source to a
                            // position in materialSources and applied to the material at the same
                            // position; uploadJson must parse for this to run.
                            if (flag == 1 && uploadJson != null) {
                                Log.d(TAG, "doOnBack: upload=" + uploadJson);
                                UpLoad upLoad = JsonUtils.fromJson(uploadJson, UpLoad.class);
                                ArrayList<UpLoad.Item> items = upLoad.getItems();
                                String imagepath;
                                if (items != null) {
                                    for (int i = 0; i < items.size(); i++) {
                                        String result = items.get(i).getResource();
                                        items.get(i).getSource();
                                        String type = items.get(i).getType();
                                        if ("text".equals(type)) {
                                            if (items.get(i).getResource() != null) {
                                                String itemSource = items.get(i).getSource();
                                                Log.d(TAG, "doOnBack: resource=" + result);
                                                if (materialSources != null) {
                                                    for (int m = 0; m < materialSources.size(); m++) {
                                                        if (itemSource.equals(materialSources.get(m))) {
                                                            Log.d(TAG, "doOnBack: m=" + m);
                                                            materialList.get(m).setText("" + items.get(i).getResource());
                                                            Log.d(TAG, "doOnBack: getResource=" + items.get(i).getResource());
                                                            materialList.get(m).setAdded(true);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if ("image".equals(type)) {
                                            // An image item's resource is a file name in the
                                            // upload's folder; for example, source "img2" with
                                            // resource "a.jpg" and uploadDir "/u" points the
                                            // matching material at "/u/a.jpg" and marks it added.
                                            if (items.get(i).getResource() != null) {
                                                imagepath = uploadDir + "/" + result;
                                                Log.d(TAG, "doOnBack: imagepath=" + imagepath);
                                                File materialPath = new File(imagepath);
                                                String itemSource = items.get(i).getSource();
                                                if (materialSources != null) {
                                                    for (int n = 0; n < materialSources.size(); n++) {
                                                        if (itemSource.equals(materialSources.get(n))) {
                                                            Log.d(TAG, "doOnBack: " + materialSources.get(n));
                                                            materialList.get(n).setLocalImgPath(materialPath.getAbsolutePath());
                                                            materialList.get(n).setAdded(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return null;
                }
                @Override
                public void onPreExecute() {

                }
                @Override
                public void onPostExecute() {
                    if (materials.size() > 0) {
                    }
                    // The contents are replaced in place, on the main thread, because the adapter
                    // holds this same list.
                    if (materialList != null) {
                        materials.clear();
                        materials.addAll(materialList);
                    }
                    composeAdapter.notifyDataSetChanged();
                }
                @Override
                public void onProgressUpdate(int percent) {

                }
            }).execute(metadata);
        }
    }
    /**
     * Loads the template file for a fresh template or a draft: it reads the file in the background
     * and rebuilds the materials with local image paths and, for drafts, saved texts. It does no
     * upload overlay.
     */
    class DraftLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return readFileText(params);
        }
        @Override
        protected void onPostExecute(String content) {
            applyDraftMaterials(content);
        }
        /**
         * Same reading rules as the redo loader: null for a missing file, and the joined lines
         * without separators otherwise.
         */
        protected String readFileText(String... params) {
            String content = null;
            Log.d(TAG, "doInBackground start");
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = null;
            BufferedReader br = null;
            try{
                File file = new File(filePath);
                if(!file.exists()) {
                    return content;
                }
                Log.d(TAG, "file.exists()");
                fis = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                while((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }catch(Exception e) {
                e.printStackTrace();
            } finally{
                if(fis != null) {
                    try{
                        fis.close();
                    }catch(IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "fis error:" + e.getMessage());
                    }
                }
                if(br != null) {
                    try{
                        br.close();
                    }catch(IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "br error:" + e.getMessage());
                    }
                }
            }
            return sb.toString();
        }
        protected void applyDraftMaterials(final String metadata) {
            if (TextUtils.isEmpty(metadata)) {
                return;
            }
            new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
                @Override
                public String doInBackground(String json) {
                    MetaData meta = JsonUtils.fromJson(json, MetaData.class);
                    if (meta != null) {
                        materialList = meta.getMaterials();
                        if (materialList != null) {
                            LocalDataManager manager = LocalDataManager.getInstance(getApplication());
                            ArrayList<TemplateTextBean> savedTextList = null;
                            if (from == 1) {
                                savedTextList = manager.queryMaterials(draftboxId);
                            }
                            File file = null;
                            // Every material gets a local path, so from must be 0 or 1 here or
                            // file stays unset.
                            for (MetaData.Material item : materialList) {
                                if (from == 1) {
                                    if (draftboxId != -1) {
                                        file = new File(AppConstants.filesDir + templateId + draftboxId + item.getSource() + ".jpg");
                                    } else {
                                        file = new File(AppConstants.filesDir + meta.getName() + item.getSource() + ".jpg");
                                    }
                                } else if (from == 0) {
                                    file = new File(AppConstants.filesDir + meta.getName() + item.getSource() + ".jpg");
                                }
                                if (from == 1 && item.getType().equals("image")) {
                                    if (file.exists()) {
                                        item.setAdded(true);
                                    }
                                }
                                if (item.getType().equals("text")) {
                                    if (savedTextList != null) {
                                        for (TemplateTextBean bean : savedTextList) {
                                            if (bean.getSource().equals(item.getSource())) {
                                                item.setText(bean.getResource());
                                                item.setAdded(true);
                                                item.setId(bean.getId());
                                            }
                                        }
                                    }
                                }
                                // edit_ref is prefixed with folderPath, the cover URL's folder, on
                                // this freshly parsed copy, so the prefix is applied exactly once.
                                item.setLocalImgPath(file.getAbsolutePath());
                                item.setEditImageName(item.getEdit_ref());
                                item.setEdit_ref(folderPath + item.getEdit_ref());
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() {
                    if (materials.size() > 0) {
                    }
                    if (materialList != null) {
                        materials.clear();
                        materials.addAll(materialList);
                    }
                    composeAdapter.notifyDataSetChanged();
                }

                @Override
                public void onProgressUpdate(int percent) {
                }
            }).execute(metadata);
            // Set as soon as the task is started, without waiting for it, and derived from the
            // template id alone.
            pngPath = AppConstants.filesDir + templateId + ".png";
        }

    }

    /**
     * The dialog is built only once and reused. Whichever of this method and showRedoProgress
     * creates it first installs the dismiss and cancel handlers for the activity's lifetime. This
     * variant's handlers act on composeTask.
     */
    private void showComposeProgress() {
        if (progressDialog == null) {
            progressDialog = new ComposeProgressDialog(this);
            progressDialog.setMax(100.0F);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // With no task, or after a successful upload, dismissing only releases the
                    // task reference; any other dismiss during a compose cancels it.
                    if (composeTask == null || composeFinished) {
                        if (composeFinished) {
                            composeTask = null;
                        }
                        return;
                    }
                    // The flag is set before cancel(true), so the background step sees it even
                    // where the interrupt has no effect; cancel(true) also cuts the one second
                    // pause short.
                    composeTask.setCancelled(true);
                    composeTask.cancel(true);
                    composeTask = null;
                }
            });
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (composeTask != null) {
                        composeTask.setCancelled(true);
                        composeTask.cancel(true);
                        composeTask = null;
                    }
                    progressDialog.dismiss();
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Redo variant of showComposeProgress; its handlers act on redoTask, with the same rules on
     * finishing and cancelling.
     */
    private void showRedoProgress() {
        if (progressDialog == null) {
            progressDialog = new ComposeProgressDialog(this);
            progressDialog.setMax(100.0F);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (redoTask == null || composeFinished) {
                        if (composeFinished) {
                            redoTask = null;
                        }
                        return;
                    }
                    redoTask.setCancelled(true);
                    redoTask.cancel(true);
                    redoTask = null;
                }
            });
            progressDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redoTask != null) {
                        redoTask.setCancelled(true);
                        redoTask.cancel(true);
                        redoTask = null;
                    }
                    progressDialog.dismiss();
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Third type "4" asks for all VIP entries. Only the first entry is used, and vipId is kept
     * only when that entry is not a bill-point VIP.
     */
    public void loadVipInfo() {
        // The user id is appended directly to vipsUrl, followed by the queryAll flag, for example
        // userId "42" with another third type gives vipsUrl + "42&queryAll=0".
        String url = AppConstants.vipsUrl + AppConstants.userId;
        if ("4".equals(AppConstants.thirdType)) {
            url = url + "&queryAll=1";
        } else {
            url = url + "&queryAll=0";
        }
        HttpClient.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onResponse(Call call, String response) {
                VipBean vipBean = JsonUtils.fromJson(response, VipBean.class);
                // A failed parse, a code other than "0000" or a missing result leaves vipId unset,
                // so requestPay falls back to its default.
                if (vipBean == null || !"0000".equals(vipBean.getCode()) || vipBean.getResult() == null) {
                    return;
                }
                List<VipBean.ResultBean> result = vipBean.getResult();
                if (result != null && !result.isEmpty()) {
                    VipBean.ResultBean vip = result.get(0);
                    if ("0".equals(vip.getIsBillPointVip())) {
                        vipId = vip.getId();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onError: ");
            }
        });
    }
    /**
     * Asks the server for the outcome of a WeChat payment by payment id. Only a success
     * description with pay_status "1" closes the pay dialog and opens the order page; every other
     * answer shows a failure toast, and a malformed body is only logged.
     */
    private void checkWeixinPay(final String payStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConstants.userId);
        params.put("payType", "1");
        params.put("paymentId", paymentId);
        params.put("payStatus", payStatus);
        params.put("payFirst", "1");
        Log.d(TAG, "WeiXinPayCheck:()payStatus= " + payStatus);
        HttpClient.getInstance(ViedoMakeActivity.this).post(AppConstants.payCheckUrl, params,
                new StringCallback() {

                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String resultMessage = json.getString("desc");
                            if ("成功".equals(resultMessage)) {
                                String result = json.getString("result");
                                JSONObject obj = new JSONObject(result);
                                String paystatus = obj.getString("pay_status");
                                Log.d(TAG, "WeiXinPayCheck:paystatus= " + paystatus);
                                if ("1".equals(paystatus)) {
                                    payDialog.dismiss();
                                    openOrderPage();
                                } else {
                                    Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAfter() {
                        // Status "4" resets the payment id to "0" after the check, whatever the
                        // answer was.
                        if ("4".equals(payStatus)) {
                            paymentId = "0";
                        }
                    }

                });
    }
    /**
     * Ends the flow after a free compose or a confirmed payment: it refreshes the render task
     * list, deletes the draft record when editing a draft, deletes the added local images and the
     * template file at filePath in the background, and then opens the order page and closes this
     * screen.
     */
    private void openOrderPage() {
        RenderTaskManager.getInstance(this).refresh();
        if (from == 1) {
            // Mode 0 keeps deleteDraft from finishing the activity, because this method finishes
            // it itself once its own cleanup is done.
            deleteDraft(0);
        }
        new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
            @Override
            public String doInBackground(String param) {
                for (MetaData.Material item : materials) {
                    if (item.isAdded() && item.getType().equals("image")) {
                        File file = new File(item.getLocalImgPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                hideLoading();
                Intent intent = new Intent(ViedoMakeActivity.this, MyOrderActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
            }

            @Override
            public void onProgressUpdate(int percent) {

            }

        }).execute("1");
    }

    /**
     * Builds the pay dialog the first time it is needed, as a full-screen bottom window with a
     * white strip over the status bar, and then refreshes all the price and balance texts on every
     * call.
     */
    private void showPayDialog() {
        if (payDialog == null) {
            payDialog = new PayCheckDialog(this);
            payDialog.setCanceledOnTouchOutside(false);
            payDialog.setCancelable(true);
            payDialog.setPayListener(this);
            Window window = payDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                StatusBarUtil.setStatusBarColor(this, com.iflytek.enterprise.R.color.white);
            }

            StatusBarUtil.setLightStatusBar(window, true);
            ViewGroup decor = (ViewGroup) window.getDecorView();
            // The strip has the status bar's height and is added to the window's decor at the top,
            // so it stays white whatever colour the status bar uses.
            View statusView = new View(window.getContext());
            int statusHeight = AppUtils.getStatusBarHeight(window.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            params.gravity = Gravity.TOP;
            statusView.setLayoutParams(params);
            statusView.setBackgroundColor(getResources().getColor(com.iflytek.enterprise.R.color.white));
            decor.addView(statusView);
            // The strip lies over the window's top: the dialog's content starts below it.
            decor.findViewById(android.R.id.content).setPadding(0, statusHeight, 0, 0);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            payDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setAttributes(layoutParams);
            payDialog.loadCover(coverUrl);
            payDialog.setRenameText(title);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(payDialog.getContext().getResources().getColor(com.iflytek.enterprise.R.color.balance));
                    StatusBarUtil.applyStatusBarMode(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(workName)) {
            workName = title;
        }
        // An empty work name only shows a toast; the dialog opens anyway.
        if (TextUtils.isEmpty(payDialog.getRenameText())) {
            Toast.makeText(this, "作品名不可为空", Toast.LENGTH_SHORT).show();
        }
        long now = System.currentTimeMillis();
        // VIP pricing applies only with a VIP id and a time strictly between vipStartTime and
        // vipEndTime.
        if (!TextUtils.isEmpty(AppConstants.vipId) && now > AppConstants.vipStartTime && now < AppConstants.vipEndTime) {
            Log.d(TAG, "showPayCheckDialog: vip用户");
            payDialog.setVipDiscountMoney(vipDiscount+"");
            payDialog.updateVipView(true);
            payDialog.setTotalMoney(totalPrice+"");
            payDialog.setPriceText("" + priceAmount);
        } else {
            Log.d(TAG, "showPayCheckDialog: 非vip用户");
            payDialog.updateVipView(false);
            payDialog.setVipDiscountMoney("0");
            payDialog.setTotalMoney(totalPrice + "");
            payDialog.setPriceText("" + priceAmount);
        }
        payDialog.setTemplateMoney("" + originPrice);
        Log.d(TAG, "showPayCheckDialog:moneycount= " + AppConstants.moneyAmount);
        payDialog.setBalanceText(AppConstants.moneyAmount);
        payDialog.setDiscountText(""+vipDiscount);
        payDialog.refreshVipPrice();
        payDialog.setTitleText(workName);
        payDialog.show();
    }

    /**
     * Switches the pay dialog between the after-VIP prices and the regular ones, and records the
     * choice in openVip, which requestPay sends as "1" or "2"; a click count of zero first asks
     * the dialog to sync its pay state.
     */
    @Override
    public void onVipCheckedChanged(boolean selected) {
        totalClick = payDialog.getClickCount();
        if(totalClick == 0) {
            payDialog.syncPayState();
        }
        Log.d(TAG, "onChange:totalClick= " + totalClick);
        if(selected) {
            openVip = true;
            Log.d(TAG, "onChange: 开通Vip");
            payDialog.setVipDiscountMoney(vipDiscount + "");
            payDialog.setTotalMoney(totalPriceAfterVip + "");
            payDialog.setPriceText(priceAfterVip + "");

        } else {
            Log.d(TAG, "onChange: 不要开通vip");
            openVip = false;
            payDialog.setVipDiscountMoney("0");
            payDialog.setTotalMoney(totalPrice + "");
            payDialog.setPriceText(priceAmount + "");
        }
    }

    /**
     * Maps the dialog's choice 1, 2 or 3 to the same platform string for requestPay; any other
     * value does nothing.
     */
    @Override
    public void onPaySelected(int type) {
        if (type == 3) {
            requestPay("3");
        } else if (type == 1) {
            requestPay("1");
        } else if (type == 2) {
            requestPay("2");
        }
    }

    /**
     * A redo leaves at once, and an open zoom overlay is closed first. Otherwise, if any material
     * has been edited the save-draft dialog is offered, and with nothing edited the template file
     * at filePath is deleted before leaving.
     */
    @Override
    public void onBackPressed() {
        if (flag == 1) {
            super.onBackPressed();
        } else if (scaleLayout.getVisibility() == View.VISIBLE) {
            scaleImage.setImageBitmap(null);
            scaleLayout.setVisibility(View.GONE);
        } else {
            int validCount = 0;
            Iterator<MetaData.Material> iterator = materials.iterator();
            while(iterator.hasNext()) {
                MetaData.Material item = iterator.next();
                if (item.isAdded()) {
                    validCount++;
                }
            }
            if (validCount != 0) {
                showDraftDialog(1);
            } else {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Reuses a single dialog and reconfigures its texts and buttons for each mode: 1 offers to
     * save a draft when leaving, and 2 confirms composing with missing materials, starting the
     * same task that startCompose would start for a full edit.
     */
    private void showDraftDialog(int mode) {
        if (draftDialog == null) {
            draftDialog = new DeleteDialog(this);
        }
        switch(mode) {
            case 1:
                draftDialog.setIconRes(com.iflytek.enterprise.R.drawable.dragboxdialog);
                draftDialog.setMessage("是否需要保存到草稿箱中");
                TextView tv = (TextView) draftDialog.findViewById(com.iflytek.enterprise.R.id.title);
                tv.setGravity(Gravity.CENTER);
                draftDialog.setLeftButtonText("保存");
                draftDialog.setRightButtonText("不保存");
                draftDialog.setLeftButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        draftDialog.dismiss();
                        // Saving passes isDone 0, and the save task finishes the activity when it
                        // is done.
                        saveDraft(0);
                    }
                });
                draftDialog.setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Not saving deletes the draft data and the template file; mode 1 makes
                        // the delete task finish the activity.
                        deleteDraft(1);
                        draftDialog.dismiss();
                    }
                });
                break;
            case 2:
                draftDialog.setMessage("未添加的素材，会影响视频效果喔,\n您确认现在合成吗");
                draftDialog.setLeftButtonText("回去添加");
                draftDialog.setRightButtonText(" 继续合成");
                draftDialog.setLeftButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        draftDialog.dismiss();
                    }
                });
                draftDialog.setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.d(TAG, "setOnNegativeListener");
                        if (flag == 1) {
                            redoTask = new RedoComposeTask();
                            redoTask.execute(metaFilePath);
                        } else {
                            composeTask = new ComposeTask();
                            composeTask.execute(filePath);
                        }

                        draftDialog.dismiss();
                    }
                });
                break;
            case 3:
                Toast.makeText(this, "您还未编辑视频", Toast.LENGTH_SHORT).show();
                break;
        }

        if (!draftDialog.isShowing()) {
            draftDialog.show();
        }
    }

    /**
     * Saves the edit in the background and then closes the screen. A fresh template creates a new
     * draft record with one material row for each added material, and a draft updates or inserts
     * its rows. Any other origin saves nothing and reports failure.
     */
    private void saveDraft(final int isDone) {
        new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
            boolean saved = false;
            @Override
            public String doInBackground(String param) {
                if (from == 0) {
                    LocalDataManager dataManager = LocalDataManager.getInstance(getApplication());
                    DraftBoxItem box = new DraftBoxItem();
                    // A fresh save needs AppConstants.templateDetail with a result, because
                    // preview, price, duration, tags and title all come from it.
                    TemplateDetail templateDetail = AppConstants.templateDetail;
                    box.setIsDone(isDone);
                    box.setVideoUrl(templateDetail.getResult().getPreview());

                    box.setTmPath(filePath);
                    box.setUserId(AppConstants.userId);
                    box.setPrice("" + templateDetail.getResult().getActive_price());
                    box.setTemplateId(templateId);
                    box.setComposeTime(TimeUtil.format("yyyy-MM-dd"));

                    box.setCover(coverUrl);
                    Log.d(TAG, "doOnBack:mCover= " + coverUrl);
                    box.setDuration("" + templateDetail.getResult().getDuration());
                    box.setTags(templateDetail.getResult().getTags());


                    box.setmCustomizeLlevel(customizeLevel);
                    box.setDubbingpath(dubbingPath);
                    box.setDubIndex(dubIndex);
                    String anchorid = dubbingView.getAnrhorId();
                    // A changed anchor is written into the saved dubbing the same way a redo does
                    // it, on the first clip only, and it also replaces the dubbing field for the
                    // rest of this screen's life.
                    if (templateAnchor != null && anchorid != null) {
                        if (!templateAnchor.equals(anchorid)) {
                            DubbingBean dubbingBean = JsonUtils.fromJson(dubbing, DubbingBean.class);
                            dubbingBean.setBgm(templateName + "/bgm.mp3");
                            dubbingBean.setBgmUrl(AppConstants.baseUrl + "media/template/" + templateName + "/bgm.mp3");
                            DubbingBean.ClipsBean clipsBean = dubbingBean.getClips().get(0);
                            clipsBean.setAnchor(anchorid);
                            dubbing = JsonUtils.toJson(dubbingBean);
                        }
                    }

                    box.setDubbing(dubbing);

                    box.setMax(maxValue);
                    box.setMin(minValue);
                    Log.d(TAG, "doOnBack: max= " + maxValue + ",min=" + minValue);
                    box.setTilte(templateDetail.getResult().getTitle());
                    dataManager.save(box);

                    long savedId = box.getId();
                    // The record id assigned by save is used in the image file names. An id of -1
                    // saves no material rows and reports failure.
                    if (savedId != -1) {
                        for (MetaData.Material item : materials) {
                            if (item.isAdded()) {
                                TemplateTextBean bean = new TemplateTextBean();
                                bean.setSource(item.getSource());
                                bean.setType(item.getType());
                                if (item.getType().equals("text")) {
                                    bean.setResource(item.getText());
                                } else if (item.getType().equals("image")) {
                                    // Images move to filesDir, then template id, new draft id,
                                    // source and ".jpg", for example template "12", id 7 and
                                    // source "img1" give "127img1.jpg", which is the name
                                    // loadIntentData looks for when the draft is reopened. The
                                    // source file is deleted only after a successful copy.
                                    String targetPath = AppConstants.filesDir + templateId + savedId + item.getSource() + ".jpg";
                                    boolean copySuccess = ChannelUtils.copyFile(item.getLocalImgPath(), targetPath);

                                    if (copySuccess) {
                                        Log.d(TAG, "copy ok:" + targetPath);
                                        bean.setResource(targetPath);
                                        File oldFile = new File(item.getLocalImgPath());
                                        oldFile.delete();
                                    } else {
                                        Log.d(TAG, "src image path:" + item.getLocalImgPath());
                                        bean.setResource(item.getLocalImgPath());
                                    }
                                }
                                bean.setDraftBoxId(savedId);
                                dataManager.saveMaterial(bean);
                            }
                        }
                        saved = true;
                    }
                } else if (from == 1) {
                    LocalDataManager dataManager = LocalDataManager.getInstance(getApplication());
                    for (MetaData.Material item : materials) {
                        if (item.isAdded()) {
                            TemplateTextBean bean = new TemplateTextBean();
                            bean.setType(item.getType());
                            bean.setSource(item.getSource());
                            if (item.getType().equals("text")) {
                                bean.setResource(item.getText());
                            } else {
                                bean.setResource(item.getLocalImgPath());
                            }
                            bean.setDraftBoxId(draftboxId);
                            // A material that already has a row id is updated in place, while one
                            // added during this visit gets a new row under the same draft box id.
                            if (item.getId() != -1) {
                                bean.setId(item.getId());
                                dataManager.updateMaterial(bean);
                            } else {
                                dataManager.saveMaterial(bean);
                            }
                        }
                    }
                    saved = true;
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onPostExecute() {
                if (saved) {
                    Toast.makeText(ViedoMakeActivity.this.getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ViedoMakeActivity.this.getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                finish();
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        }).execute("1");
    }

    /**
     * Deletes the draft's added image files and its draftbox and material rows, when there is a
     * draft id, and then the template file at filePath. Mode 0 leaves the activity open for the
     * caller, and any other mode finishes it.
     */
    private void deleteDraft(final int mode) {
        new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
            @Override
            public String doInBackground(String param) {
                if (draftboxId != -1) {

                    for (MetaData.Material item : materials) {
                        if (item.isAdded() && item.getType().equals("image")) {
                            File file = new File(item.getLocalImgPath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    LocalDataManager manager = LocalDataManager.getInstance(getApplication());
                    manager.delete("draftbox", draftboxId);
                    manager.delete("material", draftboxId);
                }
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                if (mode != 0) {
                    finish();
                }
            }

            @Override
            public void onProgressUpdate(int percent) {

            }
        }).execute("1");
    }

    /**
     * The wait dialog is created once and reused; its rotation is started on show and stopped by
     * hideLoading.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new WaitDialog(this);
        }
        loadingDialog.show();
        loadingDialog.startRotation();
    }

    private void hideLoading() {
        // Safe to call when nothing is showing, which openOrderPage relies on because it always
        // calls this.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopRotation();
            loadingDialog.dismiss();
        }
    }


    /**
     * Shows the zoom overlay and loads the full image into it, keeping the original download in
     * Glide's disk cache.
     */
    @Override
    public void onImageClick(float ratio, String url) {
        scaleLayout.setVisibility(View.VISIBLE);
        int screenHeight = ScreenUtils.getScreenSize(this).y;
        Log.d(TAG, "onScale");
        new RelativeLayout.LayoutParams(screenHeight, (int) (screenHeight * ratio));

        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(scaleImage);
    }

    public void onEditDone() {
    }

    /**
     * Creates a render order for the chosen platform: "3" is paid through the server directly, "1"
     * hands the returned order to WeChat, and "2" hands it to Alipay. It needs a network
     * connection, a user id, a local IP and no request already in flight.
     */
    private void requestPay(String type) {
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
            submitting = false;
            return;
        }
        if (TextUtils.isEmpty(AppConstants.userId) || submitting) {
            return;

        }
        submitting = true;
        String resIp = BitmapUtils.getLocalIp();
        if (TextUtils.isEmpty(resIp)) {
            submitting = false;
            return;
        }
        String renderUrl = AppConstants.renderPayUrl;
        Map<String, String> params = new HashMap<>();
        params.put("resIp", resIp);
        params.put("userId", AppConstants.userId);
        params.put("templateId", templateId);
        params.put("orderId", "");
        params.put("payFirst", "1");
        params.put("resource", resourceUrl);
        params.put("platform", type);
        Log.d(TAG, "payRender:platform= " + type);
        if (type.equals("3")) {
            params.put("payType", type);
            Log.d(TAG, "payRender: payType=" + type);

        } else if (type.equals("1") || type.equals("2")) {
            params.put("payType", "1");
            Log.d(TAG, "payRender: payType=1  o");
        }
        params.put("openId", "");
        params.put("tradeTypeName", "APP");
        // Whether or not AppConstants.vipId is set, the vipId field from loadVipInfo is sent, with
        // "6" as the fallback.
        if (AppConstants.vipId == null) {
            if (vipId != null) {
                params.put("vipId", vipId);
            } else {
                params.put("vipId", "6");
            }

        } else {
            if (vipId != null) {
                params.put("vipId", vipId);
            } else {
                params.put("vipId", "6");
            }
        }

        Log.d(TAG, "payRender:openvip " +openVip);
        if(openVip) {
            params.put("openVip", "1");
        } else {
            params.put("openVip","2");
        }
        // The video name is the text currently in the pay dialog, so this runs only after
        // showPayDialog has built it, which is the case because the dialog's listener is the only
        // caller.
        params.put("videoName", payDialog.getRenameText());
        System.currentTimeMillis();
        String newAnchor = dubbingView.getAnrhorId();
        if (templateAnchor != null && newAnchor != null) {
            if (!templateAnchor.equals(newAnchor)) {
                params.put("customizeLevel", "1");
                Log.d(TAG, "payrender:customizeLevel 传1 ");
            } else {
                params.put("customizeLevel", "0");
                Log.d(TAG, "payrender:customizeLevel 传0 0 ");
            }
        } else {
            params.put("customizeLevel", "0");
            Log.d(TAG, "payrender:customizeLevel 传0 ");
        }
        Log.d(TAG, "payRender: " + customizeLevel);
        // Platform "3" is settled by the server: code "0000" with the success text opens the order
        // page, code "070006" offers a recharge, and anything else shows a failure toast.
        if ("3".equals(type)) {
            HttpClient.getInstance(this).post(renderUrl, params, new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showLoading();

                }

                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG, "payRender onSuccess:" + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        String desc = obj.getString("desc");
                        String code = obj.getString("code");
                        Log.d(TAG, "desc:" + desc);
                        if ("成功".equals(desc) && "0000".equals(code)) {
                            Toast.makeText(ViedoMakeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            openOrderPage();
                        } else {
                            if ("070006".equals(code)) {
                                showRechargeDialog();
                            } else {
                                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    submitting = false;
                    hideLoading();

                }

            });
        } else if ("1".equals(type)) {
            // WeChat must be installed; otherwise the in-flight guard is released and no request
            // is made.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                submitting = false;
                return;
            }

            HttpClient.getInstance(this).post(renderUrl, params, new StringCallback() {
                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG, "payRender onSuccess 微信=:" + response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        String desc = obj.getString("desc");
                        Log.d(TAG, "desc:" + desc);
                        if ("成功".equals(desc)) {

                            String result = obj.getString("result");
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject json = new JSONObject(result);
                                // The payment id is kept for the later check, and the fields of
                                // realPayInfo are copied one to one into the SDK's pay request.
                                // The outcome comes back as a broadcast handled by
                                // WeixinPayReceiver, not in this callback.
                                paymentId = json.getString("payment_id");
                                String realPayInfo = json.getString("realPayInfo");
                                Log.d(TAG, "realPayInfo:" + realPayInfo);
                                if (!TextUtils.isEmpty(realPayInfo)) {
                                    JSONObject payObj = new JSONObject(realPayInfo);
                                    String packageValue = payObj.getString("package");
                                    String appId = payObj.getString("appid");
                                    String sign = payObj.getString("sign");
                                    String partnerId = payObj.getString("partnerid");
                                    String prepayId = payObj.getString("prepayid");
                                    String noncestr = payObj.getString("noncestr");
                                    String timeStamp = payObj.getString("timestamp");

                                    PayReq request = new PayReq();
                                    request.appId = appId;
                                    request.partnerId = partnerId;
                                    request.prepayId = prepayId;
                                    request.nonceStr = noncestr;
                                    request.timeStamp = timeStamp;
                                    request.packageValue = packageValue;
                                    request.sign = sign;
                                    request.extData = getString(com.iflytek.enterprise.R.string.package_name);
                                    wxApi.sendReq(request);
                                } else {
                                    Toast.makeText(ViedoMakeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ViedoMakeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                            }
                            Log.d(TAG, "result:" + result);
                        } else {
                            Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showLoading();

                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // onAfter clears the guard when the order request completes, before the user
                    // finishes paying in WeChat.
                    submitting = false;
                    hideLoading();

                }
            });
        } else if ("2".equals(type)) {

            HttpClient.getInstance(this).post(renderUrl, params, new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showLoading();

                }

                @Override
                public void onError(Call call, Exception e) {
                    Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call call, final String response) {
                    // The Alipay call blocks until the user finishes or leaves the payment, so it
                    // runs in doInBackground, and only its resultStatus is carried to the main
                    // thread.
                    new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
                        private String resultStatus;
                        @Override
                        public String doInBackground(String param) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String desc = obj.getString("desc");
                                Log.d(TAG, "desc:" + desc);
                                if ("成功".equals(desc)) {
                                    String result = obj.getString("result");
                                    Log.d(TAG, "result:" + result);
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONObject json = new JSONObject(result);
                                        String realPayInfo = json.getString("realPayInfo");
                                        Log.d(TAG, "realPayInfo:" + realPayInfo);
                                        if (!TextUtils.isEmpty(realPayInfo)) {
                                            PayTask alipay = new PayTask(ViedoMakeActivity.this);
                                            Map<String, String> payResult = alipay.payV2(realPayInfo, true);
                                            Log.i("msp", payResult.toString());
                                            resultStatus = payResult.get("resultStatus");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onPostExecute() {
                            // Only status "9000" counts as paid; any other status, or a response
                            // that never reached the pay call, shows a failure toast.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                payDialog.dismiss();
                                openOrderPage();
                            } else {
                                Toast.makeText(ViedoMakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgressUpdate(int percent) {

                        }
                    }).execute("1");
                }
                @Override
                public void onAfter() {
                    super.onAfter();
                    submitting = false;
                    hideLoading();
                }

            });
        }
    }


    // weixinpay check info
    class WeixinPayReceiver extends BroadcastReceiver {
        /**
         * Turns the status from the WeChat result broadcast into the value sent to the pay check:
         * "-1" and "0" become an empty string, and any other value, such as "4", is passed on
         * unchanged. A missing or empty status sends no check.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.iflytek.mea.video.ACTION_WEIXINPAY_CHECK".equals(action)) {
                String payStatus = intent.getStringExtra("payStatus");
                if (!TextUtils.isEmpty(payStatus)) {
                    if (payStatus.equals("4")) {
                        payStatus = "4";
                    }
                    if (payStatus.equals("-1")) {
                        payStatus = "";
                    }
                    String reportedStatus = "";
                    if (payStatus.equals("0")) {
                        reportedStatus = "";
                    } else {
                        reportedStatus = payStatus;
                    }
                    checkWeixinPay(reportedStatus);

                }
            }

        }
    }

    /**
     * Offers a recharge when the server reports too small a balance. Confirming opens the balance
     * screen with type "ViedoMakeActivity", and the balance-change broadcast from there later
     * updates the pay dialog through MoneyCountReceiver.
     */
    private void showRechargeDialog() {
        if (deleteDialogRecharge == null) {
            deleteDialogRecharge = new DeleteDialog(this);
        }
        deleteDialogRecharge.setIconRes(com.iflytek.enterprise.R.drawable.accountdialog);
        deleteDialogRecharge.setMessage("您的账户余额已不足，现在充值特惠，充得越多送得越多，赶快去充值吧~");
        deleteDialogRecharge.setLeftButtonText("取消");
        deleteDialogRecharge.setRightButtonText("确认");
        deleteDialogRecharge.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialogRecharge.dismiss();
            }
        });
        deleteDialogRecharge.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialogRecharge.dismiss();
                Intent intent = new Intent(ViedoMakeActivity.this, AccountBalanceActivity.class);
                intent.putExtra("type", "ViedoMakeActivity");
                startActivity(intent);
            }
        });
        if (!deleteDialogRecharge.isShowing()) {
            deleteDialogRecharge.show();
        }
    }

    /**
     * Shows the tip once and then detaches this listener from the adapter, so later grid layouts
     * do not show it again.
     */
    @Override
    public void onPopHint(View anchor) {
        showPopupTip(anchor);
        isFirst = false;
        composeAdapter.setHintListener(null);
    }

    /**
     * The popup is built once and reused, and every call schedules its own dismissal three seconds
     * after showing it below the anchor.
     */
    private void showPopupTip(View anchor) {
        if(popupTip == null) {
            popupTip = new HintPopup(this);
            popupTip.setBackgroundDrawable(new BitmapDrawable());
            popupTip.setOutsideTouchable(false);
        }
        popupTip.showAsDropDown(anchor);
        popupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopupTip();
            }
        }, 3000);
    }

    /**
     * Closes the tip only if it exists and is showing, so the delayed call that fires after a
     * manual dismissal does nothing.
     */
    public void dismissPopupTip() {
        if(popupTip != null && popupTip.isShowing()) {
            popupTip.dismiss();
        }
    }

}
