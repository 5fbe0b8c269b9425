/*
 * Gathers device, memory, locale and package facts once into a single static instance and serves
 * them through static getters. init() must run first: it builds the instance from
 * AppActivity.instance, and the constructor calls collectAll(), which fills the build, memory,
 * locale and package fields and creates the storage folders. setScreenSize() later supplies the
 * screen size that the scale getters depend on. Most getters dereference instance, so they throw a
 * NullPointerException before init() or after release(). The storage paths are static and built
 * lazily, so getDocumentsPath() and its siblings work without an instance.
 */
package com.utils.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.zaltalin.GameApplication;
import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.AppState;
import com.zaltalin.allianceatwar.R;
import com.lahm.library.e_2;
import com.lahm.library.k;
import com.utils.network.NetTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo
{
    private final static String TAG = "DeviceInfo";
    private static final boolean isDebug = false;

    public static final String originalDataSuffix = "/zaltalin/aow/en/AppOriginalData";
    public static final String documentsSuffix = "/zaltalin/aow/en/Documents";

    /**
     * Reference layout size in the same units passed to setScreenSize; each scale is the first
     * reported size divided by these, e.g. a width of 1080 gives 1080 / 750 = 1.44.
     */
    public static float designWidth = 750f;
    public static float designHeight = 1334f;
    /**
     * Latest size from setScreenSize, overwritten on every call, unlike screenWidthPx and
     * screenHeightPx; starts at 1 rather than 0.
     */
    public static float screenWidth = 1f;
    public static float screenHeight = 1f;

    private static DeviceInfo instance;

    private ActivityManager activityManager = null;
    private ConnectivityManager connectivityManager = null;

    private String sdkVersion = "";
    private String deviceModel = "";
    private long maxCpuFreq = 0;
    private String wifiMac = "";
    private String deviceUid = "";
    private String androidId = "";
    /**
     * Static so that readDeviceId, itself static, can set it without an instance; it stays empty
     * until that method runs with the permission granted, and imeiCopy always receives the same
     * value right after.
     */
    private static String imei = "";
    private static String imeiCopy = "";
    private long totalMemory = 0;
    private int memoryClass = 0;
    private long availMem = 0;
    private long memThreshold = 0;

    /**
     * Zero until the first setScreenSize call; applyScreenSize uses zero as its not-yet-set
     * marker.
     */
    private int screenWidthPx;
    private int screenHeightPx;

    private float heightScale = 1;
    private float widthScale = 1;

    private String language = null;
    private String country = null;
    private String timeZoneId = null;

    private String packageName = "";
    private String versionName = "";
    private int versionCode = 0;
    private String appName = "";

    /**
     * Null until initPaths runs; the null check there makes all three paths computed once per
     * process.
     */
    private static String baseDir;
    private static String originalDataPath;
    private static String documentsPath;

    /**
     * Results of the two library calls in init; if the second call throws, libraryReady keeps its
     * earlier value because the exception is ignored.
     */
    private static boolean libraryReady;
    private static boolean permissionGranted;

    public static void init()
    {
        // The constructor collects everything synchronously on the caller's thread and
        // dereferences its activity, so AppActivity.instance must already be set.
        instance = new DeviceInfo(AppActivity.instance);
        permissionGranted = k.a().b(AppActivity.instance.getPackageName(), null);

        try
        {
            libraryReady = e_2.a(GameApplication.instance.getApplicationContext(), null);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Called from the constructor after activityManager is set, which collectMemoryInfo relies on.
     */
    private void collectAll()
    {
        collectBuildInfo();
        collectMemoryInfo();
        collectLocaleInfo();
        collectPackageInfo();
        createDirs();
    }

    /**
     * Forwards to the instance, so init() must have run; only the first call fixes the pixel size
     * and scales.
     */
    public static void setScreenSize(int width, int height)
    {
        instance.applyScreenSize(width, height);
    }

    private void collectBuildInfo()
    {
        // For example release "13" at API level 33 gives "13_SDK_33".
        sdkVersion = String.format("%s_SDK_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        deviceModel = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
        maxCpuFreq = readMaxCpuFreq();
        androidId = Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null androidId turns into the text "null" in this concatenation before hashing.
        deviceUid = NetTools.md5Encode(androidId + Build.SERIAL);

        // When AppState disables it, the IMEI is not read and imei keeps its earlier value.
        if (!AppState.isDeviceIdDisabled())
        {
            DeviceInfo.readDeviceId();
        }
    }

    /**
     * Parses only the first line of /proc/meminfo, expected as "MemTotal: 3867000 kB": the text
     * after the colon is trimmed to "3867000 kB" and cut before " kB", giving 3867000. An
     * IOException is logged and yields 0.
     */
    private long readTotalMemory()
    {
        String memInfoPath = "/proc/meminfo";
        String firstLine = "";
        long totalMemoryKb = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 2048);
            firstLine = reader.readLine();

            String memTotal = firstLine.substring(firstLine.indexOf(":") + 1).trim();
            totalMemoryKb = Long.valueOf(memTotal.substring(0, memTotal.indexOf(" kB")));  //获得系统总内存，单位是KB
            reader.close();

        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
        return totalMemoryKb;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq and reads the output in 24-byte chunks. Returns the
     * trimmed text parsed as a number, or 0 when the output is empty, the process cannot start or
     * parsing fails.
     */
    private long readMaxCpuFreq()
    {
        String result = "";
        try
        {
            String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            while (in.read(buffer) != -1)
            {
                result = result + new String(buffer);
            }
            in.close();
            process.destroy();
        }
        catch (IOException ex)
        {
            LogUtils.e(TAG, ex);
            result = "";
        }
        if (result.equals(""))
        {
            return 0;
        }
        else
        {
            try
            {
                return Long.valueOf(result.trim());
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, e);
                return 0;
            }
        }
    }

    private String readMacAddress()
    {
        WifiManager wifiMan = (WifiManager) AppActivity.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null)
        {
            return wifiInfo.getMacAddress();
        }

        return "";
    }

    /**
     * Reads the telephony device ID only when READ_PHONE_STATE is already granted. Otherwise it
     * posts a permission request to the UI thread and stores an empty string, so a later call is
     * needed after the user grants it.
     */
    public static void readDeviceId()
    {
        String ret = "";

        try
        {
            TelephonyManager tm = (TelephonyManager) AppActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(AppActivity.instance, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                try
                {
                    ret = tm.getDeviceId();
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                // Ask for the permission on the UI thread
                AppActivity.instance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppActivity.instance.requestPermission(android.Manifest.permission.READ_PHONE_STATE);
                    }
                });
            }
            // getDeviceId may return null; replacing it with "" keeps getImei from returning null.
            if (ret == null)
            {
                ret = "";
            }
        }
        catch (Exception e)
        {
            // After a failure imei still receives ret, which is empty unless the read had already
            // succeeded.
            System.out.print(e.toString());
        }

        imei = ret;
        imeiCopy = imei;
    }

    private void collectMemoryInfo()
    {
        // /proc/meminfo reports kilobytes, so multiplying by 1024 gives bytes, e.g. 3867000 kB
        // becomes 3959808000.
        totalMemory = readTotalMemory() * 1024;
        // memoryClass is the per-app heap limit in megabytes; availMem and threshold are in bytes,
        // sampled once at init and never refreshed.
        memoryClass = activityManager.getMemoryClass();
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        availMem = memInfo.availMem;
        memThreshold = memInfo.threshold;
    }

    private void applyScreenSize(int width, int height)
    {
        screenHeight = height;
        screenWidth = width;
        // Pixel size and scales are taken from the first call only
        if (screenWidthPx == 0)
        {
            screenWidthPx = width;
            screenHeightPx = height;
            // Float division: a first size of 1080×1920 gives 1080 / 750 = 1.44 and 1920 / 1334 ≈
            // 1.439.
            widthScale = screenWidthPx / designWidth;
            heightScale = screenHeightPx / designHeight;
        }
    }

    private void collectLocaleInfo()
    {
        // The language comes from DataTools, while country and time zone come from the JVM
        // defaults.
        language = DataTools.getDefaultLanguage();
        Locale locale = Locale.getDefault();
        country = locale.getCountry();

        TimeZone tz = TimeZone.getDefault();
        timeZoneId = tz.getID();
    }

    private void collectPackageInfo()
    {
        appName = AppActivity.instance.getString(R.string.app_name);
        packageName = AppActivity.instance.getPackageName();

        PackageManager pm = AppActivity.instance.getPackageManager();
        try
        {
            // If the lookup fails, versionName and versionCode keep their defaults "" and 0.
            PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
            versionName = packInfo.versionName;
            versionCode = packInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtils.e(TAG, e);
        }
    }

    private static void initPaths()
    {
        if (baseDir == null)
        {
            // Later calls see baseDir set and skip this block, so the paths never follow a later
            // change in storage state.
            baseDir = getStorageDir(GameApplication.instance.getApplicationContext(), null);
            // For example <app external files dir>/zaltalin/aow/en/AppOriginalData.
            originalDataPath = baseDir + originalDataSuffix;
            documentsPath = baseDir + documentsSuffix;
        }
    }

    private void createDirs()
    {
        initPaths();
        if (originalDataPath != null)
        {
            // Creates both fixed subtrees under baseDir, including any intermediate folders.
            makeDir(originalDataPath);
            makeDir(documentsPath);
        }
    }

    private void makeDir(String path)
    {
        try
        {
            new File(path).mkdirs();
        }
        catch (Exception e)
        {
            LogUtils.e(TAG, e);
        }
    }

    // ---------------------------------------------
    // Static Methods
    // ---------------------------------------------

    public static String getDocumentsPath()
    {
        // Static and lazy, so it works before init() and after release().
        initPaths();
        return documentsPath;
    }

    public static String getOriginalDataPath()
    {
        initPaths();
        return originalDataPath;
    }

    public static String getBaseDir()
    {
        initPaths();
        return baseDir;
    }

    public static float getWidthScale()
    {
        return instance.widthScale;
    }

    public static float getHeightScale()
    {
        return instance.heightScale;
    }

    public static float getMinScale()
    {
        // Picks the smaller scale, e.g. 1.44 and 1.439 give 1.439, so a layout scaled by it fits
        // in both dimensions.
        return instance.widthScale > instance.heightScale ? instance.heightScale : instance.widthScale;
    }

    public static float getMaxScale()
    {
        return instance.widthScale > instance.heightScale ? instance.widthScale : instance.heightScale;
    }

    public static int getScreenWidthPx()
    {
        // Unlike the other instance getters, these two return 0 instead of throwing when there is
        // no instance.
        return instance != null ? instance.screenWidthPx : 0;
    }

    public static int getScreenHeightPx()
    {
        return instance != null ? instance.screenHeightPx : 0;
    }

    public static String getStorageDir(Context context, String dirName)
    {
        String cachePath;
        // Uses the app-specific external files folder when external storage is mounted or not
        // removable, else the internal files folder plus dirName. The folder is created if
        // missing, and the path string is returned whether or not that succeeds.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
        {
            cachePath = context.getExternalFilesDir(dirName).getAbsolutePath();
        }
        else
        {
            cachePath = context.getFilesDir() + File.separator + dirName;
        }
        File f = new File(cachePath);
        if (!f.exists())
        {
            f.mkdirs();
        }
        return cachePath;
    }

    public static String getLanguage()
    {
        return instance.language;
    }

    public static String getCountry2()
    {
        return instance.country;
    }

    public static String getTimeZoneId()
    {
        return instance.timeZoneId;
    }

    public static String getSdkVersion()
    {
        return instance.sdkVersion;
    }

    public static String getDeviceModel()
    {
        return instance.deviceModel;
    }

    public static long getMaxCpuFreq()
    {
        return instance.maxCpuFreq;
    }

    public static long getTotalMemory()
    {
        return instance.totalMemory;
    }

    public static int getMemoryClass()
    {
        return instance.memoryClass;
    }

    public static long getAvailMem()
    {
        return instance.availMem;
    }

    public static String getWifiMac()
    {
        return instance.wifiMac;
    }

    public static String getDeviceUid()
    {
        return instance.deviceUid;
    }

    public static String getAndroidId()
    {
        return instance.androidId;
    }

    public static String getImei()
    {
        return imei;
    }

    public static String getImeiCopy()
    {
        return imeiCopy;
    }

    public static long getMemThreshold()
    {
        return instance.memThreshold;
    }

    public static String getAppName()
    {
        return instance.appName;
    }

    public static String getPackageName()
    {
        return instance.packageName;
    }

    public static String getVersionName()
    {
        return instance.versionName;
    }

    public static int getVersionCode()
    {
        return instance.versionCode;
    }

    public static ActivityManager getActivityManager()
    {
        return instance.activityManager;
    }

    public static ConnectivityManager getConnectivityManager()
    {
        return instance.connectivityManager;
    }

    public static boolean isLibraryReady()
    {
        return libraryReady;
    }

    public static boolean isPermissionGranted()
    {
        return permissionGranted;
    }

    public static void release()
    {
        // Getters that dereference instance throw until init() runs again; paths, imei and the two
        // flags are static and survive.
        if (instance != null)
        {
            instance.activityManager = null;
            instance = null;
        }
    }

    public DeviceInfo(Activity cxt)
    {
        // Both system services are fetched before collectAll, since collectMemoryInfo uses
        // activityManager.
        this.activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        this.connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.collectAll();
    }

}
