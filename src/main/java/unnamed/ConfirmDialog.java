/*
 * Builds the dialog_confirm layout in CommonDialogStyle and offers setters for its four text
 * views. The two buttons are protected so subclasses such as CustomDialog can hide or show them.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.enterprise.R;

/**
 * Title, message, cancel and confirm. Each button runs only the caller's listener.
 */
public class ConfirmDialog extends Dialog {
    private TextView titleText, messageText;
    protected TextView cancelText, confirmText;

    public ConfirmDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_confirm);
        titleText = findViewById(R.id.title_tv);
        messageText = findViewById(R.id.message_tv);
        cancelText = findViewById(R.id.cancel_tv);
        confirmText = findViewById(R.id.confirm_tv);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        // No dismiss is wired here: a listener that wants the dialog closed must dismiss it
        // itself, and with no listener the button does nothing.
        confirmText.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelText.setOnClickListener(listener);
    }
}
