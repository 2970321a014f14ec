/*
 * Holds one offer as a Serializable value object, so it can go through Java serialization, for
 * example into a Bundle. The three constructors set the id and description and, optionally, the
 * image and end date; initial date, business and category stay null until their setters are
 * called. Dates are plain strings, and this class never parses or checks them.
 */
package com.example.fcardona.yoohoo;

import java.io.Serializable;

public class Offer implements Serializable {
    private String objectId;
    private String offerDescription;
    private String initialDate;
    private String finalDate;
    /**
     * Raw encoded image bytes, which GalleryOfertsAdapter decodes into a bitmap; the getter
     * returns this same array, so any change a caller makes to it also changes the offer.
     */
    private byte[] offerImage;
    /**
     * Business and category are stored as plain strings, not as linked objects.
     */
    private String business;
    private String category;

    public Offer(String objectId, String offerDescription) {
        this.objectId = objectId;
        this.offerDescription = offerDescription;
    }

    public Offer(String objectId, String offerDescription, byte[] offerImage) {
        this.objectId = objectId;
        this.offerDescription = offerDescription;
        this.offerImage = offerImage;
    }

    public Offer(String objectId, String offerDescription, byte[] offerImage, String finalDate) {
        this.objectId = objectId;
        this.offerDescription = offerDescription;
        this.offerImage = offerImage;
        this.finalDate = finalDate;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public String getInitialDate() {
        return initialDate;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public byte[] getOfferImage() {
        return offerImage;
    }

    public String getBusiness() {
        return business;
    }

    public String getCategory() {
        return category;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public void setInitialDate(String initialDate) {
        this.initialDate = initialDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public void setOfferImage(byte[] offerImage) {
        this.offerImage = offerImage;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
