// Stand-in for the Facebook SDK's Profile: the logged-in user's name, one current profile per
// process (set by a successful login).
package com.facebook;

public final class Profile {
    private static volatile Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
