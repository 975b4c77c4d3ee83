/*
 * Binds a list of template records to grid cells, loading each cover with Glide and showing the
 * title. The list is held by reference, so its owner changes it and then notifies the adapter.
 * Clicks go to the single listener set with setOnItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.TemplateData;

import java.util.List;

/**
 * Template cells (cover and title) of the pull-to-refresh grids. A click reports the cell's
 * position in the RecyclerView, where the refresh header and any banner header come first.
 */
public class TemplateRecyclerAdapter extends RecyclerView.Adapter<TemplateRecyclerAdapter.TemplateHolder> {
    private Context context;
    private List<TemplateData.ResultBean.TemplateDTOsBean> templates;
    /**
     * Must be set before the first cell is clicked, because the click handler calls it without a
     * null check.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public TemplateRecyclerAdapter(Context context, List<TemplateData.ResultBean.TemplateDTOsBean> templates) {
        this.context = context;
        this.templates = templates;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are inflated with the parent's layout params but not attached; RecyclerView
        // attaches them.
        return new TemplateHolder(LayoutInflater.from(context).inflate(R.layout.template_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TemplateHolder holder, int position) {
        TemplateData.ResultBean.TemplateDTOsBean template = templates.get(position);
        holder.titleText.setText(template.getTitle());
        Glide.with(context).load(template.getCover()).into(holder.coverImage);
        // Holders are reused for other rows, so a new listener replaces the old one on each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it is the
                // row's current place even after rows have moved.
                onItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;

        /**
         * Views are looked up once per inflated cell, so binding only sets the text and the image.
         */
        TemplateHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_img);
            titleText = itemView.findViewById(R.id.title_tv);
        }
    }
}
