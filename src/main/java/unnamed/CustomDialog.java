/*
 * Adapts ConfirmDialog to a title plus positive and negative buttons, each taking a
 * DialogClickListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The confirm dialog as DialogHelper builds it: buttons stay hidden until showButtons(), and a
 * button closes the dialog before it calls back.
 */
public class CustomDialog extends ConfirmDialog {

    public CustomDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        // Both buttons start hidden, so setting their text alone shows nothing. showButtons
        // reveals both together, even a button whose text was never set.
        cancelText.setVisibility(View.GONE);
        confirmText.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        setTitleText(title);
    }

    public void setPositiveButton(String text, DialogClickListener listener) {
        setConfirmText(text);
        setConfirmClickListener(dismissThen(listener));
    }

    public void setNegativeButton(String text, DialogClickListener listener) {
        setCancelText(text);
        setCancelClickListener(dismissThen(listener));
    }

    public void showButtons() {
        cancelText.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the listener so that a tap always dismisses the dialog first and then calls the
     * listener. A null listener leaves a button that only closes the dialog.
     */
    private View.OnClickListener dismissThen(final DialogClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }
}
