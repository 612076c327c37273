package com.lanmerix.cine.geofences.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Connects to Google Play services and asks the fused location provider for background updates
 * delivered to LocationUpdatesIntentService.
 */
public class LocationInit
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    
    private static final String TAG = "LocationInit";
    
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL = 10000;
    
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL = 5000;
    
    /**
     * The max time before batched results are delivered by location services. Results may be
     * delivered sooner than this interval.
     */
    private static final long MAX_WAIT_TIME = 30000;
    
    private Context context;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    
    /**
     * Does nothing by itself; init must be called before any connection is made.
     */
    public LocationInit() {
    
    }
    
    /**
     * The context must be set before the client is built, because both the builder and the
     * PendingIntent use it.
     */
    public void init(Context c) {
        context = c;
        buildGoogleApiClient();
    }
    
    /**
     * Builds a GoogleApiClient and connects it.
     */
    private void buildGoogleApiClient() {
        // Connecting once per instance: a second init on the same object keeps the existing client
        // and does not reconnect.
        if (mGoogleApiClient != null) {
            return;
        }
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        
        // The request is made later in onConnected, since updates cannot be requested before the
        // client is connected.
        mGoogleApiClient.connect();
    }
    
    @Override
    public void onConnected(Bundle bundle) {
        Log.e(TAG, "onConnected");
        
        // The request must exist before requestLocationUpdates passes it on.
        createLocationRequest();
        requestLocationUpdates();
    }
    
    @Override
    public void onConnectionSuspended(int i) {
    
    }
    
    /**
     * On failure no updates are requested and the stored flag is left unchanged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed");
        
    }
    
    /**
     * Sets up the location request.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for a fix about every 10 s, accepts one as often as every 5 s, and allows batches
        // to wait up to 30 s, so one delivery can hold about three fixes.
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }
    
    /**
     * Returns the {@link PendingIntent} used to request location updates. Setting the
     * {@link PendingIntent}'s flags to {@link PendingIntent#FLAG_UPDATE_CURRENT} ensures that only
     * one {@link PendingIntent} will be used in requesting location updates.
     */
    private PendingIntent getPendingIntent() {
        // The action string and request code 0 must stay the same so that FLAG_UPDATE_CURRENT
        // matches and reuses one PendingIntent instead of adding a second.
        Intent intent = new Intent(context, LocationUpdatesIntentService.class);
        intent.setAction("com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void requestLocationUpdates() {
        try {
            // The flag is set before the call and cleared again if the location permission is
            // missing, so it tracks whether the request went through.
            LocationRequestHelper.setRequesting(context, true);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {
            LocationRequestHelper.setRequesting(context, false);
            e.printStackTrace();
        }
    }
}
