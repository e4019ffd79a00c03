package com.dalterel.ha.obstetric.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Gives a screen the app's chosen language, whatever the device's: each activity wraps its base
 * context with it in attachBaseContext.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * language is a code of language_list_values ("en", "zh").
     */
    public static Context wrap(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Utilities.getLocale(language));
        Context configurationContext = context.createConfigurationContext(configuration);
        // Screens of one configuration share one set of resources, and Setting switches its own
        // in place (Utilities.setLanguage): the set is given this screen's language again.
        Resources resources = configurationContext.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return new MyContextWrapper(configurationContext);
    }
}
