// Stand-in for a Jira custom field.
package com.atlassian.jira.issue.fields;

/**
 * A class built from an id and name here; Jira's CustomField is an interface.
 */
public class CustomField {

    private final long id;
    private final String name;

    public CustomField(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return "customfield_" + id;
    }

    public Long getIdAsLong() {
        return id;
    }

    public String getFieldName() {
        return name;
    }
}
