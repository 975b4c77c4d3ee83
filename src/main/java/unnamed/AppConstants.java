/*
 * Holds the app's process-wide mutable settings as public static fields: device and account values
 * filled in at run time, local storage folders, and relative server paths that prefixUrls turns
 * into full URLs by prepending baseUrl. Every field is shared by all callers without
 * synchronization, so a value written on one thread is not guaranteed to be visible on another.
 * Class loading evaluates the folder fields, so first access depends on
 * VBGApplication.currentContext() already returning a usable context. The request paths stay
 * relative until prefixUrls runs, which must happen once before any of them is used for a request.
 */
package unnamed;

import android.os.Environment;

import com.iflytek.mea.vbgvideo.VBGApplication;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;

/**
 * 功能：常量类
 */
public class AppConstants {

	/**
	 * These request-parameter fields start as literal strings equal to their own names and are
	 * plain public statics, so any caller may overwrite them; this class never assigns them again.
	 */
	public static String channelId = "channelid";
	/**
	 * Left at the long default 0 until assigned; the same holds for vipStartTime and vipEndTime
	 * below.
	 */
	public static long packageStartTime;
	public static long packageEndTime;
	public static String productId = "productId";
	public static String osId = "osid";
	public static String sourceType = "1";
	public static String network = "apn";
	public static String adId = "adid";
	public static long vipStartTime;
	public static long vipEndTime;
	public static String emptyString = "";
	public static String imei = "imei";
	public static String imsi = "imsi";
	public static String mac = "mac";
	public static String userAgent = "ua";

	/**
	 * Starts null, unlike the string fields above, so readers must check for null before using it.
	 */
	public static String childCategoryName = null;

	// 文件夹
	public static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lsqx/";// 外部存储卡储存目录
	/**
	 * Evaluated when the class loads. Unlike the external folders, this path comes from
	 * getAbsolutePath() and so has no trailing slash; a separator must be added before appending a
	 * file name.
	 */
	public static String filesDir = VBGApplication.currentContext().getFilesDir().getAbsolutePath();// 内部存储卡储存目录
	/**
	 * The external folders all end with a slash, so a file name can be appended directly.
	 */
	public static String imagesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lsqx/images/";
	public static String externalFilesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lsqx/files/";
	public static String videosDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lsqx/videos/";
	public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lsqx/cache/";

	// url
	public static String baseUrl = "https://203.0.113.10:2000/meav/";
	// 配置
	public static String configUrl = "v13/common/config?confVer=0";
	/**
	 * Already absolute, so prefixUrls leaves it alone, as it does insuranceUrl and shareUrl; the
	 * caller appends the version after the trailing equals sign.
	 */
	public static String updateUrl = "http://api.vendor.example/ssp/common/update?version=";
	// 视频推荐
	public static String recommendUrl = "v14/template/recommend?userId=";
	// 个人信息
	public static String userDetailUrl = "v13/uhome/userDetail?userId=";
	// kam
	public static String txtKamYellowUrl = "v14/production/txtkamyellow?userId=";
	/**
	 * Paths ending in '=' expect one value appended for the parameter named just before it, while
	 * paths ending in '?' expect a whole query string built by the caller.
	 */
	public static String redoUrl = "v14/production/redo?userId=";
	public static String confirmUrl = "v14/production/confirm?userId=";
	// appid
	public static String recommendToFriendUrl = AppUtils.recommendUrl;
	public static String moneyAmount = null;
	/**
	 * Boxed Boolean fields: they start false, but any caller may store null in them, and testing a
	 * null one in an if statement throws NullPointerException during unboxing.
	 */
	public static Boolean flagQ = false;
	public static Boolean flagR = false;
	public static Boolean flagS = false;
	// 获取模版信息
	public static String templateDetailUrl = "v15/template/gettemplatedetail?id=";
	// 获取保险Url
	public static String insuranceUrl = "http://baoxian.vendor.example/meap-spread/index?_c=H5_newchannel&_au=lsqx01";
	/**
	 * The banner paths share one endpoint and differ only in paramCategory and paramName, which
	 * carry the same value within each path.
	 */
	public static String dtgcBannerUrl = "v13/sysconfig/getbanner?paramCategory=dtgc&paramName=dtgc";
	public static String zbsqBannerUrl = "v13/sysconfig/getbanner?paramCategory=zbsq&paramName=zbsq";
	// 获取分类
	public static String categoriesUrl = "v13/template/getcategorys?scene=";
	// 分页获取模版
	public static String templatesByPageUrl = "v13/template/gettemplatesbypage?";
	//获取首页手动配置banner
	public static String bannerManualUrl = "v13/sysconfig/getbanner?paramCategory=banner_manual&paramName=banner_manual";
	//获取个人中心广告Url
	public static String bannerPersonalUrl = "v13/sysconfig/getbanner?paramCategory=banner_personal&paramName=banner_personal";
	//获取首页企业手动配置banner
	public static String bannerEnterpriseUrl = "v13/sysconfig/getbanner?paramCategory=banner_enterprise&paramName=banner_enterprise";
	// 获取banner
	public static String bannerUrl = "v13/sysconfig/getbanner?paramCategory=banner&paramName=banner";
	// 个人账户信息
	public static String userInfoUrl = "v13/uhome/userinfo?userId=";
	// 退出登陆
	public static String logoutUrl = "v13/uhome/logout";
	// 提交制作
	public static String submitUrl = "v15/production/submit";
	// 删除渲染中视频记录
	public static String delRenderUrl = "v14/production/delrender?userId=";

