// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// Shows the profile id whose picture it stands for as its content description; it fetches no picture.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches nothing; the real view downloads and shows the picture.
     */
    public void setProfileId(String profileId) {
        setContentDescription(profileId);
    }

    public void setCropped(boolean cropped) {
    }
}
