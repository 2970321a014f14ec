package com.example.fcardona.yoohoo;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Builds the rows that the tests put on the local server, with the fields the app reads. */
final class TestData {

    static final String COUNTRY = "Honduras";
    static final String STATE = "Francisco Morazán";
    static final String CITY = "Tegucigalpa";

    /** A small real PNG, so that BitmapFactory can decode the app's images. */
    static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static ParseFile file(String name) {
        return new ParseFile(name + ".png", png());
    }

    static ParseObject category(String name) throws ParseException {
        ParseObject category = new ParseObject("Categories");
        category.put("name", name);
        category.put("logo", file("logo"));
        category.save();
        return category;
    }

    /** An approved business in Tegucigalpa with a logo and a location; not saved yet. */
    static ParseObject business(String name) {
        ParseObject business = new ParseObject("Business");
        business.put("name", name);
        business.put("approved", true);
        business.put("businessLogo", file("logo"));
        business.put("location", new ParseGeoPoint(14.0723, -87.1921));
        business.put("country", COUNTRY);
        business.put("state", STATE);
        business.put("city", CITY);
        return business;
    }

    /** Saves the business and puts it in the category. */
    static ParseObject inCategory(ParseObject business, ParseObject category) throws ParseException {
        business.save();
        ParseObject link = new ParseObject("BusinessCategory");
        link.put("business", business);
        link.put("category", category);
        link.save();
        return business;
    }
}
