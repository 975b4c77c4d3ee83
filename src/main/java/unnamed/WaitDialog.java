/*
 * A cancelable wait dialog with a spinning image and an optional text line. The constructor
 * inflates dialog_wait and starts an endless rotation. stopRotation cancels it and startRotation
 * restarts the same animation object. showWaitText and showCompressing set the text and make it
 * visible.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.enterprise.R;

public class WaitDialog extends Dialog {
    private ImageView waitingImage;
    private Animation rotateAnimation;
    private TextView waitText;

    public WaitDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait, null);
        waitingImage = (ImageView) view.findViewById(R.id.waiting_img);
        waitText = (TextView) view.findViewById(R.id.wait_tv);
        // Pivots at 0.5 of the image's own size, so it turns around its centre: one full turn
        // every 500 ms, repeated without end.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        waitingImage.startAnimation(rotateAnimation);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // The back key can cancel the dialog, but touches outside it cannot.
        super.setCancelable(true);
        setCanceledOnTouchOutside(false);

    }
    public void startRotation(){
        waitingImage.startAnimation(rotateAnimation);
    }
    public void showWaitText(String text){
        waitText.setText(text);
        waitText.setVisibility(View.VISIBLE);
    }
    public void showCompressing(){
        waitText.setText("正在压缩");
        waitText.setVisibility(View.VISIBLE);
    }
    public void stopRotation() {
        rotateAnimation.cancel();
    }

}
