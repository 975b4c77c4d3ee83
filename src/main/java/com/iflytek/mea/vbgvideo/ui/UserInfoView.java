/*
 * Builds the user-info screen from a layout and fills it once, in the constructor, from
 * UserManager's current user. Later changes to the stored user are not shown until a new view is
 * made. The head image is loaded with Glide only when a URL is present. The logout row calls
 * UserManager.logout first and only then tells the optional listener.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;

import unnamed.LogOutListener;
import unnamed.UserManager;

/**
 * The logged-in user's screen: head image, nickname and account of the stored user, and the
 * logout button, which forgets the user and tells the listener.
 */
public class UserInfoView extends LinearLayout implements View.OnClickListener {
    private LogOutListener logOutListener;

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#f2f2f2"));
        LayoutInflater.from(context).inflate(R.layout.view_user_info, this);
        ((TitleHeaderView) findViewById(R.id.userinfo_title)).setTitle("个人信息");
        findViewById(R.id.userinfo_logout_tv).setOnClickListener(this);
        User user = UserManager.getInstance(context).getCurrentUser();
        // With no current user, the name, account and head image keep what the layout gives them.
        if (user != null) {
            ((TextView) findViewById(R.id.userinfo_name_tv)).setText(user.getNickName());
            ((TextView) findViewById(R.id.userinfo_account_tv)).setText(user.getUserTypeName());
            // A null or empty URL skips Glide, so the layout's image stays.
            if (!TextUtils.isEmpty(user.getUserheadImgUrl())) {
                Glide.with(context).load(user.getUserheadImgUrl()).asBitmap()
                        .into((ImageView) findViewById(R.id.userinfo_head_img));
            }
        }
    }

    public void setOnLogOutListener(LogOutListener listener) {
        logOutListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The logout row is the only child given this listener, so any click logs out without
        // checking which view it was.
        UserManager.getInstance(getContext()).logout();
        if (logOutListener != null) {
            logOutListener.onLogOut();
        }
    }
}
