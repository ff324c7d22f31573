/*
 * Decides, when constructed, whether this process's diagnostic logging is on. It reads stored
 * config results, a one-shot file in the app cache directory, and device-id sets kept as JSON
 * arrays in KeyValueStore, and the constructor may add this device to a stored set through
 * addToRegistry. log then prefixes and routes messages only while enabled. updateFromJson later
 * refreshes the stored sets from a JSON object and can switch logging on at runtime. The enabled,
 * forced and store accessors run under the instance lock, and most text constants come from the
 * strings table filled in the static initializer.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache {

    private static final String TAG = ConfigCache.class.getSimpleName();

    private final Context appContext;
    private final boolean testMode;
    private final File cacheFile;
    /**
     * Stays empty unless the constructor finds this pid among the running processes; empty selects
     * the default names in the three name helpers below.
     */
    private String processName = "";

    /**
     * cachedResult is cleared by sendPendingEvents after it is recorded, so its event goes out at
     * most once per instance.
     */
    Result cachedResult = null;
    Result latestResult = null;
    /**
     * Set when a cache file, a marker in cachedResult or a date comparison caused registration; it
     * is shown in log prefixes and sent as an event parameter.
     */
    private        String  cachedValue  = null;
    private        boolean enabled      = false;
    private        boolean forced       = false;
    private final  boolean optedOut;

    /**
     * The full path runs only when testMode or alreadyInitialized is set. Otherwise, and on
     * Android before KitKat, logging starts enabled but unforced and no cache file is assigned.
     */
    public ConfigCache(Context context, LifecycleController logicController, boolean alreadyInitialized, boolean testMode) {
        this.appContext = context.getApplicationContext();
        this.testMode = testMode;

        if (testMode || alreadyInitialized) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                cacheFile = null;
                optedOut = false;

                cachedValue = null;
                forced = false;
                enabled = true;

                Apptimize.logMessage(strings[18]);
                return;
            }

            // The process name is looked up only for alreadyInitialized, so testMode alone keeps
            // the default file names.
            if (alreadyInitialized) {
                // The process name is optional; on any failure the default file names are used.
                try {
                    int pid = android.os.Process.myPid();
                    ActivityManager manager = (ActivityManager) context.getSystemService(strings[26]);
                    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                        if (processInfo.pid == pid) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            cachedResult = AppStorage.readWithPolicy(context, logicController, getConfigFileName());
            if (cachedResult != null) {
                Logger.logLocalDebug(TAG, strings[21] + cachedResult.getDate().getTime() + " " + cachedResult.getDate() + strings[17] + cachedResult.getText());
            }

            latestResult = AppStorage.writeWithPolicy(context, logicController, getLatestConfigName());
            if (latestResult != null) {
                Logger.logLocalDebug(TAG, strings[22] + latestResult.getDate().getTime() + " " + latestResult.getDate());
            }

            // allowThreadDiskReads returns the previous policy, and finally restores it so only
            // the cache-file read is exempt.
            StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
            try {
                cacheFile = new File(context.getCacheDir(), getCacheFileName());
                cachedValue = readCacheFile();
            } finally {
                StrictMode.setThreadPolicy(threadPolicy);
            }

            // The file is deleted once its value is registered, so each written value is read back
            // once.
            if (cachedValue != null) {
                addToRegistry();

                cacheFile.delete();
            }

            // Only the first element of the split text is compared. A match replaces any value
            // read from the cache file and registers the device again.
            if (cachedResult != null && cachedResult.getText() != null && cachedResult.getText().length() > 0) {
                String[] textSplit = cachedResult.getText().split("");
                if (textSplit.length > 0 && textSplit[0].equals(strings[16])) {
                    cachedValue = strings[19];
                    addToRegistry();
                }
            }

            // Applies only if nothing set cachedValue yet. Example: latest at 10000 ms and cached
            // at 60000 ms gives 60000 < 70000, so it registers; cached at 80000 would not.
            if (cachedValue == null && cachedResult != null && latestResult != null && cachedResult.getDate().getTime() < latestResult.getDate().getTime() + DateUtils.MINUTE_IN_MILLIS) {
                cachedValue = strings[23];
                addToRegistry();
            }

            // On this path enabled mirrors forced, so logging starts off unless the device id is
            // in the set stored under strings[15].
            Set<String> deviceRegistry = loadStringSet(strings[20]);
            optedOut = deviceRegistry.contains(FileUtils.getDeviceId());
            Logger.logLocalDebug(TAG, strings[24] + optedOut + strings[25] + deviceRegistry);

            Set<String> activeRegistry = loadStringSet(strings[15]);
            forced = activeRegistry.contains(FileUtils.getDeviceId());
            enabled = forced;
        } else {
            cacheFile = null;
            optedOut = false;

            cachedValue = null;
            forced = false;
            enabled = true;
        }
    }

    /**
     * Returns null when the file is missing or reading fails. An empty file makes next() throw,
     * which is caught, so it also yields null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String value = null;

        try {
            scanner = new Scanner(cacheFile, strings[40]);
            value = scanner.useDelimiter(strings[41]).next();
        } catch (Exception e) {
            Logger.logLocalDebug(TAG, strings[39] + FileUtils.describeException(e));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return value;
    }

    /**
     * Returns false without logging while disabled. The prefix is chosen as forced first, then
     * testMode, so with both set the forced prefix wins. An unmatched level logs nothing but still
     * returns true.
     */
    public boolean log(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (isEnabled()) {
            String prefix = "";
            if (forced) {
                prefix = strings[14] + FileUtils.getDeviceId() + strings[9];
            } else if (testMode) {
                prefix = strings[11];
            } else {
                prefix = strings[12];
            }
            String debugCache = "";
            if(cachedValue != null) {
                debugCache = strings[13] + cachedValue + "";
            }
            String formatMessage = prefix + debugCache + strings[10] + message;
            switch(level){
                case VERBOSE:
                    Logger.logReleaseLocalVerbose(tag, formatMessage);
                    break;
                case DEBUG:
                    Logger.logReleaseLocalDebug(tag, formatMessage);
                    break;
                case INFO:
                    Logger.logReleaseLocalInfo(tag, formatMessage);
                    break;
                case WARNING:
                    Logger.logReleaseLocalWarning(tag, formatMessage);
                    break;
                case ERROR:
                    Logger.logReleaseLocalError(tag, formatMessage);
                    break;
                default:
                    break;

            }
            return true;
        }
        return false;
    }

    /**
     * A non-empty cachedValue records a registration with that value and returns early. In that
     * case the parameterless opted-out registration is skipped.
     */
    public void sendPendingEvents(LifecycleController logicController) {

        if (cachedResult != null) {
            Map<String, String> parameters = new HashMap<String, String>();
            if (cachedResult.getText() != null && cachedResult.getText().length() > 0) {
                parameters.put(strings[8], cachedResult.getText());
            }
            logicController.getConfig().record(EventType2.CACHED_RESULT, parameters);
            cachedResult = null;
        }

        if (cachedValue != null && cachedValue.length() != 0) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put(strings[7], cachedValue);
            logicController.getConfig().record(EventType2.CACHE_REGISTRATION, parameters);
            return;
        }

        if (optedOut) {
            logicController.getConfig().record(EventType2.CACHE_REGISTRATION);
        }
    }

    /**
     * Passes every file in the files directory whose name starts with one of three prefixes to
     * readWithPolicy and discards the result. A null listing, for example a missing directory,
     * does nothing.
     */
    public static void sendCachedFiles(Context context, LifecycleController logicController) {
        File[] files = AppStorage.getFilesDirectory(context).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(strings[30]) ||
                        file.getName().startsWith(strings[31]) ||
                        file.getName().startsWith(strings[29]))
                {
                    AppStorage.readWithPolicy(context, logicController, file.getName());
                }
            }
        }
    }

    /**
     * Missing keys yield empty sets. The finally block checks the device id even if saving the
     * active set throws. nowEnabled is computed under the lock, so onLoggingEnabled fires once per
     * off-to-on change and runs outside the lock.
     */
    public void updateFromJson(JSONObject jsonRegistry) {

        Set<String> registry = parseStringSet(jsonRegistry, strings[5]);
        try {
            Set<String> registryActive = parseStringSet(jsonRegistry, strings[6]);
            saveValue(strings[4], new JSONArray(registryActive).toString());
        } finally {
            if (registry.contains(FileUtils.getDeviceId())) {
                boolean nowEnabled = false;
                synchronized (this) {
                    if (!enabled) {
                        nowEnabled = true;
                    }
                    enabled = true;
                    forced = true;
                }
                if (nowEnabled) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * Loads the set, adds the id and saves it; the HashSet means a device already listed is stored
     * once.
     */
    private void addToRegistry() {
        String deviceId = FileUtils.getDeviceId();
        Logger.logReleaseWarning(TAG, strings[34] + cachedValue);

        Set<String> registry = loadStringSet(strings[35]);
        registry.add(deviceId);
        saveValue(strings[33], new JSONArray(registry).toString());
    }

    /**
     * Charset failures surface as IOException and return false. A failed close in finally
     * overrides an earlier true with false.
     */
    public synchronized boolean writeCache(String text) {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(cacheFile);
                byte[] bytes = text.getBytes(strings[27]);
                stream.write(bytes, 0, bytes.length);
                stream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * True only when the device is neither opted out nor enabled; for example optedOut false and
     * enabled false gives true.
     */
    public synchronized boolean isActive() {
        return !optedOut && !enabled;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void deleteCache() {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * An absent key gives an empty set. If parsing fails midway, the elements added before the
     * error are kept and the error is logged.
     */
    private synchronized Set<String> loadStringSet(String key) {
        Set<String> result = new HashSet<String>();
        String value = KeyValueStore.getInstance().getString(appContext, key, null);
        if (value != null) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int a = 0; a < jsonArray.length(); a++) {
                    result.add(jsonArray.getString(a));
                }
            } catch (JSONException e) {
                Logger.logErrorThrowable(TAG, strings[32], e);
            }
        }
        return result;
    }

    /**
     * Each element that getString rejects is logged and skipped, while the rest are still
     * returned.
     */
    private static Set<String> parseStringSet(JSONObject jsonRegistry, String key) {
        Set<String> registry = new HashSet<String>();
        JSONArray jsonRegistryArray = jsonRegistry.optJSONArray(key);
        if (jsonRegistryArray != null) {
            for (int a = 0; a < jsonRegistryArray.length(); a++) {
                try {
                    registry.add(jsonRegistryArray.getString(a));
                } catch (JSONException e) {
                    Logger.logErrorThrowable(TAG, strings[36], e);
                }
            }
        }
        return registry;
    }

    private synchronized void saveValue(String key, String value) {
        KeyValueStore.getInstance().putString(appContext, key, value);
    }

    /**
     * The device id always ends the name. With a process name the strings[2] prefix is used,
     * otherwise strings[3].
     */
    private String getCacheFileName() {
        if (processName.equals("")) {
            return strings[3] + FileUtils.getDeviceId();
        } else {
            return strings[2] + processName + "" + FileUtils.getDeviceId();
        }
    }

    private String getConfigFileName() {
        if (processName.equals("")) {
            return strings[1];
        } else {
            return strings[0] + processName;
        }
    }

    private String getLatestConfigName() {
        if (processName.equals("")) {
            return strings[37];
        } else {
            return strings[38] + processName;
        }
    }
    private String getStaticKey() {
        return strings[28];
    }

    /**
     * Resolves the config result file through AppStorage, not the cacheFile used by readCacheFile
     * and writeCache.
     */
    public String getCacheFilePath(Context context) {
        return AppStorage.getFile(context, getConfigFileName()).getAbsolutePath();
    }

    public String getCachePath(Context context) {
        // BuildFlags2.useStorageDir picks between the shared storage directory and AppStorage for
        // the same key.
        File path = BuildFlags2.useStorageDir ? new File(AppUtils.getStorageDir(), getStaticKey()) : AppStorage.getFile(context, getStaticKey());

        return path.getAbsolutePath();
    }

    /**
     * TAG does not read this table, so filling it in the static block at the end still completes
     * before any constructor or method uses it.
     */
    private static final String[] strings;
    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        // Indices used above reach 41, so the table must keep at least its 42 entries in this
        // order.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decodeString(encoded[index]);
        }
    }

    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decodeString(String encodedString) {
        // Because XOR undoes itself, the same routine turns plain text into table entries.
        // Example: position 7 gives 7 % 5 = 2, so key 32; intern returns the canonical String
        // instance.
        char[] encodedChars = encodedString.toCharArray();
        for (int position = 0; position < encodedChars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 103;
                    break;
            }
            encodedChars[position] = (char) (encodedChars[position] ^ key);
        }
        return new String(encodedChars).intern();
    }
}
