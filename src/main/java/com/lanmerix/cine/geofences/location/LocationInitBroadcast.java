/*
 * On any received broadcast, creates a fresh LocationInit and starts its client connection, which
 * requests location updates once connected.
 */
package com.lanmerix.cine.geofences.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationInitBroadcast extends BroadcastReceiver {
    
    public LocationInitBroadcast() {
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        new LocationInit().init(context);
    }
}
