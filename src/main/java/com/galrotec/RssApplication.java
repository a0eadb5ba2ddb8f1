/*
 * Application subclass adding nothing beyond the default startup.
 */
package com.galrotec;

import android.app.Application;

public class RssApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
