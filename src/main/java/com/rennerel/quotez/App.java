package com.rennerel.quotez;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

/**
 * The application. It opens the quotes database and hands its context to code that has none.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ActiveAndroid.initialize(this);
    }

    /**
     * Null until onCreate has run, so no caller may need it earlier.
     */
    public static Context getAppContext() {
        return context;
    }
}
