/*
 * Static helpers that report facts about the host app and device: install and version state kept
 * in KeyValueStore, debuggability from manifest flags and signing certificates, CPU ABI, process
 * names, the foreground activity and clipboard text. The string table is filled in the static
 * initializer before any later static field that indexes it, and it supplies the preference keys,
 * log messages, reflection names and JSON keys used throughout. Install and version flags,
 * debuggability and the ABI are computed on first use and then kept in static fields for the life
 * of the process. Package metadata comes through getPackageInfo, whose failures callers catch and
 * turn into a default value instead of propagating.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    // Encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        // The static initializer below indexes STRINGS, so this block must run first; it does
        // because it comes first in the source.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with a key picked by its position modulo 5, so positions 0, 5 and 10
     * share one key; applying it twice gives back the input. The result is interned, so equal
     * entries share one String instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static final String TAG = AppUtils.class.getSimpleName();

    // Whether this is a fresh install or not
    private static Boolean newInstall = null;

    /**
     * Null means not yet computed; checkVersion sets this together with newInstall, so a single
     * call answers both isNewInstall and hasVersionChanged.
     */
    private static Boolean versionChanged = null;

    /**
     * Returns the stored value directly when KeyValueStore already has it; otherwise it hands a
     * ReadPreferenceTask the same AtomicReference and returns whatever that reference holds once
     * execute returns, which may still be null.
     */
    public static String readStoredString(final Context context, LifecycleController lifecycleController) {
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> atomicReference = new AtomicReference<>(null);

        atomicReference.set(KeyValueStore.getInstance().getString(appContext, STRINGS[15], null));
        if (atomicReference.get() == null) {
            KeyValueStore.getInstance().execute(appContext, new ReadPreferenceTask(KeyValueStore.getInstance(), atomicReference, appContext, STRINGS[15], null));
        }

        return atomicReference.get();
    }

    /**
     * The first call of either this or hasVersionChanged runs checkVersion once; later calls
     * return the cached flag.
     */
    public static boolean isNewInstall(Context context, LifecycleController lifecycleController) {
        if (newInstall == null) {
            checkVersion(context, lifecycleController);
        }
        return newInstall;
    }

    public static boolean hasVersionChanged(Context context, LifecycleController lifecycleController) {
        if(versionChanged == null) {
            checkVersion(context, lifecycleController);
        }
        return versionChanged;
    }

    private static void checkVersion(Context context, LifecycleController lifecycleController) {
        // Both flags are set to false before anything can fail, so a package lookup error leaves
        // them non-null and the check is not retried.
        newInstall = false;
        versionChanged = false;
        PackageInfo packageInfo;
        try {
            packageInfo = AppUtils.getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.logErrorThrowable(TAG, STRINGS[10], e);
            return;
        }
        // Combines name and code, e.g. versionName "1.2" and versionCode 12 give "1.2 12", so a
        // rebuild that bumps only the code still counts as a change.
        String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;
        String oldVersion = KeyValueStore.getInstance().getString(context, STRINGS[12], null);
        // No stored version at all is taken as a fresh install, which also counts as a version
        // change below.
        newInstall = oldVersion == null;
        if (oldVersion == null || !currentVersion.equals(oldVersion)) {
            versionChanged = true;
            KeyValueStore.getInstance().putString(context, STRINGS[11], currentVersion);
        }
    }

    /**
     * Reads the same key that saveUserId writes; null when no id was ever saved.
     */
    public static String getStoredUserId(Context context) {
        return KeyValueStore.getInstance().getString(context, STRINGS[13], null);
    }

    public static void saveUserId(Context context, String userID) {
        KeyValueStore.getInstance().putString(context, STRINGS[13], userID);
    }

    // Determines if running on the main thread or not
    public static boolean isMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    /**
     * False when no activity can be found, so a null result from getCurrentActivity is never
     * dereferenced.
     */
    public static boolean isActivityFocused(Context context) {
        Activity currentActivity = getCurrentActivity(context);

        return currentActivity != null && currentActivity.hasWindowFocus();
    }

    public static Activity getCurrentActivity(Context context) {
        // The fast paths unwrap only one level of ContextWrapper; deeper wrapping falls through to
        // the reflective lookup.
        if (context instanceof Activity) {
            return (Activity)context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper)context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity)baseContext;
            }
        }

        // When the guard cannot be acquired, no reflection is attempted and the method returns
        // null at the end.
        if (ReflectionGuard.acquire()) {
            try {
                Class activityThreadClass = Class.forName(STRINGS[23]);
                Method activityThreadMethod = activityThreadClass.getMethod(STRINGS[24]);
                // The accessor is static, hence the null receiver.
                Object thread = activityThreadMethod.invoke(null);

                Field activitiesField = activityThreadClass.getDeclaredField(STRINGS[34]);
                activitiesField.setAccessible(true);

                Object activities = activitiesField.get(thread);
                if (activities == null) {
                    return null;
                }

                Map activitiesMap = (Map)activities;
                // Returns the first record whose boolean field is false, so with several such
                // records the answer depends on the map's iteration order.
                for (Object activityRecord : activitiesMap.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField(STRINGS[33]);
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField(STRINGS[32]);
                        activityField.setAccessible(true);

                        return (Activity) activityField.get(activityRecord);
                    }
                }
                return null;
            } catch (ClassNotFoundException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[28], e);
            } catch (NoSuchMethodException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[27], e);
                return null;
            } catch (InvocationTargetException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[30], e);
                return null;
            } catch (NoSuchFieldException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[31], e);
                return null;
            } catch (IllegalAccessException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[22], e);
                return null;
            } catch (NullPointerException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[26], e);
                return null;
            } catch (ClassCastException e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[29], e);
                return null;
            } catch (Exception e) {
                Logger.logLocalErrorThrowable(TAG, STRINGS[25], e);
                return null;
            } finally {
                ReflectionGuard.release();
            }
        }

        return null;
    }

    private static Boolean debuggable = null;

    /**
     * Synchronized so concurrent first calls compute the value once; after that the cached Boolean
     * is returned.
     */
    public static synchronized boolean isDebuggable(Context context, LifecycleController lifecycleController) {
        if (debuggable == null) {
            debuggable = checkDebuggable(context, lifecycleController);
        }
        return debuggable;
    }

    private static boolean checkDebuggable(Context context, LifecycleController lifecycleController) {
        // The manifest flag alone is enough; certificates are read only when it is clear.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // Failure to read signatures or to create the factory reports false rather than
            // throwing.
            Logger.logReleaseWarningThrowable(TAG, STRINGS[44], e);
            return false;
        }
        CertificateFactory cf;
        try {
            cf = CertificateFactory.getInstance(STRINGS[43]);
        } catch (CertificateException e) {
            Logger.logReleaseWarningThrowable(TAG, STRINGS[42], e);
            return false;
        }
        // Each signature is parsed separately; one that fails to parse is logged and skipped, and
        // the loop moves to the next.
        for (Signature signature : packageInfo.signatures) {
            try {
                Certificate c = cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                X509Certificate cert = (X509Certificate) c;
                // The subject name is broken into a set of tokens, and a certificate counts as a
                // debug one only if that set contains every entry of debugSubjectTokens.
                Set<String> tokens = new HashSet<>(Arrays.asList(cert.getSubjectX500Principal().getName().split("")));
                if (tokens.containsAll(debugSubjectTokens)) {
                    return true;
                }
                // For a debuggable package whose certificate did not match, the certificate is
                // recorded as an event when a controller is available; a null controller skips
                // this.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && lifecycleController != null) {
                    // we want to know the name of it if we can't find a debug certificate flag
                    lifecycleController.getConfig().record(EventType2.CERTIFICATE_ISSUER, new CertificateIssuerMap(cert));
                }
            } catch (CertificateException e) {
                Logger.logWarningThrowable(TAG, STRINGS[45], e);
            }
        }
        return false;
    }

    /**
     * Declared after the static block on purpose: static fields initialize in source order, so
     * STRINGS is already filled when this set is built.
     */
    private static final Set<String> debugSubjectTokens = new HashSet<>(Arrays.asList(STRINGS[55], STRINGS[54], STRINGS[53]));

    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String deviceId) {
        if (apptimizeOptions.getDeviceName() != null) {
            return apptimizeOptions.getDeviceName();
        } else {
            // Without a configured name, e.g. model "Pixel 7" and id "a1b2c3d4" give "Pixel 7
            // a1b2c3"; an id shorter than six characters makes substring throw.
            return Build.MODEL + " " + deviceId.substring(0, 6);
        }
    }

    /**
     * Holds five entries: two fixed values, the OS release, the debug flag and the app version
     * name; any JSONException reaches the caller.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean isDebug) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(STRINGS[2], STRINGS[1]);
        deviceInfo.put(STRINGS[3], STRINGS[5]);
        deviceInfo.put(STRINGS[4], Build.VERSION.RELEASE);
        deviceInfo.put(STRINGS[0], isDebug);
        deviceInfo.put(STRINGS[6], getAppVersionName(context));
        return deviceInfo;
    }

    private static String cpuAbi = null;

    public static String getCpuAbi() {
        if(cpuAbi != null)
            return cpuAbi;
        // Before Lollipop only the single deprecated field exists; later the first entry of
        // SUPPORTED_ABIS is the preferred ABI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            cpuAbi =  Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }
        return cpuAbi;
    }

    public static boolean isEmulator() {
        String cpuAbi = getCpuAbi();
        // True only when the ABI has the given prefix, is not the one excluded value and is not
        // classed as x86 by isX86Cpu.
        return cpuAbi.startsWith(STRINGS[20]) && !cpuAbi.equals(STRINGS[21]) && !isX86Cpu();
    }

    public static boolean isX86Cpu(){
        String cpuAbi = getCpuAbi();
        return cpuAbi.equals(STRINGS[9]) || cpuAbi.startsWith(STRINGS[8]);
    }

    public static boolean isArm(){
        return getCpuAbi().endsWith(STRINGS[52]);
    }

    public static boolean isArmV7(){
        return getCpuAbi().equals(STRINGS[7]);
    }

    private static ClipData getClipData(final Context context) {

        // On the main thread the clipboard is read directly; elsewhere a helper thread does the
        // read.
        if (AppUtils.isMainThread()) {
            // Can call directly, if that isn't allowed an exception will be thrown, which we catch below
            try {
                final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(STRINGS[38]);
                if (clipboardManager == null) {
                    Logger.logReleaseWarning(TAG, STRINGS[40]);
                    return null;
                } else {
                    return clipboardManager.getPrimaryClip();
                }
            } catch (SecurityException e) {
                Logger.logReleaseWarning(TAG, STRINGS[39]);
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            // Read the clipboard on a helper thread and wait for its result
            final AtomicReference<ClipData> clipData = new AtomicReference<>(null);
            // ClipboardReader stores its result in the shared reference, which stays null if it
            // finds nothing.
            Thread waitingForClipData = new ClipboardReader(context, clipData);
            waitingForClipData.start();
            try {
                // Waits with no timeout, so the caller blocks until the reader thread ends.
                waitingForClipData.join();
            } catch (InterruptedException e) {
                Logger.logReleaseInfo(TAG, STRINGS[41]);
                // Clears the interrupted status before giving up with null.
                Thread.interrupted();
                return null;
            }
            return clipData.get();
        }
    }

    public static String getClipboardText(final Context context) {
        final ClipData clipData = getClipData(context);
        // Null clips, clips with no items and first items with no text all give null; only the
        // first item is ever read.
        if (clipData == null || clipData.getItemCount() == 0) {
            Logger.logReleaseVerbose(TAG, STRINGS[37]);
            return null;
        } else {
            CharSequence text = clipData.getItemAt(0).getText();
            if (text == null) {
                return null;
            }
            return text.toString();
        }
    }

    /**
     * Determines if this is the main process of the app by comparing the application's
     * process name with the name of the current process.
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = AppUtils.getPackageInfo(context, 0);
            // getCurrentProcessName returns "" when it cannot find a name, which never equals a
            // real process name, so that case reports false.
            return (packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context)));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.logReleaseError(TAG, STRINGS[16]);
            return false;
        }
    }

    /**
     * Check if any of the app's activities runs in a process other than the application's own process.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        try {
            PackageInfo packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            // A null activities array throws inside the try and so ends up in the catch, which
            // returns true.
            for (ActivityInfo a : packageInfo.activities) {
                if (!a.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e1) {
            Logger.logReleaseError(TAG, STRINGS[14]);
            // A failed lookup is answered with true.
            return true;
        }

        return false;
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(STRINGS[47]);
        // The current process is found by matching its pid against the running-process list.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList == null) {
            // We seemingly cannot run without this, since the app's own process should be on the running process list
            Logger.logReleaseWarning(TAG, STRINGS[46]);
            return "";
        } else {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        Logger.logReleaseWarning(TAG, STRINGS[48]);
        return "";
    }

    /*
     * Returns the name of the process the given service is declared to run in, or an empty string if it is not declared.
     */
    public static String getServiceProcessName(Context context, String serviceName) {
        try {
            PackageInfo packageInfo = AppUtils.getPackageInfo(context, PackageManager.GET_SERVICES);
            // Null PackageInfo or services, or no service with exactly this name, all fall through
            // to the warning and return "".
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo service : packageInfo.services) {
                    if (service.name != null && service.name.equals(serviceName)) {
                        return service.processName;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.logReleaseError(TAG, STRINGS[17]);
            return "";
        }

        Logger.logReleaseWarning(TAG, STRINGS[19] + serviceName + STRINGS[18]);
        return "";
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = AppUtils.getPackageInfo(context, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // this should never happen
            Logger.logErrorThrowable(TAG, STRINGS[50], e);
            // The fallback comes from the string table, so callers always get a non-exception
            // result.
            return STRINGS[49];
        }
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        // Only a lowercase first letter is changed, e.g. "samsung" becomes "Samsung"; an empty
        // manufacturer would make charAt throw.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(final Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Built once at class load; it is null only when there is no main looper.
     */
    private static final Handler mainHandler = (Looper.getMainLooper() == null) ? null : new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Task action) {
        RunnableTask r = new RunnableTask(action);
        // Without a main handler the task runs on the background pool instead, so it may not run
        // on the main thread.
        if (mainHandler != null) {
            mainHandler.post(r);
        } else {
            ThreadPools.background.submit(r);
        }
    }

    /*
     ** @return the directory on external storage which we will be using.
     */
    public static File getStorageDir() {
        // permit disk writes while resolving the directory (e.g. in StrictMode)
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        // The previous policy is restored in finally, so the relaxed policy never outlives this
        // call, even if the lookup throws.
        try {
            File externalDirectory = Environment.getExternalStorageDirectory();
            return new File(externalDirectory, STRINGS[51]);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static void tagThreadForTraffic() {
        // The long thread id is narrowed to int, so very large ids can wrap to negative values.
        int threadId = (int) Thread.currentThread().getId();
        // Tags from -256 to -1 (0xFFFFFF00 to 0xFFFFFFFF) are reserved by TrafficStats for the
        // system, so such ids are raised by 100 until they leave that range, e.g. -150 becomes
        // -50, then 50.
        while ((threadId >= -256) && (threadId <= -1)) {
            threadId = threadId + 100;
        }

        TrafficStats.setThreadStatsTag(threadId);
    }

    /**
     * Puts the joiner only between elements, e.g. ["a","b","c"] with "," gives "a,b,c"; an empty
     * collection gives "".
     */
    public static String joinStrings(Collection<String> strs, String joiner) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = strs.iterator();
        while(iterator.hasNext()) {
            builder.append(iterator.next());
            if(iterator.hasNext()) {
                builder.append(joiner);
            }
        }
        return builder.toString();
    }

    public static Date toDate(Long timestamp) {
        return new TimestampDate(timestamp);
    }

    public static PackageInfo getPackageInfo(Context context, int flags)
        throws PackageManager.NameNotFoundException, RuntimeException
    {
        // Test hook: fail once the countdown reaches zero
        if (BuildFlags2.packageInfoFailureCountdown > 0) {
            // With a countdown of 2, the first call lowers it to 1 and succeeds, the second lowers
            // it to 0 and throws, and later calls skip the check because the countdown is no
            // longer positive.
            if (--BuildFlags2.packageInfoFailureCountdown == 0) {
                Logger.logLocalDebug(TAG, STRINGS[36]);
                throw new RuntimeException(STRINGS[35]);
            }
        }
        // The lookup always uses this app's own package name, with the flags choosing which parts
        // are filled in.
        return context
                .getPackageManager()
                .getPackageInfo(context.getPackageName(), flags);
    }
}
