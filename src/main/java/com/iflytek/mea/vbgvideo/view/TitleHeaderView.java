/*
 * Inflates the title bar layout and wires its back control, menu text, share icon and collect icon
 * to one click handler. The icons stay as the layout leaves them until setShareImage or
 * setCollection makes them visible. Taps are routed by which view was hit: collect goes to the
 * image listener, the menu text and share icon go to the menu listener, and anything else goes to
 * the host activity's back action.
 */
package com.iflytek.mea.vbgvideo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;

import unnamed.MenuClickListener;
import unnamed.OnImageClickListener;

/**
 * Title bar: back on the left (the activity's Back), the title, and on the right the collect icon,
 * the share icon and the menu text. The share icon and the menu text both report a menu click.
 */
public class TitleHeaderView extends RelativeLayout implements View.OnClickListener {
    private TextView titleText, menuText;
    private ImageView shareImage, collectImage;
    private MenuClickListener menuListener;
    private OnImageClickListener imageListener;

    public TitleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_header, this);
        setBackgroundColor(Color.WHITE);
        titleText = (TextView) findViewById(R.id.title_text);
        menuText = (TextView) findViewById(R.id.title_menu);
        shareImage = (ImageView) findViewById(R.id.title_share);
        collectImage = (ImageView) findViewById(R.id.title_collect);
        // The back control keeps no field; onClick reaches it through its final else branch.
        findViewById(R.id.title_back).setOnClickListener(this);
        menuText.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        collectImage.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMenuText(String text) {
        menuText.setText(text);
    }

    public void setMenuTextColor(int color) {
        menuText.setTextColor(color);
    }

    public void setMenuVisibility(int visibility) {
        menuText.setVisibility(visibility);
    }

    /** A disabled menu text or share icon takes no taps. */
    public void setMuenuEnable(boolean enable) {
        menuText.setEnabled(enable);
        // Both views follow the one flag, so the menu text and the share icon are always enabled
        // or disabled together.
        shareImage.setEnabled(enable);
    }

    public void setViewClickListener(MenuClickListener listener) {
        menuListener = listener;
    }

    public void setShareImage() {
        shareImage.setVisibility(VISIBLE);
    }

    /**
     * Setting a drawable also reveals the icon; calling this again only swaps the drawable.
     */
    public void setCollection(int drawableRes) {
        collectImage.setImageResource(drawableRes);
        collectImage.setVisibility(VISIBLE);
    }

    public void setImageClickListener(OnImageClickListener listener) {
        imageListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view not matched here, which is only the back control, falls to the else branch.
        // That cast needs the view's context to be an Activity; otherwise it throws
        // ClassCastException.
        if (v == collectImage) {
            if (imageListener != null) {
                imageListener.onImageClick();
            }
        } else if (v == menuText || v == shareImage) {
            // A tap is dropped when no menu listener is set, and the isEnabled check also drops it
            // for a disabled view.
            if (menuListener != null && v.isEnabled()) {
                menuListener.onMenuClick();
            }
        } else {
            ((Activity) getContext()).onBackPressed();
        }
    }
}
