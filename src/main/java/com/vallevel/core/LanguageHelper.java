/*
 * Keeps the app's chosen UI language in the default shared preferences and applies it to the
 * process locale and to a context's resources. A stored code such as "zh-TW" is split into a
 * Locale. That Locale becomes the JVM default and, from API 24, the default LocaleList too; older
 * versions only update the configuration. Reading or writing the preference is gated by the
 * application's isCanChangeLanguage flag. When nothing usable is stored, the default locale
 * decides, falling back to English. changeLanguage stores, applies and broadcasts, and the spinner
 * helper then recreates the hosting activity.
 */
package com.vallevel.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {

    // 语言保存key
    private static final String LANGUAGE_KEY = "languageKey";
    // 英语代码
    public static final String LANGUAGE_ENGLISH = "en";
    // 中文
    public static final String LANGUAGE_CHINESE = "zh";
    // 台湾
    public static final String LANGUAGE_CHINESE_TW = "zh-TW";
    // 自动跟随系统
    public static final String LANGUAGE_AUTO = "";
    /**
     * Shared cache filled once on first call; the labels are read from that call's context
     * resources and the list is never rebuilt afterwards.
     */
    private static List<LanguageItem> languageList;

    /**
     * Returns the given context itself in every case, after applying the stored language to its
     * resources when one is set.
     */
    public static Context attachBaseContext(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return initAppLanguage(context, true);
        } else {
            return initAppLanguage(context, true);
        }
    }

    /**
     * 更换语言
     * @param context
     * @param newIndex
     */
    public static void changeLanguage(Context context, int newIndex) {
        List<LanguageItem> languageList = getLanguageList(context);
        // The list always holds exactly three entries, so only 0, 1 and 2 are accepted; any other
        // index is ignored without storing, applying or broadcasting.
        if(newIndex < 0 || newIndex >= languageList.size()) {
            return;
        }
        LanguageItem languageItem = languageList.get(newIndex);
        changeLanguage(context, languageItem.code);
    }

    /**
     * Order matters: the code is stored first because initAppLanguage re-reads it through
     * getLanguage. When changing is disabled nothing is stored, so the apply step does nothing,
     * but the broadcast is still sent. Storing LANGUAGE_AUTO makes isSetLanguage false, so nothing
     * is applied here and the locale already in place stays.
     */
    public static void changeLanguage(Context context, String newLanguage) {
        setLanguage(context, newLanguage);
        initAppLanguage(context, false);
        BroadcastHelper.sendLanguageType(context);//发送广播
    }

    /**
     * Compares with the language subtag only; for example the Locale zh_TW yields "zh".
     */
    private static boolean checkLanguage(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? config.getLocales().get(0) : config.locale;
        return TextUtils.equals(language, locale.getLanguage());
    }

    /**
     * API 24+ path: updates the given context's Resources in place, sets the process-wide Locale
     * and LocaleList defaults, and returns that same context.
     */
    private static Context createConfiguration(Context context, String language) {
        Log.d("langugage", "createConfiguration:" +  language);
        Resources res = context.getResources();
        Locale curLocale = getLocaleByLanguage(language);
        // Changing the JVM default also changes what the fallback branch of getLanguage sees on
        // later calls.
        Locale.setDefault(curLocale);

        Configuration config = res.getConfiguration();
        config.setLocale(curLocale);

        // A one-entry list, so the chosen locale is the only one in the configuration.
        LocaleList localeList = new LocaleList(curLocale);
        LocaleList.setDefault(localeList);

        config.setLocales(localeList);
        context.createConfigurationContext(config);
        res.updateConfiguration(config, res.getDisplayMetrics());

        return context;
    }

    /**
     * 获取APP当前的语言
     * @param context
     * @return
     */
    public static Locale getAppConfigurationLocale(Context context) {
        // Maps the resolved code to fixed locales: "zh-TW" gives TRADITIONAL_CHINESE, "zh" gives
        // SIMPLIFIED_CHINESE, and anything else, "en" included, gives Locale.US.
        Locale mLocale = Locale.US;
        String mLanguage = getLanguage(context);
        if (mLanguage.equals(LANGUAGE_CHINESE_TW)) {
            mLocale = Locale.TRADITIONAL_CHINESE;
        } else if (mLanguage.equals(LANGUAGE_CHINESE)) {
            mLocale = Locale.SIMPLIFIED_CHINESE;
        }
        return mLocale;
    }

    /**
     * 获取当前的语言
     * @param context
     * @return
     */
    public static String getLanguage(Context context) {
        // Resolution order is the stored preference, then the default Locale, then "en". A zh
        // default with country TW gives "zh-TW" and any other zh gives "zh"; en gives "en". A
        // default of fr_FR leaves nothing matched and yields "en", as does a null context.
        String defaultLanguage = LANGUAGE_ENGLISH;
        String language = "";
        if (context != null) {
            language = getLanguagePreference(context);
            if (TextUtils.isEmpty(language)) {
                language = LANGUAGE_AUTO;

                //自动获取默认语言
                Locale defaultLocale = Locale.getDefault();
                if (defaultLocale != null) {
                    String defLanguage = defaultLocale.getLanguage();
                    String country = defaultLocale.getCountry();
                    if (LANGUAGE_CHINESE.equalsIgnoreCase(defLanguage)) {
                        if ("TW".equalsIgnoreCase(country)) {
                            language = LANGUAGE_CHINESE_TW;
                        } else {
                            language = LANGUAGE_CHINESE;
                        }
                    } else if (LANGUAGE_ENGLISH.equalsIgnoreCase(defLanguage)) {
                        language = LANGUAGE_ENGLISH;
                    }
                }
            }
        }
        return !TextUtils.isEmpty(language) ? language : defaultLanguage;
    }

    /**
     * Case-insensitive match against the list codes; an unmatched code falls back to index 0, the
     * English entry.
     */
    public static int getLanguageIndex(Context context) {
        String language = getLanguage(context);
        List<LanguageItem> languageList = getLanguageList(context);
        int index = 0;
        for (int i = 0; i < languageList.size(); i++) {
            if(language.equalsIgnoreCase(languageList.get(i).code)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The order English, Simplified Chinese, Traditional Chinese is what spinner positions and
     * changeLanguage(int) rely on; every entry is built with resId -1.
     */
    public static List<LanguageItem> getLanguageList(Context context) {
        if (languageList == null) {
            languageList = new ArrayList<>();
            languageList.add(new LanguageItem(LANGUAGE_ENGLISH,
                    context.getResources().getString(R.string.lan_en), -1));
            languageList.add(new LanguageItem(LANGUAGE_CHINESE,
                    context.getResources().getString(R.string.lan_zh), -1));
            languageList.add(new LanguageItem(LANGUAGE_CHINESE_TW,
                    context.getResources().getString(R.string.lan_zh_rtw), -1));
        }
        return languageList;
    }

    /**
     * Returns "" when changing is disabled, so a stored value is ignored but left in place.
     */
    private static String getLanguagePreference(Context context) {
        if (isCanChangeLanguage(context)) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, "");
        }
        return "";
    }

    /**
     * Exact, case-sensitive match, unlike getLanguageIndex; returns the matching entry's resId, or
     * -1 when none matches.
     */
    public static int getLanguageResId(Context context) {
        String language = getLanguage(context);
        List<LanguageItem> languageList = getLanguageList(context);
        for (LanguageItem item : languageList) {
            if(item.getCode().equals(language)) {
                return item.getResId();
            }
        }
        return -1;
    }

    public static String[] getLanguageStrArray(Context context) {
        List<String> languageStrList = getLanguageStrList(context);
        return languageStrList.toArray(new String[languageStrList.size()]);
    }

    public static List<String> getLanguageStrList(Context context) {
        List<LanguageItem> languageList = getLanguageList(context);
        List<String> strings = new ArrayList<>();
        for (LanguageItem item : languageList) {
            strings.add(item.toString());
        }

        return strings;
    }

    public static Locale getLocaleByLanguage(Context context) {
        String language = getLanguage(context);
        return getLocaleByLanguage(language);
    }

    /**
     * Splits at the first hyphen: "zh-TW" gives language "zh" and country "TW", while "en" has no
     * hyphen and keeps an empty country; a hyphen at index 0 is not treated as a separator.
     */
    public static Locale getLocaleByLanguage(String language) {
        int index = language.indexOf("-");
        String language1 = language;
        String country = "";
        if (index > 0) {
            language1 = language.substring(0, index);
            country = language.substring(index + 1);
        }
        return new Locale(language1, country);
    }

    /**
     * API 24+ goes through createConfiguration, which also sets the LocaleList defaults; older
     * versions only set the locale and update the configuration, returning the context unchanged.
     */
    public static Context initAppLanguage(Context context, String language, boolean mightNeedReset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfiguration(context, language);
        } else {
            updateConfiguration(context, language);
            return context;
        }
    }

    /**
     * 初始化应用语言设定
     * @param context
     * @return
     */
    public static Context initAppLanguage(Context context, boolean mightNeedReset) {
        // Applies only when a non-empty preference is readable; with auto-follow stored or
        // changing disabled, the context is returned untouched.
        if(isSetLanguage(context)) {
            String language = getLanguage(context);
            return initAppLanguage(context, language, mightNeedReset);
        }
        return context;
    }

    /**
     * Below API 26 only, re-applies the stored language to the application context's resources; on
     * 26 and later it does nothing.
     */
    public static void initAppLanguageWithO(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            initAppLanguage(context.getApplicationContext(), false);
        }
    }

    public static void initLanguageSpinner(Context context, NiceSpinner languageSpinner) {
        // The listener is removed while data and selection are set and attached only afterwards,
        // so no callback from those calls can reach changeLanguage.
        languageSpinner.setOnItemSelectedListener(null);
        languageSpinner.setTileText(context.getString(R.string.dialog_title_please_select));
        languageSpinner.attachDataSource(LanguageHelper.getLanguageStrList(context));
        languageSpinner.setSelectedIndex(LanguageHelper.getLanguageIndex(context));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each delivered selection stores, applies and broadcasts; an Activity context is
                // then recreated so its views reload strings under the new locale.
                changeLanguage(context, position);
                if(context instanceof Activity) {
                    ((Activity) context).recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Requires the application object to be an EQLApplication, since the cast throws otherwise; a
     * null context yields false, which blocks both reading and writing the preference.
     */
    private static boolean isCanChangeLanguage(Context context) {
        if (context != null && null != context.getApplicationContext()) {
            boolean canChangeLanguage = ((EQLApplication) context.getApplicationContext()).isCanChangeLanguage();
            return canChangeLanguage;
        }
        return false;
    }

    public static boolean isSetLanguage(Context context) {
        return !TextUtils.isEmpty(getLanguagePreference(context));
    }

    public static void setLanguage(Context context, String language) {
        if (isCanChangeLanguage(context)) {
            // commit() writes synchronously before returning; nothing is written when changing is
            // disabled.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(LANGUAGE_KEY, language).commit();
        }
    }

    /**
     * Pre-API-24 path: sets the JVM default and a single locale on the shared configuration
     * without touching LocaleList.
     */
    private static void updateConfiguration(Context context, String language) {
        Resources res = context.getResources();
        // 应用用户选择语言
        Locale curLocale = getLocaleByLanguage(language);
        Locale.setDefault(curLocale);
        Configuration config = res.getConfiguration();
        config.setLocale(curLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Pairs a language code with its display label; toString returns the label, which is what
     * getLanguageStrList, and so the spinner, shows.
     */
    public static class LanguageItem {
        private String code;
        private String label;
        private int resId;

        public LanguageItem(String code, String label, int resId) {
            this.code = code;
            this.label = label;
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
