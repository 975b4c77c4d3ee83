/*
 * Shows the current user's messages in a list and keeps each one as a JSONObject in messages,
 * which the adapter reads directly. Every change to that list goes through showList, which
 * refreshes the rows and the empty label. Tapping an unread row, or a row's delete label, calls
 * send. send changes the server first and changes the local list only after a reply that carries
 * the success code.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import unnamed.AppConstants;
import unnamed.HttpClient;

/**
 * The user's messages (userMsgUrl): a tap marks one read (setMsgReadUrl), "删除" deletes it
 * (deleteMsgUrl).
 */
public class MyNewsActivity extends VBGBaseActivity {
    /**
     * Backing list of the adapter, in server order; each load replaces it, and send edits it in
     * place.
     */
    private final List<JSONObject> messages = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynews);
        ((TitleHeaderView) findViewById(R.id.title_layout)).setTitle("我的消息");
        emptyText = (TextView) findViewById(R.id.empty_tv);
        ListView listView = (ListView) findViewById(R.id.news_lv);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is offered; every field below is set on each
                // bind, so nothing from the previous message carries over.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.news_list_item, parent, false);
                }
                // optString and optLong return "" and 0 for missing keys, so a message without
                // create_time shows the epoch instant instead of failing.
                JSONObject msg = messages.get(position);
                ((TextView) convertView.findViewById(R.id.news_title_tv)).setText(msg.optString("title"));
                ((TextView) convertView.findViewById(R.id.news_content_tv)).setText(msg.optString("content"));
                ((TextView) convertView.findViewById(R.id.news_time_tv)).setText(
                        new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(msg.optLong("create_time"))));
                // The dot shows only for read_status "0"; any other value, or a missing one, hides
                // it, and INVISIBLE keeps the row layout the same either way.
                convertView.findViewById(R.id.unread_view).setVisibility("0".equals(msg.optString("read_status")) ? View.VISIBLE : View.INVISIBLE);
                // The listener is replaced on every bind, so it always acts on the message at the
                // position this view now shows.
                convertView.findViewById(R.id.news_delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send(AppConstants.deleteMsgUrl, messages.get(position), true);
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only unread messages send a request; once send marks one read, later taps do
                // nothing.
                if ("0".equals(messages.get(position).optString("read_status"))) {
                    send(AppConstants.setMsgReadUrl, messages.get(position), false);
                }
            }
        });
        // Runs last because the reply handlers call showList, which needs adapter and emptyText
        // already set.
        loadMessages();
    }

    private void loadMessages() {
        // Asks for page 1 with up to 100 messages and never pages further; the user id is appended
        // directly to userMsgUrl.
        String url = AppConstants.userMsgUrl + AppConstants.userId + "&pageIndex=1&pageSize=100";
        HttpClient.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(MyNewsActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONArray list = new JSONObject(response).getJSONObject("result").getJSONArray("msgList");
                    // Clearing first makes a reload replace the list instead of appending
                    // duplicates.
                    messages.clear();
                    for (int i = 0; i < list.length(); i++) {
                        messages.add(list.getJSONObject(i));
                    }
                    showList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Marks the message read, or deletes it, on the server and then here. */
    private void send(String url, final JSONObject msg, final boolean delete) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConstants.userId);
        params.put("msgId", msg.optString("id"));
        HttpClient.getInstance(this).requestWithParams(url, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(MyNewsActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                // Counts as success only if the reply text contains the quoted code "0000"
                // anywhere; otherwise the local list stays as it was, with no notice to the user.
                if (!response.contains("\"0000\"")) {
                    return;
                }
                if (delete) {
                    messages.remove(msg);
                } else {
                    try {
                        // Setting "1" hides the unread dot on the next bind and stops further read
                        // requests for this message.
                        msg.put("read_status", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showList();
            }
        });
    }
}
