/*
 * Adapts anchor DTOs to a list, one text row per anchor, showing the anchor's name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.AnchorBean;

import java.util.List;

/**
 * One row per anchor, showing its name.
 */
public class AnchorAdapter extends BaseListAdapter<AnchorBean.ResultBean.AnchorDtosBean> {

    public AnchorAdapter(Context context, List<AnchorBean.ResultBean.AnchorDtosBean> anchors) {
        super(context, R.layout.anchor_list_item, anchors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root must be a TextView, because both a recycled view and a newly
            // inflated one are cast to TextView directly. A recycled row is reused as is, and only
            // its text changes.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.anchor_list_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
