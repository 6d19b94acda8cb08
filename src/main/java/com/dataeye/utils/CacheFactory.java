/*
 * Collects the pending analytics records of the current account from the local SQLite database,
 * packs them with device and account details into a DCSync, posts it, and deletes the sent rows
 * only when the post succeeds. upload() queues the work on the DBAsyncUtil handler thread, and the
 * callback first closes the current session as an Online record, then builds the sync object,
 * queries each record list and uploads. Activation and registration times are stamped into the
 * sync object by buildDcSync and are stored back into AccountFactory by doUpload only after a
 * successful post.
 */
package com.dataeye.utils;

import android.database.sqlite.SQLiteDatabase;

import com.dataeye.DCMonitor;
import com.dataeye.data.DCSync;
import com.dataeye.data.ErrorReport;
import com.dataeye.data.Event;
import com.dataeye.data.OSS;
import com.dataeye.data.Online;
import com.dataeye.data.Payment;
import com.dataeye.data.UserInfo;

import java.util.ArrayList;

public class CacheFactory {

    public static int UPLOAD_RETRY_COUNT = 3;
    public static int MAX_UPLOAD_DISK_CACHE_COUNT = 5;
    public static int initTime = 0;
    public static boolean initSucess = false;

    /**
     * Marks initialization as finished and stamps initTime with DCHelper.getCurrentTime().
     */
    public static void initDone() {
        initTime = DCHelper.getCurrentTime();
        initSucess = true;
    }

    /**
     * Thirty seconds in milliseconds: 30 * 1000 = 30000.
     */
    public static long CHECK_INTERRUPT_TIME_SPAN = 30 * 1000;
    public static long lastLoginTime;
    public static long interruptTime;
    public static long lastUploadTime;

    /**
     * Does nothing unless an account is logged in. lastLoginTime is in milliseconds and is cut to
     * whole seconds; the online time counts both end seconds. Example: lastLoginTime 1000000 ms
     * gives loginTime 1000, currentTime 1059500 ms gives 1059, so onlineTime = 1059 - 1000 + 1 =
     * 60.
     */
    public static final void loginInterrupt(long currentTime, SQLiteDatabase db) {
        if (AccountFactory.isLogin()) {
            int loginTime = (int) (lastLoginTime / 1000);
            int onlineTime = (int) (currentTime / 1000 - loginTime) + 1;
            Online tmpOnline = new Online();
            DCLogger.i("login interrupt,loginTime=" + loginTime);
            // The adjustment comes after onlineTime is computed, so the duration uses the
            // unadjusted login time while the record stores the adjusted one.
            loginTime = UploadConfig.getRealLoginTime(loginTime);
            DCLogger.i("real loginTime=" + loginTime);
            tmpOnline.setLoginTime(loginTime);
            tmpOnline.setOnlineTime(onlineTime);
            // The session is flagged as first while the account has no registration recorded.
            tmpOnline.setIsFirst(!AccountFactory.isReg());
            tmpOnline.setLevel(AccountFactory.getCurrentAccountInfo().getLevel());

            // without a database handle the record is written asynchronously
            if (db == null) {
                DCDatabaseManager.getInstance().insertOnlineAsync(AccountFactory.getCurrentAccountId(), tmpOnline);
            } else {
                // With a handle, the insert uses the caller's database on the caller's thread, so
                // the record is written before upload() goes on to query the online list.
                DCDatabaseManager.getInstance().insertOnline(AccountFactory.getCurrentAccountId(), tmpOnline, db);
            }
            AccountFactory.setLastOnline(onlineTime);
        }
    }

    /**
     * The synchronized lock covers only the queuing; the work runs later on the handler thread. If
     * the DBAsyncUtil queue is full, dbUpload returns without posting and nothing is uploaded or
     * logged.
     */
    public synchronized static void upload() {
        try {
            DBAsyncUtil.dbUpload(new DBAsyncUtil.DBAsync<Object>() {
                @Override
                public void callback(Object t, SQLiteDatabase db) {
                    DCLogger.e("[DCAgent.upload],begin");
                    // Recording the open session first lets it be included in the online list
                    // fetched below.
                    loginInterrupt(System.currentTimeMillis(), db);

                    DCSync dcSync = buildDcSync();
                    String accountID = AccountFactory.getCurrentAccountId();
                    fetchDBAndUpload(dcSync, accountID, db);
                }
            });
        } catch (Throwable t) {
            DCLogger.e("[DCAgent.upload],fail," + t.getMessage());
        }
    }

