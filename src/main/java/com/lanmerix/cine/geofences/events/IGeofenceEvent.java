/*
 * Shared by the dwell, enter and exit wrappers, which return their stored GeofencingEvent.
 */
package com.lanmerix.cine.geofences.events;

import com.google.android.gms.location.GeofencingEvent;

public interface IGeofenceEvent {
    
    public GeofencingEvent getEvent();
}
