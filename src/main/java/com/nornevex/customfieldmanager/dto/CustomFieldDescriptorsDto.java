/*
 * Snapshots one Jira custom field's numeric id, string id and display name when it is built. JAXB
 * then writes these from the fields as XML or JSON, and nothing changes them afterwards.
 */
package com.nornevex.customfieldmanager.dto;

import com.atlassian.jira.issue.fields.CustomField;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Describes one Jira custom field: its long id, its string id and its name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomFieldDescriptorsDto {

    private long id;
    private String customId;
    private String name;

    /**
     * JAXB uses this constructor; it leaves id at 0 and both strings null.
     */
    public CustomFieldDescriptorsDto() {
    }

    public CustomFieldDescriptorsDto(CustomField field) {
        this.id = field.getIdAsLong();
        this.customId = field.getId();
        this.name = field.getFieldName();
    }

    public long getId() {
        return id;
    }

    public String getCustomId() {
        return customId;
    }

    public String getName() {
        return name;
    }
}