    /**
     * Fills the sync object with every pending list for the account, plus the error reports, which
     * are fetched without an account filter. Only the exact lists that were sent are deleted after
     * success, so on failure all rows stay and are sent again on a later upload.
     */
    private static void fetchDBAndUpload(DCSync dcSync, String accountID, SQLiteDatabase db) {
        dcSync.setSsid(Connectivity.wifiSsid);

        // The account count is attached only when this sync carries a registration time, which
        // buildDcSync sets only for a logged-in account with no registration recorded.
        if (dcSync.getUserInfo().getRegTime() > 0) {
            dcSync.getUserInfo().setAccountNum(AccountFactory.accountNum);
        }

        dcSync.setTotalOnlineTime(AccountFactory.getCurrentAccountInfo().getTotalOnline());
        dcSync.setUserTag(AccountFactory.getCurrentAccountInfo().getTag());

        ArrayList<Online> onlineList = DCDatabaseManager.getInstance().queryOnlineList(accountID, db);
        DCLogger.i("[DCAgent.upload],online size=" + onlineList.size());
        dcSync.setOnlineList(onlineList);

        ArrayList<Payment> paymentList = DCDatabaseManager.getInstance().queryPaymentList(accountID, db);
        dcSync.setPaymentList(paymentList);
        DCLogger.i("[DCAgent.upload],payment size=" + paymentList.size());

        ArrayList<Event> eventList = DCDatabaseManager.getInstance().queryEventList(accountID, db);
        dcSync.setEventList(eventList);
        DCLogger.i("[DCAgent.upload],event size=" + eventList.size());

        ArrayList<OSS> ossList = DCDatabaseManager.getInstance().queryOSSList(accountID, db);
        dcSync.setOssList(ossList);
        DCLogger.i("[DCAgent.upload],monitor size=" + ossList.size());

        ArrayList<ErrorReport> errorList = DCDatabaseManager.getInstance().queryErrorList(db);
        dcSync.setErrorReportList(errorList);
        DCLogger.i("[DCAgent.upload],error report size=" + errorList.size());

        if (doUpload(db, dcSync)) {
            DCDatabaseManager.getInstance().deleteOnlineByID(db, onlineList);
            DCDatabaseManager.getInstance().deletePaymentByID(db, paymentList);
            DCDatabaseManager.getInstance().deleteEventByID(db, eventList);
            DCDatabaseManager.getInstance().deleteOSSByID(db, ossList);
            DCDatabaseManager.getInstance().deleteErrorReportByID(db, errorList);
        }
    }

    /**
     * Posts to an address picked by UploadConfig.nextFast() and records a monitor entry tagged by
     * the network type. It returns true only when postDcSync reports success. Both a success and a
     * plain failure report their elapsed time through markUploadCost, while a thrown error calls
     * markUploadExcepiton instead.
     */
    private static boolean doUpload(SQLiteDatabase db, DCSync sync) {
        long start = System.currentTimeMillis();
        DCLogger.i("[DCAgent.doUpload]:begin upload!");
        String ip = UploadConfig.nextFast();
        boolean isWifi = false;
        if (Connectivity.isConnectWifi) {
            isWifi = true;
        }
        try {
            if (DCHelper.postDcSync(UploadConfig.getUploadURL(ip), sync)) {
                DCMonitor.addMonitor(isWifi ? DCMonitor.DC_Deafault_Monitor_Wifi : DCMonitor.DC_Deafault_Monitor_Mobile, "upload", true,
                        System.currentTimeMillis() - start);
                DCLogger.e("[DCAgent.doUpload]:  upload success");
                // Stored only after a successful post, so a failed upload leaves the account
                // unmarked and the next sync stamps the time again.
                if (sync.getUserInfo().getActTime() > 0) {
                    AccountFactory.setActTime(sync.getUserInfo().getActTime());
                    DCLogger.i("[DCAgent.doUpload]: noAct");
                }
                if (sync.getUserInfo().getRegTime() > 0) {
                    AccountFactory.setRegTime(sync.getUserInfo().getRegTime());
                    DCLogger.i("[DCAgent.doUpload]: noReg");
                }
                long cost = System.currentTimeMillis() - start;
                // The elapsed milliseconds are cast to int.
                UploadConfig.markUploadCost(ip, (int) cost);
                return true;
            } else {
                DCLogger.e("[DCAgent.doUpload]: fail");
                long cost = System.currentTimeMillis() - start;
                UploadConfig.markUploadCost(ip, (int) cost);
                DCMonitor.addMonitor(isWifi ? DCMonitor.DC_Deafault_Monitor_Wifi : DCMonitor.DC_Deafault_Monitor_Mobile, "upload", false,
                        System.currentTimeMillis() - start);
            }
        } catch (Throwable e) {
            DCLogger.e("[DCAgent.doUpload]:error:", e);
            UploadConfig.markUploadExcepiton();
            DCMonitor.addMonitor(isWifi ? DCMonitor.DC_Deafault_Monitor_Wifi : DCMonitor.DC_Deafault_Monitor_Mobile, "upload:" + e.getMessage(), false,
                    System.currentTimeMillis() - start);
        }
        return false;
    }

