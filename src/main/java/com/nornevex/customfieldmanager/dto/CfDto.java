/*
 * Carries one name-to-custom-field mapping between the REST layer and a CfData row. The CfData
 * constructor flattens a row into eight fields, reducing the owner to a username. JAXB writes all
 * eight straight from the fields, so the client gets them all even though only two have getters.
 * updateEntity copies back only the two fields a client may set.
 */
package com.nornevex.customfieldmanager.dto;

import com.nornevex.customfieldmanager.model.CfData;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One name to custom field mapping, as the REST resource reads and writes it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CfDto {

    private int id;
    private String name;
    private long cfId;
    private String customId;
    private String cfFieldName;
    private String owner;
    private Date created;
    private Date updated;

    /**
     * JAXB needs this constructor to read a request body; the six fields the body does not carry
     * keep their defaults.
     */
    public CfDto() {
    }

    public CfDto(CfData data) {
        this.id = data.getID();
        this.name = data.getName();
        this.cfId = data.getCfId();
        this.customId = data.getCustomId();
        this.cfFieldName = data.getCfFieldName();
        // The row must have an owner, since its username is read here.
        this.owner = data.getOwner().getUsername();
        this.created = data.getCreated();
        this.updated = data.getUpdated();
    }

    /**
     * Writes the name and the custom field id onto the row.
     */
    public void updateEntity(CfData data) {
        data.setName(name);
        data.setCfId(cfId);
    }

    public String getName() {
        return name;
    }

    public long getCfId() {
        return cfId;
    }
}
