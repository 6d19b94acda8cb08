/*
 * While debugging is on, which is the default, each log call becomes an analytics event of the
 * debug type. The event carries the class, the method, an optional failure reason and the
 * arguments joined by commas. setDebugOff silences every later call.
 */
package com.dataeye.utils;

import com.dataeye.DCAgent;
import com.dataeye.EventType;

import java.util.HashMap;
import java.util.Map;

public class EventDebug {

    private static boolean isDebug = true;

    public static void setDebugOff() {
        isDebug = false;
    }

    public static void log(String clz, String methodName, Object... args) {
        if(isDebug){
            Map<String, String> map = new HashMap<>();
            map.put("clz",clz);
            map.put("method",methodName);
            map.put("args",join(",",args));
            DCAgent.onEvent(EventType.EventDebug.val(),map);
        }
    }

    /**
     * Java picks this overload whenever the third argument is a String, so log("A", "m", "x")
     * records "x" as failReason with empty args.
     */
    public static void log(String clz, String methodName, String failReason, Object... args) {
        if(isDebug){
            Map<String, String> map = new HashMap<>();
            map.put("clz",clz);
            map.put("method",methodName);
            map.put("failReason",failReason);
            map.put("args",join(",",args));
            DCAgent.onEvent(EventType.EventDebug.val(),map);
        }
    }

    /**
     * The first argument is appended even when null, and later nulls are skipped: (null, 5, null,
     * "x") gives "null,5,x".
     */
    private static String join(String separator, Object... args) {
        if (args == null || args.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append(args[0]);
        for (int i = 1; i < args.length; i++){
            if(args[i] != null){
                sb.append(separator);
                sb.append(args[i].toString());
            }
        }
        return sb.toString();
    }
}
