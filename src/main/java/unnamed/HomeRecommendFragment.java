/*
 * Shows a recommendation page in one of two modes chosen by the scene argument. Scene 1 fills a
 * pull-to-refresh grid with paged templates, with a banner ViewPager added as a header row and
 * advanced by a Handler message every 5 seconds. Any other scene builds a scroll view holding a
 * sliding banner at index 0 followed by one RecommedThirdCatagoryView per third-level category.
 * Arguments are read in onAttach and views are bound in onCreateView; listeners and the first load
 * follow in onActivityCreated, so loadData relies on both earlier steps. Network callbacks, pull
 * gestures, category refresh reports and login or logout broadcasts all update shared flags such
 * as bannerShown, bannerLoop, refreshAll and pageIndex.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.BannerBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshScrollView;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;
import com.iflytek.mea.vbgvideo.ui.AbSlidingPlayView;
import com.iflytek.mea.vbgvideo.ui.RecommedThirdCatagoryView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class HomeRecommendFragment extends Fragment implements NetworkStateListener, OnRefreshActionListener {
    private final static String logTag = HomeRecommendFragment.class.getSimpleName();

    /**
     * True while slidingPlayView is the child at index 0 of thirdCatagoryLayout. The error and
     * parse paths call removeViewAt(0) only when it is set, so it must stay in step with that
     * child, or the first category view would be removed instead.
     */
    private boolean bannerShown = false;

    /**
     * Posts message 100 to advance the banner. Banner response callbacks return early when it is
     * null, so responses that arrive after onDestroyView do nothing.
     */
    private Handler bannerHandler;

    /**
     * 1 selects the template grid and any other value selects the category list. If a bundle is
     * present but has no "scene" key, Bundle.getInt returns 0 and the category list is used.
     */
    private int scene = 1;

    /**
     * Both lists are read by the same index in buildThirdCatagoryViews, so the names list needs at
     * least as many entries as the ids list.
     */
    private List<String> thirdCatagoryIds, thirdCatagoryNames;

    /**
     * Picks the banner URL: 1, 2 or 3 map to the three banner endpoints, and any other value
     * leaves the URL null, so no banner request is sent.
     */
    private int bannerIndex;

    private AbSlidingPlayView slidingPlayView;
    private RecommedThirdCatagoryView thirdCatagoryView;
    private LayoutInflater inflater;

    private LinearLayout loadingLayout, netErrorLayout, emptyLayout, bannerIndicatorLayout;
    private LinearLayout thirdCatagoryLayout;

    private PullToRefreshScrollView thirdCatagoryRefresh;

    private PullToRefreshRecyclerView recommendRecyclerView;

    private ImageView  promptImage;

    private TextView netErrorRetryText, bigMakeText;

    /**
     * Holds the category views in the order they were added to thirdCatagoryLayout. The last entry
     * is the one that receives load-more requests and reports refresh state back to this fragment.
     */
    private List<RecommedThirdCatagoryView> thirdCatagoryViews;

    /**
     * pageIndex is the next page to request and starts at 1. It goes up by one after each page
     * that returns a template list, and refreshRecycleData resets it to 2 because that method
     * always loads page 1.
     */
    private int pageIndex = 1, pageSize = 20;

    /**
     * Backing list shared with templateAdapter. Every load callback adds to it or clears it and
     * then notifies the adapter, so the grid always reflects this list.
     */
    private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> templates;
    private TemplateRecyclerAdapter templateAdapter;

    private String categoryId;

    /**
     * loadingMore blocks loadTemplates from starting a second request while one is in flight;
     * onBefore sets it and onAfter clears it.
     */
    private boolean loadingMore = false, bigRefreshing = false;

    private View rootView, bannerView;

    /**
     * Receives the numeric state codes sent by loadTemplates. Each call is guarded by a null
     * check.
     */
    private NetworkStateListener refreshListener;

    private LoginReceiver loginReceiver;
    private LogoutReceiver logoutReceiver;
    private ViewPager bannerViewPager;
    private RadioGroup bannerRadioGroup;
    /**
     * One indicator per distinct banner item (bannerCount), not one per pager page. Pager
     * positions are mapped onto it with modulo.
     */
    private ImageView[] bannerDots;
    private LoopBannerAdapter bannerPagerAdapter;
    /**
     * Image views shown by the pager adapters. For a looping banner with two or three items, each
     * item appears twice in this list.
     */
    private List<ImageView> bannerImages;
    /**
     * bannerLoop becomes true once a banner response lists at least one item. The handler's
     * auto-advance and the grid's item-click offset both read it.
     */
    private boolean bannerEnabled = false, bannerLoop = false;
    private int vipFlag = 0;

    /**
     * Recomputed from AppConstants.userId in every onResume and flipped by the two receivers,
     * which use it to refresh only once per login or logout.
     */
    private boolean loggedIn;
    /**
     * Number of banner items in the last successful banner response, used as the modulo for the
     * indicator dots.
     */
    private int bannerCount;
    private ArrayList<String> secondCatagoryTitles = new ArrayList<>();
    private int resolutionIndex;

    /**
     * Set by onRefreshState: true once a category view reports a real item count, false after an
     * error report. While it is true, the banner callbacks leave pulling enabled even when no
     * banner is shown.
     */
    private boolean refreshAll = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cleared when the view is destroyed.
     */
    private boolean alive = true;

    /**
     * Tears down view-bound work: the banner timer and the two receivers that setupListeners
     * registered on the same context.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alive = false;
        // Pending ticks are removed before the handler is nulled. The handler's own null check
        // then stops any further re-posting.
        bannerHandler.removeMessages(100);
        bannerHandler = null;
        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
        }
        if (logoutReceiver != null) {
            getContext().unregisterReceiver(logoutReceiver);

        }
    }

    /**
     * Copies the arguments into fields. Without a bundle the defaults remain: scene 1, null
     * category lists and bannerIndex 0, which means no banner URL.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();

        if (bundle != null) {
            thirdCatagoryIds = bundle.getStringArrayList("thirdCatagoryIds");
            thirdCatagoryNames = bundle.getStringArrayList("thirdCatagoryNames");
            secondCatagoryTitles = bundle.getStringArrayList("secondCatagoryTitles");
            bannerIndex = bundle.getInt("bannerIndex");
            scene = bundle.getInt("scene");
            categoryId = bundle.getString("id");
        }
        Log.d(logTag, "onAttach: " + scene);
    }


    /**
     * Inflates the layout and prepares the banner handler before initViews binds the view fields.
     * Loading does not start here; it starts in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_recommend2, container, false);
        // The handler is built only when none exists. Because onDestroyView nulls it, the next view creation
        // builds a fresh one.
        if (bannerHandler == null) {
            // Created on the main thread in onCreateView, so messages are handled on the UI thread
            // and can move the ViewPager directly. Message 100 is the only one handled.
            bannerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 100:
                            // Moves one page forward. With a loop adapter the page index is mapped
                            // back to an image by modulo, so the index can keep growing.
                            if (bannerLoop)
                                bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
                            // The message is queued again only while bannerHandler is non-null.
                            // onDestroyView clears the pending messages and nulls the handler, so the chain
                            // ends there and is not restarted.
                            if (bannerHandler != null)
                                bannerHandler.sendEmptyMessageDelayed(100, 5000);
                            break;
                    }
                }
            };
        }

        initViews();
        return rootView;
    }

    /**
     * Runs after onCreateView, so every view field that setupListeners and loadData touch is
     * already bound. Listeners and receivers are attached before the first request goes out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "load: url:onActivityCreated ");
        setupListeners();
        loadData();
    }

    /**
     * Binds the views from rootView. slidingPlayView and bannerView are created here but not
     * attached: parseBanner inserts the first into thirdCatagoryLayout, and the banner loaders add
     * the second as a recycler header.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        netErrorRetryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        thirdCatagoryRefresh = (PullToRefreshScrollView) rootView.findViewById(R.id.third_catagory_refresh_scrollview);
        thirdCatagoryLayout = (LinearLayout) rootView.findViewById(R.id.third_catagory_layout);
        slidingPlayView = new AbSlidingPlayView(getActivity());
        bigMakeText = (TextView) rootView.findViewById(R.id.bigmaketxt);
        recommendRecyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.biamake_recommend);

        // Inflated with a null parent, so it stays outside the view tree until addHeaderView
        // places it in the grid.
        bannerView = View.inflate(getActivity(), R.layout.paly_banner_item, null);
        bannerViewPager = (ViewPager) bannerView.findViewById(R.id.viewPager_recommend);
        bannerIndicatorLayout = (LinearLayout) bannerView.findViewById(R.id.tab_ll);
        bannerRadioGroup = (RadioGroup) bannerView.findViewById(R.id.rg_vp_recommend);
    }

    private void setupListeners() {
        // Pull-down refreshes the whole page. Pull-up loads more: the next template page in scene
        // 1, or the next page of the last category view otherwise.
        thirdCatagoryRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {       //下拉刷新
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {      //上拉加载
                if(scene==1){
                    loadTemplates();
                }else {
                    loadMoreThirdCatagory();
                }

            }
        });

        // When offline at setup, content is hidden, pulling is disabled and the network error
        // layout is shown. loadData still runs afterwards.
        if (!AppUtils.isNetworkConnected(getContext())) {
            thirdCatagoryLayout.setVisibility(View.GONE);
            thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
            recommendRecyclerView.setVisibility(View.GONE);
            hideEmpty();
            bannerIndicatorLayout.setVisibility(View.GONE);
            bannerViewPager.setVisibility(View.GONE);
            showNetError();
        }
        // Retry restores the category layout and runs a full refresh, which checks connectivity
        // again.
        netErrorRetryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                thirdCatagoryLayout.setVisibility(View.VISIBLE);
                refreshData();
            }
        });

        // Each receiver has a filter for a single action. Both are unregistered in onDestroyView
        // with the same context.
        loginReceiver = new LoginReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE");
        getContext().registerReceiver(loginReceiver, loginFilter);
        logoutReceiver = new LogoutReceiver();
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction("com.iflytek.mea.video.ACTION_OUT_MESSAGE");
        getContext().registerReceiver(logoutReceiver, logoutFilter);
    }

    /**
     * Scene 1 shows only the recycler grid, and its banner and first page load through
     * showRecommendLayout. Other scenes start the banner request and build the category views at
     * once; the banner is inserted at index 0 only when its response is parsed.
     */
    private void loadData() {
        Logger.d(logTag,"scene:"+scene);
        if (scene == 1) {
            showRecommendLayout();
            thirdCatagoryRefresh.setVisibility(View.GONE);
            recommendRecyclerView.setVisibility(View.VISIBLE);
        } else {
            loadBannerData();
            buildThirdCatagoryViews();
        }
    }

    /**
     * Sets up the grid and requests the page at the current pageIndex, which is 1 on first load.
     */
    private void showRecommendLayout() {
        View view = inflater.inflate(R.layout.fragment_recommend2, null);
        initRecyclerView(view);
        loadRecycleData();

    }

    //添加3级分类页面 RecommendThirdCatagoryView
    private void buildThirdCatagoryViews() {
        // Clears any earlier category views so that rebuilding does not duplicate them.
        if (thirdCatagoryLayout.getChildCount() > 0) {
            thirdCatagoryLayout.removeAllViews();
        }
        if (thirdCatagoryIds != null && thirdCatagoryNames != null) {
            int childCount = thirdCatagoryIds.size();
            Log.d(logTag, "size:" + childCount);
            if (thirdCatagoryViews == null) {
                thirdCatagoryViews = new ArrayList<>();
            }
            thirdCatagoryViews.clear();
            for (int i = 0; i < childCount; i++) {
                // Inflated with a null parent and cast, so the root of
                // recommed_third_catagory_view must be a RecommedThirdCatagoryView.
                thirdCatagoryView = (RecommedThirdCatagoryView) inflater.inflate(R.layout.recommed_third_catagory_view, null);
                thirdCatagoryView.setScene(scene);
                thirdCatagoryView.setCatagoryTitle(thirdCatagoryNames.get(i));
                thirdCatagoryView.setCatagoryId(thirdCatagoryIds.get(i));
                thirdCatagoryView.loadData();
                // Only the last view gets this fragment as its refresh listener, so onRefreshState
                // follows the bottom category, which is also the one paged by
                // loadMoreThirdCatagory.
                if (i == childCount - 1) {
                    thirdCatagoryView.setRefreshListener(this);
                }
                // The list was just cleared, so list index i matches the add order. Layout index i
                // matches too until the banner is inserted at 0, which shifts every category down
                // by one.
                thirdCatagoryViews.add(i, thirdCatagoryView);
                thirdCatagoryLayout.addView(thirdCatagoryView, i, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Fetches the banner for the category list. onError removes it, onResponse hands the text to
     * parseBanner, and onAfter runs in both cases: it hides loading, ends the pull, scrolls to the
     * top and, unless a category has reported data, disables pulling when no banner is shown.
     */
    private void loadBannerData() {
        String bannerUrl = null;
        switch (bannerIndex) {
            case 1:
                bannerUrl = AppConstants.bannerPersonalUrl;
                break;

            case 2:
                bannerUrl = AppConstants.bannerEnterpriseUrl;
                break;
            case 3:
                bannerUrl = AppConstants.bannerManualUrl;
                break;
            default:
                break;
        }
        if (bannerUrl != null) {
            HttpClient.getInstance(getContext()).request(bannerUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // Index 0 is removed only when bannerShown says the banner is there; otherwise
                    // index 0 is the first category view.
                    slidingPlayView.removeAllViews();
                    if (bannerShown) {
                        thirdCatagoryLayout.removeViewAt(0);
                    }
                    bannerShown = false;
                }

                @Override
                public void onResponse(Call call, String response) {
                    parseBanner(response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                    thirdCatagoryRefresh.onRefreshComplete();
                    // Resets both the pull wrapper's own scroll and, when a banner is present, the
                    // inner ScrollView, so the new banner is visible.
                    thirdCatagoryRefresh.scrollTo(0, 0);
                    if (bannerShown) {
                        ScrollView refreshView = thirdCatagoryRefresh.getRefreshableView();
                        refreshView.fullScroll(ScrollView.FOCUS_UP);
                    }

                    // With no category data reported and no banner, there is nothing to pull, so
                    // the empty layout is hidden and pulling is disabled.
                    if (!refreshAll) {
                        if (!bannerShown) {
                            hideEmpty();
                            thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-fetches the category-list banner on pull-down, on retry and on login or logout. URL
     * choice and error handling match loadBannerData, but onAfter does not scroll, and when there
     * is neither category data nor a banner it also shows the network error layout.
     */
    private void refreshBanner() {
        String bannerUrl = null;
        switch (bannerIndex) {
            case 1:
                bannerUrl = AppConstants.bannerPersonalUrl;
                break;
            case 2:
                bannerUrl = AppConstants.bannerEnterpriseUrl;
                break;
            case 3:
                bannerUrl = AppConstants.bannerManualUrl;
                break;
            default:
                break;
        }

        Log.d(logTag, "load: url=  refreshBanner: " + bannerUrl);
        if (bannerUrl != null) {
            HttpClient.getInstance(getContext()).request(bannerUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    slidingPlayView.removeAllViews();
                    if (bannerShown) {
                        thirdCatagoryLayout.removeViewAt(0);
                    }
                    bannerShown = false;
                }

                @Override
                public void onResponse(Call call, String response) {
                    parseBanner(response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                    thirdCatagoryRefresh.onRefreshComplete();
                    if (!refreshAll) {
                        if (!bannerShown) {
                            showNetError();
                            hideEmpty();
                            thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                }
            });

        }
    }

    /**
     * Banner JSON arrives with its item array embedded as an escaped string. Removing every
     * backslash and the quotes around the array turns "paramValue":"[{\"cover\":\"a\"}]" into
     * "paramValue":[{"cover":"a"}], which JsonUtils can map to a list.
     */
    private void parseBanner(String jsonStr) {
        String bannerJson = jsonStr.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
        BannerBean bannerBean = JsonUtils.fromJson(bannerJson, BannerBean.class);
        // Success requires a parsed bean, a non-empty result and code "0000". Only the first
        // result entry's items are used.
        if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && "0000".equals(bannerBean.getCode())) {//0000成功
            if (bannerBean.getResult().get(0).getParamValue().size() > 0) {
                List<BannerBean.ResultItem.ParamValueItem> data = bannerBean.getResult().get(0).getParamValue();
                if (data != null) {
                    // Inserted once, at index 0 above the categories, 150 dp tall. At density 2.0
                    // the height is (int)(300 + 0.5) = 300 px; at 1.5 it is (int)(225 + 0.5) = 225
                    // px.
                    if (!bannerShown) {
                        float scale = getContext().getResources().getDisplayMetrics().density;
                        thirdCatagoryLayout.addView(slidingPlayView, 0, new ViewGroup.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * scale + 0.5f)));
                    }
                    // Pages are rebuilt on every successful parse, so a refresh replaces the old
                    // banner items in place.
                    fillBannerPlay(data);
                    bannerShown = true;
                }
            }
        } else {
            // A failed code or an empty result removes a banner that was shown, keeping
            // bannerShown in step with index 0.
            if (bannerShown) {
                thirdCatagoryLayout.removeViewAt(0);
            }
            bannerShown = false;
        }
    }

    /**
     * Stops playback, rebuilds one page per banner item and starts again. Each page opens the
     * item's detail on click. Its cover loads through Glide: on success the placeholder is hidden,
     * and on failure the placeholder shows the default picture and the cover view is hidden.
     */
    private void fillBannerPlay(List<BannerBean.ResultItem.ParamValueItem> playDatas) {
        slidingPlayView.stopPlay();
        slidingPlayView.removeAllViews();
        int size = playDatas.size();
        slidingPlayView.setNavHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < size; i++) {
            View playItemView = inflater.inflate(R.layout.play_view_item, null);
            final ImageView playImg = (ImageView) playItemView.findViewById(R.id.mPlayImage);
            final ImageView defaultImg = (ImageView) playItemView.findViewById(R.id.default_img);
            final BannerBean.ResultItem.ParamValueItem playData = playDatas.get(i);
            playImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplateDetailLauncher.launch(playData, getActivity(),secondCatagoryTitles, scene);
                }
            });
            // Glide.with(this) ties the load to the fragment's lifecycle, so requests stop along
            // with the fragment.
            Glide.with(this).load(playData.getCover()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    playImg.setImageBitmap(resource);
                    defaultImg.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable error) {
                    super.onLoadFailed(e, error);
                    defaultImg.setImageResource(R.drawable.defaultpic);
                    playImg.setVisibility(View.GONE);
                }
            });
            slidingPlayView.addView(playItemView);


        }
        slidingPlayView.startPlay();
    }

    /**
     * Pull-down or retry. Scene 1 drops the banner header and re-fetches the banner and page 1 in
     * parallel; loadRefreshBanner's onAfter ends the refresh indicator. Other scenes check
     * connectivity, then reload the banner and every category, ending the pull right away instead
     * of waiting for responses.
     */
    private void refreshData() {
        if (scene == 1) {
            Log.d(logTag, "refresh:scene == 1 ");
            bigRefreshing = true;
            recommendRecyclerView.removeHeaderViews();
            loadRefreshBanner();
            refreshRecycleData();
            recommendRecyclerView.setVisibility(View.VISIBLE);
            recommendRecyclerView.setLoadingMoreEnabled(true);
        } else {
            Log.d(logTag, "refresh:scene == 2 ");
            if (!AppUtils.isNetworkConnected(getContext())) {
                thirdCatagoryLayout.setVisibility(View.GONE);
                thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                recommendRecyclerView.setVisibility(View.GONE);
                recommendRecyclerView.removeHeaderViews();
                hideEmpty();
                showNetError();
            } else {
                refreshBanner();
                if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                    for (RecommedThirdCatagoryView catagoryView : thirdCatagoryViews) {
                        catagoryView.loadData();
                    }
                }

                thirdCatagoryRefresh.onRefreshComplete();

                // Sets the same retry behaviour as setupListeners again, so retry keeps calling
                // back into this method.
                netErrorRetryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideNetError();
                        showLoading();
                        thirdCatagoryLayout.setVisibility(View.VISIBLE);
                        refreshData();
                    }
                });

            }

        }
    }


    //加载更多推荐
    private void loadMoreThirdCatagory() {
        // Only the last category view is paged. The pull indicator ends at once, while the view's
        // own load finishes later and reports through onRefreshState.
        if (!AppUtils.isNetworkConnected(getContext())) {
            thirdCatagoryLayout.setVisibility(View.GONE);
            thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
            showNetError();
            hideEmpty();
        } else {
            if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                RecommedThirdCatagoryView catagoryView = thirdCatagoryViews.get(thirdCatagoryViews.size() - 1);
                Log.d(logTag, "load: showLoading");
                catagoryView.loadMore();
            }
            thirdCatagoryRefresh.onRefreshComplete();
        }
    }

    /**
     * Decodes numeric states from the last category view. The same codes are sent by
     * loadTemplates, which reports the list size and then -1 or -2 from onResponse, and -4 from
     * onAfter.
     */
    @Override
    public void onRefreshState(int itemCount, int pageCount) {
        if (AppConstants.enableLog) Log.d(logTag, "onRefresh: type=" + itemCount);
        // -2 means the last page: only pull-down stays enabled. -1 means more pages remain: both
        // directions are enabled.
        if (itemCount == -2) {
            thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (itemCount == -1) {
            thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (itemCount == -3) {
            refreshAll = false;
            if (!bannerShown) {
                hideEmpty();
                thirdCatagoryRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        } else if (itemCount == -4) {
            hideLoading();
            if (pageCount == 0 && bannerShown) {
                ScrollView refreshView = thirdCatagoryRefresh.getRefreshableView();
                refreshView.fullScroll(ScrollView.FOCUS_UP);
            }
        } else {
            // Any other value is taken as an item count. For example, 20 sets refreshAll to true,
            // so the banner callbacks stop disabling pulling.
            refreshAll = true;
            hideLoading();
        }
    }

    /**
     * Shows the loading layout and plays the loading GIF into promptImage.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.home_loading).asGif().into(promptImage);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppConstants.enableLog) Log.d(logTag, "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Snapshot of login state, taken from whether userId is empty. The login and logout
        // receivers compare against it to decide whether to refresh.
        if (!TextUtils.isEmpty(AppConstants.userId)) {
            loggedIn = true;
        } else {
            loggedIn = false;
        }

        if (AppConstants.enableLog) Log.d(logTag, "onResume login=" + loggedIn);

    }

    /**
     * Prepares the scene 1 grid. It creates a fresh templates list, enables pull and load-more,
     * starts the header banner request, sets the empty view and this fragment as pull listener,
     * keeps the dots in step with the pager, and sets up a 3-column staggered layout with the
     * template adapter and its click handling.
     */
    public void initRecyclerView(View v) {


        templates = new ArrayList<>();

        recommendRecyclerView.setPullRefreshEnabled(true);
        recommendRecyclerView.setLoadingMoreEnabled(true);
        recommendRecyclerView.setPullTipEnabled(false);
        recommendRecyclerView.setNestedScrollingEnabled(false);
        recommendRecyclerView.setFitsSystemWindows(true);

        // The banner request starts before the adapter is set. Its header is added only when the
        // response arrives.
        loadTopBanner();

        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recommendRecyclerView.setEmptyView(emptyView);


        recommendRecyclerView.setPullToRefreshListener(this);
        int spanCount = 3;
        // Maps the pager position to a dot with modulo bannerCount. For example, with 2 items
        // doubled to 4 images, position 48 shows image 48 % 4 = 0 and lights dot 48 % 2 = 0.
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // All dots are reset to grey first, so exactly one dot is white after each page
                // change.
                for (int i = 0; i < bannerCount; i++) {
                    bannerDots[i % bannerCount].setImageResource(R.drawable.greycircle);
                }
                bannerDots[position % bannerCount].setImageResource(R.drawable.whitecircle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Three columns in a vertical staggered grid; item heights can differ, so rows do not line
        // up.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recommendRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        templateAdapter = new TemplateRecyclerAdapter(getContext(), templates);
        recommendRecyclerView.setAdapter(templateAdapter);
        templateAdapter.setOnItemClickListener(new TemplateRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Adapter positions count header rows before the templates, and the offset is 2
                // while bannerLoop is true and 1 otherwise. With a banner, the first template at
                // position 2 maps to templates.get(0).
                TemplateData.ResultBean.TemplateDTOsBean template = null;
                if (bannerLoop) {
                    template = templates.get(position - 2);
                } else {
                    template = templates.get(position - 1);
                }
                Log.d(logTag, "position: " + position);
                if (template.getIs_vip_template() == 1) {
                    vipFlag = 1;
                } else {
                    vipFlag = 0;
                }
                // Orientation comes from a resolution string shaped "W*H". "720*1280" gives w 720
                // < h 1280, so index 2; "1920*1080" and "720*720" give index 1. Missing metadata
                // or a missing resolution also gives 1.
                String metadata = template.getMetadata();

                if (metadata != null) {
                    MetaData metaData = JsonUtils.fromJson(metadata, MetaData.class);
                    if (metaData != null) {
                        String resolution = metaData.getResolution();
                        if (resolution != null) {
                            String width = resolution.substring(0, resolution.indexOf("*"));
                            String height = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                            int w, h;
                            w = Integer.parseInt(width);
                            h = Integer.parseInt(height);
                            if (w > h || w == h) {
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
                // The detail activity reads these extras by key, so the keys, including
                // "reoslutionIndex" as spelled, must match the reader exactly.
                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                intent.putExtra("id", template.getId());
                intent.putExtra("cover", template.getCover());
                intent.putExtra("title", template.getTitle());
                intent.putExtra("desc", template.getDescription());
                intent.putExtra("tags", template.getTags());
                intent.putExtra("scene", scene);
                intent.putExtra("reoslutionIndex", resolutionIndex);
                intent.putExtra("is_vip_template", vipFlag);
                getContext().startActivity(intent);

            }
        });
    }

    /*下拉刷新*/
    @Override
    public void onRefresh() {
        // Pull-down on the grid. It rebuilds the banner header through loadTopBanner, which
        // creates a new image list, and reloads page 1. Load-more stays off until
        // refreshRecycleData's response turns it back on according to hasNextPage.
        Log.d(logTag, "onRefresh: 刷新 大片");
        bigRefreshing = true;
        recommendRecyclerView.removeHeaderViews();
        loadTopBanner();
        refreshRecycleData();
        recommendRecyclerView.setLoadingMoreEnabled(false);
    }

    /*上拉加载更多*/
    @Override
    public void onLoadMore() {
        // Offline, the grid is hidden and the network error is shown. Online, the page at
        // pageIndex is requested and appended.
        if (!AppUtils.isNetworkConnected(getContext())) {
            recommendRecyclerView.removeHeaderViews();
            recommendRecyclerView.setVisibility(View.GONE);
            showNetError();
            hideEmpty();
        } else {
            loadRecycleData();
        }
    }

    /**
     * Fetches the grid's banner into a new image list and builds the header. One item uses
     * StaticBannerAdapter with no timer. Two or three items are doubled into a LoopBannerAdapter,
     * and four or more are used once each; both loop cases start the 5-second tick and add
     * bannerView as a header.
     */
    private void loadTopBanner() {
        bannerImages = new ArrayList<>();
        String bannerUrl = null;

        switch (bannerIndex) {
            case 1:
                bannerUrl = AppConstants.bannerPersonalUrl;
                break;

            case 2:
                bannerUrl = AppConstants.bannerEnterpriseUrl;
                break;
            case 3:
                bannerUrl = AppConstants.bannerManualUrl;
                break;
            default:

                break;
        }

        Log.d(logTag, "load: url bannerUrl= " + bannerUrl);
        if (bannerUrl != null) {
            HttpClient.getInstance(getContext()).request(bannerUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.d(logTag, "load: url onError: ");
                    bannerShown = false;
                    bannerLoop = false;
                }

                @Override
                public void onResponse(Call call, String response) {
                    // A null handler means onDestroyView has run, so the late response is dropped
                    // before any view is touched.
                    if (bannerHandler == null) return;
                    bannerIndicatorLayout.setVisibility(View.VISIBLE);
                    bannerViewPager.setVisibility(View.VISIBLE);

                    String bannerJson = response.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
                    BannerBean bannerBean = JsonUtils.fromJson(bannerJson, BannerBean.class);
                    if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && "0000".equals(bannerBean.getCode())) {//0000成功
                        // An empty item list turns the loop off and removes the header, so no
                        // empty banner row is left in the grid.
                        bannerCount = bannerBean.getResult().get(0).getParamValue().size();
                        if (bannerCount > 0) {
                            bannerLoop = true;
                        } else {
                            bannerLoop = false;
                            recommendRecyclerView.removeHeaderViews();
                            return;
                        }
                        final List<BannerBean.ResultItem.ParamValueItem> data = bannerBean.getResult().get(0).getParamValue();
                        // The dots are rebuilt from scratch on each response to match the new item
                        // count.
                        bannerDots = new ImageView[bannerCount];
                        bannerIndicatorLayout.removeAllViews();
                        for (int i = 0; i < bannerCount; i++) {
                            // Stop if getActivity() returns null, because each dot and image below is built
                            // from it. This can happen when the response arrives late.
                            if (getActivity() == null) {
                                Log.d(logTag, "onResponse: getActivity()==null");
                                return;
                            }
                            bannerDots[i] = new ImageView(getActivity());
                            bannerDots[i].setImageResource(R.drawable.greycircle);
                            // Dots are a raw 15 by 15 pixels, while their margins are converted
                            // from dp. At density 2.0, the 5 dp bottom margin becomes 10 px.
                            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(15, 15);
                            indicatorParams.bottomMargin = dpToPx(getContext(), 5);
                            indicatorParams.rightMargin = dpToPx(getContext(), 3);
                            bannerDots[i].setLayoutParams(indicatorParams);
                            bannerIndicatorLayout.addView(bannerDots[i]);

                        }
                        if (getActivity() == null) return;
                        // The first dot starts white to match the first image, which is where
                        // setCurrentItem lands.
                        bannerDots[0].setImageResource(R.drawable.whitecircle);
                        if (data != null && data.size() > 0) {
                            //当banner条数为1时不轮播
                            if (data.size() == 1) {
                                // A single item needs no looping, so a one-page static adapter is
                                // used and no tick is posted.
                                final BannerBean.ResultItem.ParamValueItem param = data.get(0);
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                loadBannerImage(imageView, param);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TemplateDetailLauncher.launch(param, getActivity(),secondCatagoryTitles, scene);
                                    }
                                });
                                bannerImages.add(imageView);
                                StaticBannerAdapter staticBannerAdapter = new StaticBannerAdapter(bannerImages);
                                bannerViewPager.setAdapter(staticBannerAdapter);
                                recommendRecyclerView.addHeaderView(bannerView);

                            } else if (data.size() < 4) { //当banner条数小于4时条数翻倍轮播
                                // The loop adapter hands out the same ImageView for every position
                                // with the same remainder. Doubling two items to four (A, B, A, B)
                                // gives the current page and both neighbours that the ViewPager
                                // keeps alive distinct views.
                                for (int i = 0; i < data.size() * 2; i++) {
                                    final BannerBean.ResultItem.ParamValueItem param = data.get(i % data.size());
                                    ImageView imageView = new ImageView(getActivity());
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    loadBannerImage(imageView, param);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TemplateDetailLauncher.launch(param, getActivity(),secondCatagoryTitles, scene);
                                        }
                                    });
                                    bannerImages.add(imageView);
                                }
                                bannerPagerAdapter = new LoopBannerAdapter(bannerImages);
                                bannerViewPager.setAdapter(bannerPagerAdapter);
                                // Starts near position 50 at a multiple of the image count, so the
                                // first image shows and there are pages to swipe back to. For 4
                                // images, 50 % 4 = 2, so it starts at 48, which maps to image 0;
                                // for 5 images it starts at 50.
                                bannerViewPager.setCurrentItem(50 - 50 % bannerImages.size());
                                // Any tick already queued is removed before posting a new one, so
                                // only one auto-advance chain runs.
                                bannerHandler.removeMessages(100);
                                bannerHandler.sendEmptyMessageDelayed(100, 5000);
                                recommendRecyclerView.addHeaderView(bannerView);


                            } else { //4条及以上时正常轮播
                                Log.d(logTag, "onResponse: size>4");
                                // With four or more items each image is used once. Modulo over
                                // data.size() is then just i.
                                for (int i = 0; i < data.size(); i++) {
                                    final BannerBean.ResultItem.ParamValueItem param = data.get(i % data.size());
                                    ImageView imageView = new ImageView(getActivity());
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    loadBannerImage(imageView, param);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            TemplateDetailLauncher.launch(param, getActivity(),secondCatagoryTitles, scene);
                                        }
                                    });
                                    bannerImages.add(imageView);
                                }
                                bannerPagerAdapter = new LoopBannerAdapter(bannerImages);
                                bannerViewPager.setAdapter(bannerPagerAdapter);
                                bannerViewPager.setCurrentItem(50 - 50 % bannerImages.size());
                                bannerHandler.removeMessages(100);
                                bannerHandler.sendEmptyMessageDelayed(100, 5000);
                                recommendRecyclerView.addHeaderView(bannerView);
                            }
                        }
                    } else {
                        // A failed response turns the loop off and removes the header row.
                        bannerLoop = false;
                        recommendRecyclerView.removeHeaderViews();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                }
            });
        }
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 3.0 is (int)(15 + 0.5) = 15 px, and at 1.5 it
     * is (int)(7.5 + 0.5) = 8 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Banner reload for pull-down in scene 1. It builds like loadTopBanner but clears and refills
     * the existing bannerImages list instead of creating one, so loadTopBanner must have run
     * first. Its onAfter ends the grid's refresh indicator on success or error.
     */
    private void loadRefreshBanner() {
        String bannerUrl = null;
        switch (bannerIndex) {
            case 1:
                bannerUrl = AppConstants.bannerPersonalUrl;
                break;

            case 2:
                bannerUrl = AppConstants.bannerEnterpriseUrl;
                break;
            case 3:
                bannerUrl = AppConstants.bannerManualUrl;
                break;
            default:
                break;
        }

        Log.d(logTag, "load: url refreshbannerUrl= " + bannerUrl);
        if (bannerUrl != null) {
            HttpClient.getInstance(getContext()).request(bannerUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.d(logTag, "load: url onError: ");
                    bannerLoop = false;
                }

                @Override
                public void onResponse(Call call, String response) {
                    // Same late-response guard as loadTopBanner: nothing is touched after the view
                    // is gone.
                    if (bannerHandler == null) return;
                    bannerIndicatorLayout.setVisibility(View.VISIBLE);
                    bannerViewPager.setVisibility(View.VISIBLE);
                    String bannerJson = response.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
                    BannerBean bannerBean = JsonUtils.fromJson(bannerJson, BannerBean.class);

                    if (bannerBean != null && bannerBean.getResult() != null && !bannerBean.getResult().isEmpty() && "0000".equals(bannerBean.getCode())) {//0000成功
                        // Zero items only turns the loop off here. The header was already removed
                        // by the caller before this request.
                        int count = bannerBean.getResult().get(0).getParamValue().size();
                        bannerCount = count;
                        Log.d(logTag, "load: url urlsize= " + count);
                        if (count > 0) {
                            bannerLoop = true;
                        } else {
                            bannerLoop = false;
                            return;
                        }

                        final List<BannerBean.ResultItem.ParamValueItem> data = bannerBean.getResult().get(0).getParamValue();
                        if (data == null || data.size() <= 0) return;
                        bannerIndicatorLayout.removeAllViews();
                        bannerDots = new ImageView[count];
                        for (int i = 0; i < count; i++) {
                            // Dots are built only while the fragment is attached to an activity. A
                            // detached fragment is caught by the check after the loop.
                            if (getActivity() != null) {
                                bannerDots[i] = new ImageView(getActivity());
                                bannerDots[i].setImageResource(R.drawable.greycircle);

                                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(15, 15);
                                indicatorParams.bottomMargin = dpToPx(getContext(), 5);
                                indicatorParams.rightMargin = dpToPx(getContext(), 3);
                                bannerDots[i].setLayoutParams(indicatorParams);
                                bannerIndicatorLayout.addView(bannerDots[i]);

                            }

                        }
                        // bannerDots[0] exists only if the loop created it, which needs an
                        // activity, so this check also guards the next line.
                        if (getActivity() == null) return;
                        bannerDots[0].setImageResource(R.drawable.whitecircle);
                        // Clears the list the pager adapters hold before refilling it for the new
                        // response.
                        bannerImages.clear();
                        if (data.size() == 1) {
                            final BannerBean.ResultItem.ParamValueItem param = data.get(0);
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loadBannerImage(imageView, param);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TemplateDetailLauncher.launch(param, getContext(),secondCatagoryTitles, scene);
                                }
                            });
                            bannerImages.add(imageView);
                            StaticBannerAdapter staticBannerAdapter = new StaticBannerAdapter(bannerImages);
                            bannerViewPager.setAdapter(staticBannerAdapter);
                            recommendRecyclerView.addHeaderView(bannerView);
                        } else if (data.size() < 4) { //当banner条数小于4时条数翻倍轮播
                            for (int i = 0; i < data.size() * 2; i++) {
                                final BannerBean.ResultItem.ParamValueItem param = data.get(i % data.size());
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                loadBannerImage(imageView, param);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TemplateDetailLauncher.launch(param, getContext(),secondCatagoryTitles, scene);
                                    }
                                });
                                bannerImages.add(imageView);
                            }
                            bannerPagerAdapter = new LoopBannerAdapter(bannerImages);
                            bannerViewPager.setAdapter(bannerPagerAdapter);
                            bannerViewPager.setCurrentItem(50 - 50 % bannerImages.size());
                            bannerHandler.removeMessages(100);
                            bannerHandler.sendEmptyMessageDelayed(100, 5000);
                            recommendRecyclerView.addHeaderView(bannerView);

                        } else { //4条及以上时正常轮播
                            for (int i = 0; i < data.size(); i++) {
                                final BannerBean.ResultItem.ParamValueItem param = data.get(i % data.size());
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                loadBannerImage(imageView, param);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TemplateDetailLauncher.launch(param, getContext(),secondCatagoryTitles, scene);
                                    }
                                });
                                bannerImages.add(imageView);
                            }
                            bannerPagerAdapter = new LoopBannerAdapter(bannerImages);
                            bannerViewPager.setAdapter(bannerPagerAdapter);
                            bannerViewPager.setCurrentItem(50 - 50 % bannerImages.size());
                            bannerHandler.removeMessages(100);
                            bannerHandler.sendEmptyMessageDelayed(100, 5000);
                            recommendRecyclerView.addHeaderView(bannerView);

                        }
                    } else {
                        bannerLoop = false;
                    }

                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    recommendRecyclerView.setRefreshComplete();
                }
            });
        }
    }


    /**
     * INVISIBLE hides the loading layout but keeps its space, unlike the GONE used for the error
     * and empty layouts.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetError() {
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyLayout.setVisibility(View.GONE);
    }

    /*大图加载更多*/
    public void loadTemplates() {
        // Loads the next template page when no request is running. Instead of touching the grid's
        // footer, it reports progress through refreshListener's codes: the list size, then -1 or
        // -2, and -4 when finished.
        if (!loadingMore) {
            // For example, pageIndex 3 and pageSize 20 give a query ending in
            // "categoryId=<id>&pageIndex=3&pageSize=20". A null categoryId is sent as the text
            // "null".
            final String url = AppConstants.templatesByPageUrl + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
            Log.d(logTag, "load: url= laoddata=" + url);
            HttpClient.getInstance(getContext()).request(url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // An error empties the backing list and reports -3. The adapter is not
                    // notified here.
                    templates.clear();
                    if (refreshListener != null)
                        refreshListener.onRefreshState(-3, 1);
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    Log.d(logTag, "onBefore:showLoading ");
                    // Set before the request goes out, so a second pull-up while it is in flight
                    // is ignored.
                    loadingMore = true;
                }

                @Override
                public void onAfter() {
                    super.onAfter();

                    // Cleared on success or error, then -4 tells the listener that loading has
                    // finished.
                    loadingMore = false;
                    if (refreshListener != null)
                        refreshListener.onRefreshState(-4, 1);
                }

                @Override
                public void onResponse(Call call, String response) {
                    TemplateData data = JsonUtils.fromJson(response, TemplateData.class);
                    // Success needs both the expected desc text and code "0000". Any other
                    // response adds nothing and sends no page codes.
                    if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {    //0000成功
                        List<TemplateData.ResultBean.TemplateDTOsBean> pageTemplates = data.getResult().getTemplateDTOs();
                        int hasNextPage = data.getResult().getHasNextPage();

                        boolean lastPage = false;
                        // hasNextPage 0 marks the last page. Any other value means more pages
                        // remain.
                        if (hasNextPage == 0) lastPage = true;
                        if (pageTemplates != null) {
                            Log.d(logTag, "catagory size:" + pageTemplates.size());
                            // pageIndex advances only when the page returned a list, so a response
                            // without a list asks for the same page next time.
                            pageIndex++;
                            templates.addAll(pageTemplates);
                            templateAdapter.notifyDataSetChanged();
                            if (refreshListener != null)
                                refreshListener.onRefreshState(templates.size(), 1);
                        }

                        if (refreshListener != null) {
                            if (lastPage) {
                                refreshListener.onRefreshState(-2, 1);
                            } else {
                                refreshListener.onRefreshState(-1, 1);
                            }
                        }
                    }
                }

            });
        }
    }

    /*recycleview加载数据*/
    public void loadRecycleData() {
        // Requests the page at pageIndex and appends it to the grid. onAfter ends the refresh
        // indicator and hides loading whether the request succeeded or failed.
        String url = AppConstants.templatesByPageUrl + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        Log.d(logTag, "load: url= loadRecycle=" + url);
        HttpClient.getInstance(getContext()).request(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed next page keeps the pages shown and hides its footer; pulling up asks
                // for the same page again.
                if (pageIndex > 1) {
                    recommendRecyclerView.setLoadMoreComplete();
                    return;
                }
                templates.clear();
                templateAdapter.notifyDataSetChanged();
                recommendRecyclerView.setRefreshComplete();
                hideEmpty();
                showNetError();

            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {
                super.onAfter();
                recommendRecyclerView.setRefreshComplete();
                hideLoading();
                recommendRecyclerView.setisPull(false);
            }

            @Override
            public void onResponse(Call call, String response) {

                // The load-more footer is closed before parsing, so it closes even when the
                // response carries a failure code.
                recommendRecyclerView.setLoadMoreComplete();
                TemplateData data = JsonUtils.fromJson(response, TemplateData.class);
                if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {    //0000成功
                    List<TemplateData.ResultBean.TemplateDTOsBean> pageTemplates = data.getResult().getTemplateDTOs();
                    int hasNextPage = data.getResult().getHasNextPage();
                    boolean lastPage = false;
                    if (hasNextPage == 0) lastPage = true;
                    // Appends the page and enables load-more only when the server reports another
                    // page. For example, after page 2 arrives with hasNextPage 0, pageIndex
                    // becomes 3 and load-more is turned off.
                    if (pageTemplates != null) {
                        pageIndex++;
                        templates.addAll(pageTemplates);
                        templateAdapter.notifyDataSetChanged();
                        if (lastPage) {
                            recommendRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recommendRecyclerView.setLoadingMoreEnabled(true);
                        }

                    } else {
                        recommendRecyclerView.setLoadingMoreEnabled(false);
                        templateAdapter.notifyDataSetChanged();
                    }

                    // A successful response clears any earlier network error, even when the list
                    // is still empty.
                    hideNetError();
                    // An empty result after a load shows the empty layout.
                    if (templates.size() == 0) {
                        recommendRecyclerView.setLoadingMoreEnabled(false);

                        showEmpty();
                    } else {
                        hideEmpty();
                    }

                }
            }
        });
    }

    /*recycleview刷新数据*/
    public void refreshRecycleData() {
        // Always requests page 1 and replaces the list. Paging then continues from page 2.
        final String url = AppConstants.templatesByPageUrl + "categoryId=" + categoryId + "&pageIndex=" + 1 + "&pageSize=" + pageSize;
        Log.d(logTag, "load: url= refreshRecycle=" + url);
        HttpClient.getInstance(getContext()).request(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Unlike loadRecycleData, an error here clears the whole grid and shows the
                // network error, whatever was loaded before.
                templates.clear();
                templateAdapter.notifyDataSetChanged();
                recommendRecyclerView.setRefreshComplete();
                hideEmpty();
                showNetError();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }

            @Override
            public void onAfter() {
                super.onAfter();
                recommendRecyclerView.setRefreshComplete();
                hideLoading();
            }

            @Override
            public void onResponse(Call call, String response) {

                TemplateData data = JsonUtils.fromJson(response, TemplateData.class);
                if (data != null && "成功".equals(data.getDesc()) && "0000".equals(data.getCode())) {    //0000成功
                    List<TemplateData.ResultBean.TemplateDTOsBean> pageTemplates = data.getResult().getTemplateDTOs();
                    int hasNextPage = data.getResult().getHasNextPage();
                    boolean lastPage = false;
                    if (hasNextPage == 0) lastPage = true;
                    // A response without a list empties the grid, so stale templates are not left
                    // behind after a refresh.
                    if (pageTemplates == null) {
                        templates.clear();
                        templateAdapter.notifyDataSetChanged();
                    }
                    if (pageTemplates != null) {
                        // Page 1 has now been loaded, so the next load-more asks for page 2. For
                        // example, after pages 1 to 3 pageIndex was 4; a refresh sets it back to
                        // 2.
                        pageIndex = 2;
                        templates.clear();
                        templates.addAll(pageTemplates);
                        templateAdapter.notifyDataSetChanged();
                        if (lastPage) {
                            recommendRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recommendRecyclerView.setLoadingMoreEnabled(true);
                        }

                    } else {
                        recommendRecyclerView.setLoadingMoreEnabled(false);
                    }
                    hideNetError();
                    // No templates after the refresh shows the empty layout with load-more off.
                    if (templates.size() == 0) {
                        recommendRecyclerView.setLoadingMoreEnabled(false);
                        templates.clear();
                        templateAdapter.notifyDataSetChanged();
                        showEmpty();
                    } else {
                        hideEmpty();
                    }

                }
            }
        });
    }

    /**
     * Loads a banner cover into the given ImageView, skipping Glide's memory cache, so each build
     * fetches the image again from disk or the network. A failed load hides the view.
     */
    private void loadBannerImage(final ImageView iv, final BannerBean.ResultItem.ParamValueItem param) {
        Glide.with(this).load(param.getCover()).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {


            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                iv.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable error) {
                super.onLoadFailed(e, error);
                iv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pager adapter that shows each image once, in list order, with no looping.
     */
    class StaticBannerAdapter extends PagerAdapter {
        private List<ImageView> images;

        public StaticBannerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return images == null ? 0 : images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Pager adapter that repeats the images without end. The page count is Integer.MAX_VALUE, and
     * a page at position p shows image p % size.
     */
    class LoopBannerAdapter extends PagerAdapter {
        private List<ImageView> images;

        public LoopBannerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView serves every position with the same remainder, and it may also
            // still belong to an earlier pager. It is detached from any current parent first,
            // because adding a view that already has a parent throws.
            ImageView child = images.get(position % images.size());
            ViewParent viewParent = child.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.removeView(child);
            }
            container.addView(child);
            // Returns the view itself, so isViewFromObject can match pages by identity.
            return images.get(position % images.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (images != null) {
                container.removeView(images.get(position % images.size()));
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Refreshes the current scene when the login broadcast arrives, at most once per onResume.
     */
    class LoginReceiver extends BroadcastReceiver {

        /**
         * Private constructor; the receiver is created in setupListeners.
         */
        private LoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onReceive: login 推荐");
            // Only the login action is handled.
            if ("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE".equals(intent.getAction())) {
                intent.getBooleanExtra("login", false);

                // This acts only if loggedIn was false at the last onResume. Setting it afterwards
                // means a second login broadcast before the next onResume does not refresh again.
                if (loggedIn) return;
                // Scene 1 refresh matches onRefresh: the banner header is rebuilt and page 1
                // reloaded, with load-more off until the response.
                if (scene == 1) {        //推荐大片
                    Log.d(logTag, "onRefresh: 刷新模板大片界面");
                    bigRefreshing = true;
                    recommendRecyclerView.removeHeaderViews();
                    loadTopBanner();
                    refreshRecycleData();
                    recommendRecyclerView.setLoadingMoreEnabled(false);
                    loggedIn = true;
                } else {
                    Log.d(logTag, "onRefresh: 刷新人工定制");
                    // The category list reloads its banner and every category, as refreshData does
                    // when online, but without a connectivity check.
                    refreshBanner();
                    if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                        for (RecommedThirdCatagoryView catagoryView : thirdCatagoryViews) {
                            catagoryView.loadData();
                        }

                    }
                    thirdCatagoryRefresh.onRefreshComplete();
                    loggedIn = true;
                }
            }

        }
    }

    /**
     * Refreshes the current scene when the logout broadcast arrives, mirroring LoginReceiver.
     */
    class LogoutReceiver extends BroadcastReceiver {

        private LogoutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "onReceive: quit 推荐");
            // Only the logout action is handled.
            if ("com.iflytek.mea.video.ACTION_OUT_MESSAGE".equals(intent.getAction())) {
                intent.getBooleanExtra("quit", false);
                // This acts only while loggedIn is true, then sets it to false, so repeated logout
                // broadcasts refresh only once.
                if (!loggedIn) return;

                loggedIn = false;
                // Scene 1 rebuilds the banner header and reloads page 1. Other scenes reload the
                // banner and every category and then end the pull indicator.
                if (scene == 1) {        //推荐大片
                    Log.d(logTag, "onRefresh: quit刷新模板大片界面");
                    bigRefreshing = true;
                    recommendRecyclerView.removeHeaderViews();
                    loadTopBanner();
                    refreshRecycleData();
                    recommendRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    refreshBanner();
                    if (thirdCatagoryViews != null && thirdCatagoryViews.size() > 0) {
                        for (RecommedThirdCatagoryView catagoryView : thirdCatagoryViews) {
                            catagoryView.loadData();
                        }

                    }
                    thirdCatagoryRefresh.onRefreshComplete();
                }
            }

        }
    }

}
