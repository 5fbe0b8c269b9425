/*
 * Provides one lazily created SQLiteOpenHelper for the file gamedata.sqlite at schema version 1,
 * built from the application context of AppActivity.instance. onCreate and onUpgrade only log, so
 * no tables are made here and a version bump leaves existing data as it is.
 */
package com.utils.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zaltalin.allianceatwar.AppActivity;

/**
 * 本地数据库
 *
 */
public class GameDatabase extends SQLiteOpenHelper
{
    private final static String TAG = "GameDatabase";
    private static final boolean isDebug = false;

    private static final String dbDirectory = "/data/data/" + DeviceInfo.getPackageName() + "/databases"; //数据库文件夹路径

    private static final String DB_NAME = "gamedata.sqlite"; //数据库名字

    private static final int DB_VERSION = 1;

    private static GameDatabase instance = null;

    // 单例模式，只获取一个数据库statement的实例
    public static synchronized GameDatabase getInstance()
    {
        // The method is synchronized, so concurrent first calls build only one helper; passing the
        // application context keeps the helper from holding the activity.
        if (instance == null)
        {
            prepareDir();
            instance = new GameDatabase(AppActivity.instance.getApplicationContext());
        }

        return instance;
    }

    /**
     * 当版本号提升时调用onUpgrade()
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d(TAG, "DB onUpgrade");
    }

    /**
     * 数据库首次创建时调用
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.d(TAG, "DB onCreate");
    }

    private GameDatabase(Context context)
    {
        // SQLiteOpenHelper opens lazily, so the file is created, and onCreate runs, on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static void prepareDir()
    {
    }

}
