// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// Sign-in was refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
