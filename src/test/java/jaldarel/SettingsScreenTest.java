/*
 * Works the TMR1 settings screen through its own controls and checks what it shows and what it
 * stores: the selected initializer's options, the pins held, the modules requested and the
 * interrupt sources. The period figures follow from the 16 MHz host clock. FOSC/4 gives a 250 ns
 * tick, the prescaler multiplies it, and the period is 65536 minus the reload value, counted in
 * ticks, so reload 0 at 1:1 gives 16.384 ms. Typed text is taken when the field's action fires.
 * Text that cannot be read reverts to the last value, while values past the range are clamped to
 * the nearest end or refused. Tests that need other module data or a host without pins close the
 * opened mode and open a new one.
 */
package jaldarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import example.TimerHostExample;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The settings screen, worked through its own controls.
 */
class SettingsScreenTest extends TimerModeTestSupport {

    @Test
    void openingTheModuleShowsTheDefaultInitializerAndThePeriodRange() {
        // One tick of 250 ns is the shortest period and 65536 ticks the longest, which gives the
        // range 250 ns to 16.384 ms.
        assertEquals("InitializerDefault", selected().getName());
        assertEquals("FOSC/4", ((JComboBox<?>) ui("timerClockSource")).getSelectedItem());
        assertEquals("0x0000", text("reloadValueInput"));
        assertEquals("16.3840 ms", text("timerPeriodInput"));
        assertEquals("250.000 ns \u2264", text("minTimerPeriod"));
        assertEquals("\u2264 16.3840 ms", text("maxTimerPeriod"));
        assertTrue(((JComponent) ui("enableTimerGate")).isVisible());
        // Opening the mode puts it on the generate list and registers it as a host listener.
        assertTrue(host.getGenerateList().contains(mode));
        assertTrue(host.getPCGListeners().contains(mode));
        assertEquals("TMR1", mode.getConfigurationDescription());
    }

    @Test
    void aTimerWithoutGateOrOscillatorHidesTheirControls() {
        mode.cleanUp();
        // Module data with only the clock source, prescaler and sync settings has no gate or
        // oscillator for the screen to offer.
        mode = open(new ModuleData("v1").addRegister(new Register("T1CON", "TCON")
                .add(new Setting("TMR1CS", "TMRCS", 6).addOption("FOSC/4", 0))
                .add(new Setting("T1CKPS", "TCKPS", 4).addOption("1:1", 0))
                .add(new Setting("nT1SYNC", "nTSYNC", 2).addOption("synchronize", 0))));
        assertFalse(((JComponent) ui("enableTimerGate")).isVisible());
        assertFalse(((JComponent) ui("timerGateInterrupt")).isVisible());
        // With no oscillator setting in the data, the oscillator control is never created, so its
        // field reads null instead of a hidden control.
        assertNull(ui("enableOscCirc"));
        //removing an initializer must not look for a gate source
        click("addButton");
        click("removeButton");
        assertEquals(1, model().getInitializers().size());
    }

    @Test
    void choosingTheClockSourceChangesTheTimerClock() {
        // FOSC clocks the timer at 16 MHz, so 65536 ticks of 62.5 ns give 4.096 ms.
        select("timerClockSource", "FOSC");
        assertEquals("4.09600 ms", text("timerPeriodInput"));
        select("timerClockSource", "LFINTOSC");
        assertEquals("2.11406 s", text("timerPeriodInput"));
        // The period can be edited only while the external clock is selected.
        assertFalse(((JTextField) ui("timerPeriodInput")).isEditable());
        select("timerClockSource", "External");
        assertTrue(((JTextField) ui("timerPeriodInput")).isEditable());
        assertEquals("External", option("TMRCS"));
        assertTrue(held("T1CKI"));
        assertTrue(((JComponent) ui("externalClockInput")).isEnabled());
        // The external clock starts at 32.768 kHz, and 65536 of its ticks take exactly 2 s.
        assertEquals("32.768 KHz", text("externalClockInput"));
        assertEquals("2.00000 s", text("timerPeriodInput"));
        // Going back to FOSC/4 frees T1CKI and disables the frequency field.
        select("timerClockSource", "FOSC/4");
        assertFalse(held("T1CKI"));
        assertFalse(((JComponent) ui("externalClockInput")).isEnabled());
    }

