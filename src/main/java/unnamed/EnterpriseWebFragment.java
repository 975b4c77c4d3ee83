/*
 * Hosts a web page in a WebView and replaces the activity's back handling with its own navigation
 * logic. onAttach registers the fragment as the back listener and as a connectivity receiver,
 * onCreateView binds the views, and onActivityCreated configures the WebView, loads startUrl and
 * wires the header buttons; onDetach and onDestroy undo these steps. The awayFromHome flag is
 * shared by the page client, the JavaScript bridge, the close button and onBackPressed. It decides
 * whether back walks the page history or starts the exit sequence. Connectivity broadcasts switch
 * the no-network layout through onRefreshState.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.bean.H5Bean;
import com.iflytek.mea.vbgvideo.view.CustomViewPager;

import java.util.HashMap;
import java.util.Map;

public class EnterpriseWebFragment extends Fragment implements BackPressListener, NetworkStateListener {
    private static final String TAG = "ZbsqFragment";
    /**
     * True while the shown page counts as away from home; the page client, the close button and
     * the JavaScript bridge set it, and onBackPressed reads it.
     */
    boolean awayFromHome=false;
    private TextView closeText;
    private TextView exitText;
    private TextView titleText;
    private WebView webView;
    private View rootView;
    private ProgressBar progressBar;
    String startUrl;
    private CustomViewPager contentPager;
    private LinearLayout noNetworkLayout;
    /**
     * Set when the pay-return URL is intercepted and consumed by the next onPageFinished, which
     * then treats that page as home.
     */
    private boolean payReturned=false;
    private String spreadUrl;
    /**
     * Starts at 0, so the first back press always satisfies the more-than-2000-ms test and only
     * shows the toast.
     */
    private long lastBackTime=0;
    /**
     * A broadcast marked with no connectivity becomes netType 0, which forces the no-network
     * layout; netStatus is always passed as 0.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshState(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? 0 : 1, 0);
        }
    };

    public  EnterpriseWebFragment()
    {
        spreadUrl="http://h5.example/meap-spread/index?_c=H5_newchannel&_au=lsqx01#/wd";
    }

    /**
     * Registers only when hosted by MainActivity; onDetach() undoes both calls.
     */
    @Override
    public void onAttach(Context context) {super.onAttach(context);
        Log.d(TAG, "onAttach: ");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(this);
            ((MainActivity) getActivity()).setInterceptBack(true);
        }
        // Registered on each attach; onDetach unregisters the same receiver through getContext().
        context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackPressListener(null);
            ((MainActivity) getActivity()).setInterceptBack(false);
        }
        getContext().unregisterReceiver(netReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies to the whole activity window, so the window is not resized when the soft
        // keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        rootView = inflater.inflate(R.layout.fragment_zbsq, container, false);
        closeText = (TextView) rootView.findViewById(R.id.close_tv);
        titleText=(TextView)rootView.findViewById(R.id.tilte_tv);
        exitText=(TextView)rootView.findViewById(R.id.exittv);
        titleText.setText("企业彩铃");
        webView = (WebView) rootView.findViewById(R.id.mwebview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        contentPager = (CustomViewPager) rootView.findViewById(R.id.content_pager);
        noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
        // Loads spreadUrl without touching awayFromHome; onPageFinished sets it once the page is
        // loaded.
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 退出");
                webView.loadUrl(spreadUrl);
            }
        });
        // Loads startUrl without the cache and marks the view as home at once, before the page
        // finishes.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                awayFromHome = false;
                webView.requestFocus();
                webView.loadUrl(startUrl);
            }
        });
    }


    private void initWebView() {
        // Assigned here, so startUrl is null until initWebView runs in onActivityCreated.
        startUrl=AppConstants.insuranceUrl;

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 缓存机制
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Three cases. The exact pay-return URL sets payReturned and lets the WebView load it.
        // URLs with the prefix checked below go to an ACTION_VIEW intent and return true. Anything
        // else is loaded here with a Referer header instead.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: url=" + url);
                // This branch falls through to the final return false, so the WebView loads the
                // pay-return page itself.
                if (url.equals("http://h5.example/meap-spread/index?_c=H5_newchannel&_au=lsqx01&callbackFlag=1#/pay")) {
                    Log.d(TAG, "shouldOverrideUrlLoading: equals");
                    payReturned = true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    Log.d(TAG, "shouldOverrideUrlLoading: startsWith");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else {
                    Log.d(TAG, "shouldOverrideUrlLoading: extraHeaders");
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://h5.example");
                    view.loadUrl(url, extraHeaders);
                    // Installs the same close action again each time a URL is loaded through this
                    // branch.
                    closeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            awayFromHome = false;
                            webView.requestFocus();
                            webView.loadUrl(startUrl);
                        }
                    });
                    return true;
                }
                return false;
            }

            // awayFromHome becomes true only for pages other than the two listed URLs and the pay-return
            // page. It decides whether back navigates the history.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (payReturned) {
                    awayFromHome = false;
                    payReturned = false;
                } else if (url.contains("http://h5.example/meap-spread/index?_c=H5_newchannel&_au=lsqx01&callbackFlag=1")) {
                    Log.d(TAG, "onPageFinished: url=Flag=1");
                    awayFromHome = false;
                } else if (url.equals("http://h5.example/meap-spread/index?_c=H5_newchannel&_au=lsqx01#/index")) {
                    Log.d(TAG, "onPageFinished: url2=" + url);
                    awayFromHome = false;
                } else {
                    Log.d(TAG, "onPageFinished: ishome");
                    awayFromHome = true;
                }
                // The close action is reinstalled after every finished page.
                closeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        awayFromHome = false;
                        webView.requestFocus();
                        webView.loadUrl(startUrl);
                    }
                });
            }


            // 证书错误时按默认方式取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.requestFocus();
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is visible with the current value below 100 and hidden once loading is
                // complete.
                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                } else {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });
        // 注入 JS 桥
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.loadUrl(startUrl);

    }

    /**
     * Back walks the WebView history only when it can go back and awayFromHome is true. Otherwise the
     * first press shows a toast, and a second press within 2000 ms tears down the WebView and
     * exits the process. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the toast
     * twice.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onbackForward: ishome="+awayFromHome);
        // Both conditions are required: with no history, or on a home page, back falls through to
        // the exit sequence.
        if (webView.canGoBack() && awayFromHome) {
            Log.d(TAG, "onbackForward:canGoBack ");
            webView.goBack();
        } else {
            Log.d(TAG, "onbackForward: 位于首页");
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                Log.d(TAG, "onbackForward:2000 ");
                Toast.makeText(getContext().getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                Log.d(TAG, "onbackForward:finish ");
            Log.d(TAG, "onBackPressed: finish");
            Log.d(TAG, "finish(): ");
            // Same teardown as onDestroy, run before the activity is finished and the process is
            // exited.
            webView.stopLoading();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            webView = null;
            getActivity().finish();
            System.exit(0);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // 先停止加载，再释放 WebView
        webView.stopLoading();
        // Cookies are removed and synced, and the cache, history and form data are cleared before
        // destroy(), so nothing from the session is kept after the fragment goes.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.removeAllViews();
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
        webView = null;

    }

    class JsBridge {
        /**
         * The argument is ignored; the bridge reaches awayFromHome through its enclosing fragment
         * instance.
         */
        public JsBridge(EnterpriseWebFragment enterpriseWebFragment) {

        }

        /**
         * Called on a WebView background thread, not the UI thread. Only code "MSH502" with the
         * matching message clears awayFromHome; null or any other JSON changes nothing.
         */
        @JavascriptInterface
        public void meapSpreadH5(String json) {
            Log.d(TAG, "meapSpreadH5: json=" + json);
            if (json != null) {
                H5Bean h5Bean = JsonUtils.fromJson(json, H5Bean.class);
                if (h5Bean != null && "MSH502".equals(h5Bean.getCode())) {
                    if ("返回首页".equals(h5Bean.getMsg())) {
                        awayFromHome = false;
                    }
                }

            }
        }

    }
    @Override
    public void onRefreshState(int netType, int netStatus) {
        // When connected, only the no-network layout is hidden; contentPager keeps whatever
        // visibility it had.
        if (AppUtils.isNetworkConnected(getContext())) {
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            contentPager.setVisibility(View.INVISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }

        // netType 0 forces the no-network layout even when isNetworkConnected reports a
        // connection.
        if (netType == 0) {
            contentPager.setVisibility(View.INVISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

}
