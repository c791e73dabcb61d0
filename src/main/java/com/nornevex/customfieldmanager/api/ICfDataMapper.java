/*
 * Contract for looking up Jira custom fields: list them all as descriptors, resolve one by its
 * stored mapping name, or find one by its numeric id.
 */
package com.nornevex.customfieldmanager.api;

import com.atlassian.jira.issue.fields.CustomField;
import com.nornevex.customfieldmanager.dto.CustomFieldDescriptorsDto;

import java.util.List;

public interface ICfDataMapper {
    
    public List<CustomFieldDescriptorsDto> getAllCustomFields();    
    
    public CustomField getMappedCustomField(String name) throws Exception;
    
    public CustomField locateCustomField(long id);
    
}
