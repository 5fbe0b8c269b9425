/*
 * Checks that AIHelpTrack holds back calls made before it is initialized and makes them once the
 * main looper runs, and that conversation tags go out with the first conversation only. The setup
 * clears a_2.calls and uses reflection to reset the private static m_isInit flag and tags list,
 * since these statics otherwise carry over from one test to the next.
 */
package com.utils.sdk.aihelp;

import com.ljoy.chatbot.m.a_2;
import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;

public class AIHelpTrackTest extends StartedApp {
	@Before
	public void notInitialized() throws Exception {
		a_2.reset();
		Field field = AIHelpTrack.class.getDeclaredField("m_isInit");
		field.setAccessible(true);
		field.set(null, false);
		field = AIHelpTrack.class.getDeclaredField("tags");
		field.setAccessible(true);
		((List<?>) field.get(null)).clear();
	}

	@Test
	public void showBeforeInitRunsOnceInitialized() {
		AIHelpTrack.showFAQs();
		AIHelpTrack.showSingleFAQ("7");
		// Nothing is called before initialization.
		assertTrue(a_2.calls.isEmpty());
		// Running the main looper completes the initialization and lets the held-back call
		// through.
		idleMain();
		assertTrue(AIHelpTrack.IsInited());
		assertTrue(a_2.calls.contains("showSingleFAQ(7)"));
		// Of the two calls made before init, only showSingleFAQ appears.
		assertFalse(a_2.calls.contains("showFAQs()"));
	}

	@Test
	public void conversationCarriesTagsOnceThenNone() {
		AIHelpTrack.SetConversationTag("vip");
		AIHelpTrack.SetConversationTag("pay");
		AIHelpTrack.showConversation("Ann", "p1", "s1");
		idleMain();
		AIHelpTrack.showConversation("Ann", "p1", "s1");
		// The tags set before the first conversation go into its metadata and are then emptied, so
		// the second conversation carries none.
		assertEquals("[setUserName(Ann), showConversation(p1,s1,{elva-custom-metadata={elva-tags=[vip, pay]}}),"
				+ " setUserName(Ann), showConversation(p1,s1)]", a_2.calls.toString());
	}
}
