// Stand-in for UPM's licence errors.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    /**
     * Only two constants here; UPM's enum has more, such as USER_MISMATCH.
     */
    EXPIRED, VERSION_MISMATCH
}