    /**
     * Builds a fresh DCSync from static device and account state. The account fields are filled
     * only while logged in and otherwise stay at their defaults.
     */
    private static DCSync buildDcSync() {
        DCSync syncObj = new DCSync();
        UserInfo userinfo = new UserInfo();

        syncObj.appId = DeviceInfo.appId;
        syncObj.channelId = DeviceInfo.channelId;
        syncObj.appVersion = DeviceInfo.appVersion;
        syncObj.uid = AccountFactory.getUid();
        if (AccountFactory.isLogin()) {
            userinfo.setAccountName(AccountFactory.getCurrentAccountInfo().getAccountName());
            syncObj.accountId = AccountFactory.getCurrentAccountId();
            syncObj.accountType = AccountFactory.getCurrentAccountInfo().getAccountType();
            syncObj.gender = AccountFactory.getCurrentAccountInfo().getGender();
            syncObj.age = AccountFactory.getCurrentAccountInfo().getAge();
            syncObj.gameServer = AccountFactory.getCurrentAccountInfo().getGameServer();
        }
        syncObj.resolution = DeviceInfo.resolution;
        syncObj.operSystem = DeviceInfo.getOSVersion();
        syncObj.brand = DeviceInfo.getBrand();
        syncObj.netType = DeviceInfo.networkType;

        // A nonzero actTime or regTime is the marker that doUpload later reads to update
        // AccountFactory.
        if (!AccountFactory.isAct()) {
            userinfo.setActTime(DCHelper.getCurrentTime());

        }

        if (AccountFactory.isLogin()) {
            if (!AccountFactory.isReg()) {// 注册时间，登录上传后记录
                userinfo.setRegTime(DCHelper.getCurrentTime());
            }
        }
        syncObj.setUserInfo(userinfo);
        return syncObj;
    }

    /**
     * 
     * @return true：为空，false：不为空
     */
    public static boolean isEmptyDcSync() {
        // Reports empty when device info is not yet initialised, or when no account is logged in
        // and activation is already recorded. In that second case buildDcSync would stamp neither
        // time.
        if (!DeviceInfo.isDeviceInit) {
            DCLogger.i("[DCAgent.isEmptyDcSync] devince info not init");
            return true;
        }
        if (!AccountFactory.isLogin() && AccountFactory.isAct()) {
            DCLogger.i("[DCAgent.isEmptyDcSync] no login,acted");
            return true;
        }
        return false;
    }

    public final static String METAKEY_DC_LAST_UPLOAD_TIME = "DC_LAST_UPLOAD_TIME";

    /**
     * A stored 0 is read as unset: the first read seeds the key with the current time and saves
     * it, so later reads return that saved value.
     */
    public static long getLastUploadTime() {
        long tmpTime = SharedPerfUtils.getSharedPreferencesLong(METAKEY_DC_LAST_UPLOAD_TIME, 0);
        if (tmpTime == 0) {
            tmpTime = System.currentTimeMillis();
            setLastUpdateTime(tmpTime);
        }
        return tmpTime;
    }

    /**
     * Writes the same key that getLastUploadTime reads.
     */
    public static void setLastUpdateTime(long lastUpdateTime) {
        SharedPerfUtils.setSharedPreferences(METAKEY_DC_LAST_UPLOAD_TIME, lastUpdateTime);
    }

}
