/*
 * Shows the current user's video orders in a pull-to-refresh grid, loaded page by page from a list
 * URL, and lets the user open, rename and multi-select delete them. onActivityCreated must build
 * the views through initViews before the first refresh, because refresh returns early while the
 * adapter is null. refresh always asks for page 1 and replaces muserVideoLists, while loadMore
 * appends the page held in pageIndex; the shared loading flag lets only one of them run at a time.
 * Edit mode is switched by messages the host activity sends to the handler handed to it. Selected
 * grid positions collect in selectedMap and are turned into order ids for one delete request, and
 * a broadcast receiver drops an item or reloads when either of two actions arrives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.UserVideoDetailActivity;
import com.iflytek.mea.vbgvideo.bean.RenameBean;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshGridView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements WorkDeleteListener through deleteWorks, which takes list positions rather than order
 * ids.
 */
public class CompletedWorkFragment extends Fragment implements WorkDeleteListener {

    private View rootView;
    private LinearLayout netErrorLayout;
    private TextView retryText;

    private static final String logTag = CompletedWorkFragment.class.getSimpleName();

    private PullToRefreshGridView gridRefresh;

    /**
     * Holds the next page loadMore will request. refresh sets it to 2 once page 1 arrives, and
     * each appended page adds one, so after a refresh the pull-ups ask for pages 2, 3 and so on.
     */
    private int pageIndex = 1;
    /**
     * Items per page, sent with page 1 and with every later page request.
     */
    private int pageSize = 20;

    /**
     * Becomes false only after the server sends "0" as hasNextPage. It decides whether pull-up
     * stays enabled and whether a list emptied by deletion reloads page 1.
     */
    private boolean hasNextPage = true;

    /**
     * Set in onBefore and cleared in onAfter of each list request. refresh and loadMore do nothing
     * while it is true, so a second pull during a request is dropped, not queued.
     */
    private boolean loading = false;

    private GridView gridView = null;
    /**
     * Backing list shared with the adapter, so every change here must be followed by
     * notifyDataSetChanged. Grid positions, selectedMap keys and selectedPosition all index into
     * it.
     */
    private ArrayList<UserVideo.Result.UserVideoDTO> muserVideoLists = new ArrayList<>();


    private VideoListAdapter adapter;
    /**
     * Position of the item being renamed, taken from the rename message; showRenameDialog and
     * rename both read the item at this index.
     */
    private int selectedPosition;
    private String orderId;
    private RenameDialog renameDialog;
    private DeleteDialog deleteDialog;
    private String orderName;
    private LinearLayout deleteLayout;
    private LinearLayout deleteView;
    private TextView deleteText;
    private LinearLayout deleteAllLayout;

    /**
     * Selected grid positions, each stored as both key and value; deleteSelected reads only the
     * keys from the map's text form. The map is cleared when edit mode starts and after each
     * delete request ends.
     */
    private Map<Integer, Integer> selectedMap = new HashMap<>();

