/*
 * Hosts a web page given by the "url" extra in a bridge-enabled WebView, and gives the page a
 * shared bottom sheet with two roles. When the loaded page's title marks it as the image page, the
 * sheet offers copy and save, which run asset scripts in the page. Otherwise it answers the page's
 * file inputs with a camera shot or a gallery pick. A pending chooser callback is kept until
 * onActivityResult or a cancel answers it. A "showShareView" bridge call stores share data and
 * opens a dialog that sends it to QQ, Qzone or WeChat. The share data is cleared once a share
 * starts, and a loading dialog spans the external app's turn.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.ShareData;
import com.iflytek.mea.vbgvideo.view.BottomSelectView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.ShareDialog;
import unnamed.WaitDialog;
import unnamed.AsyncTaskCallback;
import unnamed.SelectListener;
import unnamed.ShareListener;
import unnamed.AppUtils;
import unnamed.AssetUtils;
import unnamed.ScreenUtils;
import unnamed.AnimUtils;
import unnamed.AsyncTasks;
import unnamed.JsonUtils;
import unnamed.BitmapUtils;
import unnamed.PermissionUtils;

public class ImageWebActivity extends VBGBaseActivity implements SelectListener, ShareListener, IUiListener {

    private static final String logTag = ImageWebActivity.class.getSimpleName();
    /**
     * Request codes let onActivityResult tell a camera result from a gallery result; any other
     * code is left alone.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private TitleHeaderView titleHeader;
    private BottomSelectView bottomSelectView;
    private WVJBWebView webView;
    /**
     * The single-Uri callback comes from the older openFileChooser overloads and the array form
     * from onShowFileChooser. Wherever both are checked, the array form is answered first.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Set on every page load from the page title. It decides whether the bottom sheet and
     * long-press act as copy/save or as the file picker.
     */
    private boolean isImagePage = false;
    private File cropFile;
    private File tmpFile;

    /**
     * 底部分享视窗
     */
    private ShareDialog shareDialog;

    /**
     * 分享data
     */
    private ShareData shareData;

    private IWXAPI wxApi;

    private Tencent tencentApi;

    private Handler handler = new Handler();

    /**
     * Both values are set in onResume and used as the sheet's animation endpoints. Example: a 1920
     * px screen and a 300 px sheet give bottomSheetY 1620, so the sheet slides between 1920 and
     * 1550.
     */
    private int screenHeight, bottomSheetY;

    private WaitDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageweb);
        AppUtils.requestStoragePermission(this);
        AppUtils.requestPermission(this,0);
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID",false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initWebView();
        loadPageFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from QQ, WeChat, the camera or the gallery lands here. Closing the share
        // dialog, sheet and spinner leaves a clean page even when no share callback came back.
        dismissShareDialog();
        hideBottomSelect();
        hideLoading();
        screenHeight = ScreenUtils.getScreenSize(this).y;
        // Measured on each resume so the animation positions follow the current screen size.
        bottomSheetY = screenHeight - ScreenUtils.getViewHeight(bottomSelectView);
    }

    private void initWebView() {

        // 最上面标题栏
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setMenuText("");
        titleHeader.setBackgroundColor(Color.parseColor("#00a3ff"));
        // 底部菜单
        bottomSelectView = (BottomSelectView) findViewById(R.id.selectpic_layout);
        bottomSelectView.setSelectListener(this);

        webView = (WVJBWebView) findViewById(R.id.webview);
        // Logs each navigation but keeps the bridge client's own loading decision through the
        // super call.
        webView.setWebViewClient(new WVJBWebViewClient(webView){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(logTag,"url:"+url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title shown in the header is copied from the page on every load. The
                // image-page title also switches the sheet's two buttons to copy and save.
                titleHeader.setTitle(view.getTitle());
                if("长按保存图片".equals(view.getTitle())){
                    isImagePage = true;
                    bottomSelectView.setTopText("拷贝");
                    bottomSelectView.setBottomText("保存图片");
                }else{
                    isImagePage = false;
                    bottomSelectView.setTopText("拍照");
                    bottomSelectView.setBottomText("相册");
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d(logTag, "onShowFileChooser");
                showBottomSelect();
                ImageWebActivity.this.filePathCallback = filePathCallback;
                return true;
            }


            // These overloads carry no @Override because older WebView versions call them as
            // hidden methods. They take the same path as onShowFileChooser, using the single-Uri
            // callback.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                uploadCallback = filePathCallback;
                showBottomSelect();
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
                uploadCallback = filePathCallback;
                showBottomSelect();
            }

            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                uploadCallback = filePathCallback;
                showBottomSelect();
            }
        });
        String user = webView.getSettings().getUserAgentString();
        Log.d(logTag,"user agent:"+user);
        String channelId = getResources().getString(R.string.channelid);
        // Appends app markers to the default user agent, giving
        // "<default>;1;<channelId>;prod_vbg;mea_video", so the server can recognise this app and
        // its channel.
        String override = user + ";" + "1;"+channelId + ";"+"prod_vbg;mea_video";
        webView.getSettings().setUserAgentString(override);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Exposes saveImage and copyImage to page scripts under the global name
        // JavascriptInterface.
        webView.addJavascriptInterface(new JsImageBridge(), "JavascriptInterface");

        // Returning true always consumes the long-press, so the WebView's default menu never
        // appears. Only the image page opens the sheet from it.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isImagePage) {
                    showBottomSelect();
                }
                return true;
            }
        });

        cropFile = new File(Environment.getExternalStorageDirectory(), "/crop.png");
        tmpFile = new File(AppConstants.filesDir + "tmp.png");
    }

    private void loadPageFromIntent() {
        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing loads and the share handler is never registered.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // The page sends share data as JSON. A body that can't be parsed into ShareData gives
            // a failure toast instead of the dialog.
            webView.registerHandler("showShareView", new WVJBWebView.WVJBHandler() {
                @Override
                public void request(Object data, final WVJBWebView.WVJBResponseCallback jsCallback) {
                    Log.d(logTag, "data:" + data.toString());
                    String jsonData = data.toString();
                    Log.d(logTag, "json:" + jsonData);
                    ShareData shareData = JsonUtils.fromJson(jsonData, ShareData.class);
                    if (shareData != null) {
                        Log.d(logTag, "sharedata != null:" + shareData.getShareDetail());
                        ImageWebActivity.this.shareData = shareData;
                        try {
                            if (shareData.getShareTitle() != null) {
                                // The title arrives URL-encoded and is decoded before sharing.
                                // Example: "a%20b+c" becomes "a b c", since URLDecoder also turns
                                // '+' into a space.
                                ImageWebActivity.this.shareData.setShareTitle(URLDecoder.decode(ImageWebActivity.this.shareData.getShareTitle(), "UTF-8"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        showShareDialog();
                    } else {
                        Toast.makeText(ImageWebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the QQ SDK first, so a QQ or Qzone share can report back through
        // this activity's onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        Log.d(logTag, "resultCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == REQUEST_GALLERY) {
                // A gallery pick returns its content Uri in the result intent; a missing intent
                // leaves uri null.
                uri = data == null ? null : data.getData();
            } else if (requestCode == REQUEST_CAMERA) {
                Log.d(logTag, "REQUEST_CAMERA ");
                Bundle extras = data == null ? null : data.getExtras();
                if (extras != null) {
                    // The camera intent is sent without an output file, so it returns a small
                    // thumbnail in the "data" extra. Inserting that into the media store yields a
                    // Uri the page can upload. insertImage gives null on failure.
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    uri = imageUri == null ? null : Uri.parse(imageUri);
                }
            }
            // A pick that brought no image is answered with null, as a cancel is, so the page can ask again.
            if (requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA) {
                if (filePathCallback != null) {
                    Log.d(logTag, "mFilepathCallback.onReceiveValue");
                    filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(uri);
                }
            }
        } else {
            if (resultCode == RESULT_CANCELED && (requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA)) {
                if(filePathCallback != null){
                    // A cancelled camera or gallery screen answers the page with null, so its file
                    // input can be used again.
                    filePathCallback.onReceiveValue(null);
                }else if(uploadCallback != null){
                    uploadCallback.onReceiveValue(null);
                }
            }
        }
    }

    private void showShareDialog() {
        // The dialog is built once and reused, anchored to the bottom at full width. Outside taps
        // don't close it, but the back key does.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, R.style.TransparentDialog);
            shareDialog.setShareListener(this);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setCancelable(true);
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            shareDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setAttributes(params);
        }
        shareDialog.show();
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    private void showBottomSelect() {
        if (bottomSelectView.getVisibility() != View.VISIBLE) {
            // The 70 px lift places the sheet slightly above its measured resting position. The
            // visibility check stops an already shown sheet from replaying the animation.
            AnimUtils.showAnimator(bottomSelectView, screenHeight, bottomSheetY - 70).start();
        }
    }

    private void hideBottomSelect() {
        if (bottomSelectView.getVisibility() == View.VISIBLE) {
            AnimUtils.hideAnimator(bottomSelectView, bottomSheetY - 70, screenHeight).start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 选择分享项
    @Override
    public void onShareSelected(final int which) {
        // Numbers 1–4 choose QQ, Qzone, WeChat friend and WeChat moments. Any other value, or a
        // missing shareData, does nothing.
        if (shareData != null) {
            switch (which) {
                case 1:
                    shareToQQ();
                    break;
                case 2:
                    shareToQzone();
                    break;
                case 3:
                    shareToWeixin(true);
                    break;
                case 4:
                    shareToWeixin(false);
                    break;
            }
        }
    }

    /*
     * 分享到QQ
     */
    private void shareToQQ() {
        if (!AppUtils.hasQqInstalled(this)) {
            Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareData.getShareTitle());
        params.putString("summary", shareData.getShareDetail());
        params.putString("targetUrl", shareData.getShareURL());
        params.putString("imageUrl", shareData.getShareImg());
        tencentApi.shareToQQ(this, params, this);
        // Clearing shareData right after the hand-off makes a repeated tap do nothing until the
        // page sends new data. The spinner ends in the IUiListener callbacks or onResume.
        shareData = null;
        showLoading();
    }

    /*
 * 分享到QQ空间
 */
    private void shareToQzone() {
        if (!AppUtils.hasQqInstalled(this)) {
            Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle param = new Bundle();
        param.putInt("req_type", 1);
        param.putString("title", shareData.getShareTitle());
        param.putString("summary", shareData.getShareDetail());
        param.putString("targetUrl", shareData.getShareURL());
        ArrayList<String> fileUrl = new ArrayList<>();
        // Qzone takes its image as a list, so the single share image is wrapped in one.
        fileUrl.add(shareData.getShareImg());
        param.putStringArrayList("imageUrl", fileUrl);
        tencentApi.shareToQzone(this, param, this);
        shareData = null;
        showLoading();
    }

    /**
     * 分享到微信好友或朋友圈
     *
     * @param toFriend true 分享给微信好友，false 分享到朋友圈
     */
    private void shareToWeixin(final boolean toFriend) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs on a background task because the thumbnail is downloaded over the network. The
        // spinner covers the whole task through onPreExecute and onPostExecute.
        new AsyncTasks.CallbackAsyncTask<String>(new AsyncTaskCallback<String>() {

            @Override
            public String doInBackground(String param) {
                try {
                    // 微信分享
                    AppConstants.debugMode = false;
                    String url = shareData.getShareURL();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shareData.getShareTitle();
                    msg.description = shareData.getShareDetail();
                    Log.d(logTag, "weixin shareurl:" + shareData.getShareURL());
                    Bitmap thumbBmp = null;
                    // try-with-resources closes the stream. Any download or decode failure leaves
                    // thumbBmp null, and the launcher icon is used instead.
                    try (InputStream in = new URL(shareData.getShareImg()).openStream()) {
                        thumbBmp = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {

                    }
                    if (thumbBmp == null) {
                        thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                    // Scales the image to a 100×100 thumbnail before encoding it, then recycles
                    // the full-size bitmap, which is no longer needed.
                    Bitmap bitmap = Bitmap.createScaledBitmap(thumbBmp, 100, 100, true);
                    thumbBmp.recycle();
                    msg.thumbData = BitmapUtils.toByteArray(bitmap, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time serves as a per-request transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(logTag, "weixin error :" + e.getMessage());
                }
                return null;
            }

            @Override
            public void onPostExecute() {
                // Clears the share data and hides the spinner whether or not the send succeeded.
                // Any exception in the task was only logged.
                shareData = null;
                hideLoading();
            }

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onProgressUpdate(int progress) {}
        }).execute("1");
    }

    @Override
    public void onShareDismiss() {
        dismissShareDialog();
    }

    @Override
    public void onSelectCancel() {
        hideBottomSelect();
        // In picker mode a pending chooser is answered with null so the page's input stays usable.
        // The image page holds no pending callback.
        if(!isImagePage){
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
        }
    }

    @Override
    public void onSelectTop() {
        if(isImagePage){
            String js = AssetUtils.readAsset(this,"copy.js");
            // The asset text is passed to loadUrl, so it runs in the page only if it is a
            // javascript: URL.
            webView.loadUrl(js);
        }else {
            // Permission is checked right after being requested. If it isn't granted at that
            // moment, the chooser is answered with null and the user must pick again.
            AppUtils.requestCameraPermission(this);
            if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            } else {
                onSelectCancel();
            }
        }
        hideBottomSelect();
    }

    @Override
    public void onSelectBottom() {
        if(isImagePage){
            String js = AssetUtils.readAsset(this,"imageload.js");
            webView.loadUrl(js);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppUtils.requestCameraPermission(this);
            }
            Intent intent = new Intent();
            intent.setType("image/*");           //选择图片
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, REQUEST_GALLERY);

        }
        // The sheet closes after either choice; the page's pending callback is answered later from
        // onActivityResult.
        hideBottomSelect();
    }

    @Override
    public void onComplete(Object o) {
        // Ends the spinner that shareToQQ or shareToQzone started, whatever the QQ share's
        // outcome.
        hideLoading();
    }

    @Override
    public void onError(UiError uiError) {
        hideLoading();
    }

    @Override
    public void onCancel() {
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // With the sheet open, back closes it and answers any pending chooser instead of leaving
        // the page.
        if (bottomSelectView.getVisibility() == View.VISIBLE) {
            onSelectCancel();
        } else {
            super.onBackPressed();
        }
    }

    private void showLoading() {
        // One wait dialog is created lazily and reused for every share.
        if (loadingDialog == null) {
            loadingDialog = new WaitDialog(this);
        }
        loadingDialog.show();
        loadingDialog.startRotation();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.stopRotation();
            loadingDialog.dismiss();
        }
    }

    /**
     * js interface
     */
    public final class JsImageBridge {
        /**
         * Called from page script with an image URL. It opens DownLoadingActivtiy with that URL as
         * the "path" extra to save the image.
         */
        @JavascriptInterface
        public void saveImage(String imageUrl) {
            Log.d(logTag, "saveImdage image url:" + imageUrl);
            Intent intent = new Intent(ImageWebActivity.this, DownLoadingActivtiy.class);
            intent.putExtra("path", imageUrl);
            Log.d(logTag, "saveImage:DownLoadingActivtiy ");
            startActivity(intent);
        }
        @JavascriptInterface
        public void copyImage(String imageUrl){
            // Puts the image URL on the clipboard as plain text labelled "imageUrl"; the image
            // itself isn't copied.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("imageUrl", imageUrl);
            cm.setPrimaryClip(clipData);
        }
    }
}
