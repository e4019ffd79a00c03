package com.dalterel.ha.obstetric.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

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
        return new MyContextWrapper(context.createConfigurationContext(configuration));
    }
}
