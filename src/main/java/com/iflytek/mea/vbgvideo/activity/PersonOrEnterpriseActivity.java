/*
 * Shows a scene fragment for the personal or the enterprise category, chosen by the "cataIndex"
 * extra, and can preselect a child tab by name. initView reads the extras, sets the title, builds
 * the fragment's arguments and adds the fragment. onNewIntent rebuilds the fragment only when the
 * category changes. A child tab is selected through a 100 ms delayed post, which gives the
 * fragment time to be attached first.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.iflytek.enterprise.R;

import unnamed.SceneFragment;
import unnamed.BaseTabFragment;
import unnamed.StatusBarUtil;
import unnamed.HandlerExecutor;

public class PersonOrEnterpriseActivity extends AppCompatActivity{

    private TextView titleView;
    /**
     * 0 means personal and 1 enterprise. A missing extra gives 0, and any other value is treated
     * as personal.
     */
    private int cataIndex;//大类index
    private int showIndex;//首页展示的索引值
    private int bannerIndex;
    private String childCategoryName;
    /**
     * Always 1 here; passed to the fragment as "scene".
     */
    private int scene = 1;
    BaseTabFragment sceneFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_enterprise);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView=getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(PersonOrEnterpriseActivity.this, R.color.white);
            StatusBarUtil.applyStatusBarMode(PersonOrEnterpriseActivity.this);
        }
        initView();
    }

    private void initView() {
        titleView=(TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        cataIndex = intent.getIntExtra("cataIndex", 0);
        showIndex = intent.getIntExtra("showIndex", 0);
        childCategoryName = intent.getStringExtra("childCategoryName");
        if (cataIndex == 0) {
            // bannerIndex is 1 for personal and 2 for enterprise; for example, cataIndex 1 gives
            // the title 企业场景 and bannerIndex 2.
            bannerIndex=1;
            titleView.setText("个人场景");
        }else if (cataIndex == 1) {
            titleView.setText("企业场景");
            bannerIndex=2;
        }else {
            bannerIndex=1;
            titleView.setText("个人场景");
        }
        Bundle args = new Bundle();
        args.putInt("cataIndex", cataIndex);
        args.putInt("bannerIndex", bannerIndex);
        args.putInt("scene", scene);
        args.putInt("showIndex", showIndex);
        sceneFragment = new SceneFragment();
        sceneFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framgment_containter, sceneFragment);
        // commit() is asynchronous, so the fragment is not yet attached when this returns; this is
        // why selectTab is posted with a delay below.
        transaction.show(sceneFragment).commit();
        if (childCategoryName != null) {
            HandlerExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the fields when it runs, so it uses whichever sceneFragment and
                    // childCategoryName are current then.
                    sceneFragment.selectTab(childCategoryName);
                }
            }, 100L);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int index = intent.getIntExtra("cataIndex", 0);
        childCategoryName = intent.getStringExtra("childCategoryName");
        // The same category keeps the current fragment and only applies the child tab. showIndex
        // keeps its first value because this method does not read it.
        if (cataIndex != index) {
            cataIndex = index;
            if (cataIndex == 0) {
                bannerIndex=1;
                titleView.setText("个人场景");
            }else if (cataIndex == 1) {
                titleView.setText("企业场景");
                bannerIndex=2;
            }else {
                bannerIndex=1;
                titleView.setText("个人场景");
            }
            Bundle args = new Bundle();
            args.putInt("cataIndex", cataIndex);
            args.putInt("bannerIndex", bannerIndex);
            args.putInt("scene", scene);
            args.putInt("showIndex", showIndex);
            sceneFragment = new SceneFragment();
            sceneFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace removes the previous scene fragment from the container before adding the new
            // one.
            transaction.replace(R.id.framgment_containter, sceneFragment);
            transaction.commit();
        }
        if (childCategoryName != null) {
            HandlerExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sceneFragment.selectTab(childCategoryName);
                }
            }, 100L);
        }
    }
}
