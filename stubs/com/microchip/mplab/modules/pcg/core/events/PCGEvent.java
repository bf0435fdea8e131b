/* Stand-in for the host: an event that the host sends to its listeners, such as "clockChanged". */
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent {

    private final String eventType;

    public PCGEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
