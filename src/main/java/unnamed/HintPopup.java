/*
 * Popup window that inflates popup_hint with no parent and sizes itself to its content; the caller
 * decides where and when it shows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.iflytek.enterprise.R;

/**
 * First-run tip shown under a material row's reference image.
 */
public class HintPopup extends PopupWindow {

    public HintPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_hint, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
