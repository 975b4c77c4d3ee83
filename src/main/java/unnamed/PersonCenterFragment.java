/*
 * Every load starts by reading the current user from UserManager on a background task, then fills
 * the header, balance, VIP tag and counts from HTTP GET responses. loadUserDetail writes
 * AppConstants.userId from its response, and refreshMessageCounts, loadOrderTotal and every login
 * gate read that shared id. Loading runs from onCreateView, onActivityCreated, onStart and login
 * refresh events; the listener for those events is registered in setClickListeners and
 * unregistered in onDestroyView. The recommend entry opens a share dialog whose choice goes to QQ,
 * Qzone or WeChat, and the loading dialog shown for QQ shares is hidden by the IUiListener
 * callbacks or by onResume.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.MainActivity;
import com.iflytek.mea.vbgvideo.activity.AccountBalanceActivity;
import com.iflytek.mea.vbgvideo.activity.CollectActivity;
import com.iflytek.mea.vbgvideo.activity.ContectServiceActivity;
import com.iflytek.mea.vbgvideo.activity.DraftBoxActvitiy;
import com.iflytek.mea.vbgvideo.activity.FeedBackActivity;
import com.iflytek.mea.vbgvideo.activity.MyNewsActivity;
import com.iflytek.mea.vbgvideo.activity.MyOrderActivity;
import com.iflytek.mea.vbgvideo.activity.PersonCenterActivity;
import com.iflytek.mea.vbgvideo.activity.VipActivity;
import com.iflytek.mea.vbgvideo.bean.CountBean;
import com.iflytek.mea.vbgvideo.bean.LoginResponse;
import com.iflytek.mea.vbgvideo.bean.OrderTotalBean;
import com.iflytek.mea.vbgvideo.bean.User;
import com.iflytek.mea.vbgvideo.view.CircleImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Personal center screen. It shows the account header, balance, VIP tag and work counts, gates
 * most entries on a non-empty AppConstants.userId, and receives the QQ share results.
 */
public class PersonCenterFragment extends Fragment implements UserEventListener, ShareListener, IUiListener{
	private static final String TAG = PersonCenterFragment.class.getSimpleName();
	private RelativeLayout personInfoLayout;
	private RelativeLayout myWorkLayout;
	private LinearLayout accountBalanceLayout;
	private LinearLayout dragBoxLayout,completeLayout,ismakingLayout;
	private RelativeLayout myNewsLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout recommendToFriendLayout;
	private RelativeLayout debugLayout;
	private TextView accountTv,dragBoxCountTv,completeTv,ismakingTv;
	private TextView balanceTv;//帐户余额
	private TextView notLoggedInTv;//未登录
	private ImageView headerImg;
	private TextView newWorkCountTv;
	private TextView newsCountTv;
	/**
	 * Built lazily by showLoading on first use and reused after that; it stays null until a QQ or
	 * Qzone share starts.
	 */
	private WaitDialog loadingDialog;
	private CircleImageView thirdHeaderImg;
	private RelativeLayout contactCustomServiceLayout;
	private RelativeLayout collectLayout;//我的收藏
	private RelativeLayout vipLayout;
	private ImageView headVipTag;
	/**
	 * Built once by showShareDialog and reused, so its window layout and listener are set only on
	 * first creation.
	 */
	private ShareDialog shareDialog;
	/**
	 * Copies of AppConstants.vipStartTime and vipEndTime from the latest detail response, compared
	 * against System.currentTimeMillis() to pick the VIP tag.
	 */
	private long vipStartTime;
	private long vipEndTime;

	/**
	 * Created in onCreateView and used only by shareToQQFriend and shareToQzone.
	 */
	private Tencent tencent;
	/**
	 * Created and registered in onCreateView; shareToWeixin checks installation through it and
	 * then sends the request.
	 */
	private IWXAPI wxApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		View contentView = inflater.inflate(R.layout.fragment_center, container, false);

		// The SDK handles are created before setClickListeners runs, so the share paths reached
		// from a click always find them non-null.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
		wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID",false);
        wxApi.registerApp("YOUR_WX_APP_ID");


