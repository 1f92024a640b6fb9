/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null before
 * that.
 */
package com.dalterio.module;

import android.app.Application;

/**
 * SDK 的 Application
 */
public class SjoysApplication extends Application {

    private static SjoysApplication instance;

    public static SjoysApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
