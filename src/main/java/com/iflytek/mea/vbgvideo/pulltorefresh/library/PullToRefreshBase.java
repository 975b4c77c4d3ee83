/*
 * Lays out a header row, the content and a footer row, with negative padding hiding the rows until
 * this view's own scroll offset reveals one. onInterceptTouchEvent uses the first move past the
 * touch slop to decide whether a pull starts, based on Mode and the subclass's readiness checks.
 * onTouchEvent then scrolls by half the drag and, on release, either starts a refresh and calls
 * the listener or snaps back. refreshing blocks new pulls until onRefreshComplete resets it.
 */
package com.iflytek.mea.vbgvideo.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view with a hidden loading row above and below it. Pulling down at the top, or up at
 * the end, past the row's height starts a refresh: the row stays shown and the listener is called
 * until onRefreshComplete. Children declared in XML go into the scrolling view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED makes onInterceptTouchEvent ignore every touch, and BOTH passes both direction
     * checks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Each finished pull calls one of these, chosen by its direction, and the loading row stays
     * shown until onRefreshComplete.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header, footer;
    private final int rowHeight, touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float startY;
    // 0 while no pull runs, 1 for a pull down at the top, 2 for a pull up at the end.
    private int pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 50 dp in pixels, for example 150 at density 3; this is both the rows' height and the
        // distance a pull must pass.
        rowHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newRow(context);
        footer = newRow(context);
        // Called from this constructor before a subclass's own field initializers run, so it must
        // not use those fields.
        refreshableView = createRefreshableView(context, attrs);
        // The XML element's id and visibility belong to this view, not to the one inside it.
        refreshableView.setId(NO_ID);
        refreshableView.setVisibility(VISIBLE);
        // super.addView is needed because this class's addView forwards children into the content
        // view.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        // The rows sit outside the padded area and come into view as the content scrolls.
        setPadding(0, -rowHeight, 0, -rowHeight);
    }

    private TextView newRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.GRAY);
        return row;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Children from XML arrive here and go into the content view, so that view must be a
     * ViewGroup.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pulling == 0) {
            float dy = event.getY() - startY;
            if (dy > touchSlop && mode.fromStart() && isReadyForPullStart()) {
                pulling = 1;
            } else if (dy < -touchSlop && mode.fromEnd() && isReadyForPullEnd()) {
                pulling = 2;
            }
        }
        // Returning true hands the rest of the gesture to onTouchEvent; until then the content
        // gets the events.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == 0 || refreshing) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // The content follows the finger at half its speed.
            int scroll = Math.round((startY - event.getY()) / 2);
            // Clamping keeps each pull on its own side of 0, so reversing the finger stops at rest
            // instead of showing the other row. For example, a drag from y 100 to 260 gives
            // round(-160 / 2) = -80.
            scroll = pulling == 1 ? Math.min(scroll, 0) : Math.max(scroll, 0);
            scrollTo(0, scroll);
            boolean over = Math.abs(scroll) >= rowHeight;
            header.setText(over ? "松开刷新" : "下拉刷新");
            footer.setText(over ? "松开加载" : "上拉加载更多");
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // With rowHeight 150, a release at 150 px or more starts a refresh; otherwise, or when
            // no listener is set, the view snaps back.
            if (Math.abs(getScrollY()) >= rowHeight && listener != null) {
                refreshing = true;
                if (pulling == 1) {
                    // The offset is held at exactly one row so the whole loading row stays visible
                    // while the listener works.
                    scrollTo(0, -rowHeight);
                    header.setText("正在刷新...");
                    listener.onPullDownToRefresh(this);
                } else {
                    scrollTo(0, rowHeight);
                    footer.setText("正在加载...");
                    listener.onPullUpToRefresh(this);
                }
            } else {
                onRefreshComplete();
            }
        }
        return true;
    }
}
