package com.example.fcardona.yoohoo;

import java.io.Serializable;

/**
 * Serializable value object for a product: it travels as the "Product" extra of ProductsActivity.
 * The image is raw encoded bytes that the galleries decode.
 */
public class Products implements Serializable {
    private String objectId;
    private String name;
    private byte[] image;
    private double price;
    private String productDescription;

    public Products(String objectId, String name, byte[] image) {
        this.objectId = objectId;
        this.name = name;
        this.image = image;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public byte[] getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }
}
