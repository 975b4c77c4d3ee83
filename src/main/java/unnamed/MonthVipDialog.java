/*
 * Dialog with a code field that orders a monthly VIP using a code sent to the user. Every server
 * step goes through request, which shows the server's desc or a fixed message on any failure and
 * ends the chain at that step. The order step runs only from inside the success of the code check,
 * so a check that fails never orders.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * The monthly bill-point VIP for the user AppConstants.userId and the offer set by
 * setVipId: asks the server to send a code, checks the typed code, then orders the
 * VIP with it and posts VipOrderedEvent so VipActivity reloads.
 */
public class MonthVipDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = MonthVipDialog.class.getSimpleName();
    private ImageView topImage;
    private TextView contentText, confirmText, cancelText;
    private EditText codeEdit;
    private String vipId;

    public MonthVipDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_month_vip);
        topImage = findViewById(R.id.top_img);
        contentText = findViewById(R.id.content_tv);
        codeEdit = findViewById(R.id.code_et);
        confirmText = findViewById(R.id.confirm_tv);
        cancelText = findViewById(R.id.cancel_tv);
        // Only the get-code and confirm views are wired to onClick. The cancel view does nothing
        // until setOnCancelClickListener is called.
        findViewById(R.id.getcode_tv).setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    public void setVipId(String vipId) {
        // Read on each click, so set it before the dialog is tapped; an unset id goes into the URL
        // as the text "null".
        this.vipId = vipId;
    }

    public void setTopImage(int resId) {
        topImage.setImageResource(resId);
    }

    public void setContentText(String text) {
        contentText.setText(text);
    }

    public void setHintText(String hint) {
        codeEdit.setHint(hint);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelText.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Rebuilt on each click from the current userId and vipId, joined without URL encoding.
        final String params = "userId=" + AppConstants.userId + "&vipId=" + vipId;
        if (v.getId() == R.id.getcode_tv) {
            request(AppConstants.billpointGetCodeUrl + params, new Runnable() {
                @Override
                public void run() {
                    toast("验证码已发送");
                }
            });
            // Returns so that a get-code tap never runs the confirm path; any other clicked view
            // counts as confirm.
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // The code is trimmed first, so blank input stops here with a prompt and sends nothing.
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return;
        }
        // The same parameters, code included, are sent to both the check and the order.
        final String codeParams = params + "&validateCode=" + code;
        request(AppConstants.billpointCheckCodeUrl + codeParams, new Runnable() {
            @Override
            public void run() {
                request(AppConstants.billpointOrderUrl + codeParams, new Runnable() {
                    @Override
                    public void run() {
                        toast("订购成功");
                        dismiss();
                        // Posted after dismiss, with the value true.
                        EventBus.getDefault().post(new VipOrderedEvent(true));
                    }
                });
            }
        });
    }

    /**
     * GETs url and runs onSuccess when the answer's code is "0000"; otherwise toasts its desc.
     */
    private void request(String url, final Runnable onSuccess) {
        Log.d(TAG, "request: " + url);
        // HttpClient delivers its callbacks on the main thread, so the toasts and onSuccess run
        // there.
        HttpClient.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                toast("网络异常~");
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    // A body that is not a JSON object throws into the catch below.
                    JSONObject json = new JSONObject(response);
                    if ("0000".equals(json.optString("code"))) {
                        onSuccess.run();
                    } else {
                        // optString falls back to the fixed text only when the answer has no desc
                        // key.
                        toast(json.optString("desc", "订购失败"));
                    }
                } catch (Exception e) {
                    // Also catches any exception thrown by onSuccess itself, since it runs inside
                    // this try.
                    toast("订购失败");
                }
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
