/*
 * Builds the prompt and shows it from the constructor, so the context must be one that can show a
 * dialog. onClick then sends the url on according to downloadType. The forced flag is read in both
 * places.
 */
package unnamed;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;

/**
 * New-version prompt; it shows itself, since checkUpdate keeps no reference. A forced update
 * can't be closed. downloadType 1 downloads the package in the system's download manager; any
 * other value opens the url in the browser.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = UpdateDialog.class.getSimpleName();
    private String url;
    private boolean forced;
    private int downloadType;

    public UpdateDialog(Context context, String url, String tip, boolean forced, int downloadType, String confVer) {
        super(context, R.style.CommonDialogStyle);
        this.url = url;
        this.forced = forced;
        this.downloadType = downloadType;
        // confVer is only logged; it is not kept.
        Log.d(TAG, "confVer=" + confVer + " downloadType=" + downloadType + " url=" + url);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.tip_tv)).setText(tip);
        findViewById(R.id.update_tv).setOnClickListener(this);
        View laterView = findViewById(R.id.later_tv);
        laterView.setOnClickListener(this);
        if (forced) {
            laterView.setVisibility(View.GONE);
            setCancelable(false);
        }
        // Touches outside never close the prompt, forced or not; a non-forced prompt still closes
        // on back or on a button.
        setCanceledOnTouchOutside(false);
        show();
    }

    @Override
    public void onClick(View v) {
        // A non-forced prompt closes on either button before the action runs; a forced one stays
        // open even after the update tap.
        if (!forced) {
            dismiss();
        }
        // Any view other than the update button, such as the later button, stops here.
        if (v.getId() != R.id.update_tv) {
            return;
        }
        if (downloadType == 1) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the app's own external files directory under Downloads, named
            // update.apk.
            request.setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, "update.apk");
            ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(getContext(), "正在下载新版本", Toast.LENGTH_SHORT).show();
        } else {
            // Any other downloadType, including 0, hands the url to whatever app can view it.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
