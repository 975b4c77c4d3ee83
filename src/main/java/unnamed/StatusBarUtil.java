/*
 * Static helpers for the status bar's colour and icon shade on an activity's window.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Below API 21 the bar keeps its colour.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar ignores the colour set below, and the window draws the bar's
        // background only while this flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorRes is a colour resource id, looked up here, not a colour value.
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * Dark status bar icons, for the light bar colours the screens use.
     */
    public static void applyStatusBarMode(Activity activity) {
        setLightStatusBar(activity.getWindow(), true);
    }

    public static void setLightStatusBar(Window window, boolean light) {
        View decor = window.getDecorView();
        // The current flags are read first, so only the light-bar bit changes and the other flags
        // stay. The bit takes effect from API 23.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