    /**
     * True while edit mode is on; the edit click listener toggles selection only while it is set.
     */
    private boolean edit = false;
    private String renameTitle;
    private Handler handler;
    private WorkChangeReceiver receiver;
    /**
     * Index the work-change broadcast removes. -1 means none, and the value goes back to -1 after
     * each removal.
     */
    private int removePosition = -1;
    /**
     * Holds 1 for a landscape, square or unknown resolution and 2 for portrait; it is passed to
     * the detail screen.
     */
    private int resolutionIndex;

    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_completed, container, false);
        Log.d(logTag, "onCreateView: ");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(logTag, "onStart: ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated: ");
        AppUtils.requestStoragePermission(getActivity());
        AppUtils.requestPermission(getActivity(), 0);
        // initViews must run before showLoading, which uses the loadingLayout found there, and
        // before refresh, which returns early without an adapter.
        initViews();
        showLoading();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(logTag, "onStop: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy: ");
        // The receiver exists only once initViews has run, so a fragment destroyed before that
        // skips unregistering.
        if (receiver!=null)
        getActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        // Glide loads the loading drawable again each time the layout is shown. It uses the
        // application context, so the load is not tied to this fragment's lifecycle.
        Glide.with(AppUtils.getApplication()).load(R.drawable.home_loading).into(loadingImage);
    }

    private void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }

    private void showNetError(){
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideNetError(){
        netErrorLayout.setVisibility(View.INVISIBLE);
    }

    private void hideEmpty(){
        emptyLayout.setVisibility(View.INVISIBLE);
    }

    private void showEmpty(){
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {


        loadingLayout = (LinearLayout)rootView.findViewById(R.id.loading_work_layout);
        loadingImage = (ImageView)rootView.findViewById(R.id.propt_img);
        netErrorLayout = (LinearLayout)rootView.findViewById(R.id.net_error_layout);
        retryText = (TextView)rootView.findViewById(R.id.net_err_try_tv);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.empty_layout);
        gridRefresh = (PullToRefreshGridView) rootView.findViewById(R.id.mywork_gv);
        // Item clicks and the adapter go on the inner GridView, while the refresh callbacks go on
        // the wrapper.
        gridView = gridRefresh.getRefreshableView();
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.delete_linearlayout);
        deleteView = (LinearLayout) rootView.findViewById(R.id.delete_view);
        deleteText = (TextView) rootView.findViewById(R.id.textView2);
        deleteAllLayout = (LinearLayout) rootView.findViewById(R.id.delete_all);
        // A recreated view runs this again; the receiver and adapter of the earlier view go.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        receiver = new WorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.mea.video.ACTION_WORKOSIZE_CAHNGE");
        filter.addAction("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED");
        getActivity().registerReceiver(receiver, filter);

        //在菜单的状态监听
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                edit = msg.what == 668441;
                Log.d("MyOrderActivity", "handleMessage: 处理删除监听");
                if (msg.what ==668441){//进入编辑状态
                    gridRefresh.onRefreshComplete();
                    // Only pull-up stays enabled, so a pull-down refresh cannot replace the list
                    // while positions are being selected.
                    gridRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteText.setText("删除");
                    // Starts each edit session with no positions selected and the button label
                    // shown without a count.
                    selectedMap.clear();
                    deleteText.setTextColor(getResources().getColor(R.color.cancelbg));
                    EventBus.getDefault().post(new DeleteEvent("删除"));
                    // Swaps in the item click listener that toggles selection while edit is true.
                    setEditListeners();
                }else if (msg.what==668442){//退出编辑状态
                    // Both pull directions come back here, whatever hasNextPage holds.
                    gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    deleteLayout.setVisibility(View.GONE);
                    if(muserVideoLists.size()!=0){
                        adapter.setCanDelete(false);
                    }
                    // Clears the selection marks on every item so the grid redraws without them.
                    if (muserVideoLists!=null&&muserVideoLists.size()>0){
                        for (int i = 0; i < muserVideoLists.size(); i++) {
                            UserVideo.Result.UserVideoDTO userVideoDTO = muserVideoLists.get(i);
                            userVideoDTO.setIsshowselect(false);
                            userVideoDTO.setSelected(false);
                        }
                    }
                    if(muserVideoLists.size()!=0){
                        EventBus.getDefault().post(new CancelSelectEvent("取消"));
                    }
                }
                // Runs after either branch. It is skipped on an empty list, so the adapter keeps its
                // earlier delete state.
                if (muserVideoLists.size()!= 0) {
                    adapter.setCanDelete(edit);
                }
            }
        };
        ((MyOrderActivity)getActivity()).setHandler(handler);

        if (adapter != null) EventBus.getDefault().unregister(adapter);
        // The adapter shares muserVideoLists, so changes made in this class show once
        // notifyDataSetChanged is called.
        adapter = new VideoListAdapter(getActivity(), R.layout.work_list_item, muserVideoLists);

        // The adapter posts a Bundle here with the keys name, id and pos. pos becomes
        // selectedPosition, which the dialog and rename then use.
        Handler renameHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.what=668443;
                Bundle obj = (Bundle) msg.obj;
                orderName = obj.getString("name");
                orderId = obj.getString("id");
                selectedPosition = obj.getInt("pos");

                // Hides the delete bar while the rename dialog is up.
                deleteLayout.setVisibility(View.GONE);
                showRenameDialog();
            }
        };
        adapter.setHandler(renameHandler);
        gridRefresh.setAdapter(adapter);

        // Pull-down reloads from page 1, and pull-up appends the next page.
        gridRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadMore();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserVideo.Result.UserVideoDTO userVideoDTO = muserVideoLists.get(position);
                // 判断横竖屏
                String resolution = userVideoDTO.getResolution();

                // Resolution is read as "width*height", and only a width below the height counts
                // as portrait (index 2). For example, "720*1280" gives 2, while "1280*720",
                // "720*720" and a null resolution give 1.
                if (resolution!=null){
                    String widthText = resolution.substring(0, resolution.indexOf("*"));
                    String heightText = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                    int width = Integer.parseInt(widthText);
                    int height = Integer.parseInt(heightText);

                    if (width<=height&&width!=height){
                        resolutionIndex = 2;
                    }else {
                        resolutionIndex = 1;
                    }

                }else {
                    resolutionIndex = 1;
                }
                // The retry count arrives as text and must hold an integer to parse.
                int retryTimeLeft = Integer.parseInt(userVideoDTO.getRetryTimeLeft());
                // Marks the item read in memory before redrawing; no request is sent for it here.
                userVideoDTO.setRead_status("1");

                adapter.notifyDataSetChanged();

                // Passes the item's fields to the detail screen, with the orientation under the
                // key reoslutionIndexUser.
                Intent intent = new Intent(getActivity(), UserVideoDetailActivity.class);
                intent.putExtra("id", userVideoDTO.getId());
                intent.putExtra("userId", userVideoDTO.getUser_id());
                intent.putExtra("cover", userVideoDTO.getCover());
                intent.putExtra("title", userVideoDTO.getTitle());
                intent.putExtra("tags", userVideoDTO.getTags());
                intent.putExtra("price", userVideoDTO.getPrice());
                intent.putExtra("reoslutionIndexUser", resolutionIndex);
                intent.putExtra("duration",userVideoDTO.getDuration());
                intent.putExtra("retrytime",retryTimeLeft);
                startActivity(intent);

            }
        });

        setNetErrorListener();
    }



    /**
     * Builds the dialog and its two listeners once. On each call it resets the title and fills the
     * field with the current name of the item at selectedPosition.
     */
    private void showRenameDialog() {
        if (renameDialog == null) {
            renameDialog = new RenameDialog(getActivity());
            renameDialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    renameTitle = renameDialog.getRenameText();
                    if (AppConstants.enableLog) Log.d(logTag, "mRenameTilte:" + renameTitle);
                    // With no network the dialog closes at once and no request is made. An empty
                    // name instead keeps the dialog open with a hint, so the user can type again.
                    if (!AppUtils.isNetworkConnected(getActivity())) {
                        renameDialog.dismiss();
                        Toast.makeText(getActivity(), "网络有问题，请检查后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(renameTitle)) {
                            Toast.makeText(getActivity(), "作品名不可为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog stays open until rename gets a success code or an error.
                            rename(renameTitle);
                        }
                    }
                }
            });

            renameDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameDialog.dismiss();
                }
            });

        }
        renameDialog.setRenameTitle("重命名");
        // selectedPosition must still index an item in the list; it comes from the adapter's
        // message.
        renameDialog.setRenameText(muserVideoLists.get(selectedPosition).getName());
        renameDialog.show();
    }


    private void setEditListeners() {
        // This listener replaces the one set in initViews and stays in place after edit mode ends.
        // Its non-edit branch repeats the same orientation and detail-screen steps.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserVideo.Result.UserVideoDTO userVideoDTO = muserVideoLists.get(position);
                RelativeLayout select_view = (RelativeLayout) view.findViewById(R.id.delete_layout);
                ImageView deleteImg = (ImageView) view.findViewById(R.id.delete_img);

                Log.d(logTag, "onItemClick: " + edit);
                if (edit) {
                    // Selection state lives on the item. The map and label are updated from the
                    // old value, and the flag flips only at the end.
                    boolean wasSelected = userVideoDTO.isSelected();
                    Log.d(logTag, "onItemClick: b=" + wasSelected);
                    if (wasSelected) {
                        Log.d(logTag, "onItemClick: ");
                        // Sets the icon on the tapped view at once; notifyDataSetChanged then
                        // redraws the rest from the item flags.
                        deleteImg.setImageResource(R.drawable.order_nocheck);
                        deleteImg.setVisibility(View.VISIBLE);
                        selectedMap.remove(position);
                        Log.d(logTag, "onItemClick: " + selectedMap.get(position));
                        adapter.notifyDataSetChanged();
                    } else {
                        deleteImg.setImageResource(R.drawable.order_check);
                        deleteImg.setVisibility(View.VISIBLE);
                        selectedMap.put(position, position);
                        adapter.notifyDataSetChanged();
                    }

                    // The label shows the count of selected positions, so three selections give
                    // 删除(3). With none selected it turns grey.
                    if (selectedMap == null || selectedMap.size() == 0) {
                        deleteText.setText("删除");
                        deleteText.setTextColor(getResources().getColor(R.color.Grey));
                    } else {
                        int size = selectedMap.size();
                        deleteText.setText("删除" + "("+ size+")");
                        deleteText.setTextColor(getResources().getColor(R.color.black2));
                    }
                    userVideoDTO.setSelected(!wasSelected);
                    //  先赋值给布尔类型的变量wasSelected，再将wasSelected取反，之后将wasSelected取反的值（！wasSelected）赋值给userVideoDTO
                } else {
                    // Uses the same orientation rule as initViews: only a width smaller than the
                    // height gives 2.
                    String resolution = userVideoDTO.getResolution();

                    if (resolution!=null){
                        String widthText = resolution.substring(0, resolution.indexOf("*"));
                        String heightText = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                        int width = Integer.parseInt(widthText);
                        int height = Integer.parseInt(heightText);

                        if (width<=height&&width!=height){
                            resolutionIndex = 2;
                        }else {
                            resolutionIndex = 1;
                        }

                    }else {
                        resolutionIndex = 1;
                    }
                    int retryTimeLeft =   Integer.parseInt(userVideoDTO.getRetryTimeLeft());
                    userVideoDTO.setRead_status("1");

                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent(getActivity(), UserVideoDetailActivity.class);
                    intent.putExtra("id", userVideoDTO.getId());
                    intent.putExtra("userId", userVideoDTO.getUser_id());
                    intent.putExtra("cover", userVideoDTO.getCover());
                    intent.putExtra("title", userVideoDTO.getTitle());
                    intent.putExtra("tags", userVideoDTO.getTags());
                    intent.putExtra("price", userVideoDTO.getPrice());
                    intent.putExtra("reoslutionIndexUser", resolutionIndex);
                    intent.putExtra("duration",userVideoDTO.getDuration());
                    intent.putExtra("retrytime",retryTimeLeft);
                    startActivity(intent);
                }

            }
        });

        // Both branches open the same confirmation, which shows only when a position is selected.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelected) {

                 showDeleteDialog();
                } else {
                    showDeleteDialog();
                }
            }
        });


        deleteAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Select-all puts every index from 0 to size-1 into selectedMap, so a list of 5
                // gives keys 0 to 4 and the label 删除(5). Each item is also flagged as shown and
                // selected, and a SelectAllEvent is posted.
                if (muserVideoLists!=null&&muserVideoLists.size()>0){
                    deleteText.setText("删除("+muserVideoLists.size()+")");
                    deleteText.setTextColor(getResources().getColor(R.color.black2));

                    allSelected = true;
                    for (int i = 0; i < muserVideoLists.size(); i++) {
                        selectedMap.put(i,i);
                    }
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < muserVideoLists.size(); i++) {
                        UserVideo.Result.UserVideoDTO userVideoDTO = muserVideoLists.get(i);
                        userVideoDTO.setIsshowselect(true);
                        userVideoDTO.setSelected(true);
                    }
                    EventBus.getDefault().post(new SelectAllEvent("全选"));
                    Log.d(logTag, "onClick:muserVideoLists= "+muserVideoLists.size());
                }
            }
        });
    }

    /**
     * Does nothing when no position is selected. The dialog and its buttons are built once and
     * reused.
     */
    private void showDeleteDialog() {
        if (selectedMap.size() != 0) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteDialog(getActivity());
                deleteDialog.setIconRes(R.drawable.deletedialog);
                deleteDialog.setMessage("客官，您确定要微小二帮您删除这些视频订单吗？");
                deleteDialog.setRightButtonText("确定");
                deleteDialog.setLeftButtonText("取消");
                deleteDialog.setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete request starts before the dialog closes; the confirm button
                        // does not wait for the server.
                        deleteSelected();
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.setLeftButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
            }
            deleteDialog.show();
        }
    }

    /**
     * The retry link is the only way out of the network-error state, since a failed refresh
     * disables both pull directions.
     */
    private void setNetErrorListener(){
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNetError();
                showLoading();
                refresh();
            }
        });
    }

    /**
     * Reloads page 1 and replaces the whole list, unless a list request is already running.
     */
    public void refresh() {
        // Without a user id, or before the views exist, no list request is made, and the loading
        // view shown for it goes.
        if (TextUtils.isEmpty(AppConstants.userId) || adapter == null) {
            if (loadingLayout != null) hideLoading();
            return;
        }
        if (AppConstants.enableLog) Log.d(logTag, "refresh called");
        if (!loading) {
            // Always requests page 1. pageIndex is left for loadMore and is set to 2 once this
            // page arrives.
            String url = AppConstants.userVideoListUrl + "userId=" + AppConstants.userId + "&payFirst=1" + "&pageIndex=" + 1 + "&pageSize=" + pageSize;
            Log.d(logTag, "load Url:" + url);
            HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
                @Override
                 public void onBefore(Request request) {
                    super.onBefore(request);
                    loading = true;
                }

                @Override
                public void onAfter() {
                    // Runs after a success and after an error, so the spinner and the pull
                    // indicator stop in both cases.
                    super.onAfter();
                    loading = false;
                    hideLoading();
                    gridRefresh.onRefreshComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // A failed reload empties the grid and turns pulling off, leaving the retry
                    // link as the way to reload. The empty view is hidden so the two layouts do
                    // not overlap.
                    muserVideoLists.clear();
                    adapter.notifyDataSetChanged();
                    gridRefresh.onRefreshComplete();
                    gridRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                    showNetError();
                    hideEmpty();
                }

                @Override
                public void onResponse(Call call, String response) {
                    handleRefresh(call, response);
                }

                public void handleRefresh(Call call, String response) {
                    if (adapter != null) {
                        UserVideo userVideo = JsonUtils.fromJson(response, UserVideo.class);
                        if (userVideo != null) {

                            // "0000" is the success code. Any other code, a body that does not
                            // parse or a null result leaves the current list as it is.
                            if ("0000".equals(userVideo.getCode())) {
                                if (userVideo.getResult() != null) {

                                    ArrayList<UserVideo.Result.UserVideoDTO> userVideoList = userVideo.getResult().getUserVideoDTOList();
                                    // Only "0" ends paging; any other value, null included, keeps
                                    // hasNextPage true.
                                    boolean noNextPage = "0".equals(userVideo.getResult().getHasNextPage());// "0"表示没有下一页
                                    hasNextPage = !noNextPage;

                                    if (userVideoList != null) {
                                        // Page 1 is now shown, so the next pull-up asks for page
                                        // 2.
                                        pageIndex = 2;//reset pageindex to 2
                                        muserVideoLists.clear();
                                        muserVideoLists.addAll(userVideoList);
                                        adapter.notifyDataSetChanged();
                                    }

                                    gridRefresh.onRefreshComplete();

                                    // On the last page only pull-down stays, so no request is made
                                    // past the end.
                                    if (hasNextPage) {
                                        gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        gridRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                }
                            }
                        }

                        // Runs for every response, even an unsuccessful one. The error layout
                        // hides, and an empty list disables pulling and shows the empty view.
                        hideNetError();
                        if (muserVideoLists.size() == 0) {
                            gridRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                            showEmpty();
                        } else {

                            hideEmpty();
                        }
                    }
                }
            });
        }
    }

    /**
     * Appends the page held in pageIndex. Unlike refresh, it does not check the adapter and does
     * not reset pageIndex.
     */
    public void loadMore() {
        if (TextUtils.isEmpty(AppConstants.userId)) return;
        if (AppConstants.enableLog) Log.d(logTag, "loadmore called");
        if (!loading) {
            // Relies on the pull mode, not on hasNextPage, to keep this from running past the last
            // page.
            String url = AppConstants.userVideoListUrl + "userId=" + AppConstants.userId + "&payFirst=1" + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
            Log.d(logTag, "load Url:" + url);
            HttpClient.getInstance(getActivity()).get(url, new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    loading = true;
                    // Pulling is turned off while the page loads, so neither direction can start
                    // another request.
                    gridRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    loading = false;
                    gridRefresh.onRefreshComplete();
                    hideLoading();
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.d(logTag, "loadmore onFailure" + e.getMessage());
                    // The pages already shown stay; pulling up asks for the same page again.
                    gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                }

                @Override
                public void onResponse(Call call, String response) {
                    handleLoadMore(call, response);
                }

                public void handleLoadMore(Call call, String response) {
                    if (AppConstants.enableLog) Log.d(logTag, "loadmore onSuccess" + response);
                    UserVideo userVideo = JsonUtils.fromJson(response, UserVideo.class);
                    if (userVideo != null) {

                        if ("0000".equals(userVideo.getCode())) {
                            if (userVideo.getResult() != null) {

                                boolean noNextPage = "0".equals(userVideo.getResult().getHasNextPage());// "0"表示没有下一页
                                hasNextPage = !noNextPage;
                                ArrayList<UserVideo.Result.UserVideoDTO> userVideoList = userVideo.getResult().getUserVideoDTOList();
                                if (userVideoList != null) {
                                    // pageIndex moves on only when a list comes back, so after
                                    // pages 1 and 2 have loaded it becomes 3.
                                    pageIndex++;
                                    muserVideoLists.addAll(userVideoList);
                                    adapter.notifyDataSetChanged();
                                }

                                if (hasNextPage) {
                                    gridRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    gridRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }

                        }
                    }

                    // As in refresh, this runs for every response, not only for a successful one.
                    hideNetError();
                    if (muserVideoLists.size() == 0) {
                        gridRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                        showEmpty();
                    } else {
                        hideEmpty();
                    }
                }
            });
        }
    }


    /**
     * Takes comma-separated list positions, not ids, such as "3,7"; pos is only logged. An empty
     * string or a missing user id hides the delete bar and sends nothing.
     */
    @Override
    public void deleteWorks(String s, int pos) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(AppConstants.userId)) {
            deleteLayout.setVisibility(View.GONE);
            return;
        }
        Log.d(logTag, "vidoes :" + s);
        Log.d(logTag, " pos:" + pos);
        String deleteUrl = AppConstants.deleteVideoUrl;
        // Each position is looked up in the current list and must be a valid index. The item ids
        // are joined with commas in the same order, so "3,7" sends the ids of items 3 and 7 as
        // orderIds.
        String[] ids = s.split(",");
        // Final so the response callback can still see which items this request covered.
        final ArrayList<UserVideo.Result.UserVideoDTO> list = new ArrayList<UserVideo.Result.UserVideoDTO>();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String id : ids) {
            if (AppConstants.enableLog) Log.d(logTag, "item id:" + id);
            list.add(muserVideoLists.get(Integer.parseInt(id)));
            builder.append(list.get(index).getId());
            if (index < ids.length - 1) {
                builder.append(",");
            }
            index++;
        }
        Log.d(logTag, "vidoes id:" + builder.toString());
        Map<String, String> params = new HashMap<>();
        params.put("userId", AppConstants.userId);
        params.put("orderIds", builder.toString());

        Log.d(logTag, "onDelete:userId " + AppConstants.userId);
        Log.d(logTag, "onDelete:builder.toString()= " + builder.toString());
        Log.d(logTag, "onDelete: " + deleteUrl);
        HttpClient.getInstance(getActivity()).post(deleteUrl, params, new StringCallback() {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                Log.d(logTag, "onBefore: ");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Log.d(logTag, "onAfter: ");

                // The selection is dropped after every delete request, whether it worked or not.
                selectedMap.clear();

            }

            @Override
            public void onError(Call call, Exception e) {

                selectedMap.clear();
                Log.d(logTag, "onError: ");
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String response) {
                handleDelete(call, response);
            }

            public void handleDelete(Call call, String response) {
                if (AppConstants.enableLog) Log.d(logTag, "Delete vidoes onSuccess:" + response);

                UpLoadSuccess upLoadSuccess = JsonUtils.fromJson(response, UpLoadSuccess.class);
                if (upLoadSuccess != null) {
                    // Success needs both the code "0000" and a non-null desc. Any other reply
                    // keeps the items and shows no message.
                    if (upLoadSuccess.getDesc() != null && "0000".equals(upLoadSuccess.getCode())) {
                        deleteText.setText("删除");
                        deleteText.setTextColor(getResources().getColor(R.color.cancelbg));
                        // The items were collected when the request was made, so a refresh meanwhile
                        // cannot make other items go.
                        muserVideoLists.removeAll(list);
                        adapter.notifyDataSetChanged();

                        // If the deletion emptied the grid and more pages exist, page 1 is
                        // reloaded; otherwise the grid hides and the empty view shows.
                        if (muserVideoLists.size() == 0) {
                            if (hasNextPage) {
                                refresh();
                            } else {
                                deleteLayout.setVisibility(View.GONE);
                                gridRefresh.setVisibility(View.INVISIBLE);
                                emptyLayout.setVisibility(View.VISIBLE);

                            }
                        } else {
                            gridRefresh.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                        }

                    }


                }
            }
        });

    }

    /**
     * Turns selectedMap into the comma list deleteWorks takes. The HashMap text looks like {3=3,
     * 7=7}. Removing the spaces gives {3=3,7=7}, cutting the braces gives 3=3,7=7, and keeping the
     * part of each entry before = gives 3,7.
     */
    public void deleteSelected() {
        Log.d(logTag, "delete: ");

        if (selectedMap.size() == 0) {
            deleteLayout.setVisibility(View.GONE);
            return;
        }
        String s = selectedMap.toString();
        s = s.replace(" ", "");
        if (AppConstants.enableLog) Log.d(logTag, "delete array:" + selectedMap.toString());
        // Clears the selection before the request, so a second press of delete finds no selection.
        selectedMap.clear();
        String entriesText = s.substring(1, s.length() - 1);
        String[] array = entriesText.split(",");
        if (array.length > 0) {
            int total = array.length;
            Log.d(logTag, "array length:" + total);
            StringBuilder builder = new StringBuilder();

            int index = 0;
            for (String item : array) {
                builder.append(item.split("=")[0]);
                if (index < total - 1) {
                    builder.append(",");
                }
                index++;
            }
            // Passes -1 as pos; deleteWorks only logs it.
            deleteWorks(builder.toString(), -1);
            Log.d(logTag, "videos:" + builder.toString());
        }
    }

    /**
     * Sends the new name for the item at selectedPosition. Its order id is read from the list
     * again here, not taken from the rename message.
     */
    public void rename(String name) {
        orderId = muserVideoLists.get(selectedPosition).getId();
        String encodedName = name;
        if (name != null) {
            try {
                // The name is URL-encoded as UTF-8 because it goes into the query string, where
                // spaces or Chinese text would otherwise break the URL.
                encodedName = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // UTF-8 is always supported
            }
        }
        String url = AppConstants.updateOrderNameUrl + "userId=" + AppConstants.userId + "&orderId=" + orderId + "&name=" + encodedName;
        Log.d(logTag, "loadrename:orderid= " + orderId);
        Log.d(logTag, "loadrename: " + url);
        HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(getActivity(), "重命名失败", Toast.LENGTH_SHORT).show();
                renameDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, String response) {
                handleRename(call, response);
            }

            public void handleRename(Call call, String response) {
                Log.d(logTag, "onResponse: " + response);
                RenameBean renameBean = JsonUtils.fromJson(response, RenameBean.class);
                if (renameBean != null) {
                    // On success the dialog closes and page 1 is reloaded, so the grid shows the
                    // new name. A failing code leaves the dialog open with no message.
                    if ("0000".equals(renameBean.getCode())) {
                        renameDialog.dismiss();
                        refresh();
                    }

                }
            }
        });
    }

    /**
     * Set by select-all; the delete button opens the same dialog either way.
     */
    private boolean allSelected = false;


    /**
     * Listens for the two actions registered in initViews. Registered without a handler, it runs
     * on the main thread, so it can touch the list and views directly.
     */
    class WorkChangeReceiver extends BroadcastReceiver{

        private WorkChangeReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.iflytek.mea.video.ACTION_WORKOSIZE_CAHNGE".equals(intent.getAction())){
                // Removes an item only when removePosition holds an index and the activity is not
                // finishing. The index is then reset, so one broadcast removes at most one item.
                if(removePosition != -1 && !getActivity().isFinishing()){
                    muserVideoLists.remove(removePosition);
                    adapter.notifyDataSetChanged();
                    // Follows the same rule as after a delete: an emptied grid reloads page 1 if
                    // more pages exist and otherwise shows the empty view.
                    if (muserVideoLists.size() == 0) {
                        if (hasNextPage) {
                            refresh();
                        } else {
                            deleteLayout.setVisibility(View.GONE);
                            gridRefresh.setVisibility(View.INVISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);

                        }
                    } else {
                        gridRefresh.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                    }
                    removePosition = -1;
                }
            }else if("com.iflytek.mea.video.ACTION_RENDERING_COMPELETED".equals(intent.getAction())){
                // A finished rendering reloads page 1 from the server.
                refresh();
            }
        }
    }
}
