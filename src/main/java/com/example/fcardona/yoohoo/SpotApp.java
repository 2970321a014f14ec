/*
 * Holds app-wide state for the whole process and sets up the Facebook and Parse SDKs when the app
 * starts. It caches Parse query results for businesses, favorites and offers, along with the
 * selected business profile, the selected offer, the tab position, the last location and place
 * names. Other code reaches the single instance through the static getContext. The lists start
 * empty in onCreate, and each setter stores the reference it is given.
 */
package com.example.fcardona.yoohoo;

import android.content.Intent;
import android.location.Location;
import android.support.multidex.MultiDexApplication;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class SpotApp extends MultiDexApplication {

    /**
     * Facebook login objects. Only callbackManager is created here; the trackers and the token
     * stay null until a setter supplies them.
     */
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private CallbackManager callbackManager;
    private AccessToken accessToken;
    private List<ParseObject> business;
    private List<ParseObject> favorites;
    private List<ParseObject> offers;
    private ArrayList<Category> categories;
    private ArrayList<Offer> offersCategory;

    /**
     * Defaults to 0 until setPositionTab is called.
     */
    private int positionTab;
    private Business businessProfile;
    private Offer offer;
    /**
     * Assigned in onCreate, so getContext returns null before the application is created.
     */
    private static SpotApp mApplication;
    /**
     * Null until setGlobalLocation is called.
     */
    private Location mLocation;

    /* Location fields */
    private String country;
    private String state;
    private String city;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before SDK setup and the service start, so code reached from them can already use
        // getContext.
        mApplication = this;
        business = new ArrayList<>();
        favorites = new ArrayList<>();
        offers = new ArrayList<>();
        categories = new ArrayList<>();
        offersCategory = new ArrayList<>();

        // The Facebook SDK must be initialized before app events are activated and the
        // CallbackManager is created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        callbackManager = CallbackManager.Factory.create();


        // Must run before any ParseUser, ParseACL or ParseFacebookUtils call below. The server URL
        // comes from a string resource.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APP_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server_url))
                .build()
        );


        // Parse creates an anonymous user automatically when no one is logged in.
        ParseUser.enableAutomaticUser();

        // New objects get this ACL by default. It gives public read access, and the true argument
        // also grants the current user access to each new object.
        ParseACL defaultACL = new ParseACL();

        defaultACL.setPublicReadAccess(true);

        ParseACL.setDefaultACL(defaultACL, true);
        // Requires both Parse and the Facebook SDK to be initialized first.
        ParseFacebookUtils.initialize(this);


        // Started last, after all SDK setup is done.
        startService(new Intent(this, LocationService.class));
    }



    public ProfileTracker getProfileTracker() {
        return profileTracker;
    }

    public void setProfileTracker(ProfileTracker profileTracker) {
        this.profileTracker = profileTracker;
    }

    public AccessTokenTracker getAccessTokenTracker() {
        return accessTokenTracker;
    }

    public void setAccessTokenTracker(AccessTokenTracker accessTokenTracker) {
        this.accessTokenTracker = accessTokenTracker;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public List<ParseObject> getBusiness() {
        return business;
    }

    /**
     * Scans the list in order and returns the first object whose id equals the argument, or null
     * if none matches. For example, ids [a, b] with "b" returns the second object, and with "c"
     * returns null.
     */
    public ParseObject getBusiness(String ObjectId) {
        for (ParseObject o : business) {
            if (o.getObjectId().equals(ObjectId)) {
                return o;
            }
        }

        return null;
    }

    public void setBusiness(List<ParseObject> business) {
        this.business = business;
    }

    public List<ParseObject> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<ParseObject> favorites) {
        this.favorites = favorites;
    }

    public int getPositionTab() {
        return positionTab;
    }

    public void setPositionTab(int positionTab) {
        this.positionTab = positionTab;
    }

    public Business getBusinessProfile() {
        return businessProfile;
    }

    public void setBusinessProfile(Business businessProfile) {
        this.businessProfile = businessProfile;
    }

    public List<ParseObject> getOffers() {
        return offers;
    }

    public void setOffers(List<ParseObject> offers) {
        this.offers = offers;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    /**
     * Static access point for code that has no Context of its own.
     */
    public static SpotApp getContext() {
        return mApplication;
    }

    public Location getGlobalLocation() {
        return mLocation;
    }

    public void setGlobalLocation(Location location) {
        this.mLocation = location;
    }

    public ArrayList<Offer> getOffersCategory() {
        return offersCategory;
    }

    public void setOffersCategory(ArrayList<Offer> offersCategory) {
        this.offersCategory = offersCategory;
    }

    public String getCity() {
        return city;
    }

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
