/*
 * Wraps the caller's adapter in WrapAdapter, which adds the refresh header, header views, empty
 * view and footer as extra rows with reserved view types. onTouchEvent opens the refresh header by
 * setting its layout height. A release past refreshLimitHeight holds it open and calls onRefresh
 * until setRefreshComplete closes it. onScrolled opens the footer and calls onLoadMore near the
 * end, after which isPull blocks more calls until setisPull(false).
 */
package com.iflytek.mea.vbgvideo.pulltorefreshrecycle;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnRefreshActionListener;

/**
 * RecyclerView whose rows are, in order: the pull-to-refresh header, the header views, the
 * adapter's items (or the empty view while it has none) and the load-more footer. So an item's
 * position here is its adapter position plus one plus the number of header views. Pulling down at
 * the top past the limit height calls onRefresh; scrolling to the end calls onLoadMore.
 */
public class PullToRefreshRecyclerView extends RecyclerView {
    /**
     * The reserved types are the lowest ints, and header view i takes TYPE_HEADER + i. The inner
     * adapter's own types must stay above TYPE_HEADER plus the header count, or its rows would be
     * taken for these.
     */
    private static final int TYPE_REFRESH = Integer.MIN_VALUE, TYPE_FOOTER = TYPE_REFRESH + 1,
            TYPE_EMPTY = TYPE_REFRESH + 2, TYPE_HEADER = TYPE_REFRESH + 3;
    /**
     * getHeaderViews returns this list itself, so adding to it directly skips the notify that
     * addHeaderView does.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final LinearLayout refreshHeader;
    private final TextView refreshTip, footer;
    private View emptyView;
    /**
     * Null until setAdapter is called, and the wrapper reports 0 rows while it is.
     */
    private Adapter innerAdapter;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private OnRefreshActionListener listener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, isPull;
    private int refreshLimitHeight;
    /**
     * -1 means no drag is being followed; the value is in raw screen coordinates.
     */
    private float lastY = -1;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, for example 180 at density 3, until setRefreshLimitHeight replaces it.
        refreshLimitHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        refreshTip = newText(context);
        refreshHeader.addView(refreshTip);
        // Both extra rows start at height 0, so they take no space until a pull or a load opens
        // them.
        refreshHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        footer = newText(context);
        footer.setText("正在加载...");
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setPadding(20, 20, 20, 20);
        return text;
    }

    /**
     * Only the height is changed; reassigning the params makes the row lay out again, and the row
     * must already have params.
     */
    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        params.height = height;
        row.setLayoutParams(params);
    }

    /**
     * Only onChanged is forwarded, so the inner adapter must report changes through
     * notifyDataSetChanged; finer notifications such as item inserts do not reach the wrapper.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        innerAdapter = adapter;
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapAdapter.notifyDataSetChanged();
            }
        });
        super.setAdapter(wrapAdapter);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** With the tip off, the refresh header shows only its spinner. */
    public void setPullTipEnabled(boolean enabled) {
        refreshTip.setVisibility(enabled ? VISIBLE : GONE);
    }

    /** How far, in pixels, the header must be pulled to refresh. */
    public void setRefreshLimitHeight(int height) {
        refreshLimitHeight = height;
    }

    public void setPullToRefreshListener(OnRefreshActionListener listener) {
        this.listener = listener;
    }

    /**
     * The empty view replaces the item rows only while the inner adapter has 0 items.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        wrapAdapter.notifyDataSetChanged();
    }

    public List<View> getHeaderViews() {
        return headerViews;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        wrapAdapter.notifyDataSetChanged();
    }

    public void removeHeaderViews() {
        headerViews.clear();
        wrapAdapter.notifyDataSetChanged();
    }

    public void setRefreshComplete() {
        refreshing = false;
        setRowHeight(refreshHeader, 0);
    }

    /**
     * Only hides the footer. isPull stays set, so setisPull(false) is also needed before the next
     * load more.
     */
    public void setLoadMoreComplete() {
        setRowHeight(footer, 0);
    }

    /** While true a load-more is running, and the end of the list starts no other. */
    public void setisPull(boolean pull) {
        isPull = pull;
    }

    /**
     * With a limit of 180, a height of 180 or more shows the release tip, and anything less shows
     * the pull tip.
     */
    private void setHeaderHeight(int height) {
        setRowHeight(refreshHeader, height);
        refreshTip.setText(height >= refreshLimitHeight ? "松开刷新" : "下拉刷新");
    }

    /** Whether the list shows its start: the refresh header or the row after it is first and in place. */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) <= 1 && first.getTop() >= getPaddingTop();
    }

    /**
     * Takes the largest last visible position over all spans of a staggered grid. Any other
     * manager must be a LinearLayoutManager, which GridLayoutManager is, or the cast fails.
     */
    private int lastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = 0;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The down event may have gone to a row, so the first event seen here starts the drag.
        if (lastY < 0) {
            lastY = e.getRawY();
        }
        // The header's current height is the pull's state: above 0 means a pull is open.
        int height = refreshHeader.getLayoutParams().height;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is measured from the previous event, so the height builds up step by
                // step.
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // An open header also lets upward moves through, which shrink it, and consuming
                // them keeps the list still. For example, a header at 100 px and a 40 px move down
                // gives 120, while a 300 px move up gives max(0, 100 - 150) = 0.
                if (pullRefreshEnabled && !refreshing && atTop() && (dy > 0 || height > 0)) {
                    // The header grows at half the finger's speed.
                    setHeaderHeight(Math.max(0, height + (int) (dy / 2)));
                    return true;
                }
                break;
            // Up, cancel and any other action end the drag and settle the header.
            default:
                lastY = -1;
                if (!refreshing && height > 0) {
                    if (height >= refreshLimitHeight && listener != null) {
                        refreshing = true;
                        // The header is held at exactly the limit height while refreshing,
                        // whatever height the pull reached.
                        setRowHeight(refreshHeader, refreshLimitHeight);
                        refreshTip.setText("正在刷新...");
                        listener.onRefresh();
                    } else {
                        setRowHeight(refreshHeader, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only downward scrolls count. With 3 header views and 10 items there are 15 rows, so load
        // more starts once position 13, the last item, is visible.
        if (dy > 0 && loadingMoreEnabled && !isPull && !refreshing && listener != null
                && innerAdapter.getItemCount() > 0 && lastVisiblePosition() >= wrapAdapter.getItemCount() - 2) {
            isPull = true;
            setRowHeight(footer, LayoutParams.WRAP_CONTENT);
            listener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private boolean showEmpty() {
            return emptyView != null && innerAdapter.getItemCount() == 0;
        }

        @Override
        public int getItemCount() {
            // The 2 counts the refresh header and the footer. For example, 2 header views and 5
            // items give 9 rows, and 0 items with an empty view give 5.
            return innerAdapter == null ? 0 : headerViews.size() + 2 + (showEmpty() ? 1 : innerAdapter.getItemCount());
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - 1 - headerViews.size();
            if (position == 0) {
                return TYPE_REFRESH;
            } else if (index < 0) {
                // For position 2 the type is TYPE_HEADER + 1, which is the second header view.
                return TYPE_HEADER + position - 1;
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return showEmpty() ? TYPE_EMPTY : innerAdapter.getItemViewType(index);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row;
            if (viewType == TYPE_REFRESH) {
                // These rows are fixed views handed out as they are rather than inflated, so each
                // can back only one holder.
                row = refreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                row = footer;
            } else if (viewType == TYPE_EMPTY) {
                row = emptyView;
            } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                row = headerViews.get(viewType - TYPE_HEADER);
            } else {
                return innerAdapter.onCreateViewHolder(parent, viewType);
            }
            // A staggered grid gives these rows the full width only through its own layout params.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams old = row.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        LayoutParams.MATCH_PARENT, old == null ? LayoutParams.WRAP_CONTENT : old.height);
                params.setFullSpan(true);
                row.setLayoutParams(params);
            }
            // ViewHolder is abstract, so an empty subclass is needed.
            return new ViewHolder(row) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int index = position - 1 - headerViews.size();
            // The fixed rows need no binding; only item rows reach the inner adapter, each with
            // its own index.
            if (index >= 0 && position < getItemCount() - 1 && !showEmpty()) {
                innerAdapter.onBindViewHolder(holder, index);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // In a grid every row but the adapter's items spans all columns.
            if (getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // All reserved types fall below this bound and span every column. The
                        // lookup is set only when the adapter is attached, so the layout manager
                        // must be set before setAdapter.
                        return getItemViewType(position) < TYPE_HEADER + headerViews.size() ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
