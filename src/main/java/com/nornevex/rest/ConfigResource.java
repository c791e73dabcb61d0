/*
 * Admin-only REST resource for managing name-to-custom-field mappings. Each endpoint first rejects
 * callers who are not system admins, then reads or writes CfData rows inside an ActiveObjects
 * transaction and answers with CfDto objects. Create and update resolve the Jira field through the
 * mapper and copy its id and name onto the row. Create also finds or makes a User row for the
 * caller, who becomes the owner. The mapper's licence-checked name lookup is not used here.
 */
package com.nornevex.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.nornevex.customfieldmanager.api.ICfDataMapper;
import com.nornevex.customfieldmanager.dto.CfDto;
import com.nornevex.customfieldmanager.model.CfData;
import com.nornevex.customfieldmanager.model.User;
import com.google.common.base.Preconditions;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.java.ao.DBParam;
import net.java.ao.Query;

@Path("/")
@Scanned
@Named

public class ConfigResource {

    // Other atlassian objects
    @ComponentImport
    private final UserManager userManager;
    @ComponentImport
    private final PluginSettingsFactory pluginSettingsFactory;
    @ComponentImport
    private final TransactionTemplate transactionTemplate;
    @ComponentImport
    private final ActiveObjects ao;

    // This plug-in's custom field mapper
    private final ICfDataMapper cfDataMapper;

    // Dependency Injection
    @Inject
    public ConfigResource(UserManager userManager,
            PluginSettingsFactory pluginSettingsFactory,
            TransactionTemplate transactionTemplate,
            ActiveObjects ao,
            ICfDataMapper cfDataMapper) {
        this.userManager = userManager;
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.transactionTemplate = transactionTemplate;
        this.ao = Preconditions.checkNotNull(ao);
        this.cfDataMapper = Preconditions.checkNotNull(cfDataMapper);
    }

