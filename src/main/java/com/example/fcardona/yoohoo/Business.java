/*
 * Holds one business record: object id, name, logo bytes, contact details, coordinates, city,
 * state and country, opening hours for each weekday, and a list of products. Fields are filled
 * through constructors and setters and read back unchanged through getters, with no validation.
 * The class is Serializable, so a Business can be written as a whole, including its products list,
 * and equals compares two businesses by object id alone.
 */
package com.example.fcardona.yoohoo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping fields changes it, and data serialized under a different field set will not
 * deserialize.
 */
public class Business implements Serializable {

    private String objectId;
    private String name;
    /**
     * Raw image bytes; null until set, and the list adapters skip drawing a logo when it is null.
     */
    private byte[] businessLogo;
    private String email;
    private String webSite;
    private String facebookName;
    private String phone;
    private String businessDescription;
    /**
     * Coordinates default to 0.0 until set, so an unset position is indistinguishable from
     * latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;

    private String city;
    private String state;
    private String country;


    //hours
    private boolean boolMonday;
    /**
     * Each day has a boolean flag plus open and close strings; the strings are stored as given, no
     * time format is parsed or checked, and nothing here ties the flag to the strings.
     */
    private String openMonday;
    private String closeMonday;

    private boolean boolThursday;
    private String openThursday;
    private String closeThursday;

    private boolean boolWednesday;
    private String openWednesday;
    private String closeWednesday;

    private boolean boolTuesday;
    private String openTuesday;
    private String closeTuesday;

    private boolean boolFriday;
    private String openFriday;
    private String closeFriday;

    private boolean boolSaturday;
    private String openSaturday;
    private String closeSaturday;

    private boolean boolSunday;
    private String openSunday;
    private String closeSunday;

    /**
     * Every constructor sets this to a new empty list, so getProducts returns a list rather than
     * null unless setProducts is given null. Serializing a Business also serializes this list, so
     * its elements must be serializable.
     */
    private ArrayList<Products> products;



    /**
     * Leaves every field unset except products, which starts empty.
     */
    public Business(){
        this.products = new ArrayList<>();
    }

    /**
     * Leaves the logo and all other fields unset: null for objects, 0.0 for coordinates, false for
     * the day flags.
     */
    public Business(String objectId, String name){
        this.objectId       = objectId;
        this.name           = name;
        this.products       = new ArrayList<>();
    }

    public Business(String objectId, String name, byte[] businessLogo){
        this.objectId       = objectId;
        this.name           = name;
        this.businessLogo   = businessLogo;
        this.products       = new ArrayList<>();
    }

