/*
 * Fetches remote key/value configuration and serves it to the app through typed getters that fall
 * back to caller-supplied defaults. update() posts a job to the shared database handler thread.
 * That job sends a binary request carrying app, channel, user, account, version and the stored
 * ETag. A 200 response is gunzipped, decoded and handed to reload(); 304 and other statuses leave
 * the current values untouched. reload() saves the ETag and a Base64 copy of the response to
 * shared preferences, then calls init(), which rebuilds paramsMap from that saved copy. Until
 * init() loads a non-empty copy, paramsMap stays null and every getter returns its default.
 */
package com.dataeye;

import android.text.TextUtils;
import android.util.Base64;

import com.dataeye.data.DCReqConfigParams;
import com.dataeye.data.DCRespConfigParams;
import com.dataeye.protocol.JceInputStream;
import com.dataeye.utils.AccountFactory;
import com.dataeye.utils.CacheFactory;
import com.dataeye.utils.DBAsyncUtil;
import com.dataeye.utils.DCLogger;
import com.dataeye.utils.DeviceInfo;
import com.dataeye.utils.GzipUtils;
import com.dataeye.utils.SharedPerfUtils;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DCConfigParams {
	static final String ConfigParamsServerAddr =	"http://config.example:8001/config/update";
	private static final String DC_ETAG="DC_ETAG";
	private static final String DC_CONFIGPARAMS = "DC_CONFIGPARAMS";
	/**
	 * Null until init() decodes a stored copy; each load replaces the whole reference instead of
	 * editing entries.
	 */
	private static Map<String,String>   paramsMap=null;
	/**
	 * Only one listener is kept, since a later setter call replaces the earlier one; it is invoked
	 * only after a 200 response has been stored and reloaded.
	 */
	private static ConfigParamsUpdateListener configParamsUpdateListener = null;
	
	public static void setConfigParamsUpdateListener(
			ConfigParamsUpdateListener configParamsUpdateListener) {
		DCConfigParams.configParamsUpdateListener = configParamsUpdateListener;
	}
	
	public	static	void	update()
	{
		// The request runs on the handler's thread, so update() returns at once and any failure is
		// only logged, never thrown to the caller.
		DBAsyncUtil.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try{
					// When CacheFactory reports that init did not succeed, the job logs an error
					// and stops: nothing is sent and the stored config is kept.
					if(!CacheFactory.initSucess) {
						DCLogger.e("[DCConfigParams.update]:DCAgent not init,DCConfigParams.update error.");
						return;
					}
					
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(ConfigParamsServerAddr);
					DCReqConfigParams reqConfigParams =new DCReqConfigParams();
					reqConfigParams.setAppId(DeviceInfo.appId);
					reqConfigParams.setChannelId(DeviceInfo.channelId);
					reqConfigParams.setUid(AccountFactory.getUid());
					reqConfigParams.setAccountId(AccountFactory.getCurrentAccountId());
					reqConfigParams.setAppVersion(DeviceInfo.appVersion);
					reqConfigParams.setPlatformType((byte)2);
					// Sends the ETag saved by the last successful reload, or an empty string
					// before there is one; a 304 reply is then treated as nothing to update.
					reqConfigParams.setEtag(getEtag());
					
					HttpParams httpParameters = httpclient.getParams();
					DCRespConfigParams resp = new DCRespConfigParams();
					//设置超时
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				    
					httppost.setHeader("Content-Type", "dataeye-binary-data");
					HttpEntity httpEntity = new ByteArrayEntity(reqConfigParams.toByteArray());
					httppost.setEntity(httpEntity);
					HttpResponse response = httpclient.execute(httppost);
					if(response.getStatusLine().getStatusCode() == 200){ 
						byte[] compressedResult = EntityUtils.toByteArray(response.getEntity());
						// The body must be gzip-compressed; a plain or corrupt body makes
						// decompression or decoding throw, which skips both reload and the
						// listener.
						byte[] result=GzipUtils.decompress2Bytes(compressedResult);
						JceInputStream inputStream= new  JceInputStream(result);
						resp.readFrom(inputStream);
						// Storing and reloading happen before the listener fires, so callback code
						// that reads the getters already sees the new values.
						reload(resp);
						DCLogger.i("[DCConfigParams.update]:update success ,return 200.");
						if(configParamsUpdateListener != null){
							configParamsUpdateListener.callback();
						}
					} else if(response.getStatusLine().getStatusCode() == 304) {
						DCLogger.i("[DCConfigParams.update]:update success ,return 304 not modified.");
					} else{ 
						DCLogger.i("[DCConfigParams.update]:update fail ,return "
						                     +response.getStatusLine().getStatusCode());
					}
				}catch(Throwable throwable)
				{
					DCLogger.e("[DCConfigParams.update]:update error:",throwable);
				}
				
			}

		});
	
	}
	

    /**
     * @param key
     *            Config Key
     * @param defaultValue
     *            default Value
     * @return the key value. if not found,return the default Value.
     */
    public static String getParameterString(String key,String	defaultValue) {
    	// An empty string value counts as missing, so a key mapped to "" also returns
    	// defaultValue.
    	if(paramsMap!=null){
			String value =paramsMap.get(key);
    		if (TextUtils.isEmpty(value)) {
    			return defaultValue;
    		}
    		else {
				return value;
			}
		}else {
			return defaultValue;
		}
    }
    
    
    /**
     * @param key
     *            Config Key
     * @param defaultValue
     *            default Value
     * @return the key value. if not found,return the default Value.
     */
    public static long getParameterLong(String key,long	defaultValue) {
    	if(paramsMap!=null){
			String value =paramsMap.get(key);
			try {
				// A missing key gives null, and parseLong(null) throws just as a non-numeric or
				// out-of-range value does, so all three return defaultValue; e.g. "12" gives 12,
				// while "12.5" gives the default.
				return Long.parseLong(value);
			} catch (Throwable e) {
				return defaultValue;
			}
		}else {
			return defaultValue;
		}
    }
    
    /**
     * @param key
     *            Config Key
     * @param defaultValue
     *            default Value
     * @return the key value. if not found,return the default Value.
     */
    public static int getParameterInt(String key,int	defaultValue) {
    	if(paramsMap!=null){
			String value =paramsMap.get(key);
			try {
				// Same fallback as the long getter; values outside the int range, such as
				// "3000000000", also throw and return the default.
				return Integer.parseInt(value);
			} catch (Throwable e) {
				return defaultValue;
			}
		}else {
			return defaultValue;
		}
    }
    
    /**
     * @param key Config Key
     * @param defaultValue default Value
     * @return the key value. if not found,return the default Value.
     */
    public static boolean getParameterBoolean(String key,boolean defaultValue) {
    	if(paramsMap!=null){
			String value =paramsMap.get(key);
    		if (TextUtils.isEmpty(value)) {
    			return defaultValue;
    		}
    		else {
				// Matching ignores case: "ON", "Yes" or "1" give true, and "OFF", "no" or "0" give
				// false. Anything else goes to Boolean.parseBoolean, which is true only for "true"
				// in any case. So an unrecognised value like "maybe" returns false, not
				// defaultValue.
				if ("on".equals(value.toLowerCase()) 
						|| "yes".equals(value.toLowerCase()) 
						|| "1".equals(value.toLowerCase()))
					return true;
				else if ("off".equals(value.toLowerCase())
						|| "no".equals(value.toLowerCase())
						|| "0".equals(value.toLowerCase()))
					return false;
				else 
					return Boolean.parseBoolean(value);
			}
		}else {
			return defaultValue;
		}
    }
    
    private static String getEtag(){
    	// Empty string when no ETag has been stored yet.
    	return SharedPerfUtils.getSharedPreferencesString(DC_ETAG, "");
	}
       
    
    /**
	 * 初始化配置拉取sp文件
	 */
	protected static void init() {
		// Any decode failure is caught and logged, leaving paramsMap as it was, which is null on a
		// first run.
		try {
			String configParamsString = SharedPerfUtils
					.getSharedPreferencesString(DC_CONFIGPARAMS, "");
			// With nothing stored, paramsMap is not touched, so a map loaded earlier stays in
			// place.
			if (!TextUtils.isEmpty(configParamsString)) {
				// The stored value is the Base64 text that reload() wrote, decoded with the same
				// DEFAULT flags.
				byte[] bytes = Base64.decode(configParamsString, Base64.DEFAULT);
				JceInputStream inputStream = new JceInputStream(bytes);
				DCRespConfigParams resp = new DCRespConfigParams();
				resp.readFrom(inputStream);
				paramsMap = resp.getParamsMap();
			}
			DCLogger.i("[DCConfigParams.init] success");
		} catch (Throwable e) {
			DCLogger.e("[DCConfigParams.init] error");
		}
	}
	/**
     * 重新加载配置拉取信息
     */
    private static void reload(DCRespConfigParams resp)
	{
		// Both the ETag and the body are written before init() reads the body back.
		SharedPerfUtils.setSharedPreferences(DC_ETAG, resp.getEtag());
		// The decoded response is re-encoded and saved, so the next app start can rebuild
		// paramsMap through init() without a network call.
		SharedPerfUtils.setSharedPreferences(DC_CONFIGPARAMS, Base64.encodeToString(resp.toByteArray(), Base64.DEFAULT));
		init();
	}
	
    public interface ConfigParamsUpdateListener {
    	public void callback();
    }

	
	
}
