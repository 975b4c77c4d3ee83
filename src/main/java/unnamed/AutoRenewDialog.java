/*
 * Wraps the dialog_autorenew layout in CommonDialogStyle and lets callers set the title, the
 * button text, and the button and close handlers.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.enterprise.R;

/**
 * The monthly VIP's auto-renewal statement, with one button and a close mark.
 */
public class AutoRenewDialog extends Dialog {
    private TextView titleText, buttonText;

    public AutoRenewDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_autorenew);
        titleText = findViewById(R.id.title_tv);
        buttonText = findViewById(R.id.button_tv);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setButtonText(String text) {
        buttonText.setText(text);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonText.setOnClickListener(listener);
    }

    /**
     * The close view is looked up on every call instead of being kept in a field. Neither control
     * dismisses the dialog on its own, so the listeners must call dismiss.
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        findViewById(R.id.close_tv).setOnClickListener(listener);
    }
}
