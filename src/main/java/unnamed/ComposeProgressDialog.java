/*
 * Progress dialog over dialog_compose_progress. Its state line switches between the progress and
 * failure string and colour through reset and showError. setProgress turns a raw value into a
 * percentage of max and shows it on both the bar and the label.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.enterprise.R;

/**
 * Compose progress: a bar and its percentage out of setMax, a failure state, and a cancel button
 * that runs only the caller's listener. Back closes it; a touch outside does not.
 */
public class ComposeProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView stateText, percentText;
    private float max = 100.0F;

    public ComposeProgressDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_compose_progress);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.progress_bar);
        stateText = findViewById(R.id.state_tv);
        percentText = findViewById(R.id.percent_tv);
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        // The percentage is truncated: 37 of a max of 80 gives 46.25, shown as 46%. max must not
        // be 0, because the float division then gives Infinity or NaN, which cast to
        // Integer.MAX_VALUE or 0.
        int percent = (int) (progress * 100 / max);
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    public void setCancelListener(View.OnClickListener listener) {
        findViewById(R.id.cancel_tv).setOnClickListener(listener);
    }

    public void showError() {
        stateText.setText(R.string.compose_failed);
        stateText.setTextColor(getContext().getResources().getColor(R.color.dialog_error));
    }

    /**
     * Puts back the progress string and normal colour after showError, so the same dialog can show
     * a new run.
     */
    public void reset() {
        stateText.setText(R.string.compose_progress);
        stateText.setTextColor(getContext().getResources().getColor(R.color.dialog_text));
    }
}
