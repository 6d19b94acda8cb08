/*
 * Routes SDK events to an upload decision. notify logs each event except the periodic TimeTrick,
 * ignores Pause, and logs the account out on Logout. For other events it asks canUpload, then
 * records the time and starts the cache upload. Crash, activation, registration and
 * virtual-currency events upload at once. Other events also need a logged-in account, an exception
 * count under its limit, and enough time since the last upload.
 */
package com.dataeye.utils;

import android.content.Context;

public class EventNotify {
    public enum EventEnum {
        NetworkChange, Crash,
        Act, Reg, Login, Relogin, Resume, Pause, Logout, Account,
        Item, VirtualCurrency, Mission, Monitor, Event,
        TimeTrick,
    }

    public static void notifyAct(Context context) {
        EventNotify.notify(EventEnum.Act, context);
    }

    public static void notifyCrash() {
        EventNotify.notify(EventEnum.Crash);
    }

    public static void notifyNetworkChange(Context context) {
        // Resetting the exception count lets uploads resume after isExceptionTimesMax halted them.
        UploadConfig.clearExcepitonTimes();

        EventNotify.notify(EventEnum.NetworkChange, context);
    }

    public static void notify(EventEnum event) {
        EventNotify.notify(event, null);
    }

    public static void notify(EventEnum event, Context context) {
        if(!EventEnum.TimeTrick.equals(event)){
            DCLogger.i("[EventNotify.notify] " + event);
        }
        if (EventEnum.Pause.equals(event)) {
            return;
        }

        if (EventEnum.Logout.equals(event)) {
            AccountFactory.logout();
            return;
        }

        if (canUpload(event)) {
            // Records the current time in milliseconds before the upload starts.
            CacheFactory.setLastUpdateTime(System.currentTimeMillis());
            CacheFactory.upload();
        }
    }

    public static boolean canUpload(EventEnum event) {
        if (EventEnum.Crash.equals(event)
                || EventEnum.Act.equals(event)
                || EventEnum.Reg.equals(event)
                || EventEnum.VirtualCurrency.equals(event)) {
            DCLogger.i(event + " happen,upload now");
            return true;
        }
        if (!AccountFactory.isLogin()) {
            DCLogger.i("user not login,no need upload.");
            return false;
        }
        if (UploadConfig.isExceptionTimesMax()) {
            DCLogger.i("exception to max times ,upload thread down util next setup or network change");
            return false;
        }
        // Seconds since initTime pick the interval: at 100 s the first-three-minutes interval
        // applies, and at 200 s the regular one does.
        int curretIntval = DCHelper.getCurrentTime() - CacheFactory.initTime;
        long uploadInterval = 0l;
        if (curretIntval < 3 * 60) {
            uploadInterval = UploadConfig.getSyncIntvalFirst3Mins();
        } else {
            uploadInterval = UploadConfig.getSyncIntval();
        }
        // Allows an upload only when strictly more than the interval, in milliseconds, has passed
        // since the last upload.
        if (System.currentTimeMillis()
                - CacheFactory.getLastUploadTime() > uploadInterval) {
            return true;
        } else {
            return false;
        }
    }
}
