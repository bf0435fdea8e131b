/* Stand-in for the host: the timer's data model, with the callback's ticker factor. */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

public class TimerDefaultModel extends ModuleConfigurationModel {

    //number of timer interrupts for one callback, below 0 while unset
    private int tickerFactor = -1;

    public TimerDefaultModel(String name, String instanceNumber) {
        super(name, instanceNumber);
    }

    public String getTickerFactor() {
        return tickerFactor < 0 ? null : Integer.toString(tickerFactor);
    }

    public int getTickerFactorInt() {
        return tickerFactor;
    }

    public void setTickerFactor(int tickerFactor) {
        this.tickerFactor = tickerFactor;
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        tickerFactor = -1;
    }
}
