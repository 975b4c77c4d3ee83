/*
 * Shows one user-made video order: it loads the order from the server, plays it, and lets the user
 * confirm it, reopen it in the editor, or share it to QQ, Qzone or WeChat. onCreate fires three
 * independent requests, and the detail response fills shared fields such as videoDetail, videoUrl,
 * orderId, resourceUrl and the dubbing lists that later click handlers read, so most actions
 * return early until it arrives. Slow work runs in AsyncTasks, a plain thread and download tasks
 * whose results come back on the main thread, where isBusy and one shared wait dialog block
 * overlapping actions.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.ConfirmBean;
import com.iflytek.mea.vbgvideo.bean.DubbingBean;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.mea.vbgvideo.bean.UpLoadSuccess;
import com.iflytek.mea.vbgvideo.bean.UserVideo;
import com.iflytek.mea.vbgvideo.bean.UserVideoDetail;
import com.iflytek.mea.vbgvideo.compress.VideoScaleUtil;
import com.iflytek.mea.vbgvideo.dialog.VideoCompressDialog;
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
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

import unnamed.AppIndexAction;
import unnamed.AppIndexApi;
import unnamed.AppIndexThing;
import unnamed.GoogleApiClient;
import unnamed.ZipUtils;
import unnamed.TemplateGridAdapter;
import unnamed.AppConstants;
import unnamed.UserManager;
import unnamed.DeleteDialog;
import unnamed.ShareDialog;
import unnamed.ShareWxDialog;
import unnamed.WaitDialog;
import unnamed.DownloadListener;
import unnamed.HttpClient;
import unnamed.FileDownloader;
import unnamed.AsyncTaskCallback;
import unnamed.RetryListener;
import unnamed.MenuClickListener;
import unnamed.ShareListener;
import unnamed.AppUtils;
import unnamed.ChannelUtils;
import unnamed.FileSizeUtils;
import unnamed.AsyncTasks;
import unnamed.ResourceUnzipTask;
import unnamed.JsonUtils;
import unnamed.StatusBarUtil;
import unnamed.BitmapUtils;
import unnamed.WxShareUtils;

/**
 * Implements RetryListener for the player's retry button, MenuClickListener for the title-bar
 * menu, ShareListener for the share sheet, and IUiListener so that QQ share outcomes close the
 * wait dialog.
 */
public class UserVideoDetailActivity extends VBGBaseActivity implements RetryListener, MenuClickListener, ShareListener, IUiListener{
	private static final String TAG = UserVideoDetailActivity.class.getSimpleName();
	private TXPlayerView playerView;
	private TextView shareTv, saveTv,orderTv, authorTv, priceTv, titleTv,satisfactionTv,alertVideoTv,shareToWxTv;
	private LinearLayout shareSaveLayout;
	/**
	 * videoId starts as "-1", but initViews overwrites it with the "id" extra, which may be null;
	 * loadVideoDetail returns early when it or userId is empty.
	 */
	private String videoId="-1", userId;
	/**
	 * Set from the detail response and read by the redo and confirm handlers; once a non-null DTO
	 * arrives it and videoDetail refer to the same object.
	 */
	private UserVideo.Result.UserVideoDTO videoDto;
	private TitleHeaderView titleHeader;
	private String msgId, videoUrl,coverPath;
	private String title, author,tags;
	private String paymentId;
	private float price;
	private ShareDialog shareDialog;
	private Tencent tencent;
	private WaitDialog progressDialog;
	/**
	 * Set when a recommended template is opened so that onStart restarts playback on return, then
	 * cleared there.
	 */
	private boolean needResume=false;
	private  DownloadToFileTask saveVideoTask;
	private int duration;
	private IWXAPI wxApi;
	private String videoLengthText;
	private DownloadForCompressTask compressSaveTask;
	/**
	 * Replaced on every one-tap WeChat click; it is built on the main thread, so the size-probe
	 * thread's messages are handled on the main looper.
	 */
	private Handler downloadHandler;
	/**
	 * isBusy is true while the wait dialog is up and blocks share, save and confirm clicks;
	 * wifiPromptShown limits the mobile-network prompt to once per activity, and autoPlayWifi
	 * keeps the user's answer for later loads.
	 */
	private boolean autoPlayWifi = true,isBusy=false,wifiPromptShown = false;
	private  CompressVideoTask compressTask;
	private VideoCompressDialog compressDialog;
	private VideoScaleUtil videoScaleUtil;
	/**
	 * compressedPath is the output file chosen by showCompose and is the file share(false) sends
	 * to WeChat.
	 */
	private  String compressedPath,templateId,templateName,dubbingSource;
	 private int templateCustomizeLevel,retryTimes;
	private File compressedFile;
	private String compressedSize,filePath,dubbing,orderId;
	/**
	 * Filled by loadDubbing with 1-based material positions, as strings, whose source matches a
	 * dubbing clip; passed to the editor on redo.
	 */
	private ArrayList<String> dubIndexList = new ArrayList<>();
	private ArrayList<String> dubbingSourceList = new ArrayList<>();
	/**
	 * Resource archive URL from the detail response; the redo handler derives the cached zip name
	 * and unzip folder from its last path segment.
	 */
	private  String resourceUrl;
	 private  File dubbingFile;
	private  String dubbingFilePath;
	private  String dubbingIndex;
	private TextView hintTv;
	private RelativeLayout alertLayout;
	private GoogleApiClient shareClient;
	private  int videoWidth,videoHeight;
	/**
	 * Shared by downloadVideo and downloadCover, so it holds whichever download task was started
	 * last.
	 */
	private FileDownloader.DownloadTask downloader;
	boolean autoPlay = true;
	private boolean canPlay = true;
	private TemplateGridAdapter templateAdapter;

	private GridView recommendGrid;
	private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> templates;
	private Handler mainHandler = new Handler();
	/**
	 * isTimeLine records which step-dialog variant is showing: true means the compressed copy is
	 * shared on confirm, false means the downloaded original.
	 */
	private boolean isSharing = false, isTimeLine;
	/**
	 * Local paths of the downloaded original and its cover; null means no download has been
	 * started, and the video path goes back to null when its download fails.
	 */
	private  String downloadedVideoPath;
	private  String downloadedCoverPath;
	/**
	 * Non-null only after a successful detail load; the click handlers treat null as not ready and
	 * do nothing.
	 */
	private  UserVideo.Result.UserVideoDTO videoDetail;
	private  ShareWxDialog stepDialog;
	private DeleteDialog redoDialog,confirmDialog;
	/**
	 * resolutionIndex is 1 for landscape or square templates and 2 for portrait, and is passed on
	 * under the key "reoslutionIndex"; resolutionIndexUser comes from the launch intent and sizes
	 * the player box.
	 */
	private int  resolutionIndex,resolutionIndexUser;
ArrayList<UserVideo.Result.UserVideoDTO.RenderTaskDtos> renderTasks;
	private long videoLength;
	/**
	 * 1 when the last tapped recommended template was a VIP template, else 0; the redo intent
	 * sends whatever value it holds at that moment.
	 */
	private  int vipTemplateFlag;

	DeleteDialog dialog;

	/**
	 * Delegates unchanged to the base implementation.
	 */
	@Override
	public FileInputStream openFileInput(String path) throws FileNotFoundException {
		return super.openFileInput(path);
	}

