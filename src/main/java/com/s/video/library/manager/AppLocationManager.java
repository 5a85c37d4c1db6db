/*
 * Gets one location fix from Android's LocationManager and passes it on. startLocation picks a
 * provider and registers fixListener for a single update. When the fix arrives, it is stored in
 * lastLocation, posted to the backend if a token exists, and handed to the listener given to
 * setLocationListener. getLastKnownLocation returns lastLocation or, while that is empty, fills it
 * from the providers' cached fixes.
 */
package com.s.video.library.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.s.video.library.application.App;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.Constants;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device location from Android's LocationManager. startLocation asks for one fix; the fix is
 * kept as the last known location, sent to the backend for a signed-in user and handed to the
 * listener. Without the location permission or an enabled provider the listener gets null.
 */
public class AppLocationManager {

    private static AppLocationManager instance;

    private final Context context;
    /**
     * The system location service, taken from App.mContext when the manager is built.
     */
    private LocationManager locationManager;
    /**
     * Shared by fixListener and getLastKnownLocation; once it is set, getLastKnownLocation no
     * longer asks the providers.
     */
    private Location lastLocation;
    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops the
     * notifications.
     */
    private AppLocationListener locationListener;

    /**
     * Gets the one fix that startLocation asks for.
     */
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The fix is stored before the listener is told, so a listener that calls
            // getLastKnownLocation from its callback sees this fix.
            lastLocation = location;
            uploadLocation(location);
            notifyLocation(location);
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
    };

    /**
     * One per application: a new application object (each Robolectric test makes one) gets its
     * own.
     */
    public static synchronized AppLocationManager Instance() {
        if (instance == null || instance.context != App.mContext) {
            instance = new AppLocationManager();
        }
        return instance;
    }

    private AppLocationManager() {
        context = App.mContext;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AppLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * The last fix of this run, else the newest one the enabled providers hold; null if none.
     */
    public Location getLastKnownLocation() {
        if (lastLocation == null) {
            try {
                // true limits the list to providers that are enabled.
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    // Keeps the newest fix by timestamp: with fixes at times 100 and 250 from two
                    // providers, the one at 250 wins in either order.
                    if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                        lastLocation = location;
                    }
                }
            } catch (SecurityException e) {
                // Without the permission the loop stops at this point, but a fix found before the
                // exception is still kept.
                UIHelper.log("location permission missing:" + e.getMessage());
            }
        }
        return lastLocation;
    }

    /**
     * Asks the network provider, else GPS, for one fix, delivered on the main thread.
     */
    public void startLocation() {
        String provider = null;
        // The network provider is tried first; GPS is used only when network is off.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            // With no enabled provider, the listener gets null at once instead of waiting.
            notifyLocation(null);
            return;
        }
        try {
            // Each call registers the same fixListener, and the request ends after one fix.
            locationManager.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            UIHelper.log("location permission missing:" + e.getMessage());
            notifyLocation(null);
        }
    }

    private void notifyLocation(Location location) {
        // Without a listener, the fix is only stored and uploaded.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    /**
     * Sends latitude and longitude for the signed-in user; the reply is not read.
     */
    private void uploadLocation(Location location) {
        // An empty token means nobody is signed in. The app's AppUserManager subclass must already
        // have been constructed, because Instance() returns null until then.
        if (StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The body is a JSON object holding latitude and longitude as numbers.
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        String url = Tools.getCompleteUrl(Constants.UPDATE_USER_LOCATION_URL);
        new OkHttpManager().postAsync(url, new Gson().toJson(params), true, null);
    }

    /**
     * Receives the fix, or null when no provider or no permission was available.
     */
    public interface AppLocationListener {
        void onLocationChanged(Location location);
    }
}
