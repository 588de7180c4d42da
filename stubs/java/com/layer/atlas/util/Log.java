// Stand-in for the messaging service UI kit (comes with the chat SDK stand-in).
package com.layer.atlas.util;

public class Log {
    private static final String TAG = "LayerAtlas";

    public static boolean isLoggable(int level) {
        return android.util.Log.isLoggable(TAG, level);
    }

    public static void e(String message, Throwable error) {
        android.util.Log.e(TAG, message, error);
    }
}
