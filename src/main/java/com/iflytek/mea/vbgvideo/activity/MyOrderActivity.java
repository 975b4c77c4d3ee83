/*
 * Shows the user's orders in a two-page pager, with tab labels, a sliding indicator and an
 * edit/cancel header menu kept in step with the selected page. onCreate builds the views, reads
 * the "myorder" and "from" extras to choose the starting page, subscribes to EventBus and wires
 * the tab clicks. onStart registers a receiver for completed renders and refreshes both fragments
 * when online, and onStop unregisters it. The editing flag is shared by the menu callback, the tab
 * clicks and the page listener, and edit commands leave through a Handler supplied by setHandler.
 * A synthesis-failure event adds a warning icon to the to-make tab.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.CustomViewPager;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AppConstants;
import unnamed.RenderingEvent;
import unnamed.SynthesisFailedEvent;
import unnamed.CompletedWorkFragment;
import unnamed.FinishedFragment;
import unnamed.MenuClickListener;
import unnamed.AppUtils;
import unnamed.StatusBarUtil;
import unnamed.RenderTaskManager;

//我的订单
public class MyOrderActivity extends FragmentActivity implements MenuClickListener {

    /**
     * Page 0 is shown by finishedTab and holds completedFragment; page 1 is shown by toMakeTab and
     * holds finishedFragment. Tab colours, menu state and refresh calls below all follow this
     * mapping.
     */
    private static final String logTag = MyOrderActivity.class.getSimpleName();
    private CustomViewPager viewPager;
    private TextView indicatorLine;
    private TextView toMakeTab;
    private TextView finishedTab;
    private int screenWidth;
    /**
     * Pager pages in order; filled once in initFragments and shared with OrderPagerAdapter, which
     * looks fragments up by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CompletedWorkFragment completedFragment;
    private FinishedFragment finishedFragment;
    private WorkCountChangeReceiver receiver;
    /**
     * Value of the "from" extra. 1 opens on page 1 and is passed to finishedFragment through
     * setFromFlag. Stays -1 when the extra is absent.
     */
    private int fromSource = -1;
    /**
     * Package-private and null until setHandler is called; onMenuClick sends nothing while it is
     * null.
     */
    Handler handler;
    private LinearLayout contentLayout;
    private TitleHeaderView titleHeader;
    private RelativeLayout videoLayout;
    /**
     * True while page 0 is in edit mode. Only onMenuClick toggles it; the tab click, page listener
     * and menu callback read it to pick 编辑 or 取消.
     */
    private boolean editing = false;
    /**
     * Read from the "myorder" extra: -1 when the extra is absent, 0 when there is no intent.
     * initFragments applies it after fromSource, so 1 or 2 overrides from=1.
     */
    private int orderTab;//1代表已完成，2代表待制作

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView=getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(MyOrderActivity.this, R.color.white);
            StatusBarUtil.applyStatusBarMode(MyOrderActivity.this);
        }
        // Read before initViews because the indicator width and its scroll position are both half
        // the screen width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initViews();
        // EventBus throws when the same subscriber registers twice, so the check guards against a
        // repeated register call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews must run first: initFragments uses titleHeader, viewPager and both tabs, and
        // reads orderTab.
        initFragments();
        initTabClicks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver object is created once and reused across start/stop cycles.
        if (receiver == null) {
            receiver = new WorkCountChangeReceiver();
        }
        // Registering on every start pairs with the unregister in onStop, so completed renders are
        // only heard between onStart and onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
        registerReceiver(receiver, filter);
        // Without a network connection the method returns here, which also skips the
        // completedFragment refresh below.
        if (finishedFragment != null) {
            if(!AppUtils.isNetworkConnected(this)) {
                return;
            }
            finishedFragment.refreshList();
        }
        if (completedFragment != null) {
            if(!AppUtils.isNetworkConnected(this)) {
                return;
            }
            completedFragment.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events keep arriving while the activity is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        Intent intent = getIntent();
        if(intent != null) {
            orderTab = intent.getIntExtra("myorder", -1);
        }

        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle("我的订单");
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        titleHeader.setMenuText("编辑");
        titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));
        titleHeader.setMenuVisibility(View.VISIBLE);
        // Menu taps on the header come back to this activity through onMenuClick.
        titleHeader.setViewClickListener(this);

        videoLayout = (RelativeLayout) findViewById(R.id.video_viewpager);
        toMakeTab = (TextView) findViewById(R.id.ismake_tv);
        finishedTab = (TextView) findViewById(R.id.commpled_tv);

        indicatorLine = (TextView) findViewById(R.id.home_line_tv);
        viewPager = (CustomViewPager) findViewById(R.id.home_viewpager);
        // The indicator spans one tab, half the screen; onPageScrolled moves it with setX.
        indicatorLine.setWidth(screenWidth/2);
        contentLayout = (LinearLayout) findViewById(R.id.containt_myworklayout);
    }

    @Subscribe
    public void onEventMainThread(SynthesisFailedEvent event) {
        Log.d(logTag, "onMoonEvent:合成失败 ");
        toMakeTab.setText("待制作");
        Drawable drawable= getResources().getDrawable(R.drawable.icon_warn);
        // setCompoundDrawables draws with the drawable's current bounds, unlike the
        // WithIntrinsicBounds variant, so the icon is sized here to 15 dp square.
        drawable.setBounds(0, 0, dpToPx(MyOrderActivity.this,15), dpToPx(MyOrderActivity.this,15));
        toMakeTab.setCompoundDrawables(null, null, drawable, null);
        // The padding argument is in raw pixels, not dp.
        toMakeTab.setCompoundDrawablePadding(5);
    }

    @Subscribe
    public void onEventMainThread(RenderingEvent event) {
        Log.d(logTag, "onEventMainThread: 正在制作");
        toMakeTab.setText("待制作");
        Drawable drawable= getResources().getDrawable(R.drawable.icon_warn);
        drawable.setBounds(0, 0, dpToPx(MyOrderActivity.this,15), dpToPx(MyOrderActivity.this,15));
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 3.0 gives
        // 45.5, cast to 45; at density 1.5 it gives 23.0, so 23.
        return (int) (dp * scale + 0.5f);
    }

    //编辑和取消回调
    @Override
    public void onMenuClick() {
        Message message=new Message();
        Log.d(logTag, "onClick: 选择的监听");
        // Toggling first makes the branches describe the new state: false restores 编辑, true shows
        // 取消 on page 0.
        editing = !editing;
        if(!editing) {
            titleHeader.setMenuText("编辑");
            titleHeader.setMuenuEnable(true);
            titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));
            message.what = 668442;
        } else {
            // On page 1, entering edit mode clears and disables the menu. editing stays true, so
            // page 0 shows 取消 when it is reselected. In this branch message.what is left at its
            // default of 0.
            if(viewPager.getCurrentItem() == 1) {
                titleHeader.setMenuText("");
                titleHeader.setMuenuEnable(false);
            } else {
                titleHeader.setMenuText("取消");
                titleHeader.setMuenuEnable(true);
                titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));
                message.what = 668441;
            }
        }
        // The handler comes with CompletedWorkFragment's views.
        if (handler != null) handler.sendMessage(message);
    }

    private void initTabClicks() {
         /*
        进入待制作列表
         */
        toMakeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // repeats these header and colour settings and reloads finishedFragment's list.
                viewPager.setCurrentItem(1);
                titleHeader.setMenuText("");
                titleHeader.setMuenuEnable(false);
                toMakeTab.setTextColor(Color.parseColor("#00a3ff"));
                finishedTab.setTextColor(Color.parseColor("#424143"));
            }
        });
        /*
       进入已完成列表
        */
        finishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                // Keeps the header consistent with any edit mode still active on page 0.
                titleHeader.setMenuText(editing ? "取消" : "编辑");
                titleHeader.setMuenuEnable(true);
                titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));
                finishedTab.setTextColor(Color.parseColor("#00a3ff"));
                toMakeTab.setTextColor(Color.parseColor("#424143"));

            }
        });
    }

    private void initFragments() {
        if(getIntent() != null) {
            fromSource = getIntent().getIntExtra("from", -1);
        }
        // Clearing first keeps exactly two entries: completedFragment at index 0 and
        // finishedFragment at index 1.
        fragments.clear();
        finishedFragment = new FinishedFragment();
        finishedFragment.setFromFlag(fromSource == 1);
        completedFragment = new CompletedWorkFragment();
        fragments.add(completedFragment);
        fragments.add(finishedFragment);
        OrderPagerAdapter adapter=new OrderPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // from=1 opens the to-make page with the menu disabled; an orderTab of 1 or 2 below then
        // replaces this choice.
        if(fromSource == 1) {
            titleHeader.setMenuText("");
            titleHeader.setMuenuEnable(false);
            viewPager.setCurrentItem(1);
            toMakeTab.setTextColor(Color.parseColor("#00a3ff"));
            finishedTab.setTextColor(Color.parseColor("#424143"));
        }
        if (orderTab == 1)
        {
            titleHeader.setMenuText("编辑");
            titleHeader.setMuenuEnable(true);
            titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));
            viewPager.setCurrentItem(0);
            finishedTab.setTextColor(Color.parseColor("#00a3ff"));
            toMakeTab.setTextColor(Color.parseColor("#424143"));
        }else if (orderTab == 2)
        {
            titleHeader.setMenuText("");
            titleHeader.setMuenuEnable(false);
            viewPager.setCurrentItem(1);
            toMakeTab.setTextColor(Color.parseColor("#00a3ff"));
            finishedTab.setTextColor(Color.parseColor("#424143"));
        }


        // The listener is attached after the start-up setCurrentItem calls, so the initial page
        // choice does not run the refreshes in onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int pageSize = screenWidth/2;
                // A page scrolls a full screen width while the indicator moves half of it. With
                // screenWidth 1080: position 0 with offset 540 px gives x = 270, and position 1
                // with offset 0 gives 540.
                int startX = position * pageSize + positionOffsetPixels/2;
                indicatorLine.setX(startX);
            }

            @Override
            public void onPageSelected(int position) {
                if(AppConstants.enableLog) {
                    Log.d(logTag, "onPageSelected:" + position);
                }
                // Selecting page 0 refreshes completedFragment and calls onDeselected on
                // finishedFragment. Selecting page 1 reloads finishedFragment's list.
                switch (position) {
                    case 0:
                        titleHeader.setMenuText(editing ? "取消" : "编辑");
                        titleHeader.setMuenuEnable(true);
                        titleHeader.setMenuTextColor(MyOrderActivity.this.getResources().getColor(R.color.yellow));
                        finishedTab.setTextColor(Color.parseColor("#00a3ff"));
                        toMakeTab.setTextColor(Color.parseColor("#424143"));
                        completedFragment.refresh();
                        finishedFragment.onDeselected();
                        break;
                    case 1:
                        titleHeader.setMenuText("");
                        titleHeader.setMuenuEnable(false);
                        toMakeTab.setTextColor(Color.parseColor("#00a3ff"));
                        finishedTab.setTextColor(Color.parseColor("#424143"));
                        finishedFragment.refreshList();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Keeps both fragments in the FragmentManager across page changes by hiding and showing them
     * instead of letting FragmentPagerAdapter detach them.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * super returns the existing fragment for this position or adds it. A separate show
         * transaction then undoes any hide made earlier by destroyItem.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // fragment create in this method
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // make fragment visible
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
            return fragment;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // make fragment invisible
            Fragment fragment = fragments.get(position);
            // super.destroyItem is not called, so the fragment stays attached and is only hidden.
            fragmentManager.beginTransaction()
                    .hide(fragment)
                    .commit();
        }
    }

    /**
     * Registered only between onStart and onStop. It reacts to the rendering-completed action that
     * onStart filters for.
     */
    public class WorkCountChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.enableLog) {
                Log.d(logTag, "WorkCountChangeReceiver:" + intent.getAction());
            }
            if ("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED".equals(intent.getAction())) {
                // The render task manager is refreshed before either list reloads.
                RenderTaskManager.getInstance(MyOrderActivity.this).refresh();
                Log.d(logTag, "onReceive: 合成作品接收到广播");
                // The to-make list reloads on every completed render, whichever page is shown.
                finishedFragment.refreshList();
                // count is 1 only when page 1 is showing. On any other page the pager jumps to
                // page 0; otherwise completedFragment is refreshed in place.
                int count = viewPager.getCurrentItem() != 1 ? 0 : 1;
                if (count == 0) {
                    viewPager.setCurrentItem(0);
                } else {
                    completedFragment.refresh();
                }
            }
        }
    }
}
