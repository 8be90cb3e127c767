/*
 * Binds the signed-in user to a remote account, once per user. Each handled intent says whether
 * the trigger was a login or a subscription, and the service sends the matching join request only
 * while the locally stored igid or vsuid for that user id is missing. onCreate reads four
 * identifiers from string resources, and onHandleIntent copies the intent extras into fields.
 * loadOrHistoryData builds the query map and hands the request to AQueryHelper with this service
 * as the callback. onloadOrHistoryDataCallback parses the cached reply and stores the returned
 * igid and vsuid, so later intents skip the request.
 */
package com.veldania.souyue.trade.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.LogDebugUtil;
import com.veldania.souyue.utils.SYSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HyzgBindService extends IntentService implements ILoadData{

	public HyzgBindService(String name) {
		super(name);
	}

	public HyzgBindService() {
		super("HyzgBindService");
	}

	/**
	 * Search word from the "keyword" extra. It is sent as "srp", and a subscribe request goes out
	 * only when it and the user name are both non-empty.
	 */
	private String keyword;
	
	private AQuery aQuery;

	private String token;

	/** 用户登录来源srp word */
	private String loginsrp; // 用户登录的srp

	/** 用户登录来源srp id */
	private String loginsrpid;

	private String ownerigid;

	private String appname;

	private String way; // 是登录还是订阅

	private String flag; // 是登录还是订阅

	/**
	 * Sent as the "ver" parameter by both requests.
	 */
	public static String VER = "2";

	// 编码 UTF8
	public static final String ENCODE_UTF = "UTF-8";

	@Override
	public void onCreate() {
		super.onCreate();

		aQuery = new AQuery(this);
		
	
		// These four identifiers are read once per service instance and are sent only by the login
		// request.
		loginsrp = this.getString(R.string.SRP_KW);
		loginsrpid = this.getString(R.string.SRP_ID);
		ownerigid = this.getString(R.string.IGID);
		appname = this.getString(R.string.APP_NAME);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		
		// IntentService can hand a null intent. Then way, keyword and token keep the values from
		// an earlier intent of this instance, or stay null, in which case neither branch below
		// sends anything.
		if (intent != null) {
			
			//登录与订阅
			way = intent.getStringExtra("way");
			
			keyword = intent.getStringExtra("keyword");
			token = intent.getStringExtra("token");
		}
		
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {

		Map<String, String> map = new HashMap<String, String>();
		User user = SYUserManager.getInstance().getUser();
		// Nothing is sent for a missing user or a user id of zero or less.
		if (user != null && user.userId() > 0) {
			
			//如果缓存中没有IGID或vsuid就需要下载数据
			String igid = TradeSharedPreferences.getInstance().getIgid(String.valueOf(user.userId()));
			String vsuid = TradeSharedPreferences.getInstance().getVsuid(String.valueOf(user.userId()));
			
			if (isDownloadUser(igid, vsuid)) { // 如果 缓存中没有数据就去取
				if ("login".equals(way)) {
					
					flag = "login"; // 标识是登录
					
					// syuid falls back to the numeric user id, so the parameter is always present.
					if (!StringUtils.isEmpty(user.syuid())) {
						map.put("syuid", user.syuid());
					} else {
						map.put("syuid", String.valueOf(user.userId()));
					}
					
					map.put("syuname", user.name());
					if (!StringUtils.isEmpty(user.email())) {
						map.put("syemail", user.email());
					}

					if (!StringUtils.isEmpty(user.uid())) {
						map.put("igid", user.uid());
					}

					map.put("flag", flag); // 判断登录或者订阅
					
					map.put("ver", VER);
					map.put("loginsrp", loginsrp);
					map.put("loginsrpid", loginsrpid);
					map.put("ownerigid", ownerigid);
					map.put("appname", appname);
					
					map.put("token", token);
					AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.buildUrl(TradeUrlConfig.SY_JOIN_HYZG, map), this, false);
					
				} else if ("subscribe".equals(way)) { 
					
					// The subscribe request sends a smaller set than login: no token, no igid and
					// none of the four resource identifiers, with the keyword carried as "srp"
					// instead.
					flag = "sub"; // 标识是订阅
					
					if (!StringUtils.isEmpty(keyword)
							&& !StringUtils.isEmpty(user.name())) {
						
						if (!StringUtils.isEmpty(user.syuid())) {
							map.put("syuid", user.syuid());
						} else {
							map.put("syuid", String.valueOf(user.userId()));
						}
						
						map.put("syuname", user.name());
						map.put("ver", VER);
						map.put("flag", flag);
						
						if (!StringUtils.isEmpty(user.email())) {
							map.put("syemail", user.email());
						}
						
						map.put("srp", keyword);
						AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.buildUrl(TradeUrlConfig.SY_SUB_JOIN_HYZG, map), this, false);
					}
				}
			}
		}
	}

	/**
	 * True when either value is empty or igid does not parse to a positive number. A stored igid
	 * with a stored vsuid counts as already bound.
	 */
	private boolean isDownloadUser(String igid, String vsuid) {

		if (StringUtils.isEmpty(igid) || StringUtils.isEmpty(vsuid)
				|| StringUtils.parseNum(igid) <= 0) {
			return true;
		}

		return false;
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache, AjaxStatus status) {

		if (status.getCode() == 200) {
			try {
				String json = TradeFileUtils.readDataFromFile(cache);

				Log.i("a", "json   "+ "" + json);

				JSONObject jsonObject = new JSONObject(json);
				String errorCode = jsonObject.getString("code");
				if ("200".equals(errorCode)) {
					// The "update" flag is set before either id is read, so it stays set even if
					// reading them then fails.
					SYSharedPreferences.getInstance().putBoolean("update", true);

					String igid = jsonObject.getString("igid");

					if (StringUtils.isNotEmpty(igid)) {
						TradeSharedPreferences.getInstance().saveIgid(SYUserManager.getInstance().getUserId(), igid);
					}

					// If vsuid is absent, getString throws here after igid has already been saved.
					// The catch below only logs it, so the igid stays stored.
					String vsuid = jsonObject.getString("vsuid");
					
					// Only a vsuid that parses above zero is stored. An igid is stored whenever it
					// is non-empty, and isDownloadUser still asks for a new bind if it does not
					// parse above zero.
					if (StringUtils.isNotEmpty(vsuid)
							&& StringUtils.parseNum(vsuid) > 0) {
						TradeSharedPreferences.getInstance().saveVsuid(SYUserManager.getInstance().getUserId(), vsuid);
					}
				} else {// 如果服务端返回非200，表示业务逻辑出错；内部数据错误
					LogDebugUtil.e("JSON", json);
				}
			} catch (Exception e) {
				LogDebugUtil.e("JSON", e.getMessage());
			}
		} else {// 如果httpcode非200，表示服务端逻辑出错；与服务器通信失败
			LogDebugUtil.e("JSON", String.valueOf(status.getCode()));
		}
	}
}
