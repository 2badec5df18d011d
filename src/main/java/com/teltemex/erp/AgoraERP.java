package com.teltemex.erp;

import android.app.Application;
import android.content.Context;

/**
 * Application class named in the manifest. Keeps the application context so classes without one
 * of their own (preferences, database, file utilities) can reach it.
 */
public class AgoraERP extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
