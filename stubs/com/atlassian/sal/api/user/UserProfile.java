// Stand-in for SAL's user profile.
package com.atlassian.sal.api.user;

/**
 * Holds only a full name; SAL's profile also gives the username, email and more.
 */
public class UserProfile {

    private final String fullName;

    public UserProfile(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }
}
