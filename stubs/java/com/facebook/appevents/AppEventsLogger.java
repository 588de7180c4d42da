// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// App activation events have nowhere to go here.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Logs nothing; the real call records an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
