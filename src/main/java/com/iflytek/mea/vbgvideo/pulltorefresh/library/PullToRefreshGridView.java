/*
 * Wraps a GridView, built from the same XML attributes, in the pull-to-refresh base, answers the
 * base's two readiness checks from where the grid is scrolled, and passes an adapter straight to
 * the grid.
 */
package com.iflytek.mea.vbgvideo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a GridView that takes the grid attributes of the XML element.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        View first = grid.getChildAt(0);
        // With no child the grid counts as ready. Otherwise item 0 must be shown with its top not
        // above the top padding: with padding 8, a top of 8 is ready and a top of 0 is not.
        return first == null || grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        // On an empty grid this is getChildAt(-1), which gives null.
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // The last adapter item must be on screen and its bottom within the height less the bottom
        // padding.
        return last == null || grid.getLastVisiblePosition() == grid.getCount() - 1
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
