/*
 * Searches templates as the user types. Each change to the box sends one request with the trimmed
 * text. A reply is shown only if the box still holds that same text, so replies to old text are
 * dropped. An empty box clears the list without a request. Tapping a result hands the template to
 * TemplateListModelImp to open its detail.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.SortSearchBean;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import unnamed.AppConstants;
import unnamed.FuzzySearchAdapter;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.TemplateListModelImp;

/**
 * Search box of the home tab: the templates matching what is typed, a tap opens one.
 */
public class HomeSearchActivity extends AppCompatActivity {
    private EditText searchEdit;
    /**
     * The adapter holds this list, so each search clears and refills it in place.
     */
    private List<SortSearchBean.ResultBean.TemplateListBean> templates = new ArrayList<>();
    private FuzzySearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        searchEdit = (EditText) findViewById(R.id.search_et);
        ListView listView = (ListView) findViewById(R.id.search_lv);
        adapter = new FuzzySearchAdapter(this, templates);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opened as from the home tab's grids (scene 3).
                new TemplateListModelImp(HomeSearchActivity.this).openTemplateDetail(templates.get(position), 3);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so typing "abc" sends up to three requests. Surrounding
                // spaces are trimmed, and only-space input counts as empty.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String content) {
        // Clearing at once means no stale results stay on screen while the box is empty.
        if (TextUtils.isEmpty(content)) {
            templates.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // The text is URL-encoded, so spaces and Chinese characters reach searchUrl intact.
        HttpClient.getInstance(this).get(AppConstants.searchUrl + Uri.encode(content), new StringCallback() {
            @Override
            public void onResponse(Call call, String response) {
                // Only the answer for what the box holds now is shown.
                if (!content.equals(searchEdit.getText().toString().trim())) {
                    return;
                }
                SortSearchBean bean = JsonUtils.fromJson(response, SortSearchBean.class);
                // The list is cleared even when the reply can't be parsed, so a bad reply shows an
                // empty list rather than old results.
                templates.clear();
                if (bean != null && bean.getResult() != null && bean.getResult().getTemplateList() != null) {
                    templates.addAll(bean.getResult().getTemplateList());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(HomeSearchActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
