/*
 * Keeps the single Application object and its context in static fields, written in onCreate before
 * any activity is created.
 */
package com.misafen.paris.application;

import android.app.Application;
import android.content.Context;

/**
 * The application. appContext and getInstance() are set as soon as the process creates it, so
 * helpers and screens can reach resources and preferences without a context of their own.
 */
public class InstaCameraApplication extends Application {

    public static Context appContext;
    private static InstaCameraApplication instance;

    public static InstaCameraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics stay null until this runs, so code that executes earlier during process
        // start cannot use them.
        instance = this;
        appContext = getApplicationContext();
    }
}
