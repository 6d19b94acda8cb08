/*
 * Holds the upload timing settings and picks which upload host to send data to. Settings are read
 * from shared preferences by init, or fetched by reqOnlineConfig and applied by reload, which also
 * writes each value back to preferences. Per-host upload costs are kept in two JSON maps in
 * preferences, one for wifi and one for mobile. rebuildAutoSwitch fits those maps to the server's
 * host lists, markUploadCost records measured costs, and nextFast picks the host with the lowest
 * cost. Every map access reloads the JSON from preferences rather than keeping a map in memory.
 */
package com.dataeye.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.data.DCConfig;
import com.dataeye.data.DCReqConfig;
import com.dataeye.protocol.JceInputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadConfig {
	/**
	 * Sync interval in milliseconds; reload stores the server's seconds value times 1000, so 180
	 * seconds gives this default of 180000.
	 */
	public static long syncIntval = 180000L;
	public static long minSyncIntval = 60000L;
	public static int retryTime = 3;
	public static long syncIntvalFirst3Mins = 60000L;
	/**
	 * Never written by this class; upload URLs are built by getUploadURL instead.
	 */
	public static List<String> syncAddrList;

	static String URI_SYNC_TEMPLATE = "http://%1$s/dc/sync_adr";
	static final String URL_CONFIG = "http://rd.gdatacube.net/dc/cfg_b";
	
	/**
	 * Server clock minus local clock as set in reload; 0 means no offset is applied.
	 */
	private static int distanceWithServerTime = 0;
	
	/**
	 * Default cost for a host new to the mobile map; it also seeds the map when nothing usable is
	 * stored.
	 */
	public static int defaultUploadTimeMobile = 100;
	public static int defaultUploadTimeWIFI = 100;
	
	public static String defaultUploadURL = "rd.gdatacube.net";
	/**
	 * Preference keys; both cost map keys hold a JSON object of host to integer cost.
	 */
	private static final String _dc_max_upload_time_mobile = "_dc_max_upload_time_mobile";
	private static final String _dc_max_upload_time_wifi = "_dc_max_upload_time_wifi";
	private static final String _dc_upload_cost_map_mobile = "_dc_upload_cost_mobile_json2";
	private static final String _dc_upload_cost_map_wifi = "_dc_upload_cost_wifi_json2";
	
	//read from cache
	public static void init(Context context){
		
		// Each value falls back to its field's current value when nothing is cached, so the first
		// run keeps the defaults above.
		syncIntval = SharedPerfUtils.getSharedPreferencesLong("sync_intval", syncIntval);
		minSyncIntval = SharedPerfUtils.getSharedPreferencesLong("min_sync_intval", minSyncIntval);
		retryTime = SharedPerfUtils.getSharedPreferencesInt("retry_time", retryTime);
		syncIntvalFirst3Mins = SharedPerfUtils.getSharedPreferencesLong("sync_intval_first_3mins", syncIntvalFirst3Mins);
		
		//init auto switch
		initAutoSwitch(context);
	}
	
	/**
	 * Applies a server config; the order is logging mode, then timing values (each cached right
	 * after it is set), then clock offset, then the host cost maps.
	 */
	public static void reload(Context context, DCConfig cfg) {
		//for debug
		if(cfg.isDebug) {
			DCLogger.setDebugOn();
		}else {
			DCLogger.setDebugOff();
		}
		
		//outer 's second
		syncIntval = cfg.getSyncIntval() * 1000;
		//save to cache
		SharedPerfUtils.setSharedPreferences("sync_intval", syncIntval);
		
		//outer 's second
		minSyncIntval = cfg.getMinSyncIntval() * 1000;
		//save to cache
		SharedPerfUtils.setSharedPreferences("min_sync_intval", minSyncIntval);
		
		retryTime = cfg.getRetryTime();
		SharedPerfUtils.setSharedPreferences("retry_time", retryTime);
		
		//outer 's second
		syncIntvalFirst3Mins = cfg.getSyncIntvalFirst3Mins() * 1000;
		SharedPerfUtils.setSharedPreferences("sync_intval_first_3mins", syncIntvalFirst3Mins);
		
		//for client , all time 's format is milliseconds


		//for server time
		if(cfg.getServerTime() >0){
			// Offsets whose magnitude is 300 or less are zeroed on the next line. For example, a
			// difference of 120 becomes 0, while -450 is kept. When the server time is 0 or less,
			// the previous offset stays.
			distanceWithServerTime = cfg.getServerTime() - DCHelper.getCurrentTime();
			distanceWithServerTime = Math.abs(distanceWithServerTime) > 300 ? distanceWithServerTime : 0;
		}
		DCLogger.i("upload config reload distanceWithServerTime="+ (distanceWithServerTime));
		
		//rebuild auto switch
		rebuildAutoSwitch(context, cfg);
		DCLogger.i("upload config reload success!");
	}
	
	/**
	 * Shifts a local time by the server offset. For example, loginTime 1000 with offset 500
	 * returns 1500. When the shifted value would be 0 or less, such as 100 with offset -200, the
	 * time is returned unchanged.
	 */
	public static int getRealLoginTime(int loginTime){
		
		
		//没有从服务器时间
		if(distanceWithServerTime ==0)
			return loginTime;
		
		if(loginTime + distanceWithServerTime >0)
			return (loginTime + distanceWithServerTime);
		
		return loginTime;

	}
	
	/**
	 * Blocking HTTP round trip, so it must not run on a thread that cannot wait. The request body
	 * holds only the app id in the binary protocol. Only a 200 reply is decoded and applied. Other
	 * status codes and any exception leave the current settings as they are, and an exception is
	 * only logged.
	 */
	public static void reqOnlineConfig(Context context){
		try {
			//send the post request to server.
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL_CONFIG);
			
			httppost.setHeader("Content-Type", "dataeye-binary-data");
			DCReqConfig cfg = new DCReqConfig();
			cfg.setAppId(DeviceInfo.appId);
			
			HttpEntity entity = new ByteArrayEntity(cfg.toByteArray());
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			DCConfig res = new DCConfig();
			if(response.getStatusLine().getStatusCode() == 200){
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				JceInputStream jis = new JceInputStream(data);
				res.readFrom(jis);	
				reload(context, res);
			}
		}catch (Exception e) {
			String error = e.getMessage();
			// getMessage can be null, so an empty string is logged in its place.
			DCLogger.e("req online config error", TextUtils.isEmpty(error)? "":error);
		}
	}
	
	public static long getSyncIntval() {
		return syncIntval;
	}

	public static int getRetryTime() {
		return retryTime;
	}

	public static long getSyncIntvalFirst3Mins() {
		return syncIntvalFirst3Mins;
	}
	
    /**
     * 初始化容灾
     * 
     * @param context
     */
    public static void initAutoSwitch(Context context) {
		// Restores the cached default costs before the maps are loaded, because the map loaders
		// seed empty maps with these values.
		defaultUploadTimeMobile = SharedPerfUtils.getSharedPreferencesInt(_dc_max_upload_time_mobile, defaultUploadTimeMobile);
		defaultUploadTimeWIFI = SharedPerfUtils.getSharedPreferencesInt(_dc_max_upload_time_wifi, defaultUploadTimeWIFI);
    	
        initUploadCostMapMobile();
        initUploadCostMapWIFI();
    }

    /**
     * 重新构造容灾
     * 
     * @param config
     */
    public synchronized static void rebuildAutoSwitch(Context context, DCConfig config) {
    	DCLogger.i("[AutoSwitch.rebuild] start");
		defaultUploadTimeMobile = config.getDefaultUploadTimeMoblie();
		defaultUploadTimeWIFI = config.getDefaultUploadTimeWIFI();
		//cache
		SharedPerfUtils.setSharedPreferences(_dc_max_upload_time_mobile, config.getDefaultUploadTimeMoblie());
		SharedPerfUtils.setSharedPreferences(_dc_max_upload_time_wifi, config.getDefaultUploadTimeWIFI());
		
        List<String> ipList = null;
        // The carrier check sets the order in which the three server lists are joined. When no
        // check matches, the order is list 1, 2, 3.
        if (Connectivity.isChinaMobile(context)) {
            ipList = joinArrayList(config.getIpList3(), config.getIpList1(), config.getIpList2());
        } else if (Connectivity.isChinaUnicom(context)) {
            ipList = joinArrayList(config.getIpList2(), config.getIpList1(), config.getIpList3());
        } else if (Connectivity.isChinaNet(context)) {
            ipList = joinArrayList(config.getIpList1(), config.getIpList2(), config.getIpList3());
        } else {
        	//默认为电信
            ipList = joinArrayList(config.getIpList1(), config.getIpList2(), config.getIpList3());
        }
        DCLogger.i("[AutoSwitch.rebuild] ipList="+Arrays.toString(ipList.toArray()));
        //更新移动流量costMap
        Map<String, Integer> costMap = initUploadCostMapMobile();
        refreshCostMap(ipList, defaultUploadTimeMobile, costMap);
        storeUploadCostMapMobile(costMap);
        DCLogger.i("[AutoSwitch.rebuild] cost map mobile="+costMap );
        
        //更新wifi costMap
        if (!Connectivity.isChinaNet(context)) {
            ipList = joinArrayList(config.getIpList1(), config.getIpList2(), config.getIpList3());
        }
        costMap = initUploadCostMapWIFI();
        refreshCostMap(ipList, defaultUploadTimeWIFI, costMap);
        storeUploadCostMapWIFI(costMap);
        DCLogger.i("[AutoSwitch.rebuild] cost map wifi="+costMap);
        return;
    }

    /**
     * 根据当前网络类型（wifi或移动网络），获取最快的上传地址
     * 
     * @return
     */
    public synchronized static String nextFast() {
    	String ip = "";
    	if(Connectivity.isConnectWifi) {
    		Map<String,Integer> mapWifi = initUploadCostMapWIFI();
    		DCLogger.i("choose ip from map"+mapWifi);
        	ip = getFastIPFromMap(mapWifi);
    	}else {
    		Map<String,Integer> mapMobile = initUploadCostMapMobile();
    		DCLogger.i("choose ip from map"+mapMobile);
        	ip = getFastIPFromMap(mapMobile);
    	}
    	
    	DCLogger.i("choose ip "+ip);
        return ip;
    }
    
    public static String getUploadURL(String ip){
    	return "http://"+ip+"/dc/sync_adr";
    }
    
    /**
     * Overwrites the cost stored for the given key in the map for the current network type. A key
     * not present yet is added, and it stays until the next rebuild removes it.
     */
    public synchronized static void markUploadCost(String url, int cost){

    	if(Connectivity.isConnectWifi) {
    		Map<String,Integer> mapwifi = initUploadCostMapWIFI();
    		mapwifi.put(url,cost);
    		storeUploadCostMapWIFI(mapwifi);
    		DCLogger.i("mark wifi upload cost ip="+url+",cost="+cost);
    	}else {
    		Map<String,Integer> mapnowifi = initUploadCostMapMobile();
    		mapnowifi.put(url,cost);
    		storeUploadCostMapMobile(mapnowifi);
    		DCLogger.i("mark nowifi upload cost ip="+url+",cost="+cost);
    	}
    }

    /**
     * Counts failed uploads since the last clear; only the increment is synchronized.
     */
    public static int exceptionTimes = 0;
    
    public synchronized static void markUploadExcepiton(){
    	
    	exceptionTimes++;
    }
    
    public static void clearExcepitonTimes(){
    	exceptionTimes = 0;
    }
    
    /**
     * True once failures pass twice the retry count; with retryTime 3 that means 7 or more.
     */
    public static boolean isExceptionTimesMax(){
    	if(exceptionTimes > retryTime *2){
    		return true;
    	}else {
			return false;
		}
    }
    
    
    // ---- private ----

    private static void storeUploadCostMapMobile(final Map<String, Integer> map) {
        // An empty map gives an empty string, and then nothing is written, so the earlier stored
        // map stays.
        String string = map2Json(map);
        if (!TextUtils.isEmpty(string)) {
            SharedPerfUtils.setSharedPreferences(_dc_upload_cost_map_mobile, string);
        }
    }

    private static void storeUploadCostMapWIFI(final Map<String, Integer> map) {
        String string = map2Json(map);
        if (!TextUtils.isEmpty(string)) {
            SharedPerfUtils.setSharedPreferences(_dc_upload_cost_map_wifi, string);
        }
    }

    /**
     * Loads the mobile map from preferences. When nothing is stored, or the JSON is empty or
     * cannot be parsed, a map holding only the default host at the default mobile cost is created
     * and saved. The result is therefore never null or empty.
     */
    private static Map<String, Integer> initUploadCostMapMobile() {
        Map<String, Integer> map = null;
        String json = SharedPerfUtils.getSharedPreferencesString(_dc_upload_cost_map_mobile, "");

        if (TextUtils.isEmpty(json)) {
            //首次使用默认使用总服务测试
            map = new TreeMap<String, Integer>();
            map.put(defaultUploadURL, defaultUploadTimeMobile);
            storeUploadCostMapMobile(map);
        } else {
            map = json2Map(json);
            if(map == null || map.isEmpty()){
            	map = new TreeMap<String, Integer>();
            	map.put(defaultUploadURL, defaultUploadTimeMobile);
            	storeUploadCostMapMobile(map);
            }
        }
        return map;
    }

    private static Map<String, Integer> initUploadCostMapWIFI() {
        Map<String, Integer> map = null;
        String json = SharedPerfUtils.getSharedPreferencesString(_dc_upload_cost_map_wifi, "");

        if (TextUtils.isEmpty(json)) {
            //首次使用默认最大时间
            map = new TreeMap<String, Integer>();
            map.put(defaultUploadURL, defaultUploadTimeWIFI);
            storeUploadCostMapWIFI(map);
        } else {
            map = json2Map(json);
            if(map == null || map.isEmpty()){
            	map = new TreeMap<String, Integer>();
                map.put(defaultUploadURL, defaultUploadTimeWIFI);
            	storeUploadCostMapWIFI(map);
            }
        }
        return map;
    }

    /**
     * 更新CostMap，体现多出的服务器新增减少的服务器
     * 
     * @param ipList
     * @param defaultCost
     * @param map
     */
    private static void refreshCostMap(List<String> ipList, int defaultCost, Map<String, Integer> map) {
        // An empty or null host list leaves the map unchanged instead of removing every host.
        if (ipList == null || ipList.isEmpty()) {
            return;
        }

        //新配置中已删除当前的ip，则删除当前存储中此ip
        Iterator<Map.Entry<String, Integer>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Integer> entry = entries.next();
            // The default host is always kept, so the map keeps at least that fallback entry after
            // a rebuild.
            if (!ipList.contains(entry.getKey()) && !defaultUploadURL.equals(entry.getKey())) {
                entries.remove();
            }
        }

        //将ipList中新添加的ip添加到之前存储的记录中
        for (String string : ipList) {
            if (map.containsKey(string)) {
                continue;
            }
            // New hosts start at the default cost for the network type; existing hosts keep their
            // measured cost.
            map.put(string, defaultCost);
        }

    }

    public static String getFastIPFromMap(Map<String, Integer> costMap){
        // Takes the entry with the lowest cost. An empty map would throw NoSuchElementException,
        // but the map loaders never return one.
        return entriesSortedByValues(costMap).iterator().next().getKey();
    }
    /**
     * 合并指定的几个List至一个List
     * 
     * @param lists
     * @return
     */
    private static List<String> joinArrayList(ArrayList<String>... lists) {
        List<String> list = new ArrayList<String>();
        // Null or empty lists are skipped; duplicates across lists are kept, and refreshCostMap
        // later treats them as one key.
        for (List<String> _list : lists) {
            if (_list != null && !_list.isEmpty()) {
                list.addAll(_list);
            }
        }
        return list;
    }

    /**
     * 根据映射表的数值，逆向排序map，先返回最小的
     * 
     * @param map
     * @return
     */
    static <K, V extends Comparable<? super V>> Collection<Map.Entry<K, V>> entriesSortedByValues(final Map<K, V> map) {
        List<Map.Entry<K, V>> sortedEntries = new ArrayList<Map.Entry<K, V>>();
        sortedEntries.addAll(map.entrySet());
        // Sorts by descending value, then the reverse below makes the order ascending. Equal costs
        // end up in reverse key order, so for two hosts at cost 100 the later key in TreeMap order
        // wins.
        Collections.sort(sortedEntries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> lhs, Map.Entry<K, V> rhs) {
                return (rhs.getValue()).compareTo(lhs.getValue());
            }
        });
        Collections.reverse(sortedEntries);
        return sortedEntries;
    }

    public final static Map<String, Integer> json2Map(String json) {
        if (json == null) {
            return null;
        }

        Map<String, Integer> map = new TreeMap<String, Integer>();
        try {
            JSONObject jo = new JSONObject(json);
            Iterator<String> keyIter = jo.keys();
            String key;
            int value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // getInt throws when a value is not a number, so a single bad entry makes the
                // whole map null.
                value = jo.getInt(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            DCLogger.i("[Autoswitch.json2Map],error:"+e.getMessage());
            return null;
        }
        return map;
    }

    public final static String map2Json(Map<String, Integer> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        try {
            // The map is wrapped as a JSON object, so the stored text has the form {"host":cost}.
            JSONObject js = new JSONObject(map);
            return js.toString();
        } catch (Exception e) {
            DCLogger.i("[Autoswitch.map2Json],error:"+e.getMessage());
        }
        return "";
    }

}
