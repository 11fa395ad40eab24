package com.braverex.language;

import android.content.Context;
import android.content.res.Configuration;

import com.braverex.mzaremote.main.InitActivity;

import java.util.Locale;

/**
 * Looks up strings in the language chosen in the settings. The language key ("en" or "vi") is
 * read from InitActivity.CLIENT_SETTING on every call, so a change takes effect at once without a
 * reload. The localized context of the last key is cached.
 */
public class LanguageManager {
    private Context context;
    private String languageKey;
    private Context languageContext;

    public LanguageManager(Context context) {
        // The application context is kept; the activity passed in finishes soon after start.
        this.context = context.getApplicationContext();
    }

    /**
     * Get the text of a string resource in the current application language.
     *
     * @param resId R.string id
     * @return text of the string
     */
    public String getValueKey(int resId) {
        return getLanguageContext().getString(resId);
    }

    /**
     * Synchronized so the cache test and both field writes happen as one step. A caller never gets
     * a context built for a different key than the one stored.
     */
    private synchronized Context getLanguageContext() {
        String key = InitActivity.CLIENT_SETTING.getLanguageKey();
        if (languageContext == null || !key.equals(languageKey)) {
            // The copy leaves the application's own configuration unchanged. Only the returned
            // context uses the chosen locale.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(key));
            languageContext = context.createConfigurationContext(configuration);
            languageKey = key;
        }
        return languageContext;
    }
}
