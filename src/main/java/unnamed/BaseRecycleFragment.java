/*
 * Shows a paged list of templates in a pull-to-refresh recycler, optionally topped by a banner
 * header, and switches between loading, network-error and empty layouts. Arguments parsed in
 * onAttach set the category id, scene, banner choice and sort type. onCreateView then builds the
 * views and the presenter, and onActivityCreated checks the network and starts the first page
 * load. Every load goes through the presenter with a refresh flag. Results come back as
 * showLoadedView (append a page) or showRefreshedView (replace the list), followed by
 * finishLoadMore or finishRefresh. Subclasses build the request URLs from the shared categoryId,
 * pageIndex and pageSize fields.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.fragment.mvpfragment.BaseFragment;
import com.iflytek.mea.vbgvideo.pulltorefreshrecycle.PullToRefreshRecyclerView;
import com.iflytek.mea.vbgvideo.view.mvpviews.bannerview.ViewPageBannerViewImp;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleFragment extends BaseFragment implements TemplateListView,
        OnRefreshActionListener {
    private View rootView;
    private TemplateRecyclerAdapter adapter;

    private PullToRefreshRecyclerView recyclerView;
    private LinearLayout netErrorLayout, emptyLayout;
    private TextView retryText;
    private LinearLayout loadingLayout;
    private ImageView promptImage;

    /**
     * Created in onCreateView and detached in onDestroyView; loads and item clicks all go through
     * it.
     */
    private TemplateListPresenter presenter;

    /**
     * The same list instance is handed to the adapter in setupRecycler, so every change to it must
     * be followed by notifyDataSetChanged.
     */
    private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> templates;//推荐模板
    /**
     * Replaced by the argument list in parseArguments; Bundle returns null when that key is
     * absent.
     */
    private ArrayList<String> secondCategoryTitles = new ArrayList<>();

    /**
     * Picks bannerUrl in parseArguments; 0 or any value outside 1 to 4 leaves bannerUrl null, so
     * no banner view is built.
     */
    private int bannerIndex;
    private ViewPageBannerViewImp bannerView;
    String bannerUrl = null;
    private boolean refreshing = false;

    protected String categoryId;
    /**
     * Next page to request, starting at 1. It goes up by one after each appended page, is set to 2
     * after a refresh (page 1 is then loaded), and goes back to 1 on error.
     */
    protected int pageIndex = 1;
    /**
     * Items per page, put into both URLs by the subclass.
     */
    protected int pageSize = 20;
    protected String tagFlag;
    protected int sortType;
    private List<String> thirdCategoryIds;


    /**
     * Attaches the banner as a header once its data arrives and removes headers when it fails.
     * Refreshes reload the banner through this same listener.
     */
    private BannerLoadListener bannerListener = new BannerLoadListener() {
        @Override
        public void onBannerLoaded() {
            if (hasBannerHead && bannerView != null) {
                isBannerShown = true;
                // initViews already added the banner as a header, so this check keeps a second
                // copy out of the header list.
                if (!recyclerView.getHeaderViews().contains(bannerView)) {
                    recyclerView.addHeaderView(bannerView);
                }
            }
        }

        @Override
        public void onBannerFailed() {
            isBannerShown = false;
            // Removes every header view, not only the banner.
            recyclerView.removeHeaderViews();
        }

        @Override
        public void onBannerFinished() {

        }

    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerView != null) {
            bannerView.release();
        }
        presenter.detach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so initViews already sees hasBannerHead and bannerUrl when it
        // decides whether to build the banner.
        parseArguments(getArguments());
        Log.d("RecycleFragment", "onAttach: " + scene);
    }

    /**
     * Missing keys fall back to Bundle defaults (0, false or null). Callers must use these exact
     * key strings, as BaseTabFragment.initViewPager does for "bannerIndex", "id", "scene" and
     * "bannerHead".
     */
    protected void parseArguments(Bundle args) {
        if (args != null) {
            thirdCategoryIds = args.getStringArrayList("thirdCatagoryIds");
            secondCategoryTitles = args.getStringArrayList("secondCatagoryTitles");
            bannerIndex = args.getInt("bannerIndex");
            scene = args.getInt("scene");
            categoryId = args.getString("id");
            Log.d("RecycleFragment", "saveArgument: tag/category id=" + categoryId);
            hasBannerHead = args.getBoolean("bannerHead");
            sortType = args.getInt("sortType");
            tagFlag = args.getString("tagflag");
            Log.d("RecycleFragment", "saveArgument: tagflag=" + tagFlag);
            switch (bannerIndex) {
                case 0://默认无广告
                    break;
                case 1://个人版首页广告
                    bannerUrl = AppConstants.bannerPersonalUrl;
                    break;
                case 2://企业版首页广告
                    bannerUrl = AppConstants.bannerEnterpriseUrl;
                    break;
                case 3://说明页广告
                    bannerUrl = AppConstants.bannerManualUrl;
                    break;
                case 4://小挂件首页广告
                    bannerUrl = AppConstants.bannerUrl;
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle, container, false);
        // The views must exist before the presenter is created and before onActivityCreated
        // touches recyclerView and retryText.
        initViews();
        // Created here so it exists before onActivityCreated starts the first load.
        presenter = new TemplateListPresenterImp(this, getContext());
        return rootView;
    }

    private void initViews() {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        recyclerView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.biamake_recommend);

        // A banner is built only when both a header is requested and a URL was chosen. It is added
        // as a header at once, so it takes a list position even before its data loads.
        if (hasBannerHead && bannerUrl != null) {
            bannerView = new ViewPageBannerViewImp(getContext(), scene);
            bannerView.loadBanner(bannerUrl, bannerListener);
            recyclerView.addHeaderView(bannerView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("RecycleFragment", "load: url:onActivityCreated ");
        // This only shows the error layout; initData below still issues the first load while
        // offline.
        initNetworkState();//网络监测
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is judged solely by AppConstants.userId being non-empty.
        if (!TextUtils.isEmpty(AppConstants.userId)) {
            isLogin = true;
        } else {
            isLogin = false;
        }
        if (AppConstants.enableLog) {
            Log.d("RecycleFragment", "onResume login=" + isLogin);
        }
    }

    private void initData() {
        Logger.d("RecycleFragment", "scene:" + scene);
        initContent();
    }

    private void initNetworkState() {
        // When offline, the list is hidden while the error layout shows; refreshAll makes it
        // visible again.
        if (!AppUtils.isNetworkConnected(getContext())) {//若无网络,显示网络异常
            recyclerView.setVisibility(View.GONE);
            showNetError();
        }
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the error layout for the loading animation, then reloads page 1 and
                // the banner.
                hideNetError();
                showLoading();
                refreshAll();
            }
        });
    }


    private void initContent() {
        setupRecycler(rootView);
        loadData();
    }

    /**
     * Configures pull-to-refresh, registers this fragment as the refresh/load-more listener, and
     * binds a fresh templates list to a new adapter. Scene 2 gets a two-column grid; every other
     * scene gets a three-column staggered grid.
     */
    public void setupRecycler(View rootView) {
        // Must be allocated before the adapter is constructed, since the adapter keeps this list.
        templates = new ArrayList<>();
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullTipEnabled(false);
        recyclerView.setRefreshLimitHeight(100);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFitsSystemWindows(true);
        // Routes pulls to onRefresh and scrolling past the end to onLoadMore.
        recyclerView.setPullToRefreshListener(this);
        if (scene == 2) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        adapter = new TemplateRecyclerAdapter(getContext(), templates);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TemplateRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions run ahead of the template list by the refresh row and the
                // header views, the banner too while it is loading. For example, position 3 with
                // the banner maps to templates[1].
                TemplateData.ResultBean.TemplateDTOsBean template = templates.get(position - 1 - recyclerView.getHeaderViews().size());
                Log.d("RecycleFragment", "position: " + position);
                if (presenter != null) {
                    presenter.openTemplateDetail(template, scene);
                }
            }
        });
    }

    /**
     * Used only by the retry button. Unlike the pull-refresh paths, it keeps load-more enabled and
     * makes the recycler visible again after an offline hide.
     */
    private void refreshAll() {
        Log.d("RecycleFragment", "refresh:scene == 1 ");
        refreshing = true;
        if (bannerView != null && hasBannerHead) {
            bannerView.loadBanner(bannerUrl, bannerListener);
        }
        refreshData();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLoadingMoreEnabled(true);
    }

    /**
     * Same steps as onRefresh, but also clears isLogin (onRefreshQuit sets it to true instead).
     * The headers are removed first, and onBannerLoaded puts the banner back once the reload
     * succeeds.
     */
    public void onPullRefresh(int scene) {
        Log.d("RecycleFragment", "onRefresh: 刷新模板大片界面");
        refreshing = true;
        recyclerView.removeHeaderViews();
        if (bannerView != null && hasBannerHead) {
            bannerView.loadBanner(bannerUrl, bannerListener);
        }
        refreshData();
        // Load-more stays off while page 1 is reloading; showRefreshedView turns it back on when
        // another page exists.
        recyclerView.setLoadingMoreEnabled(false);
        isLogin = false;
    }

    public void onRefreshQuit(int scene) {
        Log.d("RecycleFragment", "onRefresh: quit刷新模板大片界面");
        refreshing = true;
        recyclerView.removeHeaderViews();
        if (bannerView != null && hasBannerHead) {
            bannerView.loadBanner(bannerUrl, bannerListener);
        }
        refreshData();
        recyclerView.setLoadingMoreEnabled(false);
        isLogin = true;
    }

    @Override
    public void onRefresh() {
        Log.d("RecycleFragment", "onRefresh: 刷新 大片");
        refreshing = true;
        recyclerView.removeHeaderViews();
        if (bannerView != null && hasBannerHead) {
            bannerView.loadBanner(bannerUrl, bannerListener);
        }
        refreshData();
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void onLoadMore() {
        if (!AppUtils.isNetworkConnected(getContext())) {
            recyclerView.removeHeaderViews();
            recyclerView.setVisibility(View.GONE);
            showNetError();
        } else {
            loadData();
        }
    }

    /**
     * The refresh URL is sent with refresh=true and its result replaces the list, so it should
     * address the first page.
     */
    public abstract String buildRefreshUrl(String tagFlag);

    /**
     * The load URL is sent with refresh=false and its result is appended, so it should address the
     * page in pageIndex.
     */
    public abstract String buildLoadUrl(String tagFlag);

    /**
     * refresh=true makes the presenter route the result to showRefreshedView and then
     * finishRefresh.
     */
    public void refreshData() {
        String url = buildRefreshUrl(tagFlag);
        Log.d("RecycleFragment", "refresh: url=" + " loadRecycle=" + url);
        presenter.loadTemplates(url, getContext(), true);//加载模板大片界面recycleView
    }

    /**
     * refresh=false routes the result to showLoadedView and then finishLoadMore.
     */
    public void loadData() {
        String url = buildLoadUrl(tagFlag);
        Log.d("RecycleFragment", "load: url=" + " loadRecycle=" + url);
        presenter.loadTemplates(url, getContext(), false);//加载模板大片界面recycleView
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Glide decodes the drawable as an animated GIF into the prompt image.
        Glide.with(this).load(Integer.valueOf(R.drawable.home_loading)).
                asGif().into(promptImage);
    }

    private void hideLoading() {
        // INVISIBLE keeps the layout's space, unlike the GONE used for the error and empty
        // layouts.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showNetError() {
        Logger.d("RecycleFragment", "----showNetErrorLayout");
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


    @Override
    public void showErrorView() {
        Logger.d("RecycleFragment", "-----showErrorView");
        // Stops the refresh indicator so a failed pull does not stay spinning.
        recyclerView.setRefreshComplete();
        // Clears the list so stale templates are not shown under the error layout; the next load
        // starts again from page 1.
        templates.clear();
        pageIndex = 1;
        adapter.notifyDataSetChanged();
        showNetError();
    }

    @Override
    public void showLoadedView(TemplateData templateData) {
        Logger.d("RecycleFragment", "-----loadNormalView");
        recyclerView.setLoadMoreComplete();
        if (templateData != null && "\u6210\u529f".equals(templateData.getDesc()) && "0000".equals(templateData.getCode())) {
            List<TemplateData.ResultBean.TemplateDTOsBean> tmpTemplates = templateData.getResult().getTemplateDTOs();//实际加载的模板
            boolean isLastPage;
            if (templateData.getResult().getHasNextPage() == 0) {
                isLastPage = true;
            } else {
                isLastPage = false;
            }
            Logger.d("RecycleFragment", "NEXT PAGET  " + isLastPage);
            if (tmpTemplates != null) {
                pageIndex++;
                templates.addAll(tmpTemplates);
                adapter.notifyDataSetChanged();
                if (isLastPage) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
            } else {
                // A null page list appends nothing and does not advance pageIndex.
                recyclerView.setLoadingMoreEnabled(false);
                adapter.notifyDataSetChanged();
                showEmpty();
            }
            // Checked against the whole list, so an empty first page shows the empty layout, while
            // an empty later page keeps the earlier items.
            if (templates.size() == 0) {
                recyclerView.setLoadingMoreEnabled(false);
                showEmpty();
            } else {
                hideEmpty();
                hideNetError();
            }
        } else {
            // A null or unsuccessful response leaves the list untouched and only shows the error
            // layout.
            showNetError();
        }
    }

    @Override
    public void showRefreshedView(TemplateData templateData) {
        Logger.d("RecycleFragment", "-----refreshNormalView");
        recyclerView.setLoadMoreComplete();
        if (templateData != null && "\u6210\u529f".equals(templateData.getDesc()) && "0000".equals(templateData.getCode())) {
            List<TemplateData.ResultBean.TemplateDTOsBean> tmpTemplates = templateData.getResult().getTemplateDTOs();//实际加载的模板
            boolean isLastPage;
            if (templateData.getResult().getHasNextPage() == 0) {
                isLastPage = true;
            } else {
                isLastPage = false;
            }
            // With no page list in a successful response, the old items are cleared rather than
            // kept.
            if (tmpTemplates == null) {
                templates.clear();
                adapter.notifyDataSetChanged();
            }
            if (tmpTemplates != null) {
                pageIndex = 2;
                templates.clear();
                templates.addAll(tmpTemplates);
                adapter.notifyDataSetChanged();
                if (isLastPage) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
            } else {
                recyclerView.setLoadingMoreEnabled(false);
                showEmpty();
            }
            // A successful refresh always removes the error layout, even when the list ends up
            // empty.
            hideNetError();
            if (templates.size() == 0) {
                recyclerView.setLoadingMoreEnabled(false);
                showEmpty();
            } else {
                hideEmpty();
                hideNetError();
            }
        } else {
            showNetError();
        }
    }

    @Override
    public void finishLoadMore() {
        // Called after every load-more request, success or error, so the indicators stop in both
        // cases.
        recyclerView.setRefreshComplete();
        hideLoading();
        recyclerView.setisPull(false);
    }

    @Override
    public void finishRefresh() {
        // Called after every refresh request, including the retry path that showed the loading
        // layout.
        recyclerView.setRefreshComplete();
        hideLoading();
    }

}
