/*
 * Order confirmation dialog where the user names the work, sees the prices, may tick a VIP
 * checkbox and picks one of three payment radios; confirming passes the chosen pay type to a
 * PaySelectListener. payType holds the choice as 1, 2 or 3 for the weixin, paybao and balance
 * radios. The radios' checked-change listeners keep it in step, and syncPayState and the VIP
 * checkbox listener overwrite it. The constructor runs initViews, which selects balance, starts
 * the VIP price request and syncs state, then bindListeners, then bindVipCheck. Ticking VIP hides
 * the balance row and moves a balance choice to weixin; unticking shows it again, using
 * balanceClicked to restore an explicit balance pick. Amount setters take strings in hundredths
 * and show two decimals.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.VipBean;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Call;

public class PayCheckDialog extends Dialog {
    /**
     * Value sent to onPaySelected: 1 for the weixin radio, 2 for paybao, 3 for balance, as set by
     * the checked-change listeners in bindListeners.
     */
    private int payType = 3;
    private PaySelectListener payListener;
    private TextView priceText, orderText, titleText, surePayText;
    private ImageView cancelImage, coverImage, defaultImage;
    private ImageView cancelNameImage;
    private RadioButton weixinRadio, payBaoRadio, balanceRadio;
    private RelativeLayout weixinLayout, payBaoLayout, balanceLayout, vipLayout;
    private EditText renameEdit;
    private TextView templateMoneyText,vipDiscountMoneyText, payVipPriceText, checkVipDetailText, payVipDiscountText,
            balanceMoneyText, totalMoneyText;
    private CheckBox vipCheckBox;
    private View greyView, belowBalanceView;
    /**
     * Incremented by every tap on a payment row or radio; read through getClickCount and never
     * reset in this class.
     */
    private int clickCount = 0;
    /**
     * Set true by taps on the balance row or radio and false by taps on the other two options; the
     * VIP checkbox listener reads it on untick to decide whether to go back to balance.
     */
    public boolean balanceClicked=false;

    public PayCheckDialog(Context context) {
        super(context, R.style.PayWaitDialogStyle);
        initViews();
        bindListeners();
        bindVipCheck();
    }

    private void initViews() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_layout, null);
        renameEdit = dialogView.findViewById(R.id.rename);
        cancelNameImage = dialogView.findViewById(R.id.cancelname);
        templateMoneyText = dialogView.findViewById(R.id.template_activity_money);
        vipDiscountMoneyText = dialogView.findViewById(R.id.vip_discount_money);
        payVipPriceText = dialogView.findViewById(R.id.pay_vip_price);
        payVipDiscountText = dialogView.findViewById(R.id.pay_vip_discount);
        checkVipDetailText = dialogView.findViewById(R.id.check_vip_detail);
        balanceMoneyText = dialogView.findViewById(R.id.balance_money);
        totalMoneyText = dialogView.findViewById(R.id.total_money);
        vipCheckBox = dialogView.findViewById(R.id.vip_checkbox);
        vipLayout = dialogView.findViewById(R.id.vip_view);
        greyView = dialogView.findViewById(R.id.grey_view);
        priceText = dialogView.findViewById(R.id.price_tv);
        orderText = dialogView.findViewById(R.id.order_tv);
        titleText = dialogView.findViewById(R.id.tilte_tv);
        surePayText = dialogView.findViewById(R.id.sure_pay_tv);
        cancelImage = dialogView.findViewById(R.id.cancel_img);
        coverImage = dialogView.findViewById(R.id.cover_img);
        defaultImage = dialogView.findViewById(R.id.default_img);
        weixinRadio = dialogView.findViewById(R.id.weixin_rtn);
        balanceRadio = dialogView.findViewById(R.id.balance_rtn);
        payBaoRadio = dialogView.findViewById(R.id.paybao_rtn);
        payBaoLayout = dialogView.findViewById(R.id.paybao_layout);
        weixinLayout = dialogView.findViewById(R.id.weixinpay_view);
        balanceLayout = dialogView.findViewById(R.id.balance_view);
        belowBalanceView = dialogView.findViewById(R.id.view_blewblance);
        // Balance is the default choice, and payType is set directly as well because the
        // checked-change listeners are not attached until bindListeners runs.
        balanceRadio.setChecked(true);
        payType=3;
        // Starts the asynchronous VIP price request; its callback fills payVipPriceText later.
        loadVipPrice();
        // Aligns the radios and the balance row with the checkbox's initial state: ticked forces
        // weixin and hides balance, unticked keeps balance selected and visible.
        syncPayState();
        // Android accepts requestWindowFeature only before content is set, so this call must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(dialogView);
        Window dialogWindow = getWindow();
        // Lets the dialog resize when the soft keyboard opens for the rename field.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void bindListeners() {
        // Each of the six click handlers increments clickCount, records whether balance was picked
        // and re-registers the VIP checkbox listener. Each then makes its own radio the only
        // checked one, but only when another radio was checked, so tapping the current choice
        // changes nothing.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                balanceClicked=true;
                bindVipCheck();
                if (payBaoRadio.isChecked() || weixinRadio.isChecked()) {
                    balanceRadio.setChecked(true);
                    payBaoRadio.setChecked(false);
                    weixinRadio.setChecked(false);
                }
            }
        });
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                balanceClicked=false;
                bindVipCheck();
                if (payBaoRadio.isChecked() || balanceRadio.isChecked()) {
                    weixinRadio.setChecked(true);
                    payBaoRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        payBaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                balanceClicked=false;
                bindVipCheck();
                if (weixinRadio.isChecked() || balanceRadio.isChecked()) {
                    payBaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        // The radios repeat the handling of their rows, so tapping either the row or the button
        // itself selects the option.
        balanceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                balanceClicked=true;
                bindVipCheck();
                if (payBaoRadio.isChecked() || weixinRadio.isChecked()) {
                    balanceRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                    payBaoRadio.setChecked(false);
                }
            }
        });
        weixinRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                balanceClicked=false;
                bindVipCheck();
                if (payBaoRadio.isChecked() || balanceRadio.isChecked()) {
                    weixinRadio.setChecked(true);
                    payBaoRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        payBaoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                balanceClicked=false;
                bindVipCheck();
                if (weixinRadio.isChecked() || balanceRadio.isChecked()) {
                    payBaoRadio.setChecked(true);
                    weixinRadio.setChecked(false);
                    balanceRadio.setChecked(false);
                }
            }
        });
        // These listeners are what move payType along with the radios; any setChecked(true) that
        // changes a radio's state elsewhere in the class passes through them. Only the transition
        // to checked is acted on.
        balanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = 3;
                }
            }
        });
        weixinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payType = 1;
                }
            }
        });
        payBaoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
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
                Log.d("PayCheck", "payType:" + payType);
                // Returns early when AppUtils.isRapidClick reports the tap as a rapid click, so a
                // quick repeat tap does not reach the listener.
                if (AppUtils.isRapidClick()) {
                    return;
                }
                // An empty name shows a toast and blocks payment; only a nonempty name reaches
                // onPaySelected. A name of only spaces passes, since TextUtils.isEmpty checks
                // length alone.
                if (TextUtils.isEmpty(renameEdit.getText().toString())) {
                    Toast.makeText(getContext(), "作品名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (payListener != null) {
                        payListener.onPaySelected(payType);
                    }
                }
            }
        });
        cancelNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameEdit.setText("");
            }
        });
        checkVipDetailText.setOnClickListener(new View.OnClickListener() {// 查看会员详情
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), VipActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    // 会员支付状态，相关事件绑定
    public void bindVipCheck() {
                // setOnCheckedChangeListener replaces any earlier listener, so repeated calls from
                // the click handlers still leave exactly one listener on the checkbox.
                vipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // With VIP ticked the balance row is hidden, so a balance selection moves
                        // to weixin with payType 1, while a weixin or paybao selection is kept.
                        // Example: balance checked, box ticked, then weixin is checked and payType
                        // is 1.
                        if (isChecked) {
                            balanceLayout.setVisibility(View.GONE);
                            belowBalanceView.setVisibility(View.GONE);
                            if (weixinRadio.isChecked()) {
                                payType = 1;
                                weixinRadio.setChecked(true);
                                payBaoRadio.setChecked(false);
                                balanceRadio.setChecked(false);
                            } else if (payBaoRadio.isChecked()) {
                                payType = 2;
                                weixinRadio.setChecked(false);
                                payBaoRadio.setChecked(true);
                                balanceRadio.setChecked(false);
                            } else if (balanceRadio.isChecked()) {
                                payType = 1;
                                weixinRadio.setChecked(true);
                                payBaoRadio.setChecked(false);
                                balanceRadio.setChecked(false);
                            }
                            Log.d("", "onCheckedChanged:选中 ");

                        } else {
                            // On untick, a balance tap made earlier (balanceClicked) brings
                            // balance back with payType 3; otherwise the currently checked radio
                            // is kept. Example: weixin checked and the last tap was on weixin, so
                            // weixin stays and payType stays 1.
                            if(balanceClicked){
                                Log.d("", "onCheckedChanged: isclickbalance");
                                payType = 3;
                                balanceRadio.setChecked(true);
                                weixinRadio.setChecked(false);
                                payBaoRadio.setChecked(false);
                            }else{
                                if (weixinRadio.isChecked()) {
                                    Log.d("", "onCheckedChanged:wxpayRtn ");
                                    payType = 1;
                                    weixinRadio.setChecked(true);
                                    payBaoRadio.setChecked(false);
                                    balanceRadio.setChecked(false);
                                } else if (payBaoRadio.isChecked()) {
                                    payType = 2;
                                    weixinRadio.setChecked(false);
                                    payBaoRadio.setChecked(true);
                                    balanceRadio.setChecked(false);
                                } else if (balanceRadio.isChecked()) {
                                    Log.d("", "onCheckedChanged:balancePayRtn ");
                                    payType = 3;
                                    balanceRadio.setChecked(true);
                                    weixinRadio.setChecked(false);
                                    payBaoRadio.setChecked(false);
                                }
                            }

                            // The balance row is shown again only after the radio choice is
                            // settled.
                            belowBalanceView.setVisibility(View.VISIBLE);
                            balanceLayout.setVisibility(View.VISIBLE);

                        }
                        // Called on every tick and untick, after payType and the radios have been
                        // updated, so the listener sees the final pay type.
                        payListener.onVipCheckedChanged(isChecked);
                    }
                });
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setPayListener(PaySelectListener listener) {
        this.payListener = listener;
    }

    /**
     * Loads the URL as a bitmap through Glide using the application object, caching the source on
     * disk. The default image shows while loading and after a failure, and is replaced by the
     * cover once the bitmap arrives.
     */
    public void loadCover(String url) {
        Glide.with(AppUtils.getApplication()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                defaultImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                coverImage.setImageBitmap(bitmap);
                coverImage.setVisibility(View.VISIBLE);
                defaultImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // INVISIBLE keeps the cover's space in the layout while the default image is
                // shown.
                coverImage.setVisibility(View.INVISIBLE);
                defaultImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The amount arrives in hundredths as a decimal string. For example, "1990" parses to 1990, is
     * divided by 100 and is formatted with "0.00" as "19.90". Text that is not a number makes
     * Float.parseFloat throw.
     */
    public void setTemplateMoney(String money) {
        if ("0".equals(money)){
            templateMoneyText.setText("0.00");
        }
        float m = Float.parseFloat(money);
        DecimalFormat d = new DecimalFormat("0.00");
        templateMoneyText.setText(d.format(m / 100) + "");
    }

    /**
     * Uses the same hundredths-to-two-decimals conversion for the VIP discount, so "500" is shown
     * as "5.00".
     */
    public void setVipDiscountMoney(String money) {
        if ("0".equals(money)){
            vipDiscountMoneyText.setText("0.00");
        }
        float m = Float.parseFloat(money);
        DecimalFormat d = new DecimalFormat("0.00");
        vipDiscountMoneyText.setText(d.format(m / 100) + "");
    }

    /**
     * Uses the same conversion for the order price; for example, "12800" becomes "128.00".
     */
    public void setPriceText(String price) {
        if ("0".equals(price)){
            priceText.setText("0.00");
        }
        float p = Float.parseFloat(price);
        DecimalFormat d = new DecimalFormat("0.00");
        priceText.setText(d.format(p / 100) + "");

    }

    /**
     * The value is formatted in hundredths and wrapped in parentheses, so "12345" becomes
     * "(123.45)".
     */
    public void setBalanceText(String vipPrice) {
        Log.d("PayCheckDialog", "setBalanceText: " + vipPrice);
        float v = Float.parseFloat(vipPrice);
        DecimalFormat d = new DecimalFormat("0.00");
        balanceMoneyText.setText("(" + d.format(v / 100) + ")");
    }

    /**
     * Re-runs loadVipPrice; the label changes only when the new response arrives.
     */
    public void refreshVipPrice() {
        Log.d("PayCheckDialog", "setVipText: ");
        loadVipPrice();
    }

    /**
     * The discount in hundredths is appended after a fixed text prefix, so "300" produces the
     * prefix followed by "3.00".
     */
    public void setDiscountText(String vipDiscount) {
        float v = Float.parseFloat(vipDiscount);
        DecimalFormat d = new DecimalFormat("0.00");
        payVipDiscountText.setText("本单立减" + d.format(v / 100));
    }

    /**
     * Resets the choice from the checkbox alone. Ticked forces weixin with payType 1 and hides
     * balance; unticked forces balance with payType 3 and shows it. It returns the checkbox state
     * and, unlike the checkbox listener, ignores balanceClicked and the current radio.
     */
    public boolean syncPayState() {
        boolean ischecked = false;

            if (vipCheckBox.isChecked()) {
                balanceLayout.setVisibility(View.GONE);
                belowBalanceView.setVisibility(View.GONE);
                payType = 1;
                weixinRadio.setChecked(true);
                payBaoRadio.setChecked(false);
                balanceRadio.setChecked(false);
                ischecked = true;
            } else {
                payType = 3;
                weixinRadio.setChecked(false);
                payBaoRadio.setChecked(false);
                balanceRadio.setChecked(true);
                belowBalanceView.setVisibility(View.VISIBLE);
                balanceLayout.setVisibility(View.VISIBLE);
                ischecked = false;
            }
        return ischecked;
    }

    /**
     * VIP users have the VIP row and the grey view hidden; everyone else sees both.
     */
    public void updateVipView(boolean isVip) {
        if (isVip) {
            vipLayout.setVisibility(View.GONE);
            greyView.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
            greyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty input leaves the total unchanged; otherwise the same hundredths conversion
     * applies, e.g. "2500" shows "25.00".
     */
    public void setTotalMoney(String totalMomey) {
        if (!TextUtils.isEmpty(totalMomey)) {
            float t = Float.parseFloat(totalMomey);
            DecimalFormat d = new DecimalFormat("0.00");
            totalMoneyText.setText(d.format(t / 100) + "");
        }
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setRenameText(String text) {
        renameEdit.setText(text);
    }

    /**
     * Returns null rather than an empty string when the field is empty.
     */
    public String getRenameText() {
        return TextUtils.isEmpty(renameEdit.getText().toString()) ? null : renameEdit.getText().toString();
    }

    public void loadVipPrice() {
        String url;
        // The queryAll flag is 1 only for thirdType "4"; every other account sends 0.
        if ("4".equals(AppConstants.thirdType)){
            // The user id is appended directly after vipsUrl, followed by the queryAll parameter.
            url = AppConstants.vipsUrl + AppConstants.userId + "&queryAll=1";
        }else {
            url = AppConstants.vipsUrl + AppConstants.userId + "&queryAll=0";
        }
        // The request is asynchronous; onError does nothing, so on failure the price label keeps
        // its previous text.
        HttpClient.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onResponse(Call call, String response) {
                Log.d("PayCheckDialog", "onResponse:content= " + response);
                VipBean vipBean = JsonUtils.fromJson(response, VipBean.class);
                // The label is updated only when the response parses, its code equals "0000" and
                // the result list is nonempty; any other response is dropped without a message.
                if (vipBean != null && "0000".equals(vipBean.getCode())) {
                    if (vipBean.getResult()!=null){
                        Log.d("PayCheckDialog", "vipBean: ");
                        List<VipBean.ResultBean> results = vipBean.getResult();
                        if (results != null && !results.isEmpty()) {
                            Log.d("PayCheckDialog", "resultBeen: ");
                            int duration = results.get(0).getDuration();
                            // Only the first result is used. active_price is in hundredths and the
                            // division is done in double, so "2990" gives 29.9, which is printed
                            // as "29.9" without a trailing zero.
                            double active_price = Double.parseDouble(results.get(0).getActive_price());
                            String price = active_price / 100 + "";
                            Log.d("PayCheckDialog", "name: " + price);
                            // Only a duration of exactly 366 gets the per-year suffix; every other
                            // duration, shorter or longer, gets the per-day suffix.
                            if (duration < 366) {
                                payVipPriceText.setText("VIP会员" + price + "元/天");
                            } else if (duration == 366) {
                                payVipPriceText.setText("VIP会员" + price + "元/年");
                            } else {
                                payVipPriceText.setText("VIP会员" + price + "元/天");
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }
}
