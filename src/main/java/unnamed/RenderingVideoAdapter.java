/*
 * Feeds a list with the user's video render jobs, giving each row either an in-progress look or a
 * retry look based on its render status. getItemViewType maps the status to one of two branches in
 * getView, which set the icon, status texts and a left icon. getView then fills the cover, date,
 * order number and name common to both. Each bind also posts a message to the Handler given by
 * setHandler, so that handler must be set before the list first draws.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.UserVideo;

import java.text.SimpleDateFormat;
import java.util.List;

public class RenderingVideoAdapter extends ArrayAdapter<UserVideo.Result.UserVideoDTO> {

    private LayoutInflater inflater; // 视图容器

    /**
     * Screen density, used to turn dp sizes into pixels; the added 0.5f rounds half up before the
     * int cast.
     */
    private float density;
    private SimpleDateFormat dateFormat;

    /**
     * Shared across rows and overwritten on each bind. The running animation belongs to the image
     * view it was started on.
     */
    private Animation rotateAnimation;
    private RelativeLayout.LayoutParams iconParams;
    private RelativeLayout.LayoutParams wrapParams;
    private Handler handler;

    private HintListener popHintListener;


    public RenderingVideoAdapter(Context context, int textViewResourceId, List<UserVideo.Result.UserVideoDTO> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        density = getContext().getResources().getDisplayMetrics().density;
        wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A 19 dp square: at density 1.5 this is 28.5 + 0.5 = 29 pixels.
        iconParams = new RelativeLayout.LayoutParams((int) (density * 19 + 0.5f),
                (int) (density * 19 + 0.5f));

    }

    public void setPopHintListener(HintListener listener) {
        popHintListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Status 1 or 2 gives type 1. Every other value, including null, 3, 4 and 5, gives type 2.
        String status = getItem(position).getRender_status();
        if("3".equals(status)){
            return 2;
        }
        if ("1".equals(status) || "2".equals(status)) {
            return 1;
        } else if ("4".equals(status) || "5".equals(status)) {
            return 2;
        }

        return 2;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserVideo.Result.UserVideoDTO item = getItem(position);

        int type = getItemViewType(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rendering_video_list_item,
                    parent, false);
            holder = new ViewHolder();
            ImageView coverImage = (ImageView) convertView
                    .findViewById(R.id.cover_img);

            TextView timeText = (TextView) convertView
                    .findViewById(R.id.time_tv);

            TextView titleText = (TextView) convertView
                    .findViewById(R.id.title_tv);

            TextView statusText = (TextView) convertView
                    .findViewById(R.id.order_tv);

            TextView remaintimeText = (TextView) convertView
                    .findViewById(R.id.remaintime_tv);

            TextView editText = (TextView) convertView
                    .findViewById(R.id.edit_tv);

            ImageView renderingImage = (ImageView) convertView.findViewById(R.id.rendering_image);

            holder.coverImage = coverImage;
            holder.timeText = timeText;
            holder.titleText = titleText;
            holder.orderText = statusText;
            holder.remainTimeText = remaintimeText;
            holder.editText = editText;
            holder.renderingImage = renderingImage;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The branches differ only in icon, animation, texts and text color. The fields after the
        // switch are set for every row.
        switch (type) {


            case 1:

                holder.renderingImage.setLayoutParams(iconParams);
                holder.renderingImage.setVisibility(View.VISIBLE);
                holder.renderingImage.setBackgroundResource(R.drawable.wait);
                // A new full turn of 500 ms around the icon's center, restarting forever, is built
                // on each bind of an in-progress row.
                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                holder.renderingImage.startAnimation(rotateAnimation);

                holder.editText.setText("合成中");
                holder.remainTimeText.setVisibility(View.VISIBLE);
                holder.remainTimeText.setText("合成完成后有消息通知");
                holder.remainTimeText.setTextColor(getContext().getResources().getColor(R.color.black2));


                setLeftIcon(getContext(), R.drawable.time, holder.remainTimeText);

                if (item != null) {
                    // 通知正在合成
                    Message msg = Message.obtain();
                    msg.what = 668450;
                    // Sent on every bind, so scrolling or a data change repeats the message for
                    // the same row.
                    handler.sendMessage(msg);
                }
                break;
            case 2:

                holder.renderingImage.setLayoutParams(iconParams);
                // A recycled row may still be spinning from an earlier in-progress bind.
                // Cancelling the view's current animation stops it before the retry icon is set.
                rotateAnimation = holder.renderingImage.getAnimation();
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                holder.renderingImage.setBackgroundResource(R.drawable.reset);

                holder.editText.setText("点击重试");
                holder.remainTimeText.setVisibility(View.VISIBLE);
                setLeftIcon(getContext(), R.drawable.resetting, holder.remainTimeText);

                holder.remainTimeText.setText("合成失败，请重试");
                holder.remainTimeText.setTextColor(getContext().getResources().getColor(R.color.Grey));

                if (item != null) {
                    // 通知合成失败
                    Message msg = Message.obtain();
                    msg.what = 668447;
                    handler.sendMessage(msg);
                }

                break;

        }

        // asBitmap decodes the cover to a bitmap, and DiskCacheStrategy.SOURCE caches the
        // downloaded source on disk.
        Glide.with(getContext()).load(item.getCover())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.coverImage);

        // create_time is parsed as epoch milliseconds. DateFormat.format accepts the Long as a
        // Number and formats it as a date.
        String createDate = dateFormat.format(Long.parseLong(item.getCreate_time()));
        holder.timeText.setText(createDate);
        holder.orderText.setText("订单号:" + item.getId());
        holder.titleText.setText(item.getName());

        // Fires whenever row 0 is bound, which can happen many times, handing over that row's
        // status icon.
        if (position == 0) {
            if (popHintListener != null)
                popHintListener.onPopHint(holder.renderingImage);
        }

        return convertView;
    }

    public void setLeftIcon(Context context, int drawableId, TextView textView) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // Sized to 10 dp square, for example 10 × 3.0 + 0.5 = 30.5, truncated to 30 px. Bounds
        // must be set because setCompoundDrawables draws a drawable only within its bounds.
        drawable.setBounds(0, 0,
                (int) (density * 10 + 0.5f), (int) (density * 10 + 0.5f));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    static class ViewHolder {
        public TextView timeText;
        public TextView titleText;
        public TextView orderText;
        public TextView editText;
        public ImageView coverImage;
        public TextView remainTimeText;
        public ImageView renderingImage;
    }
}
