// Stand-in for Jira's custom field manager: holds the custom fields that the host creates.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldManager {

    private final List<CustomField> fields = new ArrayList<>();

    public CustomField createCustomField(String name) {
        // Unlike Jira's createCustomField, this takes only a name, with no field type or contexts.
        CustomField field = new CustomField(10000L + fields.size(), name);
        fields.add(field);
        return field;
    }

    public List<CustomField> getCustomFieldObjects() {
        return new ArrayList<>(fields);
    }

    public CustomField getCustomFieldObject(Long id) {
        return fields.stream().filter(f -> f.getIdAsLong().equals(id)).findFirst().orElse(null);
    }
}
