/*
 * Shows one video template: it loads the template's detail by id, fills in its title, counts, tag
 * badge and price, and plays its preview. It also lets the user mark the template as a favourite,
 * share it to QQ, Qzone or WeChat, contact customer service, and start making a video. The detail
 * response is stored in the detail field, and the favourite, share and download paths read it. The
 * make button starts MetaDownloadTask only after that response has set downloadUrl. When the task
 * succeeds it opens ViedoMakeActivity with the template, dubbing and material-index extras.
 * onCreate binds the views and reads the intent extras before it wires the listeners, and it
 * requests the detail last.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.bean.DeleteFavoriteBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.FavoriteAddBean;
import com.iflytek.mea.vbgvideo.bean.IsCollectBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.view.TXPlayerView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AsyncTaskCallback;
import unnamed.AsyncTasks;
import unnamed.BitmapUtils;
import unnamed.ContactListener;
import unnamed.ContactServiceDialog;
import unnamed.DeleteDialog;
import unnamed.HttpClient;
import unnamed.JsonUtils;
import unnamed.MenuClickListener;
import unnamed.OnImageClickListener;
import unnamed.RetryListener;
import unnamed.RateDialog;
import unnamed.ShareDialog;
import unnamed.ShareListener;
import unnamed.StatusBarUtil;
import unnamed.TemplateLableAdapter;
import unnamed.TextClickSpan;
import unnamed.WaitDialog;

/**
 * Each interface hooks one source of events into this screen: the player's retry, the
 * service-contact sheet, the title header's menu, the share sheet, and the QQ SDK's share results.
 */
