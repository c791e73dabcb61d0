/*
 * Implements the lookup contract over Jira's custom field manager and the plugin's ActiveObjects
 * store. Listing and id lookup go straight to Jira. Name lookup first passes a licence check, then
 * reads the CfData row whose NAME matches and resolves its stored Jira id. The licence state is
 * read afresh on each name lookup.
 */
package com.nornevex.customfieldmanager.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.nornevex.customfieldmanager.api.ICfDataMapper;
import com.nornevex.customfieldmanager.dto.CustomFieldDescriptorsDto;
import com.nornevex.customfieldmanager.model.CfData;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@ExportAsService(ICfDataMapper.class)
@Named("iCfDataMapper")
public class CfDataMapper implements ICfDataMapper {
       
    // Jira objects
    private final CustomFieldManager cfManager = ComponentAccessor.getCustomFieldManager();

    // Other atlassian objects
    @ComponentImport
    private final ActiveObjects ao;
    
    // UPM
    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;

    // Dependency Injection
    @Inject
    public CfDataMapper(ActiveObjects ao, PluginLicenseManager pluginLicenseManager) {
        // ActiveObjects must be non-null or construction fails; Jira's field manager is not
        // injected but fetched from the static accessor when the field is initialised.
        this.ao = Preconditions.checkNotNull(ao);
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public List<CustomFieldDescriptorsDto> getAllCustomFields() {
        List<CustomField> customFields = cfManager.getCustomFieldObjects();
        List<CustomFieldDescriptorsDto> output = new ArrayList<>();
        // Builds one descriptor per Jira custom field, in the order Jira returns them; an empty
        // Jira list gives an empty result.
        customFields.forEach(field -> output.add(new CustomFieldDescriptorsDto(field)));
        
        return output; 
    }

    /**
     * Locate specific custom field by id.
     * @param id
     * @return CustomField object
     */
    
    public CustomField locateCustomField(long id) {
        // Returns whatever Jira gives for that id; callers in this plugin treat a null result as
        // not found.
        return cfManager.getCustomFieldObject(id);
    }

    /**
     * Get the Custom field specified
     * @param cfName
     * @return A custom field object
     */
    public CustomField getMappedCustomField(String cfName) throws Exception{
        
        // Sec check
        if(!appIsLicenced())throw new Exception("Licence Error, please check the licence");
        
        // NAME is declared unique in CfData, so at most one row matches; no match gives null
        // rather than an exception.
        CfData[] data = ao.find(CfData.class,"NAME = ?", cfName);
        if(data.length == 0) return null;
        
         return cfManager.getCustomFieldObject(data[0].getCfId());
    }

    /**
     * Check app licence
     */
   
     private boolean appIsLicenced(){
        // Without a licence the app counts as unlicensed. A licence with no error passes, and one
        // with an error fails, except that a non-evaluation licence whose error is EXPIRED still
        // passes. For example, a lapsed paid licence keeps working, while an expired evaluation
        // licence does not.
        if(pluginLicenseManager.getLicense().isDefined()){
               PluginLicense license = pluginLicenseManager.getLicense().get();
               if (license.getError().isDefined())
               {
                   LicenseError err = license.getError().get();
                   if(license.isEvaluation()){
                       return false;
                   }else{
                       if(err == LicenseError.EXPIRED){
                           return true;
                       }else if(err == LicenseError.VERSION_MISMATCH){
                            return false;
                       }else{
                           return false;
                       }
                   }
               }else{
                   return true;
               }
        }else{
            return false;
        }
    }
}
