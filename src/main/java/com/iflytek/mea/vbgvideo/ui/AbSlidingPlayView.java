/*
 * Wraps a ViewPager and a bottom row of dot indicators in a FrameLayout, and uses its own page
 * list as the pager adapter's only data. addView and removeAllViews are overridden, so callers add
 * pages rather than children; the pager and the dot row are attached through super.addView. The
 * page-change listener keeps exactly one dot selected. run moves forward one page and posts itself
 * again, so playback continues until stopPlay removes the callback.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.enterprise.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that slides through its pages with a row of dots, one lit for the page shown. Pages are
 * added with addView and all removed with removeAllViews; startPlay moves on every 5 s.
 */
public class AbSlidingPlayView extends FrameLayout implements Runnable {
    /**
     * Delay in milliseconds between automatic page moves, used for both the first post and every
     * repost.
     */
    private static final long PLAY_DELAY = 5000;
    private final List<View> pages = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout dots;

    public AbSlidingPlayView(Context context) {
        super(context);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key object that instantiateItem returns, which is
                // why an identity compare is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so
                // pages added after removeAllViews show up instead of stale ones.
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.getChildCount(); i++) {
                    dots.getChildAt(i).setSelected(i == position);
                }
            }
        });
        // super.addView is needed because this class's addView is overridden to add pages; -1
        // appends, so the dots, added later, draw above the pager.
        super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        dots.setPadding(pad, pad, pad, pad);
        super.addView(dots, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Adds a page and its dot. */
    @Override
    public void addView(View page) {
        pages.add(page);
        ImageView dot = new ImageView(getContext());
        dot.setImageResource(R.drawable.sliding_dot);
        dot.setPadding(6, 0, 6, 0);
        // Only the first page's dot starts selected, because onPageSelected does not fire for the
        // initial page 0.
        dot.setSelected(pages.size() == 1);
        dots.addView(dot);
        pager.getAdapter().notifyDataSetChanged();
    }

    /** Removes every page and dot. */
    @Override
    public void removeAllViews() {
        pages.clear();
        dots.removeAllViews();
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setNavHorizontalGravity(int gravity) {
        dots.setGravity(gravity);
    }

    public void startPlay() {
        // Removing any pending callback first keeps repeated startPlay calls from stacking several
        // advance loops.
        stopPlay();
        // With zero or one page there is nothing to move to, so nothing is posted.
        if (pages.size() > 1) {
            postDelayed(this, PLAY_DELAY);
        }
    }

    public void stopPlay() {
        removeCallbacks(this);
    }

    @Override
    public void run() {
        // Wraps from the last page back to 0; with 3 pages and current item 2, (2 + 1) % 3 = 0.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
        postDelayed(this, PLAY_DELAY);
    }
}
