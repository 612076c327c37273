package com.lanmerix.cine.geofences.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores whether location updates have been requested.
 */
class LocationRequestHelper {
    
    /**
     * Key in the default shared preferences; it reads as false until it is first written.
     */
    static final String KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested";
    
    /**
     * Setter for the current request for location updates.
     */
    static void setRequesting(Context c, boolean requestingLocationUpdates) {
        // apply writes in the background, so a read right after may still come from memory rather
        // than disk.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        sharedPreferences.edit()
                .putBoolean(KEY_LOCATION_UPDATES_REQUESTED, requestingLocationUpdates)
                .apply();
    }
    
    /**
     * Getter for the current request for location updates.
     */
    static boolean getRequesting(Context c) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedPreferences.getBoolean(KEY_LOCATION_UPDATES_REQUESTED, false);
    }
    
}