	// 订单重跑
	public static String retryProductUrl = "v14/production/retryproduct?userId=";
	// 登陆
	public static String loginUrl = "v13/uhome/login";
	// 获取验证码
	public static String validateCodeUrl = "v13/uhome/getvalidatecode?";
	// 用户完成列表
	public static String userVideoListUrl = "v13/uhome/uservideolist?";
	// 用户完成视频历史
	public static String userVideoDetailUrl = "v13/uhome/uservideodetail?userId=";
	// 分享页
	public static String shareUrl = "http://video.vendor.example/web/static/mea-share/index_lsqx.html?";
	// 获取订单进度
	public static String renderingVideoListUrl = "v13/uhome/renderingvideolist?userId=";
	// 获取次卡
	public static String itemsUrl = "v13/item/getitems?itemCategory="
			+ "1";
	// 获取次卡历史
	public static String itemOrdersUrl = "v13/itemorder/getitemorders?";
	// 购买次卡
	public static String payUrl = "v13/itemorder/pay";
	// 获取订单状态
	public static String payCheckUrl = "v15/pay/check";
	// 获取弹窗
	public static String popActivityUrl = "v13/activity/getpopactivity?";
	// 完成视频删除
	public static String deleteVideoUrl = "v14/uhome/deleteVideo";
	// 消息删除
	public static String deleteMsgUrl = "v13/uhome/deletemsg";
	// 获取未读视频数
	public static String newVideoCountUrl = "v13/uhome/newvideocount?userId=";
	// 获取未读消息数
	public static String newMsgCountUrl = "v13/uhome/newmsgcount?userId=";
	// 阅读视频跟新状态
	public static String setVideoReadUrl = "v13/uhome/setvideoread";
	// 阅读消息跟新状态
	public static String setMsgReadUrl = "v13/uhome/setmsgread";
	// 消息列表
	public static String userMsgUrl = "v13/uhome/usermsg?userId=";
	// 支付接口
	public static String renderPayUrl = "v15/pay/render";
	// 反馈
	public static String feedbackUrl = "v13/common/feedback";
	// 获取会员项目
	public static String vipsUrl = "v14/vip/getvips?userId=";
	// 开通会员
	public static String vipOrderPayUrl = "v14/viporder/pay";
	// 获取主播列表Url
	public static String anchorsUrl = "v14/anchor/anchors?";
	// 获取订单数
	public static String orderTotalUrl = "v14/uhome/getordertotalforvideo?userId=";
	// 更新名称
	public static String updateOrderNameUrl = "v14/uVideo/updateordername?";
	// Billpoint获取验证码
	public static String billpointGetCodeUrl = "v14/billpointviporder/getvalidatecode?";
	// Billpoint校验验证码
	public static String billpointCheckCodeUrl = "v14/billpointviporder/checkvalidatecode?";
	// Billpoint开通会员
	public static String billpointOrderUrl = "v14/billpointviporder/getbillpointviporder?";
	// 删除渲染中视频
	public static String delRenderQueryUrl = "v14/production/delrender?";
	// 收藏接口
	// 新增收藏
	public static String favoriteAddUrl = "v16/favorite/add?";
	// 删除收藏
	public static String favoriteDeleteUrl = "v15/favorite/delete?";
	// 查询收藏
	public static String favoriteGetUrl = "v15/favorite/get?";
	// 判断当前状态是否已收藏
	public static String isCollectedUrl = "v15/favorite/isCollected?";
	// 搜索
	public static String searchUrl = "v15/solr/search?content=";
	// 标签库
	public static String videoTagsUrl = "v15/videotag/gettags";
	// 标签视频库
	public static String tagTemplatesUrl = "v15/videotag/gettagtemplateswithsort?";
	// 分类视频库
	public static String cateTemplatesUrl = "v15/template/getcatetemplateswithSort?";
	public static String isLeadToLikeUrl = "v14/uhome/isleadtolikeapp?userId=";

	//渠道
	public static String channelName = "yingyongbao";
	/**
	 * channelName and productName have fixed defaults; the fields below without an initializer
	 * start null for strings and 0 for ints until some caller sets them.
	 */
	public static String productName = "prod_lsqx";
	public static String systemVersion;
	public static String versionName;
	public static String vipTemplateDiscount;
	public static String extraNull = null;
	public static String networkType = "";
	public static String deviceId = "";
	public static String subscriberId = "";
	public static String macAddress = "";
	public static String extraE = "";
	public static String userId = null;
	public static String vipId = null;
	/**
	 * Starts at -1, while the other int discounts in this class start at 0.
	 */
	public static int  packageDiscount = -1;
	public static String updateFlag = null;
	public static String extraNullD = null;
	public static String province;
	public static String operator;
	public static String vipType;
	public static boolean billPointUser = false;
	public static String sessionToken;
	public static String thirdType;
	public static int currentPage;
	public static int commonTemplateDiscount;
	public static int manualTemplateDiscount;
	/**
	 * One TemplateDetail object shared by every reader of this class; null until assigned.
	 */
	public static TemplateDetail templateDetail;