		// The view fields must be bound before the loads and listeners below, because each of
		// those touches them.
		bindViews(contentView);
		// On a fresh start AppConstants.userId may still be empty here, so loadOrderTotal shows
		// zeros until a later call runs after loadUserDetail has set the id.
		loadUserDetail(getActivity());
		loadOrderTotal();

		// This call also registers the fragment with UserManager for login refresh events.
		setClickListeners();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity exists, because the logged-in branch casts getActivity() to
		// MainActivity and calls refreshHomeFragment.
		refreshUserState();


	}

	/**
	 * Reads the current user off the main thread. A user gets the nickname and avatar for their
	 * account type and a reload of detail and totals; with no user it sends the quit broadcast and
	 * resets the screen to zeros.
	 */
	public void refreshUserState() {
		new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
			private User user = null;
			@Override
			public String doInBackground(String message) {
				// The user is held in the callback's own field so onPostExecute, on the main
				// thread, can read what the background step fetched.
				user = UserManager.getInstance(getContext()).getCurrentUser();
				return null;
			}

			@Override
			public void onPostExecute() {
				if(user != null) {
					if(AppConstants.enableLog) Log.d(TAG, "getUserTypeName:"+user.getUserTypeName()+" type:"+user.getType());
					// The type string is parsed as an int; only 4, 1 and 2 have cases. Any other
					// value appends nothing and leaves the nickname text and avatar visibility as
					// they were; for example, "1" takes the WeChat branch and loads the avatar
					// through Glide.
					int userType = Integer.parseInt(user.getType());
					final StringBuilder sb = new StringBuilder();
					sb.append("已登录");
					((MainActivity)getActivity()).refreshHomeFragment();
					Log.d(TAG, "onPostExecute:已登录刷新首页 ");
					switch(userType) {
						case 4:
							sb.append("手机账号");
							accountTv.setText(user.getNickName());
							// INVISIBLE rather than GONE keeps the avatar's space in the layout
							// while hiding it for phone accounts.
							thirdHeaderImg.setVisibility(View.INVISIBLE);
							break;
						case 1:
							sb.append("微信账号");

							accountTv.setText(user.getNickName());
							if(AppConstants.enableLog)Log.d(TAG, "headpath:"+user.getUserheadImgUrl());
							// The view is made visible before Glide starts, so it shows as soon as
							// the bitmap arrives.
							thirdHeaderImg.setVisibility(View.VISIBLE);
							//由登陆用户头像填充
							Glide.with(PersonCenterFragment.this).load(user.getUserheadImgUrl()).asBitmap().into(thirdHeaderImg);

							break;
						case 2:
							sb.append("QQ账号");
							accountTv.setText(user.getNickName());

							thirdHeaderImg.setVisibility(View.VISIBLE);
							//由登陆用户头像填充
							Glide.with(PersonCenterFragment.this).load(user.getUserheadImgUrl()).asBitmap().into(thirdHeaderImg);
							break;
					}
					notLoggedInTv.setVisibility(View.GONE);
					accountTv.setVisibility(View.VISIBLE);
					balanceTv.setVisibility(View.VISIBLE);
					// Reloading here makes the balance, VIP tag and counts follow the user who has
					// just logged in.
					loadUserDetail(getActivity());
					loadOrderTotal();
				} else {//未登录
					// The broadcast carries quit=true; the views are reset afterwards whether or
					// not any receiver acts on it.
					Intent intent = new Intent("com.iflytek.mea.video.ACTION_OUT_MESSAGE");
					intent.putExtra("quit", true);//退出应用标识
					getContext().sendBroadcast(intent);
					notLoggedInTv.setVisibility(View.VISIBLE);
					notLoggedInTv.setText("未登录");
					thirdHeaderImg.setVisibility(View.INVISIBLE);
					accountTv.setVisibility(View.GONE);
					// The balance view stays visible on logout so it can show the "0" set below.
					balanceTv.setVisibility(View.VISIBLE);
					headVipTag.setImageResource(R.drawable.vip_headlogo);
					completeTv.setText("0");
					ismakingTv.setText("0");
					dragBoxCountTv.setText("0");

					balanceTv.setText("0");
				}
			}

			@Override
			public void onProgressUpdate(int percent) {

			}

			@Override
			public void onCancelled() {

			}
		}).execute("1");

	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "--------ON START");
		// The counts use whatever userId is already set; loadUserDetail calls refreshMessageCounts
		// again once its response sets the id.
		refreshMessageCounts();
		loadUserDetail(getActivity());
		loadOrderTotal();

	}

	/**
	 * Sends two independent GETs, one for new work and one for messages. An empty userId hides
	 * both badges and sends no request; a failed request leaves its badge unchanged.
	 */
	public void refreshMessageCounts() {
		if(TextUtils.isEmpty(AppConstants.userId)){
			newWorkCountTv.setVisibility(View.INVISIBLE);
			newsCountTv.setVisibility(View.INVISIBLE);
		}else{
			// The id and "&payFirst=1" are appended to the base URL by plain concatenation, with
			// no encoding.
			String url = AppConstants.newVideoCountUrl + AppConstants.userId+"&payFirst=1";

			HttpClient.getInstance(getActivity()).get(url, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {

				}

				@Override
				public void onResponse(Call call, String response) {
					// Any response to the work count, parsed or not, switches the header to its
					// logged-in look.
					notLoggedInTv.setVisibility(View.GONE);
					accountTv.setVisibility(View.VISIBLE);
					balanceTv.setVisibility(View.VISIBLE);
					if(AppConstants.enableLog) {
						Log.d(TAG, "videoCount onSuccess:"+response);
					}
					CountBean countBean = JsonUtils.fromJson(response, CountBean.class);
					if(countBean != null) {
						if(countBean.getDesc() != null) {
							// A badge changes only when desc is non-null and code equals "0000". A
							// result of "0" hides it, and any other string, such as "3", is shown
							// as given.
							if("0000".equals(countBean.getCode())) {
								String count = countBean.getResult();
								if("0".equals(count)) {
									newWorkCountTv.setVisibility(View.INVISIBLE);
								} else {
									newWorkCountTv.setVisibility(View.VISIBLE);
									newWorkCountTv.setText(count);
								}
							}
						}
					}
				}
			});

			// Same checks as the work count, but this response leaves the header visibility
			// unchanged.
			String msgUrl = AppConstants.newMsgCountUrl + AppConstants.userId+"&payFirst=1";
			if(AppConstants.enableLog) {
				Log.d(TAG, "msg count:"+msgUrl);
			}
			HttpClient.getInstance(getActivity()).get(msgUrl, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {

				}

				@Override
				public void onResponse(Call call, String response) {
					if(AppConstants.enableLog) {
						Log.d(TAG, "msg count onSuccess:"+response);
					}
					CountBean countBean = JsonUtils.fromJson(response, CountBean.class);
					if(countBean != null) {
						if(countBean.getDesc() != null) {
							if("0000".equals(countBean.getCode())) {
								String count = countBean.getResult();
								if("0".equals(count)) {
									newsCountTv.setVisibility(View.INVISIBLE);
								} else {
									newsCountTv.setVisibility(View.VISIBLE);
									newsCountTv.setText(count);
								}
							}
						}
					}
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from a share app closes the share dialog and the loading dialog if either is
		// still open.
		dismissShareDialog();
		hideLoading();
	}

	/**
	 * Each cast must match the view type in fragment_center, or it throws ClassCastException when
	 * the view is inflated.
	 */
	private void bindViews(View v) {
		notLoggedInTv = (TextView) v.findViewById(R.id.account_status_tv2);
		personInfoLayout = (RelativeLayout)v.findViewById(R.id.personinfo_layout);
		myWorkLayout = (RelativeLayout)v.findViewById(R.id.mywork_layout);
		accountBalanceLayout = (LinearLayout) v.findViewById(R.id.accountBalance_layout);
		dragBoxLayout = (LinearLayout)v.findViewById(R.id.dragbox_layout);
		completeLayout = (LinearLayout) v.findViewById(R.id.complate_layout);
		ismakingLayout = (LinearLayout) v.findViewById(R.id.ismaking_layout);
		dragBoxCountTv = (TextView) v.findViewById(R.id.dragboxcount_tv);
		completeTv = (TextView)v.findViewById(R.id.complate_tv);
		ismakingTv  =(TextView)v.findViewById(R.id.ismaking_tv);

		myNewsLayout = (RelativeLayout)v.findViewById(R.id.mynews_layout);
		feedbackLayout = (RelativeLayout)v.findViewById(R.id.feedback_layout);
		settingsLayout = (RelativeLayout)v.findViewById(R.id.settings_layout);
		recommendToFriendLayout = (RelativeLayout)v.findViewById(R.id.recommendto_friend);
		debugLayout = (RelativeLayout)v.findViewById(R.id.debug_layout);
		accountTv = (TextView)v.findViewById(R.id.aacount_tv);
		balanceTv = (TextView)v.findViewById(R.id.account_status_tv);
		headerImg = (ImageView)v.findViewById(R.id.header_img);
		thirdHeaderImg = (CircleImageView)v.findViewById(R.id.thirdheader_img);
		newWorkCountTv = (TextView)v.findViewById(R.id.newworkcount_tv);
		newsCountTv = (TextView)v.findViewById(R.id.newscount_tv);
		vipLayout = (RelativeLayout)v.findViewById(R.id.vip_layout);//vip
		headVipTag = (ImageView)v.findViewById(R.id.head_vip_tag);//标签
		collectLayout = (RelativeLayout)v.findViewById(R.id.collect_layout);//收藏
		contactCustomServiceLayout = (RelativeLayout)v.findViewById(R.id.contact_customservice);
	}

	/**
	 * Only clears the tag when there is no user id; with an id the tag is left for loadUserDetail
	 * to set from the VIP dates.
	 */
	public void refreshVipTag() {
		Log.d(TAG, "isvip: ");

		if(TextUtils.isEmpty(AppConstants.userId)){
			//非vip
			headVipTag.setImageResource(R.drawable.vip_headlogo);
		}

	}

	private void setClickListeners() {
		// Paired with the unregister in onDestroyView; because this runs in every onCreateView,
		// each view lifetime registers once.
		UserManager.getInstance(getContext()).registerListener(this);
		//基本信息
		personInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out, the MainActivity login screen is started with the argument 3,
				// the same value every gate in this method passes.
				if(TextUtils.isEmpty(AppConstants.userId)) {
					((MainActivity)getActivity()).startLoginActivity(3);
				} else {
					//加载个人基本信息
					openPersonCenter(0);
				}
			}
		});
		//我的作品
		myWorkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(AppConstants.userId)){
					//用户未登录
					((MainActivity)getActivity()).startLoginActivity(3);
				}else {
					//加载作品信息
					Intent intent=new Intent(getActivity(), MyOrderActivity.class);
					getActivity().startActivity(intent);

				}
			}
		});
		accountBalanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes first, so offline users see the toast even when they are
				// logged out.
				if (!AppUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
				} else
				    if(TextUtils.isEmpty(AppConstants.userId)){
					//用户未登录
					((MainActivity)getActivity()).startLoginActivity(3);
				}else {
					Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		//我的草稿箱
		dragBoxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
				} else
					if(TextUtils.isEmpty(AppConstants.userId)){
					//用户未登录
					((MainActivity)getActivity()).startLoginActivity(3);
				}else {
					Intent intent = new Intent(getActivity(), DraftBoxActvitiy.class);
					getActivity().startActivity(intent);
				}
			}
		});
		//已完成作品单击事件
		completeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
				} else
					if(TextUtils.isEmpty(AppConstants.userId)){
					//用户未登录
					((MainActivity)getActivity()).startLoginActivity(3);
				}else {
					Intent intent = new Intent(getActivity(), MyOrderActivity.class);
					intent.putExtra("myorder",1);
					getActivity().startActivity(intent);
				}
			}
		});
		//合成中的作品
		ismakingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
				} else
					if(TextUtils.isEmpty(AppConstants.userId)){
					//用户未登录
					((MainActivity)getActivity()).startLoginActivity(3);
				}else {
					Intent intent = new Intent(getActivity(), MyOrderActivity.class);
					intent.putExtra("myorder",2);
					getActivity().startActivity(intent);
				}
			}
		});
		//我的消息
			myNewsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(AppConstants.userId)) {
						((MainActivity)getActivity()).startLoginActivity(3);
					} else {
						Intent intent = new Intent(getActivity(), MyNewsActivity.class);
						getActivity().startActivity(intent);
					}

				}
			});

		//意见反馈
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback, customer service, settings and recommend open without any login check.
				Intent intent = new Intent(getActivity(), FeedBackActivity.class);
				getActivity().startActivity(intent);
			}
		});
		//我的收藏
		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(AppConstants.userId)) {
					((MainActivity)getActivity()).startLoginActivity(3);
				} else {

					Intent intent = new Intent(getActivity(), CollectActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		//VIP
		vipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "网络异常~", Toast.LENGTH_SHORT).show();
				} else

					if(TextUtils.isEmpty(AppConstants.userId)) {
					((MainActivity)getActivity()).startLoginActivity(3);
				} else {
					Intent intent = new Intent(getActivity(),VipActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		//联系客服
		contactCustomServiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// No network or login check; the customer service screen opens directly.
					Intent intent = new Intent(getActivity(), ContectServiceActivity.class);
					getActivity().startActivity(intent);

			}
		});
		//个人设置
		settingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens PersonCenterActivity with index 4, with no login check, unlike index 0
				// from the header.
				openPersonCenter(4);
			}
		});
		//推荐给朋友
		recommendToFriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recommend is gated only on network, so logged-out users can share too.
				if(!AppUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getContext(), "网络有问题", Toast.LENGTH_SHORT).show();
				} else {
					showShareDialog();
				}
			}
		});
		//数据调试入口
		debugLayout.setOnClickListener(new View.OnClickListener() {
			// The debug entry has a listener that does nothing.
			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * 打开个人中心详情
	 * index 0: 基本信息
	 * index 4：设置
	 */
	private void openPersonCenter(int index) {
		// The index extra tells PersonCenterActivity which section to open; 0 and 4 are the values
		// used in this class.
		Intent intent = new Intent(getActivity(), PersonCenterActivity.class);
		intent.putExtra("index", index);
		getActivity().startActivity(intent);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops login events from reaching a fragment whose views are gone.
		UserManager.getInstance(getContext()).unregisterListener(this);
	}

	/**
	 * Only event 1 triggers a refresh; any other value is ignored.
	 */
	@Override
	public void onRefreshEvent(int what) {
		//登录流程响应
		if(what == 1) {
			refreshUserState();
		}
	}

	/*分享组件*/
	private void showShareDialog() {
		// The first call builds the dialog pinned to the bottom, full width and wrapping its
		// height, cancelable by back but not by outside touch; later calls only show it.
		if(shareDialog == null) {
			shareDialog = new ShareDialog(getActivity(), R.style.TransparentDialog);
			shareDialog.setShareListener(this);
			shareDialog.setCanceledOnTouchOutside(false);
			shareDialog.setCancelable(true);
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			shareDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setAttributes(lp);

		}
		shareDialog.show();
	}

	private void dismissShareDialog() {
		if(shareDialog != null) {
			if(shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}
	}

	@Override
	public void onShareSelected(int shareType) {
		// The URL is read here only for logging; each share method reads
		// AppConstants.recommendToFriendUrl again.
		String recommendToFriendUrl =  AppConstants.recommendToFriendUrl;
		if(AppConstants.enableLog) {
			Log.d(TAG, "recommedUrl:"+recommendToFriendUrl);
		}
		// 1 is a QQ friend, 2 Qzone, 3 a WeChat chat and 4 the WeChat timeline; any other value
		// does nothing.
		switch(shareType) {
			case 1:
				shareToQQFriend();
				break;
			case 2:
				shareToQzone();
				break;
			case 3:
				shareToWeixin(true);
				break;
			case 4:
				shareToWeixin(false);
				break;

		}
	}

	@Override
	public void onShareDismiss() {
		dismissShareDialog();
	}

	private void shareToQQFriend() {
		// If QQ is missing, only a toast is shown and the loading dialog never appears.
		if(!AppUtils.hasQqInstalled(getActivity())) {
			Toast.makeText(getActivity(), "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
		} else {
			String recommendToFriendUrl = AppConstants.recommendToFriendUrl;
			Log.d(TAG, "shareToQQFriend:RecommadToFriendUrl= "+AppConstants.recommendToFriendUrl);
			Bundle params = new Bundle();
			// The share image is a local path built from AppConstants.filesDir and "default.png".
			params.putInt("req_type", 1);
			params.putString("title",getResources().getString(R.string.sharetilte));
			params.putString("summary", getResources().getString(R.string.sharedetail));
			params.putString("targetUrl", recommendToFriendUrl);
			params.putString("imageUrl", AppConstants.filesDir+"default.png");
			// The SDK reports back to this fragment's onComplete, onError and onCancel, each of
			// which hides the loading dialog shown next.
			tencent.shareToQQ(getActivity(), params, this);
			showLoading();
		}
	}

	private void shareToQzone() {
		if(!AppUtils.hasQqInstalled(getActivity())) {
			Toast.makeText(getActivity(), "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
		} else {
			String recommendToFriendUrl = AppConstants.recommendToFriendUrl;
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", getResources().getString(R.string.sharetilte));
			params.putString("summary", getResources().getString(R.string.sharedetail));
			params.putString("targetUrl", recommendToFriendUrl);

			// The Qzone share takes a list of images, so the single local path is wrapped in an
			// ArrayList.
			ArrayList<String> urlList = new ArrayList<String>();
				urlList.add(AppConstants.filesDir + "default.png");
			params.putStringArrayList("imageUrl", urlList);
			tencent.shareToQzone(getActivity(), params, this);
			showLoading();
		}
	}

	/**
	 * The request is built on a background task, since decoding and scaling the icon is bitmap
	 * work; toSession picks the chat scene over the timeline.
	 */
	private void shareToWeixin(final boolean toSession) {
		if(!wxApi.isWXAppInstalled()) {
			Toast.makeText(getContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
				@Override
				public String doInBackground(String message) {
					String recommendUrl =  AppConstants.recommendToFriendUrl;
					if(AppConstants.enableLog) Log.d(TAG, "weinxin share:"+recommendUrl);
					try {
						// Each WeChat share sets the global AppConstants.debugMode to false before
						// building the message.
						AppConstants.debugMode = false;
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = recommendUrl;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = getResources().getString(R.string.sharetilte);
						msg.description =getResources().getString(R.string.sharedetail);
						// The launcher icon is decoded, scaled to 100 by 100 pixels for the
						// thumbnail, and the full-size bitmap is recycled once the scaled copy
						// exists.
						Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
						Bitmap bitmap = Bitmap.createScaledBitmap(thumb, 100, 100, true);
						thumb.recycle();
						msg.thumbData = BitmapUtils.toByteArray(bitmap, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The transaction is "webpage" followed by the current millisecond count,
						// so two shares in different milliseconds get different ids.
						req.transaction = createTransaction("webpage");
						req.message = msg;
						// 0: chat session, 1: timeline
						req.scene = toSession ? 0 : 1;
						wxApi.sendReq(req);
					} catch(Exception e) {
						e.printStackTrace();
						if(AppConstants.enableLog) Log.d(TAG, "weixin error :"+e.getMessage());
					}
					return null;
				}

				@Override
				public void onPostExecute() {

				}

				@Override
				public void onCancelled() {
					hideLoading();
				}

				@Override
				public void onProgressUpdate(int percent) {

				}
			}).execute("1");
		}
	}

	/**
	 * A null type gives the millisecond count alone; otherwise the type is prefixed to it.
	 */
	private String createTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) :
				type + System.currentTimeMillis();
	}

	/**
	 * The dialog is created once and reused; rotation starts after show so the animation runs on a
	 * visible dialog.
	 */
	private void showLoading() {
		if(loadingDialog == null) {
			loadingDialog = new WaitDialog(getActivity());
		}
		loadingDialog.show();
		loadingDialog.startRotation();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden; rotation stops before
	 * dismiss.
	 */
	private void hideLoading() {
		if(loadingDialog != null) {
			if(loadingDialog.isShowing()) {
				loadingDialog.stopRotation();
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onComplete(Object o) {
		// All three QQ outcomes, success, error and cancel, only hide the loading dialog; none
		// shows a message.
		hideLoading();
	}

	@Override
	public void onError(UiError uiError) {
		hideLoading();
	}


	@Override
	public void onCancel() {
		hideLoading();
	}

	/**
	 * Resets the VIP tag first, then does nothing more when offline. Online, it reads the current
	 * user in the background and requests that user's detail; a successful response sets the
	 * shared id, balance, VIP data and draft count.
	 */
	public void loadUserDetail(final Context context) {
		/*获取账户余额*/
		Log.d(TAG, "gPersonCenterFragment etUserDetail ");
		refreshVipTag();
		if(AppUtils.isNetworkConnected(context)){
			new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {
				private User user = null;
				@Override
				public String doInBackground(String message) {
					user = UserManager.getInstance(context).getCurrentUser();
					return null;
				}

				@Override
				public void onPostExecute() {

						if(user != null) {
							// The id, account type name and type are concatenated into the query
							// without encoding.
							String url = AppConstants.userDetailUrl + user.getUserId()
									+ "&account="+user.getUserTypeName()+"&accountType="+user.getType();
							HttpClient.getInstance(context).get(url, new StringCallback() {
								@Override
								public void onError(Call call, Exception e) {
									if(AppConstants.enableLog) Log.d("getUserDetail", "onError:"+e.getMessage());
									// On a failed request the balance is cleared to empty text
									// rather than "0".
									balanceTv.setText("");
								}

								@Override
								public void onResponse(Call call, String response) {
									LoginResponse loginResponse = JsonUtils.fromJson(response,
											LoginResponse.class);
									// Only a desc of exactly "成功" is applied; any other desc
									// leaves balance, VIP tag and draft count unchanged.
									if(loginResponse != null && "成功".equals(loginResponse.getDesc())) {
										LoginResponse.Result result = loginResponse.getResult();

										if(result != null) {
											// From here the response overwrites shared state.
											// AppConstants.userId takes the user id that every
											// click gate and count request on this screen tests
											// for emptiness, and moneyAmount, vipId, vipStartTime
											// and vipEndTime take the balance and VIP fields.
											if(result.getiUserAccountDto() != null) {

												/*获取用户id*/
												AppConstants.userId = result.getiUserAccountDto().getUserId();
												// The badges need the id, which a fresh start has only from here.
												refreshMessageCounts();
												//获取帐号余额
												AppConstants.moneyAmount=result.getiUserAccountDto().getMoneyAmount();
												String balanceString =AppConstants.moneyAmount;
												Log.d(TAG, "initBalance:balance= "+balanceString);
												// The stored amount is divided by 100 before
												// display; for example "123456" becomes 1234.56,
												// which takes the formatAmount branch and shows
												// "1,234.56", and "5050" becomes 50.5 and shows
												// "50.50".
												double userBalance =Double.parseDouble(balanceString)/100;
												Log.d(TAG, "initBalance: userBalance="+userBalance);
												String balance=formatBalance(userBalance);
												Log.d(TAG, "initBalance: " + userBalance);

												// Exactly 0 shows "0", amounts below 1000 use two
												// decimals without grouping, and 1000 or more add
												// thousands separators.
												if(userBalance==0){
													balanceTv.setText("0");
														}else if(userBalance < 1000){
														   balanceTv.setText("" + balance);
													}else{
												balanceTv.setText("" + formatAmount(userBalance));
												}

												/*vip标签  vip是否到期*/
												AppConstants.vipId = result.getiUserAccountDto().getVipId();
												AppConstants.vipStartTime = result.getiUserAccountDto().getVipStartTime();
												AppConstants.vipEndTime = result.getiUserAccountDto().getVipEndTime();
												vipStartTime=AppConstants.vipStartTime;
                                                vipEndTime=AppConstants.vipEndTime;
												long currentTime=System.currentTimeMillis();
												// The selected tag needs a non-empty id and a
												// current time within start and end. Past the end it
												// goes back to plain; before the start the tag keeps
												// whatever was set last.
												if(!TextUtils.isEmpty(AppConstants.userId) && currentTime>=vipStartTime && currentTime<=vipEndTime){
													/*vip选中了*/
													headVipTag.setImageResource(R.drawable.vip_headlogoselected);
												}else if(!TextUtils.isEmpty(AppConstants.userId) &&currentTime>vipEndTime){
													/*vip没选中*/
													headVipTag.setImageResource(R.drawable.vip_headlogo);
												}
												//草稿箱数量
												int count=UserManager.getInstance(getActivity()).getDraftCount(AppConstants.userId);
												// The draft count comes from UserManager and is
												// keyed by the id this response has just set.
												dragBoxCountTv.setText(""+count);

											}
										}
									}
								}
							});
						}else{
						/*用户为空时*/
						dragBoxCountTv.setText("0");
						// With no current user, drafts and balance show "0"; the VIP tag was
						// already reset by refreshVipTag when the id was empty.
						balanceTv.setText("0");
					}
				}

				@Override
				public void onProgressUpdate(int percent) {

				}

				@Override
				public void onCancelled() {

				}
			}).execute("1");
		}

	}

	/**
	 * 格式化金额(千分位)
	 */
	public static String formatAmount(double balance) {
		// Groups thousands and always prints two decimals, for example 1234.5 gives "1,234.50";
		// callers here pass only values of 1000 or more, so no leading zero is ever needed.
		DecimalFormat df = new DecimalFormat("#,###.00");
		return df.format(balance);
	}
	public static String formatBalance(double balance) {
		// Prints at least one integer digit and exactly two decimals without grouping, so 0.5
		// gives "0.50" and 50.5 gives "50.50".
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(balance);
	}
	/**
	 * Fetches the completed and in-progress totals for the current id; with no id it shows zeros,
	 * and a failed request leaves both totals as they were.
	 */
	public void loadOrderTotal(){
		if(AppUtils.isNetworkConnected(getContext())) {
		// When offline neither branch runs, so the totals keep their old text.
		if(!TextUtils.isEmpty(AppConstants.userId)) {
			// The id is appended to the base URL by plain concatenation.
			String url = AppConstants.orderTotalUrl + AppConstants.userId;
			Log.d(TAG, "loadordertotalforvideo: "+url);
			HttpClient.getInstance(getContext()).get(url, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {

				}

				@Override
				public void onResponse(Call call, String response) {
					Log.d(TAG, "onResponseVideo: "+response);
					if(response != null){
						OrderTotalBean orderTotalBean =JsonUtils.fromJson(response,
								OrderTotalBean.class);
						if(orderTotalBean != null){

							OrderTotalBean.ResultBean result=orderTotalBean.getResult();
							if(result != null){
								String renderedTotal=result.getRenderedTotal();
								String renderingTotal=result.getRenderingTotal();
								Log.d(TAG, "onResponseVideo: 我的作品的个数"+renderedTotal);
								Log.d(TAG, "onResponseVideo: 合成中的作品"+renderingTotal);

								// A missing total is shown as "0"; any present string is shown
								// exactly as the server sent it.
								if(renderedTotal == null){
									completeTv.setText("0");
								}else completeTv.setText(""+renderedTotal);
								if(renderingTotal == null){
									ismakingTv.setText("0");
								}else ismakingTv.setText(""+renderingTotal);
							}
						}
					}
				}
			});
		} else {


			// Logged out while online, both totals are set to "0" without sending a request.
			completeTv.setText("0");
			ismakingTv.setText("0");
		}
	   }
	}

}
