/*
 * Builds four equal-width tabs, each tagged with its index, whose text colour and top icon come
 * from resources. Selection goes through setCurrentFragmentIndex, which unselects the tab at
 * lastIndex, selects the new one and reports it. lastIndex must therefore name the tab that is
 * actually marked, or two tabs can stay selected.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;

import unnamed.OnIndicatorChangeListener;

/**
 * The main screen's four bottom tabs. Selecting a tab, by a tap or by setCurrentFragmentIndex,
 * marks it and reports its index to the listener.
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
    private static final String[] LABELS = {"首页", "制作", "企业彩铃", "我的"};
    private OnIndicatorChangeListener listener;
    /**
     * Starts at 0; no tab is selected at construction.
     */
    private int lastIndex;

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        for (int i = 0; i < LABELS.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(LABELS[i]);
            tab.setTextSize(12);
            tab.setGravity(Gravity.CENTER);
            // Read as a ColorStateList, so the text colour can change with the selected state.
            tab.setTextColor(getResources().getColorStateList(R.color.indicator_text));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.indicator_icon, 0, 0);
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Zero width with weight 1 gives each of the four tabs a quarter of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setIndicatorChangerListener(OnIndicatorChangeListener listener) {
        this.listener = listener;
    }

    /** The tab marked until now; setCurrentFragmentIndex unmarks it. */
    public void setLastFragmentIndex(int index) {
        lastIndex = index;
    }

    public void setCurrentFragmentIndex(int index) {
        // An index outside 0 to 3 has no child here, so both lastIndex and index must stay in that
        // range.
        getChildAt(lastIndex).setSelected(false);
        getChildAt(index).setSelected(true);
        lastIndex = index;
        // The listener is told even when the already-selected tab is tapped again.
        if (listener != null) {
            listener.onIndicatorChange(index);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in the constructor is the tab's index, boxed as an Integer.
        setCurrentFragmentIndex((Integer) v.getTag());
    }
}
