/*
 * Builds the home screen fragment. It inflates the layout and binds its views, wires clicks that
 * open the draft, order, VIP, search and category screens, and fetches data over HTTP to fill the
 * screen. onCreateView binds the views and listeners, then checks the new-video dot and the VIP
 * state. onActivityCreated then either shows the network-error panel or requests the category
 * tags, the second-level titles and the child categories. Replies write shared fields such as
 * categoryDtos, childIds, childNames and secondTitles, and the child-category reply builds the
 * ViewPager pages and their TabLayout tabs from them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.HomeSearchActivity;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.PersonOrEnterpriseActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.iflytek.mea.vbgvideo.bean.CountBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.User;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Holds the views found by bindViews and the lists filled by the category replies. The view fields
 * are null until onCreateView has run, so the loaders and click handlers depend on that order.
 */
public class HomeFragment extends Fragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private float density;

    //viewpager
    private android.support.design.widget.TabLayout homeTabLayout;
    private ViewPager viewPager;
    /**
     * Top-level categories from the latest successful reply. Both loadChildCategories and
     * loadSecondCategories assign this field, so it holds whichever of those replies was handled
     * last.
     */
    private List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos;

    /**
     * Pages built by initViewPager, one per child-category title, in the same order as childNames
     * and childIds.
     */
    private List<Fragment> fragments;//fragment
    private View rootView;

    private LinearLayout titleLayout;
    private LinearLayout contentLayout;
    private TextView personTextView, enterpriseTextView;

    private LinearLayout tabContainer;
    private TextView[] tagViews;
    private ImageView draftImage, myOrderImage, vipImage;
    private TextView openVipText;

    private RelativeLayout netErrorLayout;

    private RelativeLayout loadingLayout;
    private EditText homeSearchEdit;//搜索框

    private ImageView searchImage;
    private ImageView newVideoDot;
    private TabLayout tabLayout;
    private ImageView promptImage;
    private View firstDivider, secondDivider;
    private TextView netErrTryText;

    /**
     * childNames and childIds grow in parallel, so index i of each refers to the same child of the
     * first category. initViewPager looks up childIds by title index.
     */
    private ArrayList<String> childNames = new ArrayList<>();
    private ArrayList<String> childIds = new ArrayList<>();
    /**
     * Child names of the second category, handed to every pager page under the
     * secondCatagoryTitles key.
     */
    private ArrayList<String> secondTitles = new ArrayList<>();

    //请求次级标签的场景，默认是3
    private int scene = 3;
    private int tagLimit = 4;

    /**
     * VIP state from the user-detail reply. A null vipId means no VIP; otherwise vipStartTime and
     * vipEndTime bound the active period and are compared with System.currentTimeMillis().
     */
    private String vipId;
    private long  vipStartTime, vipEndTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //选择layout
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        density = getContext().getResources().getDisplayMetrics().density;

        // bindViews must run before setListeners and the loaders, since they all use the view
        // fields it assigns.
        bindViews();

        // setListeners also shows the loading panel, so the animation is already running before
        // any request is sent.
        setListeners();

        //查看我的视频发布记录数
        refreshVideoCount();

        //查看vip信息
        loadVipDetail(getActivity());

        return rootView;
    }

    //查看我的视频发布记录数
    public void refreshVideoCount() {
        //判断登录状态
        if (TextUtils.isEmpty(AppConstants.userId)) {
            newVideoDot.setVisibility(View.INVISIBLE);
        } else {
            String videoCountUrl = AppConstants.newVideoCountUrl + AppConstants.userId + "&payFirst=1";
            HttpClient.getInstance(getActivity()).get(videoCountUrl, new StringCallback() {
                // On failure the dot keeps whatever visibility it already had.
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(TAG, "videoCount onSuccess:" + response);
                    //解析
                    CountBean countBean = JsonUtils.fromJson(response, CountBean.class);
                    if (countBean != null) {
                        String desc = countBean.getDesc();
                        // The dot changes only when the reply has a non-null desc and code "0000";
                        // any other reply leaves it unchanged.
                        if (desc != null && "0000".equals(countBean.getCode())) {
                            String result = countBean.getResult();
                            // A result of "0" hides the dot, and any other value, including null,
                            // shows it. For example, result "3" makes the dot visible.
                            if ("0".equals(result)) {
                                newVideoDot.setVisibility(View.INVISIBLE);
                            } else {

                                newVideoDot.setVisibility(View.VISIBLE);

                            }
                        }
                    }


                }

            });
        }
    }

    private void showNetError() {
        Log.d(TAG, "showNetErrorLayout: ");
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);

        // Loads the loading GIF into promptImage with Glide's memory cache skipped for this load.
        Glide.with(this).load(R.drawable.home_loading).asGif().skipMemoryCache(true).into(promptImage);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideNetError() {
        netErrorLayout.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // The connection is checked once here. When offline, both content areas are hidden and
        // only the error panel remains; its retry text reissues the requests.
        if (!AppUtils.isNetworkConnected(getContext())) {
            Log.d(TAG, "initView: isNetworkAvailable");
            contentLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            hideLoading();
            showNetError();
        } else {

            //设置标签
            loadCategoryTags();

            //次级标题
            loadSecondCategories();
            //加载viewpager数据
            loadChildCategories();
        }
    }

    /**
     * Looks up every view from rootView, so it must run after inflation in onCreateView. Each cast
     * throws ClassCastException if a layout id refers to a different view type.
     */
    private void bindViews() {
        myOrderImage = (ImageView) rootView.findViewById(R.id.my_orderimge);
        draftImage = (ImageView) rootView.findViewById(R.id.drag_tv);
        vipImage = (ImageView) rootView.findViewById(R.id.vip_img);
        openVipText = (TextView) rootView.findViewById(R.id.open_vip);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.tab_ll);
        homeTabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_home);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragmentviewpager);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.neterror);
        netErrTryText = (TextView) rootView.findViewById(R.id.net_err_try_tv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        promptImage = (ImageView) rootView.findViewById(R.id.propt_img);
        firstDivider = rootView.findViewById(R.id.view1);
        secondDivider = rootView.findViewById(R.id.view2);
        personTextView = (TextView) rootView.findViewById(R.id.persontv);
        enterpriseTextView = (TextView) rootView.findViewById(R.id.enterpricetv);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linlayout);
        homeSearchEdit = (EditText) rootView.findViewById(R.id.homesearch_et);
        searchImage = (ImageView) rootView.findViewById(R.id.searchimage);
        newVideoDot = (ImageView) rootView.findViewById(R.id.state_view);
    }

    private void setListeners() {
        //网络加载
        showLoading();

        //重新加载
        netErrTryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                retryLoad();
            }
        });
        // tabLayout refers to the same TabLayout as homeTabLayout; initViewPager works with
        // homeTabLayout.
        tabLayout = homeTabLayout;
        //开通vip
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConstants.userId)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.startLoginActivity(0);
                } else {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        openVipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConstants.userId)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.startLoginActivity(0);
                } else {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        //草稿箱页面
        draftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConstants.userId)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.startLoginActivity(0);
                } else {
                    Intent draftbox = new Intent();
                    draftbox.setClass(getActivity(), DraftBoxActvitiy.class);
                    getActivity().startActivity(draftbox);
                }
            }
        });
        //我的订单页面
        myOrderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(AppConstants.userId)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.startLoginActivity(0);
                } else {
                    Intent order = new Intent();
                    order.setClass(getActivity(), MyOrderActivity.class);
                    getActivity().startActivity(order);
                }
            }
        });

        //点击搜索框打开搜索页面
        homeSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "onTouch: ");
                    Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
                    getActivity().startActivity(intent);
                }

                return false;
            }
        });


    }


    /**
     * Requests the category list with suffix "1". When the reply has at least two categories,
     * initTags fills the person and enterprise labels; a failure or a shorter list hides the title
     * area.
     */
    public void loadCategoryTags() {

        //大图界面的url
        String url = AppConstants.categoriesUrl + "1";

        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On failure this callback hides the title and content areas but leaves the
                // loading panel as it is.
                Log.d(TAG, "onFailure: message:" + e.toString() + "," + e.getMessage());
                //异常情况隐藏设置标签区域
                titleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }


            @Override
            public void onResponse(Call call, String response) {
                hideLoading();
                BigMakerItem item = JsonUtils.fromJson(response, BigMakerItem.class);
                // The reply counts only when the desc equals "成功" and the code equals "0000".
                if (item != null && "成功".equals(item.getDesc()) && "0000".equals(item.getCode())) {
                    List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos = item.getResult().getCategoryDtos();
                    // At least two categories are required, because initTags reads indices 0 and
                    // 1.
                    if (categoryDtos != null && categoryDtos.size() > 1) {
                        //防止重复动态添加
                        titleLayout.removeAllViews();
                        initTags(categoryDtos);
                    } else {
                        //否则，不显示
                        titleLayout.setVisibility(View.GONE);
                    }
                } else {
                    //否则，不显示
                    titleLayout.setVisibility(View.GONE);
                }
            }


            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    //显示标签
    private void initTags(final List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos) {
        Log.d(TAG, "initTag: ");
        // Making the content layout visible here reverses the GONE set by an offline start or an
        // earlier failure.
        contentLayout.setVisibility(View.VISIBLE);
        tagViews = new TextView[categoryDtos.size()];
        firstDivider.setVisibility(View.VISIBLE);
        secondDivider.setVisibility(View.VISIBLE);
        final String personName = categoryDtos.get(1).getName();
        personTextView.setText(categoryDtos.get(1).getName());
        enterpriseTextView.setText(categoryDtos.get(0).getName());
        personTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网络是否正常
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    // If the index-1 name contains "个人", the person label opens index 0 and the
                    // enterprise label opens index 1; otherwise the mapping is swapped. For
                    // example, names [A, 个人X] make the person label pass cataIndex 0.
                    if (personName != null && personName.contains("个人")) {
                        openCategory(0);
                    } else {
                        openCategory(1);
                    }
                }
            }
        });

        enterpriseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网络是否正常
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    if (personName != null && personName.contains("个人")) {
                        openCategory(1);
                    } else {
                        openCategory(0);
                    }
                }


            }
        });
    }


    /**
     * Starts PersonOrEnterpriseActivity with the chosen index in the cataIndex extra.
     */
    private void openCategory(int cataIndex) {
        Intent intent = new Intent();
        intent.putExtra("cataIndex", cataIndex);
        intent.setClass(getActivity(), PersonOrEnterpriseActivity.class);
        getActivity().startActivity(intent);
    }

    //viewpager 数据源
    private void loadChildCategories() {
        //大图界面的url
        String url = AppConstants.categoriesUrl + "3";
        Log.d(TAG, "BIGMAKERITEM: " + url);
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "onFailure: message:" + e.toString() + "," + e.getMessage());
                // Only a failure of this request shows the error panel. Failures of the other two
                // category requests do not.
                hideLoading();
                showNetError();

            }


            @Override
            public void onResponse(Call call, String response) {
                hideLoading();
                //解析
                BigMakerItem item = JsonUtils.fromJson(response, BigMakerItem.class);
                if (item != null) {
                    String desc = item.getDesc();
                    if ("成功".equals(desc) && "0000".equals(item.getCode())) {
                        categoryDtos = item.getResult().getCategoryDtos();
                        if (categoryDtos != null && categoryDtos.size() != 0) {
                            int size = categoryDtos.size();
                            Log.d(TAG, "parseBigmakerItem: categoryDtos=" + size);

                            List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys = categoryDtos.get(0).getChildCategorys();
                            if (childCategorys != null && childCategorys.size() != 0) {
                                //拿到次级标签名
                                int childSize = childCategorys.size();
                                Log.d(TAG, "parseBigmakerItem: childCategorys=" + childSize);
                                // Names and ids are appended to the lists without clearing them
                                // first. Ids are stored as strings, so id 12 becomes "12".
                                for (int i = 0; i < childSize; i++) {
                                    String name = childCategorys.get(i).getName();
                                    int id = childCategorys.get(i).getId();
                                    childIds.add("" + id);
                                    childNames.add(name);
                                }
                                //显示viewpager
                                initViewPager(childNames);
                            }
                        }
                    }
                }
            }


            // onAfter hides the loading panel again once the callback has finished.
            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();

            }
        });
    }

    /**
     * Collects the child names of the second category (index 1). Failures and replies with fewer
     * than two categories are ignored and secondTitles stays as it was.
     */
    private void loadSecondCategories() {

        //大图2级界面的url
        String url = AppConstants.categoriesUrl + "1";
        Log.d(TAG, "BIGMAKERITEM: " + url);
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {


            }


            @Override
            public void onResponse(Call call, String response) {
                // This reply also hides the loading panel, even though it builds nothing visible
                // itself.
                hideLoading();
                //解析
                BigMakerItem item = JsonUtils.fromJson(response, BigMakerItem.class);
                if (item != null) {
                    String desc = item.getDesc();
                    if ("成功".equals(desc) && "0000".equals(item.getCode())) {
                        // This assignment overwrites the categoryDtos set by loadChildCategories,
                        // because both replies write the same field.
                        categoryDtos = item.getResult().getCategoryDtos();
                        if (categoryDtos != null && categoryDtos.size() > 1) {

                            List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys = categoryDtos.get(1).getChildCategorys();
                            if (childCategorys != null && childCategorys.size() != 0) {
                                //拿到次级标签名
                                int childSize = childCategorys.size();
                                Log.d(TAG, "parseBigmakerItem: childCategorys=" + childSize);
                                // secondTitles is cleared only after a non-empty child list has
                                // arrived, so a reply whose second category has no children keeps
                                // the previous titles.
                                secondTitles.clear();
                                for (int i = 0; i < childSize; i++) {
                                    String name = childCategorys.get(i).getName();
                                    secondTitles.add(name);
                                }
                            }
                        }
                    }
                }
            }


            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }


    /**
     * Creates one CategoryRecycleFragment per title and passes it the matching childIds entry,
     * scene and secondTitles through its arguments. childIds must have at least as many entries as
     * mTitles.
     */
    private void initViewPager(List<String> mTitles) {
        Log.d(TAG, "initViewpager: ");
        viewPager.setVisibility(View.VISIBLE);


        //创建fragment的集合
        fragments = new ArrayList<>();
        //循环创建fragment
        for (int i = 0, size = mTitles.size(); i < size; i++) {
            Bundle bundle = new Bundle();
            // Only the first page gets bannerHead true and bannerIndex 4; later pages get false
            // and 0. For example, three titles give bannerIndex 4, 0, 0.
            if (i == 0) {
                bundle.putInt("bannerIndex", 4);
                bundle.putBoolean("bannerHead", true);
            } else {
                bundle.putInt("bannerIndex", 0);
                bundle.putBoolean("bannerHead", false);
            }
            BaseRecycleFragment fragment = new CategoryRecycleFragment();
            bundle.putString("id", childIds.get(i));
            // Every page receives scene, which keeps its initial value of 3 because nothing in
            // this class assigns it.
            bundle.putInt("scene", scene);
            // The loop only logs the titles. Each page is given secondTitles as it stands when
            // this method runs.
            if (secondTitles != null && secondTitles.size() > 0) {
                for (int j = 0; j < secondTitles.size(); j++) {
                    Log.d(TAG, "initViewpager: " + secondTitles.get(j));
                }

            }
            bundle.putStringArrayList("secondCatagoryTitles", secondTitles);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // getChildFragmentManager ties the pages to this fragment rather than to the hosting
        // activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, mTitles);
        viewPager.setAdapter(adapter);

        homeTabLayout.setupWithViewPager(viewPager);//将tabLayout和ViewPager建立关联
        homeTabLayout.setTabMode(TabLayout.MODE_FIXED);//设置固定模式

    }

    //获取vip信息
    public void loadVipDetail(final Context context) {
        //获取vip详细信息
        Log.d(TAG, "getVipUserDetail: ");
        if (AppUtils.isNetworkConnected(context)) {
            new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {

                // user is written in doInBackground and read in onPostExecute of the same task
                // object.
                private User user = null;

                @Override
                public String doInBackground(String s) {
                    user = UserManager.getInstance(context).getCurrentUser();
                    return null;
                }

                @Override
                public void onPostExecute() {
                    // The open-VIP text is made visible before the VIP state is known; a later
                    // reply may hide it again.
                    openVipText.setVisibility(View.VISIBLE);
                    if (user != null) {
                        // The detail URL carries the user id, the account name and the account
                        // type as query parameters.
                        String detailUrl = AppConstants.userDetailUrl + user.getUserId() + "&account=" + user.getUserTypeName() + "&accountType=" + user.getType();
                        HttpClient.getInstance(context).get(detailUrl, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                if (AppConstants.enableLog) {
                                    Log.d("getUserDetail", "onError:" + e.getMessage());
                                }
                            }

                            @Override
                            public void onResponse(Call call, String response) {
                                LoginResponse loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
                                if (loginResponse != null) {
                                    String desc = loginResponse.getDesc();
                                    // Unlike the category replies, this reply is accepted on its
                                    // desc alone; the code is not checked.
                                    if (desc != null && desc.equals("成功")) {
                                        if (loginResponse.getResult() != null) {
                                            LoginResponse.Result result = loginResponse.getResult();
                                            if (result != null) {
                                                if (result.getiUserAccountDto() != null) {
                                                    // Besides the VIP state, a successful reply
                                                    // refreshes userId and the package start and end
                                                    // times in AppConstants; refreshVideoCount reads
                                                    // userId.
                                                    AppConstants.userId = result.getiUserAccountDto().getUserId();
                                                    AppConstants.packageEndTime = result.getiUserAccountDto().getPackageEndTime();
                                                    AppConstants.packageStartTime = result.getiUserAccountDto().getPackageStartTime();

                                                    vipId = result.getiUserAccountDto().getVipId();
                                                    vipStartTime = result.getiUserAccountDto().getVipStartTime();
                                                    vipEndTime = result.getiUserAccountDto().getVipEndTime();
                                                    //当前时间long

                                                    long currentTime = System.currentTimeMillis();
                                                    //判断是否开通vip，未开通则提示开通vip
                                                    if (vipId == null) {
                                                        openVipText.setText("开通VIP");
                                                        vipImage.setImageResource(R.drawable.homevip);
                                                    } else {
                                                        //vip有效期内
                                                        if (vipStartTime <= currentTime && vipEndTime >= currentTime) {
                                                            // formatDate uses the MM.dd pattern, so splitting on
                                                            // the dot yields the month. For example, month 3,
                                                            // day 5 formats as "03.05" and parses to 3.
                                                            String formatCurrent = formatDate(currentTime);
                                                            String currentMonth = formatCurrent.split("\\.")[0];
                                                            Log.d(TAG, "onResponse:s1= " + currentMonth);


                                                            String formatEnd = formatDate(vipEndTime);

                                                            String endMonth = formatEnd.split("\\.")[0];
                                                            Log.d(TAG, "onResponse:s1= " + currentMonth + ",s2=" + endMonth);
                                                            int current = Integer.parseInt(currentMonth);
                                                            int end = Integer.parseInt(endMonth);

                                                            Log.d(TAG, "onResponse:current= " + current + " end=" + end);
                                                            openVipText.setVisibility(View.GONE);
                                                            vipImage.setImageResource(R.drawable.homevip_select);
                                                        } else {
                                                            openVipText.setText("续费");
                                                            vipImage.setImageResource(R.drawable.homevip);
                                                        }

                                                    }
                                                }
                                                // The package discount is stored even when the
                                                // account part of the result is missing.
                                                if (result.getiBusinessPackageDto() != null) {
                                                    AppConstants.packageDiscount = result.getiBusinessPackageDto().getDiscount();

                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        //没有登录，直接置为未开通状态
                        openVipText.setText("开通VIP");
                        vipImage.setImageResource(R.drawable.homevip);
                    }
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgressUpdate(int i) {

                }
            }).execute(new String[]{"1"});
        }
    }

    /**
     * Formats epoch milliseconds as month and day using the default locale and time zone. For
     * example, month 9, day 7 gives "09.07".
     */
    public String formatDate(long time) {
        return new SimpleDateFormat("MM.dd").format(Long.valueOf(time));
    }


    /**
     * A pager adapter over a fixed fragment list whose pages are shown and hidden through
     * transactions instead of being detached.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;
        private FragmentManager fragmentManager;

        public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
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
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Each instantiation shows the fragment in its own committed transaction, which undoes
            // a hide from destroyItem.
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // destroyItem does not call super, so the fragment stays attached and is only hidden.
            // commitAllowingStateLoss lets this commit run even after state has been saved.
            Fragment fragment = fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();

        }

        /**
         * titles must have at least as many entries as fragments, since getCount is taken from
         * fragments.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Reissues the same three requests as onActivityCreated without rechecking the network. A
     * failure again reaches the error panel through loadChildCategories.
     */
    private void retryLoad() {
        loadCategoryTags();
        loadSecondCategories();
        loadChildCategories();

    }
}