    @Test
    void theCapSenseClockRequestsItsModuleAndHasNoPeriod() {
        mode.cleanUp();
        ModuleData data = TimerHostExample.tmr1Data("v1");
        // A Cap Sense option with value 3 is added so that this clock source can request its
        // module.
        data.getSettingByAlias("TMRCS").addOption("Cap Sense", 3);
        mode = open(data);
        select("timerClockSource", "Cap Sense");
        assertTrue(mode.usesModule("Cap Sense"));
        // The period shows a dash because the screen has no frequency for this clock.
        assertEquals("-", text("timerPeriodInput"));
    }

    @Test
    void choosingThePrescalerRecomputesThePeriodAndItsRange() {
        // At 1:8 each tick is 8 × 250 ns = 2 µs, so the range becomes 2 µs to 65536 × 2 µs =
        // 131.072 ms.
        select("timerPrescaler", "1:8");
        assertEquals("1:8", option("TCKPS"));
        assertEquals("131.072 ms", text("timerPeriodInput"));
        assertEquals("2.00000 us \u2264", text("minTimerPeriod"));
        assertEquals("\u2264 131.072 ms", text("maxTimerPeriod"));
    }

    @Test
    void typingAReloadValueStoresTheTimerRegisters() {
        // 0x1234 is 4660, which leaves 65536 − 4660 = 60876 ticks of 250 ns, or 15.219 ms.
        type("reloadValueInput", "0x1234");
        assertEquals("18", option("TMRH"));
        assertEquals("52", option("TMRL"));
        assertEquals("0x1234", text("reloadValueInput"));
        assertEquals("15.2190 ms", text("timerPeriodInput"));
        //the screen shows a reload value given as hex digits
        ((Timerv3DefaultModeViewer) mode.getViewer()).setReloadValue("ABCD");
        assertEquals("0xABCD", text("reloadValueInput"));
        // 0xABCD is 43981, and the tooltip shows both forms side by side.
        assertTrue(((JComponent) ui("reloadValueInput")).getToolTipText().startsWith("<html>Current value: 0xABCD/43981 <br>"));
    }

    @Test
    void reloadTextIsReadAsHexOrDecimalClampedOrReverted() {
        // Text without 0x is read as decimal: 300 shows as 0x012C and sets TMRL to 0x2C, which is
        // 44.
        type("reloadValueInput", "300");
        assertEquals("0x012C", text("reloadValueInput"));
        // Unreadable text keeps the last value, both on screen and in the registers.
        type("reloadValueInput", "no number");
        assertEquals("0x012C", text("reloadValueInput"));
        assertEquals("44", option("TMRL"));
        // Values wider than 16 bits clamp to 0xFFFF, so TMRH becomes 255.
        type("reloadValueInput", "0x1FFFF");
        assertEquals("0xFFFF", text("reloadValueInput"));
        assertEquals("255", option("TMRH"));
    }

    @Test
    void typingATimerPeriodComputesTheReloadValue() {
        // 1 ms is 4000 ticks of 250 ns, so the reload is 65536 − 4000 = 61536, or 0xF060, and TMRH
        // is 0xF0, which is 240.
        type("timerPeriodInput", "1 ms");
        assertEquals("0xF060", text("reloadValueInput"));
        assertEquals("1.00000 ms", text("timerPeriodInput"));
        assertEquals("240", option("TMRH"));
    }

