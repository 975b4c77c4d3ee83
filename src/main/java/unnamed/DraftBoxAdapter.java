/*
 * Binds draft-box entries to list rows and picks each row's look from the item's completion flag.
 * getItemViewType maps that flag to 0, 1 or 2. getView inflates a row or reuses one through a
 * ViewHolder kept in the view's tag, sets the status icon, labels and cover for that type, then
 * fills title, duration and compose time. Rows of type 1 show a spinning icon and are reported as
 * not selectable. The two layout parameter objects made in the constructor are shared by every
 * row, and the rotateAnimation field is reassigned on each bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;

import java.util.List;

/**
 *草稿箱列表页ListView适配器<br>
 */
public class DraftBoxAdapter extends BaseListAdapter<DraftBoxItem>  {

    private static final String TAG = DraftBoxAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Animation last handled by getView. A row of type 1 gets a new one; types 0 and 2 cancel
     * whatever the reused row still has running.
     */
    private Animation rotateAnimation;
    /**
     * Fixed 19 dp square used for the spinner in type 1 and the retry icon in type 2.
     */
    private RelativeLayout.LayoutParams loadingLayoutParams;
    /**
     * Wrap-content size so the edit drawable of type 0 keeps its own size.
     */
    private RelativeLayout.LayoutParams smallLayoutParams;
    private float density;

    /**
     * 构造函数
     * @param context Activity的上下文
     * @param textViewResourceId 用于父类构造器的参数
     * @param objects 用于父类构造器的参数
     */
    public DraftBoxAdapter(final Context context, final int textViewResourceId,
                           final List<DraftBoxItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        // Screen density, read once and used only to turn 19 dp into pixels below.
        density = getContext().getResources().getDisplayMetrics().density;
        smallLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 19 dp is converted to pixels with rounding: density 3.0 gives 57 + 0.5 = 57.5, cast down
        // to 57; density 1.5 gives 28.5 + 0.5 = 29.
        loadingLayoutParams = new RelativeLayout.LayoutParams((int) (19 * density + 0.5f),
                (int) (19 * density + 0.5f));
    }

    @Override public int getItemViewType(int pos) {
        int type = -1;
        // With an empty list this returns -1 and never calls getItem.
        if (getCount() == 0) {
            return type;
        }
        DraftBoxItem item = getItem(pos);
        // isDone 0 maps to 0 and 1 maps to 1; any other value, negative ones included, maps to 2.
        if (item.getIsDone() == 0) {
            // 未完成
            type = 0;
        } else if (item.getIsDone() == 1) {
            // 正在合成
            type = 1;
        } else {
            // 合成失败
            type = 2;
        }
        return type;
    }


    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        DraftBoxItem item = getItem(position);

        ViewHolder holder;
        View view = null;
        // A new row looks up its children once and keeps them in the tag; a reused row reads them
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.draftbox_list_item, parent, false);
            holder.coverImg = (ImageView) view.findViewById(R.id.cover_img);
            holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
            holder.composeTimeTv = (TextView) view.findViewById(R.id.composetime_tv);
            holder.hintTv = (TextView) view.findViewById(R.id.hint_tv);
            holder.editImg = (ImageView) view.findViewById(R.id.edit_image);
            holder.renderingImg = (ImageView) view.findViewById(R.id.rendering_image);
            holder.editTv = (TextView) view.findViewById(R.id.edit_tv);
            holder.tagsTv = (TextView) view.findViewById(R.id.tags_tv);
            holder.durationTv = (TextView) view.findViewById(R.id.duration_tv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        switch (itemViewType) {
            case 0:
                // The reused row may still be spinning from an earlier type 1 bind, so its
                // animation is stopped first.
                rotateAnimation = holder.renderingImg.getAnimation();
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                holder.renderingImg.setLayoutParams(smallLayoutParams);
                holder.renderingImg.setBackgroundResource(R.drawable.edit);
                holder.editTv.setText("编辑");
                holder.hintTv.setText("未完成");
                // The cover is loaded as a bitmap, with the source data cached on disk; each of
                // the three branches sends the same request.
                Glide.with(getContext())
                        .load(item.getCover())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.coverImg);
                break;
            case 1:
                holder.renderingImg.setLayoutParams(loadingLayoutParams);
                holder.renderingImg.setVisibility(View.VISIBLE);
                holder.renderingImg.setBackgroundResource(R.drawable.wait);
                // Pivots on the view's centre and makes one full turn every 500 ms. It repeats
                // until a later type 0 or type 2 bind of this row cancels it.
                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(Animation.INFINITE);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                holder.renderingImg.startAnimation(rotateAnimation);
                holder.editTv.setText("合成中");
                holder.hintTv.setText("合成中,完成后有消息通知");
                Glide.with(getContext())
                        .load(item.getCover())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.coverImg);
                break;
            case 2:
                holder.renderingImg.setLayoutParams(loadingLayoutParams);
                rotateAnimation = holder.renderingImg.getAnimation();
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                holder.renderingImg.setBackgroundResource(R.drawable.reset);
                holder.editTv.setText("重试");
                holder.hintTv.setText("合成失败");
                Glide.with(getContext())
                        .load(item.getCover())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.coverImg);
                break;
            default:
                break;
        }
        // These fields are filled for every type, including the -1 of an empty list.
        holder.titleTv.setText(item.getTilte());
        // getDuration is parsed as an int before TimeUtil formats it. A non-numeric or null value
        // throws NumberFormatException and no row is returned.
        int duration = Integer.parseInt(item.getDuration());
        holder.durationTv.setText(TimeUtil.formatDuration(duration));
        holder.composeTimeTv.setText(item.getComposeTime());
        // Empty hook that runs after all fields are bound.
        onItemBound(holder, position);
        return view;
    }

    /**
     * 当view与model绑定完毕后调用
     * @param holder 缓存的View
     * @param pos 绑定的位置
     */
    private void onItemBound(ViewHolder holder, int pos) {
    }

    @Override
    public boolean isSelectable(final int position) {
        // Rows still being composed (type 1) are not selectable. Any other type is selectable,
        // including the -1 of an empty list.
        return getItemViewType(position) != 1 ;
    }

    /**
     * 缓存view
     */
    static class ViewHolder {
        public ImageView coverImg;
        public TextView titleTv;
        public TextView composeTimeTv;
        public ImageView editImg;
        public TextView hintTv;
        public TextView tagsTv;
        public TextView durationTv;
        public TextView editTv;
        public ImageView renderingImg;

        private ViewHolder() {
        }
    }

}
