/*
 * Collects a feedback message and a contact number, then posts them as JSON to the feedback
 * endpoint. The submit button is enabled and disabled by text watchers on both fields, so it can
 * only be pressed while both are non-empty. The message field also drops characters outside the
 * XML character ranges, such as emoji halves, as they are typed. On click the contact must pass a
 * phone or QQ number check before the request is sent. A response whose nested result code is
 * "0000" closes the screen; any other outcome shows a failure toast and re-enables submit.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HttpCallback;
import unnamed.HttpClient;
import unnamed.ValidateUtils;
import unnamed.StatusBarUtil;

public class FeedBackActivity extends VBGBaseActivity {
    private TitleHeaderView titleHeader;
    private EditText contentEdit, contactEdit;
    private View separatorView;
    private TextView submitView;

    private static final String logTag = FeedBackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, so nothing is typed until the user
        // taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_feedback);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(this, R.color.white);
            StatusBarUtil.applyStatusBarMode(this);

        }
        initViews();
        initListeners();
    }


    private void initViews() {
        titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
        titleHeader.setTitle(getResources().getString(R.string.feedback));
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        titleHeader.setMenuText("");
        contentEdit = (EditText) findViewById(R.id.feedback_et);
        separatorView = findViewById(R.id.view);
        String strHint = contentEdit.getHint().toString();
        // Swaps the fixed product name written in the layout's hint for the app_name string, so
        // the hint shows the current app's name.
        strHint = strHint.replace("乐声企宣",getString(com.zhy.http.okhttp.R.string.app_name));
        contentEdit.setHint(strHint);
        // Setting the array replaces any filters already on the field, so 250 characters becomes
        // the only cap on the message. Extra pasted text beyond that is cut.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        contentEdit.setBackgroundColor(Color.WHITE);

        contactEdit = (EditText) findViewById(R.id.number_et);
        // Caps the contact at 16 characters, which is enough for a phone or QQ number.
        contactEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
        contactEdit.setBackgroundColor(Color.WHITE);
        submitView = (TextView) findViewById(R.id.submit_tv);
    }

    private void initListeners() {
        // Submit starts disabled and is only switched on by the watchers below once both fields
        // hold text.
        submitView.setEnabled(false);
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int contactLength = contactEdit.getText().toString().length();
                int contentLength = s.toString().length();
                if (contentLength > 0 && contactLength > 0) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int contactLength = contactEdit.getText().toString().length();
                int inputLength = s.toString().length();
                if (inputLength > 0 && contactLength > 0) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The character just before the cursor is the one most recently typed. When the
                // field is empty or the cursor is at position 0, this is -1 and the check is
                // skipped.
                int editStart = contentEdit.getSelectionStart() - 1;
                if (editStart >= 0 && isInvalidChar(s.charAt(editStart))) {
                    // The deletion changes the text, so this watcher fires again and inspects the
                    // new character before the cursor. A two-char emoji is therefore removed one
                    // surrogate half per pass.
                    contentEdit.getText().delete(editStart, editStart + 1);
                    Toast.makeText(FeedBackActivity.this,"不支持输入表情哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Recomputes the enabled state from the contact's own text and the message field. Example:
        // message "hi" with contact "" leaves submit disabled, and typing "1" then enables it.
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int contentLength = contentEdit.getText().toString().length();
                int contactLength = s.toString().length();
                if (contentLength > 0 && contactLength > 0) {
                    submitView.setEnabled(true);
                } else {
                    submitView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check uses the trimmed contact, so surrounding spaces don't make a valid
                // number fail.
                String contact=contactEdit.getText().toString().trim();
                boolean isTel = ValidateUtils.isPhoneNumber(contact);
                boolean isQQ = ValidateUtils.isQqNumber(contact);
                boolean isLegal = isTel||isQQ;
                if(!isLegal){
                    Toast.makeText(FeedBackActivity.this,"请输入正确的手机号或QQ号",Toast.LENGTH_SHORT).show();
                    return;
                }
                //拼接userId
                StringBuilder sb = new StringBuilder();
                // The user id is appended as a query parameter only when one is set. Without it,
                // the bare feedback URL is posted.
                sb.append(AppConstants.feedbackUrl);
                if(!TextUtils.isEmpty(AppConstants.userId)){
                    sb.append("?userId=" + AppConstants.userId);
                    Log.d(logTag, "onClick: "+AppConstants.userId);
                }

                // JSONObject.quote wraps each value in quotes and escapes quotes, backslashes and
                // control characters. Example: contact 123 and message a"b give
                // {"contact":"123","msg":"a\"b"}.
                String json = "{" + "\"contact\":" + JSONObject.quote(contactEdit.getText().toString()) + "," +
                        "\"msg\":" + JSONObject.quote(contentEdit.getText().toString()) + "}";

                if (AppConstants.enableLog) {
                    Log.d(logTag, "json:" + json);
                }

                HttpClient.getInstance(FeedBackActivity.this).postJson(sb.toString(), json, new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (AppConstants.enableLog) {
                            Log.d(logTag, "submit onSuccess:" + response);
                        }
                        try {
                            // Any missing key throws JSONException and falls through to the
                            // failure path. Example: {"baseResult":{"code":"0000"}} shows the
                            // success toast and closes the screen.
                            JSONObject jsonObject = new JSONObject(response);
                            String baseResult = jsonObject.getString("baseResult");
                            if (!TextUtils.isEmpty(baseResult)) {
                                JSONObject baseObject = new JSONObject(baseResult);
                                String code = baseObject.getString("code");
                                if (AppConstants.enableLog) {
                                    Log.d(logTag, "code:" + code);
                                }
                                // Only the exact code "0000" counts as success. Any other code,
                                // such as "0001", falls through to the failure toast below.
                                if ("0000".equals(code)) {
                                    Toast.makeText(FeedBackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reuses the failure handler with a null throwable, so a bad body or
                        // non-success code looks the same to the user as a network error.
                        onFailure(statusCode, response, null);
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        Toast.makeText(FeedBackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                        // Re-enables submit after onStart disabled it, so the user can retry.
                        submitView.setEnabled(true);
                    }

                    @Override
                    public void onStart() {
                        // Disables submit while the request is in flight, which stops a second tap
                        // from sending duplicate feedback.
                        submitView.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                    }
                });

            }
        });
    }

    // true for characters outside the valid XML character ranges, such as halves of emoji surrogate pairs
    private static boolean isInvalidChar(char c){
        // No char exceeds 0xFFFF, so the surrogate range 0xD800–0xDFFF and 0xFFFE/0xFFFF are what
        // return true. Example: 0xD83D, the first half of many emoji, matches no range and is
        // rejected.
        return !(c==0x0 || c==0x9 || c==0xA ||c==0xD
                 || (c>=0x20 && c<=0xD7FF)
                 || (c>=0xE000 && c<=0xFFFD)
                 || (c>=0x10000 && c<=0x10FFFF)
                );
    }
}
