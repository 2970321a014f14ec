/*
 * Holds one product category of a business together with its products, and can be serialized. Its
 * Business and Products values must be serializable too for that to succeed.
 */
package com.example.fcardona.yoohoo;

import java.io.Serializable;
import java.util.ArrayList;

class ProductCategory implements Serializable {

    private String objectId;
    private String productTag;
    private Business business;
    private ArrayList<Products> products;

    /*Constructor*/
    ProductCategory(String objectId, String productTag){
        this.objectId = objectId;
        this.productTag = productTag;
        products = new ArrayList<Products>();
    }

    /**
     * Keeps the given list reference itself, so changes made through the caller's list show here
     * too.
     */
    public ProductCategory(String objectId, String productTag, ArrayList<Products> products) {
        this.objectId = objectId;
        this.productTag = productTag;
        this.products = products;
    }

    /*Getters and Setters*/
    public String getObjectId() {
        return objectId;
    }

    /**
     * The name is the product tag, and setName writes the same field.
     */
    public String getName() {
        return productTag;
    }

    public ArrayList<Products> getProducts() {
        return products;
    }

    public Business getBusiness() {
        return business;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String productTag) {
        this.productTag = productTag;
    }

    public void setProducts(ArrayList<Products> products) {
        this.products = products;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }
}
