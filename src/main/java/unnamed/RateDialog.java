/*
 * DeleteDialog with only its icon swapped; the caller still sets the message, button texts and
 * listeners.
 */
package unnamed;

import android.content.Context;

import com.iflytek.enterprise.R;

/**
 * The "rate us" question: the two-button dialog with the rating icon.
 */
public class RateDialog extends DeleteDialog {

    public RateDialog(Context context) {
        super(context);
        setIconRes(R.drawable.ratedialog);
    }
}