    public String getObjectId(){
        return this.objectId;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this business's logo.
     */
    public byte[] getBusinessLogo(){
        return this.businessLogo;
    }

    public String getEmail(){
        return this.email;
    }

    public String getWebSite(){
        return this.webSite;
    }

    public String getFacebookName(){
        return this.facebookName;
    }

    public String getPhone(){
        return this.phone;
    }

    public String getBusinessDescription(){
        return this.businessDescription;
    }

    public double getLatitude(){
        return this.latitude;
    }

    public double getLongitude(){
        return this.longitude;
    }

    /**
     * Returns the live list; adding to it changes this business's products directly.
     */
    public ArrayList<Products> getProducts(){
        return this.products;
    }

    public void setObjectId(String objectId){
        this.objectId = objectId;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * Stores the given array without copying it.
     */
    public void setBusinessLogo(byte[] businessLogo){
        this.businessLogo = businessLogo;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public void setWebSite(String webSite){
        this.webSite = webSite;
    }

    public void setFacebookName(String facebookName){
        this.facebookName = facebookName;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public void setBusinessDescription(String businessDescription){
        this.businessDescription =  businessDescription;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    /**
     * Replaces the list reference; a list obtained earlier from getProducts is no longer the one
     * this business holds.
     */
    public void setProducts(ArrayList<Products> products){
        this.products = products;
    }

    public boolean isBoolMonday() {
        return boolMonday;
    }

    public void setBoolMonday(boolean boolMonday) {
        this.boolMonday = boolMonday;
    }

    public String getOpenMonday() {
        return openMonday;
    }

    public void setOpenMonday(String openMonday) {
        this.openMonday = openMonday;
    }

    public String getCloseMonday() {
        return closeMonday;
    }

    public void setCloseMonday(String closeMonday) {
        this.closeMonday = closeMonday;
    }

    public boolean isBoolThursday() {
        return boolThursday;
    }

    public void setBoolThursday(boolean boolThursday) {
        this.boolThursday = boolThursday;
    }

    public String getOpenThursday() {
        return openThursday;
    }

    public void setOpenThursday(String openThursday) {
        this.openThursday = openThursday;
    }

    public String getCloseThursday() {
        return closeThursday;
    }

    public void setCloseThursday(String closeThursday) {
        this.closeThursday = closeThursday;
    }

    public boolean isBoolWednesday() {
        return boolWednesday;
    }

    public void setBoolWednesday(boolean boolWednesday) {
        this.boolWednesday = boolWednesday;
    }

    public String getOpenWednesday() {
        return openWednesday;
    }

    public void setOpenWednesday(String openWednesday) {
        this.openWednesday = openWednesday;
    }

    public String getCloseWednesday() {
        return closeWednesday;
    }

    public void setCloseWednesday(String closeWednesday) {
        this.closeWednesday = closeWednesday;
    }

    public boolean isBoolTuesday() {
        return boolTuesday;
    }

    public void setBoolTuesday(boolean boolTuesday) {
        this.boolTuesday = boolTuesday;
    }

    public String getOpenTuesday() {
        return openTuesday;
    }

    public void setOpenTuesday(String openTuesday) {
        this.openTuesday = openTuesday;
    }

    public String getCloseTuesday() {
        return closeTuesday;
    }

    public void setCloseTuesday(String closeTuesday) {
        this.closeTuesday = closeTuesday;
    }

    public boolean isBoolFriday() {
        return boolFriday;
    }

    public void setBoolFriday(boolean boolFriday) {
        this.boolFriday = boolFriday;
    }

    public String getOpenFriday() {
        return openFriday;
    }

    public void setOpenFriday(String openFriday) {
        this.openFriday = openFriday;
    }

    public String getCloseFriday() {
        return closeFriday;
    }

    public void setCloseFriday(String closeFriday) {
        this.closeFriday = closeFriday;
    }

    public boolean isBoolSaturday() {
        return boolSaturday;
    }

    public void setBoolSaturday(boolean boolSaturday) {
        this.boolSaturday = boolSaturday;
    }

    public String getOpenSaturday() {
        return openSaturday;
    }

    public void setOpenSaturday(String openSaturday) {
        this.openSaturday = openSaturday;
    }

    public String getCloseSaturday() {
        return closeSaturday;
    }

    public void setCloseSaturday(String closeSaturday) {
        this.closeSaturday = closeSaturday;
    }

    public boolean isBoolSunday() {
        return boolSunday;
    }

    public void setBoolSunday(boolean boolSunday) {
        this.boolSunday = boolSunday;
    }

    public String getOpenSunday() {
        return openSunday;
    }

    public void setOpenSunday(String openSunday) {
        this.openSunday = openSunday;
    }

    public String getCloseSunday() {
        return closeSunday;
    }

    public void setCloseSunday(String closeSunday) {
        this.closeSunday = closeSunday;
    }

    @Override
    public boolean equals(Object obj) {
        // Stays false unless obj is a Business.
        boolean r = false;
        // Equality uses only the object id; two null ids are equal. hashCode is not overridden,
        // so hash-based collections do not follow this equality.
        if(obj instanceof Business){
            Business result = (Business) obj;
            // Trace: ids "x" and "x" give true; null and null give true; "x" against a null id
            // gives false either way round, as does any non-Business or null argument, which fails
            // instanceof.
            r = result.getObjectId() == null ? this.getObjectId() == null : result.getObjectId().equals(this.getObjectId());

        }
        return r;
    }

    public String getCity() {
        return city;
    }

    /**
     * City, state and country are plain strings with no link to the latitude and longitude fields.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }



}
