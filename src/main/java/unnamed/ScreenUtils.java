/*
 * Two static helpers for screen and view sizes in pixels.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The height the view wants, measured even before its first layout.
     */
    public static int getViewHeight(View view) {
        // UNSPECIFIED is 0, so used as a whole spec it sets no limit on either side. Text that
        // would wrap at its real width is therefore measured on one line.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }
}