    @Test
    void periodUnitsAndRevertsWithoutAChange() {
        // 500 µs is 2000 ticks, giving 0xF830. 250000 ns is 1000 ticks, giving 0xFC18. 0.002 s is
        // 8000 ticks, giving 0xE0C0.
        type("timerPeriodInput", "500 us");
        assertEquals("0xF830", text("reloadValueInput"));
        type("timerPeriodInput", "250000 ns");
        assertEquals("0xFC18", text("reloadValueInput"));
        type("timerPeriodInput", "0.002 s");
        assertEquals("0xE0C0", text("reloadValueInput"));
        // A number without a unit and a unit without a number are both refused, so the period
        // stays at 2 ms and the reload at 0xE0C0.
        type("timerPeriodInput", "5");
        assertEquals("2.00000 ms", text("timerPeriodInput"));
        type("timerPeriodInput", "x ms");
        assertEquals("2.00000 ms", text("timerPeriodInput"));
        assertEquals("0xE0C0", text("reloadValueInput"));
    }

    @Test
    void periodsPastEitherEndOfTheRangeTakeTheEndReloadValue() {
        // 10 ns is shorter than one tick, so the reload takes the top value 0xFFFF and the period
        // shows the 250 ns minimum. 1 s is longer than 65536 ticks, so it takes 0x0000 and 16.384
        // ms.
        type("timerPeriodInput", "10 ns");
        assertEquals("0xFFFF", text("reloadValueInput"));
        assertEquals("250.000 ns", text("timerPeriodInput"));
        type("timerPeriodInput", "1 s");
        assertEquals("0x0000", text("reloadValueInput"));
        assertEquals("16.3840 ms", text("timerPeriodInput"));
    }

    @Test
    void typingAnExternalFrequencyStoresItNormalized() {
        // The label's tooltip shows the screen's external warning once External is chosen.
        // Choosing another source or typing a valid frequency clears it.
        JComponent label = ui("externalFrequencyLabel");
        select("timerClockSource", "External");
        assertEquals(ui("EXTERNAL_WARNING"), label.getToolTipText());
        select("timerClockSource", "FOSC/4");
        assertNull(label.getToolTipText());
        select("timerClockSource", "External");
        // The unit is read regardless of case, and 4000 kHz is stored as 4 MHz in externalFreq.
        // That clock is not divided, so 65536 ticks of 250 ns again give 16.384 ms.
        type("externalClockInput", "4000 khz");
        assertEquals("4 MHz", text("externalClockInput"));
        assertEquals("4 MHz", selected().getAdditionalSettingOption("externalFreq"));
        assertEquals("16.3840 ms", text("timerPeriodInput"));
        assertNull(label.getToolTipText());
    }

    @Test
    void externalFrequenciesOutsideTheRangeRevert() {
        select("timerClockSource", "External");
        // Unreadable text, zero and 10 MHz are all refused, and the stored 32.768 kHz is kept.
        for (String wrong : new String[]{"fast", "0 Hz", "10 MHz"}) {
            type("externalClockInput", wrong);
            assertEquals("32.768 KHz", text("externalClockInput"));
        }
        assertEquals("32.768 KHz", selected().getAdditionalSettingOption("externalFreq"));
    }

    @Test
    void checkboxesStoreSynchronizationOscillatorAndStart() {
        // Sync and the timer start are both on by default, so these clicks store
        // do_not_synchronize and disabled.
        click("enableSyncInput");
        assertEquals("do_not_synchronize", option("nTSYNC"));
        click("startTimer");
        assertEquals("disabled", selected().getAdditionalSettingOption("timerstart"));
        // Turning the oscillator on also switches the clock source to External at 32.768 kHz and
        // takes both oscillator pins. Turning it off frees both pins.
        click("enableOscCirc");
        assertEquals("enabled", option("TOSCEN"));
        assertEquals("External", option("TMRCS"));
        assertEquals("32.768 KHz", text("externalClockInput"));
        assertTrue(held("T1OSO") && held("T1OSI"));
        click("enableOscCirc");
        assertEquals("disabled", option("TOSCEN"));
        assertFalse(held("T1OSO") || held("T1OSI"));
    }

