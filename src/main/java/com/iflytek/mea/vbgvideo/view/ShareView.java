/*
 * Builds a row of four share targets and a cancel row below it. Each is a TextView tagged with an
 * int type: 1 to 4 for the targets in TARGETS order and 0 for cancel. One click handler reads the
 * tag and either asks the host to dismiss or passes the type on, so these tag values are what the
 * ShareListener receives.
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

import unnamed.ShareListener;

/**
 * Content of the share sheet: four targets (1 QQ friend, 2 Qzone, 3 WeChat chat, 4 WeChat
 * timeline) and a cancel row that asks the host to close the sheet.
 */
public class ShareView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: the label at index i becomes type i + 1.
     */
    private static final String[] TARGETS = {"QQ好友", "QQ空间", "微信好友", "朋友圈"};
    private ShareListener listener;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout targets = new LinearLayout(context);
        for (int i = 0; i < TARGETS.length; i++) {
            // Adding 1 keeps 0 free for cancel; the third label gets type 3.
            TextView target = newItem(context, TARGETS[i], i + 1);
            target.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.title_share, 0, 0);
            target.setPadding(0, pad, 0, pad);
            // Zero width with weight 1 gives each target a quarter of the row.
            targets.addView(target, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(targets);
        TextView cancel = newItem(context, "取消", 0);
        cancel.setPadding(0, pad, 0, pad);
        addView(cancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newItem(Context context, String text, int type) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER);
        item.setTag(type);
        item.setOnClickListener(this);
        return item;
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (listener == null) {
            return;
        }
        // Every clickable child got an int tag from newItem, so the cast holds.
        int type = (Integer) v.getTag();
        if (type == 0) {
            listener.onShareDismiss();
        } else {
            listener.onShareSelected(type);
        }
    }
}
