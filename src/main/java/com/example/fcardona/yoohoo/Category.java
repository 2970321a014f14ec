package com.example.fcardona.yoohoo;

import java.io.Serializable;

/**
 * Serializable value object for a business category: it travels as the "Category" extra of
 * BusinessActivity. The logo is raw encoded image bytes, or null.
 */
public class Category implements Serializable {
    private String objectId;
    private String name;
    private byte[] logo;

    public Category(String objectId, String name, byte[] logo) {
        this.objectId = objectId;
        this.name = name;
        this.logo = logo;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public byte[] getLogo() {
        return logo;
    }
}
