// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// Signing in takes the profile from the settings facebook.profile.id and facebook.profile.name
// (system properties); with no id set it is refused (FacebookAuthorizationException). The result
// goes straight to the callback registered here, on the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {
    public static final String PROFILE_ID = "facebook.profile.id";
    public static final String PROFILE_NAME = "facebook.profile.name";
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Needs no activity or permissions and shows no screen; the real logIn starts a sign-in
     * activity.
     */
    public void logIn() {
        final FacebookCallback<LoginResult> target = callback;
        final String id = System.getProperty(PROFILE_ID);
        final String name = System.getProperty(PROFILE_NAME, id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    if (target != null) target.onError(new FacebookAuthorizationException("sign-in refused: no profile set"));
                    return;
                }
                Profile.setCurrentProfile(new Profile(id, name));
                if (target != null) target.onSuccess(new LoginResult());
            }
        });
    }

    /**
     * The real logOut also clears the current access token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
