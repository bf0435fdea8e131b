/* Stand-in for the host: a change on a mode's screen, as type, property and value. */
package com.microchip.mplab.modules.pcg.core.events;

public class ViewerEvent {

    private final String type;
    private final String property;
    private final Object value;

    public ViewerEvent(String type, String property, Object value) {
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
