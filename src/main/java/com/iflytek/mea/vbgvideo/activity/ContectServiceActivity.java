/*
 * Offers two ways to reach customer service, through QQ chat or by copying a service WeChat id.
 * Both buttons go through onContactSelected, which also implements ContactListener, so the same
 * choice codes (1 QQ, 2 WeChat) work when called from elsewhere. Each path first checks the
 * network, then that the client app is installed. The WeChat path confirms in a dialog before it
 * copies the id and launches WeChat.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.AppUtils;
import unnamed.ContactListener;
import unnamed.DeleteDialog;

/**
 * Contact service by QQ chat or by copying the service WeChat id, as the template detail's contact
 * sheet does it.
 */
public class ContectServiceActivity extends VBGBaseActivity implements ContactListener {
    private IWXAPI wxApi;
    /**
     * Built on first use and kept, so later taps show the same dialog without adding its listeners
     * again.
     */
    private DeleteDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contect_service);
        ((TitleHeaderView) findViewById(R.id.title_layout)).setTitle("联系客服");
        // The API object is used only for isWXAppInstalled, so it is created here but never
        // registered.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        findViewById(R.id.qq_service_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactSelected(1);
            }
        });
        findViewById(R.id.wechat_service_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactSelected(2);
            }
        });
    }

    @Override
    public void onContactSelected(int which) {
        // The network check comes first, so with no connection neither app is checked or opened.
        // Any which other than 1 takes the WeChat path.
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络有问题", Toast.LENGTH_SHORT).show();
        } else if (which == 1) {
            if (!AppUtils.hasQqInstalled(this)) {
                Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
            } else {
                // Opens a QQ chat with the fixed uin through the mqqwpa scheme, which the QQ
                // client handles.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
            }
        } else if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            showWechatDialog();
        }
    }

    private void showWechatDialog() {
        if (null == tipDialog) {
            tipDialog = new DeleteDialog(this);
            tipDialog.setMessage("点击确认即可复制客服微信号service_example,打开微信，在输入框直接添加搜索添加即可");
            tipDialog.setLeftButtonText("取消");
            tipDialog.setRightButtonText("确认");
            tipDialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText("service_example");
                    // Launches WeChat by its package name after the id is on the clipboard, so the
                    // user can paste it into WeChat's search.
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                }
            });
        }
        tipDialog.show();
    }
}