	public static boolean debugMode = true;
	public static boolean enableLog = true;

	/**
	 * Turns every relative path above into a full URL by prepending baseUrl, so baseUrl must hold
	 * its final value before the call. Each line rewrites its field in place, so a second call
	 * prepends baseUrl again and breaks every URL; call it exactly once. Example: after one call
	 * logoutUrl holds baseUrl followed by its own path; after two calls it starts with baseUrl
	 * twice. The absolute fields and recommendToFriendUrl are not touched.
	 */
	public static void prefixUrls() {
		configUrl = baseUrl + configUrl;
		recommendUrl = baseUrl + recommendUrl;
		templateDetailUrl = baseUrl + templateDetailUrl;
		zbsqBannerUrl = baseUrl + zbsqBannerUrl;
		userInfoUrl = baseUrl + userInfoUrl;
		logoutUrl = baseUrl + logoutUrl;
		submitUrl = baseUrl + submitUrl;
		delRenderUrl = baseUrl + delRenderUrl;
		retryProductUrl = baseUrl + retryProductUrl;
		loginUrl = baseUrl + loginUrl;
		validateCodeUrl = baseUrl + validateCodeUrl;
		userVideoListUrl = baseUrl + userVideoListUrl;
		userVideoDetailUrl = baseUrl + userVideoDetailUrl;
		renderingVideoListUrl = baseUrl + renderingVideoListUrl;
		deleteVideoUrl = baseUrl + deleteVideoUrl;
		deleteMsgUrl = baseUrl + deleteMsgUrl;
		newVideoCountUrl = baseUrl + newVideoCountUrl;
		newMsgCountUrl = baseUrl + newMsgCountUrl;
		setVideoReadUrl = baseUrl + setVideoReadUrl;
		setMsgReadUrl = baseUrl + setMsgReadUrl;
		userMsgUrl = baseUrl + userMsgUrl;
		feedbackUrl = baseUrl + feedbackUrl;
		dtgcBannerUrl = baseUrl + dtgcBannerUrl;
		bannerPersonalUrl = baseUrl + bannerPersonalUrl;
		bannerManualUrl = baseUrl + bannerManualUrl;
		templatesByPageUrl = baseUrl + templatesByPageUrl;
		categoriesUrl = baseUrl + categoriesUrl;
		bannerEnterpriseUrl = baseUrl + bannerEnterpriseUrl;
		bannerUrl=baseUrl+ bannerUrl;
		userDetailUrl = baseUrl + userDetailUrl;
		itemsUrl = baseUrl + itemsUrl;
		itemOrdersUrl = baseUrl + itemOrdersUrl;
		payUrl = baseUrl + payUrl;
		payCheckUrl = baseUrl + payCheckUrl;
		renderPayUrl = baseUrl + renderPayUrl;
		popActivityUrl = baseUrl + popActivityUrl;
		txtKamYellowUrl = baseUrl + txtKamYellowUrl;
		redoUrl = baseUrl + redoUrl;
		confirmUrl = baseUrl + confirmUrl;
		vipsUrl = baseUrl + vipsUrl;
		vipOrderPayUrl = baseUrl + vipOrderPayUrl;
		anchorsUrl = baseUrl + anchorsUrl;
		orderTotalUrl = baseUrl + orderTotalUrl;
		updateOrderNameUrl = baseUrl + updateOrderNameUrl;
		billpointGetCodeUrl = baseUrl + billpointGetCodeUrl;
		billpointCheckCodeUrl = baseUrl + billpointCheckCodeUrl;
		billpointOrderUrl = baseUrl + billpointOrderUrl;
		delRenderQueryUrl = baseUrl + delRenderQueryUrl;
		favoriteAddUrl = baseUrl + favoriteAddUrl;
		favoriteDeleteUrl = baseUrl + favoriteDeleteUrl;
		favoriteGetUrl = baseUrl + favoriteGetUrl;
		isCollectedUrl = baseUrl + isCollectedUrl;
		searchUrl = baseUrl + searchUrl;
		videoTagsUrl = baseUrl + videoTagsUrl;
		cateTemplatesUrl = baseUrl + cateTemplatesUrl;
		tagTemplatesUrl = baseUrl + tagTemplatesUrl;
		// A new relative path added above also needs a line here, or it stays relative and
		// requests built from it have no scheme or host.
		isLeadToLikeUrl = baseUrl + isLeadToLikeUrl;
	}

	/**
	 * Declared after prefixUrls but still initialized with the other static fields when the class
	 * loads; starts false.
	 */
	public static boolean noMorePrompt = false;
}
