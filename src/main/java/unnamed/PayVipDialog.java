/*
 * Two-option payment picker in which the weixin and paybao radios are kept mutually exclusive by
 * hand, and confirming passes payType (1 for weixin, 2 for paybao) to the PaySelectListener. A row
 * tap or a radio tap toggles the checked states, and each radio's checked-change listener then
 * updates payType. The constructor inflates the layout with weixin preselected, then binds the
 * listeners. setPayWayText fills a label.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;

public class PayVipDialog extends Dialog {
    /**
     * Starts at 1 to match the weixin radio that initViews checks before any listener exists.
     */
    private int payType = 1;
    private PaySelectListener payListener;
    private TextView surePayText,payWayText;
    private ImageView cancelImage;
    private RadioButton weixinRadio, payBaoRadio;
    private RelativeLayout weixinLayout, payBaoLayout;

    public PayVipDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initViews();
        bindListeners();
    }

    private void initViews() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_vip, null);
        surePayText = dialogView.findViewById(R.id.sure_pay_tv);
        payWayText = dialogView.findViewById(R.id.pay_way);
        cancelImage = dialogView.findViewById(R.id.cancel_img);
        weixinRadio = dialogView.findViewById(R.id.weixin_rtn);
        payBaoRadio = dialogView.findViewById(R.id.paybao_rtn);
        payBaoLayout = dialogView.findViewById(R.id.paybao_layout);
        weixinLayout = dialogView.findViewById(R.id.weixinpay_view);
        // Checked before bindListeners attaches the checked-change listeners, which is why payType
        // is also assigned directly.
        weixinRadio.setChecked(true);
        payType = 1;
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(dialogView);
    }

    private void bindListeners() {
        // Row taps mirror the radio taps below: the tapped option becomes checked and the other is
        // cleared, but only when the other was checked, so tapping the current choice does
        // nothing.
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payBaoRadio.isChecked()) {
                    weixinRadio.setChecked(true);
                    payBaoRadio.setChecked(false);
                }
            }
        });
        payBaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weixinRadio.isChecked()) {
                    payBaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                }
            }
        });
        weixinRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payBaoRadio.isChecked()) {
                    weixinRadio.setChecked(true);
                    payBaoRadio.setChecked(false);
                }
            }
        });
        payBaoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weixinRadio.isChecked()) {
                    payBaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                }
            }
        });
        // Only a change to checked updates payType; clearing the other radio leaves it untouched.
        weixinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    payType = 1;
                }
            }
        });
        payBaoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    payType = 2;
                }
            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        surePayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reports the current payType. Nothing here closes the dialog, so
                // dismissing it is left to the caller.
                Log.d("PayCheck", "payType:" + payType);
                if (payListener!=null){
                    payListener.onPaySelected(payType);
                }
            }
        });
    }

    public void setPayListener(PaySelectListener listener){
        this.payListener = listener;
    }

    public void setPayWayText(String s){
        this.payWayText.setText(s);
    }
}