    @Test
    void theTimerGateStoresItsSettingsAndHoldsItsSource() {
        // Enabling the gate takes T1G while the gate source is the pin.
        click("enableTimerGate");
        assertEquals("enabled", option("TMRGE"));
        assertTrue(held("T1G"));
        click("gatePolarityHigh");
        click("gateToggleEnable");
        click("gateSinglePulseEnable");
        assertEquals("high", option("TGPOL"));
        assertEquals("enabled", option("TGTM"));
        assertEquals("enabled", option("TGSPM"));
        // A module used as the gate source frees T1G and requests that module. Changing the source
        // again releases the previous module.
        select("gateSource", "Timer0");
        assertEquals("Timer0", option("TGSS"));
        assertFalse(held("T1G"));
        assertTrue(mode.usesModule("tmr0"));
        select("gateSource", "Comparator 2 sync output");
        assertFalse(mode.usesModule("tmr0"));
        assertTrue(mode.usesModule("cmp2"));
    }

    @Test
    void gateSourcesNameTheirModulesAndStayWhileAnotherInitializerUsesThem() {
        mode.cleanUp();
        ModuleData data = TimerHostExample.tmr1Data("v1");
        // A TMR2 match source with value 3 is added to show that a gate source requests the module
        // it names, here tmr2.
        data.getSettingByAlias("TGSS").addOption("TMR2 match", 3);
        mode = open(data);
        click("enableTimerGate");
        select("gateSource", "TMR2 match");
        assertTrue(mode.usesModule("tmr2"));
        // The second initializer picks TMR2 and then leaves it, but tmr2 stays requested because
        // the first initializer still uses it.
        click("addButton");
        click("enableTimerGate");
        select("gateSource", "TMR2 match");
        select("gateSource", "Comparator 1 sync output");
        assertTrue(mode.usesModule("tmr2"));
        assertTrue(mode.usesModule("cmp1"));
    }

    @Test
    void theGateAlertsWhenItsPinIsTaken() {
        mode.cleanUp();
        // A host without pins leaves T1G unavailable, so enabling the gate raises alert 0 and
        // disabling the gate clears it.
        startHost(false);
        mode = open(TimerHostExample.tmr1Data("v1"));
        click("enableTimerGate");
        assertEquals("The gate pin needs to be available to use the gate setting", mode.getAlerts().get(0));
        click("enableTimerGate");
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    void interruptsAndTheCallbackRate() {
        click("timerInterrupt");
        // The timer interrupt becomes an interrupt source of the mode and a used interrupt of the
        // model, and it enables the callback factor.
        assertTrue(mode.getIntSrcList().containsKey("TMRI"));
        assertTrue(model().usesInterrupt("TMRI"));
        assertTrue(((JComponent) ui("tickerFactor")).isEnabled());
        type("tickerFactor", "4");
        assertEquals("4", model().getTickerFactor());
        // The callback period is the factor times the timer period: 4 × 16.384 ms = 65.536 ms.
        assertEquals("x Timer Period = 65.5360 ms", text("callbackPeriodLabel"));
        // A factor that is not a number reverts to the last one and leaves the callback period
        // unchanged.
        type("tickerFactor", "four");
        assertEquals("4", text("tickerFactor"));
        assertEquals("x Timer Period = 65.5360 ms", text("callbackPeriodLabel"));
        click("timerGateInterrupt");
        assertTrue(model().usesInterrupt("TMRGI"));
        // With both interrupts off, the model uses none and the mode has no interrupt sources
        // left.
        click("timerInterrupt");
        click("timerGateInterrupt");
        assertFalse(model().getUseInterrupt());
        assertTrue(mode.getIntSrcList().isEmpty());
    }
}
