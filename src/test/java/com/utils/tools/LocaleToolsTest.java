/*
 * Checks LocaleTools, which maps the game's own language keys (such as "cn", "jp" and "ger") to
 * language tags, Locales and Accept-Language values. The user's choice is read from the stored
 * KEY_USER_SET_LANGUAGE string.
 */
package com.utils.tools;

import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Test;

import java.util.Locale;

import static com.utils.tools.LocaleTools.*;
import static org.junit.Assert.assertEquals;

public class LocaleToolsTest extends StartedApp {
	@Test
	public void userLanguageGivesAcceptLanguageAndChineseIsLocalized() {
		// With nothing stored the default is en-US. The stored key, not a tag, picks the Chinese
		// variant: "cn" gives zh-CN and "zh" gives zh-TW.
		assertEquals("en-US", getAcceptLanguage());
		DataTools.putString("KEY_USER_SET_LANGUAGE", "cn");
		assertEquals("zh-CN", getAcceptLanguage());
		DataTools.putString("KEY_USER_SET_LANGUAGE", "zh");
		assertEquals("zh-TW", getAcceptLanguage());
		// Upper-case "ZH" is turned into the Chinese name, while a code without a name, such as
		// "ko", is passed through unchanged.
		assertEquals("中文", localizeLanguage("ZH"));
		assertEquals("ko", localizeLanguage("ko"));
	}

	@Test
	public void codesMapBetweenGameKeysTagsAndLocales() {
		String[] keys = { "cn", "zh", "jp", "ger", "fr", "kr", "it", "po", "sp", "ru", "en" };
		String[] tags = { "zh_Hans", "zh_Hant", "ja", "de", "fr", "ko", "it", "pt", "es", "ru", "en" };
		Locale[] locales = { Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPAN, Locale.GERMANY,
				Locale.FRANCE, Locale.KOREA, Locale.ITALY, new Locale("pt"), new Locale("es"), new Locale("ru"), Locale.US };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(tags[i], toLocaleLanguage(keys[i]));
			assertEquals(keys[i], getLanguageKey(tags[i]));
			assertEquals(locales[i], toLocale(tags[i]));
		}
		// Only exact game keys count: "CN" and the tag "de" both fall back to "en". An unknown tag
		// gives Locale.US or the key "en", while a bare "zh" counts as the simplified key "cn".
		// toBaseLanguage drops the script part after the underscore.
		assertEquals("en", toLocaleLanguage("CN"));
		assertEquals("en", toLocaleLanguage("de"));
		assertEquals(Locale.US, toLocale("xx"));
		assertEquals("cn", getLanguageKey("zh"));
		assertEquals("en", getLanguageKey("nl"));
		assertEquals("zh", toBaseLanguage("zh_Hans"));
		assertEquals("zh", toBaseLanguage("zh_Hant"));
		assertEquals("ja", toBaseLanguage("ja"));
	}
}
