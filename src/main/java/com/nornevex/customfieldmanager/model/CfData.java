/*
 * ActiveObjects entity tying a unique NAME to one Jira custom field, with a cached field id and
 * field name, the User who created it, and timestamps.
 */
package com.nornevex.customfieldmanager.model;

import java.sql.Timestamp;

import net.java.ao.Entity;
import net.java.ao.schema.Default;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Unique;

/**
 * Maps a unique name to a Jira custom field.
 *
 */
public  interface CfData extends Entity {
    
    @Indexed
    @NotNull
    @Default("Reserved")
    void setCustomId(String customId);    
    String getCustomId();
    
    @Indexed
    @NotNull
    @Default("Reserved")
    void setCfFieldName(String customField);
    String getCfFieldName();
    
    
    /**
     * The default of -1 marks no linked Jira field; the update endpoint refreshes the cached name
     * and id only when this value is positive.
     */
    @Indexed
    @NotNull
    @Default("-1")
    void setCfId(long id);
    long getCfId();
    
    @Indexed
    @Unique
    void setName(String name);     
    String getName();        
    
    @NotNull
    void setOwner(User owner);       
    User getOwner();      
   
    @NotNull
    void setCreated(Timestamp timestamp);  
    Timestamp getCreated();   
   
    void setUpdated(Timestamp timestamp);  
    Timestamp getUpdated();
    
       
}
