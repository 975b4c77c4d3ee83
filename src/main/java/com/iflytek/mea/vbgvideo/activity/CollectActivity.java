/*
 * Lists the user's favourite templates from one request of up to 100 items. Tapping a row opens
 * the template's detail, and its cancel button removes it on the server. templates is the
 * adapter's only data. loadFavorites fills it, and deleteFavorite removes an item only after the
 * server confirms. Both then go through showList, which refreshes the rows and shows the empty
 * text when the list is empty. openDetail works out the resolution index and the VIP flag from
 * each template before starting TemplateDetailActivity.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.mea.vbgvideo.bean.DeleteFavoriteBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import unnamed.AppConstants;
import unnamed.HttpClient;
import unnamed.JsonUtils;

/**
 * The user's favourite templates (favoriteGetUrl); a tap opens the template's detail, "取消收藏"
 * removes it (favoriteDeleteUrl).
 */
public class CollectActivity extends VBGBaseActivity {
    /**
     * Shared by the inline adapter, the click handlers and both requests, and only changed through
     * loadFavorites and deleteFavorite.
     */
    private final List<TemplateData.ResultBean.TemplateDTOsBean> templates = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        ((TitleHeaderView) findViewById(R.id.title_layout)).setTitle("我的收藏");
        emptyText = (TextView) findViewById(R.id.empty_tv);
        ListView listView = (ListView) findViewById(R.id.collect_lv);
        // The adapter is anonymous, so getCount and getView read templates directly, and every
        // change must be followed by notifyDataSetChanged through showList.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return templates.size();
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled rows are reused, so every field and the click listener are set
                    // again below for the current position.
                    convertView = getLayoutInflater().inflate(R.layout.collect_list_item, parent, false);
                }
                TemplateData.ResultBean.TemplateDTOsBean template = templates.get(position);
                ((TextView) convertView.findViewById(R.id.title_tv)).setText(template.getTitle());
                Glide.with(CollectActivity.this).load(template.getCover()).into((ImageView) convertView.findViewById(R.id.cover_img));
                // A new listener replaces the old one on each bind, so a recycled row's button
                // always acts on the template now shown in that row.
                convertView.findViewById(R.id.cancel_collect_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read again at click time, using the position captured when
                        // the row was bound.
                        deleteFavorite(templates.get(position));
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(templates.get(position));
            }
        });
        loadFavorites();
    }

    private void loadFavorites() {
        // Asks for the first page of at most 100 favourites. Favourites beyond that are never
        // shown.
        String url = AppConstants.favoriteGetUrl + "userId=" + AppConstants.userId + "&pageIndex=1&pageSize=100";
        HttpClient.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(CollectActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                TemplateData data = JsonUtils.fromJson(response, TemplateData.class);
                // Only a full reply replaces the list. On an error or a null part, the old rows
                // and the old empty-text state stay.
                if (data != null && data.getResult() != null && data.getResult().getTemplateDTOs() != null) {
                    templates.clear();
                    templates.addAll(data.getResult().getTemplateDTOs());
                    showList();
                }
            }
        });
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        // The empty text appears only once a load or delete has gone through showList. Before the
        // first reply it keeps its layout default.
        emptyText.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void deleteFavorite(final TemplateData.ResultBean.TemplateDTOsBean template) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConstants.userId);
        // The server takes "templateIds", and here it always gets the one id of the tapped
        // template.
        params.put("templateIds", template.getId());
        HttpClient.getInstance(this).requestWithParams(AppConstants.favoriteDeleteUrl, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String body) {
                DeleteFavoriteBean bean = JsonUtils.fromJson(body, DeleteFavoriteBean.class);
                if (bean != null && "0000".equals(bean.getCode())) {
                    // Removal is by object, not by position, so the right item goes even if the
                    // list has changed since the row was bound.
                    templates.remove(template);
                    showList();
                } else {
                    Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The extras the home list sends: resolution index 2 for portrait, else 1. */
    private void openDetail(TemplateData.ResultBean.TemplateDTOsBean template) {
        // Metadata is a JSON string of its own. With no metadata, or one that cannot be parsed,
        // resolution stays null and the index stays 1.
        MetaData metaData = template.getMetadata() == null ? null : JsonUtils.fromJson(template.getMetadata(), MetaData.class);
        String resolution = metaData == null ? null : metaData.getResolution();
        int resolutionIndex = 1;
        if (resolution != null && resolution.contains("*")) {
            int star = resolution.indexOf("*");
            // Compares width with height around the "*": "720*1280" gives 720 < 1280, so index 2;
            // "1280*720" and "720*720" keep index 1. A non-numeric side makes parseInt throw.
            if (Integer.parseInt(resolution.substring(0, star)) < Integer.parseInt(resolution.substring(star + 1))) {
                resolutionIndex = 2;
            }
        }
        Intent intent = new Intent(this, TemplateDetailActivity.class);
        intent.putExtra("id", template.getId());
        intent.putExtra("cover", template.getCover());
        intent.putExtra("title", template.getTitle());
        intent.putExtra("desc", template.getDescription());
        intent.putExtra("tags", template.getTags());
        intent.putExtra("scene", 1);
        // The extra keys are used exactly as spelled, including "reoslutionIndex", because the
        // detail screen reads them by those names.
        intent.putExtra("reoslutionIndex", resolutionIndex);
        // Any value other than 1 is sent as 0, so the flag is always 0 or 1.
        intent.putExtra("is_vip_template", template.getIs_vip_template() == 1 ? 1 : 0);
        startActivity(intent);
    }
}
