/*
 * Fetches a category tree over HTTP and turns one top-level entry into a tabbed pager with one
 * child fragment per tab. onAttach reads the arguments, onActivityCreated binds the views, links
 * the TabLayout to the ViewPager and starts the request, and the response flows through
 * parseCategories into buildFragments. parseCategories fills the parallel id and title lists and,
 * for the recommend child, the third-level lists, which buildFragments then hands to the child
 * fragments. The mask, empty, network-error and loading layouts are switched to match each outcome
 * of the request, and the retry text runs the request again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Shows the second-level categories under one top-level category as tabs. The child whose name
 * matches the literal in parseCategories gets a HomeRecommendFragment with the third-level lists.
 * Every other child gets a CategoryRecycleFragment, the template grid of its id.
 */
public class CategoryTabFragment extends Fragment {

    private static final String LOG_TAG = CategoryTabFragment.class.getSimpleName();
    /**
     * Position in the top-level categoryDtos list, taken from the "i" argument; parseCategories
     * returns without touching any layout when it is not below the list size.
     */
    private int categoryIndex;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<String> thirdCategoryIds;
    private ArrayList<String> thirdCategoryNames;
    /**
     * Not read here except to pass it on to the recommend tab's HomeRecommendFragment.
     */
    private int bannerIndex;
    private View hitTips;
    private ImageView loadingImage;

