/*
 * Static coordinator for ad providers: it reads a config to decide which ad types are enabled,
 * picks a registered AdInterface per action by weight, and drives loads and shows through the
 * provider's AdTypeInterface objects. Each AdData entry holds one slot's runtime state (load start
 * time, show start time, load success, pending show), which showAD, loadAD,
 * nativeNotifyAdLoadResult, adStateCallBack and closeAD all read and change. Provider results come
 * back through nativeNotifyAdLoadResult and adStateCallBack, which send statistics, pass formatted
 * callback strings to SDKManager.evalString, and may start a deferred show or a reload. Preloads
 * are chained: each load end calls loadNextAd again, so providers are preloaded in registration
 * order. Layout helpers turn config values into sizes and positions, and lazily add two
 * full-screen layers to the main activity.
 */
package com.ad;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.manager.SDKManager;
import com.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

	private static final String TAG = "AdManager";
	/**
	 * Providers in AddAdObj order; loadNextAd, closeAD, clickAD and FindAdDataByFirstAction walk
	 * them in this order.
	 */
	private static List<AdInterface> mAdObjs = new ArrayList<>();

	/**
	 * Ad types that stay enabled while mIsOpen is false; filled by initAd from "openAdTypes", and
	 * each initAd call appends to it.
	 */
	private static List<Integer> mOpenAdTypes = new ArrayList<>();

	/**
	 * State codes given to adStateCallBack and forwarded in statistics and the callback string;
	 * AD_STATE_SHOW and AD_STATE_CLOSE also change slot state there.
	 */
	public static int AD_STATE_SHOW = 1;
	public static int AD_STATE_CLOSE = 2;
	public static int AD_STATE_CLICK = 3;
	public static int AD_STATE_VIDEOCOMPLETE = 4;
	public static int AD_STATE_SKIPPEDVIDEO = 5;
	public static int AD_STATE_NOTSUPPORT = 6;
	public static int AD_STATE_LOADFAIL = 7;
	public static int AD_STATE_REWARD = 8;
	public static int AD_STATE_SHOWING = 9;

	/**
	 * Global switch: initAd sets it false only when the version or "channel:version" is in a close
	 * list, and back to true if reading the config throws.
	 */
	public static boolean mIsOpen = false;

	/**
	 * Names of script-side functions; while null, adLoadStart and adLoadEnd only log.
	 */
	private static String m_adLoadStartCallback = null;
	private static String m_adLoadEndCallback = null;

	/**
	 * The two main-activity layers are created by initAdLayout on first use;
	 * mOtherActivityAdLayout is set from outside and serves entries with isShowTopActivity.
	 */
	private static RelativeLayout mMainActivityAdLayout = null;
	private static RelativeLayout mOtherActivityAdLayout = null;
	private static RelativeLayout mMainActivitySplashAdLayout = null;

	private static boolean mIsInitAdLayout = false;

	/**
	 * The first registration runs initAd, since that is the only time the list size is 1. If
	 * SDKManager allows permission requests and no entry of any provider has ever been loaded, the
	 * preload chain is started; later registrations are picked up by the chain because loadNextAd
	 * moves to providers still not loaded.
	 */
	public static void AddAdObj(AdInterface adObj){
		mAdObjs.add(adObj);
		if(mAdObjs.size() == 1){
			initAd();
		}
		if(SDKManager.getInstance().isCanRequestPermission()) {
			int count = 0;
			for (AdInterface obj : mAdObjs) {
				for (Map.Entry<String, AdManager.AdData> entry : obj.getAdDatas().entrySet()) {
					count += entry.getValue().alreadyLoadCount;
				}
			}
			if (count == 0) {
				loadNextAd();
			}
		}
	}
	
	/**
	 * Server config wins, with the local one as fallback; only its "android" object is read. If
	 * both are null the access throws, the catch logs it and ads stay open. Example: version
	 * "1.2.0" on channel "abc" is closed by "1.2.0" in closeAdVersionNames or by "abc:1.2.0" in
	 * the channel list.
	 */
	public static void initAd(){
		mIsOpen = true;
		try{
			JSONObject cfgJson = SDKManager.getInstance().getServerCfg(TAG);
			if(cfgJson == null){
				cfgJson = SDKManager.getInstance().getLocalCfg(TAG);
			}
			cfgJson = cfgJson.getJSONObject("android");
			String versionName = SDKManager.getInstance().getVersionName();
			if(cfgJson.has("closeAdVersionNames")){
				JSONArray tempArray = cfgJson.getJSONArray("closeAdVersionNames");
				for(int i = 0; i < tempArray.length(); i++){
					String tempCfgVersionName = tempArray.getString(i);
					if(tempCfgVersionName.equals(versionName)){
						mIsOpen = false;
						break;
					}
				}
			}
			if(cfgJson.has("closeAd[ChannelID:VersionName]s")){
				String channelIDVersionName = SDKManager.getInstance().getChannelID() + ":" + versionName;
				JSONArray tempArray = cfgJson.getJSONArray("closeAd[ChannelID:VersionName]s");
				for(int i = 0; i < tempArray.length(); i++){
					String tempChannelIDVersionName = tempArray.getString(i);
					if(tempChannelIDVersionName.equals(channelIDVersionName)){
						mIsOpen = false;
						break;
					}
				}
			}
			
			if(cfgJson.has("openAdTypes")){
				JSONArray tempArray = cfgJson.getJSONArray("openAdTypes");
				for(int i = 0; i < tempArray.length(); i++){
					int temp = tempArray.getInt(i);
					mOpenAdTypes.add(temp);
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
			Log.e(TAG, "Exception:" + ex);
			mIsOpen = true;
		}
	}
	
	public static boolean isOpen(){
		Log.e(TAG, "mIsOpen =" + mIsOpen);
		return mIsOpen;
	}
	
	/**
	 * With mIsOpen true every type passes; otherwise only listed types do. Example: mIsOpen false
	 * and openAdTypes [6] gives true for type 6 and false for type 2.
	 */
	public static boolean isOpenAdType(int adType){
		if(mIsOpen){
			return true;
		}
		for(int temp:mOpenAdTypes){
			if(adType == temp){
				Log.e(TAG, "adType:" + adType + " open:");
				return true;
			}
		}
		Log.e(TAG, "adType:" + adType + " close:");
		return false;
	}
	
	/**
	 * Config and runtime state of one ad slot of a provider.
	 */
	public static class AdData{
		public String ad_code_id;
		public String ad_name;
		public int ad_type;
		public int weight;
		public boolean isPreload;
		public JSONObject cfg;
		public boolean isShowTopActivity;

		/**
		 * Epoch seconds when the pending load began, 0 when none; showAD and loadAD treat a value
		 * 10 or more seconds old as timed out.
		 */
		public int startLoadTimeSec;
		/**
		 * 0 means idle, a positive value is the second a show was requested and is waiting for
		 * AD_STATE_SHOW, and -1 means showing until AD_STATE_CLOSE or closeAD.
		 */
		public int startShowTimeSec;
		/**
		 * Set when a show waits on the current load; nativeNotifyAdLoadResult then shows the ad or
		 * reports AD_STATE_LOADFAIL.
		 */
		public boolean isShowEndLoad;
		/**
		 * A loaded ad not yet used; any show attempt on it clears this, whether or not the show
		 * succeeds.
		 */
		public boolean isLoadSuccess;
		/**
		 * Actions this slot serves; FindAdDataByAction returns the first entry whose set holds the
		 * action.
		 */
		public Set<String> bind_actions;
		public String adStateCallBack;
		/**
		 * Cleared after one use by adLoadCallBack, while adStateCallBack is kept for every later
		 * state.
		 */
		public String adLoadCallBack;
		public String action;
		/**
		 * Counts doLoadAd calls; preloading only considers entries still at 0, so a failed preload
		 * is not retried by the chain.
		 */
		public int alreadyLoadCount;
		public AdData(String _ad_code_id, String _ad_name, int _ad_type, int _weight, boolean _isPreload, JSONObject _cfg){
			ad_code_id = _ad_code_id;
			ad_name = _ad_name;
			ad_type = _ad_type;
			weight = _weight;
			isPreload = _isPreload;
			cfg = _cfg;
			isShowTopActivity = false;
			// A missing key, or one that fails to read as a boolean, leaves the flag false.
			try{
				if(cfg.has("isShowTopActivity")){
					isShowTopActivity = cfg.getBoolean("isShowTopActivity");
				}
			} catch(Exception ex){
				ex.printStackTrace();
				Log.e(TAG, "Exception:" + ex);
			}
			startLoadTimeSec = 0;
			startShowTimeSec = 0;
			isShowEndLoad = false;
			isLoadSuccess = false;
			bind_actions = new HashSet<>();
			adStateCallBack = null;
			adLoadCallBack = null;
			action = null;
			alreadyLoadCount = 0;
		}
	};
	
	/**
	 * Pairs a provider with its weight for randomKey.
	 */
	private static class WeightData{
		public AdInterface obj;
		public int weight;
		public WeightData(AdInterface _obj, int _weight){
			obj = _obj;
			weight = _weight;
		}
	};
	
	/**
	 * Only objects that bind the action take part. With a total weight above 0, i is drawn from
	 * [0, total) and the first entry whose running sum exceeds i is chosen, so an entry of weight 0
	 * is never chosen. With a total of 0, an entry is chosen uniformly.
	 */
	private static AdInterface randomKey(List<AdInterface> adObjs, String action) {
		List<WeightData> list = new ArrayList<>();
		for (AdInterface adObj:adObjs) {
			int tempWeight = getWeight(adObj, action);
			// getWeight returns -1 for providers with no entry bound to the action, so they drop
			// out.
			if(tempWeight < 0) continue;
			list.add(new WeightData(adObj, tempWeight));
			Log.e(TAG, "add action:" + action + " calssName:" + adObj.getClassName() + " weight:" + tempWeight);
		}
		if(list.size() == 0) return null;
		// 1. 升序排列
		class WeightComparator implements Comparator<WeightData> {
			@Override
			public int compare(WeightData o1, WeightData o2) {
				if (o1.weight < o2.weight) {
					return -1;
				} else if (o1.weight > o2.weight) {
					return 1;
				} else {
					return 0;
				}
			}
		}
		Collections.sort(list, new WeightComparator());

		// 2. 求出总权值
		int total = 0;
		for (WeightData key:list) {
			total += key.weight;
		}

		// 3. 根据总权值随机产生一个数字
		WeightData infiniteKey = null;
		if (total != 0) {
			int sum = 0;
			Random r = new Random();
			// Example: sorted weights 0, 2, 3 give total 5; the weight-0 entry never satisfies the
			// test, i of 0 or 1 picks the weight-2 entry (sum 2) and i of 2 to 4 picks the
			// weight-3 entry (sum 5), so the odds are 2/5 and 3/5.
			int i = r.nextInt(total);
			// 4. 循环累加权值到sum，一旦sum大于该随机数则返回该key
			Iterator<WeightData> itor = list.iterator();
			while (itor.hasNext()) {
				WeightData key = itor.next();
				if (i - (sum += key.weight) < 0) {
					infiniteKey = key;
					break;
				}
			}
		} else {
			Random r = new Random();
			infiniteKey = list.get(r.nextInt(list.size()));
		}
		// When total is above 0 the walk always picks a key, since the last sum equals total and i
		// is below total.
		if(infiniteKey == null) return null;
		return infiniteKey.obj;
	}

	/**
	 * Starts preloading for only the first provider, in registration order, that still has an
	 * unattempted preload entry; doLoadAd bumps alreadyLoadCount at once, so the next call moves
	 * on.
	 */
	public static void loadNextAd(){
		for (AdInterface adObj : mAdObjs) {
			if(!adIsLoaded(adObj)){
				loadNextAd(adObj);
				break;
			}
		}
	}

	public static void setAdLoadStartCallback(String callback) {
		m_adLoadStartCallback = callback;
	}

	public static void setAdLoadEndCallback(String callback) {
		m_adLoadEndCallback = callback;
	}

	/**
	 * Example: callback "onEnd" with type 6, id "x", name "n", sdk "S" and error 0 builds onEnd(6,
	 * "x", "n", "S", 0);. Every load end then continues the preload chain.
	 */
	public static void adLoadEnd(int adType, String ad_code_id, String ad_name, String sdkName, int error){
		Log.e(TAG, "adLoadEnd adType:" + adType + " ad_code_id:" + ad_code_id + " ad_name:" + ad_name + " sdkName:" + sdkName + " error:" + error);
		if (m_adLoadEndCallback != null) {
			String callback = String.format(Locale.US, "%s(%d, \"%s\", \"%s\", \"%s\", %d);", m_adLoadEndCallback, adType, ad_code_id, ad_name, sdkName, error);
			SDKManager.getInstance().evalString(callback);
		}
		loadNextAd();
	}

	public static void adLoadStart(int adType, String ad_code_id, String ad_name, String sdkName){
		Log.e(TAG, "adLoadStart adType:" + adType + " ad_code_id:" + ad_code_id + " ad_name:" + ad_name + " sdkName:" + sdkName);
		if (m_adLoadStartCallback != null) {
			String callback = String.format(Locale.US, "%s(%d, \"%s\", \"%s\", \"%s\");", m_adLoadStartCallback, adType, ad_code_id, ad_name, sdkName);
			SDKManager.getInstance().evalString(callback);
		}
	}

	/**
	 * randomKey draws anew on each call, so when several providers bind the action, repeated calls
	 * may return different types; -1 means no provider or entry.
	 */
	public static int getAdTypeByAction(String action){
		final AdInterface adInterface = randomKey(mAdObjs, action);
		if(adInterface == null){
			Log.e(TAG, "action =" + action + "not exist");
			return -1;
		}
		AdData data = FindAdDataByAction(adInterface, action);
		if(data == null){
			Log.e(TAG, "播放失败 find action = " + action + " ad data not exist");
			return -1;
		}
		int ad_type = data.ad_type;
		return ad_type;
	}
	/**
	 * Returns -1 only when no provider or entry matches; otherwise the real show is queued on the
	 * UI thread of the activity from getShowAdActivity and 0 is returned at once. Later failures
	 * go through adStateCallBack instead: a -2 result becomes AD_STATE_SHOWING and any other
	 * nonzero result AD_STATE_NOTSUPPORT.
	 */
	public static int showAD(String action, String adStateCallBack){
		Log.e(TAG, "showAD action =" + action);
		final AdInterface randomAdInterface = randomKey(mAdObjs, action);
		if(randomAdInterface == null){
			Log.e(TAG, "播放失败 showAD action =" + action);
			return -1;
		}
		final AdData data = FindAdDataByAction(randomAdInterface, action);
		if(data == null){
			Log.e(TAG, "播放失败 find action = " + action + " not exist");
			return -1;
		}

		Activity resultActivity = getShowAdActivity(data);
		if(resultActivity == null){
			Log.e(TAG, "播放失败 action = " + action + " activity==null");
			adStateCallBack(randomAdInterface, data.ad_code_id, AD_STATE_NOTSUPPORT);
			return 0;
		}
		resultActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A result of 0 covers an ad handed to the provider as well as a load started or
				// joined for a deferred show.
				int rv = showAD(randomAdInterface, action, adStateCallBack);
				if(rv != 0){
					int adState = AD_STATE_NOTSUPPORT;
					if(rv == -2){
						adState = AD_STATE_SHOWING;
					}
					adStateCallBack(randomAdInterface, data.ad_code_id, adState);
				}
				Log.e(TAG, "播放结果 showAD action:" + action + " calssName:" + randomAdInterface.getClassName() + " rv:" + rv);
			}
		});
		return 0;
	}

	/**
	 * Missing keys mean 0, so no limit. With no stored play_time the time since first install must
	 * reach firstIntervalTime: 300 with install 100 s ago gives -1. Otherwise the time since the
	 * last show, saved by adStateCallBack on AD_STATE_SHOW, must reach intervalTime: 60 with a
	 * show 30 s ago gives -1. The note key is ad_code_id with every "/" removed.
	 */
	public static int CheckCanShowAdByTime(AdData data){
		if(data == null){
			Log.e(TAG, "播放失败 not exist");
			return -1;
		}

		int fisrtIntervalTime = 0;
		int intervalTime = 0;
		// Both reads share one try, so if firstIntervalTime fails to read, intervalTime stays 0.
		try{
			if(data.cfg.has("firstIntervalTime")){
				fisrtIntervalTime = data.cfg.getInt("firstIntervalTime");
			}
			if(data.cfg.has("intervalTime")){
				intervalTime = data.cfg.getInt("intervalTime");
			}
		} catch(Exception ex){
			ex.printStackTrace();
			Log.e(TAG, "Exception:" + ex);
		}

		int curTimeSec = (int)(System.currentTimeMillis() / 1000);
		int installTimeSec = (int)(SDKManager.getInstance().getFirstInstallTime() / 1000);
		String str = SDKManager.getInstance().getSettingNote(data.ad_code_id.replace("/", ""), "play_time");
		if(str == null){
			//首次表示现在是否可以播放
			int timeDifference = curTimeSec - installTimeSec;
			if (timeDifference < fisrtIntervalTime) {
				//未达到首次播放时间
				Log.e(TAG, "播放失败 首次播放时间限制 curTimeSec:" + curTimeSec + "  - installTime:" + installTimeSec + " = " + timeDifference + " firstIntervalTime:" + fisrtIntervalTime);
				return -1;
			}
		}
		else{
			int timeDifference = curTimeSec - Integer.parseInt(str);
			if(timeDifference < intervalTime){
				//未到播放间隔时间
				Log.e(TAG, "播放失败 播放间隔时间限制 curTimeSec:" + curTimeSec + "  - play_time:" + str + " = " + timeDifference + " intervalTime:" + intervalTime);
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Checks run in order: entry, time limit, type open (-1 each), then showing or a show request
	 * under 10 s old (-2). A loaded ad goes to the first AdTypeInterface of matching type. Without
	 * one the call either joins a load under 10 s old or starts a new load, and sets isShowEndLoad
	 * so nativeNotifyAdLoadResult replays this call.
	 */
	public static int showAD(AdInterface adObj, String action, String adStateCallBack){
		if(adStateCallBack != null){
			Log.e(TAG, "showAD, adStateCallBack = " + adStateCallBack);
		}

		AdData data = FindAdDataByAction(adObj, action);
		if(data == null){
			Log.e(TAG, "播放失败 not exist");
			return -1;
		}
		// Stored so nativeNotifyAdLoadResult can replay the show and adStateCallBack can report
		// the action.
		data.adStateCallBack = adStateCallBack;
		data.action = action;

		//检测时间限制
		if(CheckCanShowAdByTime(data) != 0){
			Log.e(TAG, "播放失败 action = " + action + " 播放时间限制");
			return  -1;
		}

		if(!isOpenAdType(data.ad_type)){
			//未开启
			Log.e(TAG, "播放失败 action = " + action + " 该广告类型未开启");
			return -1;
		}
		if(data.startShowTimeSec < 0){
			Log.e(TAG, "播放失败 action = " + action + " 正在播放中，不可以重复播放");
			return -2;
		}

		int curSec = (int) (System.currentTimeMillis() / 1000);
		int maxWaitTime = 10;

		// Example: a request at second 1000 seen again at 1010 is cleared as stale, and the show
		// proceeds.
		if(data.startShowTimeSec > 0 && (curSec - data.startShowTimeSec >= maxWaitTime)){
			data.startShowTimeSec = 0;
			Log.e(TAG, "action = " + action + " 等待播放超时");
		}

		if(data.startShowTimeSec > 0){
			Log.e(TAG, "播放失败 action = " + action + " 等待播放中，不可以重复播放");
			return -2;
		}

		if(data.isLoadSuccess){
			data.startShowTimeSec = curSec;
			// rv stays -1 if no AdTypeInterface matches the type.
			int rv = -1;
			for(AdTypeInterface adTypeObj:adObj.getAdTypeObjs()){
				if(data.ad_type == adTypeObj.adType()){
					rv = adTypeObj.showAD(data.ad_code_id);
					break;
				}
			}
			// On failure the request mark is cleared so a retry is not blocked with -2; the loaded
			// ad is treated as used either way.
			if(rv == 0){
				adObj.startShowAd();
			}
			else{
				data.startShowTimeSec = 0;
			}
			data.isLoadSuccess = false;
			data.isShowEndLoad = false;
			return rv;
		}
		if(data.startLoadTimeSec > 0 && (curSec - data.startLoadTimeSec >= maxWaitTime)){
			data.startLoadTimeSec = 0;
			Log.e(TAG, "action = " + action + " 加载超时");
		}
		if(data.startLoadTimeSec > 0){
			data.isShowEndLoad = true;
			Log.e(TAG, "action = " + action + " 加载完成后播放 正在加载中");
		}
		else{
			// Both branches act the same: mark the pending show and start a load.
			if(!data.isPreload){
				data.isShowEndLoad = true;
				Log.e(TAG, "action = " + action + " 加载完成后播放 开始加载");
				doLoadAd(adObj, data);
			}
			else {
				data.isShowEndLoad = true;
				Log.e(TAG, "action = " + action + " 加载完成后播放 isPreload为true之前加载失败了，开始加载");
				doLoadAd(adObj, data);
			}
		}
		return 0;
	}

	/**
	 * Outcomes reach the script through adLoadCallBack: -2 while showing or waiting to show, 0 at
	 * once if an ad is already loaded. If a load under 10 s old is pending, no callback fires now;
	 * the stored name fires when nativeNotifyAdLoadResult arrives. Returns -1 only when nothing
	 * matches.
	 */
	public static int loadAD(String action, String adLoadCallBack){
		Log.e(TAG, "loadAD action =" + action);
		final AdInterface randomAdInterface = randomKey(mAdObjs, action);
		if(randomAdInterface == null){
			Log.e(TAG, "加载失败 action =" + action);
			return -1;
		}
		final AdData data = FindAdDataByAction(randomAdInterface, action);
		if(data == null){
			Log.e(TAG, "加载失败 find action = " + action + " not exist");
			return -1;
		}

		data.adLoadCallBack = adLoadCallBack;
		if(data.startShowTimeSec < 0){
			Log.e(TAG, "加载失败 action = " + action + " 正在播放中，不可以加载");
			adLoadCallBack(randomAdInterface, data, -2);
			return 0;
		}

		int curSec = (int) (System.currentTimeMillis() / 1000);
		int maxWaitTime = 10;
		if(data.startShowTimeSec > 0 && (curSec - data.startShowTimeSec >= maxWaitTime)){
			data.startShowTimeSec = 0;
			Log.e(TAG, "action = " + action + " 等待播放超时");
		}

		if(data.startShowTimeSec > 0){
			Log.e(TAG, "加载失败 action = " + action + " 等待播放中，不可以加载");
			adLoadCallBack(randomAdInterface, data, -2);
			return 0;
		}

		if(data.isLoadSuccess){
			adLoadCallBack(randomAdInterface, data, 0);
			return 0;
		}

		if(data.startLoadTimeSec > 0 && (curSec - data.startLoadTimeSec >= maxWaitTime)){
			data.startLoadTimeSec = 0;
			Log.e(TAG, "action = " + action + " 加载超时");
		}
		if(data.startLoadTimeSec > 0){
			Log.e(TAG, "加载失败 action = " + action + " 正在加载中");
			return 0;
		}

		Log.e(TAG, "action = " + action + "isPreload为true之前加载失败了，开始加载");
		doLoadAd(randomAdInterface, data);
		return 0;
	}

	/**
	 * Callback arguments are error, ad_type, ad_code_id, ad_name and provider class name; the name
	 * is cleared so each loadAD is answered once.
	 */
	public static void adLoadCallBack(AdInterface adObj, AdData data, int error){
		Log.e(TAG, "adLoadCallBack, ad_code_id = " + data.ad_code_id + "error = " + error);
		if(data.adLoadCallBack != null){
			String callback = String.format(Locale.US, "%s(%d, %d, \"%s\", \"%s\", \"%s\");", data.adLoadCallBack, error, data.ad_type, data.ad_code_id, data.ad_name, adObj.getClassName());
			SDKManager.getInstance().evalString(callback);
			data.adLoadCallBack = null;
		}
	}

	/**
	 * Sends the close to every provider and always returns 0, whatever the per-provider results.
	 */
	public static int closeAD(String action){
		Log.e(TAG, "closeAD action =" + action);
		for (AdInterface adObj:mAdObjs) {
			closeAD(adObj, action);
		}
		return 0;
	}

	/**
	 * Show state is reset before closing so a later showAD is not refused with -2. The close goes
	 * to the first AdTypeInterface of matching type, on the top activity's UI thread when one
	 * exists.
	 */
	public static int closeAD(AdInterface adObj, String action){
		Log.e(TAG, "closeAD, action = " + action);
		AdData data = FindAdDataByAction(adObj, action);
		if(data == null){
			Log.e(TAG, "find action = " + action + " not exist");
			return -1;
		}
		if(!isOpenAdType(data.ad_type)){
			return -1;
		}

		data.isShowEndLoad = false;
		data.startShowTimeSec = 0;
		Activity activity = SDKManager.getInstance().getTopActivity();
		for(final AdTypeInterface adTypeObj:adObj.getAdTypeObjs()){
			if(data.ad_type != adTypeObj.adType()){
				continue;
			}
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adTypeObj.closeAD(data.ad_code_id);
					}
				});
			}
			else {
				adTypeObj.closeAD(data.ad_code_id);
			}

			return 0;
		}

		Log.e(TAG, "not support ad_type = " + data.ad_type + " close");
		return -1;
	}

	public static int clickAD(String action){
		Log.e(TAG, "clickAD action =" + action);
		for (AdInterface adObj:mAdObjs) {
			clickAD(adObj, action);
		}
		return 0;
	}

	/**
	 * -1 marks a provider with no entry for the action, which randomKey skips.
	 */
	public static int getWeight(AdInterface adObj, String action){
		AdData data = FindAdDataByAction(adObj, action);
		if(data == null){
			Log.e(TAG, "find action = " + action + " not exist");
			return -1;
		}

		return data.weight;
	}

	/**
	 * alreadyLoadCount rises before the load starts, so adIsLoaded counts the entry as attempted
	 * at once. Every AdTypeInterface of matching type is asked to load. Always returns 0, so the
	 * rv checks in loadNextAd always stop after the first load started.
	 */
	public static int doLoadAd(AdInterface adObj, AdData data){
		data.alreadyLoadCount++;
		data.isLoadSuccess = false;
		data.startLoadTimeSec = (int) (System.currentTimeMillis() / 1000);
		adLoadStart(data.ad_type, data.ad_code_id, data.ad_name, adObj.getClassName());
		for(AdTypeInterface adTypeObj :adObj.getAdTypeObjs()){
			if(data.ad_type != adTypeObj.adType()){
				continue;
			}
			adTypeObj.loadAD(data.ad_code_id);
		}
		return 0;
	}

	/**
	 * Needs the main activity. A first pass takes only unattempted, open preload entries of type
	 * 6; only if none exists does a second pass take any such entry. Entries are tried in the
	 * order the map yields them.
	 */
	public static void loadNextAd(AdInterface adObj){
		if(SDKManager.getInstance().getContext() == null){
			Log.e(TAG, "主activity还没有创建，不预加载广告");
			return;
		}
		int rv;
		AdData data;
		boolean flag = false;
		for(Map.Entry<String, AdData> entry:adObj.getAdDatas().entrySet()){
			data = entry.getValue();
			if(!isOpenAdType(data.ad_type)) continue;
			if(data.alreadyLoadCount > 0) continue;
			if(!data.isPreload) continue;
			if(data.ad_type != 6) continue;//优先加载ad_type为6的广告
			rv = doLoadAd(adObj, data);
			if(rv == 0){
				flag = true;
				break;
			}
		}
		if(!flag){
			for(Map.Entry<String, AdData> entry:adObj.getAdDatas().entrySet()){
				data = entry.getValue();
				if(!isOpenAdType(data.ad_type)) continue;
				if(data.alreadyLoadCount > 0) continue;
				if(!data.isPreload) continue;
				rv = doLoadAd(adObj, data);
				if(rv == 0){
					break;
				}
			}
		}
	}

	/**
	 * True once every preload entry has been attempted at least once, whether or not the attempt
	 * succeeded. Entries without isPreload, or of a type that is not open, are ignored.
	 */
	public static boolean adIsLoaded(AdInterface adObj){
		for (Map.Entry<String, AdData> entry:adObj.getAdDatas().entrySet()) {
			AdData data = entry.getValue();
			if(!isOpenAdType(data.ad_type)) continue;
			if(data.alreadyLoadCount > 0) continue;
			if(!data.isPreload) continue;
			return false;
		}
		return true;
	}

	/**
	 * Returns the first entry, in map order, whose bind_actions holds the action, or null.
	 */
	public static AdData FindAdDataByAction(AdInterface adObj, String action){
		for (Map.Entry<String, AdData> entry:adObj.getAdDatas().entrySet()) {
			if(entry.getValue().bind_actions.contains(action)){
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Searches providers in registration order without weighting and returns the first match.
	 */
	public static AdData FindAdDataByFirstAction(String action){
		for (AdInterface adObj:mAdObjs) {
			AdData data = FindAdDataByAction(adObj, action);
			if(data == null) continue;
			return data;
		}
		return null;
	}

	/**
	 * Maps a provider's result back to its slot by ad_code_id.
	 */
	public static AdData FindAdDataByAdCodeID(AdInterface adObj, String ad_code_id){
		for (Map.Entry<String, AdData> entry:adObj.getAdDatas().entrySet()) {
			if(entry.getValue().ad_code_id.equals(ad_code_id)){
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Statistics go out under the provider's event name with ad_type appended. AD_STATE_CLOSE
	 * resets show state and reloads preload slots so the next show has an ad ready. AD_STATE_SHOW
	 * sets startShowTimeSec to -1, which blocks further shows until close, and saves play_time for
	 * CheckCanShowAdByTime.
	 */
	public static void adStateCallBack(AdInterface adObj, String ad_code_id, int state){
		Log.e(TAG, "adStateCallBack, ad_code_id = " + ad_code_id + "state = " + state);
		AdData data = AdManager.FindAdDataByAdCodeID(adObj, ad_code_id);
		if(data == null){
			Log.e(TAG, "find ad_code_id = " + ad_code_id + " not exist");
			return;
		}

		StatisticsManager.clearArgs();
		StatisticsManager.appendArg("ad_name", data.ad_name);
		StatisticsManager.appendArg("action", data.action);
		StatisticsManager.appendArg("state", "" + state);
		StatisticsManager.sendArgsEvent(adObj.getAdStateTypeEventName() + data.ad_type);

		if(data.adStateCallBack!=null){
			String callback = String.format(Locale.US, "%s(%d, %d, \"%s\", \"%s\", \"%s\");", data.adStateCallBack, state, data.ad_type, ad_code_id, data.ad_name, adObj.getClassName());
			SDKManager.getInstance().evalString(callback);
		}

		if(state == AdManager.AD_STATE_CLOSE){
			data.startShowTimeSec = 0;
			data.isShowEndLoad = false;
			if(data.isPreload) {
				doLoadAd(adObj, data);
			}
		}
		if(state == AdManager.AD_STATE_SHOW){
			data.startShowTimeSec = -1;
			Map<String, String> params = new HashMap<String, String>();
			//最后一次展示时间
			int last_play_time = (int)(System.currentTimeMillis() / 1000);
			params.put("play_time", String.valueOf(last_play_time));
			SDKManager.getInstance().saveSettingNote(data.ad_code_id.replace("/", ""), params);
			Log.e(TAG, "ad_code_id:" + data.ad_code_id + " play_time:" + last_play_time);
		}
	}

	/**
	 * Order matters: statistics, then adLoadEnd, which continues the preload chain, then the
	 * one-shot load callback, then the slot state update and any waiting show.
	 */
	public static void nativeNotifyAdLoadResult(AdInterface adObj, int type, String ad_code_id, int error){
		Log.e(TAG, "nativeNotifyAdLoadResult type = " + type + " ad_code_id=" + ad_code_id + " error=" + error);
		AdData data = AdManager.FindAdDataByAdCodeID(adObj, ad_code_id);
		if(data == null){
			Log.e(TAG, "find ad_code_id = " + ad_code_id + " not exist");
			return;
		}

		StatisticsManager.clearArgs();
		StatisticsManager.appendArg("type", "" + type);
		StatisticsManager.appendArg("ad_name", data.ad_name);
		StatisticsManager.appendArg("result", ""+error);
		StatisticsManager.sendArgsEvent(adObj.getAdLoadResultEventName());

		adLoadEnd(type, ad_code_id, data.ad_name, adObj.getClassName(), error);
		adLoadCallBack(adObj, data, error);

		data.startLoadTimeSec = 0;
		// Set before the replayed showAD below, which only hands over an ad when isLoadSuccess is
		// true; its return value is not checked here.
		data.isLoadSuccess = (error == 0);

		if(data.isShowEndLoad){
			if(error == 0){
				showAD(adObj, data.action, data.adStateCallBack);
			}
			else{
				data.isShowEndLoad = false;
				AdManager.adStateCallBack(adObj, ad_code_id, AdManager.AD_STATE_LOADFAIL);
			}
		}
	}

	/**
	 * Returns the result of the first AdTypeInterface whose type matches, or -1 if none does.
	 */
	public static int clickAD(AdInterface adObj, String action){
		Log.e(TAG, "clickAD, action = " + action);
		AdData data = FindAdDataByAction(adObj, action);
		if(data == null){
			Log.e(TAG, "find action = " + action + " not exist");
			return -1;
		}

		if(!isOpenAdType(data.ad_type)){
			return -1;
		}

		for(AdTypeInterface adTypeObj : adObj.getAdTypeObjs()){
			if(data.ad_type != adTypeObj.adType()){
				continue;
			}
			return adTypeObj.clickAD(data.ad_code_id);
		}

		Log.e(TAG, "not support ad_type = " + data.ad_type + " close");
		return -1;
	}

	/**
	 * Missing width or height stays -2, the value of ViewGroup.LayoutParams.WRAP_CONTENT; zero and
	 * negative values pass through unscaled. Positive values are scaled, then passed to px2dp:
	 * width 300 at scale 1.5 becomes px2dp(450). Returns null if the config cannot be read.
	 */
	public static Point parseSize(JSONObject cfg){
		try{
			float designAdapterScale = SDKManager.getInstance().getScreenScale();
			Point point = new Point();
			int width = -2;
			if(cfg.has("width")){
				width = cfg.getInt("width");
			}
			int height = -2;
			if(cfg.has("height")){
				height = cfg.getInt("height");
			}

			if(width > 0){
				width = (int)(width * designAdapterScale);
				width = SDKManager.getInstance().px2dp(width);
			}
			if(height > 0){
				height = (int)(height * designAdapterScale);
				height = SDKManager.getInstance().px2dp(height);
			}
			point.set(width, height);
			return point;
		} catch(Exception ex){
			ex.printStackTrace();
			Log.e(TAG, "Exception:" + ex);
			return null;
		}
	}

	/**
	 * Positive sizes go back through dp2px; the first key found among bottom, top, left and right
	 * picks the edge, otherwise the view is centred. Vertical margins add half the spare height:
	 * screen 2000, design 1280 and scale 1.5 leave 80, so "bottom" 20 gives 30 + 40 = 70. If
	 * parseSize returned null, the access throws and null is returned.
	 */
	public static RelativeLayout.LayoutParams parsePosLayoutParams(JSONObject cfg){
		try{
			boolean isCalcUnnecessaryHeight = true;
			if(cfg.has("isCalcUnnecessaryHeight")){
				isCalcUnnecessaryHeight = cfg.getBoolean("isCalcUnnecessaryHeight");
			}
			float designAdapterScale = SDKManager.getInstance().getScreenScale();
			float unnecessaryHeight = SDKManager.getInstance().getScreenHeight() - SDKManager.getInstance().getDesignHeight() * designAdapterScale;
			if(!isCalcUnnecessaryHeight){
				unnecessaryHeight = 0.0f;
			}
			Point size = parseSize(cfg);
			size.x = size.x > 0 ? SDKManager.getInstance().dp2px(size.x) : size.x;
			size.y = size.y > 0 ? SDKManager.getInstance().dp2px(size.y) : size.y;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x, size.y);
			if(cfg.has("bottom")){
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				int bottom = (int)(cfg.getInt("bottom")*designAdapterScale + unnecessaryHeight / 2);
				params.bottomMargin = bottom;
				Log.e(TAG, "bottom:" + bottom);
			}
			else if(cfg.has("top")){
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				int statusBarHeight = 0;
				boolean isStatusBarShow = SDKManager.getInstance().getStatusBarIsShow();
				if(isStatusBarShow){
					boolean isCalcStatusBarHeight = true;
					if(cfg.has("isCalcStatusBarHeight")){
						isCalcStatusBarHeight = cfg.getBoolean("isCalcStatusBarHeight");
					}
					if(isCalcStatusBarHeight){
						statusBarHeight = SDKManager.getInstance().getStatusBarHeight();
					}
				}
				Log.e(TAG, "statusBarHeight:" + statusBarHeight);
				int top = (int)(cfg.getInt("top")*designAdapterScale + unnecessaryHeight / 2);
				// The status bar height, when shown and not turned off by config, pushes the
				// margin down.
				params.topMargin = statusBarHeight + top;
				Log.e(TAG, "top:" + top);
			}
			else if(cfg.has("left")){
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				int left = (int)(cfg.getInt("left")*designAdapterScale);
				params.leftMargin = left;
				Log.e(TAG, "left:" + left);
			}
			else if(cfg.has("right")){
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				int right = (int)(cfg.getInt("right")*designAdapterScale);
				params.rightMargin = right;
				Log.e(TAG, "right:" + right);
			}
			else{
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			return params;
		} catch(Exception ex){
			ex.printStackTrace();
			Log.e(TAG, "Exception:" + ex);
			return null;
		}
	}

	/**
	 * Used by getAdLayout and getSplashAdLayout for entries with isShowTopActivity; while null
	 * they fall back to the main-activity layers.
	 */
	public static void setOtherActivityAdLayout(RelativeLayout adLayout){
		mOtherActivityAdLayout = adLayout;
	}

	/**
	 * The flag is set only once an activity exists, so a call before then is retried later. The
	 * splash layer is added second, so it sits above the ad layer.
	 */
	public static void initAdLayout(){
		if(mIsInitAdLayout) return;
		Activity activity = SDKManager.getInstance().getContext();
		if(activity == null) return;
		mIsInitAdLayout = true;
		//创建广告布局层
		mMainActivityAdLayout = new RelativeLayout(activity);
		activity.addContentView(mMainActivityAdLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mMainActivitySplashAdLayout = new RelativeLayout(activity);
		activity.addContentView(mMainActivitySplashAdLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * A call falling through to initAdLayout can return null while the main activity is missing.
	 */
	public static RelativeLayout getAdLayout(AdData data){
		if(data.isShowTopActivity && mOtherActivityAdLayout != null){
			return mOtherActivityAdLayout;
		}
		initAdLayout();
		return mMainActivityAdLayout;
	}

	public static RelativeLayout getSplashAdLayout(AdData data){
		if(data.isShowTopActivity && mOtherActivityAdLayout != null){
			return mOtherActivityAdLayout;
		}
		initAdLayout();
		return mMainActivitySplashAdLayout;
	}

	/**
	 * Entries with isShowTopActivity use the top activity, others the main activity; a null result
	 * makes showAD report AD_STATE_NOTSUPPORT.
	 */
	public static Activity getShowAdActivity(AdData data){
		if(data.isShowTopActivity){
			return SDKManager.getInstance().getTopActivity();
		}
		return SDKManager.getInstance().getContext();
	}
}
