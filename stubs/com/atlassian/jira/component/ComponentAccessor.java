// Stand-in for Jira's static component accessor.
package com.atlassian.jira.component;

import com.atlassian.jira.issue.CustomFieldManager;

/**
 * Only the custom field manager is served here; Jira's accessor also serves many other components.
 */
public final class ComponentAccessor {

    private static final CustomFieldManager CUSTOM_FIELD_MANAGER = new CustomFieldManager();

    private ComponentAccessor() {
    }

    public static CustomFieldManager getCustomFieldManager() {
        return CUSTOM_FIELD_MANAGER;
    }
}
