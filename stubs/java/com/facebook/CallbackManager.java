// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// LoginManager hands sign-in results to its callback itself; this only takes activity results.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    /**
     * The real manager hands activity results to the registered sign-in callbacks.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stand-in signs in without a sign-in screen, so no activity result belongs to it.
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
