// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Does nothing; the real call initializes the SDK from the manifest.
     */
    public static void sdkInitialize(Context context) {
    }
}
