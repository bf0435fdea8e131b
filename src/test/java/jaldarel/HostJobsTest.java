/*
 * Drives a TMR1 mode through the jobs its host gives it: the initializer row above the screen,
 * pins the host allocates or frees, clock changes, saving and reloading, code generation for each
 * template version, and closing. Each test starts from the support class's fresh 16 MHz host and
 * opened mode. Tests that need a host holding no pins close that mode, restart the host without
 * pins and open a new mode. Generated and saved files go into a temporary folder made for each
 * test.
 */
package jaldarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import example.TimerHostExample;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the host does with the mode, and its initializer row.
 */
class HostJobsTest extends TimerModeTestSupport {

    /**
     * JUnit fills this with an empty folder for each test, so every generated or saved file starts
     * new.
     */
    @TempDir
    Path folder;

    @Test
    void theInitializerRowAddsSelectsRenamesAndRemoves() {
        // Add names the first new initializer InitializerNew and selects it. The next one gets the
        // suffix 1 because that name is taken, and it lands at index 2, after InitializerDefault
        // and InitializerNew.
        click("addButton");
        assertEquals("InitializerNew", text("nameField"));
        click("enableTimerGate");
        assertTrue(held("T1G"));
        click("addButton");
        assertEquals("InitializerNew1", selected().getName());
        assertEquals(2, ((JComboBox<?>) ui("initializerBox")).getSelectedIndex());
        type("nameField", "Fast");
        type("commentField", "one tick");
        assertEquals("Fast", ((JComboBox<?>) ui("initializerBox")).getItemAt(2));
        assertEquals("one tick", selected().getComment());
        ((JComboBox<?>) ui("initializerBox")).setSelectedIndex(1);
        // Back at index 1, the screen shows InitializerNew's own settings, so the gate box checked
        // there belongs to that initializer alone.
        assertTrue(((JCheckBox) ui("enableTimerGate")).isSelected());
        // Removing InitializerNew frees T1G, since no other initializer enables the gate. The
        // selection moves to InitializerDefault at index 0, whose gate is unchecked.
        click("removeButton");
        assertFalse(held("T1G"));
        assertEquals("InitializerDefault", text("nameField"));
        assertFalse(((JCheckBox) ui("enableTimerGate")).isSelected());
        // After this removal one initializer is left, so the remove button goes disabled and the
        // last initializer cannot be removed.
        click("removeButton");
        assertEquals("Fast", text("nameField"));
        assertFalse(((JButton) ui("removeButton")).isEnabled());
    }

    @Test
    void pinsAllocatedAndFreedInThePinManager() {
        // On a host without pins the gate cannot get T1G, so the test hands the pin over itself
        // through pinAllocated, as the host does when a user assigns one.
        mode.cleanUp();
        startHost(false);
        mode = open(TimerHostExample.tmr1Data("v1"));
        click("enableTimerGate");
        Pin gate = pins.get("T1G");
        // pinAllocated overwrites this custom name with the pin's function and makes the pin a
        // digital input.
        gate.setCustomName("RA4");
        mode.pinAllocated(gate);
        assertEquals("T1G", gate.getCustomName());
        assertTrue(gate.isDigital());
        assertEquals(Pin.INPUT, gate.getDirection());
        assertTrue(mode.getAlerts().isEmpty());
        // Freeing the pin brings back the gate alert as alert 0.
        mode.pinDeallocated(gate);
        assertEquals("The gate pin needs to be available to use the gate setting", mode.getAlerts().get(0));
    }

    @Test
    void theClockPinsAlertUntilTheHostAllocatesThem() {
        mode.cleanUp();
        // Without pins on the host, the external clock cannot take T1CKI, so alert 3 stays until
        // pinAllocated hands that pin over.
        startHost(false);
        mode = open(TimerHostExample.tmr1Data("v1"));
        select("timerClockSource", "External");
        assertEquals("The CKI pin needs to be allocated to this module", mode.getAlerts().get(3));
        mode.pinAllocated(pins.get("T1CKI"));
        assertTrue(mode.getAlerts().isEmpty());
        click("enableOscCirc");
        // The oscillator needs both T1OSO and T1OSI. Giving only T1OSO makes it an output and
        // leaves the OSI alert as alert 1, and taking it back raises the OSO alert as alert 2.
        mode.pinAllocated(pins.get("T1OSO"));
        assertEquals(Pin.OUTPUT, pins.get("T1OSO").getDirection());
        assertEquals("The OSI pin needs to be allocated to this module", mode.getAlerts().get(1));
        mode.pinDeallocated(pins.get("T1OSO"));
        assertEquals("The OSO pin needs to be allocated to this module", mode.getAlerts().get(2));
    }

    @Test
    void aClockChangeRecomputesThePeriod() {
        // Marking generation done takes the mode off the generate list, so the last assertion
        // shows that the clock change put it back.
        mode.codeGenerationSuccessful();
        // At 8 MHz the FOSC/4 tick is 500 ns, so 65536 ticks from reload 0 give 32.768 ms, twice
        // the 16 MHz period.
        host.setClockFrequency(8000000);
        assertEquals("32.7680 ms", text("timerPeriodInput"));
        assertTrue(host.getGenerateList().contains(mode));
    }

