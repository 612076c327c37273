/*
 * Wraps a GeofencingEvent in a type that tells enter cases apart; the event is stored as given and
 * returned unchanged.
 */
package com.lanmerix.cine.geofences.events;

import com.google.android.gms.location.GeofencingEvent;

public class GeofenceEnterEvent implements IGeofenceEvent {
    
    private GeofencingEvent event;
    
    public GeofenceEnterEvent(GeofencingEvent event) {
        this.event = event;
    }
    
    @Override
    public GeofencingEvent getEvent() {
        return event;
    }
}
