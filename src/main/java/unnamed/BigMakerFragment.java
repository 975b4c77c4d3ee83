/*
 * Shows a category screen for one scene. It reads the scene number and an optional second-category
 * name from its arguments, fetches the category list over HTTP, and builds one CategoryTabFragment
 * and one text tab for each top-level category. While the request runs, a GIF loading view is
 * shown; a failure or a rejected reply shows the error layout, and an empty list shows the empty
 * layout. onAttach fills scene and secondCategory before onActivityCreated wires the views and
 * sends the request, so the URL and the child arguments use those values. The tabs and
 * switchFragment share fragments and currentIndex.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.BigMakerItem;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BigMakerFragment extends Fragment{

    private static final String TAG = BigMakerFragment.class.getSimpleName();

    private LinearLayout loadingLayout;
    private ImageView promptImage;

    private LinearLayout netErrorLayout;
    private TextView retryText;

    private LinearLayout emptyLayout;
    private ImageView myOrderImage;

    /**
     * Index into fragments of the child now shown. switchFragment reads it to know which child to
     * hide, so it starts at 0 to match the child that parsing adds first.
     */
    private int currentIndex = 0;

    private ImageView draftImage;
    private ImageView vipImage;
    private TextView openVipText;

    private View rootView;
    private TextView titleText;

    /**
     * Child-category name taken from the arguments. When a child of a category has exactly this
     * name, that child's position is passed on as popindex; null leaves popindex at 0.
     */
    public String secondCategory;

    /**
     * Read by initTabs. When type is 1, the title shows title and selectedIndex is switched to;
     * any other type shows category names.
     */
    public int selectedIndex;
    public int type;
    public String title;
    /**
     * Position of the matching child within the current category, reset to 0 before each category
     * is scanned.
     */
    private int popIndex;
    /**
     * Scratch lists that are cleared and refilled for each category while the reply is parsed.
     */
    private ArrayList<String> childNames = new ArrayList<>();
    private ArrayList<String> childIds = new ArrayList<>();

    /**
     * Server category list; its order sets both the fragments order and the tab order, so index i
     * means the same category in both.
     */
    private List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos;
    private List<Fragment> fragments;
    private int scene = 1;

    private TextView[] tabViews;
    private int tabOffset, tabStart, tabCursor;
    /**
     * Chosen per category in parsing and passed to the child as bannerIndex.
     */
    private int bannerIndex = -1;
    /**
     * Screen density, used to turn 30 dp into pixels for the tab margins.
     */
    private float density;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "scene" replaces
            // the default 1 with 0.
            scene = bundle.getInt("scene");
            secondCategory =bundle.getString("secondcategory");
                Log.d(TAG, "onAttach: secondcategory ="+secondCategory);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_big_make2, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because the click wiring and showLoading use the fields it
        // fills.
        initViews(rootView);
        initDraftBoxClick();
        showLoading();
        requestCategories();
        myOrderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Without a user id, the login screen opens with argument 1 and the order
                    // screen does not open.
                    if (TextUtils.isEmpty(AppConstants.userId)) {
                        ((MainActivity)getActivity()).startLoginActivity(1);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyOrderActivity.class);
                    getActivity().startActivity(intent);
            }
        });
    }


    /**
     * Binds the layout views, hides the header buttons and reads the display density. It must run
     * before any show or hide helper, because those use the layout fields set here.
     */
    private void initViews(View view) {
        myOrderImage = (ImageView) view.findViewById(R.id.my_orderimge);
        draftImage = (ImageView) view.findViewById(R.id.drag_tv);
        vipImage = (ImageView) view.findViewById(R.id.vip_img);
        openVipText = (TextView) view.findViewById(R.id.open_vip);
        titleText =(TextView)view.findViewById(R.id.title_tv);
        vipImage.setVisibility(View.GONE);
        vipImage.setVisibility(View.GONE);
        draftImage.setVisibility(View.GONE);
        myOrderImage.setVisibility(View.GONE);
        openVipText.setVisibility(View.GONE);

        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_work_layout);
        promptImage = (ImageView) view.findViewById(R.id.propt_img);

        netErrorLayout = (LinearLayout) view.findViewById(R.id.net_error_layout);
        retryText = (TextView) view.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        density = getContext().getResources().getDisplayMetrics().density;

        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network check comes first, so an offline user gets the toast even when not
                // logged in.
                if (!AppUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(AppConstants.userId)) {
                        ((MainActivity)getActivity()).startLoginActivity(1);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Retry goes back to the loading state and sends the same request again; it also calls
        // AppUtils.checkUpdate.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                requestCategories();
                AppUtils.checkUpdate(getContext());
            }
        });
    }

    public void requestCategories() {
        // The scene number is appended to the base URL; scene 2 gives categoriesUrl followed by
        // "2".
        final String url = AppConstants.categoriesUrl+scene;
        Log.d(TAG, "BIGMAKERITEM: "+url);

        HttpClient.getInstance(getActivity()).get(url, new StringCallback(){
            @Override
            public void onResponse(Call call, String response) {
                // A reply that comes after the fragment has left its activity is dropped.
                if (isAdded()) parseResponse(call,response);
            }

            @Override
            public void onError(Call call, Exception e) {
                // The loading view is hidden by onAfter, not here; this path only shows the error
                // view.
                Log.d(TAG, "onFailure: message:" + e.toString() + "," + e.getMessage());
                //请求失败回调
                showNetError();
            }

            public void parseResponse(Call call,String response) {
                //请求成功回调
                parseBigMakerItem(response);
            }

            // Runs after the reply or the error, so the loading view is hidden on both paths.
            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }
        });

    }

    /**
     * Turns the reply JSON into one CategoryTabFragment per category. Each gets the arguments
     * scene, i, bannerIndex and, when the category has children, popindex. The first fragment is
     * added at once, and switchFragment adds the others the first time they are chosen.
     */
    private void parseBigMakerItem(String json) {
        Log.d(TAG, "parseBigmakerItem: 解析开始");
        BigMakerItem item = JsonUtils.fromJson(json,BigMakerItem.class);
        // A reply is accepted only when desc is "成功" and code is "0000". Any other reply, or JSON
        // that does not parse, shows the error view with its retry.
        if (item != null && "成功".equals(item.getDesc()) && "0000".equals(item.getCode())) {
            categoryDtos = item.getResult().getCategoryDtos();
            if(categoryDtos!=null&&!categoryDtos.isEmpty()){
                fragments = new ArrayList<>();
                Log.d(TAG, "parseBigmakerItem: initFragment(categoryDtos);"+categoryDtos.size());

                for(int i=0;i<categoryDtos.size();i++)
                {

                    // For scene 1, a name containing "个人" gives 1, one containing "企业" gives 2,
                    // and any other gives 1; every other scene gives 3. Example: scene 2 sets 3
                    // for every category.
                    if (scene==1){
                        if (categoryDtos.get(i).getName().contains("个人"))
                        {bannerIndex=1;}
                    else if(categoryDtos.get(i).getName().contains("企业")){bannerIndex=2;}
                    else {bannerIndex=1;}}
                    else {bannerIndex=3;}


                    CategoryTabFragment categoryTabFragment = new CategoryTabFragment();
                    // A new bundle is made for each category, so each child keeps its own values.
                    Bundle bundle=new Bundle();
                    bundle.putInt("scene",scene);
                    //扫描子列表
                    childNames.clear();
                    childIds.clear();
                    // The reset stops a match found in the previous category from carrying over.
                    popIndex = 0;
                    List<BigMakerItem.ResultBean.CategoryDtosBean.ChildCategorysBeanX> childCategorys= categoryDtos.get(i).getChildCategorys();
                    if(childCategorys!=null&&childCategorys.size()>0){

                        int len = childCategorys.size();
                        // If several children share the secondCategory name, the last one wins
                        // because popIndex is overwritten. Example: children A, B, C with
                        // secondCategory "B" give popindex 1.
                        for (int j=0;j<len;j++){
                            childIds.add(childCategorys.get(j).getId()+"");
                            childNames.add(childCategorys.get(j).getName());

                        String name= childCategorys.get(j).getName();
                            if (secondCategory!=null){
                                Log.d(TAG, "parseBigmakerItem:secondcategory= "+secondCategory);
                                if (secondCategory.equals(name)){
                                    popIndex=j;Log.d(TAG, "popindex: j="+j);
                                }
                            }


                        }
                        // Set only when the category has children; otherwise the key is absent
                        // from the bundle.
                        bundle.putInt("popindex",popIndex);
                        Log.d(TAG, "popindex: "+popIndex);
                    }
                    // The category's position, matching its index in categoryDtos and fragments.
                    bundle.putInt("i",i);
                    bundle.putInt("bannerIndex",bannerIndex);

                    categoryTabFragment.setArguments(bundle);
                    fragments.add(categoryTabFragment);

                }
                // Only the first fragment is added here; commitAllowingStateLoss does not throw if
                // the activity state was already saved.
                if (fragments.size()>0&&isAdded()){
                    getChildFragmentManager().beginTransaction()
                            .add(R.id.fragmentcontaint_id,fragments.get(0))
                            .commitAllowingStateLoss();
                }

                // initTabs runs only when the category list is not empty; a null or empty list
                // shows the empty layout instead.
                initTabs(categoryDtos);}
            else showEmpty();
            // This runs after the branch above: an empty list shows the empty layout, and a
            // non-empty one hides it.
            if (categoryDtos==null||categoryDtos.isEmpty()){
                showEmpty();
            }else{hideEmpty();}
        } else showNetError();
    }




    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The GIF skips Glide's memory cache, so it is loaded again on each call.
        Glide.with(this)
                .load(R.drawable.home_loading)
                .asGif()
                .skipMemoryCache(true)
                .into(promptImage);
    }

    private void hideLoading() {
        // INVISIBLE keeps the layout's space, while the error and empty helpers use GONE.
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


    /**
     * Sets the title and builds one TextView tab per category in tab_ll. The first tab is colored
     * black and the rest with the select color. The caller passes only a non-empty list, so
     * tabViews[0] exists.
     */
    private void initTabs(List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos) {
        for (int i = 0; i < categoryDtos.size(); i++) {
            Log.d(TAG, "SSSS: " + categoryDtos.get(i).getName());
        }

        // With type 1, the title is set to title and switchFragment(selectedIndex) runs once for
        // each category. Otherwise each pass overwrites the title, so categories A, B leave B
        // showing.
        for (int i = 0; i < categoryDtos.size(); i++) {
            if (categoryDtos != null) {
                Log.d(TAG, "SSSS: " + categoryDtos.get(i).getName());
                if (type==1){
                    titleText.setText(title);
                    switchFragment(selectedIndex);
                }else{titleText.setText(categoryDtos.get(i).getName());
                }
            }
        }

        tabViews = new TextView[categoryDtos.size()];
        LinearLayout tabContainer = (LinearLayout) rootView.findViewById(R.id.tab_ll);

        for (int i = 0; i < categoryDtos.size(); i++) {
            tabViews[i] = new TextView(getActivity());
            tabViews[i].setText(categoryDtos.get(i).getName());
            tabViews[i].setTextColor(Color.BLACK);
            tabViews[i].setTextSize(17);

            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin is 20 raw pixels, while the side margins below are in dp.
            tabParams.topMargin = 20;
            // At density 3.0 this gives 30 * 3 + 0.5 = 90.5, cast to 90 px; the 0.5 rounds to the
            // nearest pixel.
            tabParams.leftMargin = (int) ((density * 30) + 0.5f);
            tabParams.rightMargin = (int) ((density * 30) + 0.5f);
            tabViews[i].setLayoutParams(tabParams);
            tabViews[i].setGravity(Gravity.CENTER);
            // A final copy of i, so each listener keeps its own tab position.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = new TranslateAnimation(tabStart, tabStart * 2 + tabOffset, 0, 0);
                    animation.setDuration(300);
                    animation.setFillAfter(true);

                    // The clicked tab turns black and every other tab takes the select color
                    // before its fragment is shown.
                    for (int j = 0; j < tabViews.length; j++) {
                        if (index == j) {
                            tabViews[index].setTextColor(getResources().getColor(R.color.black));
                        } else {
                            tabViews[j].setTextColor(getResources().getColor(R.color.select));
                        }
                    }
                    switchFragment(index);
                }
            });
            tabContainer.addView(tabViews[i]);
        }
        // Tab 0 starts selected, matching the fragment added first in parsing and currentIndex 0.
        tabViews[0].setTextColor(getResources().getColor(R.color.black));
        for (int i = 1; i < tabViews.length; i++) {
            tabViews[i].setTextColor(getResources().getColor(R.color.select));
        }
    }
    private void initDraftBoxClick() {
        draftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The same login gate as the order button: without a user id, the login screen
                    // opens instead.
                    if (TextUtils.isEmpty(AppConstants.userId)) {
                        ((MainActivity)getActivity()).startLoginActivity(1);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DraftBoxActvitiy.class);
                    getActivity().startActivity(intent);
                }

        });
    }

    /**
     * Needs fragments to be filled by parsing, and index must be within it. Example: if
     * currentIndex is 0 and index is 2 and child 2 has not been added yet, it is added and child 0
     * is hidden; going back to 0 then shows child 0 and hides child 2. The same index only shows
     * the current child.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Fragment toFragment = fragments.get(index);
        Fragment fromFragment = fragments.get(currentIndex);

        if (currentIndex == index) {
            transaction.show(fromFragment).commitAllowingStateLoss();

        } else {
            if (toFragment.isAdded()) {
                transaction.show(toFragment).hide(fromFragment).commitAllowingStateLoss();
            } else {
                transaction.add(R.id.fragmentcontaint_id, toFragment).hide(fromFragment).commitAllowingStateLoss();
            }
        }
        currentIndex = index;
    }

}
