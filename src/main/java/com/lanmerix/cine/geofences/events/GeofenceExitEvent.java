/*
 * Wraps a GeofencingEvent in a type that tells exit cases apart; the event is stored as given and
 * returned unchanged.
 */
package com.lanmerix.cine.geofences.events;

import com.google.android.gms.location.GeofencingEvent;

public class GeofenceExitEvent implements IGeofenceEvent {
    
    private GeofencingEvent event;
    
    public GeofenceExitEvent(GeofencingEvent event) {
        this.event = event;
    }
    
    @Override
    public GeofencingEvent getEvent() {
        return event;
    }
}