public class TemplateDetailActivity extends VBGBaseActivity implements
		RetryListener, ContactListener, //
		MenuClickListener, ShareListener, IUiListener {
	private static final String TAG = TemplateDetailActivity.class
			.getSimpleName();
	/**
	 * Plays the preview. Home key, login redirects and the share menu pause it, onStop stops it,
	 * and onDestroy releases it unless from is 2.
	 */
	private TXPlayerView playerView;
	private TextView makeBtn;
	private TextView titleTv;
	private TextView vipPriceTv;
	private View whileView;
	private ImageView collectImage;
	private ImageView vipTagImage;
	private TextView tagsTv, priceTv, previewPriceTv, renderTimeTv, makeTv,
			ttsTv, instructionTv, contactServiceTv, copyDesTv;//
	/**
	 * After a clip loop, this holds the source of the last dubbing clip.
	 */
	private String dubbingSource;//
	/**
	 * Holds the 1-based positions of the metadata materials whose source matches a dubbing clip
	 * source. MetaDownloadTask refills it on each run, and it is passed on as the "dubIndex"
	 * extra.
	 */
	private ArrayList<String> dubIndexes = new ArrayList<String>();
	/**
	 * Holds the dubbing clip sources collected by MetaDownloadTask. It is cleared at the start of
	 * each run so repeated downloads do not add them twice.
	 */
	private ArrayList<String> dubSources = new ArrayList<String>();
	private File dubbingFile;
	private String dubIndex;
	TextView layout33Tv;
	private TitleHeaderView titleHeader;
	/**
	 * Mirrors the server's favourite state for this template. The checkCollected response sets it,
	 * a header tap flips it, and setCollected restores it when a request fails.
	 */
	boolean collected = false;
	private String cover;
	/**
	 * The intent's "id" extra replaces this value. If that extra is missing the value becomes
	 * null, and loadData then sends no request.
	 */
	private String templateId = "-1";
	private TemplateLableAdapter adapter;
	/**
	 * Nothing in this class assigns it after its declaration, so the "istemplatefree" extra
	 * carries false.
	 */
	private boolean templateFree = false;
	/**
	 * Stays null until a detail response with code "0000" and a non-null result arrives. The
	 * favourite and share paths check it before using it.
	 */
	private TemplateDetail detail;
	private ContactServiceDialog serviceDialog;
	private DeleteDialog tipDialog;
	private IWXAPI wxApi;
	private Tencent tencent;
	private boolean detailLoaded = false;
	/**
	 * Keeps a second tap on the make button from starting a parallel download. onPreExecute sets
	 * it, and openVideoMakeActivity clears it.
	 */
	private boolean downloading = false;
	/**
	 * Null until the first successful detail response. Later responses, for example after a player
	 * retry, reuse it and skip the mobile-network prompt.
	 */
	private String previewUrl = null;
	/**
	 * Limits the mobile-network playback prompt to one showing per activity instance.
	 */
	private boolean wifiWarned = false;
	private String title;
	private String desc;
	TextView numTagTv;
	LinearLayout numTagView;
	private String tags;
	List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> tagBeans = new ArrayList<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean>();
	RecyclerView labelRecyclerView;
	private String tagList;
	private String description;
	/**
	 * Comes from the intent's "from" extra, defaulting to -1. The value 2 keeps onDestroy from
	 * releasing the player.
	 */
	private int from = -1;
	private boolean collectShow;
	private ShareDialog shareDialog;
	private File metaFile;
	private RelativeLayout tipLayout;
	private LinearLayout loadLayout;
	private LinearLayout renderTimeView;
	private GradientDrawable tagBackground;
	private TextView tipDesTv;
	private String copyText;
	private String downloadUrl;
	private String name;
	private LinearLayout collectView;
	/**
	 * Set by the mobile-network prompt. Later loads either start playback or only show the play
	 * button, depending on it.
	 */
	private boolean autoPlay = true;
	private LinearLayout vipPriceLayout;
	private int isVipTemplate;
	private int customizeLevel;
	private int vipFlag = 0;
	/**
	 * The intent extra "reoslutionIndex". The value 2 selects the 238 x 423 dp portrait player
	 * size, and the value is passed on to ViedoMakeActivity.
	 */
	private int resolutionIndex;
	/**
	 * Set in loadData as filesDir plus the template id plus ".png". The share methods read it, so
	 * they only work after a detail has loaded.
	 */
	private String coverPath;
	private RateDialog rateDialog;
	/**
	 * Comes from the intent's "scene" extra. Scene 2 uses the compact layout with the tags, tip
	 * and service views and changes Back; scenes 1 and 3 clear the "collectshow" preference.
	 */
	private int scene;
	private WaitDialog shareProgressDialog;
	/**
	 * The raw dubbing JSON string from the detail. When it is null, no dubbing file is written and
	 * no dubbing extras are sent.
	 */
	private String dubbing;//
	private String dubbingPath;//
	private String metadata;//
	private String newMaterials;//
	// pauses playback when the Home key closes the system dialogs
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		// Values of the "reason" extra on the close-system-dialogs broadcast. Only the home-key
		// reason pauses playback.
		String reasonKey = "reason";
		String homeKey = "homekey";
		String recentAppsKey = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
					playerView.pause();
				} else if (TextUtils.equals(reason, recentAppsKey)) {
				}
			}
		}
	};

	/**
	 * The order of the steps matters. initView reads the intent and binds the views that
	 * initListeners and loadData use, so it runs first, and the detail request is sent last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templatedetail);

		// Asks for dark status-bar icons, so they stay visible on the white status bar colour set
		// next.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			StatusBarUtil.setStatusBarColor(this, R.color.white);
			StatusBarUtil.applyStatusBarMode(this);
		}

		// This QQ SDK instance sends both QQ shares and receives their results through
		// onActivityResult.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		// The WeChat API is registered once here. It is later used to check that the app is
		// installed and to send share requests.
		wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(),
				"YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		AppUtils.requestStoragePermission(this);
		AppUtils.requestPermission(this, 0);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		initView();

		initListeners();
		Log.d(TAG, "onCreate");
		loadData();
	}

	/**
	 * When AppConstants.userId is empty, no request is sent: the icon shows unchecked and
	 * playback pauses. Request errors are ignored, so the icon keeps its current state.
	 */
	private void checkCollected(String id) {
		Log.d(TAG, "collect: ");
		if (TextUtils.isEmpty(AppConstants.userId)) {
			if (playerView.isPlaying()) {
				playerView.pause();
			}
			titleHeader.setCollection(R.drawable.collect_nocheck);
		} else {
			String url = AppConstants.isCollectedUrl;

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppConstants.userId);
			params.put("templateId", id);

			HttpClient.getInstance(this).requestWithParams(url, params, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {

				}

				@Override
				public void onResponse(Call call, String body) {
					Log.d(TAG, "onResponse:是否已经收藏= " + body);
					IsCollectBean bean = JsonUtils.fromJson(
							body, IsCollectBean.class);
					// Only a parsed response with code "0000" changes the flag and the icon.
					if (null != bean
							&& "0000".equals(bean
									.getCode())) {
						collected = bean.isResult();
						if (collected) {
							titleHeader.setCollection(R.drawable.collectima);
						} else {
							titleHeader.setCollection(R.drawable.collect_nocheck);
						}
					}
				}
			});

		}
	}

	/**
	 * Logs only when AppConstants.enableLog is set.
	 */
	protected void onStart() {
		super.onStart();
		if (AppConstants.enableLog) {
			Log.d(TAG, "onStart");
		}
	}

	protected void onPostResume() {
		super.onPostResume();
		Log.d(TAG, "onPostResume: ");
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// In scene 2, Back opens MainActivity with index 1 instead of the default handling.
		if (scene == 2) {
			intent.setClass(this, MainActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			// finish removes this page, so Back from MainActivity does not return to it.
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Binds the views, then copies the intent extras into fields. It then checks the favourite
	 * state, applies the scene layout and sets up the tag grid. The views found inside the intent
	 * branch are needed by updateViewsForScene, so they must be bound before it runs.
	 */
	private void initView() {
		playerView = (TXPlayerView) findViewById(R.id.tx_player_view);
		playerView.setOnRetryListener(this);

		makeBtn = (TextView) findViewById(R.id.load_View);
		makeBtn.setText("我要制作");
		makeBtn.setBackgroundColor(getResources().getColor(R.color.progressbg));

		titleTv = (TextView) findViewById(R.id.title_tv);
		tagsTv = (TextView) findViewById(R.id.tags_tv);
		priceTv = (TextView) findViewById(R.id.price_tv);
		previewPriceTv = (TextView) findViewById(R.id.preview_price_tv);
		renderTimeTv = (TextView) findViewById(R.id.rendertime_tv);
		makeTv = (TextView) findViewById(R.id.make_tv);
		ttsTv = (TextView) findViewById(R.id.tts_tv);

		instructionTv = (TextView) findViewById(R.id.instuction_tv);

		titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
		titleHeader.setTitle("模板详情");
		titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
		titleHeader.setViewClickListener(this);
		titleHeader.setShareImage();

		vipPriceLayout = (LinearLayout) findViewById(R.id.vippricelayout);
		vipPriceTv = (TextView) findViewById(R.id.vip_price_tv);
		vipTagImage = (ImageView) findViewById(R.id.viptags__image);
		collectImage = (ImageView) findViewById(R.id.collect_tv);
		labelRecyclerView = (RecyclerView) findViewById(R.id.lable_recycleview);

		Intent intent = getIntent();
		if (intent != null) {
			// The detail request and the favourite check both use this id. A missing extra makes
			// it null.
			templateId = intent.getStringExtra("id");
			cover = intent.getStringExtra("cover");
			title = intent.getStringExtra("title");
			desc = intent.getStringExtra("desc");
			Log.d(TAG, "initView: mdesc=" + desc);
			tagList = intent.getStringExtra("tags");
			from = intent.getIntExtra("from", -1);
			scene = intent.getIntExtra("scene", -1);
			Log.d(TAG, "initView:= " + scene);
			intent.getIntExtra("ceshi", -1);
			resolutionIndex = intent.getIntExtra("reoslutionIndex", -1);

			// Defaults to -1 when the extra is absent.
			vipFlag = intent.getIntExtra("is_vip_template", -1);

			titleHeader.setTitle(title);

			titleTv.setText(title);
			instructionTv.setText(desc);

			// Reads the "collectshow" flag, default true. In scene 1 or 3, a true flag is written
			// back as false with commit, which writes synchronously, so the flag switches off
			// after the first such visit.
			SharedPreferences sharedPreferences = getSharedPreferences("share",
					MODE_PRIVATE);
			collectShow = sharedPreferences.getBoolean("collectshow", true);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			Log.d(TAG, "onCreate:promote " + collectShow);
			Log.d(TAG, "onCreate:promote  scene=" + scene);
			if (scene == 1 || scene == 3) {
				if (collectShow) {
					Log.d(TAG, "onCreate:promote: promote=true");
					editor.putBoolean("collectshow", false);
					editor.commit();
				}
			} else {
				Log.d(TAG, "onCreate:promote:scene is 2");
			}

			loadLayout = findViewById(R.id.load_linearlayout);
			numTagTv = findViewById(R.id.num_tagtv);
			tipLayout = findViewById(R.id.tip_linearlayout);
			tipDesTv = findViewById(R.id.tip_destv);
			contactServiceTv = findViewById(R.id.contact_service_tv);
			renderTimeView = findViewById(R.id.instuction_rendertime_view);
			numTagView = findViewById(R.id.num_tag_view);
			copyDesTv = findViewById(R.id.copy_destv);
			collectView = findViewById(R.id.collectView);
			layout33Tv = findViewById(R.id.layout_33);
			whileView = findViewById(R.id.viewwhile);

			// Runs with the intent's id before the detail has loaded. Later favourite taps send
			// the id from the loaded detail instead.
			checkCollected(templateId);
			updateViewsForScene();
			initTagList();

		}
	}

	/**
	 * Scene 2 hides the make-button area, render-time row and instructions, and shows the tag
	 * text, tip and contact-service link. Every other scene shows the make area and hides those
	 * scene-2 views. In both cases a resolutionIndex of 2 sizes the player to 238 x 423 dp. Scene
	 * 2 with any other index sets only a 211 dp height and moves the load layout's content to the
	 * bottom.
	 */
	public void updateViewsForScene() {
		if (scene == 2) {
			whileView.setVisibility(View.GONE);
			layout33Tv.setVisibility(View.VISIBLE);
			Log.d(TAG, "reoslutionIndex:我是secen=2 ");
			loadLayout.setVisibility(View.GONE);
			numTagView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.VISIBLE);
			contactServiceTv.setVisibility(View.VISIBLE);
			copyDesTv.setVisibility(View.GONE);
			renderTimeView.setVisibility(View.GONE);
			instructionTv.setVisibility(View.GONE);
			ViewGroup.LayoutParams playerParams = playerView.getLayoutParams();
			if (resolutionIndex == 2) {
				Log.d(TAG, "reoslutionIndex:我是竖屏 ");
				// At density 2.0 this gives a height of 846 px and a width of 476 px.
				playerParams.height = dpToPx(this, 423);
				playerParams.width = dpToPx(this, 238);
				playerView.setLayoutParams(playerParams);
			} else {
				Log.d(TAG, "reoslutionIndex:我是横屏 ");
				playerParams.height = dpToPx(this, 211);
				playerView.setLayoutParams(playerParams);
				loadLayout.setGravity(Gravity.BOTTOM);
			}

			contactServiceTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showServiceDialog();
				}
			});
		} else {
			whileView.setVisibility(View.VISIBLE);
			layout33Tv.setVisibility(View.INVISIBLE);
			loadLayout.setVisibility(View.VISIBLE);
			Log.d(TAG, "reoslutionIndex:我是竖屏 ");
			renderTimeView.setVisibility(View.VISIBLE);
			numTagView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
			contactServiceTv.setVisibility(View.GONE);
			copyDesTv.setVisibility(View.GONE);

			ViewGroup.LayoutParams playerParams = playerView.getLayoutParams();
			if (resolutionIndex == 2) {
				playerParams.height = dpToPx(this, 423);
				playerParams.width = dpToPx(this, 238);
				playerView.setLayoutParams(playerParams);
			} else {
				Log.d(TAG, "reoslutionIndex:我是横屏 ");
			}
		}
	}

	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel. For example, 211 dp at density 1.5 is 316.5, plus 0.5 gives 317 px.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	private void showServiceDialog() {
		// The dialog is created and configured on the first call only. Later calls just show the
		// same instance.
		if (null == serviceDialog) {
			Log.d(TAG, "showServiceDialog: ");
			serviceDialog = new ContactServiceDialog(this);
			serviceDialog.setCanceledOnTouchOutside(false);
			serviceDialog.setCancelable(true);
			serviceDialog.setContactListener(this);
			Window dialogWindow = serviceDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the
			// screen at the bottom. The dialog is built once and then reused.
			serviceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogWindow.setAttributes(lp);
		}
		serviceDialog.show();
	}

	@Override
	public void onContactSelected(int which) {
		if (!AppUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络有问题", Toast.LENGTH_SHORT).show();
		} else if (which == 1) {
			if (!AppUtils.hasQqInstalled(this)) {
				Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
				startActivity(it);
			}

		} else if (which == 2) {
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				showWechatDialog();
			}
		}

	}

	/**
	 * The dialog instance is reused, but its text and both listeners are set again on every call.
	 * The right button dismisses it, copies the service account, and then launches the WeChat
	 * package.
	 */
	private void showWechatDialog() {
		if (null == tipDialog) {
			tipDialog = new DeleteDialog(this);
		}
		tipDialog.setMessage("点击确认即可复制客服微信号service_example,打开微信，在输入框直接添加搜索添加即可");
		tipDialog.setLeftButtonText("取消");
		tipDialog.setRightButtonText("确认");
		tipDialog.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				copyWechatId();
				// 跳转到微信
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage("com.tencent.mm");
				startActivity(intent);
			}
		});
		// Guards against calling show on a dialog that is already visible.
		if (!tipDialog.isShowing()) {
			tipDialog.show();
		}
	}

	/**
	 * Writes the account name to the clipboard through ClipboardManager's plain-text setter.
	 */
	public void copyWechatId() {
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		clip.setText("service_example");
	}

	private void initListeners() {
		// A download starts only when all of these hold: a network is connected,
		// AppConstants.userId is non-empty, downloadUrl is set, and no download is running.
		// Without userId the login screen opens with "from" = 1.
		makeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isNetworkConnected(TemplateDetailActivity.this)) {
					Toast.makeText(TemplateDetailActivity.this,
							"网络有问题，请检查", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(AppConstants.userId)) {
					if (playerView.isPlaying()) {
						playerView.pause();
					}
					Intent intent = new Intent(TemplateDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				} else {
					System.currentTimeMillis();
					if (!TextUtils.isEmpty(downloadUrl)
							&& (downloading == false)) {
						makeBtn.setEnabled(true);
						// The file name is the template name plus the current milliseconds plus
						// ".txt". For example, name "abc" at 123 ms gives "abc123.txt" under
						// externalFilesDir.
						String fileName = name + System.currentTimeMillis()
								+ ".txt";
						if (AppConstants.enableLog) {
							Log.d(TAG, "meta url :" + downloadUrl);
						}
						metaFile = new File(AppConstants.externalFilesDir,
								fileName);

						// Shows 0% right away, before the background task publishes its first
						// progress value.
						makeBtn.setText("模板下载到0%");
						// metaFile has to be assigned before execute, because
						// openVideoMakeActivity later reads its path for the "filepath" extra.
						new MetaDownloadTask(metaFile)
								.execute(new String[]{downloadUrl});
					}

				}

			}
		});

		titleHeader.setImageClickListener(new OnImageClickListener() {
			@Override
			public void onImageClick() {
				// Without a login, the tap opens the login screen and resets the icon to
				// unchecked.
				if (TextUtils.isEmpty(AppConstants.userId)) {
					Intent intent = new Intent(TemplateDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
					titleHeader.setCollection(R.drawable.collect_nocheck);
				} else if (null != detail) {
					// The icon and collected flip before the server answers; a failed request flips
					// them back.
					if (collected) {
						Log.d(TAG, "onClick:取消收藏模板 ");
						titleHeader.setCollection(R.drawable.collect_nocheck);
						cancelCollectTemplate();
						collected = false;
					} else {

						Log.d(TAG, "onClick:收藏模板了 ");
						titleHeader.setCollection(R.drawable.collectima);
						collectTemplate();
						// Sends an analytics event when a template is added to favourites;
						// removing one sends none.
						HashMap<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("type", "colltect");
						eventParams.put("quantity", "1");
						MobclickAgent.onEvent(TemplateDetailActivity.this,
								"collecttemplate", eventParams);
						collected = true;
					}
				}
			}
		});
	}

	/**
	 * Adds the current template to the user's favourites. A "0000" reply with the success desc may
	 * show the rate prompt when the result says isLeadToLikeApp. Code "110001" leaves the state
	 * alone. Any other code, or a request error, reverts the flag to false. A body that fails to
	 * parse leaves the state the tap already set.
	 */
	private void collectTemplate() {
		if (TextUtils.isEmpty(AppConstants.userId)) {
			if (playerView.isPlaying()) {
				playerView.pause();
			}
			Intent intent = new Intent(TemplateDetailActivity.this,
					LoginActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
		} else {
			if (null != detail) {
				String url = AppConstants.favoriteAddUrl;

				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", AppConstants.userId);
				params.put("templateId", detail.getResult().getId());

				HttpClient.getInstance(this).requestWithParams(url, params, new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						setCollected(false);
					}

					@Override
					public void onResponse(Call call, String body) {
						Log.d(TAG, "collectTemplate:收藏返回s= " + body);
						FavoriteAddBean bean = JsonUtils
								.fromJson(body, FavoriteAddBean.class);
						if (null != bean) {
							if ("0000".equals(bean
									.getCode())
									&& "成功".equals(bean
											.getDesc())) {
								FavoriteAddBean.ResultBean resultBean = bean
										.getResult();
								if (null != resultBean) {
									boolean share = resultBean
											.isLeadToLikeApp();
									if (share) {
										showRateDialog(TemplateDetailActivity.this);
									}
								}
							} else if ("110001".equals(bean.getCode())) {
							} else {
								setCollected(false);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Changes the flag and the header icon together, so the two stay in step.
	 */
	private void setCollected(boolean c) {
		collected = c;
		titleHeader.setCollection(c ? R.drawable.collectima : R.drawable.collect_nocheck);
	}

	/**
	 * The dialog and its texts are created once. The listeners are set on every call, and the
	 * right button opens the market page for the package. The dialog is shown only if it is not
	 * already visible.
	 */
	public void showRateDialog(Context context) {
		if (rateDialog == null) {
			rateDialog = new RateDialog(
					context);
			rateDialog.setMessage("小微微拿出吃奶的力气，做出这么好玩的视频，求小主去给我评个分吧O(∩_∩)O~~");
			rateDialog.setLeftButtonText("取消");
			rateDialog.setRightButtonText("前往");
		}
		rateDialog.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateDialog.dismiss();
			}
		});
		rateDialog.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VBGApplication
						.openMarket("com.iflytek.enterprise", "");
				rateDialog.dismiss();
			}
		});

		if (rateDialog != null && !rateDialog.isShowing()) {
			rateDialog.show();
		}
	}

	/**
	 * Sends the id as "templateIds" to the delete endpoint. A request error, or any reply other
	 * than "0000" with the success desc, restores the collected state. A body that fails to parse
	 * leaves the unchecked state in place.
	 */
	private void cancelCollectTemplate() {
		Log.d(TAG, "cancelCollectTemplate: ");
		if (TextUtils.isEmpty(AppConstants.userId)) {
			if (playerView.isPlaying()) {
				playerView.pause();
			}
			Intent intent = new Intent(TemplateDetailActivity.this,
					LoginActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
		} else if (null != detail) {
			String url = AppConstants.favoriteDeleteUrl;

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppConstants.userId);
			params.put("templateIds", detail.getResult().getId());

			HttpClient.getInstance(this).requestWithParams(url, params, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					setCollected(true);
				}

				@Override
				public void onResponse(Call call, String body) {
					Log.d(TAG, "onResponse:取消收藏返回s= " + body);
					DeleteFavoriteBean bean = JsonUtils
							.fromJson(body, DeleteFavoriteBean.class);
					if (null != bean) {
						if ("0000".equals(bean.getCode())
								&& "成功".equals(bean
										.getDesc())) {
						} else {
							setCollected(true);
						}
					}
				}
			});
		}
	}

	/**
	 * Lays out tagBeans in a vertical staggered grid with 4 columns. The adapter holds the same
	 * list object, which loadData later clears, refills and announces with notifyDataSetChanged. A
	 * tap opens the category search with the tag's name, its id and tagflag "2", using request
	 * code 1111.
	 */
	private void initTagList() {
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4,
				StaggeredGridLayoutManager.VERTICAL);
		labelRecyclerView.setLayoutManager(manager);
		adapter = new TemplateLableAdapter(this, tagBeans);
		labelRecyclerView.setAdapter(adapter);
		adapter
				.setOnItemClickListener(new TemplateLableAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						Intent intent = new Intent(TemplateDetailActivity.this,
								SearchCataResultActivity.class);

						if (null != tagBeans) {
							// 获取对应模板标签的名称
							intent.putExtra("tempname", tagBeans.get(position)
									.getTagName());
							// 获取对应模板标签的id
							intent.putExtra("categoryId", tagBeans.get(position)
									.getTagId());
							Log.d(TAG, "onItemClick:id= "
									+ tagBeans.get(position).getTagId());
							intent.putExtra("tagflag", "2");
						}
						TemplateDetailActivity.this.startActivityForResult(intent, 1111);
					}
				});
	}

	/**
	 * Requests the detail for templateId, unless it is empty or null. The callback fills almost
	 * every part of the screen. A response is applied only when it parses, has code "0000" and has
	 * a non-null result; any other response leaves the screen unchanged.
	 */
	private void loadData() {
		if (!TextUtils.isEmpty(templateId)) {
			String url = AppConstants.templateDetailUrl + templateId;

			Log.d(TAG, "loadData: url=" + url);
			detailLoaded = false;
			HttpClient.getInstance(this).request(url, new StringCallback() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public void onBefore(Request request) {
					// isDestroyed needs API 17, which is why the method carries TargetApi. The
					// loading indicator is shown only while the activity is still alive.
					super.onBefore(request);
					if (!isDestroyed()) {
						playerView.showLoading();
					}

				}

				@Override
				public void onError(Call call, Exception e) {
					// On failure the player drops its spinner and shows the play button.
					playerView.hideLoading();
					playerView.showPlayButton();
					detailLoaded = false;
				}

				@Override
				public void onResponse(Call call, String body) {
					// This local variable hides the field of the same name. It is copied into the
					// field and into AppConstants.templateDetail only once the response has passed
					// the checks below.
					final TemplateDetail detail = JsonUtils
							.fromJson(body, TemplateDetail.class);
					if (detail != null) {
						if ("0000".equals(detail.getCode())) {
							if (null != detail.getResult()) {
								detailLoaded = true;
								TemplateDetailActivity.this.detail = detail;
								// The same object is shared globally. After a successful download,
								// openVideoMakeActivity replaces its metadata with the local file
								// path.
								AppConstants.templateDetail = detail;
								title = detail.getResult().getTitle();
								titleTv.setText(title);
								titleHeader.setTitle(title);

								customizeLevel = detail.getResult()
										.getCustomize_level();
								dubbing = detail.getResult().getDubbing();
								metadata = detail.getResult().getMetadata();

								ArrayList<String> textSource = new ArrayList<String>();
								ArrayList<String> imageSource = new ArrayList<String>();
								// Counts materials by the part of the source before the first "_".
								// For example, "TEXT_1" counts as text and "IMAGE_2" as an image.
								// A source with no "_" is compared whole, so "VIDEO" is not
								// counted. The text count goes to renderTimeTv and the image count
								// to makeTv.
								if (metadata != null) {
									MetaData meta = JsonUtils.fromJson(metadata, MetaData.class);
									ArrayList<MetaData.Material> materials = meta == null ? null : meta.getMaterials();
									if (materials != null) {
										for (int i = 0; i < materials.size(); i++) {
											String source = materials.get(i)
													.getSource();
											if (source != null) {
												String kind = source.split("_")[0];
												if ("TEXT".equals(kind)) {
													textSource.add(source);
												} else if ("IMAGE"
														.equals(kind)) {
													imageSource.add(source);
												}

											}
										}
										if (textSource != null) {
											renderTimeTv.setText(""
													+ textSource.size());
										} else {
											renderTimeTv.setText("0");
										}

										if (imageSource != null) {
											makeTv.setText(""
													+ imageSource.size());
										} else {
											makeTv.setText("0");
										}

									}

								}

								Log.d(TAG,
										"onResponse:mTtsTv  dubbing= "
												+ dubbing);

								// A non-empty clip list puts the clip count in ttsTv and replaces
								// renderTimeTv with the text count minus the clip count. For
								// example, 5 text sources and 2 clips show 3. A missing,
								// unparseable or empty dubbing shows 0 clips.
								if (dubbing != null) {
									DubbingBean dubbingBean = JsonUtils
											.fromJson(dubbing,
													DubbingBean.class);
									if (dubbingBean != null) {
										List<DubbingBean.ClipsBean> clipsBean = dubbingBean
												.getClips();
										if (clipsBean != null
												&& clipsBean.size() > 0) {
											ttsTv.setText("" + clipsBean.size());
											renderTimeTv
													.setText((textSource.size() - clipsBean
															.size()) + "");
										} else {
											ttsTv.setText("0");
										}
									} else {
										ttsTv.setText("0");
									}

								} else {
									ttsTv.setText("0");
								}

								// The tag grid is replaced only when the server sends a non-null
								// list. Otherwise the current entries stay.
								List<TemplateDetail.ResultBean.VideoTagTemplateDtoListBean> videoTags = TemplateDetailActivity.this.detail.getResult().getVideoTagTemplateDtoList();
								if (null != videoTags) {
									tagBeans.clear();
									tagBeans.addAll(videoTags);
									adapter.notifyDataSetChanged();
								}

								// A preview URL already set means an earlier response loaded it.
								// In that case only the autoPlay choice is applied, and no new URL
								// is given to the player.
								if (!TextUtils.isEmpty(previewUrl)) {
									if (autoPlay) {
										playerView.hidePlayButton();
										playerView.startPlay();
									} else {
										playerView.hideLoading();
										playerView.showPlayButton();
									}
								} else {
									previewUrl = detail.getResult()
											.getPreview();
									// On a connection that is up and is not mobile data, playback
									// starts at once. On mobile data the prompt appears the first
									// time, and later loads follow autoPlay.
									if (!AppUtils.isMobileNetwork(TemplateDetailActivity.this)
											&& AppUtils
													.isNetworkConnected(TemplateDetailActivity.this)) {
										playerView.hidePlayButton();
										playerView.setVideoPlayUrl(previewUrl);
										playerView.startPlay();
									} else if (wifiWarned == false) {
										wifiWarned = true;
										// The prompt cannot be cancelled, so the user must answer
										// it. The left button sets autoPlay and plays. The right
										// button clears autoPlay, gives the player the URL and
										// leaves the play button showing.
										final DeleteDialog dialog = new DeleteDialog(
												TemplateDetailActivity.this);
										dialog.setMessage("当前是非WiFi网络，是否继续播放");
										dialog.setLeftButtonText("是");
										dialog.setRightButtonText("否");
										dialog.setCanceledOnTouchOutside(false);
										dialog.setCancelable(false);
										dialog.setLeftButtonListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												autoPlay = true;
												playerView.hidePlayButton();
												playerView.setVideoPlayUrl(previewUrl);
												playerView.startPlay();
												dialog.dismiss();
											}
										});
										dialog.setRightButtonListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												autoPlay = false;
												playerView.hideLoading();
												playerView.setVideoPlayUrl(previewUrl);
												playerView.showPlayButton();
												dialog.dismiss();
											}
										});
										dialog.show();
									} else {
										if (autoPlay) {
											playerView.hidePlayButton();
											playerView
													.setVideoPlayUrl(previewUrl);
											playerView.startPlay();
										} else {
											playerView.hideLoading();
											playerView
													.setVideoPlayUrl(previewUrl);
											playerView.showPlayButton();
										}
									}
								}

								// The cast requires the tags view's background to be a
								// GradientDrawable. Its colour is changed below to tint the badge.
								tagBackground = (GradientDrawable) tagsTv
										.getBackground();

								// Prices arrive in cents and are converted to yuan. For example,
								// 1990 becomes 19.9.
								float price = (float) detail.getResult().getPrice() / 100;
								float active = (float) detail.getResult()
										.getActive_price() / 100;
								List<TemplateDetail.ResultBean.TagDtoListBean> tagList = detail
										.getResult().getTagDtoList();

								isVipTemplate = detail.getResult()
										.getIs_vip_template();
								// 这里判断 活动价格是否低于原价
								if (active < price && active > 0) {
									// A positive active price below the regular price takes
									// precedence over the server's tags and shows a red badge.
									vipTagImage.setVisibility(View.GONE);
									tagsTv.setVisibility(View.VISIBLE);
									tagsTv.setText("限时特价");
									tagBackground.setColor(Color
											.parseColor("#ff2300"));
								} else if (tagList != null && tagList.size() > 0) {
									// Only colours of the form #RRGGBB such as "#ff2300" are used.
									// Anything else, missing included, hides the badge instead of
									// parsing.
									String color = tagList.get(0).getColor();
									if (color != null && color.matches("#[0-9a-fA-F]{6}")) {
										vipTagImage.setVisibility(View.GONE);
										tagsTv.setVisibility(View.VISIBLE);
										tagsTv.setText(tagList.get(0).getDesc());
										tagBackground.setColor(Color
												.parseColor(color));
									} else {
										vipTagImage.setVisibility(View.GONE);
										tagsTv.setVisibility(View.GONE);
									}
								} else {
									vipTagImage.setVisibility(View.GONE);
									tagsTv.setVisibility(View.GONE);
								}

								// 保存模板封面
								coverPath = AppConstants.filesDir
										+ detail.getResult().getId() + ".png";
								if (!new File(coverPath).exists()) {
									new AsyncTasks.ImageDownloadTask(coverPath)
											.execute(new String[]{detail
													.getResult().getCover()});
								}

								if (TextUtils.isEmpty(detail.getResult()
										.getActive_price() + "")) {
									detail.getResult().setActive_price(-1);
								}

								if (TextUtils.isEmpty(detail.getResult()
										.getPrice() + "")) {
									detail.getResult().setPrice(-1);
								}
								// Both prices are in yuan from here on. The branches below compare
								// these values, but orgPrice stays in cents until it is divided by
								// 100 for display.
								float activePrice = (float) detail.getResult()
										.getActive_price() / 100;
								float oraPrice = (float) detail.getResult()
										.getPrice() / 100;
								// Formats with exactly two decimals, so 19.9 is shown as "19.90".
								DecimalFormat df = new DecimalFormat("0.00");
								long currentTime = System.currentTimeMillis();
								// Logged-in users get the package rules below. Logged-out users
								// and users outside the package window get the same
								// active-versus-original rules.
								if (!TextUtils
										.isEmpty(AppConstants.userId)) {
									// 登录后判断是否在有效期内
									double orgPrice = Math.ceil(detail
											.getResult().getActive_price()
											* (AppConstants.packageDiscount) / 1000.0);
									// orgPrice is active_price scaled by AppConstants.packageDiscount /
									// 1000, rounded up, and then shown divided by 100. For
									// example, active_price 1990 with packageDiscount 800 gives
									// ceil(1592.0) = 1592, shown as "15.92". packageDiscount 0 always
									// shows "免费". In that case the original price is struck
									// through when it is non-zero.
									if ((AppConstants.packageDiscount) == 0
											&& (oraPrice != 0)) {
										priceTv.setText("免费");
										previewPriceTv.setText("原价:"
												+ df.format(oraPrice));
										previewPriceTv.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG);
									} else if ((AppConstants.packageDiscount) == 0
											&& (oraPrice == 0)) {
										priceTv.setText("免费");
									} else if (AppConstants.packageDiscount > 0 && currentTime > AppConstants.packageStartTime
											&& currentTime < AppConstants.packageEndTime) {

										if (activePrice < oraPrice
												&& activePrice > 0) {
											// For example, active 1990 and original 2990 cents
											// with discount 800 show "15.92" above a
											// struck-through "原价:29.90".
											priceTv.setText("" + df.format(orgPrice / 100));
											previewPriceTv.setText("原价:"
													+ df.format(oraPrice));
											previewPriceTv.getPaint().setFlags(
													Paint.STRIKE_THRU_TEXT_FLAG);
										} else if (activePrice < oraPrice
												&& activePrice == 0) {
											priceTv.setText("免费");
											previewPriceTv.setText("原价:"
													+ df.format(oraPrice));
											previewPriceTv.getPaint().setFlags(
													Paint.STRIKE_THRU_TEXT_FLAG);
										} else if (activePrice == oraPrice
												&& activePrice > 0) {
											priceTv.setText("" + df.format(orgPrice / 100));
										} else if (activePrice == oraPrice
												&& activePrice == 0) {
											priceTv.setText("免费");
										} else {
											priceTv.setText("" + df.format(orgPrice / 100));
										}
									} else {
										// This is a logged-in user outside the package window. The
										// rules match the logged-out branch.
										if (activePrice < oraPrice
												&& activePrice > 0) {
											priceTv.setText("" + df.format(activePrice));
											previewPriceTv.setText("原价:"
													+ df.format(oraPrice));
											previewPriceTv.getPaint().setFlags(
													Paint.STRIKE_THRU_TEXT_FLAG);
										} else if (activePrice < oraPrice
												&& activePrice == 0) {
											priceTv.setText("免费");
											previewPriceTv.setText("原价:"
													+ df.format(oraPrice));
											previewPriceTv.getPaint().setFlags(
													Paint.STRIKE_THRU_TEXT_FLAG);
										} else if (activePrice == oraPrice
												&& activePrice > 0) {
											priceTv.setText("" + df.format(activePrice));
										} else if (activePrice == oraPrice
												&& activePrice == 0) {
											priceTv.setText("免费");
										} else {
											priceTv.setText("" + df.format(activePrice));
										}
									}
								} else {
									// A positive active price below the original shows the active
									// price over the struck-through original. For example, 1500
									// and 1990 cents show "15.00" and "原价:19.90". An active price
									// of 0 below the original shows free with the original struck
									// through. Equal prices show one value, or free when both are
									// 0. Any other case shows the active price alone.
									if (activePrice < oraPrice
											&& activePrice > 0) {
										priceTv.setText("" + df.format(activePrice));
										previewPriceTv.setText("原价:"
												+ df.format(oraPrice));
										previewPriceTv.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG);
									} else if (activePrice < oraPrice
											&& activePrice == 0) {
										priceTv.setText("免费");
										previewPriceTv.setText("原价:"
												+ df.format(oraPrice));
										previewPriceTv.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG);
									} else if (activePrice == oraPrice
											&& activePrice > 0) {
										priceTv.setText("" + df.format(activePrice));
									} else if (activePrice == oraPrice
											&& activePrice == 0) {
										priceTv.setText("免费");
									} else {
										priceTv.setText("" + df.format(activePrice));
									}
								}
								titleTv.setText(detail.getResult().getTitle());
								instructionTv.setText(detail.getResult()
										.getDescription());

								// 获取 DESCRIPTION 和 tags
								description = detail.getResult()
										.getDescription();
								tags = detail.getResult().getTags();

								// Scene 2 shows the tag string, plus the description followed by a
								// tappable copy label.
								if (scene == 2) {
									copyDesTv.setVisibility(View.GONE);
									numTagTv.setText(tags);
									// buildCopyText marks the last four characters as the copy
									// label. Those are exactly the four characters added here, so
									// the suffix and that offset must change together.
									copyText = description + " " + "复制文本";
									tipDesTv.setText(buildCopyText());
									// Without LinkMovementMethod, the clickable span in the tip
									// text would not receive taps.
									tipDesTv.setMovementMethod(LinkMovementMethod
											.getInstance());
								}

								// The make button's click starts a download only when downloadUrl
								// is non-empty. That means no download can begin before this point
								// of a successful response.
								downloadUrl = detail.getResult().getPath();
								name = detail.getResult().getName();
								Log.d(TAG, "onClick: " + customizeLevel);

								// Writes the raw dubbing JSON to a new file whose name includes
								// the current milliseconds, and keeps its path in dubbingPath.
								// MetaDownloadTask writes the file again before the path is handed
								// on.
								if (dubbing != null) {
									String json = dubbing.replace("\\", "")
											.replace("\"[{", "[{")
											.replace("}]\"", "}]");

									Log.d(TAG, "json: " + json);
									DubbingBean dubbingBean = JsonUtils
											.fromJson(dubbing,
													DubbingBean.class);
									if (dubbingBean != null) {
										try {
											List<DubbingBean.ClipsBean> clipsBean = dubbingBean
													.getClips();
											if (clipsBean != null
													&& clipsBean.size() > 0) {
												for (int i = 0; i < clipsBean
														.size(); i++) {
													dubbingSource = clipsBean
															.get(i).getSource();
												}
											}
											dubbingFile = new File(
													AppConstants.externalFilesDir
															+ "/"
															+ name
															+ "dubbing"
															+ System.currentTimeMillis()
															+ ".txt");
											Log.d(TAG,
													"dubbing file: "
															+ AppConstants.externalFilesDir
															+ "/"
															+ name
															+ "dubbing"
															+ System.currentTimeMillis()
															+ ".txt");
											if (!dubbingFile.exists()) {
												dubbingFile.createNewFile();
											}

											FileWriter fileWriter = new FileWriter(
													dubbingFile
															.getAbsoluteFile());
											BufferedWriter bw = new BufferedWriter(
													fileWriter);
											bw.write(dubbing);
											bw.close();
											dubbingPath = dubbingFile
													.getAbsolutePath();
										} catch (IOException e) {
											e.printStackTrace();
										}

									}
								}

							}
						}
					}
				}
			});

		}
	}

	/**
	 * Turns the last four characters of copyText into a copy button with 15 dp white text on a
	 * grey background. For example, description "abc" gives "abc 复制文本", which has length 8, so the
	 * spans cover characters 4 to 8. A tap copies only the description, not the label.
	 */
	private SpannableString buildCopyText() {
		SpannableString spanString = new SpannableString(copyText);
		int copyStartIndex = copyText.length() - 4;
		final int copyEndIndex = copyText.length();
		spanString.setSpan(new TextClickSpan() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("Label", description);
				clipboardManager.setPrimaryClip(clipData);
				Toast.makeText(TemplateDetailActivity.this, "已复制到剪贴板",
						Toast.LENGTH_SHORT).show();
			}
		}, copyStartIndex, copyEndIndex,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The second argument true makes the size 15 dp rather than 15 px.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
		spanString.setSpan(sizeSpan, copyStartIndex, copyEndIndex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(Color.WHITE),
				copyStartIndex, copyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getResources().getDrawable(
				R.drawable.cpoyroundetrect);
		BackgroundColorSpan span = new BackgroundColorSpan(
				Color.parseColor("#9a9a9a"));
		spanString.setSpan(span, copyStartIndex, copyEndIndex,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanString;
	}

	protected void onStop() {
		super.onStop();
		if (AppConstants.enableLog) {
			Log.d(TAG, "onStop");
		}
		// Stopping in onStop means playback does not continue while the page is not visible.
		// onResume later calls resumePlay.
		playerView.stopPlay();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (AppConstants.enableLog) {
			Log.d(TAG, "onDestroy");
		}
		// When from is 2 the player is not released here.
		if (from != 2) {
			playerView.release();
		}
		// Matches the registration in onCreate. A second unregister of the same receiver would
		// throw.
		unregisterReceiver(homeKeyReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from QQ or WeChat lands here. Clearing the share spinner and sheet covers
		// the case where no share callback arrived.
		hideShareProgress();
		dismissShareDialog();
		playerView.resumePlay();
		makeBtn.setEnabled(true);
		// Restores the idle button text after a download that ended by opening the make screen.
		makeBtn.setText("我要制作");
	}

	/**
	 * The title header's share menu pauses playback and opens the share sheet. The sheet is built
	 * on first use as a full-width panel at the bottom and reused afterwards.
	 */
	@Override
	public void onMenuClick() {
		if (playerView.isPlaying()) {
			playerView.pause();
		}
		if (null == shareDialog) {
			shareDialog = new ShareDialog(this, R.style.TransparentDialog);
			shareDialog.setShareListener(this);

			shareDialog.setCanceledOnTouchOutside(false);
			shareDialog.setCancelable(true);
			Window dialogWindow = shareDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogWindow.setAttributes(lp);
		}
		shareDialog.show();
	}

	@Override
	public void onShareDismiss() {
		dismissShareDialog();
	}

	/**
	 * With a network connection, which = 1 shares to a QQ friend, 2 to Qzone, 3 to a WeChat chat
	 * and 4 to the WeChat timeline. Any other value does nothing.
	 */
	@Override
	public void onShareSelected(int which) {
		if (!AppUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络有问题", Toast.LENGTH_SHORT).show();
		} else {
			switch (which) {
			case 1:
				shareToQQFriend();
				break;
			case 2:
				shareToQzone();
				break;
			case 3:
				shareToWechat(true);
				break;
			case 4:
				shareToWechat(false);
				break;
			}
		}

	}

	private void dismissShareDialog() {
		if (null != shareDialog && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	/**
	 * Requires a loaded detail and an installed QQ. The target link is shareUrl plus query
	 * parameters. Each text value is Uri-encoded, so "a b" becomes "a%20b"; render times and price
	 * are appended as numbers, and videoAuthor is left empty. The image is the cached cover, else
	 * default.png, else the remote cover URL. The spinner shown afterwards is hidden by the
	 * IUiListener callbacks or by onResume.
	 */
	private void shareToQQFriend() {
		if (null != detail) {
			if (!AppUtils.hasQqInstalled(this)) {
				Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
			} else {
				String sumDesc = getResources().getString(
						R.string.qqtempdesc);
				File coverFile = new File(coverPath);
				String shortUrl = AppConstants.shareUrl + "videoUrl="
						+ Uri.encode(detail.getResult().getPreview()) + "&videoName="
						+ Uri.encode(detail.getResult().getTitle()) + "&videoTag="
						+ Uri.encode(detail.getResult().getTags()) + "&videoDesc="
						+ Uri.encode(sumDesc) + "&playTime="
						+ detail.getResult().getRender_times() + "&cost="
						+ detail.getResult().getPrice() + "&pageType="
						+ "template" + "&videoAuthor="
						+ "&posterUrl=" + Uri.encode(detail.getResult().getCover());

				if (AppConstants.enableLog) {
					Log.d(TAG, "shareToQQFriend sharetartUrl:" + shortUrl);
				}
				final Bundle params = new Bundle();
				// The same req_type value 1 is used for the Qzone share too.
				params.putInt("req_type", 1);
				params.putString("title", detail
						.getResult().getTitle());
				params.putString("summary", detail
						.getResult().getDescription());
				params.putString("targetUrl", shortUrl);

				if (coverFile.exists()) {
					params.putString("imageUrl",
							coverPath);
				} else {
					if (AppConstants.enableLog) {
						Log.d(TAG, "file not exis");
					}
					String defaultImage = AppConstants.filesDir
							+ "default.png";
					if (new File(defaultImage).exists()) {
						params.putString("imageUrl",
								defaultImage);
					} else {
						params.putString("imageUrl", detail
								.getResult().getCover());
					}
				}
				tencent.shareToQQ(this, params, this);
				showShareProgress();
			}
		}

	}

	/**
	 * Builds the same link as the QQ friend share and sends title and summary the same way. Qzone,
	 * however, takes the image as a one-item string list under "imageUrl", with the same cover,
	 * default and remote fallback order.
	 */
	private void shareToQzone() {
		if (null != detail) {
			if (!AppUtils.hasQqInstalled(this)) {
				Toast.makeText(this, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
			} else {
				File coverFile = new File(coverPath);
				String shareTitle = detail.getResult().getTitle();
				String shareTag = detail.getResult().getTags();

				String sumDesc = getResources().getString(
						R.string.qqtempdesc);
				String shortUrl = AppConstants.shareUrl + "videoUrl="
						+ Uri.encode(detail.getResult().getPreview()) + "&videoName="
						+ Uri.encode(shareTitle) + "&videoTag=" + Uri.encode(shareTag) + "&videoDesc="
						+ Uri.encode(sumDesc) + "&playTime="
						+ detail.getResult().getRender_times() + "&cost="
						+ detail.getResult().getPrice() + "&pageType="
						+ "template" + "&videoAuthor="
						+ "&posterUrl=" + Uri.encode(detail.getResult().getCover());

				if (AppConstants.enableLog) {
					Log.d(TAG, "shareToQQZone sharetartUrl:" + shortUrl);
				}
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", detail
						.getResult().getTitle());
				params.putString("summary", detail
						.getResult().getDescription());
				params.putString("targetUrl", shortUrl);
				ArrayList<String> imageArray = new ArrayList<String>();
				if (coverFile.exists()) {
					imageArray.add(coverPath);
				} else {
					if (AppConstants.enableLog) {
						Log.d(TAG, "file exist");
					}
					String defaultImage = AppConstants.filesDir
							+ "default.png";
					if (new File(defaultImage).exists()) {
						imageArray.add(defaultImage);
					} else {
						imageArray.add(detail.getResult().getCover());
					}
				}
				params.putStringArrayList("imageUrl",
						imageArray);
				tencent.shareToQzone(this, params, this);
				showShareProgress();
			}
		}

	}

	/**
	 * Runs in the background because it opens the cover URL over the network. The description in
	 * the link is the template's own description rather than the summary resource used for QQ. A
	 * true argument sends to a chat session, and false sends to the timeline.
	 */
	private void shareToWechat(final boolean friend) {
		if (null != detail) {
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
					@Override
					public void onPostExecute() {
						// The spinner appears only after the request has been sent. onResume hides
						// it when the user returns.
						showShareProgress();
					}

					@Override
					public void onProgressUpdate(int progress) {

					}

					@Override
					public String doInBackground(String param) {
						String shortUrl = AppConstants.shareUrl + "videoUrl="
								+ Uri.encode(detail.getResult().getPreview())
								+ "&videoName="
								+ Uri.encode(detail.getResult().getTitle())
								+ "&videoTag="
								+ Uri.encode(detail.getResult().getTags())
								+ "&videoDesc="
								+ Uri.encode(detail.getResult().getDescription())
								+ "&playTime="
								+ detail.getResult().getRender_times()
								+ "&cost="
								+ detail.getResult().getPrice()
								+ "&pageType="
								+ "template"
								+ "&videoAuthor=" + "&posterUrl="
								+ Uri.encode(detail.getResult().getCover());
						Log.d(TAG, "weinxin share:" + shortUrl);
						try {
							AppConstants.debugMode = false;
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = shortUrl;

							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = detail.getResult().getTitle();
							msg.description = detail.getResult()
									.getDescription();
							Bitmap thumb = null;
							// If the cover cannot be loaded or decoded, thumb stays null and the
							// launcher icon is used instead.
							try {
								InputStream inputStream = new URL(detail
										.getResult().getCover()).openStream();
								thumb = BitmapFactory
										.decodeStream(inputStream);
							} catch (Exception e) {
							}
							if (thumb == null) {
								thumb = BitmapFactory.decodeResource(
										getResources(), R.mipmap.ic_launcher);
							}

							Bitmap thumbBMP = Bitmap.createScaledBitmap(thumb,
									100, 100, true);
							// createScaledBitmap can return the same bitmap when no scaling is
							// needed. The source is recycled only when a new 100 x 100 copy was
							// made, so the bitmap still in use is never recycled.
							if (thumbBMP != thumb) thumb.recycle();
							msg.thumbData = BitmapUtils.toByteArray(thumbBMP, true);
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = friend ? SendMessageToWX.Req.WXSceneSession
									: SendMessageToWX.Req.WXSceneTimeline;
							wxApi.sendReq(req);
						} catch (Exception e) {
							e.printStackTrace();
							if (AppConstants.enableLog) {
								Log.d(TAG, "weixin error :" + e.getMessage());
							}
						}
						return null;
					}

					@Override
					public void onPreExecute() {

					}
				}).execute(new String[]{"1"});
			}
		}

	}

	/**
	 * Makes the request's transaction tag unique per call. For example, "webpage" at 123 ms gives
	 * "webpage123", and a null type gives just the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * QQ reports success, error and cancel through these three callbacks. Each one only logs and
	 * hides the share spinner.
	 */
	@Override
	public void onComplete(Object o) {
		if (AppConstants.enableLog) {
			Log.d(TAG, "qq onComplete:" + o.toString());
		}
		hideShareProgress();
	}

	@Override
	public void onError(UiError uiError) {
		if (AppConstants.enableLog) {
			Log.d(TAG, "qq onError:" + uiError.toString());
		}
		hideShareProgress();
	}

	@Override
	public void onCancel() {
		if (AppConstants.enableLog) {
			Log.d(TAG, "qq onCancel:");
		}
		hideShareProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the QQ SDK, so QQ share outcomes reach the IUiListener methods
		// above. The tag-search request 1111 also arrives here.
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}

	@Override
	public void onRetry() {
		loadData();
	}

	/**
	 * Declared with Object type parameters, so the three overrides cast their arguments and hand
	 * off to the typed methods below. The caller must pass a String[] to execute, and progress
	 * values must be Integer[]. The task fills dubSources and dubIndexes, writes the dubbing file
	 * and downloads the meta file into outputFile. It then reports back on the UI thread.
	 */
	class MetaDownloadTask extends AsyncTask<Object, Object, Object> {
		private File outputFile;

		protected Object doInBackground(Object[] inputs) {
			// This cast works only because initListeners calls execute with a String[].
			return doInBackground((String[]) inputs);
		}

		protected void onPostExecute(Object result) {
			openVideoMakeActivity((Boolean) result);
		}

		protected void onProgressUpdate(Object[] values) {
			updateProgressText((Integer[]) values);
		}

		private MetaDownloadTask(File outputFile) {
			this.outputFile = outputFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work starts. The make button's click
			// checks this flag.
			downloading = true;
		}

		/**
		 * Rebuilds the dubbing data before the download. It collects every clip source, writes the
		 * dubbing JSON to a fresh file, and maps each matching material to its 1-based position.
		 * Only then does it stream the meta file, reporting progress. It returns true only when
		 * the whole stream has been copied.
		 */
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "doInBackground: 下载matedate");
			dubSources.clear();
			dubIndexes.clear();
			String url = params[0];
			// 下载meta文件的时候存入文件中
			String metaData = detail.getResult().getMetadata();
			Log.d(TAG, "doInBackground: metadata   =" + metaData);

			// 将dubbing存入文件中
			if (dubbing != null) {
				String json = dubbing.replace("\\", "").replace("\"[{", "[{")
						.replace("}]\"", "}]");

				Log.d(TAG, "json: " + json);
				DubbingBean dubbingBean = JsonUtils.fromJson(
						dubbing, DubbingBean.class);
				Log.d(TAG, "doInBackground: dubbing=" + dubbing);
				if (dubbingBean != null) {
					try {
						List<DubbingBean.ClipsBean> clipsBean = dubbingBean
								.getClips();
						// Collects the clip sources in order. The metadata loop below compares
						// each material against them.
						if (clipsBean != null && clipsBean.size() > 0) {
							for (int i = 0; i < clipsBean.size(); i++) {
								dubbingSource = clipsBean.get(i).getSource();
								dubSources.add(dubbingSource);
							}
						}

						dubbingFile = new File(AppConstants.externalFilesDir
								+ "/" + name + "dubbing"
								+ System.currentTimeMillis() + ".txt");
						Log.d(TAG,
								"dubbing file: "
										+ AppConstants.externalFilesDir + "/"
										+ name + "dubbing"
										+ System.currentTimeMillis() + ".txt");
						if (!dubbingFile.exists()) {
							dubbingFile.createNewFile();
						}

						FileWriter fileWriter = new FileWriter(
								dubbingFile.getAbsoluteFile());
						BufferedWriter bw = new BufferedWriter(fileWriter);
						bw.write(dubbing);
						bw.close();

						dubbingPath = dubbingFile.getAbsolutePath();

					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					Log.d(TAG, "doInBackground: dubbdate is null");
				}
			} else {
				Log.d(TAG, "doInBackground: dubbing is null");
			}

			// 查看metadata
			if (metadata != null) {
				Log.d(TAG, "doInBackground metadata= " + metaData);
				MetaData meta = JsonUtils
						.fromJson(metadata, MetaData.class);

				if (meta != null) {
					ArrayList<MetaData.Material> materials = meta
							.getMaterials();
					// A missing newmaterials value keeps whatever an earlier run stored.
					if (meta.getNewmaterials() != null) {
						newMaterials = meta.getNewmaterials();
					}

					if (materials != null) {
						// Each material whose source equals a clip source adds its 1-based
						// position. For example, materials [A, B, C] with clip sources [C] give
						// dubIndexes ["3"]. The break stops at the first match, so duplicate clip
						// sources add a position only once.
						for (int i = 0; i < materials.size(); i++) {
							String source = materials.get(i).getSource();
							materials.get(i).getReplace();

							if (source != null) {
								if (dubSources != null) {
									for (int j = 0; j < dubSources.size(); j++) {
										String dubSource = dubSources.get(j);
										if (dubSource.equals(source)) {
											dubIndex = dubSource
													.substring(dubSource
															.length() - 1);
											dubIndex = String.valueOf(i + 1);
											dubIndexes.add(dubIndex);
											Log.d(TAG,
													"doInBackground:souce= "
															+ dubSource
															+ ",dubIndex="
															+ dubIndex);
											break;
										}
									}
								} else {
									Log.d(TAG, "doInBackground: source==null");
								}

							} else {
								Log.d(TAG, "doInBackground: mateSource == null");
							}
						}
					} else {
						Log.d(TAG, "doInBackground: materials == null");
					}
				} else {
					Log.d(TAG, "doInBackground:date == null ");
				}
			} else {
				Log.d(TAG, "doInBackground:metadata == null ");
			}

			boolean isSuccess = false;
			// Any leftover file with this name is removed before writing.
			if (outputFile.exists()) {
				outputFile.delete();
			}
			InputStream input = null;
			FileOutputStream output = null;
			try {
				URL outUrl = new URL(url);
				URLConnection connection = outUrl.openConnection();
				// The length is -1 when the server sends none, and progress then stays at 0 until
				// the task finishes.
				int fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(outputFile);
				if (AppConstants.enableLog) {
					Log.d(TAG, "meta txt szie:" + fileLength);
				}
				byte[] data = new byte[256];
				int total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					String result = new String(data).trim();
					if (AppConstants.enableLog) {
						Log.d(TAG, result);
					}
					// The share of the content length read so far, below 100: 100% is shown only
					// after success, in openVideoMakeActivity. -1 is the failure signal that
					// updateProgressText turns into the retry text.
					total += count;
					// For example, 512 of 1000 bytes gives 512 * 99 / 1000 = 50. The long literal
					// keeps total * 99 from overflowing int on large files.
					publishProgress(new Integer[]{fileLength > 0 ? (int) (total * 99L / fileLength) : 0});
				}
				output.flush();

				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "error:" + e.getMessage());
				// isSuccess stays false, so openVideoMakeActivity does not open the make screen.
				publishProgress(new Integer[]{-1});
			} finally {
				// Each stream is closed in its own try block, so a failure closing the input still
				// lets the output be closed.
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}
			}
			return isSuccess;
		}

		/**
		 * Runs on the UI thread through onProgressUpdate, so it may change the button text.
		 */
		protected void updateProgressText(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0];
			Log.d(TAG, "onProgressUpdate:" + progress);
			// -1 shows the retry text; a tap starts the download again.
			if (progress != -1) {
				makeBtn.setText( "模板下载到" + progress + "%");
			} else {
				makeBtn.setText( "下载失败，点击重试");
			}
		}

		/**
		 * Runs on the UI thread after the download. It clears downloading whether or not the
		 * download worked, so the button can start another attempt. Only on success does it open
		 * ViedoMakeActivity with the meta path, template fields, prices and resolution. The
		 * dubbing extras are added only when dubbing exists.
		 */
		protected void openVideoMakeActivity(Boolean result) {
			super.onPostExecute(result);
			downloading = false;
			if (result) {
				makeBtn.setText( "模板下载到100%");
				Intent intent = new Intent(TemplateDetailActivity.this,
						ViedoMakeActivity.class);
				intent.putExtra("filepath", metaFile.getAbsolutePath());
				intent.putExtra("cover", detail.getResult().getCover());
				intent.putExtra("id", "" + detail.getResult().getId());
				intent.putExtra("from", 0);
				intent.putExtra("title", title);
				intent.putExtra("name", detail.getResult().getName());
				intent.putExtra("isVipTemplate", isVipTemplate);

				intent.putExtra("istemplatefree", templateFree);
				intent.putExtra("reoslutionIndex", resolutionIndex);

				intent.putExtra("newmaterials", newMaterials);

				Log.d(TAG, "onPostExecute: dubbing=" + dubbing);
				if (dubbing != null) {
					intent.putExtra("dubbingpath", dubbingPath);
					// These are the 1-based material positions from doInBackground, as strings.
					intent.putStringArrayListExtra("dubIndex", dubIndexes);
					intent.putExtra("dubbing", dubbing);
				} else {
					Log.d(TAG, "onPostExecute: dubbing is null");
				}

				intent.putExtra("mCustomizeLlevel", customizeLevel);

				new DecimalFormat("0.00");
				System.currentTimeMillis();
				int free = AppConstants.commonTemplateDiscount / 100;
				intent.putExtra("price",
						detail.getResult().getPrice());
				intent.putExtra("is_vip_template", isVipTemplate);
				intent.putExtra("preview",
						detail.getResult().getPreview());
				startActivity(intent);
				// Runs after startActivity. It replaces the shared detail's metadata with the
				// downloaded file's path, so later readers of AppConstants.templateDetail see the
				// file path, not the JSON.
				AppConstants.templateDetail.getResult().setMetadata(
						metaFile.getAbsolutePath());
			}
		}

	}

	/**
	 * Creates the wait dialog on first use, then shows it and starts its rotation.
	 */
	private void showShareProgress() {
		if (null == shareProgressDialog) {
			shareProgressDialog = new WaitDialog(this);
		}
		shareProgressDialog.show();
		shareProgressDialog.startRotation();
	}

	private void hideShareProgress() {
		// Stops the rotation and dismisses the dialog only when it is showing, so extra calls from
		// onResume do nothing.
		if (null != shareProgressDialog && shareProgressDialog.isShowing()) {
			shareProgressDialog.stopRotation();
			shareProgressDialog.dismiss();
		}
	}

}
