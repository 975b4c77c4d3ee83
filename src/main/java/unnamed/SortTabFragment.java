package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SortTabFragment extends BaseTabFragment {
    private  final String logTag="SearchTabFragment";
    List<String> titles=new ArrayList<String>();
    private String cataId;
    private String tagFlag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle= getArguments();
        if(bundle!=null){
             cataId = bundle.getString("id","");
             tagFlag = bundle.getString("tagflag","");
            Log.d(logTag, "onAttach: cataid="+cataId+",tagflag="+tagFlag);
        }
        // Cleared first, so a second attach does not double the tabs; tab order follows this add order.
        titles.clear();
        titles.add("最热");
        titles.add("最新");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tab strip is 35 dp high, wraps its width and starts 30 dp from the left.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,DisplayUtil.dpToPx(getActivity(),35));
        params.setMargins(DisplayUtil.dpToPx(getActivity(),30),0,0,0);
        tabLayout.setLayoutParams(params);
        initViewPager(titles);
        // The tabs are built here without a request, so nothing else ends the loading view.
        hideLoading();
    }

    @Override
    protected void initViewPager(List<String> mStringTitles){
        Log.d(logTag, "initViewpager: ");
        viewPager.setVisibility(View.VISIBLE);
        fragments=new ArrayList<Fragment>();
        // One child per entry of the titles field, not of mStringTitles. sortType is i+1, so the
        // first title added in onAttach gets 1 and the second gets 2. cataId and tagFlag stay
        // null when no bundle was found.
        for(int i=0;i<titles.size();i++)
        {
            Bundle args=new Bundle();
            CategoryVideoFragment  categoryVideoFragment=new CategoryVideoFragment();
            args.putString("id",cataId);
            args.putInt("scene",scene);
            args.putString("tagflag",tagFlag);
            args.putBoolean("bannerHead",false);
            args.putInt("sortType",i+1);
            categoryVideoFragment.setArguments(args);
            fragments.add(categoryVideoFragment);
        }

        TabPagerAdapter adapter=new TabPagerAdapter(getChildFragmentManager(), fragments,mStringTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }
}
