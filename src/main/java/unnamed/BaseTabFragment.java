/*
 * Hosts a tab bar over a view pager, with one CategoryRecycleFragment page per child category of
 * the first category in a BigMakerItem response. Results arrive through the BigMakerView
 * callbacks. showBigMakers fills the parallel tabIds and tabTitles lists and builds the pages,
 * while showError and onRequestFinished hide the loading layout. The error layout's retry calls
 * loadTabs, which subclasses override to issue the request again.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabFragment extends Fragment implements BigMakerView {
    protected View rootView;

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected RelativeLayout netErrorLayout;
    protected RelativeLayout loadingLayout;
    protected TextView retryText;
    protected ImageView promptImage;
    private final String tag = "BaseTabFragment";

    protected BigMakerModel presenter;
    protected List<Fragment> fragments;

    /**
     * Holds the tab labels, index-aligned with tabIds; showBigMakers clears and refills both.
     */
    protected ArrayList<String> tabTitles = new ArrayList<>();
    protected ArrayList<String> tabIds = new ArrayList<>();
    /**
     * Passed to every page as its "scene" argument, which selects that page's grid layout.
     */
    protected int scene = 3;
    protected int selectedIndex = 0;
    protected int lastIndex = 0;

    protected List<BigMakerItem.ResultBean.CategoryDtosBean> categories;
    protected int pageStep = 1;
    /**
     * Index of the child category whose name matches a fixed string; if no name matches, it keeps
     * its previous value (0 at first).
     */
    protected int recommendIndex = 0;


    /**
     * Switches to the first tab whose title equals tabName exactly. No match falls back to tab 0,
     * and an empty name does nothing. For example, with titles [A, B, C], "C" selects 2 and "D"
     * selects 0.
     */
    public void selectTab(String tabName){
        if(!TextUtils.isEmpty(tabName)){
            int n=0;
            for (int i=0;i<tabTitles.size();i++){
                if(!TextUtils.isEmpty(tabTitles.get(i))){
                    if(tabTitles.get(i).equals(tabName)){
                        n=i;
                        break;
                    }
                }
            }
            if(viewPager!=null){
                viewPager.setCurrentItem(n,false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basetab, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(tag, "onActivityCreated: ");

        // Offline, the pager and loading layout are hidden and the error layout shown; when
        // online, the loading layout stays until a callback hides it.
        if (!AppUtils.isNetworkConnected(getContext())) {
            Log.d(tag, "initView: isNetworkAvailable");
            viewPager.setVisibility(View.GONE);
            hideLoading();
            showNetError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Clears the presenter's view reference so late responses no longer reach this
            // fragment.
            presenter.detach();
        }
    }

    protected void initViews() {

        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_home);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragmentviewpager);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.neterror);
        retryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                loadTabs();
            }
        });
    }

    /** Requests the tabs again after a network error; tabs built locally need nothing. */
    protected void loadTabs() {
    }

    @Override
    public void showError() {
        hideLoading();
        Log.d(tag, "showErrorView: ");
        showNetError();
    }

    @Override
    public void showBigMakers(BigMakerItem bigMakerItem) {
        hideLoading();
        if (bigMakerItem != null && "\u6210\u529f".equals(bigMakerItem.getDesc()) && "0000".equals(bigMakerItem.getCode())) {
            categories = bigMakerItem.getResult().getCategoryDtos();
            if (categories == null || categories.size() == 0) {
                showError();
            } else {
                if (categories.size() != 0) {
                    Log.d(tag, "parseBigmakerItem: categoryDtos=" + categories.size());
                }
                List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys = categories.get(0).getChildCategorys();
                if (childCategorys == null || childCategorys.size() == 0) {
                    showError();
                } else {
                    int childCategorysCount = childCategorys.size();
                    // Cleared before refilling so that a repeated response does not add duplicate
                    // tabs.
                    tabIds.clear();
                    tabTitles.clear();
                    if (childCategorysCount != 0) {
                        Log.d(tag, "parseBigmakerItem: childCategorys=" + childCategorysCount);
                    }

                    for (int n = 0; n < childCategorysCount; n++) {
                        String name = childCategorys.get(n).getName();
                        int id = childCategorys.get(n).getId();
                        // The numeric id is stored as text because each page reads it with
                        // getString("id").
                        tabIds.add(id + "");
                        tabTitles.add(name);
                        if ("\u63a8\u8350".equals(childCategorys.get(n).getName())) {
                            recommendIndex = n;
                            Log.d(tag, "parseBigmakerItem: n=" + recommendIndex);
                        }
                    }
                    initViewPager(tabTitles);
                }
            }
        } else {
            showError();
        }
    }


    /**
     * Builds a new page list on each call, with one fragment per title that reads tabIds at the
     * same index, so titles must not be longer than tabIds. The local selectedIndex gives page 0
     * bannerIndex 4 and the others 0. Because bannerHead is false for all pages, no page builds a
     * banner view.
     */
    protected void initViewPager(List<String> titles) {
        Log.d(tag, "initViewpager: ");
        viewPager.setVisibility(View.VISIBLE);
        fragments = new ArrayList<>();
        int tabTitlesSize = titles.size();
        int selectedIndex = 0;
        for (int n = 0; n < tabTitlesSize; n++) {
            Bundle argument = new Bundle();
            if (n == selectedIndex) {
                argument.putInt("bannerIndex", 4);//设置为对应的banner广告
            } else {
                argument.putInt("bannerIndex", 0);//设置为默认无banner广告
            }
            BaseRecycleFragment recycleFragment = new CategoryRecycleFragment();
            argument.putString("id", tabIds.get(n));
            argument.putInt("scene", scene);
            argument.putBoolean("bannerHead", false);
            recycleFragment.setArguments(argument);
            fragments.add(recycleFragment);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onRequestFinished() {
        hideLoading();
    }


    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}
