// Stand-in for the AIHelp SDK entry class (obfuscated name com.ljoy.chatbot.m.a_2).
// a(Activity, key, domain, appId) keeps its arguments and posts the registered c_2.onInitialized
// to the main looper with new Handler(Looper.getMainLooper()) (under Robolectric, idle the main
// looper to run it). The screen calls are recorded in `calls` as strings, e.g.
// "showConversation(p1,s1)", and only once initialized; g(name) is recorded always.
package com.ljoy.chatbot.m;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class a_2 {
    public interface c_2 {
        void onInitialized();
    }

    public static final List<String> calls = new ArrayList<String>();
    public static HashMap<String, Object> lastCustomData;
    public static boolean initialized;
    public static Activity activity;
    public static String appKey;
    public static String domain;
    public static String appId;
    private static c_2 initListener;

    public static void a(c_2 listener) {
        initListener = listener;
    }

    public static void a(Activity act, String key, String domainName, String id) {
        activity = act;
        appKey = key;
        domain = domainName;
        appId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (initListener != null) initListener.onInitialized();
            }
        });
    }

    public static void g(String userName) {
        calls.add("setUserName(" + userName + ")");
    }

    public static void a(String playerId, String serverId) {
        open("showConversation(" + playerId + "," + serverId + ")");
    }

    public static void a(String playerId, String serverId, HashMap<String, Object> customData) {
        if (open("showConversation(" + playerId + "," + serverId + "," + customData + ")")) {
            lastCustomData = customData;
        }
    }

    public static void a() {
        open("showFAQs()");
    }

    public static void b(String sectionId) {
        open("showFAQSection(" + sectionId + ")");
    }

    public static void c(String faqId) {
        open("showSingleFAQ(" + faqId + ")");
    }

    private static boolean open(String call) {
        if (!initialized) return false;
        calls.add(call);
        return true;
    }

    /** Test hook: back to not initialized, no listener, nothing recorded. */
    public static void reset() {
        calls.clear();
        lastCustomData = null;
        initialized = false;
        activity = null;
        appKey = null;
        domain = null;
        appId = null;
        initListener = null;
    }
}
