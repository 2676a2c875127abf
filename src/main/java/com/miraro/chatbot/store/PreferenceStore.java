/*
 * Stores small string settings in SharedPreferences: an install identifier, the language, three
 * FAQ database keys, the last chat timestamp and ping results. It is a lazily created singleton,
 * and init must run while ActivityHolder holds an activity. Until then prefs is null, so writes
 * are dropped and reads return their defaults. getUuid checks preferences, then system settings,
 * then a serialized HashMap on external storage, and generates a new id only when all three are
 * empty. getLanguage resets every FAQ database key to "0" when it falls back to a device locale
 * that differs from the last one stored.
 */
package com.miraro.chatbot.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.miraro.chatbot.message.ReadCommand;
import com.miraro.chatbot.session.ChatTaskScheduler;
import com.miraro.chatbot.session.SessionManager;
import com.miraro.chatbot.util.Logger;
import com.miraro.chatbot.util.StringUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class PreferenceStore {

	private static PreferenceStore instance;

	public static PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}
	
	private SharedPreferences prefs;
	
	/**
	 * In-memory copy of the backup file's map. It is loaded on the first uuid lookup that misses
	 * both other stores, and saveCacheFile writes it out whole.
	 */
	private HashMap<String, Serializable> memoryCache;

	/**
	 * Path relative to the public external storage root, built from the package name. It stays
	 * null until init finds an activity.
	 */
	private String backupDir;

	private PreferenceStore() {
		
	}
	
	public void init() {
		
		Activity context = ActivityHolder.getActivity();
		
		if (context != null) {
			prefs = context.getSharedPreferences("ElvaStorage", Context.MODE_PRIVATE);
			backupDir = ".backups/" + context.getApplicationContext().getPackageName() + "/elva/data/";
		}
		
	}

	/**
	 * Static and defaulting to 200; ConfigRequestTask overwrites it with the server's chatLength,
	 * whether or not init has run.
	 */
	private static int chatLength = 200;

	public static void setChatLength(int coinfigChatLength) {
		chatLength = coinfigChatLength;
	}

	public static int getChatLength() {
		return chatLength;
	}
	
	public String getUuid() {
		
		// The first non-empty value wins and is returned as is; it is not copied into the stores
		// checked after it.
		String uuid = readPref("suuid", "");
		if (isNotEmpty(uuid)) {
			return uuid;
		}
		
		Activity context = ActivityHolder.getActivity();
		
		try {
			uuid = Settings.System.getString(context.getContentResolver(), "elvaUuid");
			if (isNotEmpty(uuid)) {
				return uuid;
			}
		} catch (Throwable ex) {
		}
		
		// The backup file is read at most once while memoryCache stays non-null. A failed load
		// leaves it null, so the next lookup tries again.
		if (memoryCache == null) {
			memoryCache = loadCacheFile();
		}
		
		if (memoryCache != null) {
			uuid = (String) memoryCache.get("ELVA_UUID");
			if (isNotEmpty(uuid)) {
				return uuid;
			}
		}
		
		// This line is reached only when all three stores are empty, for example on a first run
		// with no backup file.
		uuid = generateUuid();
		saveUuid(uuid, context);
		return uuid;
		
	}

	private boolean isNotEmpty(String string) {
		return !TextUtils.isEmpty(string);
	}
	
	private String generateUuid() {
		UUID uuid = UUID.randomUUID();
        // randomUUID prints 36 characters including four hyphens; removing the hyphens leaves 32
        // hex digits.
        return uuid.toString().replaceAll("-","");
	}
	
	/**
	 * Writes the uuid to system settings, preferences and the backup file; each store is tried
	 * independently, so a failed settings write still saves the others.
	 */
	private void saveUuid(String uuid, Context context) {
		
		try {
			Settings.System.putString(context.getContentResolver(), "elvaUuid", uuid);
		} catch (Throwable ex) {
		}
		writePref("suuid", uuid);
		
		// If the map failed to load, a new map holding only the uuid replaces it and then
		// overwrites the backup file.
		if (memoryCache == null) {
			memoryCache = new HashMap<String, Serializable>();
		}
		memoryCache.put("ELVA_UUID", uuid);
		
		saveCacheFile();
		
	}

	private void saveCacheFile() {
		
		File dir = Environment.getExternalStoragePublicDirectory(backupDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The result of mkdirs is not checked; canWrite decides, and an unwritable directory skips
		// the backup without any error.
		if (!dir.canWrite()) {
			return;
		}
		File file = new File(dir, "elva_data");
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(file));
			output.writeObject(memoryCache);
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
				}
			}
		}
		
	}

	private HashMap loadCacheFile() {
		
		ObjectInputStream input = null;
		
		try {
			File dir = Environment.getExternalStoragePublicDirectory(backupDir);
			if (!dir.canRead()) {
				return null;
			}
			File file = new File(dir, "elva_data");
			if (!file.exists()) {
				return null;
			}
			// resolveClass admits only HashMap and String. A file holding any other type raises
			// InvalidClassException, which is caught below, and the method returns null.
			input = new ObjectInputStream(new FileInputStream(file)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in cache file");
					}
					return super.resolveClass(desc);
				}
			};
			return (HashMap) input.readObject();
		} catch (Throwable ex) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
				}
			}
		}
		
		return null;
		
	}

	public long getChatTimeStamp() {
		String chatTs = readPref("gm_chat_time_stamp", "");
		if (!TextUtils.isEmpty(chatTs)) {
			// The timestamp is stored as a string, so a non-numeric value makes parseLong throw
			// NumberFormatException to the caller.
			return Long.parseLong(chatTs);
		}
		return 0;
	}

	public void setChatTimeStamp(String chatTimeStamp) {
		String chatTs = readPref("gm_chat_time_stamp", "");
		// The write and the ReadCommand happen only when the value changes; for example, calling
		// with "100" twice submits one command.
		if (TextUtils.isEmpty(chatTs) || !chatTs.equals(chatTimeStamp)) {
			writePref("gm_chat_time_stamp", chatTimeStamp);
			ReadCommand readCommand = new ReadCommand(chatTimeStamp);
			ChatTaskScheduler.getInstance().submitTask(readCommand);
		}
	}
	
	public void setAppId(String appId) {
		writePref("appId", appId);
	}
	
	public String getAppId() {
		return readPref("appId", "");
	}
	
	public void setFaqDbKey(String faqDbKey) {
		writePref("faqDbKey", faqDbKey);
	}
	
	public String getFaqDbKey() {
		// The default "0" matches what the reset methods write, so an unset key and a reset key
		// read the same.
		return readPref("faqDbKey", "0");
	}
	
	public void setFaqDbKeyForm(String faqDbKeyForm) {
		writePref("faqDbKeyForm", faqDbKeyForm);
	}
	
	public String getFaqDbKeyForm() {
		return readPref("faqDbKeyForm", "0");
	}
	
	public void setFaqYYDbKey(String faqYYDbKey) {
		writePref("faqYYDbKey", faqYYDbKey);
	}
	
	public String getFaqYYDbKey() {
		return readPref("faqYYDbKey", "0");
	}
	
	public void resetFaqDbKey() {
		writePref("faqDbKey", "0");
	}
	
	public void resetFaqYYDbKey() {
		writePref("faqYYDbKey", "0");
	}
	
	public void resetFaqDbKeyForm() {
		writePref("faqDbKeyForm", "0");
	}

	private String getUserLanguage() {
		return readPref("userLanguage", "");
	}

	private void setLocalLanguage(String localLanguage) {
		writePref("localLanguage", localLanguage);
	}

	private String getLocalLanguage() {
		return readPref("localLanguage", "");
	}

	public String getLanguage() {
		// check user platform language
		String lang = SessionManager.getInstance().getSettings().getPlatform();
		// A platform language returns before the locale comparison, so it never triggers a key
		// reset; a stored user language does the same.
		if (!TextUtils.isEmpty(lang)) {
			return lang;
		}
		// check user setting language
		lang = getUserLanguage();
		if (!TextUtils.isEmpty(lang)) {
			SessionManager.getInstance().getSettings().setLanguage(lang);
			return lang;
		}
		// get default local language
		lang = Locale.getDefault().toString();
		if (TextUtils.isEmpty(lang)) {
			lang = "en";
		}

		// Locale.toString gives forms such as en_US, and Java reports Indonesian with the legacy
		// code "in", which is rewritten to id_ID here.
		if(lang.equals("in_ID")){
			lang = "id_ID";
		}

		SessionManager.getInstance().getSettings().setLanguage(lang);
		// compare with local language
		String lastLang = getLocalLanguage();
		// For example, if the last stored language is en_US and the current one is fr_FR,
		// localLanguage becomes fr_FR and faqDbKey, faqYYDbKey and faqDbKeyForm all become "0".
		if (!StringUtils.isEqual(lang, lastLang)) {
			// update local language
			setLocalLanguage(lang);
			// reset faq database key
			resetFaqDbKey();
			resetFaqYYDbKey();
			resetFaqDbKeyForm();
		}
		return lang;
	}
	
	private void writePref(String key, String value) {
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			// commit writes synchronously, so every write blocks the calling thread until it is
			// saved.
			editor.commit();
		}
		
	}
	
	private String readPref(String key, String defaultValue) {
		
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		}
		return defaultValue;
		
	}

	public void setPingValue(String host, String value){
		writePref("ping_"+host,value);
		Logger.getInstance().log("SendPingTask begin  7.1. setPingValue.ping_"+host);
		if (prefs != null) {
			// The set from getStringSet must not be modified in place, so it is copied first; the
			// host is then added and the whole set is written back.
			Set<String> hosts = new HashSet<String>(prefs.getStringSet("ping_hosts",new HashSet<String>()));
			Logger.getInstance().log("SendPingTask begin  7.2. getStringSet.hosts size:"+hosts.size());
			hosts.add(host);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putStringSet("ping_hosts", hosts);
			editor.commit();

		}
	}

}
