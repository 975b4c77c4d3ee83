/*
 * A customer-service choice sheet in CommonDialogStyle, with QQ, WeChat and cancel entries handled
 * by this dialog's own click method.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.iflytek.enterprise.R;

/**
 * Choice of customer service: QQ reports 1, WeChat 2; every choice closes the sheet.
 */
public class ContactServiceDialog extends Dialog implements View.OnClickListener {
    private ContactListener contactListener;

    public ContactServiceDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_contact_service);
        findViewById(R.id.qq_tv).setOnClickListener(this);
        findViewById(R.id.wechat_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    public void setContactListener(ContactListener listener) {
        contactListener = listener;
    }

    @Override
    public void onClick(View v) {
        // dismiss comes first, so the sheet closes even if the listener throws; cancel only closes
        // it. The listener must be set before a QQ or WeChat tap, because it is called without a
        // null check.
        dismiss();
        if (v.getId() == R.id.qq_tv) {
            contactListener.onContactSelected(1);
        } else if (v.getId() == R.id.wechat_tv) {
            contactListener.onContactSelected(2);
        }
    }
}
