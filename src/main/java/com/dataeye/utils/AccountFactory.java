/*
 * Keeps a per-install UID with its activation time, and the logged-in account's record, in static
 * state mirrored to SharedPreferences, an internal-storage file and an external-storage file. init
 * must run first: it builds both directory paths, then loads the "uid|actTime" string from
 * preferences, else from the files, else generates a new UID with time 0. login looks up the
 * account's hex-encoded serialized record, keyed by the MD5 of its id, in the same three places.
 * If none can be read, it creates and saves a fresh one, then records the id in a comma-separated
 * account list. Each setter edits the current record and calls saveAccountInfo, which writes
 * preferences at once and the files on a background handler.
 */
package com.dataeye.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dataeye.data.AccountInfo;
import com.dataeye.protocol.HexUtil;
import com.dataeye.protocol.JceInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * UID、激活时间和账户信息的生成、存储与读取
 */
public class AccountFactory {
	/**
	 * Preference key holding the combined "uid|actTime" string.
	 */
	public static final String METAKEY_DC_UID = "DC_UID_ActTime";
	public static final String METAKEY_DC_RESOLUTION = "DC_RESOLUTION";
	public static final String METAKEY_DC_OPERSYSTEM = "DC_OPERSYSTEM";
	public static final String METAKEY_DC_BRAND = "DC_BRAND";
	public static final String METAKEY_DC_NETTYPE = "DC_NETTYPE";
	/**
	 * Joined with the MD5 of an account id to form that account's preference key.
	 */
	public static final String METAKEY_DC_ACCOUNT_PREFIX = "DC_ACCOUNT_";
	/**
	 * Key of the list of every id that has logged in, each followed by a comma.
	 */
	public static final String METAKEY_DC_ACCOUNT_LIST = "DC_ACCOUNT_LIST";

	// uid相关
	public static String UID_SAVE_PATH_FLASH_DIR = "";
	/**
	 * Both directories stay empty until init runs, so init must precede any file read or write.
	 */
	public static String UID_SAVE_PATH_SDCARD_DIR = "";
	public static String UID_SAVE_FILE_NAME = "uid";

	/**
	 * actTime 0 means the install is not yet activated.
	 */
	public static String uid = "";
	public static int actTime = 0;
	/**
	 * Number of ids in the stored account list, refreshed on each login.
	 */
	public static int accountNum = 0;

	/**
	 * Null between logout and the next login, which is what isLogin reports.
	 */
	private static AccountInfo currentAccountInfo = null;

	public static void init(Context cxt) {
		// Directories are created before the uid load because writeToFile uses a FileWriter, which
		// does not create missing parent folders.
		UID_SAVE_PATH_FLASH_DIR = cxt.getFilesDir().getAbsolutePath()
				+ File.separator + "dataeye" + File.separator;
		createFloder(UID_SAVE_PATH_FLASH_DIR);

		String packageName = cxt.getApplicationContext().getPackageName();
		UID_SAVE_PATH_SDCARD_DIR = getSdcardPath(cxt)
				+ File.separator + "dataeye" + File.separator + packageName
				+ File.separator;
		createFloder(UID_SAVE_PATH_SDCARD_DIR);

		String[] uidAndActTime = initUIDAndActTime();
		uid = uidAndActTime[0];
		// For a stored "abc|0", uid becomes "abc" and actTime 0.
		actTime = Integer.valueOf(uidAndActTime[1]);
		
		// Raised on every init until setActTime stores a nonzero time.
		if(!isAct()){
			EventNotify.notify(EventNotify.EventEnum.Act);
		}
	}

