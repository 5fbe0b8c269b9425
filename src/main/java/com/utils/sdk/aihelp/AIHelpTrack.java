/*
 * Routes help-desk requests through a single pending action. Each show method stores its arguments
 * and m_action in static fields, then calls DoAction. If the SDK is not ready, DoAction starts
 * initialization instead. The init listener then sets m_isInit and calls DoAction again, so
 * whatever m_action holds at that moment is carried out. Conversation tags collect across calls
 * and are sent with the next conversation, then cleared.
 */
package com.utils.sdk.aihelp;

import com.zaltalin.allianceatwar.AppActivity;
import com.ljoy.chatbot.m.a_2;

import java.util.ArrayList;
import java.util.HashMap;

public class AIHelpTrack {
    /**
     * Collects tags across SetConversationTag calls and keeps duplicates. The list is emptied once
     * a conversation is opened.
     */
    private static ArrayList<String> tags = new ArrayList<>();
    private static String m_playerName;
    private static String m_playerID;
    private static String m_serverID;
    private static String m_faq_id;
    private static String m_faq_sec;
    private static boolean m_isInit = false;

    private static int ACTION_CONVERSATION = 1;
    private static int ACTION_FAQ_ALL = 2;
    private static int ACTION_FAQ_SECTION = 3;
    private static int ACTION_FAQ_SINGLE = 4;
    private static int ACTION_GET_MSG = 5;

    /**
     * -1 matches no branch in DoAction, so completing initialization before any show call does
     * nothing.
     */
    private static int m_action = -1;

    public static void init() {
        initJNI();
    }

    private static native void initJNI();

    private static native void releaseJNI();

    public static void InitSDK() {
        // When initialization completes, this listener marks the SDK ready and replays the pending
        // m_action.
        com.ljoy.chatbot.m.a_2.a(new a_2.c_2() {
            @Override
            public void onInitialized() {
                m_isInit = true;
                DoAction();
            }
        });
        com.ljoy.chatbot.m.a_2.a(AppActivity.instance, "YOUR_AIHELP_APP_KEY", "support.example", "YOUR_AIHELP_APP_ID");
    }

    public static void showFAQs() {
        // Each show call overwrites m_action, so only the last request made before initialization
        // completes is carried out.
        m_action = ACTION_FAQ_ALL;
        DoAction();
    }

    public static void showFAQSection(String inID) {
        m_faq_sec = inID;
        m_action = ACTION_FAQ_SECTION;
        DoAction();
    }

    public static void showSingleFAQ(String inID) {
        m_faq_id = inID;
        m_action = ACTION_FAQ_SINGLE;
        DoAction();
    }

    public static void showConversation(String playerName, String playerId, String serverId) {
        m_playerName = playerName;
        m_playerID = playerId;
        m_serverID = serverId;
        m_action = ACTION_CONVERSATION;
        DoAction();
    }

    public static void SetConversationTag(String inTags) {
        tags.add(inTags);
    }

    public static boolean IsInited() {
        return m_isInit;
    }

    private static void DoAction() {
        if (!m_isInit) {
            // While the SDK is not ready, every request calls InitSDK again and returns without
            // acting.
            InitSDK();
            return;
        }
        if (m_action == ACTION_CONVERSATION) {
            com.ljoy.chatbot.m.a_2.g(m_playerName);
            if (tags.isEmpty()) {
                com.ljoy.chatbot.m.a_2.a(m_playerID, m_serverID);
            } else {
                HashMap<String, Object> customTagsMap = new HashMap<String, Object>();
                // Nests the tags twice. For example, tags ["vip","bug"] become
                // {"elva-custom-metadata": {"elva-tags": ["vip","bug"]}}.
                customTagsMap.put("elva-tags", tags);

                HashMap<String, Object> customMetadata = new HashMap<String, Object>();
                customMetadata.put("elva-custom-metadata", customTagsMap);

                com.ljoy.chatbot.m.a_2.a(m_playerID, m_serverID, customMetadata);
            }
            // Runs after either branch, so tags apply to one conversation only.
            tags.clear();
        } else if (m_action == ACTION_FAQ_ALL) {
            com.ljoy.chatbot.m.a_2.a();
        } else if (m_action == ACTION_FAQ_SECTION) {
            com.ljoy.chatbot.m.a_2.b(m_faq_sec);
        } else if (m_action == ACTION_FAQ_SINGLE) {
            com.ljoy.chatbot.m.a_2.c(m_faq_id);
        } else if (m_action == ACTION_GET_MSG) {
        }
    }

    public static String getNotificationMessage() {
        // Replaces any pending action, so a request still waiting on initialization then falls
        // into the empty branch.
        m_action = ACTION_GET_MSG;
        return "";
    }
}
