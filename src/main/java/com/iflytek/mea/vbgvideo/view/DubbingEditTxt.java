/*
 * Inflates an EditText with a dubbing tag and exposes the EditText for the host to read and write.
 * The tag's label comes from the DubbingView given to setDubbing. It is refreshed only when
 * setDubEnabled is called, so setDubbing must come first for the name to appear. A tap on the tag
 * sends an in-app broadcast instead of calling the screen directly.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;

/**
 * Text editor of one material. A text that is dubbed shows a tag with the dubbing's anchor; a tap
 * on the tag asks the screen to scroll up to the anchor chooser.
 */
public class DubbingEditTxt extends RelativeLayout implements View.OnClickListener {
    private final EditText editText;
    private final TextView dubTag;
    private DubbingView dubbing;

    public DubbingEditTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_dubbing_edit, this);
        editText = (EditText) findViewById(R.id.input);
        dubTag = (TextView) findViewById(R.id.dub_tag);
        dubTag.setOnClickListener(this);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The dubbing whose anchor the tag names; all texts share its anchor, so clip is not needed. */
    public void setDubbing(int clip, DubbingView dubbing) {
        this.dubbing = dubbing;
    }

    public void setDubEnabled(boolean enabled) {
        dubTag.setVisibility(enabled ? VISIBLE : GONE);
        // If no dubbing is set yet, the tag is shown with whatever text it already had.
        if (enabled && dubbing != null) {
            dubTag.setText("配音：" + dubbing.getAnchorName());
        }
    }

    @Override
    public void onClick(View v) {
        // setPackage limits the broadcast to receivers in this app's own package.
        getContext().sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_CLICK_ANCHOR")
                .setPackage(getContext().getPackageName()));
    }
}
