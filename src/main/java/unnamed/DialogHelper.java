package unnamed;

import android.content.Context;

public class DialogHelper {
    /**
     * 弹出通用对话框
     */
    public static void showDialog(Context mContext, String message, String title, String positiveName,
                                  String negativeName, DialogClickListener callback1, DialogClickListener callback2) {


        CustomDialog dialog = new CustomDialog(mContext, false);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);

        dialog.setPositiveButton(positiveName, callback1);
        dialog.setNegativeButton(negativeName, callback2);

        dialog.showButtons();


        dialog.show();
    }
}
