// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
package com.facebook.login;

import com.facebook.Profile;

public class LoginResult {
    private final Profile profile;

    public LoginResult(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
