/*
 * Builds and shows a CustomDialog in one call, with a title, a message and two named buttons, each
 * with its own callback; touches outside do not close it.
 */
package unnamed;

import android.content.Context;

public class DialogHelper {
    /**
     * 弹出通用对话框
     */
    public static void showDialog(Context mContext, String message, String title, String positiveName,
                                  String negativeName, DialogClickListener positiveCallback, DialogClickListener negativeCallback) {


        CustomDialog dialog = new CustomDialog(mContext, false);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);

        dialog.setPositiveButton(positiveName, positiveCallback);
        dialog.setNegativeButton(negativeName, negativeCallback);

        dialog.showButtons();


        dialog.show();
    }
}
