package jaldarel;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.utils.PCGUtils;
import com.microchip.mplab.modules.pcg.modules.models.TimerDefaultModel;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TimerV3DefaultMode extends ModuleMode implements ViewerEventListener,ModuleEventListener {

    //Initializer property use to set clock source for timer
    public static final String CLOCK_SOURCE = "TMRCS";
    public static final String CLOCK_SOURCE_EXTERNAL = "External";
    //Initializer property use to set the clock prescaler
    public static final String CLOCK_PRESCALER = "TCKPS";
    //Initializer property use to enable the tosc module
    public static final String TIMER_OSCILLATOR = "TOSCEN";
    //property to synchronize transition on external input clock
    public static final String INPUT_SYNCHRONIZATION = "nTSYNC";
    //value for property to synchronize transition on external input clock
    public static final String INPUT_SYNCHRONIZED = "synchronize";
    //value for property to synchronize transition on external input clock
    public static final String INPUT_NOT_SYNCHRONIZED = "do_not_synchronize";
    //Initializer property use to enable the timer
    public static final String TIMER_ENABLE = "TMRON";
    //Initializer property use to enable gate
    public static final String GATE_ENABLE = "TMRGE";
    //Initializer property use to set polarity of gate signal
    public static final String GATE_POLARITY = "TGPOL";
    //Initializer property use to set gate toggle signal
    public static final String GATE_TOGGLE = "TGTM";
    //Initializer property use to set gate single pulse signal
    public static final String GATE_SINGLE_PULSE = "TGSPM";
    //Initializer property use to set gate source
    public static final String GATE_SOURCE = "TGSS";
    //View event if reload value changed
    public static final String RELOAD_CHANGED = "reloadChanged";
    //View event if period value changed
    public static final String PERIOD_CHANGED = "periodChange";
    //View event if ticker value changed
    public static final String TICKER_CHANGED = "tickerChanged";
    //value for TGPOL property
    public static final String GATE_POLARITY_HIGH = "high";
    //value for TGPOL property
    public static final String GATE_POLARITY_LOW = "low";
    //property for the gate interrupt
    public static final String PROPERTY_GATE_INTERRUPT_CHANGED = "TMRGI";
    //definition for the timer register high
    public static final String TIMER_HIGH = "TMRH";
    //definition for the timer register low
    public static final String TIMER_LOW = "TMRL";
    //Additional setting for the external clock frequency
    public static final String EXTERNAL_FREQUENCY = "externalFreq";

    //Interrupt name
    public static final String INTERRUPT_NAME = "TMRI";
    //Interrupt name for gate interrupt
    public static final String INTERRUPT_GATE_NAME = "TMRGI";
    //Interrupt description for gate source
    public static final String INTERRUPT_GATE_DISPLAY = "Timer Gate Interrupt";
    //Interrupt description for normal timer
    public static final String INTERRUPT_DISPLAY = "Timer Overflow Interrupt";

    //max reload value
    public static final int MAX_RELOAD = 65535;
    //min reload value
    public static final int MIN_RELOAD = 0;

    //errors and warning message and ids;
    private static final String ALERT_MESSAGE_NO_GATE_PIN = "The gate pin needs to be available to use the gate setting";
    //osi pin alert message
    private static final String ALERT_MESSAGE_NO_OSC_IN_PIN = "The OSI pin needs to be allocated to this module";
    //oso pin alert message
    private static final String ALERT_MESSAGE_NO_OSC_OUT_PIN = "The OSO pin needs to be allocated to this module";
    //cki pin alert message
    private static final String ALERT_MESSAGE_NO_CKI_PIN = "The CKI pin needs to be allocated to this module";

    private static final int ALERT_ID_NO_GATE_PIN = 0;
    private static final int ALERT_ID_NO_OSC_IN_PIN = 1;
    private static final int ALERT_ID_NO_OSC_OUT_PIN = 2;
    private static final int ALERT_ID_NO_CKI_PIN = 3;



    //the viewer for this module
    Timerv3DefaultModeViewer viewer;
    //the model for this module
    TimerDefaultModel model;
    //flag if the code was generated over all modes
    boolean codeGenerated;
    //locate all the pins and resources for the timer
    private Pin gatePin;
    private Pin tosoPin;
    private Pin tosiPin;
    private Pin ckiPin;

    //additional setting for timer start use to make sure it was started when reloading
    public static final String TIMER_START = "timerstart";
    //global setting to determine whether the timer has the gate
    private static final String TIMER_HAS_GATE = "hasGate";
    //flag if the timer has gate subsystem
    private boolean hasGate;
    //constant for frequency of internal low power oscillator
    private static final double LFINTOSC_FREQUENCY = 31000.0;

    public TimerV3DefaultMode(Module moduleBase) {
        super(moduleBase, null);

        //the instance number is the module name with the letters stripped
        model = new TimerDefaultModel("Timer", moduleBase.getModuleName().toLowerCase(Locale.ENGLISH).replaceAll("[aA-zZ]", ""));

        //determine if this module uses an external gate 
        if (moduleBase.getModuleData().containsRegisterByAlias("TGCON")) {
            // A timer has the gate subsystem only when its registers include one with alias TGCON.
            hasGate = true;
        } else {
            hasGate = false;
        }
        //a settings that can be used by the different pages
        model.setGlobalSetting(TIMER_HAS_GATE, hasGate);


    }

    @Override
    public String pinAllocated(Pin pin) {
        //get the names of the pins need for each channel
        String gateName = "T" + model.getInstanceNumber() + "G";
        String oscInName = "T" + model.getInstanceNumber() + "OSI";
        String oscOUTName = "T" + model.getInstanceNumber() + "OSO";
        String cki = "T" + model.getInstanceNumber() + "CKI";

        String name = pin.getFunctionName();
        // The function names depend on the instance number, for example "T1G" and "T1OSI" for
        // instance "1".
        if (name.equals(gateName)) {
            gatePin = pin;
            setTimerGatePin(pin, gateName);
            super.removeAlert(ALERT_ID_NO_GATE_PIN);
        } else if (name.equals(cki)) {
            ckiPin = pin;
            // The CKI pin gets the same input setup as the OSI pin.
            setTimerOSCInPin(pin, cki);
            removeAlert(ALERT_ID_NO_CKI_PIN);
        } else if (name.equals(oscOUTName)) {
            tosoPin = pin;
            setTimerOSCOutPin(pin, oscOUTName);
            removeAlert(ALERT_ID_NO_OSC_OUT_PIN);
        } else if (name.equals(oscInName)) {
            tosiPin = pin;
            setTimerOSCInPin(pin, oscInName);
            removeAlert(ALERT_ID_NO_OSC_IN_PIN);
        }
        //all well

        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
        // Pins are compared by reference to the fields held by this mode.
        if (gatePin == pin) {
            gatePin = null;
            // An alert is raised only while some initializer still has the gate enabled.
            if (model.anyInitializerUsesByAlias(GATE_ENABLE, "enabled")) {
                super.reportAlert(ALERT_ID_NO_GATE_PIN, ALERT_MESSAGE_NO_GATE_PIN);
            }
        } else if (tosoPin == pin) {
            checkDeallocatedPin(tosoPin);
            tosoPin = null;
        } else if (tosiPin == pin) {
            checkDeallocatedPin(tosiPin);
            tosiPin = null;
        } else if (ckiPin == pin) {
            checkDeallocatedPin(pin);
            ckiPin = null;
        }
    }

    private void checkDeallocatedPin(Pin pin) {
        String oscInName = "T" + model.getInstanceNumber() + "OSI";
        String cki = "T" + model.getInstanceNumber() + "CKI";
        String oscOUTName = "T" + model.getInstanceNumber() + "OSO";

        // Each alert is raised only if some initializer still needs that pin.
        if (pin.getFunctionName().equals(oscInName) && model.anyInitializerUsesByAlias(TIMER_OSCILLATOR, "enabled")) {
            reportAlert(ALERT_ID_NO_OSC_IN_PIN, ALERT_MESSAGE_NO_OSC_IN_PIN);
        }
        if (pin.getCustomName().equals(oscOUTName) && model.anyInitializerUsesByAlias(TIMER_OSCILLATOR, "enabled")) {
            reportAlert(ALERT_ID_NO_OSC_OUT_PIN, ALERT_MESSAGE_NO_OSC_OUT_PIN);
        }
        if (pin.getFunctionName().equals(cki) && model.anyInitializerUsesByAlias(CLOCK_SOURCE, "External")) {
            reportAlert(ALERT_ID_NO_CKI_PIN, ALERT_MESSAGE_NO_CKI_PIN);
        }
    }

    private void displayCurrentInitializer() {
        //get the selected initializer
        int selected = model.getSelectedInitializerIndex();
        // Selecting the index also returns that initializer.
        Initializer initializer = model.setSelectedInitializer(selected);
        //get the current reload value
         int reloadVal= (Integer.parseInt(initializer.getOptionByAlias(TIMER_HIGH)) << 8) + Integer.parseInt(initializer.getOptionByAlias(TIMER_LOW));

        //show the settings of the selected initializer
        viewer.displayCurrentInitializerSettings(selected, initializer, computeTimerPeriod(initializer, -1), initializer.getAdditionalSettingOption(TIMER_START), hasGate);


        //set the min and max period
        viewer.setMinTimerPeriod(computeTimerPeriod(initializer, MAX_RELOAD));
        // The two ends are reversed on purpose: the largest reload overflows soonest, so it gives
        // the shortest period.
        viewer.setMaxTimerPeriod(computeTimerPeriod(initializer, MIN_RELOAD));
        //set the period for the given reload value
        viewer.setTimerPeriod(computeTimerPeriod(initializer, reloadVal));
        //see if the ticker factor exists and update that as well
        if (model.getUseInterrupt() && model.getTickerFactorInt() >= 0) {
            // The ticker period is shown only while an interrupt is used and the ticker factor is
            // non-negative.
            viewer.setTicker(model.getTickerFactor(), computeTimerPeriod(initializer, -1, model.getTickerFactorInt()));
        }
       
    }

    private Initializer addNewInitializer(String name) {
        //create the new one 
        Initializer init = new Initializer(name);
        //add the selected settings to the module
        ModuleData moduleData = super.getModuleData();
        // Each register interface is added, so the new initializer holds one option per register.
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            Register next = registersIterator.next();
            init.add(next.getRegisterInterface());
        }
        //add the tmr attributes that are not register values
        init.setOptionByAlias(TIMER_LOW, "0");
        init.setOptionByAlias(TIMER_HIGH, "0");
        //no external frequency
        init.setAdditionalSetting(EXTERNAL_FREQUENCY, null);
        //set timer enabled as default
        init.setAdditionalSetting(TIMER_START, "enabled");
        model.addInitializer(init);
        //set the new one up as the selected one
        model.setSelectedInitializer(model.getInitializers().size() - 1);
        return init;

    }

    /**
     * Compute and set the reload value from the period
     *
     * @param desiredPeriod double of period in seconds
     * @param initializer the initializer to update
     */
    private void computeTimerReloadValueFromPeriod(double desiredPeriod, Initializer initializer) {
        //get the clock and divider values for the selected initializer
        double timerClock = getInitializerClock(initializer);
        // The prescaler option has the form "1:N". Stripping "1:" leaves N, so "1:8" divides by 8.
        timerClock /= Integer.parseInt(initializer.getOptionByAlias(CLOCK_PRESCALER).replace("1:", ""));

        //clock must be set for computation to work
        double minPeriod = 1 / timerClock;//one tick, reached with the maximum reload value
        //full count, reached with a reload value of 0
        double maxPeriod = 65536 / timerClock;

        int reloadValue;
        // A period at or below one tick is clamped to the fastest reload. A period at or above the
        // full count is clamped to 0, the slowest.
        if (desiredPeriod <= minPeriod) {
            reloadValue = MAX_RELOAD;
        } else if (desiredPeriod >= maxPeriod) {
            reloadValue = MIN_RELOAD;
        } else {
            // Example: 1 MHz with prescaler 1:8 gives 125000 Hz. A period of 0.01 s is 1250 ticks,
            // so the reload is 64286, which is 0xFB1E: TMRL 30 and TMRH 251.
            reloadValue = (int) Math.round(desiredPeriod * timerClock);//number of ticks in the desired period
            reloadValue = 65536 - reloadValue;
            if (reloadValue >= MAX_RELOAD) {
                reloadValue = MAX_RELOAD;
            }
        }
        //timer is 16 bit set the high and low
        initializer.setOptionByAlias(TIMER_LOW, Integer.toString(reloadValue & 0xff));
        initializer.setOptionByAlias(TIMER_HIGH, Integer.toString((reloadValue >> 8) & 0xff));

    }

    private double getInitializerClock(Initializer initializer) {

        String clockOption = initializer.getOptionByAlias(CLOCK_SOURCE);
        //if clock option is internal get the frequency from the PCGManager for the full clock freq
        double clock = 0.0;
        if (clockOption.contains("Cap Sense")) {
            //we are using the Cap Sense clock
            super.requestModule("Cap Sense", null, this);
        } else if (clockOption.toLowerCase(Locale.ENGLISH).contains("lfintosc")) {
            //fixed frequency of the LFINTOSC
            clock = LFINTOSC_FREQUENCY;
        } else if (clockOption.toLowerCase(Locale.ENGLISH).contains("fosc")) {
            //default has no divider
            double divisor;
            clock = PCGManager.getManager().getClockFrequency();
            if (clockOption.contains("/")) {
                // An option such as "FOSC/4" divides the system clock by 4, so 16 MHz becomes 4
                // MHz. Any other number of "/" parts leaves the clock undivided.
                String[] split = clockOption.split("/");
                if (split.length == 2) {
                    divisor = Double.parseDouble(split[1]);
                    clock /= divisor;
                }
            }
        } else if (clockOption.toLowerCase(Locale.ENGLISH).contains("external")) {
            String externalFrequency = initializer.getAdditionalSettingOption(EXTERNAL_FREQUENCY);
            if (externalFrequency != null) {
                clock = PCGUtils.getFrequency(externalFrequency);
            } else {
                // Stores a default for the next computation. This call still returns 0, so the
                // period shows "-" until it is recomputed.
                initializer.setAdditionalSetting(EXTERNAL_FREQUENCY, "32.768 KHz");
            }
        }
        return clock;
    }

    /**
     * Compute and display the period of the timer.
     *
     * The period is computed from the prescalar and the reload value in the
     * tmrl and tmrh values
     *
     * @param initializer the initializer to use
     * @param timerValue the reload value, or -1 to use the tmrh and tmrl values
     */
    private String computeTimerPeriod(Initializer initializer, int timerValue) {
        return computeTimerPeriod(initializer, timerValue, 1);

    }

    private String computeTimerPeriod(Initializer initializer, int timerValue, int ticker) {
        String returnValue = "-";
        int timer;

        // A timerValue of -1 means the reload is read from the initializer's TMRH and TMRL
        // options, not from the caller.
        if (timerValue == -1) {
            int timerHigh = Integer.parseInt(initializer.getOptionByAlias(TIMER_HIGH));
            timer = (timerHigh << 8);
            timer += Integer.parseInt(initializer.getOptionByAlias(TIMER_LOW));
        } else {
            timer = timerValue;
        }

        double prescaler = Integer.parseInt(initializer.getOptionByAlias(CLOCK_PRESCALER).replace("1:", ""));

        double clock = getInitializerClock(initializer);

        // With no known clock (Cap Sense, or External before a frequency is stored), the clock is
        // 0 and the period is shown as "-".
        if (clock > 0) {
            //clock is set so compute the period
            double timerPeriod;
            double period;
            //compute the period in seconds
            timerPeriod = prescaler / clock;
            // The timer counts up from the reload value to overflow, so it takes 65536 - reload
            // ticks. For example, prescaler 8 at 1 MHz is 8 us per tick, and reload 0 gives 65536
            // * 8 us = 0.524288 s.
            period = timerPeriod * (65536 - timer);
            period *= ticker;//mutiply by the ticker factor

            int counter;
            if (period > 0.0) {
                double scaledPeriod = period;
                counter = 0;
                // A non-positive period would never reach 1.0 here and loop forever, so it skips
                // this loop and goes to the ns branch. A ticker of 0 gives a period of 0 and shows
                // "0.00000 ns".
                while (scaledPeriod < 1.0) {
                    scaledPeriod *= 10.0;
                    counter++;
                }
            } else {
                counter = 7;
            }
            String toDisplay = null;
            String units = null;
            // The counter is the number of decimal shifts needed to reach 1.0. 0.524288 s needs
            // one shift and shows as "524.288 ms". 8 us needs six shifts and shows as "8.00000
            // us".
            if (counter == 0) {
                //is in seconds
                toDisplay = String.format("%g", period);
                units = " s";
            } else if (counter > 6) {
                //comput ns
                toDisplay = String.format("%g", period * 1000000000);
                units = " ns";
            } else if (counter > 3) {
                //is us
                toDisplay = String.format("%g", period * 1000000);
                units = " us";
            } else {
                //is in ms
                toDisplay = String.format("%g", period * 1000);
                units = " ms";
            }
            returnValue = toDisplay + units;
        }

        return returnValue;

    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        //get the moduleData and 
        ModuleData data = super.getModuleData();
        //check the existance of the initializer in the model
        //this can happen if we have not loaded anything
        if (model.getInitializers().isEmpty()) {
            // The display code needs a selected initializer, so a mode with nothing loaded gets
            // one default initializer.
            addNewInitializer("InitializerDefault");
        }
        // Only timers with a gate have a gate-source setting. Otherwise the viewer gets null.
        Setting gateSrc=null;
        if(hasGate){
            gateSrc = data.getSettingByAlias(GATE_SOURCE);
        }
        viewer = new Timerv3DefaultModeViewer(model.getInitializers(), data.getSettingByAlias(CLOCK_SOURCE), data.getSettingByAlias(CLOCK_PRESCALER),gateSrc,data.containsSettingByAlias(TIMER_OSCILLATOR),hasGate);
        //send the name to the viewer
        viewer.setName(getModuleName());
        //we are a listener to the viewer data changes
        viewer.addViewerListener(this);
        //add the used interrupts to the list of interrupt sources
        if (model.usesInterrupt(INTERRUPT_GATE_NAME)) {
            // Only the gate interrupt passes the "GATE_ISR" name.
            super.addToIntSrcList(INTERRUPT_GATE_NAME, INTERRUPT_GATE_DISPLAY, "GATE_ISR");
            viewer.setTimerGateInterrupt(model.usesInterrupt(INTERRUPT_GATE_NAME));
        }
        if (model.usesInterrupt(INTERRUPT_NAME)) {
            viewer.setTimerInterrupt(model.usesInterrupt(INTERRUPT_NAME));
            super.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
            //in case it was not set (usually does have to be)
            if (model.getTickerFactorInt() < 0) {
                model.setTickerFactor(0);
            }
            //get the selected initializer
            Initializer initializer = model.getSelectedInitializer();
            //set the ticker on the page
            viewer.setTicker(model.getTickerFactor(), computeTimerPeriod(initializer, -1, model.getTickerFactorInt()));
        }

        //set the viewer based on the current info
        displayCurrentInitializer();

    }

    @Override
    public void additionalActions() {
        //need to see when the clock frequency changes to recompute the period
        PCGManager manager = PCGManager.getManager();
        // Listens for clock changes so the period can be recomputed. cleanUp removes the listener.
        manager.addPCGListener(this);
        //we have changed something so generate the code
        super.addToGenerateList();
        //set the focus to this editor
        this.needsFocus();

    }

    @Override
    public void cleanUp() {
        //need to clean everything up for next time
        if (model != null) {
            if (model.getUseInterrupt()) {
                // Interrupt sources are removed only when the model used an interrupt.
                super.removeAllInterrupts();
            }
            model.cleanUp();
        }
        if (viewer != null) {
            // The listener is detached before the viewer is cleaned up and dropped. After this,
            // getViewer returns null until enableMode runs again.
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }


        gatePin = null;
        tosoPin = null;
        tosiPin = null;
        ckiPin = null;
        //remove it from the listener list
        PCGManager.getManager().removePCGListener(this);
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {

       SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
       //add the pins to the save configuration data
       if (tosoPin != null) {
           retVal.addUsedPin(tosoPin, false);
       }
       if (tosiPin != null) {
           retVal.addUsedPin(tosiPin, false);
       }
       if (gatePin != null) {
           retVal.addUsedPin(gatePin, false);
       }
       if (ckiPin != null) {
           retVal.addUsedPin(ckiPin, false);
       }
       // Stored as "true" or "false". reloadConfiguration turns an interrupt back on only for
       // "true".
       retVal.addSetting(INTERRUPT_NAME, Boolean.toString(model.usesInterrupt(INTERRUPT_NAME)));
       if(hasGate){
           // The gate interrupt is saved only for timers with a gate.
           retVal.addSetting(INTERRUPT_GATE_NAME, Boolean.toString(model.usesInterrupt(INTERRUPT_GATE_NAME)));
       }
       // Saved under "ticker", the key that reloadConfiguration reads.
       retVal.addSetting("ticker", model.getTickerFactor());
       retVal.addSetting(TIMER_HAS_GATE, Boolean.toString(hasGate));
       return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        //return the name of this mode
        return super.getModeName();
    }

    @Override
    public void codeGenerationSuccessful() {
        //if all good remove it from the list
        super.removeFromGenerateList();
        //code has been generated at least once
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        /*
         the user must be allowed to try again
         and all other modes should not be obstructed 
         */
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        //return the model containing the parameters for this mode
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData reloadData) {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = reloadData.getInitializersIterator();
        //the model and viewer already exist for this version we just need to load them
        //the model has been reset we just add the initializers
        while (initializers.hasNext()) {
            //get the next initializer
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            String initName = next.getName();
            // An initializer with no name or an empty name still gets one.
            if (initName == null || initName.isEmpty()) {
                initName = "InitializeNew";
            }
            //create the new one 
            Initializer init = addNewInitializer(initName);// this add it to the list of initializers
            //add the comment if there is one
            init.setComment(next.getComment());
            //add the options from the tool
            Iterator<String> settings = next.getSettings();

            //add the settings from the tool for this initializer
            while (settings.hasNext()) {
                String settingName = settings.next();//get the settings name
                /*
                 * the Option will still be connected to the Xml  in the initializer
                 * that is stored in the model
                 * if the viewer is displayed it will be updated wih this setting to
                 * be displayed
                 */
                init.setOption(settingName, next.getOption(settingName));
            }
            //add the the external freq and start settings
            settings = next.getAdditionalSettings();
            while (settings.hasNext()) {
                String setName = settings.next();
                /*update the external frequency in the model value is passed as string to viewer
                 */
                String opt = next.getAdditionalSetting(setName);
                if (setName.equals(EXTERNAL_FREQUENCY)) {
                    // An empty external frequency is stored as null, so the clock lookup writes
                    // its default frequency again.
                    if (opt.equals("")) {
                        opt = null;
                    }
                }
                init.setAdditionalSetting(setName, opt);
            }

        }
        //now set the interrupts if used
        String otherSettingOption = reloadData.getOtherSettingOption(INTERRUPT_NAME);
        // A missing setting leaves the interrupt unused.
        if (otherSettingOption != null) {
            if (otherSettingOption.equals("true")) {
                model.addUsedInterrupt(super.getInterrupt(INTERRUPT_NAME));
            }
        }
        otherSettingOption = reloadData.getOtherSettingOption(INTERRUPT_GATE_NAME);
        if (otherSettingOption != null) {
            if (otherSettingOption.equals("true")) {
                model.addUsedInterrupt(super.getInterrupt(INTERRUPT_GATE_NAME));
            }
        }
        //and the option for the ticker
        String ticker = reloadData.getOtherSettingOption("ticker");
        int tick = 0;
        // A missing ticker (null) or a non-numeric one makes parseInt throw. The finally block
        // still stores 0 in that case.
        try {
            tick = Integer.parseInt(ticker);
        } catch (NumberFormatException ex) {
        }finally{
            model.setTickerFactor(tick);
        }
        //the OSC and CKI and GATE can be set here
        Iterator<ReloadModuleData.ReloadedPin> resources = reloadData.getReloadedPinsIterator();
        String gateName = "T" + model.getInstanceNumber() + "G";
        String oscInName = "T" + model.getInstanceNumber() + "OSI";
        String oscOUTName = "T" + model.getInstanceNumber() + "OSO";
        String cki = "T" + model.getInstanceNumber() + "CKI";

        while (resources.hasNext()) {
            String customName = resources.next().getCustomName();
            // Pins are matched by saved custom name. A pin that cannot be requested again leaves
            // its field null.
            if (customName != null && (!customName.isEmpty())) {
                if (customName.equals(gateName)) {
                    Pin rPin = PCGManager.getManager().requestPin(gateName, super.moduleBase);
                    if (rPin != null) {
                        gatePin = rPin;
                        setTimerGatePin(rPin, gateName);
                    }
                } else if (customName.equals(oscInName)) {
                    Pin rPin = PCGManager.getManager().requestPin(oscInName, super.moduleBase);
                    if (rPin != null) {
                        tosiPin = rPin;
                        setTimerGatePin(rPin, oscInName);
                    }
                } else if (customName.equals(oscOUTName)) {
                    Pin rPin = PCGManager.getManager().requestPin(oscOUTName, super.moduleBase);
                    if (rPin != null) {
                        tosoPin = rPin;
                        setTimerOSCOutPin(rPin, oscOUTName);
                    }
                } else if (customName.equals(cki)) {
                    Pin rPin = PCGManager.getManager().requestPin(cki, super.moduleBase);
                    if (rPin != null) {
                        ckiPin = rPin;
                        setTimerGatePin(rPin, cki);
                    }
                }

            }
        }
        //and that should be it.
        return null;
    }

    @Override
    public String getCTemplate() {
        //get the version for this module and return the correct template for this version
        //default will be v1
        String version = super.getModuleData().getVersion();
        // The same version-to-folder mapping is used in getHTemplate. Any other version falls back
        // to v1.
        if (version.equals("v1")) {
            //version 1
            return "/jaldarel/templates/v1/template_c.c";
        } else if (version.equals("v3")) {
            //version 3
            return "/jaldarel/templates/v3/template_c.c";
        } else if (version.equals("v4")) {
            //version 4
            return "/jaldarel/templates/v4/template_c.c";
        } else {
            //unknown version falls back to v1
            return "/jaldarel/templates/v1/template_c.c";
        }


    }

    @Override
    public String getHTemplate() {
        //get the version for this module and return the correct template for this version
        //default will be v1
        String version = super.getModuleData().getVersion();
        if (version.equals("v1")) {
            //version 1
            return "/jaldarel/templates/v1/template_h.h";
        } else if (version.equals("v3")) {
            //version 3
            return "/jaldarel/templates/v3/template_h.h";
        } else if (version.equals("v4")) {
            //version 4
            return "/jaldarel/templates/v4/template_h.h";
        } else {
            //unknown version falls back to v1
            return "/jaldarel/templates/v1/template_h.h";
        }
    }


    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        /*
         update the timer period as a indicator of a change in the system clock frequency
         */
        if (evt.getEventType().equals("clockChanged")) {
            //get the change
            displayCurrentInitializer();
            //set the generate flag
            super.addToGenerateList();
            //set the focus to this editor
            this.needsFocus();

        }
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {

        String property = ve.getProperty().toString();
        String type = ve.getType();
        boolean updateModel = true;
        if (type.equals("action")) {
            //adding a new initializer 
            if (property.equals("addInitializer")) {
                //add a new one based on the current values
                String newname = Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers());
                addNewInitializer(newname);//get a unique name
                displayCurrentInitializer();

            } else if (property.equals("removeInit")) {
                //release the pins of the selected initializer
                //see if the osc is being used 
                releaseOSCPins();
                //see if source is being used (only a timer with a gate has one)
                if (hasGate) {
                    releaseGateSource();
                }
                //and remove it from the model
                model.removeSelectedInitializer();
                //display the new current initializer
                displayCurrentInitializer();
            } else if (property.equals("initializerChanged")) {
                // The event value is the index of the new selected initializer.
                model.setSelectedInitializer((Integer) ve.getValue());
                displayCurrentInitializer();
            } else if (property.equals("initializerNameChanged")) {
                model.setSelectedInitializerName(ve.getValue().toString());
            } else if (property.equals("initializerComment")) {
                model.setSelectedInitializerComment(ve.getValue().toString());
            }
        } else if (type.equals("setting")) {
            // Taken from the raw value before any branch. For the interrupt flags it is just
            // "true" or "false".
            String opt = ve.getValue().toString();
            if (property.equals("interrupt")) {
                //the interrupt flags have changed
                boolean val = (Boolean) ve.getValue();
                if (val) {
                    //send the correct name generations just once so if none used added them
                    super.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
                    //enable the ticker display selections
                    model.setTickerFactor(0);//should always default to 0
                    viewer.setTicker(model.getTickerFactor(), "0.0 ns");
                } else {
                    //just remove it  from the list
                    super.removeFromIntSrcList(INTERRUPT_NAME);
                    //disable the ticker selections and clear them
                    model.setTickerFactor(0);
                    viewer.setTicker(null, null);
                }
                //need to set this regardless
                if (codeGenerated) {
                    //it happens so it might fail code generation if all modes are not set this causes r
                    //regeneration if required default settings when opened.
                    codeGenerated = false;
                    super.addToGenerateList();
                    this.needsFocus();
                }
                // Returns early, so the initializer is not redisplayed and the trailing regenerate
                // check is not run again.
                return;

            } else if (property.equals(INTERRUPT_GATE_NAME)) {
                //the interrupt flags have changed
                boolean val = (Boolean) ve.getValue();
                if (val) {
                    //send the correct name generations just once so if none used added them
                    super.addToIntSrcList(INTERRUPT_GATE_NAME, INTERRUPT_GATE_DISPLAY, "GATE_ISR");
                } else {
                    //just remove one fromlist
                    super.removeFromIntSrcList(INTERRUPT_GATE_NAME);

                }
                //need to set this regardless
                if (codeGenerated) {
                    //it happens so it might fail code generation if all modes are not set this causes r
                    //regeneration if required default settings when opened.
                    codeGenerated = false;
                    super.addToGenerateList();
                    this.needsFocus();
                }
                //no more to do
                return;
            } else if (property.equals(TICKER_CHANGED)) {
                //the ticker has changed by a drop-box selection
                Integer ticker = (Integer) ve.getValue();
                // The ticker is clamped to 0..65535 before it is stored or used in the period.
                if (ticker < 0) {
                    ticker = 0;
                }
                if (ticker > 65535) {
                    ticker = 65535;
                }
                Initializer selectedInitializer = model.getSelectedInitializer();
                String computeTimerPeriod = computeTimerPeriod(selectedInitializer, -1, ticker);
                model.setTickerFactor(ticker);
                viewer.setTicker(model.getTickerFactor(), computeTimerPeriod);
                //if there is a code generate re-do it 
                if (codeGenerated) {
                    codeGenerated = false;
                    super.addToGenerateList();
                }
                return;

            }
            if (property.equals(CLOCK_SOURCE)) {
                //the clock source has changed if the source uses the CKI pin then need to get the pin 
                if (opt.equals(CLOCK_SOURCE_EXTERNAL)) {
                    //we need to get the pin 
                    getTCKIPin();

                } else {
                    // Read before the model update below, so it holds the previous clock source.
                    String oldOption = model.getSelectedInitializer().getOptionByAlias(CLOCK_SOURCE);
                    //need to set the frequency to the new value
                    if (oldOption.contains("LFINTOSC")) {
                        //disable the input selection
                        viewer.setLFINTOSC(false);
                    } else {
                        if (opt.contains("LFINTOSC")) {
                            //enable the input selection and set the default value
                            viewer.setLFINTOSC(true);
                            computeTimerPeriod(model.getSelectedInitializer(), -1);
                            //the model is updated below
                            updateModel = false;
                        }
                    }
                    //no frequency
                    model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_FREQUENCY, null);
                    //we can use an alias and remove the old
                    model.updateSelectedInitializerByAlias(property, opt);

                    //set OSC select bit if it exists
                    if (super.getData().containsSettingByAlias(TIMER_OSCILLATOR)) {
                        // Leaving the External source also turns the timer oscillator off where
                        // the part has the TOSCEN setting.
                        model.updateSelectedInitializerByAlias(TIMER_OSCILLATOR, "disabled");
                    }
                    //it may be using OSC pins
                    releaseOSCPins();
                    //it may be using EXTERNAL pin
                    releaseTCKIPin();
                }
            } else if (property.equals(TIMER_OSCILLATOR)) {

                //PROPERTY TO SET 32khZ
                updateModel = false;//already done
                // The model is updated before getOSCPins. getOSCPins checks whether any
                // initializer has the oscillator enabled, and that check must include this change.
                model.updateSelectedInitializerByAlias(property, opt);
                if (opt.equals("enabled")) {
                    //force the source to be external noting others can't use 
                    model.updateSelectedInitializerByAlias(CLOCK_SOURCE, CLOCK_SOURCE_EXTERNAL);
                    model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_FREQUENCY, "32.768 KHz");
                    //release the cki because not used now
                    //and request pins
                    releaseTCKIPin();
                    getOSCPins();
                } else {
                    model.updateSelectedInitializerByAlias(property, opt);
                    //remove the 32.768 freq
                    model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_FREQUENCY, null);

                    //if the OSC was used it may not be used.
                    releaseOSCPins();
                }

            } else if (property.equals(RELOAD_CHANGED)) {
                //set both the low and the high
                Initializer init = model.getSelectedInitializer();
                // The viewer sends the reload value as a hex string, for example "FB1E" = 64286,
                // which gives TMRL 30 and TMRH 251.
                int relval = Integer.parseInt(opt, 16);
                init.setOptionByAlias(TIMER_LOW, Integer.toString(relval & 0xff));
                init.setOptionByAlias(TIMER_HIGH, Integer.toString((relval >> 8) & 0xff));
                //the reload registers are already set
                updateModel = false;
            } else if (property.equals(PERIOD_CHANGED)) {
                //get the period and create the reload value and set the reload value then 
                computeTimerReloadValueFromPeriod((Double) ve.getValue(), model.getSelectedInitializer());
                updateModel = false;
            } else if (property.equals(GATE_ENABLE)) {
                if (opt.equals("enabled")) {
                    //get the source as well
                    String sourceOption = model.getSelectedInitializer().getOptionByAlias(GATE_SOURCE);
                    getGateSource(sourceOption);
                } else {
                    //the gate will be release in the releaseGateSource method
                    releaseGateSource();
                }
            } else if (property.equals(GATE_SOURCE)) {
                //need to get rid of the old source if no longer used
                releaseGateSource();
                getGateSource(opt);
            } else if (property.equals(EXTERNAL_FREQUENCY)) {
                //save this in this initializer and not in the model
                model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_FREQUENCY, ve.getValue().toString());
                updateModel = false;
            } else if (property.equals(TIMER_START)) {
                model.getSelectedInitializer().setAdditionalSetting(TIMER_START, opt);
                updateModel = false;
            }
            // This is reached for settings whose branch above did not already write the value
            // itself.
            if (updateModel) {
                //need to update the whole model in case another initializer is being changed also
                model.updateSelectedInitializerByAlias(property, opt);
            }
            //redisplay them all because a change may affect others (gate)
            displayCurrentInitializer();
        }
        // Any change after a successful generation puts the mode back on the generate list.
        if (codeGenerated) {
            //it happens so it might fail code generation if all modes are not set this causes re
            //regeneration if required to preserver default settings when opened.
            codeGenerated = false;
            super.addToGenerateList();
        }

    }

    /**
     * It not used by other then release it for more possiblties
     *
     */
    private void releaseGateSource() {
        Initializer selectedInitializer = model.getSelectedInitializer();
        List<Initializer> initializers = model.getInitializers();
        boolean uses = false;
        String selectedInitOption = selectedInitializer.getOptionByAlias(GATE_SOURCE);
        String usedOpt = null;
        for (int i = 0; i < initializers.size(); i++) {
            Initializer other = initializers.get(i);
            if (selectedInitializer != other) {
                usedOpt = other.getOptionByAlias(GATE_SOURCE);
                // A source counts as shared only if another initializer has the gate enabled and
                // selects the same source.
                if (other.getOptionByAlias(GATE_ENABLE).equals("enabled") && usedOpt.equals(selectedInitOption)) {
                    uses = true;
                    break;
                }
            }

        }

        // The source is released only when no other initializer still needs it.
        if (!uses) {
            selectedInitOption = selectedInitOption.toLowerCase(Locale.ENGLISH);
            if (selectedInitOption.contains("timer")) {
                // A "timer<n>" option maps to the module name "tmr<n>".
                super.releaseModule(selectedInitOption.replace("timer", "tmr"), null);
            } else if (selectedInitOption.contains("tmr")) {
                // Keeps only the "tmr" + digits part, so "tmr2_x" gives "tmr2".
                String pattern = selectedInitOption.replaceAll("tmr\\d*", "");
                String timerName = selectedInitOption.replace(pattern, "");
                super.releaseModule(timerName, this);
            } else if (selectedInitOption.contains("sync")) {
                // All digits in the option are joined after "cmp", so an option containing "2"
                // gives "cmp2".
                super.releaseModule("cmp" + selectedInitOption.replaceAll("[^0-9]", ""), this);
            } else if (selectedInitOption.contains("t" + model.getInstanceNumber() + "g")) {
                //release the gate pin if held, otherwise clear its alert
                if (gatePin != null) {
                    PCGManager.getManager().releasePin(gatePin);
                    gatePin = null;
                } else {
                    // No pin is held, so only the missing-pin alert is left to clear.
                    super.removeAlert(ALERT_ID_NO_GATE_PIN);
                }
            }
        }

    }

    /**
     * get the Gate source
     *
     * @param option the gate source option
     */
    private void getGateSource(String option) {
        //set the source if possible or request the pin
        option = option.toLowerCase(Locale.ENGLISH);
        // The option is already lower case, so the comparison ignores case to match "T<n>G".
        if (option.equalsIgnoreCase("T" + model.getInstanceNumber() + "G")) {
            //get the gate pin
            String pinName = "T" + model.getInstanceNumber() + "G";
            // A gate pin already held is reused, not requested again.
            if (gatePin == null) {
                gatePin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
            }
            if (gatePin != null) {
                //remove the alter if set
                setTimerGatePin(gatePin, pinName);
                super.removeAlert(ALERT_ID_NO_GATE_PIN);
            } else {
                super.reportAlert(ALERT_ID_NO_GATE_PIN, ALERT_MESSAGE_NO_GATE_PIN);
            }

        } else if (option.contains("timer")) {
            String timerName = option.replace("timer", "tmr");
            // A module is requested only once, even if several initializers select it.
            if (!super.usesModule(timerName)) {
                super.requestModule(timerName, null, this);
            }
        } else if (option.contains("tmr")) {
            String pattern = option.replaceAll("tmr\\d*", "");
            String timerName = option.replace(pattern, "");
            if (!super.usesModule(timerName)) {
                super.requestModule(timerName, null, this);
            }
        } else if (option.contains("sync")) {
            //request the correct CMP
            String cmpNumber = option.replaceAll("[^0-9]*", "");
            if (!super.usesModule("cmp" + cmpNumber)) {
                super.requestModule("cmp" + cmpNumber, null, null);
            }

        }
    }

    private void setTimerGatePin(Pin pin, String name) {
        pin.setCustomName(name);
        //set the attributes
        pin.setDigital(true);
        // Gate, OSI and CKI pins are digital inputs. OSO is the only output, see
        // setTimerOSCOutPin.
        pin.setDirection(Pin.INPUT);
        pin.setStartingValue(false);
    }

    /**
     * The OSI pin
     *
     * @param pin
     * @param name
     */
    private void setTimerOSCInPin(Pin pin, String name) {
        pin.setCustomName(name);
        //set the attributes
        pin.setDigital(true);
        pin.setDirection(Pin.INPUT);
        pin.setStartingValue(false);
    }

    private void setTimerOSCOutPin(Pin pin, String name) {
        pin.setCustomName(name);
        //set the attributes
        pin.setDigital(true);
        pin.setDirection(Pin.OUTPUT);
        pin.setStartingValue(false);
    }

    /**
     * Request a new TCKI pin if not already got one
     */
    private void getTCKIPin() {
        // Does nothing while a CKI pin is held. A failed request leaves the field null and raises
        // the alert.
        if (ckiPin == null) {
            //request the pin
            String pinName = "T" + model.getInstanceNumber() + "CKI";
            ckiPin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
            if (ckiPin != null) {
                setTimerOSCInPin(ckiPin, pinName);
                removeAlert(ALERT_ID_NO_CKI_PIN);
            } else {
                reportAlert(ALERT_ID_NO_CKI_PIN, ALERT_MESSAGE_NO_CKI_PIN);
            }
        }
    }

    /**
     * Release CKI pin if not used
     */
    private void releaseTCKIPin() {
        // The CKI pin is kept while any other initializer still uses the External source. The
        // selected one is being moved off it.
        if (!model.anyInitializerExceptSelectedUsesByAlias(CLOCK_SOURCE, CLOCK_SOURCE_EXTERNAL)) {
            if (ckiPin != null) {
                PCGManager.getManager().releasePin(ckiPin);
                ckiPin = null;
            }
            // Cleared whenever no other initializer needs CKI, whether or not a pin was held.
            removeAlert(ALERT_ID_NO_CKI_PIN);
        }
    }

    /**
     * Remove the pins if not used by other initializers and request the CKI
     * pin if none is held
     */
    private void releaseOSCPins() {
        if (getModuleData().containsSettingByAlias(TIMER_OSCILLATOR)) {
            // The oscillator pins are freed only if no initializer other than the selected one
            // enables the oscillator.
            if (!model.anyInitializerExceptSelectedUsesByAlias(TIMER_OSCILLATOR, "enabled")) {
                //release the pins
                if (tosoPin != null) {
                    PCGManager.getManager().releasePin(tosoPin);
                    tosoPin = null;
                }
                if (tosiPin != null) {
                    PCGManager.getManager().releasePin(tosiPin);
                    tosiPin = null;
                }

                //reset the error bits
                removeAlert(ALERT_MESSAGE_NO_OSC_IN_PIN);
                removeAlert(ALERT_MESSAGE_NO_OSC_OUT_PIN);
                //also need to get the ckipin if nothing is using the cki atm
                if (ckiPin == null) {
                    getTCKIPin();
                }
            }

        }

    }

    /**
     * Request the required pins if a mode has requested the 32.768 oscillator
     *
     * Also set the CKI pin
     */
    private void getOSCPins() {
        if (getModuleData().containsSettingByAlias(TIMER_OSCILLATOR)) {
            // This includes the selected initializer, whose TOSCEN option has already been updated
            // by the caller.
            if (model.anyInitializerUsesByAlias(TIMER_OSCILLATOR, "enabled")) {
                String osoPinName = "T" + model.getInstanceNumber() + "OSO";
                //if it is null it is not found
                if (tosoPin == null) {
                    tosoPin = PCGManager.getManager().requestPin(osoPinName, this.moduleBase);
                }
                if (tosoPin != null) {
                    setTimerOSCOutPin(tosoPin, osoPinName);
                    removeAlert(ALERT_ID_NO_OSC_OUT_PIN);
                } else {
                    reportAlert(ALERT_ID_NO_OSC_OUT_PIN, ALERT_MESSAGE_NO_OSC_OUT_PIN);
                }
                //now for the second pin
                String osiPinName = "T" + model.getInstanceNumber() + "OSI";
                //if it is null it is not found
                if (tosiPin == null) {
                    tosiPin = PCGManager.getManager().requestPin(osiPinName, this.moduleBase);
                }
                if (tosiPin != null) {
                    setTimerOSCInPin(tosiPin, osiPinName);
                    removeAlert(ALERT_ID_NO_OSC_IN_PIN);
                } else {
                    reportAlert(ALERT_ID_NO_OSC_IN_PIN, ALERT_MESSAGE_NO_OSC_IN_PIN);
                }

            }
        } else if (model.anyInitializerUsesByAlias(CLOCK_SOURCE, CLOCK_SOURCE_EXTERNAL)) {
            //get the CKI
            getTCKIPin();
        }
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
       //this function is not yet used because there are no changes to make
    }
}
