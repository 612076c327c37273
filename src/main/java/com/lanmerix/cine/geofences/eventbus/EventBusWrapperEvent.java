/*
 * Pairs an event object with an optional origin object so both travel as one mutable value; either
 * field can be replaced after construction.
 */
package com.lanmerix.cine.geofences.eventbus;

public class EventBusWrapperEvent {
    
    private Object origin = null;
    private Object event = null;
    
    /**
     * Leaves origin null, so readers of getOrigin must handle null.
     */
    public EventBusWrapperEvent(Object event) {
        this.event = event;
    }
    
    public EventBusWrapperEvent(Object origin, Object event) {
        this.origin = origin;
        this.event = event;
    }
    
    public Object getOrigin() {
        return origin;
    }
    
    public void setOrigin(Object origin) {
        this.origin = origin;
    }
    
    public Object getEvent() {
        return event;
    }
    
    public void setEvent(Object event) {
        this.event = event;
    }
}
