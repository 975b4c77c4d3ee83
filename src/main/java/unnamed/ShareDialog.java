/*
 * A dialog with no title bar whose whole content is a ShareView inflated from share_layout.
 * setShareListener forwards the listener to that view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Window;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.ShareView;

public class ShareDialog extends Dialog {

    private ShareView shareView;

    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public void setShareListener(ShareListener shareListener) {

        if (shareView != null) {
            shareView.setShareListener(shareListener);
        }
    }

    private void initView() {

        // This must come before the content view is set, or Android rejects the window feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareView = (ShareView) LayoutInflater.from(getContext()).inflate(R.layout.share_layout, null);
        super.setContentView(shareView);
    }

}
