/*
 * Feeds a grid with video templates, each cell showing title, cover, a promo or tag badge, a
 * price, a usage count and a duration. The price depends on shared AppConstants values: whether
 * userId is set, the packageDiscount rate and a package time window. Within that window the active
 * price is scaled by the rate. Prices are stored in hundredths and divided by 100 for display.
 * Cells are recycled through a ViewHolder kept as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.TemplateData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class TemplateGridAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 视图容器
    private Context context;
    private List<TemplateData.ResultBean.TemplateDTOsBean> items;

    private static final String TAG = TemplateGridAdapter.class.getSimpleName();

    public TemplateGridAdapter(Context context, List<TemplateData.ResultBean.TemplateDTOsBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);// 获取一个布局服务的实例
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
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_item2, parent, false);

            TextView titleText = (TextView) convertView
                    .findViewById(R.id.title_txt);

            TextView tagText = (TextView) convertView
                    .findViewById(R.id.tags_tv);
            TextView righttagText = (TextView) convertView
                    .findViewById(R.id.righttags_tv);
            TextView priceText = (TextView) convertView
                    .findViewById(R.id.price_tv);
            TextView renderTimeText = (TextView) convertView
                    .findViewById(R.id.rendertime_tv);
            TextView durationText = (TextView) convertView
                    .findViewById(R.id.duration_tv);
            ImageView previewImage = (ImageView) convertView
                    .findViewById(R.id.preview_img);

            ImageView defaultImage = (ImageView) convertView
                    .findViewById(R.id.default_img);

            RelativeLayout imageLayout = (RelativeLayout) convertView
                    .findViewById(R.id.image_layout);

            TextView vipText = (TextView) convertView
                    .findViewById(R.id.vip_tv);

            TextView discountPriceText=(TextView)convertView.findViewById(R.id.discount_price);

            ImageView vipImage = (ImageView) convertView.findViewById(R.id.vip_imagetag);
            holder.titleText = titleText;
            holder.tagText = tagText;
            holder.rightTagText = righttagText;
            holder.priceText = priceText;
            holder.renderTimeText = renderTimeText;
            holder.durationText = durationText;
            holder.previewImage = previewImage;
            holder.vipText = vipText;
            holder.discountPriceText=discountPriceText;
            holder.vipImage = vipImage;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = items.get(position).getTitle();
        holder.titleText.setText(title);

        // Float division by 100f turns stored hundredths into display units, for example 1999 into
        // 19.99.
        float price = items.get(position).getPrice() / 100f;
        float activePrice = items.get(position).getActive_price() / 100f;

        List<TemplateData.ResultBean.TemplateDTOsBean.TagDtoListBean> tags = items.get(position).getTagDtoList();
        items.get(position).getIs_vip_template();

        // A real discount wins over tags: an active price above zero and below the list price
        // shows the red 限时特价 badge, and the tag list is not consulted.
        if (activePrice < price && activePrice > 0.0f) {
            holder.tagText.setText("限时特价");
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setBackgroundColor(Color.parseColor("#ff2300"));
        } else if (tags != null && tags.size() > 0) {
            // Only the first tag is used. Its desc becomes the badge text and its color the
            // background.
            String color = tags.get(0).getColor();
            // Only a color of the form "#RRGGBB" is used. Anything else, missing included, hides
            // the tag instead of reaching Color.parseColor, which throws on malformed input.
            if (color != null && color.matches("#[0-9a-fA-F]{6}")) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(tags.get(0).getDesc());
                holder.tagText.setBackgroundColor(Color.parseColor(color));
            } else {
                holder.tagText.setVisibility(View.GONE);
            }
        } else {
            holder.tagText.setVisibility(View.GONE);
        }


        // skipMemoryCache bypasses Glide's memory cache, so each bind reads the cover from the
        // disk cache, which stores the downloaded source.
        String picturePath = items.get(position).getCover();
        // 加载封面图
        Glide.with(context).load(picturePath).asBitmap().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.previewImage);

        // packageDiscount acts as a rate in thousandths: 800 charges 80% of the active price
        // inside the package window.
        int errorCode = AppConstants.packageDiscount;
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        // An empty userId skips the package rules and shows the plain active price.
        if (!TextUtils.isEmpty(AppConstants.userId)) {
            long nowTime = System.currentTimeMillis();
            // A zero rate makes the template free regardless of the time window or its price.
            if (errorCode == 0) {
                holder.priceText.setText("免费");
            } else {
                // Both window bounds are exclusive. Outside the window, or when userId is
                // empty, the plain active price is shown.
                if (nowTime > AppConstants.packageStartTime && nowTime < AppConstants.packageEndTime) {
                    if (activePrice == 0) {
                        holder.priceText.setText("免费");
                    } else {
                        // Works on the raw hundredths and rounds up. active_price 1999 at rate 800
                        // gives 1599.2, ceil gives 1600, and the cell shows 16.00.
                        double payMoney = items.get(position).getActive_price() * errorCode / 1000.0;
                        payMoney = Math.ceil(payMoney);
                        holder.priceText.setText("" + df.format(payMoney / 100f));
                    }
                } else {
                    if (activePrice == 0) {
                        holder.priceText.setText("免费");
                    } else {
                        // The 0.00 pattern always prints two decimals, so 19.9 shows as 19.90.
                        holder.priceText.setText("" + df.format(activePrice));
                    }
                }

            }
        } else {
            if (activePrice == 0) {
                holder.priceText.setText("免费");
            } else {
                holder.priceText.setText("" + df.format(activePrice));
            }
        }


        // These three views are hidden on every bind, so no cell shows them.
        holder.vipText.setVisibility(View.GONE);
        holder.vipImage.setVisibility(View.GONE);
        holder.discountPriceText.setVisibility(View.GONE);

        int renderTimes = items.get(position).getRender_times();
        DecimalFormat decimalFormat = new DecimalFormat("#######.##");
        // 100 is added to every count before display. The 10000 threshold is checked before the
        // addition, so 9950 prints as 10050次.
        if (renderTimes < 10000) {
            holder.renderTimeText.setText((renderTimes + 100) + "次");
        } else {
            renderTimes = renderTimes + 100;
            // Counts of 10000 or more are shown in units of 10000, rounded half up to two
            // decimals. 12345 becomes 12445, then 1.2445, then 1.24万次, and 29900 becomes 3万次
            // because the pattern drops trailing zeros.
            String tenThousands = decimalFormat.format(new BigDecimal(renderTimes / 10000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            holder.renderTimeText.setText(tenThousands + "万次");
        }
        int duration = items.get(position).getDuration();
        holder.durationText.setText(TimeUtil.formatDuration(duration));
        return convertView;
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        public TextView titleText;
        public TextView tagText;
        public TextView rightTagText;
        public TextView priceText;
        public TextView renderTimeText;
        public TextView durationText;
        public ImageView previewImage;
        public TextView vipText;
        public TextView discountPriceText;
        private ImageView vipImage;
    }
}
