/*
 * Feeds a list with template search results, one row per entry, showing only each entry's title.
 * The constructor keeps the list it is given, and getCount, getItem and getView read it on every
 * call. A null list gives zero rows. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.SortSearchBean;

import java.util.List;

public class FuzzySearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    List<SortSearchBean.ResultBean.TemplateListBean> templates;

    public FuzzySearchAdapter(Context context, List<SortSearchBean.ResultBean.TemplateListBean> templates) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.templates = templates;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws nothing instead of failing.
        return templates == null ? 0 : templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A fresh row is inflated and its three text views are looked up once. A recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fuzzy_search_item, parent, false);
            TextView column = (TextView) convertView.findViewById(R.id.column_tv);
            TextView title = (TextView) convertView.findViewById(R.id.srearch_nametv);
            TextView templateNum = (TextView) convertView.findViewById(R.id.template_numtv);

            holder.columnText = column;
            holder.nameText = title;
            holder.countText = templateNum;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title = templates.get(position).getTitle();
        holder.nameText.setText(title);
        // The column and count views are hidden on every bind, so this layout shows only the
        // title.
        holder.columnText.setVisibility(View.GONE);
        holder.countText.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        public TextView columnText;
        public TextView nameText;
        public TextView countText;
    }
}
