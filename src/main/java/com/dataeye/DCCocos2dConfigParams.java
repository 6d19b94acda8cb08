package com.dataeye;

import android.util.Log;

public class DCCocos2dConfigParams {
	public static void update(){
		Log.d("devlog", "load before");
		// The native library must be loaded before updateSuccess can be called from the listener.
		System.loadLibrary("cocos2dcpp");
		Log.d("devlog", "load after");
		// Each listener callback forwards to the native updateSuccess. It is set before the
		// request starts, so a quick answer still reaches it.
		DCConfigParams.setConfigParamsUpdateListener(new DCConfigParams.ConfigParamsUpdateListener() {
			
			@Override
			public void callback() {
				DCCocos2dConfigParams.updateSuccess();
			}
		});
		DCConfigParams.update();
	}
	
	public static String getParameterString(String name, String defaultValue){
		return DCConfigParams.getParameterString(name, defaultValue);
	}
	
	public static int getParameterInt(String name, int defaultValue){
		return DCConfigParams.getParameterInt(name, defaultValue);
	}
	
	public static boolean getParameterBoolean(String name, boolean defaultValue){
		return DCConfigParams.getParameterBoolean(name, defaultValue);
	}
	
	public static native void updateSuccess();
}
