// Stand-in for the sign-in service SDK (a sign-in service is not rebuilt here).
// The signed-in profile: set by signing in, cleared by logging out.
package com.facebook;

public class Profile {
    private static Profile currentProfile;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Only stores it; the real setter also notifies profile trackers.
     */
    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