    // 二级分类中“推荐”所在的位置
    private int recommendIndex = -1;
    /**
     * Stays 1 only when there are no arguments; a bundle without "scene" gives 0. Value 2 reveals
     * hitTips, and the value is appended to the categories URL and passed to every child tab.
     */
    private int scene = 1;
    private ArrayList<String> secondCategoryTitles = new ArrayList<>();
    private ArrayList<String> secondCategoryIds = new ArrayList<>();
    private View rootView;
    private List<Fragment> fragments;
    private LinearLayout emptyLayout;
    private LinearLayout netErrorLayout;
    private TextView retryText;
    private LinearLayout loadingLayout;
    /**
     * Tab selected after the pager is built; -1 (the default when the argument is absent) and 0
     * both leave the first tab selected.
     */
    private int popIndex;
    /**
     * Covers the content while connected and waiting; it is hidden on a request error or an empty
     * category list.
     */
    private View maskView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt without a default returns 0 for a missing key, so a missing "i" selects the
            // first category; popindex passes -1 so that an absent value can be told apart from
            // tab 0.
            categoryIndex = bundle.getInt("i");
            bannerIndex = bundle.getInt("bannerIndex");
            Log.d(LOG_TAG, "onAttach: " + bannerIndex);
            scene = bundle.getInt("scene");
            popIndex = bundle.getInt("popindex", -1);
            Log.d(LOG_TAG, "onAttach: " + scene);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the request callbacks and buildFragments touch the views, tabLayout and
        // viewPager set up by the first two calls, so the request must start last.
        bindViews(rootView);
        initTabViews();
        loadCategories();
    }

    private void bindViews(View rootView) {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        netErrorLayout = (LinearLayout) rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        maskView = rootView.findViewById(R.id.view);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_work_layout);
        loadingImage = (ImageView) rootView.findViewById(R.id.propt_img);
        hitTips = rootView.findViewById(R.id.hit_tips);
        // scene has already been set in onAttach, which runs before this method.
        if (scene == 2) {
            hitTips.setVisibility(View.VISIBLE);
        }
        // 无网络时显示网络错误布局
        if (!AppUtils.isNetworkConnected(getContext())) {
            maskView.setVisibility(View.INVISIBLE);
            netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            // The request is still sent when offline; a failure then shows the network-error
            // layout again through onError.
            maskView.setVisibility(View.VISIBLE);
        }

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error layout, shows the loading GIF and sends the same URL
                // again; parseCategories clears its lists, so a repeated success does not
                // duplicate tabs.
                netErrorLayout.setVisibility(View.GONE);
                showLoading();
                loadCategories();
            }
        });
    }

    private void loadCategories() {
        // scene is appended as is, e.g. scene 1 yields categoriesUrl followed by "1".
        String url = AppConstants.categoriesUrl + scene;
        // Both callbacks hide the loading view first. onError hides the mask and shows the
        // network-error layout, while onResponse parses even a response that later proves
        // unusable.
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                hideLoading();
                maskView.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, String response) {
                hideLoading();
                parseCategories(response);
            }
        });
    }

    private void parseCategories(String response) {
        BigMakerItem item = JsonUtils.fromJson(response, BigMakerItem.class);
        // A response counts as valid only when both the description literal and the code "0000"
        // match; anything else, including unparsable JSON that yields null, shows the empty
        // layout.
        if (item == null || !"成功".equals(item.getDesc()) || !"0000".equals(item.getCode())) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos = item.getResult().getCategoryDtos();
        if (categoryDtos == null || categoryDtos.size() == 0) {
            maskView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        int size = categoryDtos.size();
        if (categoryIndex >= size) {
            return;
        }

        Log.d(LOG_TAG, "parseBigmakerItem: categoryDtos=" + categoryDtos.size());
        // For example, categoryIndex 1 with three top-level entries takes the children of the
        // second entry.
        List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys = categoryDtos.get(categoryIndex).getChildCategorys();

        if (childCategorys == null || childCategorys.size() == 0) {
            maskView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        int count = childCategorys.size();
        Log.d(LOG_TAG, "parseBigmakerItem: childCategorys=" + count);
        // Ids are stored as strings. Ids and titles stay parallel by position, which
        // buildFragments relies on. They are cleared so a second parse does not append to them.
        secondCategoryIds.clear();
        secondCategoryTitles.clear();
        for (int i = 0; i < count; i++) {
            String name = childCategorys.get(i).getName();
            int id = childCategorys.get(i).getId();
            secondCategoryIds.add("" + id);
            secondCategoryTitles.add(name);
            // If several children carry this name, the last match wins because each match
            // overwrites recommendIndex.
            if ("推荐".equals(childCategorys.get(i).getName())) {
                recommendIndex = i;
                Log.d(LOG_TAG, "parseBigmakerItem: n=" + recommendIndex);
            }
        }

        if (recommendIndex != -1) {
            Log.d(LOG_TAG, "parseBigmakerItem:recommendIndex " + recommendIndex);
            // Third-level lists come only from the recommend child; when it has no children the
            // lists are left as they were, which is null on the first parse, and that is what the
            // recommend tab receives.
            List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX.ChildCategorysBean> thirdCategories = childCategorys.get(recommendIndex).getChildCategorys();
            if (thirdCategories != null && thirdCategories.size() > 0) {
                int childCount = thirdCategories.size();
                // The existing list instances are cleared and reused rather than replaced.
                if (thirdCategoryIds == null) {
                    thirdCategoryIds = new ArrayList<>();
                } else {
                    thirdCategoryIds.clear();
                }
                if (thirdCategoryNames == null) {
                    thirdCategoryNames = new ArrayList<>();
                } else {
                    thirdCategoryNames.clear();
                }
                Log.d(LOG_TAG, "parseBigmakerItem:三级标签的size= " + childCount);
                for (int j = 0; j < childCount; j++) {
                    String name = thirdCategories.get(j).getName();
                    thirdCategoryNames.add(name);
                    int id = thirdCategories.get(j).getId();
                    thirdCategoryIds.add("" + id);
                }
            }
        }
        buildFragments(secondCategoryTitles);
    }

    private void initTabViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        // Keeps two pages on each side of the current one alive, so switching to a nearby tab does
        // not rebuild it.
        viewPager.setOffscreenPageLimit(2);
        setupTabLayout();
    }

    private void setupTabLayout() {
        // Linked before the pager has an adapter; buildFragments sets the adapter, which supplies
        // the tab titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    }

    /**
     * Builds one child per title, and index i also selects secondCategoryIds.get(i), so list must
     * line up with secondCategoryIds.
     */
    private void buildFragments(List<String> list) {
        fragments = new ArrayList<Fragment>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            // Example: titles [A, recommend, C] with recommendIndex 1 give
            // CategoryRecycleFragment(id of A), HomeRecommendFragment, CategoryRecycleFragment(id
            // of C).
            if (recommendIndex != -1 && i == recommendIndex) {
                HomeRecommendFragment homeRecommendFragment = new HomeRecommendFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("thirdCatagoryIds", thirdCategoryIds);
                args.putStringArrayList("thirdCatagoryNames", thirdCategoryNames);
                args.putInt("bannerIndex", bannerIndex);
                args.putStringArrayList("secondCatagoryTitles", secondCategoryTitles);
                args.putInt("scene", scene);
                // The recommend tab gets its own second-level id as well as the full title list
                // and the third-level lists.
                args.putString("id", secondCategoryIds.get(recommendIndex));
                homeRecommendFragment.setArguments(args);
                fragments.add(homeRecommendFragment);
            } else {
                Bundle args = new Bundle();
                CategoryRecycleFragment categoryRecycleFragment = new CategoryRecycleFragment();
                args.putString("id", secondCategoryIds.get(i));
                args.putInt("scene", scene);
                categoryRecycleFragment.setArguments(args);
                fragments.add(categoryRecycleFragment);
            }
        }
        // The adapter is set only when there is at least one tab and the fragment is added; otherwise
        // the pager has no adapter.
        if (count > 0 && isAdded()) {
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, list);
            viewPager.setAdapter(pagerAdapter);
        }
        // Example: popIndex 3 selects the fourth tab; 0 is skipped because the pager already
        // starts there.
        if (popIndex != -1 && popIndex != 0) {
            viewPager.setCurrentItem(popIndex);
            Log.d(LOG_TAG, "initViewpager: popindex " + popIndex);
        }
    }


    /**
     * Pager adapter that keeps its pages attached and toggles them with show and hide transactions
     * instead of letting the base class detach them. getCount follows fragments, so titles must
     * have at least as many entries as fragments.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;
        private FragmentManager fragmentManager;

        public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class adds the fragment or reattaches it, and the show transaction makes it
            // visible again if destroyItem hid it earlier.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            // super.destroyItem is not called, so the fragment stays attached to the manager and
            // is only hidden.
            fragmentManager.beginTransaction().hide(fragment).commit();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // skipMemoryCache(true) stops Glide from reading or storing this GIF in its memory cache,
        // so the animation is decoded again each time loading is shown.
        Glide.with(this).load(R.drawable.home_loading).asGif().skipMemoryCache(true).into(loadingImage);
    }

    private void hideLoading() {
        // INVISIBLE keeps the layout's space, unlike the GONE used for the error layout.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

}