	public static boolean isAct() {
		if (actTime != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void setActTime(int actTime) {
		// Rewrites preferences and both files before the field, so the next init reads the new
		// time; uid must already be loaded.
		String UIDAndActTime = uid + "|" + actTime;
		SharedPerfUtils.setSharedPreferences(METAKEY_DC_UID, UIDAndActTime);
		writeUid(UIDAndActTime);
		AccountFactory.actTime = actTime;
	}

	public static String getUid() {
		return uid;
	}

	public static boolean isLogin() {
		if (currentAccountInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isReg() {
		// Needs a prior login, as do isPay and every setter below; a zero time means not yet
		// registered (or, in isPay, not yet paid).
		if (currentAccountInfo.getRegTime() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPay() {
		if (currentAccountInfo.getPayTime() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String getCurrentAccountId() {
		return currentAccountInfo != null ? currentAccountInfo.getAccountId()
				: "";
	}

	public static AccountInfo getCurrentAccountInfo() {
		if (currentAccountInfo == null) {
			// When logged out a fresh empty record is returned instead of null; edits to it are
			// never saved.
			return new AccountInfo();
		} else {
			return currentAccountInfo;
		}
	}

	public static void login(final String accountId) {
		final String fileName = getAccountFileName(accountId);
		// Preferences are checked first, then the internal file, then the external file only when
		// storage is mounted; the first non-empty value wins.
		String fileContent = SharedPerfUtils.getSharedPreferencesString(
				METAKEY_DC_ACCOUNT_PREFIX + fileName, "");
		if (TextUtils.isEmpty(fileContent)) {
			fileContent = readFromFile(UID_SAVE_PATH_FLASH_DIR + fileName);
		}
		if (TextUtils.isEmpty(fileContent) && isSdcardExists()) {
			fileContent = readFromFile(UID_SAVE_PATH_SDCARD_DIR + fileName);
		}

		AccountInfo ac = null;
		if (!TextUtils.isEmpty(fileContent)) {
			try {
				// Any failure decoding the hex or the record drops it, so the code below creates a
				// new account.
				byte[] data = HexUtil.hexStr2Bytes(fileContent);
				JceInputStream jceInputStream = new JceInputStream(data);
				ac = new AccountInfo();
				ac.readFrom(jceInputStream);
			} catch (Throwable e) {
				DCLogger.e("[DCAgent.findAccount error]:" + e.getMessage());
				ac = null;
			}
		}

		// With no stored record, or one that cannot be read, a new account holding only its id is
		// created and saved. Its regTime is 0, so the Reg notification fires below.
		if (ac == null) {
			ac = new AccountInfo();
			ac.setAccountId(accountId);
			saveAccountInfo(ac);
		}
		currentAccountInfo = ac;
		
		add2AccountList(accountId);
		
		// Fires on every login of an account whose regTime is still 0, not only the first.
		if(!isReg()){
			EventNotify.notify(EventNotify.EventEnum.Reg);
		}
	}
	
	private static void add2AccountList(String accountId){
		String accounts = SharedPerfUtils.getSharedPreferencesString(METAKEY_DC_ACCOUNT_LIST, "");
		// The prepended comma lets the first entry match too: with "a,b," the test looks for ",b,"
		// in ",a,b,".
		if(TextUtils.isEmpty(accounts)||("," + accounts).indexOf("," + accountId + ",")<0){
			accounts = accounts + accountId+",";
			SharedPerfUtils.setSharedPreferences(METAKEY_DC_ACCOUNT_LIST, accounts);
		}
		// The list always ends with a comma and split drops the trailing empty piece, so "a,b,"
		// counts 2.
		String[] as = accounts.split(",");
		accountNum = as.length;
	}

	public static void logout() {
		currentAccountInfo = null;
	}

	public static void setAccountType(int accountType) {
		// The whole record is saved after each single-field change.
		currentAccountInfo.setAccountType(accountType);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setAccountName(String accountName) {
		currentAccountInfo.setAccountName(accountName);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setGender(int gender) {
		currentAccountInfo.setGender(gender);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setAge(int age) {
		currentAccountInfo.setAge(age);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setLevel(int level) {
		currentAccountInfo.setLevel(level);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setGameServer(String gameServer) {
		currentAccountInfo.setGameServer(gameServer);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setRegTime(int regTime) {
		currentAccountInfo.setRegTime(regTime);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setPayTime(int payTime) {
		currentAccountInfo.setPayTime(payTime);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}

	public static void setTag(String tag) {
		String oldTag = currentAccountInfo.getTag();
		if (TextUtils.isEmpty(oldTag)) {
			// Tags are kept as ",a,b," so every tag is bounded by commas; an empty tag string
			// becomes ",c," and a tag already present is ignored.
			currentAccountInfo.setTag("," + tag + ",");
			AccountFactory.saveAccountInfo(currentAccountInfo);
		} else if (oldTag.indexOf("," + tag + ",") < 0) {
			// Appending "c" to ",a,b," gives ",a,b,c,".
			oldTag += tag + ",";
			currentAccountInfo.setTag(oldTag);
			AccountFactory.saveAccountInfo(currentAccountInfo);
		}
	}

	public static void unSetTag(String tag) {
		String oldTag = currentAccountInfo.getTag();
		if (TextUtils.isEmpty(oldTag)) {
			return;
		} else if (oldTag.indexOf("," + tag + ",") > -1) {
			// Removing "a" from ",a,b," leaves ",b,"; removing the last tag leaves ",", and a
			// later setTag appends to that.
			oldTag = oldTag.replace("," + tag + ",", ",");
			currentAccountInfo.setTag(oldTag);
			AccountFactory.saveAccountInfo(currentAccountInfo);
		}
	}
	public static void setTotalOnline() {
		// Adds lastOnline to the running total, e.g. total 100 and last 30 give 130.
		currentAccountInfo.setTotalOnline(currentAccountInfo.getTotalOnline()+currentAccountInfo.getLastOnline());
		currentAccountInfo.setLastOnline(currentAccountInfo.getLastOnline());
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}
	public static void setLastOnline(long lastOnline) {
		currentAccountInfo.setLastOnline(lastOnline);
		AccountFactory.saveAccountInfo(currentAccountInfo);
	}

	/**
	 * The preference write happens at once inside the lock; the file writes are posted to the
	 * background handler and finish after this returns.
	 */
	public synchronized static void saveAccountInfo(final AccountInfo ac) {
		final String fileName = getAccountFileName(ac.getAccountId());
		final String fileContent = HexUtil.bytes2HexStr(ac.toByteArray());
		SharedPerfUtils.setSharedPreferences(METAKEY_DC_ACCOUNT_PREFIX
				+ fileName, fileContent);

		DBAsyncUtil.getHandler().post(new Runnable() {
			@Override
			public void run() {
				writeToFile(UID_SAVE_PATH_FLASH_DIR + fileName, fileContent);
				if (isSdcardExists()) {
					writeToFile(UID_SAVE_PATH_SDCARD_DIR + fileName,
							fileContent);
				}
			}
		});
	}

	private static String getAccountFileName(String accountId) {
		// 存储的文件名称
		return DCHelper.md5(accountId);
	}

	// UID
	private static String[] initUIDAndActTime() {
		String UIDAndActTime = SharedPerfUtils.getSharedPreferencesString(
				METAKEY_DC_UID, null);
		// Found in preferences, it is copied to the files; found only in a file, it is copied back
		// to preferences; absent from both, a new UID with time 0 goes to the files only, reaching
		// preferences when setActTime runs.
		if (TextUtils.isEmpty(UIDAndActTime)) {
			UIDAndActTime = readUidFromFile();
			if (TextUtils.isEmpty(UIDAndActTime)) {
				String UID = generateUID();
				UIDAndActTime = UID + "|0";
				writeUid(UIDAndActTime);
			} else {
				SharedPerfUtils.setSharedPreferences(METAKEY_DC_UID,
						UIDAndActTime);
			}
		} else {
			writeUid(UIDAndActTime);
		}

		// The pipe is escaped because split takes a regular expression.
		return UIDAndActTime.split("\\|");
	}

	private static void writeUid(String uid) {
		writeToFile(UID_SAVE_PATH_FLASH_DIR + UID_SAVE_FILE_NAME, uid);
		if (isSdcardExists()) {
			writeToFile(UID_SAVE_PATH_SDCARD_DIR + UID_SAVE_FILE_NAME, uid);
		}
	}

	private static String readUidFromFile() {
		String uid = readFromFile(UID_SAVE_PATH_FLASH_DIR + UID_SAVE_FILE_NAME);
		if (TextUtils.isEmpty(uid)) {
			// The external copy is tried whenever the internal one is empty; if storage is absent
			// the read fails and yields null.
			uid = readFromFile(UID_SAVE_PATH_SDCARD_DIR + UID_SAVE_FILE_NAME);
		}
		return uid;
	}

	/**
	 * Reads only the first line; a missing or unreadable file logs the error and returns null
	 * instead of throwing.
	 */
	private static String readFromFile(String readName) {
		String line = null;
		BufferedReader buffReader = null;
		try {
			buffReader = new BufferedReader(new FileReader(readName));
			line = buffReader.readLine();
			DCLogger.e("[StorageCenter.readFrom],read uid success:" + readName);
		} catch (Exception e) {
			DCLogger.e("[StorageCenter.readFrom],error:" + e.getMessage());
		} finally {
			try {
				if (buffReader != null) {
					buffReader.close();
				}
			} catch (IOException e) {
				DCLogger.e("[StorageCenter.readFrom],error:" + e.getMessage());
			}
		}
		return line;
	}

	private static void writeToFile(String saveName, String info) {
		FileWriter fileWriter = null;
		try {
			// The file is overwritten, not appended to; errors are logged and swallowed, so
			// callers cannot see a failed write.
			fileWriter = new FileWriter(saveName);
			fileWriter.append(info);
			fileWriter.flush();
			DCLogger.i("[DCAgent.write],success:" + saveName);
		} catch (Exception e) {
			DCLogger.e("[DCAgent.write],error:" + saveName + ","
					+ e.getMessage());
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e) {
				DCLogger.e("[DCAgent.write close],error:" + saveName + ","
						+ e.getMessage());
			}
		}
	}

	public static boolean isSdcardExists() {
		// A read-only mount does not count as present.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SDCard的目录路径
	 */
	public static String getSdcardPath(Context context) {
		return Environment.getExternalStorageDirectory().toString();
	}

	private static void createFloder(String floder) {
		File f = new File(floder);
		if (!f.exists()) {
			// Creates any missing parent folders as well.
			f.mkdirs();
		}
	}

	public static String generateUID() {
		String mac = DeviceInfo.mac;
		String imei = DeviceInfo.imei;

		String deviceStr = new StringBuilder().append(Build.BRAND)
				.append(Build.BOARD).append(Build.CPU_ABI)
				.append(Build.CPU_ABI2).append(Build.MANUFACTURER).toString();

		String btMac = "";
		StringBuilder feed = new StringBuilder();
		// The feed is "0"+mac+"1"+imei+"2"+device fields+"3"+btMac, with btMac always empty.
		feed.append("0").append(mac).append("1").append(imei).append("2")
				.append(deviceStr).append("3").append(btMac);
		// Hashing md5(feed)+feed makes the UID depend only on these device values, so the same
		// values give the same UID.
		return DCHelper.md5(DCHelper.md5(feed.toString())
				+ feed.toString());
	}

}
