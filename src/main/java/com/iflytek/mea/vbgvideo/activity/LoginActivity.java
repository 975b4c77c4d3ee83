/*
 * Logs in by phone number and SMS code. Both buttons go through onClick, which checks the phone,
 * the code (for login only) and the network before calling getCode or login. getCode disables the
 * code button and, once the server accepts, runs a 60-second countdown before it enables the
 * button again. A successful login stores the user and account in UserManager and AppConstants,
 * broadcasts the login, and either brings MainActivity back on the given tab or just closes.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.mea.vbgvideo.bean.CountBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.UserManager;
import unnamed.ValidateUtils;

/**
 * Login by phone number and SMS code. Extras: "from" 0 = a tab of MainActivity ("index" is the tab
 * to go back to), 1 = a template's detail (back to it).
 */
public class LoginActivity extends VBGBaseActivity implements View.OnClickListener {
    private static final String logTag = LoginActivity.class.getSimpleName();
    private EditText phoneEdit, codeEdit;
    private TextView codeView;
    /**
     * from defaults to -1 when the extra is missing. Then onLogin only closes, the same as from =
     * 1.
     */
    private int from, index;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TitleHeaderView) findViewById(R.id.title_layout)).setTitle("登录");
        from = getIntent().getIntExtra("from", -1);
        index = getIntent().getIntExtra("index", 0);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        codeEdit = (EditText) findViewById(R.id.code_et);
        codeView = (TextView) findViewById(R.id.getcode_tv);
        codeView.setOnClickListener(this);
        findViewById(R.id.login_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A valid phone is needed for both buttons, so it is checked first.
        String phone = phoneEdit.getText().toString().trim();
        if (!ValidateUtils.isPhoneNumber(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // The code is needed only for the login button. Asking for a code works with the field
        // empty.
        if (v.getId() == R.id.login_tv && code.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络异常~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.getcode_tv) {
            getCode(phone);
        } else {
            login(phone, code);
        }
    }

    private void getCode(String phone) {
        // Disabled before the request so repeated taps can't send several SMS requests. It is
        // enabled again on any failure, or after the countdown.
        codeView.setEnabled(false);
        HttpClient.getInstance(this).get(AppConstants.validateCodeUrl + "phone=" + phone, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                codeView.setEnabled(true);
                Toast.makeText(LoginActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                CountBean bean = JsonUtils.fromJson(response, CountBean.class);
                if (bean == null || !"0000".equals(bean.getCode())) {
                    codeView.setEnabled(true);
                    Toast.makeText(LoginActivity.this, bean == null ? "获取验证码失败" : bean.getDesc(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Counts 60 seconds in 1-second steps. A tick with 59,980 ms left shows 59,
                // because the division drops the remainder.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long left) {
                        codeView.setText(left / 1000 + "s后重新获取");
                    }

                    @Override
                    public void onFinish() {
                        codeView.setText(R.string.get_code);
                        codeView.setEnabled(true);
                    }
                }.start();
            }
        });
    }

    private void login(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("validateCode", code);
        HttpClient.getInstance(this).post(AppConstants.loginUrl, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(LoginActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(logTag, "login:" + response);
                LoginResponse loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
                // Success is judged by the desc text equal to the success string. Any other desc
                // is shown to the user as the error message.
                if (loginResponse == null || !"成功".equals(loginResponse.getDesc())) {
                    Toast.makeText(LoginActivity.this, loginResponse == null ? "登录失败" : loginResponse.getDesc(), Toast.LENGTH_SHORT).show();
                    return;
                }
                onLogin(loginResponse.getResult());
            }
        });
    }

    /** Keeps the user and the account the way AppUtils.fetchUserDetail does, tells the screens, goes back. */
    private void onLogin(LoginResponse.Result result) {
        // Saves the user first, then copies the user id and every account field into AppConstants,
        // where the other screens read them.
        UserManager.getInstance(this).saveUser(result.getUserInfo());
        AppConstants.userId = result.getUserInfo().getUserId();
        LoginResponse.UserAccountDto account = result.getiUserAccountDto();
        AppConstants.packageEndTime = account.getPackageEndTime();
        AppConstants.packageStartTime = account.getPackageStartTime();
        AppConstants.vipId = account.getVipId();
        AppConstants.vipStartTime = account.getVipStartTime();
        AppConstants.vipEndTime = account.getVipEndTime();
        AppConstants.vipType = account.getVipType();
        AppConstants.moneyAmount = account.getMoneyAmount();
        if (result.getiBusinessPackageDto() != null) {
            AppConstants.packageDiscount = result.getiBusinessPackageDto().getDiscount();
        }
        if (result.getIUserThirdDto() != null) {
            AppConstants.province = result.getIUserThirdDto().getProvince();
            AppConstants.operator = result.getIUserThirdDto().getOperator();
            AppConstants.thirdType = result.getIUserThirdDto().getType();
            // billPointUser is set to true only for this province and operator "3". Nothing here
            // sets it back to false.
            if ("江苏".equals(AppConstants.province) && "3".equals(AppConstants.operator))
                AppConstants.billPointUser = true;
        }
        // Two broadcasts go out: one with no extras, and one with "login" true for listeners that
        // read a flag.
        sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_LOGIN_SUCESS"));
        sendBroadcast(new Intent("com.iflytek.mea.video.ACTION_LOGIN_MESSAGE").putExtra("login", true));
        if (from == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("index", index);
            // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity, drops the screens
            // above it and hands it the new intent with the tab index, instead of starting a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Always closes. For from = 1 or -1, this returns to the screen below, such as a
        // template's detail.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks don't touch codeView after the screen is gone. The
        // timer is null if no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
