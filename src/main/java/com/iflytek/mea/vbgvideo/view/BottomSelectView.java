/*
 * Builds three equal-height rows in code: two choices whose texts the host sets later, and a fixed
 * cancel row. All rows share one click handler, which tells them apart by identity with the stored
 * TextView references. Any row other than the two stored ones counts as cancel, and without a
 * listener taps do nothing.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SelectListener;

/**
 * Bottom sheet with two choices and a cancel row; each row reports its tap to the listener. The
 * host shows and hides the sheet.
 */
public class BottomSelectView extends LinearLayout implements View.OnClickListener {
    private final TextView topText, bottomText;
    private SelectListener listener;

    public BottomSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Both choice rows start blank until setTopText and setBottomText are called.
        topText = addRow(context, "");
        bottomText = addRow(context, "");
        addRow(context, "取消");
    }

    private TextView addRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setGravity(Gravity.CENTER);
        row.setOnClickListener(this);
        // Row height is 48 dp converted to pixels, for example 144 px at density 3.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        return row;
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setTopText(String text) {
        topText.setText(text);
    }

    public void setBottomText(String text) {
        bottomText.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == topText) {
            listener.onSelectTop();
        } else if (v == bottomText) {
            listener.onSelectBottom();
        } else {
            // Only the cancel row reaches this branch, since it is the one row not kept in a
            // field.
            listener.onSelectCancel();
        }
    }
}
