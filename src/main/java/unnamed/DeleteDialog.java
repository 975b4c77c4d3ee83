/*
 * Builds dialog_delete in CommonDialogStyle with an icon, a message and two buttons, each set
 * through its own setter.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.enterprise.R;

/**
 * Two-button question with an optional icon. The message view has the id title; each button
 * runs only the caller's listener, which dismisses the dialog itself.
 */
public class DeleteDialog extends Dialog {
    private ImageView iconImage;
    private TextView messageText, leftText, rightText;

    public DeleteDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_delete);
        iconImage = findViewById(R.id.icon_img);
        messageText = findViewById(R.id.title);
        leftText = findViewById(R.id.left_tv);
        rightText = findViewById(R.id.right_tv);
    }

    public void setIconRes(int resId) {
        // The icon becomes visible only through this call; without it, the icon stays as the
        // layout leaves it.
        iconImage.setImageResource(resId);
        iconImage.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setLeftButtonText(String text) {
        leftText.setText(text);
    }

    public void setRightButtonText(String text) {
        rightText.setText(text);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        // Neither button dismisses the dialog on its own, so with no listener set a tap leaves the
        // dialog open.
        leftText.setOnClickListener(listener);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
