/* Stand-in for the host: a device pin with the function that a module uses it for. */
package com.microchip.mplab.modules.pcg.core.elements;

public class Pin {

    public static final int OUTPUT = 0;
    public static final int INPUT = 1;

    private final String pinName;
    private final String functionName;
    private String customName;
    private boolean digital;
    private int direction = INPUT;
    private boolean startingValue;

    public Pin(String pinName, String functionName) {
        this.pinName = pinName;
        this.functionName = functionName;
        this.customName = functionName;
    }

    public String getPinName() {
        return pinName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }
}
