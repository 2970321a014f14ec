/*
 * Pairs one category with the offers listed under it; the list is kept by reference, so changes
 * made through getOffers or to the list passed in show up in both places.
 */
package com.example.fcardona.yoohoo;

import java.io.Serializable;
import java.util.ArrayList;

public class OfferCategory implements Serializable {
    private Category category;
    private ArrayList<Offer> offers;

    public OfferCategory(Category category, ArrayList<Offer> offers) {
        this.category = category;
        this.offers = offers;
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<Offer> offer) {
       offers = offer;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