	/**
	 * Order matters: initViews reads the intent extras and finds the views that setListeners wires
	 * up, and markVideoRead and loadVideoDetail use the videoId and userId that initViews has just
	 * read. The three network requests are independent and may complete in any order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uservideodetail1);
		if(AppConstants.enableLog)Log.d(TAG,"Oncreate:");
		// On KitKat and later the status bar is made white with the light-status-bar flag set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			StatusBarUtil.setStatusBarColor(UserVideoDetailActivity.this, R.color.white);
			StatusBarUtil.applyStatusBarMode(UserVideoDetailActivity.this);		}
		// The QQ and WeChat SDK handles are created once here and used by every share path; the
		// WeChat app id is registered before any sendReq call.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
		AppUtils.requestStoragePermission(this);
		AppUtils.requestPermission(this, 0);

		videoScaleUtil = new VideoScaleUtil();
		initViews();
		setListeners();
		markVideoRead();
		loadRecommendList();
		loadVideoDetail();
		shareClient = new GoogleApiClient.Builder(UserVideoDetailActivity.this).addApi(AppIndexApi.API).build();

	}
	/**
	 * Fetches the template detail for mId and rebuilds dubIndexList and dubbingSourceList. Clips
	 * are read only when templateCustomizeLevel is 1, so loadVideoDetail stores that level before
	 * calling here. Matching against the metadata runs whenever metadata is present, but it adds
	 * nothing while the clip list is empty.
	 */
	private void loadDubbing(String mId ) {
		Log.d(TAG, "loadDubbing: ");
		if (TextUtils.isEmpty(mId)) {
			Log.d(TAG, "loadDubbing: mId is null");

		} else {
			String url = AppConstants.templateDetailUrl + mId;
			Log.d(TAG, "loadDubbing: url=" + url);
			HttpClient.getInstance(this).get(url, new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					Log.d(TAG, "onError: ");
				}

				@Override
				public void onResponse(Call call, String content) {
					Log.d(TAG, "onResponse: sucess ");
					TemplateDetail templateDetail = JsonUtils.fromJson(content, TemplateDetail.class);

					if (templateDetail != null) {
						if ("0000".equals(templateDetail.getCode())) {
							if (templateDetail.getResult() != null) {
								// Both lists are cleared first so that a reload through onRetry
								// does not append duplicates.
								dubbingSourceList.clear();
								dubIndexList.clear();
								dubbing = templateDetail.getResult().getDubbing();
								templateName = templateDetail.getResult().getName();
								if (templateCustomizeLevel==1){
									if (dubbing != null) {
										// Undoes a nested encoding: every backslash is dropped,
										// then a quoted array is unquoted. Example:
										// {"clips":"[{\"source\":\"a\"}]"} becomes
										// {"clips":[{"source":"a"}]}, which DubbingBean can parse.
										String string = dubbing.replace("\\", "").replace("\"[{", "[{").replace("}]\"", "}]");
										Log.d(TAG, "json: " + string);

										DubbingBean dubbingBean = JsonUtils.fromJson(string, DubbingBean.class);
										if (dubbingBean != null) {
											try {
												List<DubbingBean.ClipsBean> clips = dubbingBean.getClips();
												if (clips != null && clips.size() > 0) {
													for (int j = 0; j < clips.size(); j++) {
														dubbingSource = clips.get(j).getSource();
														dubbingSourceList.add(dubbingSource);
														Log.d(TAG, "doInBackground: source=" + dubbingSource);
													}
												}
												// The raw dubbing text, not the cleaned string, is
												// written to a timestamped file under
												// externalFilesDir. The redo handler passes this
												// path when the unzipped resource has no readable
												// dubbing.txt. fileNamePart keeps a title containing
												// '/' from adding directories.
												dubbingFile = new File(AppConstants.externalFilesDir+ "/" + fileNamePart(title)+"dubbing" + System.currentTimeMillis() + ".txt");
												Log.d(TAG, "dubbing file: "+AppConstants.externalFilesDir + "/" + title+"dubbing" + System.currentTimeMillis() + ".txt");
												if (!dubbingFile.exists()) {
													dubbingFile.createNewFile();
												}
												FileWriter fileWriter = new FileWriter(dubbingFile.getAbsoluteFile());
												BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
												bufferedWriter.write(dubbing);
												bufferedWriter.close();

												dubbingFilePath = dubbingFile.getAbsolutePath();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
								String dataSource = templateDetail.getResult().getMetadata();
								if (dataSource != null) {
									Log.d(TAG, "onPostExecute:metadata= " + dataSource);
									MetaData metaData = JsonUtils.fromJson(dataSource, MetaData.class);
									if (metaData != null) {
										ArrayList<MetaData.Material> materials = metaData.getMaterials();
										if (materials != null) {

											// For each material i whose source equals a clip
											// source, the 1-based position i+1 is added once,
											// because break stops at the first match. Example:
											// material sources [x, y, z] with clip sources [z]
											// give dubIndexList ["3"].
											for (int i = 0; i < materials.size(); i++) {
												String source = materials.get(i).getSource();
												if (source != null) {

													List<String> dubbingSourceList1 = dubbingSourceList;

													if (dubbingSourceList1 != null) {
														for (int j = 0; j < dubbingSourceList1.size(); j++) {

															String dubbingSource = dubbingSourceList1.get(j);

															Log.d(TAG, "doInBackground: source != null source=" + dubbingSource);

															if (dubbingSource.equals(source)) {
																	dubbingIndex = dubbingSource.substring(dubbingSource.length() - 1);

																	dubbingIndex = String.valueOf(i + 1);
																	dubIndexList.add(dubbingIndex);

																break;
															}
														}
														if (dubIndexList != null) {
															for (int k = 0; k < dubIndexList.size(); k++) {
																Log.d(TAG, "onClick: dubindex=" + dubIndexList.get(k));
															}

														} else {
															Log.d(TAG, "onClick:dubindexlist is null ");
														}
													} else {
														Log.d(TAG, "doInBackground: source==null");
													}
												}
											}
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
	 * Tells the server this order was viewed, sending AppConstants.userId and videoId as orderId;
	 * it is skipped when no user id is known. The reply is parsed, but no branch changes any
	 * state.
	 */
	private void markVideoRead(){
		if(!TextUtils.isEmpty(AppConstants.userId)){
			String url = AppConstants.setVideoReadUrl;
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("userId", AppConstants.userId);
			paramMap.put("orderId", videoId);
			HttpClient.getInstance(this).post(url, paramMap, new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {

				}

				@Override
				public void onResponse(Call call, String content) {
					if(AppConstants.enableLog)Log.d(TAG, "setVideoRead onSuccess:" + content);
					UpLoadSuccess dto = JsonUtils.fromJson(content, UpLoadSuccess.class);
					if (dto != null && dto.getDesc() != null) {
						if (!"0000".equals(dto.getCode())) {
							if("050004".equals(dto.getCode())){
							}
						} else {

						}
					}
				}
			});
		}
	}
	/**
	 * Closes the share sheet and any wait dialog left from a share that went to another app, which
	 * also clears isBusy, then resumes the player. paymentId is reset to "0" on every resume.
	 */
	protected void onResume() {
		super.onResume();
		paymentId = "0";
		dismissShareDialog();
		hideDownloadDialog();
		if(AppConstants.enableLog)Log.d(TAG, "onResume");
		playerView.resumePlay();
	}

	/**
	 * Ends the App Indexing view action and disconnects the client connected in onStart; playback
	 * stopped here is restarted by onStart only when needResume was set.
	 */
	protected void onStop() {
		super.onStop();
		AppIndexApi.appIndex.end(shareClient,createShareAction());
		if(AppConstants.enableLog)Log.d(TAG, "onStop");
		playerView.stopPlay();
		shareClient.disconnect();
	}
	@Override protected void onDestroy() {
		super.onDestroy();
		if(AppConstants.enableLog)Log.d(TAG, "onDestroy");
		playerView.release();

	}
	/**
	 * The client is connected before the indexing start call, and start and end are given the same
	 * action built by createShareAction.
	 */
	protected void onStart() {
		super.onStart();
		shareClient.connect();
		if(AppConstants.enableLog)Log.d(TAG, "onStart");
		if(needResume) {
			playerView.startPlay();
			needResume = false;
		}
		AppIndexApi.appIndex.start(shareClient,createShareAction());
	}

	/**
	 * templates and its adapter are created here, before loadRecommendList is called, because that
	 * method's callbacks clear and refill this same list.
	 */
	private void setListeners(){

		templates = new ArrayList<>();
		templateAdapter = new TemplateGridAdapter(this,templates);
		recommendGrid.setAdapter(templateAdapter);

		recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// resolutionIndex is derived from the template's "W*H" metadata. Example:
				// "720*1280" has width 720 below height 1280, so it gives 2; "1280*720" or
				// "720*720" gives 1. Missing metadata or a missing resolution gives 1. Both sides
				// of '*' must be integers for the parse to succeed.
				TemplateData.ResultBean.TemplateDTOsBean dto =templates.get(position);
				Intent retestIntent = new Intent(UserVideoDetailActivity.this, TemplateDetailActivity.class);

				if(dto.getIs_vip_template() == 1){
					vipTemplateFlag = 1;
				}else{
					vipTemplateFlag = 0;
				}

				String metadataIn = dto.getMetadata();
				if (metadataIn != null) {
					MetaData metaData = JsonUtils.fromJson(metadataIn, MetaData.class);
					if (metaData != null) {
						String reso = metaData.getResolution();
						if (reso != null) {
							Log.d(TAG, "metadata onResponse:reoslution= " + reso);
							String width = reso.substring(0, reso.indexOf("*"));
							String height = reso.substring(reso.indexOf("*") + 1, reso.length());
							int width1 = Integer.parseInt(width);
							int height1 = Integer.parseInt(height);
							if (width1 > height1 || width1 == height1) {
								resolutionIndex = 1;
							} else if (width1 <= height1) {
								resolutionIndex = 2;
							}

						} else {
							resolutionIndex = 1;
						}
					} else {
						resolutionIndex = 1;
					}
				}else{
					resolutionIndex = 1;
				}

				retestIntent.putExtra("id",dto.getId());
				retestIntent.putExtra("cover",dto.getCover());
				retestIntent.putExtra("title",dto.getTitle());
				retestIntent.putExtra("desc",dto.getDescription());
				retestIntent.putExtra("from",2);
				retestIntent.putExtra("tags",dto.getTags());
				retestIntent.putExtra("reoslutionIndex",resolutionIndex);
				retestIntent.putExtra("is_vip_template",vipTemplateFlag);
				retestIntent.putExtra("scene",5);

				startActivity(retestIntent);
				// Playback restarts in onStart when this activity returns to the front.
				needResume = true;
			}
		});



		satisfactionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirmDialog();
			}
		});
		alertVideoTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRedoDialog();
			}
		});
		// This handler does not share directly: saveVideo opens the download screen for the video
		// URL. It does nothing while busy or before the detail has loaded.
		shareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
					Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
					return ;
				}
				if(isBusy||videoDetail == null){
					return;
				}
				if(playerView.isPlaying())playerView.pause();
				saveVideo();
			}
		});
		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
					Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
					return ;
				}
				if(isBusy)return;
				if(TextUtils.isEmpty(videoUrl)){
					return ;
				}
				if(playerView.isPlaying())playerView.pause();

				// The file is named after the order id in videosDir; DownloadToFileTask skips the
				// download when that file already exists.
				String path = AppConstants.videosDir +fileNamePart(videoId) + ".mp4";
				saveVideoTask = new DownloadToFileTask(path);
				saveVideoTask.execute(videoUrl);
			}
		});


		// One-tap WeChat forward: a worker thread reads the remote Content-Length, and the handler
		// below picks a path on the main thread from that size.
		shareToWxTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick:是否不再提示 "+AppConstants.noMorePrompt);

				if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
					Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
					return ;
				}
				if(isBusy)return;
				if(TextUtils.isEmpty(videoUrl)){
					return ;
				}
				if(playerView.isPlaying())playerView.pause();

				//获取视频大小
				Thread sizeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("UserVideoDetailActivity", "getFileSize:try ");
							// The GET asks for identity encoding so that Content-Length is the raw
							// file size. Only status 200 reports a size; any other status or
							// exception ends in an empty message 0.
							URL url = new URL(videoUrl);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setConnectTimeout(5 * 1000);
							//设置请求方式为GEt请求
							connection.setRequestMethod("GET");
							connection.setRequestProperty("Accept-Encoding", "identity");

							connection.setRequestProperty("Referer", videoUrl);
							Log.d(TAG, "run:mp4Url= " + videoUrl);
							connection.setRequestProperty("Charset", "UTF-8");
							connection.setRequestProperty("Connection", "Keep-Alive");

							connection.setRequestProperty("User-Agent", " Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36");

							connection.connect();
							//获取返回码判断是否请求成功
							if (connection.getResponseCode() == 200) {
								//获取视频文件的大小
								long videoFileSize = connection.getContentLength();
								// getContentLength returns -1 when the server sends no length, and
								// that value falls into the under-1-MiB branch below.
								Log.d("UserVideoDetailActivity", "getFileSize: "+videoFileSize);
								Message message = new Message();
								message.what = 10090;
								message.obj = videoFileSize;
								downloadHandler.sendMessage(message);
								return;

							}

						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.getStackTrace();
						}
						downloadHandler.sendEmptyMessage(0);
					}
				});
				// The handler is assigned before sizeThread.start(), so the field is set by the
				// time the thread posts. Only what 10090 carries a size; any other message shows
				// the network toast.
				downloadHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what != 10090) {
							Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
							return;
						}
						videoLength= (long) msg.obj;
						videoLengthText = FileSizeUtils.formatSize(videoLength);
						Log.d(TAG, "onClick: videolength="+videoLengthText);
						// 1024*1024 is 1,048,576 bytes. Below it, the original is shared at once
						// or after the step dialog. At or above it, a duration over 15 only shows
						// a toast, and shorter videos are downloaded and compressed. duration is
						// -1 when the intent lacks it, which counts as short.
						if(videoLength<1024*1024){
							if (AppConstants.noMorePrompt){
								share(true);

								} else {
								showStepDialog(false);
								}

						}else if(videoLength>1024*1024 || videoLength == 1024*1024) {
							if (duration > 15) {
								Toast.makeText(UserVideoDetailActivity.this, "用户视频过大,只能保存在本地", Toast.LENGTH_SHORT).show();
							}else {
								String path = AppConstants.videosDir + fileNamePart(videoId) + ".mp4";
								compressSaveTask = new DownloadForCompressTask(path);
								compressSaveTask.execute(videoUrl);
								}

							}
					}
				};
				sizeThread.start();
				Log.d(TAG, "setEventListener点击一键转发: " + videoUrl);

			}
		});

	}
	/**
	 * The dialog is built once and reused. value is stored in isTimeLine because the confirm
	 * listener created on first use reads the field, not the argument, so later calls with a
	 * different value still take effect. The checkbox writes AppConstants.noMorePrompt, which
	 * callers check to skip this dialog.
	 */
	private void showStepDialog(boolean value) {
		isTimeLine = value;
		if(stepDialog == null) {
			stepDialog = new ShareWxDialog(this);
			stepDialog.setTitleText("转发步骤");
			stepDialog.setSaveText("确定");
			stepDialog.setNoSaveText("取消");

			stepDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {

				}
			});
			stepDialog.setSaveClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stepDialog.dismiss();
					if (isTimeLine) {
						share(false);
					 } else {
						share(true);
						}
				}
			});
			stepDialog.setNoSaveClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					stepDialog.dismiss();
				}
			});
			stepDialog.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						AppConstants.noMorePrompt = true;
						Log.d(TAG, "onCheckedChanged: "+b);

					} else {
						AppConstants.noMorePrompt = false;
						Log.d(TAG, "onCheckedChanged:else "+b);
					}
				}
			});

		}
		stepDialog.show();
	}
	/**
	 * isFriend true sends the downloaded original, and false sends compressedPath, which
	 * showCompose must already have produced. Both branches start the cover download if it has not
	 * been started, but neither waits for it to finish.
	 */
	public void share(boolean isFriend) {
		if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
			Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
			return ;
		}
		// After a download, hideDownloadDialog has already cleared isBusy before the listener
		// calls back in here, so the re-entry passes this check.
		if(isBusy||videoDetail == null){
			return;
		}
		if(playerView.isPlaying())playerView.pause();
		Log.d(TAG, "share:isTimeLine= " + isFriend);

		if (isFriend) {
			if (downloadedCoverPath == null) {
				downloadCover();
			}
			// The video is shared once it is in: downloadVideo comes back here when it is done.
			if (downloadedVideoPath == null) {
				downloadVideo();
				return;
			}
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(UserVideoDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {


				Log.d(TAG, "share: downpat="+downloadedVideoPath);
				Log.d(TAG, "share:imgedownpath= " + downloadedVideoPath);
				// The WeChat app is launched right after WxShareUtils.shareVideo has been handed
				// the video and cover paths.
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
				WxShareUtils.shareVideo(downloadedVideoPath,downloadedCoverPath);
				startActivity(intent);

			}
		} else {
			if (downloadedCoverPath == null) {
				downloadCover();
			}
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(UserVideoDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			} else {
				Log.d(TAG, "share: mCurrPlayPth=" + compressedPath);
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
				WxShareUtils.shareVideo(compressedPath,downloadedCoverPath);

				startActivity(intent);


			}
		}
	}

	/**
	 * Reads the launch extras, fills the header and labels, and sizes the player.
	 * resolutionIndexUser 2 gives a portrait box of 238x423 dp; any other value keeps the width
	 * and sets the height to 211 dp.
	 */
	private void initViews(){

		playerView = (TXPlayerView)findViewById(R.id.tx_player_view);
		playerView.setOnRetryListener(this);

		shareTv = (TextView)findViewById(R.id.toshare_tv);
		saveTv = (TextView)findViewById(R.id.save_tv);

		authorTv = (TextView)findViewById(R.id.author_tv);
		priceTv = (TextView)findViewById(R.id.price_tv);
		titleTv = (TextView)findViewById(R.id.title_tv);
		orderTv = (TextView)findViewById(R.id.order_tv);
		satisfactionTv = (TextView)findViewById(R.id.sure_satisfaction);
		alertVideoTv = (TextView)findViewById(R.id.alert_video);
		hintTv = (TextView)findViewById(R.id.texttip);

		shareSaveLayout = (LinearLayout) findViewById(R.id.share_save_layout);
		alertLayout = (RelativeLayout)findViewById(R.id.alert_layout);

		titleHeader = (TitleHeaderView)findViewById(R.id.title_layout);
		titleHeader.setTitle("作品详情");
		titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
		titleHeader.setViewClickListener(this);
		titleHeader.setMenuText("");
		titleHeader.setMuenuEnable(false);

		recommendGrid = (GridView)findViewById(R.id.recommd_gv);
		recommendGrid.setFocusable(false);

		saveTv.setText("压缩保存");
		saveTv.setVisibility(View.GONE);

		shareToWxTv = (TextView) findViewById(R.id.shareto_wx);

		Intent intent = getIntent();
		if(intent!=null){
			videoId = intent.getStringExtra("id");
			msgId = intent.getStringExtra("msgId");
			userId = intent.getStringExtra("userId");
			title = intent.getStringExtra("title");
			tags = intent.getStringExtra("tags");
			resolutionIndexUser = intent.getIntExtra("reoslutionIndexUser", 1);
			retryTimes = intent.getIntExtra("retrytime", 0);
			 Log.d(TAG, "retrytimeretrytime=: "+retryTimes);

			orderTv.setText(videoId);
			duration = intent.getIntExtra("duration", -1);
			Log.d(TAG, "initView:duration= " + duration);

			// The user name lookup runs off the main thread, and the label update is posted back
			// through mainHandler; author stays null until then.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String userName = UserManager.getInstance(UserVideoDetailActivity.this).getUserName();
					if(AppConstants.enableLog)Log.d(TAG, "name="+userName);
					if (userName != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								author = userName;
								authorTv.setText("作者：" + userName);
							}
						});
					}
				}
			}).start();

			// The originating message is marked read only when the activity was opened with a
			// msgId.
			if(!TextUtils.isEmpty(msgId)){
				markMsgRead();
			}
		}
		Log.d(TAG, "reoslution : "+resolutionIndexUser );

		ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();

		if (resolutionIndexUser == 2) {
			layoutParams.height = dpToPx(this, 423);
			layoutParams.width =  dpToPx(this, 238);

			playerView.setLayoutParams(layoutParams);
		} else {
			layoutParams.height = dpToPx(this, 211);
			playerView.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Rounds to the nearest pixel. Example: 423 dp at density 2.0 gives 846.0, plus 0.5 is 846.5,
	 * truncated to 846; 211 dp at density 1.5 gives 316.5 + 0.5 = 317.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Replaces '/' and the platform separator with '_' so that a title or id cannot add directory
	 * levels to a built path. Example: "a/b" becomes "a_b". Null stays null, and string
	 * concatenation then writes it as "null".
	 */
	private static String fileNamePart(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace(File.separatorChar, '_');
	}

	/**
	 * Posts userId, msgId and payFirst=1; the response is only logged.
	 */
	private void markMsgRead(){
		if(!TextUtils.isEmpty(AppConstants.userId)){
			String url = AppConstants.setMsgReadUrl;
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("userId", AppConstants.userId);
			paramMap.put("msgId", msgId);
			paramMap.put("payFirst", "1");
			HttpClient.getInstance(this).post(url, paramMap, new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {

				}

				@Override
				public void onResponse(Call call, String content) {
					if(AppConstants.enableLog)Log.d(TAG, "setMsgRead onSuccess:" + content);
				}
			});
		}
	}

	/**
	 * The dialog object is reused, but its message and both listeners are set again on every call.
	 * The VIP wording is used when vipId is non-empty and the current time lies strictly between
	 * vipStartTime and vipEndTime.
	 */
	private void showRedoDialog(){

		if(redoDialog==null){
			redoDialog = new DeleteDialog(this);
		}
		long currentTime = System.currentTimeMillis();

		if (!TextUtils.isEmpty(AppConstants.vipId) && currentTime > AppConstants.vipStartTime && currentTime <AppConstants.vipEndTime) {
			redoDialog.setMessage("尊敬的VIP用户，修改后的作品将覆盖原作品，您确定要修改吗？");
		}else{
			redoDialog.setMessage("您可以免费修改1次作品喔~");
		}
		redoDialog.setLeftButtonText("取消");
		redoDialog.setRightButtonText("确定");
		redoDialog.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redoDialog.dismiss();
			}
		});
		redoDialog.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redoDialog.dismiss();
				if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
					Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
					return ;
				}
				if (videoDetail ==null){

						Log.d(TAG, "onClick: mdetail==null");
					return;

				}
				if(isBusy)return ;
				if(playerView.isPlaying())playerView.pause();
				// The editor gets this order's template id, names, dubbing data and metadata so
				// that it can rebuild the work; this activity finishes after starting it.
				Intent intent = new Intent(UserVideoDetailActivity.this, ViedoMakeActivity.class);
				intent.putExtra("id", videoDto.getTemplate_id());
				String coverpath = videoDto.getCover();
				String title = videoDto.getTitle();
				String price = videoDto.getPrice();
				intent.putExtra("cover", coverpath);
				intent.putExtra("title", title);
				intent.putExtra("price", price);
				intent.putExtra("uservideoname",videoDto.getName());
				Log.d(TAG, "onClick:name " + videoDto.getName());
				intent.putExtra("orderId",orderId );
				intent.putExtra("flag", 1);
				intent.putExtra("from", 0);
				intent.putExtra("name", templateName);
				intent.putExtra("is_vip_template", vipTemplateFlag);
				intent.putExtra("mCustomizeLlevel", videoDto.getTemplateCustomizeLevel());

				// Names come from the last path segment of resourceUrl. Example: ".../pack.zip"
				// gives the zip cacheDir+"pack.zip" and the folder cacheDir+"pack". resourceUrl
				// must be set and must have a '.' after its last '/'. A failed unzip is only
				// logged, and the intent still points at the folder.
				String director = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1, resourceUrl.lastIndexOf("."));
				String path1 = AppConstants.cacheDir +director;
				String director1 = resourceUrl.substring(resourceUrl.lastIndexOf("/") + 1);
				String path = AppConstants.cacheDir + director1;
				try {
					Log.d(TAG, "onClick:decompress ");
					ZipUtils.unzip(path,path1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("uploadtxtpath", path1 + "/upload.txt");
				String dubbingpath = path1 + "/dubbing.txt";
				Log.d(TAG, "onClick:dto= " + videoDto.getTemplateCustomizeLevel());
				// A readable dubbing.txt from the unzipped resource takes priority. Only when it
				// cannot be read and the level is 1 are the server dubbing text and the file saved
				// by loadDubbing passed instead.
				if (dubbingpath != null) {
					byte[] bytes = ChannelUtils.readBytes(dubbingpath);
					if (bytes != null) {
						String zipDubbing = new String(bytes);
						Log.d(TAG, "onClick: zip dubbing =" + zipDubbing);

						File dubbingFile = new File(dubbingpath);
						Log.d(TAG, "onClick:getTemplateCustomizeLevel= " + videoDto.getTemplateCustomizeLevel());

						intent.putStringArrayListExtra("dubIndex", dubIndexList);
						if (dubIndexList != null) {
							for (int k = 0; k < dubIndexList.size(); k++) {
								Log.d(TAG, "onClick: dubindex2=" + dubIndexList.get(k));
							}

						} else {
							Log.d(TAG, "onClick:dubindexlist is null ");
						}
						Log.d(TAG, "onClick dubbing: " + zipDubbing);

						intent.putExtra("dubbingpath", dubbingFile.getAbsolutePath());
						intent.putExtra("dubbing", zipDubbing);
					} else if (videoDto.getTemplateCustomizeLevel()==1) {
						Log.d(TAG, "onClick: zip 无dubbing ");
						intent.putExtra("dubIndex", dubIndexList);
						if (dubIndexList != null) {
							for (int k = 0; k < dubIndexList.size(); k++) {
								Log.d(TAG, "onClick: dubindex3=" + dubIndexList.get(k));
							}

						} else {
							Log.d(TAG, "onClick:dubindexlist3 is null ");
						}
						intent.putExtra("dubbing", dubbing);
						intent.putExtra("dubbingpath", dubbingFilePath);
					}
				}else{
					Log.d(TAG, "onClick: dubbpath==null");
				}

				intent.putExtra("defaultdubbing", dubbing);
				Log.d(TAG, "onClick: dubbing=="+dubbing);

				// Same W*H rule as the template grid, but applied to this order's metadata; it
				// starts at 0 and stays 0 only when the metadata does not parse.
				int resolutionIndex = 0;
				String dataSource = videoDto.getMetadata();
				String newmaterials = null;
				if (dataSource != null) {
					MetaData metaData = JsonUtils.fromJson(dataSource, MetaData.class);
					if (metaData != null) {
						String reso = metaData.getResolution();
						if (reso != null) {
							Log.d(TAG, "metadata onResponse:reoslution= " + reso);
							String width = reso.substring(0, reso.indexOf("*"));
							String height = reso.substring(reso.indexOf("*") + 1, reso.length());
							int width1 = Integer.parseInt(width);
							int height1 = Integer.parseInt(height);
							if (width1 > height1 || width1 == height1) {
								resolutionIndex = 1;
							} else if (width1 <= height1) {
								resolutionIndex = 2;
							}

						} else {
							resolutionIndex = 1;
						}
						if (metaData.getNewmaterials() != null) {
							newmaterials = metaData.getNewmaterials();
						}
						String mUploadName = metaData.getName();
						try {
							// The order metadata is written to a timestamped file and its path
							// passed as "filepath"; after an IOException, filePath keeps whatever
							// value it held before.
							File file = new File(AppConstants.externalFilesDir + "/" + fileNamePart(mUploadName) + System.currentTimeMillis() + ".txt");
							Log.d(TAG, "redo file: "+AppConstants.externalFilesDir + "/" + mUploadName + System.currentTimeMillis() + ".txt");
							if (!file.exists()) {
								file.createNewFile();
							}
							FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
							BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
							bufferedWriter.write(dataSource);
							bufferedWriter.close();
							filePath = file.getAbsolutePath();

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					intent.putExtra("reoslutionIndex", resolutionIndex);
					intent.putExtra("newmaterials", newmaterials);

					intent.putExtra("metadata", dataSource);
					intent.putExtra("filepath",filePath);

					startActivity(intent);
					finish();
				}else {

					// Without metadata the editor is not opened and this activity stays.
					Toast.makeText(UserVideoDetailActivity.this,"没有配置模板文本~",Toast.LENGTH_SHORT).show();
				}

			}
		});
		if(!redoDialog.isShowing()) {
			redoDialog.show();
		}
	}

	/**
	 * Same reuse pattern as showRedoDialog. The confirm button checks network, loaded detail and
	 * busy state before dismissing, so the dialog stays open when a check fails.
	 */
	private  void showConfirmDialog(){
		if(confirmDialog==null){
			confirmDialog = new DeleteDialog(this);
		}
		confirmDialog.setMessage("确认满意后，您将可以保存和分享此作品，但不能再进行修改了喔~");
		confirmDialog.setLeftButtonText("取消");
		confirmDialog.setRightButtonText("确定");
		confirmDialog.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
					Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
					return ;
				}

				if (videoDetail ==null){

					Log.d(TAG, "onClick: mdetail==null");
					return;

				}
				if(isBusy)return;
				if(playerView.isPlaying())playerView.pause();
				confirmDialog.dismiss();


				confirmVideo();
			}
		});
		if(!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}
	/**
	 * Confirms the order using the id of the first render task. With no render tasks the id stays
	 * null, and concatenation puts the text "null" into the query. Only a reply with code "0000"
	 * and the expected desc swaps the confirm/redo bar for the share bar and enables the title
	 * menu; any other reply changes nothing.
	 */
	private void confirmVideo(){
		if (!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
			Toast.makeText(UserVideoDetailActivity.this, "网络异常~", Toast.LENGTH_SHORT).show();
		} else {

			String res_renderDetailId = null;

			ArrayList<UserVideo.Result.UserVideoDTO.RenderTaskDtos> renderTaskDtos = videoDto.getRenderTaskDtos();
			if (renderTaskDtos != null) {
				if (renderTaskDtos.size() > 0) {
					res_renderDetailId = renderTaskDtos.get(0).getId();
					Log.d(TAG, "confimVideo:renderId= " + res_renderDetailId);
					Log.d(TAG, "confimVideo: mid=" + videoId);
					Log.d(TAG, "confimVideo: orderid===" + orderId);

				}
			}

			String url = AppConstants.confirmUrl + AppConstants.userId + "&orderId=" + orderId + "&renderDetailId=" + res_renderDetailId;
			Log.d(TAG, "confimVideo:url= " + url);
			HttpClient.getInstance(UserVideoDetailActivity.this).get(url, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					Toast.makeText(UserVideoDetailActivity.this, "数据异常，请联系客服处理", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "onError:接口校验失败 ");
				}

				@Override
				public void onResponse(Call call, String content) {
					Log.d(TAG, "confimVideo: content" + content);
					ConfirmBean confirmBean = JsonUtils.fromJson(content, ConfirmBean.class);
					if (confirmBean != null) {
						String code = confirmBean.getCode();
						String desc = confirmBean.getDesc();

						if (code.equals("0000") && desc.equals("成功")) {
							alertLayout.setVisibility(View.GONE);
							shareSaveLayout.setVisibility(View.VISIBLE);
							titleHeader.setShareImage();

							titleHeader.setMuenuEnable(true);
							titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));

						}

					}
				}
			});

		}
	}
	/**
	 * Builds the App Indexing view action that onStart passes to start and onStop passes to end.
	 */
	public AppIndexAction createShareAction(){
		AppIndexThing thing = new AppIndexThing.Builder()
				.setName("UserVideoDetailActivity Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new AppIndexAction.Builder("http://schema.org/ViewAction").setObject(thing).setActionStatus("http://schema.org/CompletedActionStatus").build();
	}
	/**
	 * Created once as a full-width sheet at the bottom; choices come back through onShareSelected
	 * and closing through onShareDismiss.
	 */
	private void showShareDialog(){
		if(shareDialog == null){
			shareDialog = new ShareDialog(this,R.style.TransparentDialog);
			shareDialog.setShareListener(this);
			shareDialog.setCanceledOnTouchOutside(false);
			shareDialog.setCancelable(true);
			Window mWindow = shareDialog.getWindow();
			mWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			shareDialog.getWindow().setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mWindow.setAttributes(lp);
		}
		shareDialog.show();
	}
	private void showCompressDialog() {
		if (compressDialog == null) {
			compressDialog = new VideoCompressDialog(this);
		}
		compressDialog.show();
	}
	 /**
	  * Reads the downloaded file's dimensions and targets 20% of each side, rounded up to even.
	  * Example: 1080x1920 gives 216x384; 405x720 gives 81x144, which becomes 82x144. The output is
	  * the input name plus "3" in videosDir, so "12.mp4" maps to "123.mp4". The input file name
	  * must contain ".mp4".
	  */
	 private void showCompose(String path) {
		Log.d(TAG, "showCompose下载的原视频地址= "+ path);
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		retr.setDataSource(path);
		String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		videoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)); // 宽
		videoHeight = Integer.parseInt(height); // 高
		int compressedWidth = (int)(videoWidth*0.2);
		int compressedHeight = (int)(videoHeight*0.2);

		String filename = new File(path).getName();
		String namewithouext = filename.substring(0, filename.indexOf(".mp4"));
		compressedPath = AppConstants.videosDir +namewithouext + "3" + ".mp4";
		compressedFile = new File(compressedPath);
		// An existing compressed file is kept and shared as it is.
		if (compressedFile.exists()) {
			Log.d(TAG, "mCompress initEvent:mCurrPlayPth= "+compressedPath);
			hideDownloadDialog();
			shareCompressed();
			} else {
		    // Odd results are bumped up by one so that both output dimensions are even.
		    if (compressedWidth % 2 != 0) {
				compressedWidth += 1;
			}
			if (compressedHeight % 2 != 0) {
				compressedHeight += 1;
			}
			if(AppConstants.enableLog)Log.d(TAG,  "compressed w*H:" + compressedWidth + "*" + compressedHeight);
		    String cmdorginall = getResources().getString(R.string.videosizecmd);
			// The command template from resources is filled with the input path, width, height and
			// output path, in that order.
			String 	cmdstr = String.format(cmdorginall, path, compressedWidth, compressedHeight, compressedPath);

			if(!TextUtils.isEmpty(cmdstr)){
				compressTask = new CompressVideoTask();
				compressTask.execute(cmdstr);
			}

		}
	}

	/**
	 * Hands the video URL, id and title to the download screen, with a slide-in animation;
	 * autoPlay is cleared first.
	 */
	private void saveVideo(){
		autoPlay = false;
		if(!TextUtils.isEmpty(videoUrl)){
			Intent detailIntent = new Intent(UserVideoDetailActivity.this,DownLoadingFileActivtiy.class);

			detailIntent.putExtra("path",videoUrl);
			detailIntent.putExtra("id",videoId);
			detailIntent.putExtra("tilte",title);
			startActivity(detailIntent);
			this.overridePendingTransition(R.anim.loadfile,0);
		}
	}

	 /**
	  * The target path is assigned before the download starts. On success the media scanner is
	  * told about the file and share(true) runs again to send it; on failure the path is reset to
	  * null so that the next tap downloads again.
	  */
	 private void downloadVideo() {
		if (!TextUtils.isEmpty(videoUrl)) {
			downloadedVideoPath = AppConstants.videosDir + fileNamePart(title) + fileNamePart(videoId) + ".mp4";
			Log.d(TAG, "download:download= " + downloadedVideoPath);
			downloader = new FileDownloader.DownloadTask(downloadedVideoPath, new DownloadListener() {

				@Override
				public void onSuccess(int progress, String result) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(downloadedVideoPath)));
					sendBroadcast(intent);
					hideDownloadDialog();
					share(true);
				}

				@Override
				public void onStart() {
					showDownloadDialog();
				}

				@Override
				public void onProgress(int progress, int max) {
					super.onProgress(progress, max);
				}

				@Override
				public void onCancel() {
					canPlay = false;
				}

				@Override
				public void onFailure(int progress, String path, Throwable e) {
					downloadedVideoPath = null;
					hideDownloadDialog();
					Toast.makeText(UserVideoDetailActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				}

			});
			downloader.execute(videoUrl);

		}
	}

	/**
	 * Saves the cover into filesDir and notifies the media scanner on success. A failed download
	 * leaves downloadedCoverPath set, so share does not start it again.
	 */
	private void downloadCover() {
		if (!TextUtils.isEmpty(videoDetail.getCover())) {
			downloadedCoverPath = AppConstants.filesDir + fileNamePart(title) + fileNamePart(videoId) + ".png";

			Log.d(TAG, "download:downloadImage= " + downloadedCoverPath);

			downloader = new FileDownloader.DownloadTask(downloadedCoverPath, new DownloadListener() {

				@Override
				public void onSuccess(int progress, String result) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

					intent.setData(Uri.fromFile(new File(downloadedCoverPath)));

					sendBroadcast(intent);
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onProgress(int progress, int max) {
					super.onProgress(progress, max);
				}


				@Override
				public void onCancel() {
					canPlay = false;
				}

				@Override
				public void onFailure(int progress, String path, Throwable e) {

				}

			});
			downloader.execute(videoDetail.getCover());

		}
	}

	/**
	 * Requests the order detail. On code "0000" it fills the shared fields, chooses which action
	 * bar to show, starts the dubbing and resource loads, and starts or offers playback. Code
	 * "050004" shows the server's desc and disables actions. The request is skipped when videoId
	 * or userId is empty.
	 */
	private void loadVideoDetail(){
		if(TextUtils.isEmpty(videoId)||TextUtils.isEmpty(userId))return;
		String url = AppConstants.userVideoDetailUrl +userId+"&orderId="+videoId ;

		Log.d(TAG, "GETUSERVIDEODETAILURL :"+url);
		HttpClient.getInstance(this).get(url, new StringCallback() {

			@Override
			public void onBefore(Request request) {

				super.onBefore(request);
				// The spinner is shown only while the activity is neither destroyed nor finishing.
				if (!UserVideoDetailActivity.this.isDestroyed() && !UserVideoDetailActivity.this.isFinishing()) {
					playerView.showLoading();
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				playerView.hideLoading();
				playerView.showPlayButton();
			}

			@Override
			public void onResponse(Call call, String content) {
				UserVideoDetail dto = JsonUtils.fromJson(content, UserVideoDetail.class);
				// Code "050004" disables every action button and the menu, and hides the order and
				// author labels; the server's desc is shown as it is.
				if (dto != null && "050004".equals(dto.getCode())) {
					Toast.makeText(UserVideoDetailActivity.this, dto.getDesc(), Toast.LENGTH_SHORT).show();
					Log.d(TAG, "onResponse:detail.getDesc() =" + dto.getDesc());
					satisfactionTv.setEnabled(false);
					alertVideoTv.setEnabled(false);
					shareTv.setEnabled(false);
					saveTv.setEnabled(false);
					playerView.hideLoading();
					playerView.showPlayButton();
					titleHeader.setMuenuEnable(false);
					orderTv.setVisibility(View.INVISIBLE);

					authorTv.setVisibility(View.INVISIBLE);

				}else{

					// A "0000" reply re-enables the buttons that an earlier "050004" reply may
					// have disabled.
					if (dto != null && "0000".equals(dto.getCode())){
						satisfactionTv.setEnabled(true);
						alertVideoTv.setEnabled(true);
						saveTv.setEnabled(true);
						shareTv.setEnabled(true);
						titleHeader.setMuenuEnable(true);
					}
					if(dto !=null && "0000".equals(dto.getCode())){
						if(dto.getResult()!=null){
							videoDto = dto.getResult().getUserVideoDTO();
							if(videoDto !=null){
								videoDetail = videoDto;
								// Price arrives as an integer string in hundredths. Example: "990"
								// gives 9.9 and is shown as "9.9元"; "0" shows the free label.
								price = Integer.parseInt(videoDto.getPrice())/100f;
								if(AppConstants.enableLog)Log.d(TAG, "price:"+price);
								paymentId = videoDto.getPayment_id();
								orderId = videoDto.getId();
								Log.d(TAG, "confimVideo onResponse: " + orderId);

								orderTv.setText("订单号:"+videoDto.getId());
								templateId = videoDto.getTemplate_id();
								// templateCustomizeLevel is stored before loadDubbing is called
								// because loadDubbing's response reads it.
								templateCustomizeLevel = videoDto.getTemplateCustomizeLevel();

								loadDubbing(templateId);
								 // The server's remaining-retry count replaces the value from the
								 // intent and must be a numeric string.
								 retryTimes = Integer.parseInt(videoDto.getRetryTimeLeft());

								renderTasks = videoDto.getRenderTaskDtos();
								// For a VIP user (vipId non-null and the time within start..end,
								// inclusive), the share bar shows only when there are no render
								// tasks. For other users it shows when there are no render tasks
								// or retryTimes is 0; otherwise the confirm/redo bar shows.
								long currentTime = System.currentTimeMillis();

								if (AppConstants.vipId != null && currentTime >= AppConstants.vipStartTime && currentTime <= AppConstants.vipEndTime) {
									if (renderTasks ==null || renderTasks.isEmpty()){
										Log.d(TAG, "onResponse: renderTaskDtos == null");
										alertLayout.setVisibility(View.GONE);
										shareSaveLayout.setVisibility(View.VISIBLE);
										titleHeader.setShareImage();

										titleHeader.setMuenuEnable(true);
										titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));

									}else{
										Log.d(TAG, "onResponse: 确认满意");
										alertLayout.setVisibility(View.VISIBLE);
										shareSaveLayout.setVisibility(View.GONE);
										titleHeader.setMenuText("");
										titleHeader.setMuenuEnable(false);
										hintTv.setText("点击确认满意后可进行分享和保存啦，点击我要修改后可进行作品修改");

									}
								}else {
									if (renderTasks == null || renderTasks.isEmpty()) {
										alertLayout.setVisibility(View.GONE);
										shareSaveLayout.setVisibility(View.VISIBLE);

										titleHeader.setShareImage();

										titleHeader.setMuenuEnable(true);
										titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));

									} else{
										if (retryTimes == 0){
											alertLayout.setVisibility(View.GONE);
											shareSaveLayout.setVisibility(View.VISIBLE);
											titleHeader.setShareImage();

											titleHeader.setMuenuEnable(true);
											titleHeader.setMenuTextColor(getResources().getColor(R.color.yellow));

										}else{
											alertLayout.setVisibility(View.VISIBLE);
											shareSaveLayout.setVisibility(View.GONE);
											titleHeader.setMenuText("");
											titleHeader.setMuenuEnable(false);
											hintTv.setText("点击确认满意后可进行分享和保存啦，点击我要修改后可进行作品修改");

										}

									}

								}
								resourceUrl = videoDto.getResource();
								Log.d(TAG, "onClick:resource= "+resourceUrl);
								String directory = AppConstants.cacheDir;

								// Fetches and unpacks the resource archive into cacheDir in the
								// background; the redo handler later unzips from the same cache
								// location.
								ResourceUnzipTask task = new ResourceUnzipTask(resourceUrl, directory, UserVideoDetailActivity.this);
								task.execute();
								videoDto.getIs_vip_template();

								titleTv.setText(videoDto.getName());
								title = videoDto.getTitle();
								if(price == 0){
									priceTv.setText("免费");
								}else{
									priceTv.setText(price+"元");
								}
								// The cover is cached by order id for QQ sharing and is downloaded
								// only when that file is missing.
								coverPath = AppConstants.filesDir+fileNamePart(videoDetail.getId())+".png";
								File coverFile = new File(coverPath);
								if(!coverFile.exists()){
									String[] prms = new String[]{videoDetail.getCover()};
									new AsyncTasks.ImageDownloadTask(coverPath).execute(prms);
								}
								// videoUrl is empty on the first load, so the else branch parses
								// it; after a retry it is already set.
								if (!TextUtils.isEmpty(videoUrl)) {
									if (autoPlayWifi) {
										playerView.hidePlayButton();
										playerView.startPlay();
									} else {
										playerView.hideLoading();
										playerView.showPlayButton();
									}
								} else {
									Log.d(TAG, "mp4 url:dto.getUrl()= "+videoDto.getUrl());
									JSONObject json = null;
									try {
										// getUrl() holds a JSON object, and the playable URL is
										// read from its key "1"; a parse error leaves videoUrl
										// unchanged.
										json = new JSONObject(videoDto.getUrl());
										videoUrl = json.getString("1");
									} catch (Exception e) {
									}
									if (AppConstants.enableLog)
										Log.d(TAG, "mp4 url: " + videoUrl);
									// On a connected network that is not mobile, playback starts
									// at once. Otherwise the user is asked the first time, and
									// later loads reuse the answer stored in autoPlayWifi.
									if (!AppUtils.isMobileNetwork(UserVideoDetailActivity.this) && AppUtils.isNetworkConnected(UserVideoDetailActivity.this)) {
										playerView.hidePlayButton();
										playerView.setVideoPlayUrl(videoUrl);
										playerView.startPlay();
									} else {
										if (!wifiPromptShown) {
											wifiPromptShown = true;
											final DeleteDialog wifiDialog = new DeleteDialog(UserVideoDetailActivity.this);
											wifiDialog.setMessage("当前是非WiFi网络，是否继续播放");
											wifiDialog.setLeftButtonText("是");
											wifiDialog.setRightButtonText("否");
											wifiDialog.setCanceledOnTouchOutside(false);
											wifiDialog.setCancelable(false);
											// Left ("是") starts playback and sets autoPlayWifi to
											// true. Right ("否") sets the URL but leaves the play
											// button for a manual start. The dialog cannot be
											// closed without choosing one.
											wifiDialog.setLeftButtonListener(new View.OnClickListener() {

												@Override
												public void onClick(View view) {
													autoPlayWifi = true;
													playerView.hideLoading();
													playerView.hidePlayButton();
													playerView.setVideoPlayUrl(videoUrl);
													playerView.startPlay();
													wifiDialog.dismiss();
												}
											});
											wifiDialog.setRightButtonListener(new View.OnClickListener() {

												@Override
												public void onClick(View view) {
													autoPlayWifi = false;
													wifiDialog.dismiss();
													playerView.setVideoPlayUrl(videoUrl);
													playerView.hideLoading();
													playerView.showPlayButton();
												}
											});
											wifiDialog.show();
										} else {
											if (autoPlayWifi) {
												playerView.hidePlayButton();
												playerView.setVideoPlayUrl(videoUrl);
												playerView.startPlay();
											} else {
												playerView.hideLoading();
												playerView.showPlayButton();
												playerView.setVideoPlayUrl(videoUrl);
											}
										}


									}
								}
							}
						}
					}
				}
			}

		});
	}

	/**
	 * Opens the share sheet from the title menu, which is enabled only once sharing is allowed for
	 * this order.
	 */
	@Override
	public void onMenuClick() {
		if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
			Toast.makeText(UserVideoDetailActivity.this,"网络异常，请检查网络~",Toast.LENGTH_SHORT).show();
			return ;
		}
		if(videoDetail == null){
			return;
		}
		if(playerView.isPlaying())playerView.pause();
		showShareDialog();

	}
	/**
	 * Reloads both the order detail and the recommendations.
	 */
	@Override
	public void onRetry() {
		loadVideoDetail();
		loadRecommendList();
	}

	/**
	 * type 1 is a QQ friend, 2 Qzone, 3 a WeChat chat and 4 the WeChat timeline; any other value
	 * is ignored.
	 */
	@Override
	public void onShareSelected(int type) {
		 if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
			 Toast.makeText(UserVideoDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
			 return;
		 }
		if(playerView.isPlaying())playerView.pause();
		switch (type) {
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
			default:
				break;
		}
	}
	private void shareToQQFriend (){

		if(videoDetail !=null){
			if(!AppUtils.hasQqInstalled(UserVideoDetailActivity.this)){
				Toast.makeText(UserVideoDetailActivity.this, "您还未安装QQ客户端",Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(coverPath);
		    Log.d(TAG, "shareToQQFriend: url=" + videoDetail.getUrl());
			videoDetail.getUrl().lastIndexOf("\"");

			// The landing URL is built by plain concatenation of detail fields with no encoding;
			// Qzone and WeChat use the same query shape.
			String target = AppConstants.shareUrl + "videoUrl=" + videoUrl + "&videoName=" +videoDetail.getName() +
					"&videoTag=" + videoDetail.getTags() + "&videoDesc=" + videoDetail.getDescription() +
					"&playTime=" + videoDetail.getUpdate_time() + "&cost=" +
					videoDetail.getPrice() + "&pageType=work&videoAuthor=" + author +
					"&posterUrl=" + videoDetail.getCover();
		    Log.d(TAG, "shareToQQFriend target:"+target);
			Bundle shareParams = new Bundle();
			shareParams.putInt("req_type", 1);
			shareParams.putString("title", videoDetail.getName());
			shareParams.putString("summary", "");
			shareParams.putString("targetUrl", target);
			// Image fallback order: the cached cover file, then default.png in filesDir, then the
			// remote cover URL.
			if(file.exists()){
				shareParams.putString("imageUrl", coverPath);
			}else{
				if(AppConstants.enableLog)Log.d(TAG, "file not exis");
				String defaultPath = AppConstants.filesDir+"default.png";
				File dfile = new File(defaultPath);
				if(dfile.exists()){
					shareParams.putString("imageUrl", defaultPath);
				}else{
					shareParams.putString("imageUrl", videoDetail.getCover());
				}

			}
			// The wait dialog opened after the call is closed by the IUiListener callbacks, which
			// the QQ SDK delivers through onActivityResult.
			tencent.shareToQQ(UserVideoDetailActivity.this, shareParams, this);
			showDownloadDialog();
		}


	}
	private void shareToQzone (){

		if(videoDetail!=null){
			if(!AppUtils.hasQqInstalled(UserVideoDetailActivity.this)){
				Toast.makeText(UserVideoDetailActivity.this, "您还未安装QQ客户端",Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(coverPath);
			if(AppConstants.enableLog)Log.d(TAG, "mCoverPath :" + coverPath);
			String videoName = videoDetail.getName();
			String videoTags = videoDetail.getTags();

			String target = AppConstants.shareUrl + "videoUrl=" + videoUrl + "&videoName=" +
					videoName + "&videoTag=" + videoTags + "&videoDesc=" + videoDetail.getDescription() +
					"&playTime=" + videoDetail.getUpdate_time() + "&cost=" +
					videoDetail.getPrice() + "&pageType=work&videoAuthor=" + author +
					 "&posterUrl=" + videoDetail.getCover();

			if(AppConstants.enableLog)Log.d(TAG, "shareToQQZone sharetartUrl:"+target);
			Bundle shareParams = new Bundle();
			shareParams.putInt("req_type", 1);
			shareParams.putString("title", videoDetail.getName());
			shareParams.putString("summary", "");
			shareParams.putString("targetUrl", target);
			// Qzone takes a list of images, filled with the same fallback order as for QQ friends.
			ArrayList<String> imgs = new ArrayList<>();
			if(file.exists()){
				imgs.add(coverPath);
			}else{

				String defaultPath = AppConstants.filesDir+"default.png";
				File dfile = new File(defaultPath);
				if(dfile.exists()){
					imgs.add(defaultPath);
				}else{
					imgs.add(videoDetail.getCover());
				}
			}
			shareParams.putStringArrayList("imageUrl",imgs);

			tencent.shareToQzone(UserVideoDetailActivity.this, shareParams, this);
			showDownloadDialog();
		}
	}
	private void shareToWeixin (final boolean toFriend){
		if(videoDetail!=null){
			if(!wxApi.isWXAppInstalled()){
				Toast.makeText(UserVideoDetailActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
				return;
			}
			// All the work, including fetching the cover over the network, runs in doInBackground.
			// This task never closes the wait dialog it opens in onPreExecute; hideDownloadDialog
			// in onResume closes it when the user returns.
			new AsyncTasks.CallbackAsyncTask(new AsyncTaskCallback() {

					@Override
					public String doInBackground(String result) {
							Log.d(TAG, "doOnBack: mDetail.getName()= "+videoDetail.getName());
							String target = AppConstants.shareUrl + "videoUrl=" + videoUrl + "&videoName=" +
									videoDetail.getName() + "&videoTag=" + videoDetail.getTags() + "&videoDesc=" + videoDetail.getDescription() +
									"&playTime=" + videoDetail.getUpdate_time() + "&cost=" +
									videoDetail.getPrice() + "&pageType=work&videoAuthor=" + author +
									"&posterUrl=" + videoDetail.getCover();
							if(AppConstants.enableLog)Log.d(TAG, "target:" + target);
							try {
								AppConstants.debugMode = false;
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = target;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = videoDetail.getName();
								msg.description = "";
								Bitmap thump = null;
								try {
									URL urls = new URL(videoDetail.getCover());
									thump = BitmapFactory.decodeStream(urls.openStream());
								} catch (Exception e2) {

								}
								if (thump == null) {
									thump = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
								}
								// The thumbnail is always 100x100. The source bitmap is recycled
								// after scaling, and the launcher icon replaces the cover when the
								// cover cannot be fetched.
								Bitmap thumpBmp = Bitmap.createScaledBitmap(thump, 100, 100, true);
								thump.recycle();
								msg.thumbData = BitmapUtils.toByteArray(thumpBmp, true);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = String.valueOf(System.currentTimeMillis());
								req.message = msg;
								// toFriend picks the chat session scene, otherwise the timeline;
								// the transaction id is the current time in milliseconds.
								req.scene = toFriend?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
								wxApi.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
								if(AppConstants.enableLog)Log.d(TAG,"weixin error :" + e.getMessage());
							}

						return null;
					}

					@Override
					public void onPostExecute() {

					}

					@Override
					public void onPreExecute() {
						showDownloadDialog();
					}

					@Override
					public void onProgressUpdate(int num) {
					}
				}).execute(new String[] {"1"});

		}
	}
	/**
	 * Called by the share sheet when it asks to close.
	 */
	@Override
	public void onShareDismiss() {
		dismissShareDialog();
	}
	private void dismissShareDialog() {
		if(shareDialog!=null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}
	/**
	 * Each QQ share outcome only closes the wait dialog and clears isBusy.
	 */
	@Override
	public void onComplete(Object o) {
		hideDownloadDialog();
	}
	@Override
	public void onError(UiError o) {
		hideDownloadDialog();
	}
	@Override
	public void onCancel() {
		hideDownloadDialog();
	}
	/**
	 * Forwards results to the QQ SDK so that onComplete, onError or onCancel fire on this
	 * listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}
	/**
	 * Creates the shared wait dialog on first use. Dismissing it by any route clears isBusy and
	 * cancels a running save or compress-download task. Later calls reuse the dialog no matter
	 * which method created it.
	 */
	private void showDownloadDialog() {
		if (progressDialog == null) {
			progressDialog = new WaitDialog(this);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					isBusy = false;
					if (saveVideoTask != null) {
						saveVideoTask.cancel(true);
						saveVideoTask = null;
					}
					if (compressSaveTask != null) {
						compressSaveTask.cancel(true);
						compressSaveTask = null;
					}
				}
			});
		}
		progressDialog.show();
		progressDialog.startRotation();
		isBusy = true;
	}
	 /**
	  * Like showDownloadDialog, but showCompressing is applied only when this method creates the
	  * dialog; if showDownloadDialog built it first, the same dialog appears unchanged.
	  */
	 private void showSaveDialog() {
		if (progressDialog == null) {
			progressDialog = new WaitDialog(this);
			progressDialog.showCompressing();
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					isBusy = false;
					if (saveVideoTask != null) {
						saveVideoTask.cancel(true);
						saveVideoTask = null;
					}
					if (compressSaveTask != null) {
						compressSaveTask.cancel(true);
						compressSaveTask = null;
					}
				}
			});
		}
		progressDialog.show();
		progressDialog.startRotation();
		isBusy = true;
	}

	/**
	 * Clears isBusy even when the dialog is not showing.
	 */
	private void hideDownloadDialog() {
		isBusy = false;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.stopRotation();
			progressDialog.dismiss();
		}
	}

	/**
	 * Downloads a URL to path with the wait dialog up, then opens the compress dialog on that
	 * file.
	 */
	class DownloadToFileTask extends AsyncTask<String, Integer, Boolean> {
		private String path;

		public DownloadToFileTask(String path) {
			this.path = path;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDownloadDialog();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			String resourceUrl = arg0[0];
			File file =new File(path);
			// An existing file at path counts as done, so an earlier download is reused without
			// checking its content.
			if(file.exists()){
				return true;
			}
			InputStream in = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(resourceUrl);
				URLConnection  connection = url.openConnection();
				connection.setAllowUserInteraction(true);

				in = connection.getInputStream();

				out = new FileOutputStream(file);
				byte[] buffer = new byte[256];
				int by = -1;
				while (((by = in.read(buffer)) != (-1))) {
					out.write(buffer, 0, by);
				}
				out.flush();
					return true;

			} catch (Exception e) {
				// On any failure the partial file is deleted so that the existence check above
				// does not treat it as complete next time.
				try {
					if(AppConstants.enableLog)Log.d(TAG,"CompressSaveTask LoadTask e:"+e.getMessage());
					if(file.exists()){
						file.delete();
					}
				} finally{
					if(in!=null){
						try {
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if(out!=null){
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				}

				return false;
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if(out!=null){
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		}
		@Override
		protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Both outcomes close the wait dialog and clear saveVideoTask.
				if(result){
					Log.d(TAG, "mCompress onPostExecute: 下载成功");
					showCompressDialog();
					compressDialog.setVideoPath(path);
				}else{
					Toast.makeText(UserVideoDetailActivity.this, "压缩保存失败", Toast.LENGTH_SHORT).show();
				}
				hideDownloadDialog();
				saveVideoTask = null;

		}
	}

	/**
	 * Fetches recommended templates for AppConstants.userId and replaces the grid contents with a
	 * non-null list; a request error empties the grid.
	 */
	private  void loadRecommendList(){
		String play_url = AppConstants.recommendUrl+  AppConstants.userId;
		if(AppConstants.enableLog)Log.d(TAG, "getRecommdData RecommadUrl:="+play_url);

		HttpClient.getInstance(this).get(play_url, new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				templates.clear();
				templateAdapter.notifyDataSetChanged();

			}

			@Override
			public void onResponse(Call call, String content) {

				Log.d(TAG, "getRecommdData onSuccess:=" + content);
				TemplateData templateData = JsonUtils.fromJson(content, TemplateData.class);
				if(templateData !=null&&templateData.getResult()!=null){
					List<TemplateData.ResultBean.TemplateDTOsBean> dtos = templateData.getResult().getTemplateDTOs();
					if(dtos != null&&dtos.size()>=0){

						templates.clear();
						templates.addAll(dtos);
						templateAdapter.notifyDataSetChanged();

					}

				}

			}
		});


	}
	/**
	 * Same download as DownloadToFileTask, but under the compressing dialog. Success goes straight
	 * to showCompose, which keeps the dialog up until compression ends or an existing output is
	 * reused.
	 */
	class DownloadForCompressTask extends AsyncTask<String, Integer, Boolean> {
		private String path;

		public DownloadForCompressTask(String path) {
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showSaveDialog();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			String resourceUrl = arg0[0];
			File file =new File(path);
			if(file.exists()){
				return true;
			}
			InputStream in = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(resourceUrl);
				URLConnection  connection = url.openConnection();
				connection.setAllowUserInteraction(true);
				in = connection.getInputStream();

				out = new FileOutputStream(file);
				byte[] buffer = new byte[256];
				int by = -1;
				while (((by = in.read(buffer)) != (-1))) {
					out.write(buffer, 0, by);
				}
				out.flush();
				return true;

			} catch (Exception e) {
				try {
					if(AppConstants.enableLog)Log.d(TAG,"CompressSaveTask LoadTask e:"+e.getMessage());
					if(file.exists()){
						file.delete();
					}
				} finally{
					if(in!=null){
						try {
							in.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if(out!=null){
						try {
							out.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				}

				return false;
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if(out!=null){
					try {
						out.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				Log.d(TAG, "mCompress onPostExecute: 下载成功");
				showCompose(path);
			}else{
				// Only the failure path closes the dialog here; on success showCompose or
				// CompressVideoTask closes it.
				hideDownloadDialog();
				Toast.makeText(UserVideoDetailActivity.this, "压缩保存失败", Toast.LENGTH_SHORT).show();
			}
			compressSaveTask = null;

		}
	}

	/**
	 * Runs the scale command in doInBackground and reports its return code as a string; "0" means
	 * success.
	 */
	class CompressVideoTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows only a toast; the compression still runs.
			if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
				Toast.makeText(UserVideoDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
			}

			if(!AppUtils.isNetworkConnected(UserVideoDetailActivity.this)){
				Toast.makeText(UserVideoDetailActivity.this, "网络有问题", Toast.LENGTH_SHORT).show();
			}


		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {

			int ret = -1;
			try {
				String cmdstr = params[0];
				Log.d(TAG, "cmdstr:"+ cmdstr);
				// The command is split on single spaces into an argument array, so no path inside
				// it may contain a space.
				String[] cmds = cmdstr.split(" ");
				Log.d(TAG, "mCompress onPostExecute:正在压缩 ");
				ret = videoScaleUtil.videoScale(cmds.length, cmds);
				// cleanUp is called only after a zero return.
				if (ret == 0) {
					videoScaleUtil.cleanUp();
				}
				Log.d(TAG,"ret:"+ ret);
			} catch (Exception e) {
				// An exception leaves ret at -1 and removes any partial output so that showCompose
				// will not reuse it later.
				File compress = new File(compressedPath);
				if(compress.exists()){
					if(AppConstants.enableLog)Log.d(TAG, compressedPath+" existes");
					compress.delete();
				}
			}
			return "" + ret;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on both outcomes: it re-enables the share button, closes the wait dialog and
			// clears the task before the result is checked.
			shareTv.setEnabled(true);
			hideDownloadDialog();
			compressTask = null;
			if("0".equals(result)){
				Log.d(TAG, "mCompress onPostExecute:压缩成功 ");
				Toast.makeText(UserVideoDetailActivity.this, "压缩成功", Toast.LENGTH_SHORT).show();
				compressedSize = FileSizeUtils.formatSize(new File(compressedPath).length());
				shareCompressed();
			} else {
				Toast.makeText(UserVideoDetailActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Shares the compressed copy only when it is under 1 MiB (1,048,576 bytes). With the prompt
	 * turned off it calls share(false) directly; otherwise it shows the step dialog in compressed
	 * mode.
	 */
	private void shareCompressed() {
		if(new File(compressedPath).length()<1024*1024){
			if (AppConstants.noMorePrompt){
				share(false);

			} else {
				showStepDialog(true);
			}
		}else{
			Toast.makeText(UserVideoDetailActivity.this,"视频过大，无法一键转发",Toast.LENGTH_SHORT).show();
		}
	}



}
