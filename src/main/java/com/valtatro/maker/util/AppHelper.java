package com.valtatro.maker.util;

import android.content.Context;

/**
 * One helper a process, bound to the application context.
 */
public class AppHelper {

    private static AppHelper instance;
    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }
}