    @Test
    void aSavedConfigurationReloadsIntoANewMode() throws IOException {
        // The default initializer gets the interrupt, ticker 4 and the gate. The added Slow
        // initializer gets the external 4 MHz clock and reload 0x1234, and it is still selected
        // when the configuration is saved.
        click("timerInterrupt");
        type("tickerFactor", "4");
        click("enableTimerGate");
        click("addButton");
        type("nameField", "Slow");
        type("commentField", "external clock");
        select("timerClockSource", "External");
        type("externalClockInput", "4 MHz");
        type("reloadValueInput", "0x1234");
        File saved = folder.resolve("tmr1.properties").toFile();
        mode.getSaveConfiguration().save(saved);
        mode.cleanUp();

        // The new mode is built by hand rather than with open, and its saved configuration is
        // reloaded before enableMode runs.
        startHost(true);
        mode = new TimerV3DefaultMode(new com.microchip.mplab.modules.pcg.core.Module("TMR1", TimerHostExample.tmr1Data("v1")));
        mode.reloadConfiguration(new ReloadModuleData(saved));
        mode.enableMode();
        assertEquals(2, model().getInitializers().size());
        // Settings stay with the initializer they were made in: the default keeps its gate, and
        // because it used FOSC/4 it has no externalFreq.
        assertEquals("enabled", model().getInitializers().get(0).getOptionByAlias("TMRGE"));
        assertNull(model().getInitializers().get(0).getAdditionalSettingOption("externalFreq"));
        assertEquals("Slow", selected().getName());
        assertEquals("external clock", selected().getComment());
        assertEquals("External", option("TMRCS"));
        assertEquals("4 MHz", text("externalClockInput"));
        assertEquals("0x1234", text("reloadValueInput"));
        assertTrue(model().usesInterrupt("TMRI"));
        assertFalse(model().usesInterrupt("TMRGI"));
        assertEquals("4", model().getTickerFactor());
        // Pins are held for every initializer, not only the selected one: T1G for the default's
        // gate and T1CKI for Slow's external clock.
        assertTrue(held("T1G") && held("T1CKI"));
        assertEquals("T1G", pins.get("T1G").getCustomName());
    }

    @Test
    void generatedCodeFollowsTheSettings() throws IOException {
        click("timerInterrupt");
        type("tickerFactor", "4");
        type("reloadValueInput", "0x1234");
        select("timerPrescaler", "1:8");
        // Reload 0x1234 splits into TMR1H 0x12, which is 18, and TMR1L 0x34, which is 52. Ticker 4
        // becomes the callback count limit, and the ISR prototype appears because the timer
        // interrupt is on.
        host.generateCode(folder.toFile());
        String c = read("tmr1.c");
        assertTrue(c.contains("void TMR1_InitializerDefault(void)"), c);
        assertTrue(c.contains("TMR1H = 18;") && c.contains("TMR1L = 52;"), c);
        assertTrue(c.contains("T1CON = 0x30;"), c);
        assertTrue(c.contains("    TMR1_StartTimer();\n}"), c);
        assertTrue(c.contains("if (++TMR1_CallbackCount >= 4)"), c);
        assertTrue(read("tmr1.h").contains("void TMR1_ISR(void);"));
        // A successful generation takes the mode off the generate list.
        assertFalse(host.getGenerateList().contains(mode));
    }

    @Test
    void eachVersionHasItsTemplatesAndUnknownOnesFallBackToV1() throws IOException {
        // v3 and v4 have template folders of their own, while v7 has none and uses v1. With no
        // interrupt chosen, no version writes TMR1_ISR into the C file.
        for (String version : new String[]{"v3", "v4", "v7"}) {
            mode.cleanUp();
            mode = open(TimerHostExample.tmr1Data(version));
            host.generateCode(folder.toFile());
            String expected = version.equals("v7") ? "v1" : version;
            assertEquals("/jaldarel/templates/" + expected + "/template_c.c", mode.getCTemplate());
            assertEquals("/jaldarel/templates/" + expected + "/template_h.h", mode.getHTemplate());
            assertTrue(read("tmr1.c").contains("void TMR1_Reload(void)"));
            assertFalse(read("tmr1.c").contains("TMR1_ISR"));
        }
    }

    @Test
    void closingTheModuleLetsGoOfEverything() throws IOException {
        // Turning on the interrupt and the gate first gives cleanUp an interrupt source, a held
        // pin and a listener to let go of.
        click("timerInterrupt");
        click("enableTimerGate");
        // The screen is kept from before cleanUp so the test can check that its components were
        // removed.
        JPanel screen = (JPanel) mode.getViewer();
        mode.cleanUp();
        assertTrue(mode.getIntSrcList().isEmpty());
        assertTrue(mode.getDataModel().getInitializers().isEmpty());
        assertEquals(0, screen.getComponentCount());
        assertFalse(host.getPCGListeners().contains(mode));
        // Saving after cleanUp writes no pin entries, so a closed module keeps no pin in its saved
        // configuration.
        File saved = folder.resolve("closed.properties").toFile();
        mode.getSaveConfiguration().save(saved);
        assertFalse(read("closed.properties").contains("pin."));
    }

    /**
     * Reads a file the test wrote into the temporary folder, as UTF-8 text.
     */
    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(file)), StandardCharsets.UTF_8);
    }
}
