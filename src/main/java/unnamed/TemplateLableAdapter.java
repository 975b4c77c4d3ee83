/*
 * Feeds a RecyclerView with a template's tag names, one label per entry, and reports label taps to
 * an optional listener. onCreateViewHolder and onBindViewHolder delegate to createLableViewHolder
 * and bindLabel. A listener must be set before rows bind, because the click handler is attached
 * only during binding.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;

import java.util.List;

public class TemplateLableAdapter extends RecyclerView.Adapter {

    private Context context;
    List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> items;
    private OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLableViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLabel((LableViewHolder) holder, position);
    }

    public TemplateLableAdapter(Context context, List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> items) {
        this.context = context;
        this.items = items;
    }

    public LableViewHolder createLableViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_lable_item, parent, false);
        return new LableViewHolder(view);
    }

    public void bindLabel(final LableViewHolder holder, final int position) {

        // Concatenating with an empty string turns a null tag name into the text null instead of
        // throwing.
        holder.labelText.setText("" + items.get(position).getTagName());

        // Rows bound while no listener is set get no click handler until they are bound again.
        if (listener != null) {
            holder.labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the reported index follows
                    // later inserts or removals. It is NO_POSITION (-1) if the row's item was
                    // removed and layout is still pending.
                    listener.onItemClick(v, holder.getAdapterPosition());

                }
            });

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return items == null ? 0 : items.size();
    }

    class LableViewHolder extends RecyclerView.ViewHolder {
        private final TextView labelText;
        private final LinearLayout labelLayout;

        public LableViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.labletv);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.lable_layout);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