    @GET
    @Produces("application/json")
    public Response get(@Context HttpServletRequest request) {
        // isNotSystemAdmin is true for anonymous callers and for users who are not system admins.
        // Every endpoint returns 401 for them before it touches any data.
        if (isNotSystemAdmin(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // Returns every mapping row as DTOs, with no filtering.
        return Response.ok(getAllData()).build();
    }

    @GET
    @Produces("application/json")
    @Path("/cfData")
    public Response getCfData(@Context HttpServletRequest request) {
        if (isNotSystemAdmin(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // Lists Jira's custom fields rather than stored mappings.
        return Response.ok(cfDataMapper.getAllCustomFields()).build();
    }

    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    public Response put(@PathParam("id") final int id, final CfDto config, @Context HttpServletRequest request) {
        if (isNotSystemAdmin(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // An unknown mapping id, or a linked Jira field that no longer exists, throws 404 from
        // inside the callback before save is called.
        CfData update = ao.executeInTransaction(new TransactionCallback<CfData>() {
            CustomField cf;

            @Override
            public CfData doInTransaction() {
                // update the fields
                CfData update = ao.get(CfData.class, id);
                if (update == null) throw new WebApplicationException(Response.Status.NOT_FOUND);
                config.updateEntity(update);
                // The cached Jira string id and field name are refreshed only for a positive id.
                // For example, cfId 10100 triggers a lookup and refresh, while 0 or the -1 default
                // skips this step entirely.
                if (update.getCfId() > 0) {
                    cf = cfDataMapper.locateCustomField(update.getCfId());
                    if (cf == null) throw new WebApplicationException(Response.Status.NOT_FOUND);
                    update.setCfFieldName(cf.getFieldName());
                    update.setCustomId(cf.getId());
                }
                // Updated is stamped on every successful edit, whereas created is set only at
                // insert.
                update.setUpdated(new Timestamp(System.currentTimeMillis()));
                update.save();
                return update;
            }
        });

        return Response.ok(new CfDto(update)).build();
    }

    @DELETE
    @Path("/{id}")
    @Consumes("application/json")
    public Response delete(@PathParam("id") final int id, @Context HttpServletRequest request) {
        if (isNotSystemAdmin(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        ao.executeInTransaction(new TransactionCallback() {
            @Override
            public Object doInTransaction() {
                // A missing id yields 404 instead of doing nothing; success answers 204 with no
                // body.
                CfData mapping = ao.get(CfData.class, id);
                if (mapping == null) throw new WebApplicationException(Response.Status.NOT_FOUND);
                ao.delete(mapping);
                return null;
            }
        });

        return Response.noContent().build();
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response post(CfDto config, @Context HttpServletRequest request) {
        if (isNotSystemAdmin(request)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        // The owner is resolved first, in a separate transaction, so a first-time caller gets a
        // User row even if the insert that follows fails.
        return Response.ok(createConfigData(config, getUser(request))).build();
    }

    /**
     * Check auth; returns true when the caller is not a system admin.
     *
     * @param request
     * @return
     */
    private boolean isNotSystemAdmin(HttpServletRequest request) {
        // Auth Check
        String username = userManager.getRemoteUsername(request);
        // A null username means an anonymous request, which counts as not admin without asking the
        // user manager.
        return (username == null || !userManager.isSystemAdmin(username));
    }

    /**
     * Get all values from the DB
     *
     * @return
     */
    private List<CfDto> getAllData() {
        List<CfDto> output = new ArrayList<>();

        List<CfData> data = ao.executeInTransaction(new TransactionCallback<List<CfData>>() {
            @Override
            public List<CfData> doInTransaction() {
                // Returns every row with no paging, so the response grows with the table.
                return Arrays.asList(ao.find(CfData.class));
            }
        });

        data.forEach(item -> output.add(new CfDto(item)));
        return output;
    }

    /**
     * Create CF
     *
     * @param data
     * @param userObj
     * @return
     */
    private CfDto createConfigData(final CfDto data, final User userObj) {
        return ao.executeInTransaction(new TransactionCallback<CfDto>() {
            CustomField cf;

            @Override
            public CfDto doInTransaction() {
                // The Jira field is checked first, so no row is created for an unknown field id;
                // the request answers 404 instead.
                cf = cfDataMapper.locateCustomField(data.getCfId());
                if (cf == null) throw new WebApplicationException(Response.Status.NOT_FOUND);

                // OWNER_ID, CREATED and NAME are passed at creation because owner and created are
                // declared not null; NAME is declared unique, so each mapping name can appear on
                // only one row.
                CfData obj = ao.create(CfData.class,
                        new DBParam("OWNER_ID", userObj.getID()),
                        new DBParam("CREATED", new Timestamp(System.currentTimeMillis())),
                        new DBParam("NAME", data.getName()));
                // The stored numeric id, string id and field name come from the live Jira field,
                // not from the request.
                obj.setCfId(cf.getIdAsLong());
                obj.setCustomId(cf.getId());
                obj.setCfFieldName(cf.getFieldName());
                obj.save();

                return new CfDto(obj);
            }
        });
    }

    private User getUser(HttpServletRequest request) {
        final String username = userManager.getRemoteUsername(request);
        // The profile is read outside the transaction and is used only for the display name when a
        // new User row is needed.
        final UserProfile user = userManager.getUserProfile(username);

        return ao.executeInTransaction(new TransactionCallback<User>() {

            @Override
            public User doInTransaction() {
                // Finds or creates the row by username; username is unique, so the first match is
                // the only one.
                User[] users = ao.find(User.class, Query.select().where("USERNAME = ?", username));
                if (users.length == 0) {
                    User newUser = ao.create(User.class,
                            new DBParam("USERNAME", username),
                            new DBParam("DISPLAY_NAME", user.getFullName()));
                    newUser.save();
                    return newUser;
                } else {
                    return users[0];
                }
            }
        });
    }
}
