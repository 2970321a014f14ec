/*
 * Runs as a started service that keeps the best device location in SpotApp's global location.
 * onStartCommand registers this service as a listener on every enabled provider. It also replays
 * each provider's last known fix through onLocationChanged, so a location can exist before any
 * live update arrives. ApiServices.isBetterLocation decides whether each new fix replaces
 * currentBestLocation. onDestroy unregisters the listener.
 */
package com.example.fcardona.yoohoo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Started by SpotApp: listens to the device's location providers, keeps the better fix by
 * ApiServices.isBetterLocation and hands it to SpotApp. Without the location permission it stops.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;
    private Location currentBestLocation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service stops only when both the fine and the coarse location permission are
        // missing; either one alone is enough to go on.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The null check makes repeated start commands register the listeners only once.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                // Zero minimum time and distance ask each provider for every update it produces.
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) onLocationChanged(last);
            }
        }
        // START_STICKY asks the system to restart the service if it is killed; the no-permission
        // path uses START_NOT_STICKY, so it is not restarted.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (ApiServices.isBetterLocation(location, currentBestLocation)) {
            currentBestLocation = location;
            SpotApp.getContext().setGlobalLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where the service stopped for lack of permission and
        // never got a LocationManager.
        if (locationManager != null) locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
