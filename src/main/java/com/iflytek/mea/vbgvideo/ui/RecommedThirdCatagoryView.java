/*
 * Shows one category's title over a grid of templates fetched from the server twenty at a time.
 * loadData and loadMore both go through load, which builds the page URL and parses the reply into
 * TemplateData. It then either replaces (page 1) or extends the templates list that the grid
 * adapter reads. pageIndex holds the next page to ask for and only moves forward when a reply
 * carries templates. Progress goes to the refresh listener through report, and a tap on a cell
 * opens that template's detail with the current scene.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.view.NoScrollGridView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import unnamed.AppConstants;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.NetworkStateListener;
import unnamed.TemplateGridAdapter;
import unnamed.TemplateListModelImp;

/**
 * One third-level category: its title over a grid of its templates, loaded page by page. Each load
 * reports to the refresh listener the template count and -1 (more pages) or -2 (last page), or -3
 * when it failed, and then -4 with the number of pages loaded before it.
 */
public class RecommedThirdCatagoryView extends LinearLayout implements AdapterView.OnItemClickListener {
    private final TextView titleText;
    private final NoScrollGridView grid;
    private final List<TemplateData.ResultBean.TemplateDTOsBean> templates = new ArrayList<>();
    private final TemplateGridAdapter adapter;
    private NetworkStateListener refreshListener;
    private int scene;
    private String catagoryId;
    /**
     * Next page to request; starts at 1 and becomes page + 1 after a reply that carries a template
     * list.
     */
    private int pageIndex = 1;

    public RecommedThirdCatagoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_third_catagory, this);
        titleText = (TextView) findViewById(R.id.catagory_title_tv);
        grid = (NoScrollGridView) findViewById(R.id.catagory_gv);
        // The adapter holds the same list object that load clears and fills, so
        // notifyDataSetChanged alone refreshes the grid.
        adapter = new TemplateGridAdapter(context, templates);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    /** Scene 2 shows two columns, the others three. */
    public void setScene(int scene) {
        this.scene = scene;
        grid.setNumColumns(scene == 2 ? 2 : 3);
    }

    public void setCatagoryTitle(String title) {
        titleText.setText(title);
    }

    public void setCatagoryId(String id) {
        catagoryId = id;
    }

    public void setRefreshListener(NetworkStateListener listener) {
        refreshListener = listener;
    }

    /** Loads the first page in place of what is shown. */
    public void loadData() {
        load(1);
    }

    public void loadMore() {
        load(pageIndex);
    }

    private void load(final int page) {
        String url = AppConstants.templatesByPageUrl + "categoryId=" + catagoryId + "&pageIndex=" + page + "&pageSize=20";
        HttpClient.getInstance(getContext()).get(url, new StringCallback() {
            @Override
            public void onResponse(Call call, String response) {
                TemplateData data = JsonUtils.fromJson(response, TemplateData.class);
                // A reply counts as failed unless it parses and both its desc and code equal the
                // success values; a failure reports -3 and leaves the list and pageIndex
                // untouched.
                if (data == null || !"成功".equals(data.getDesc()) || !"0000".equals(data.getCode())) {
                    report(-3, page);
                    return;
                }
                // Page 1 replaces the templates shown; any later page is appended to them.
                if (page == 1) {
                    templates.clear();
                }
                // A null template list adds nothing and keeps pageIndex, so the next loadMore asks
                // for the same page again.
                if (data.getResult().getTemplateDTOs() != null) {
                    templates.addAll(data.getResult().getTemplateDTOs());
                    pageIndex = page + 1;
                }
                adapter.notifyDataSetChanged();
                // A success sends two reports: first the total count now shown, then -2 if the
                // server says there is no next page, else -1. After two full pages of 20 the count
                // is 40.
                report(templates.size(), page);
                report(data.getResult().getHasNextPage() == 0 ? -2 : -1, page);
            }

            @Override
            public void onError(Call call, Exception e) {
                report(-3, page);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Called when the request finishes, so -4 comes after the other reports; it
                // carries page - 1, which is 0 for the first page.
                report(-4, page - 1);
            }
        });
    }

    private void report(int code, int page) {
        if (refreshListener != null) {
            refreshListener.onRefreshState(code, page);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into templates, which matches the grid's order because the
        // adapter shares that list.
        new TemplateListModelImp(getContext()).openTemplateDetail(templates.get(position), scene);
    }
}
