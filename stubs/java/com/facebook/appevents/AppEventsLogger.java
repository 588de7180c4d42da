// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// App activation events have nowhere to go here; they are counted only.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private static int activeCount;

    public static synchronized void activateApp(Context context) {
        activeCount++;
    }

    public static synchronized void deactivateApp(Context context) {
        if (activeCount > 0) activeCount--;
    }
}
