// Sign-in stand-in for SAL's user manager: holds the host's users and takes the remote user's
// name from the request's HTTP Basic Authorization header, with no password check.
package com.atlassian.sal.api.user;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class UserManager {

    private final Map<String, UserProfile> profiles = new HashMap<>();
    private final Set<String> admins = new HashSet<>();

    /**
     * SAL's UserManager has no such method; here it is the only way users come to exist.
     */
    public void addUser(String username, String fullName, boolean systemAdmin) {
        profiles.put(username, new UserProfile(fullName));
        if (systemAdmin) admins.add(username);
    }

    public String getRemoteUsername(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        String username = pair.split(":", 2)[0];
        return profiles.containsKey(username) ? username : null;
    }

    public boolean isSystemAdmin(String username) {
        return admins.contains(username);
    }

    public UserProfile getUserProfile(String username) {
        return profiles.get(username);
    }
}
