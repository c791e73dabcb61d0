/*
 * ActiveObjects entity holding one row per username, reused as the owner of every mapping that
 * user creates; both columns default to Not Set.
 */
package com.nornevex.customfieldmanager.model;

import net.java.ao.Entity;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Unique;

/*
* Object to record what user creates what object
*/
public interface  User extends Entity {   
   
    String getUsername();
    @NotNull 
    @Unique
    @Default("Not Set")
    void setUsername(String username);
            
    String getDisplayName();
    @NotNull
    @Default("Not Set")
    void setDisplayName(String displayName);
        
}
