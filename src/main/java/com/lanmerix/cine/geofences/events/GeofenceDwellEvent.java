/*
 * Wraps a GeofencingEvent in a type that tells dwell cases apart; the event is stored as given and
 * returned unchanged.
 */
package com.lanmerix.cine.geofences.events;

import com.google.android.gms.location.GeofencingEvent;

public class GeofenceDwellEvent implements IGeofenceEvent {
    
    private GeofencingEvent event;
    
    public GeofenceDwellEvent(GeofencingEvent event) {
        this.event = event;
    }
    
    @Override
    public GeofencingEvent getEvent() {
        return event;
    }
}
