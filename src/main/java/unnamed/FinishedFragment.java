/*
 * Lists the user's render orders from renderingVideoListUrl in a ListView and keeps them in step
 * with the server. refreshList reloads the first 100 orders, a tap on a view-type-2 row asks the
 * server to retry that order, and a long press confirms and then deletes the order. Every request
 * goes through HttpClient, whose callbacks arrive on the main thread, so the shared videos list
 * and adapter are changed only there. After a load that follows a payment, and after a retry,
 * RenderTaskManager is told to look again so its rendering watch starts.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Page "待制作" of MyOrderActivity: the orders still rendering or failed. A failed row retries on a
 * tap; a long press deletes the order.
 */
public class FinishedFragment extends Fragment {
    private static final String logTag = FinishedFragment.class.getSimpleName();
    private View emptyLayout;
    /**
     * Holds the videos list itself, not a copy, so every change to videos needs
     * notifyDataSetChanged before it shows.
     */
    private RenderingVideoAdapter adapter;
    private ArrayList<UserVideo.Result.UserVideoDTO> videos = new ArrayList<>();
    /**
     * Built on the first long press and then reused; only its confirm listener is replaced for
     * each order.
     */
    private DeleteDialog deleteDialog;
    /**
     * Set when the page opens right after a payment: the new order's rendering is watched.
     */
    private boolean fromFlag;

    /**
     * Only refreshList reads the flag, and it clears the flag after its first successful load.
     */
    public void setFromFlag(boolean fromFlag) {
        this.fromFlag = fromFlag;
    }

    public void onDeselected() {
        // Cleared so that a later refreshList does not call RenderTaskManager.refresh.
        fromFlag = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_finished, container, false);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        ListView listView = (ListView) rootView.findViewById(R.id.rendering_lv);
        adapter = new RenderingVideoAdapter(getActivity(), R.layout.rendering_video_list_item, videos);
        // 668450: a row is rendering, 668447: a row has failed; the tab shows which.
        adapter.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                EventBus.getDefault().post(msg.what == 668447 ? new SynthesisFailedEvent() : new RenderingEvent("待制作"));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of view type 2 retry; taps on other rows do nothing. The position
                // indexes videos directly because the adapter is built on that list.
                if (adapter.getItemViewType(position) == 2) {
                    retry(videos.get(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(videos.get(position));
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        // Loads the list as soon as the views exist; calls made before this point return early.
        refreshList();
        return rootView;
    }

    public void refreshList() {
        // Views exist only once the pager has created the page.
        if (adapter == null || TextUtils.isEmpty(AppConstants.userId)) return;
        // Only the first page of 100 is requested, so orders past that are never shown.
        String url = AppConstants.renderingVideoListUrl + AppConstants.userId + "&pageIndex=1&pageSize=100";
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.d(logTag, "refreshList onError: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, String response) {
                UserVideo userVideo = JsonUtils.fromJson(response, UserVideo.class);
                // A null parse result, a code other than "0000" or a missing result leaves the
                // shown list as it was.
                if (userVideo == null || !"0000".equals(userVideo.getCode()) || userVideo.getResult() == null) return;
                // Cleared and refilled in place because the adapter holds this same list. A null
                // DTO list leaves it empty and shows the empty layout.
                videos.clear();
                if (userVideo.getResult().getUserVideoDTOList() != null) {
                    videos.addAll(userVideo.getResult().getUserVideoDTOList());
                }
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                if (fromFlag) {
                    fromFlag = false;
                    RenderTaskManager.getInstance(getActivity()).refresh();
                }
            }
        });
    }

    private void retry(final UserVideo.Result.UserVideoDTO video) {
        // The parameters are appended without encoding, so the order id goes into the URL as it
        // is.
        String url = AppConstants.retryProductUrl + AppConstants.userId + "&orderId=" + video.getId();
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(getActivity(), "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                UpLoadSuccess result = JsonUtils.fromJson(response, UpLoadSuccess.class);
                if (result != null && "0000".equals(result.getCode())) {
                    // Sets the row's render_status to "1" locally, so the adapter redraws it
                    // without a reload, and then starts the rendering watch.
                    video.setRender_status("1");
                    adapter.notifyDataSetChanged();
                    RenderTaskManager.getInstance(getActivity()).refresh();
                } else {
                    Toast.makeText(getActivity(), "重试失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDeleteDialog(final UserVideo.Result.UserVideoDTO video) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(getActivity());
            deleteDialog.setIconRes(R.drawable.deletedialog);
            deleteDialog.setMessage("客官，您确定要删除这个视频订单吗？");
            deleteDialog.setLeftButtonText("取消");
            deleteDialog.setRightButtonText("确定");
            deleteDialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        // Replaced on every show so that the confirm deletes the order that was long-pressed, not
        // one from an earlier press.
        deleteDialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                delete(video);
            }
        });
        deleteDialog.show();
    }

    private void delete(final UserVideo.Result.UserVideoDTO video) {
        String url = AppConstants.delRenderUrl + AppConstants.userId + "&orderId=" + video.getId();
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                UpLoadSuccess result = JsonUtils.fromJson(response, UpLoadSuccess.class);
                if (result != null && "0000".equals(result.getCode())) {
                    // Removes the captured row object from videos without reloading the list.
                    videos.remove(video);
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
