// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// The address of a profile's picture at a given size.
package com.facebook.internal;

import android.net.Uri;

public class ImageRequest {
    /**
     * Always sends both sizes; the real one rejects two zero sizes.
     */
    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("https://graph.facebook.com").buildUpon()
                .appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(Math.max(width, 0)))
                .appendQueryParameter("height", String.valueOf(Math.max(height, 0)))
                .build();
    }
}
