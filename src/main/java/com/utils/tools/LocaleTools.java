/*
 * Converts between the game's short language codes (such as "cn", "jp", "ger"), locale-style tags
 * (such as "zh_Hans", "ja") and Java Locale objects. toLocaleLanguage maps game codes to tags, and
 * getLanguageKey maps tags or device codes back. toLocale turns a tag into a Locale, and
 * getAcceptLanguage chains the first and third on the user's stored language. Unknown input falls
 * back to English at each step, and every method taking a string throws on null.
 */
package com.utils.tools;

import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.R;

import java.util.Locale;

public class LocaleTools
{
    private static final String TAG = "LocaleTools";
    private static final boolean isDebug = false;

    public static String localizeLanguage(String language)
    {
        // The match ignores case, so "ZH" also returns the app's language resource string; any
        // other code passes through unchanged.
        if (language.compareToIgnoreCase("zh") == 0)
        {
            return AppActivity.instance.getString(R.string.language);
        }
        else
        {
            return language;
        }
    }

    public static String toLocaleLanguage(String language)
    {
        String lang;
        // Here "zh" means Traditional and "cn" Simplified; an unknown code, including a standard
        // one such as "de", gives "en".
        if (language.equals("cn"))
        {
            lang = "zh_Hans";
        }
        else if (language.equals("zh"))
        {
            lang = "zh_Hant";
        }
        else if (language.equals("jp"))
        {
            lang = "ja";
        }
        else if (language.equals("ger"))
        {
            lang = "de";
        }
        else if (language.equals("fr"))
        {
            lang = "fr";
        }
        else if (language.equals("kr"))
        {
            lang = "ko";
        }
        else if (language.equals("it"))
        {
            lang = "it";
        }
        else if (language.equals("po"))
        {
            lang = "pt";
        }
        else if (language.equals("sp"))
        {
            lang = "es";
        }
        else if (language.equals("ru"))
        {
            lang = "ru";
        }
        else
        {
            lang = "en";
        }
        return lang;
    }

    public static String toBaseLanguage(String language)
    {
        // Collapses both Chinese scripts to "zh"; any other tag, known or not, is returned as is.
        if (language.equals("zh_Hans"))
        {
            return "zh";
        }
        else if (language.equals("zh_Hant"))
        {
            return "zh";
        }
        else
        {
            return language;
        }
    }

    public static Locale toLocale(String language)
    {
        if (language.equals("zh_Hans"))
        {
            return Locale.SIMPLIFIED_CHINESE;
        }
        else if (language.equals("zh_Hant"))
        {
            return Locale.TRADITIONAL_CHINESE;
        }
        else if (language.equals("ja"))
        {
            return Locale.JAPAN;
        }
        else if (language.equals("de"))
        {
            return Locale.GERMANY;
        }
        else if (language.equals("fr"))
        {
            return Locale.FRANCE;
        }
        else if (language.equals("ko"))
        {
            return Locale.KOREA;
        }
        else if (language.equals("it"))
        {
            return Locale.ITALY;
        }
        else if (language.equals("pt"))
        {
            // Portuguese, Spanish and Russian carry no country, so their tags are just "pt", "es"
            // and "ru"; the other branches return locales with a country.
            return new Locale("pt");
        }
        else if (language.equals("es"))
        {
            return new Locale("es");
        }
        else if (language.equals("ru"))
        {
            return new Locale("ru");
        }
        else
        {
            // Anything unrecognised, including "en" itself, becomes en-US.
            return Locale.US;
        }
    }

    /**
     * The inverse of toLocaleLanguage: a device language code, or a tag that toLocaleLanguage
     * gives, becomes the game's short code. A bare "zh" is taken as Simplified, and any unknown
     * code becomes "en".
     */
    public static String getLanguageKey(String language)
    {
        if (language.equals("zh_Hant"))
        {
            return "zh";
        }
        else if (language.equals("zh") || language.equals("zh_Hans"))
        {
            return "cn";
        }
        else if (language.equals("ja"))
        {
            return "jp";
        }
        else if (language.equals("de"))
        {
            return "ger";
        }
        else if (language.equals("ko"))
        {
            return "kr";
        }
        else if (language.equals("pt"))
        {
            return "po";
        }
        else if (language.equals("es"))
        {
            return "sp";
        }
        else if (language.equals("fr") || language.equals("it") || language.equals("ru"))
        {
            return language;
        }
        else
        {
            return "en";
        }
    }

    /**
     * The user's game language as a language tag, for example "zh-CN" for "cn".
     */
    public static String getAcceptLanguage()
    {
        // For example a stored "ger" becomes "de", then Locale.GERMANY, then "de-DE"; an unknown
        // stored code ends as "en-US".
        return toLocale(toLocaleLanguage(DataTools.getUserLanguage())).toLanguageTag();
    }
}
