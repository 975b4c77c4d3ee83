/*
 * Feeds a grid with recharge packages, one cell per entry, and highlights a single selected cell.
 * Each bind parses the entry's effect string as JSON into an EffectBean. It then compares the
 * credited amount with the package's active price to show the price and any bonus, both divided by
 * 100 before display in 元. The selection index lives in the adapter and changes through
 * setSelectedPosition, which redraws every visible cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.EffectBean;
import com.iflytek.mea.vbgvideo.bean.ReChargeBean;

import java.text.DecimalFormat;
import java.util.List;

public class RechargePackageAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 视图容器
    private Context context;
    private List<ReChargeBean.ResultBean> items;
    private GridView gridView;
    private static String TAG = RechargePackageAdapter.class.getSimpleName();
    /**
     * Starts at 0, so the first package is highlighted before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;// 选中的位置

    public RechargePackageAdapter(List<ReChargeBean.ResultBean> items, Context context, GridView gridView) {
        this.items = items;
        this.context = context;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding all cells is what moves the highlight: only the cell whose position matches
        // gets the selected drawable and white text.
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recharge_package_item, parent, false);

            holder = new ViewHolder();
            TextView packageText = (TextView) convertView
                    .findViewById(R.id.packagetv);
            RelativeLayout packageItem = (RelativeLayout) convertView.findViewById(R.id.recharge_package_item);
            TextView complimentAway = (TextView) convertView.findViewById(R.id.compliment_away);
            holder.packageText = packageText;
            holder.packageLayout = packageItem;
            holder.complimentText = complimentAway;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the same three properties, so a recycled cell never keeps the other
        // state's background or colors.
        if (position == selectedPosition) {
            holder.packageLayout.setBackgroundResource(R.drawable.rechargepackageselet);
            holder.packageText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.complimentText.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.packageLayout.setBackgroundResource(R.drawable.rechargepackage);
            holder.packageText.setTextColor(Color.parseColor("#333333"));
            holder.complimentText.setTextColor(Color.parseColor("#333333"));
        }

        String rechargeEffect = items.get(position).getEffect();
        Log.d(TAG, "getView:effect =" + rechargeEffect);
        // Removes every backslash, then drops the quotes around a string that starts with [{ and
        // ends with }], so an escaped JSON array embedded as a string becomes a real array before
        // parsing.
        rechargeEffect = rechargeEffect.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");

        EffectBean effectBean = JsonUtils.fromJson(rechargeEffect, EffectBean.class);
        String type = effectBean.getType();
        Double rechargeIntoValue = Double.valueOf(effectBean.getData());
        double rechargeValue = items.get(position).getActive_price();
        Log.d(TAG, "getView: data=" + rechargeIntoValue + ",active_price=" + rechargeValue + ",pos=" + position);
        // The bonus is what the package credits beyond its price. For data 10000 and active_price
        // 8000 it is 2000, shown as 赠送20元 next to 80元.
        double giveValue = rechargeIntoValue - rechargeValue;
        // Only type "1" with both values positive fills the text; a recycled cell is cleared first.
        holder.packageText.setText("");
        holder.complimentText.setVisibility(View.GONE);
        if (type.equals("1") && rechargeIntoValue > 0 && rechargeValue > 0) {
            if (rechargeIntoValue - rechargeValue > 0) {
                holder.packageText.setText(formatPrice(rechargeValue / 100f) + "元");
                holder.complimentText.setVisibility(View.VISIBLE);
                holder.complimentText.setText("赠送" + formatPrice(giveValue / 100f) + "元");
            } else if (rechargeIntoValue - rechargeValue == 0) {
                holder.packageText.setText(formatPrice(rechargeValue / 100f) + "元");
                holder.complimentText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView packageText;
        RelativeLayout packageLayout;
        TextView complimentText;
    }

    /**
     * 格式化价格
     */
    private String formatPrice(double price) {
        // The #.## pattern drops trailing zeros and keeps at most two decimals, so 80.0 prints as
        // 80 and 12.5 as 12.5.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(price);
    }
}
