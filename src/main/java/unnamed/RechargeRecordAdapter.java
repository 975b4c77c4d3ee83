/*
 * Feeds a list with recharge order records. Each row shows the amount paid and any bonus, the
 * order time, and whether it was an online recharge or a system grant. The amounts come from the
 * order's active price and from the credited value parsed out of its effect JSON, both divided by
 * 100 for display in 元. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.EffectBean;
import com.iflytek.mea.vbgvideo.bean.RechargeRecordBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<RechargeRecordBean.ResultBean.ItemOrdersBean> items;

    private static String TAG = RechargeRecordAdapter.class.getSimpleName();

    public RechargeRecordAdapter(Context context, List<RechargeRecordBean.ResultBean.ItemOrdersBean> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recharge_record_item, parent, false);

            holder = new ViewHolder();
            TextView rechargetv = (TextView) convertView
                    .findViewById(R.id.recharge_tv);
            TextView paytime = (TextView) convertView.findViewById(R.id.recharge_time);
            TextView type = (TextView) convertView
                    .findViewById(R.id.type_tv);
            holder.rechargeText = rechargetv;
            holder.timeText = paytime;
            holder.typeText = type;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String rechargeEffect = items.get(position).getItem_effect();
        Log.d(TAG, "getView:effect =" + rechargeEffect);
        // Same cleanup as in the package grid: backslashes are removed, and a quoted [{...}]
        // string loses its quotes so it parses as a JSON array.
        rechargeEffect = rechargeEffect.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
        EffectBean effectBean = JsonUtils.fromJson(rechargeEffect, EffectBean.class);
        Double rechargeIntoValue = Double.valueOf(effectBean.getData());
        double rechargeValue = items.get(position).getItem_active_price();
        double giveValue = rechargeIntoValue - rechargeValue;
        // Three outcomes. Price 5000 with credit 6000 gives 充值50元赠送10元, paid without a bonus gives
        // 充值50元, and price 0 with credit 3000 gives 赠送30元. Other combinations set no text.
        if (rechargeValue > 0) {
            if (rechargeIntoValue - rechargeValue > 0) {
                holder.rechargeText.setText("充值" + formatPrice(rechargeValue / 100f) + "元" + "赠送" + formatPrice(giveValue / 100f) + "元");
            } else {
                holder.rechargeText.setText("充值" + formatPrice(rechargeValue / 100f) + "元");
            }
        } else if (rechargeValue == 0) {
            if (rechargeIntoValue - rechargeValue > 0) {
                holder.rechargeText.setText("赠送" + formatPrice(giveValue / 100f) + "元");

            }
        }

        // create_time is parsed as epoch milliseconds and shown to the minute in the device's
        // default time zone.
        String time = formatDate("yyyy/MM/dd HH:mm", Long.valueOf(items.get(position).getCreate_time()));
        holder.timeText.setText(time);
        int buyer_id = items.get(position).getBuyer_id();
        int receiver_id = items.get(position).getReceiver_id();
        // userId is held as a string and converted here so it can be compared with the order's
        // integer ids.
        int userId = Integer.parseInt(AppConstants.userId);
        // An order counts as online only when buyer and receiver are the same id and equal
        // userId read as an integer. Any other pair shows as a system grant.
        if (buyer_id == receiver_id && buyer_id == userId) {
            holder.typeText.setText("在线充值");
        } else {
            holder.typeText.setText("系统赠送");
        }

        return convertView;
    }


    static class ViewHolder {
        TextView rechargeText;
        TextView timeText;
        TextView typeText;

    }

    /**
     * 按给定格式格式化时间戳
     */
    private static String formatDate(String pattern, Long time) {
        // A new SimpleDateFormat is built per call, so no formatter state is shared between rows.
        // It uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(time.longValue()));
    }

    /**
     * 格式化价格
     */
    private String formatPrice(double price) {
        // Keeps up to two decimals and drops trailing zeros, so 50.0 prints as 50 and 0.5 as 0.5.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(price);
    }
}
