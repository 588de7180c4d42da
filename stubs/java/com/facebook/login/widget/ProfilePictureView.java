// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// Holds the profile id whose picture it stands for; it fetches no picture.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {
    private String profileId;
    private boolean cropped;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        setContentDescription(profileId);
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }
}
