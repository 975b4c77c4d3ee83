/*
 * Binds a list of user video records to rows of a work list, showing cover, duration, creation
 * date, name and order number, with an unread marker and a per-row check icon for delete mode.
 * getView recycles rows through a ViewHolder kept in the row tag, and the canDelete flag set by
 * setCanDelete decides whether check icons show. Rename requests leave the adapter as a Message
 * sent to the Handler given by setHandler, so that Handler must be set before any row is clicked.
 * The adapter registers itself on the default EventBus and rebinds every visible row on delete,
 * select-all and cancel events.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListAdapter  extends ArrayAdapter<UserVideo.Result.UserVideoDTO> {
    private static final String TAG = VideoListAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private Handler handler;
    /**
     * holder and currentItem are overwritten on every getView call, so outside getView they refer
     * only to the most recently bound row.
     */
    ViewHolder holder = null;
    UserVideo.Result.UserVideoDTO currentItem = null;

    /**
     * 设置接收重命名消息的handler
     */
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public VideoListAdapter(Context context, int textViewResourceId, List<UserVideo.Result.UserVideoDTO> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Created here because setCanDelete clears it without a null check.
        selectedPositions = new SparseArray <Integer>();
        // 注册事件订阅
        EventBus.getDefault().register(this);
    }

    /**
     * Returns 1 for an unread row (read_status "0") and 0 otherwise; getView uses the value to
     * show or hide the unread marker. A null read_status throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        UserVideo.Result.UserVideoDTO item = getItem(position);
        if(item.getRead_status().equals("0")) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        currentItem = getItem(position);
        // A new row is inflated and its views looked up once; a recycled row reuses the ViewHolder
        // saved in its tag, so every view state below must be set on both paths or values from the
        // previous item remain in the reused row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_list_item, parent, false);
            holder = new ViewHolder();
            holder.bottomView = convertView.findViewById(R.id.view_bottom);
            holder.tagsText = ((TextView) convertView.findViewById(R.id.tags_tv));
            holder.durationText = ((TextView) convertView.findViewById(R.id.duration_tv));
            holder.descriptionText = ((TextView) convertView.findViewById(R.id.description_tv));
            holder.renderTimeText = ((TextView) convertView.findViewById(R.id.rendertime_tv));
            holder.orderNumText = ((TextView) convertView.findViewById(R.id.order_num));
            holder.videoSizeText = ((TextView) convertView.findViewById(R.id.video_size));
            holder.coverImage = ((ImageView) convertView.findViewById(R.id.cover_img));
            holder.readStateView = ((View) convertView.findViewById(R.id.readstate_view));
            holder.deleteLayout =  ((RelativeLayout) convertView.findViewById(R.id.delete_layout));
            holder.deleteImage =  ((ImageView) convertView.findViewById(R.id.delete_img));
            holder.renameImage=((ImageView) convertView.findViewById(R.id.renameImg));
            holder.imageLayout=((RelativeLayout) convertView.findViewById(R.id.image_layout));


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row shows the bottom view; e.g. with 5 items, position 4 shows it and
        // positions 0 to 3 hide it.
        if(position == getCount() - 1) {
            holder.bottomView.setVisibility(View.VISIBLE);
        }
        else {
            holder.bottomView.setVisibility(View.GONE);
        }
        switch (type) {
            case 0:
                holder.readStateView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.readStateView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Both branches here make the check area visible; the canDelete block below sets the same
        // views again, so the final state follows canDelete and the item's selected flag.
        showSelect=currentItem.getIsshowselect();
        if(showSelect){
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setImageResource(R.drawable.order_check);
            holder.deleteImage.setVisibility(View.VISIBLE);
        }else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteImage.setImageResource(R.drawable.order_nocheck);
            holder.deleteImage.setVisibility(View.VISIBLE);
        }
        if(canDelete){
            Log.d(TAG, "getView:canDelete= "+canDelete);
            Log.d(TAG, "getView:isSelected= "+currentItem.isSelected());
            if(currentItem.isSelected()){
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteImage.setImageResource(R.drawable.order_check);
                holder.deleteImage.setVisibility(View.VISIBLE);
            }else {
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteImage.setImageResource(R.drawable.order_nocheck);
                holder.deleteImage.setVisibility(View.VISIBLE);
            }

        }else {
            holder.deleteLayout.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
        }

        holder.durationText.setText(TimeUtil.formatDuration(currentItem.getDuration()));
        // create_time must be a decimal epoch-millisecond string; e.g. "86400000" formats as
        // 1970-01-02 in a UTC time zone, and non-numeric text throws NumberFormatException.
        holder.renderTimeText.setText(dateFormat.format(Long.parseLong(currentItem.getCreate_time())));
        holder.descriptionText.setText(currentItem.getName());
        holder.orderNumText.setText("订单号:" + currentItem.getId());
        // Overwritten on every bind, so selectedId holds the id of the row bound last, not of a
        // row the user picked.
        selectedId=currentItem.getId();
        String selectedUrl=currentItem.getUrl();

        // The image layout's tag remembers which cover URL the row last loaded, so a recycled row
        // showing the same cover skips the reload; a null cover throws NullPointerException at
        // equals.
        String previousUrl=(String)holder.imageLayout.getTag();
        if(!currentItem.getCover().equals(previousUrl)){
            holder.imageLayout.setTag(null);
            // Glide loads through the application object rather than this adapter's context, skips
            // the memory cache, and keeps the downloaded source data on disk.
            Glide.with(AppUtils.getApplication()).load(currentItem.getCover()).asBitmap().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.coverImage);
            holder.imageLayout.setTag(currentItem.getCover());
        }
        bindHolder(holder, position);

        // The listener captures the final position and looks the item up at click time, so the
        // message carries the name and id present when the click happens.
        holder.renameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 发送handler");
                UserVideo.Result.UserVideoDTO clickedItem = getItem(position);
                String curId=clickedItem.getId();
                selectedName=clickedItem.getName();
                Message msg = Message.obtain();
                // 重命名消息
                msg.what = 668443;
                String name=clickedItem.getName();
                Bundle data = new Bundle();
                data.putString("name",name);
                data.putString("id",curId);
                data.putInt("pos",position);
                msg.obj = data;
                // The receiver gets a Bundle in obj with keys name, id and pos and must match on
                // the what value set above; a click before setHandler leaves handler null and
                // throws NullPointerException.
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Each event only triggers notifyDataSetChanged, so any change to the items or their selected
     * flags must be made before the event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(DeleteEvent event) {
        Log.d(TAG, "onMoonEvent:接收消息删除作品 ");
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAllEvent(SelectAllEvent event) {
        Log.d(TAG, "messageEallvent:全选作品 ");
        notifyDataSetChanged();//数据源改变时更新
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelSelectEvent(CancelSelectEvent event){
        Log.d(TAG, "messagecancle:取消 ");
        notifyDataSetChanged();//数据源改变时更新
    }

    private void bindHolder(final ViewHolder holder, int position) {
    }

    private SparseArray<Integer> selectedPositions;
    private boolean canDelete;
    boolean showSelect =false;

    /**
     * @param enabled 是否可删除
     */
    public void setCanDelete(boolean enabled) {
        // Turning delete mode off clears selectedPositions and resets the icon of the most
        // recently bound row; either way notifyDataSetChanged then rebinds all visible rows so
        // getView applies the new flag.
        canDelete = enabled;
        if (!canDelete) { // 不可删除
            selectedPositions.clear();
            if (holder != null) {
                if(holder.deleteLayout != null) {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    holder.deleteImage.setImageResource(R.drawable.order_nocheck);
                }
            }
        }
        notifyDataSetChanged();
        Log.d(TAG, "enableDelete: ");
    }

    /**
     * Static nested holder: its private fields and private constructor are still reachable from
     * VideoListAdapter, which is therefore the only place that can create one.
     */
    static class ViewHolder {
        private View bottomView;
        public TextView tagsText;
        public TextView durationText;
        public TextView descriptionText;
        public TextView renderTimeText;
        public TextView orderNumText;
        public TextView videoSizeText;
        public ImageView coverImage;
        public View readStateView;
        private RelativeLayout deleteLayout;
        public ImageView deleteImage;
        private ImageView renameImage;
        private RelativeLayout imageLayout;

        private ViewHolder() {
        }
    }

    private String selectedId;

    private String selectedName;


}
