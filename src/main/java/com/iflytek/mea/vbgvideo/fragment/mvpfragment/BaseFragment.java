/*
 * Declares four fields, a scene number and three flags for the banner head and login state, for
 * subclasses to set and read; it adds no behavior.
 */
package com.iflytek.mea.vbgvideo.fragment.mvpfragment;

import android.support.v4.app.Fragment;

/**
 * Support fragment base of the template lists: the state its subclasses share with the pages
 * built on it.
 */
public abstract class BaseFragment extends Fragment {
    protected int scene;
    protected boolean hasBannerHead;
    protected boolean isBannerShown;
    protected boolean isLogin;
}
