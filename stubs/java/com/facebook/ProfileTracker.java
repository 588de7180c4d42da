// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// MainActivity only keeps a field of this type and stops it when destroyed.
package com.facebook;

/**
 * Nothing to stop; the real tracker listens for profile changes.
 */
public abstract class ProfileTracker {
    public void stopTracking() {
    }
}
