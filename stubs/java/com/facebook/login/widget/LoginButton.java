// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// A Button that signs in (or out, when a profile is signed in) on click through LoginManager, and
// still calls the click listener that the activity sets.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Profile;
import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    private OnClickListener externalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalListener != null) externalListener.onClick(v);
                // Logs out at once; the real button asks the user to confirm first.
                if (Profile.getCurrentProfile() != null) {
                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logIn();
                }
                showState();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    private void showState() {
        setText(Profile.getCurrentProfile() != null ? "Log out" : "Log in");
    }
}
