/*
 * Tests CfDataMapper against an in-memory HSQLDB opened through ActiveObjects, with a
 * PluginLicenseManager whose getLicense always answers none. Custom fields come from
 * ComponentAccessor's single shared manager, so fields made by one test stay visible to the next.
 * The listing test therefore compares against whatever the manager holds rather than a fixed
 * count.
 */
package com.nornevex.customfieldmanager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.nornevex.customfieldmanager.api.ICfDataMapper;
import com.nornevex.customfieldmanager.dto.CustomFieldDescriptorsDto;
import com.nornevex.customfieldmanager.model.CfData;
import com.nornevex.customfieldmanager.model.User;

import java.util.List;

import org.junit.Test;

public class CfDataMapperTest {

    private final CustomFieldManager fields = ComponentAccessor.getCustomFieldManager();
    /**
     * Each test instance builds its own mapper, but the database name is fixed, so the tables are
     * shared for as long as that in-memory database stays open in the JVM.
     */
    private final ICfDataMapper mapper = new CfDataMapper(
            new ActiveObjects("jdbc:hsqldb:mem:mapper", CfData.class, User.class), new PluginLicenseManager());

    @Test
    public void listsOneDescriptorPerCustomFieldInOrder() {
        fields.createCustomField("Story Points");
        fields.createCustomField("Team");
        List<CustomField> expected = fields.getCustomFieldObjects();
        List<CustomFieldDescriptorsDto> all = mapper.getAllCustomFields();
        assertEquals(expected.size(), all.size());
        for (int i = 0; i < all.size(); i++) {
            // For example, a field created with id 10000 must give the descriptor 10000,
            // customfield_10000 and its own name, in the manager's order.
            assertEquals(expected.get(i).getIdAsLong().longValue(), all.get(i).getId());
            assertEquals(expected.get(i).getId(), all.get(i).getCustomId());
            assertEquals(expected.get(i).getFieldName(), all.get(i).getName());
        }
    }

    @Test
    public void locatesACustomFieldByItsId() {
        CustomField team = fields.createCustomField("Team");
        // assertSame demands the manager's very object, not a copy carrying the same id.
        assertSame(team, mapper.locateCustomField(team.getIdAsLong()));
    }

    @Test
    public void mappedLookupStaysBehindTheLicenceCheck() {
        try {
            // Because the licence manager answers that there is no licence, the lookup must throw
            // before it returns. The exception message must be non-null and begin with Licence
            // Error.
            mapper.getMappedCustomField("points");
            fail("the licence check let the lookup through");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Licence Error"));
        }
    }
}
