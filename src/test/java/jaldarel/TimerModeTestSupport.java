/*
 * Sets up each test as the host would: a fresh host with a 16 MHz clock and four pins, and a mode
 * opened on TMR1 data that is closed after the test. Helpers read the selected initializer's
 * options by alias and ask the host whether a pin is held. The screen's controls are found by
 * reflection, by their field names in the viewer class or its superclasses, so renaming a viewer
 * field breaks every test that names it. The controls are then worked as a user would: by typing
 * and pressing Enter, selecting and clicking.
 */
package jaldarel;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.modules.models.TimerDefaultModel;

import example.TimerHostExample;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Joins the mode as the host does: a TMR1 with gate and oscillator, a 16 MHz system clock and the
 * pins T1G, T1CKI, T1OSI and T1OSO; the screen is worked through its own controls.
 */
abstract class TimerModeTestSupport {

    PCGManager host;
    TimerV3DefaultMode mode;
    /**
     * Holds the test's own pin objects, keyed by function. held asks the host about these same
     * objects.
     */
    final Map<String, Pin> pins = new LinkedHashMap<>();

    @BeforeEach
    void startHost() {
        startHost(true);
        mode = open(TimerHostExample.tmr1Data("v1"));
    }

    void startHost(boolean withPins) {
        // A new host means no pins, listeners or generate list entries carry over from the last
        // test.
        PCGManager.reset();
        host = PCGManager.getManager();
        host.setClockFrequency(16000000);
        pins.clear();
        for (String function : new String[]{"T1G", "T1CKI", "T1OSI", "T1OSO"}) {
            // Each pin is named R plus its function. With withPins false, the pins exist for the
            // tests but the host has none to give out.
            pins.put(function, new Pin("R" + function, function));
            if (withPins) {
                host.addPin(pins.get(function));
            }
        }
    }

    @AfterEach
    void closeMode() {
        mode.cleanUp();
    }

    TimerV3DefaultMode open(ModuleData data) {
        // Runs construction, enableMode and additionalActions in that order.
        TimerV3DefaultMode opened = new TimerV3DefaultMode(new Module("TMR1", data));
        opened.enableMode();
        opened.additionalActions();
        return opened;
    }

    TimerDefaultModel model() {
        return (TimerDefaultModel) mode.getDataModel();
    }

    Initializer selected() {
        return model().getSelectedInitializer();
    }

    String option(String alias) {
        return selected().getOptionByAlias(alias);
    }

    boolean held(String function) {
        // True when any module holds the pin, not only this mode.
        return host.getPinOwner(pins.get(function)) != null;
    }

    @SuppressWarnings("unchecked")
    <T> T ui(String name) {
        // Starts at the viewer's own class and walks up, because controls such as the initializer
        // row are fields of a superclass. A field that exists but was never set gives null.
        for (Class<?> type = mode.getViewer().getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(mode.getViewer());
            } catch (NoSuchFieldException e) {
                //look in the super class
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no control " + name);
    }

    String text(String name) {
        Object control = ui(name);
        // Reads labels and text components only; any other control fails with a
        // ClassCastException.
        return control instanceof JLabel ? ((JLabel) control).getText() : ((JTextComponent) control).getText();
    }

    void type(String field, String text) {
        JTextField control = ui(field);
        control.setText(text);
        // Fires the field's action listeners as pressing Enter would, which is when the screen
        // takes the text.
        control.postActionEvent();
    }

    /**
     * An item that is not in a non-editable combo box leaves the selection unchanged, so a
     * misspelt item shows up only in later assertions.
     */
    void select(String combo, Object item) {
        ((JComboBox<?>) ui(combo)).setSelectedItem(item);
    }

    /**
     * doClick works like a user's click: it toggles a check box and fires the listeners.
     */
    void click(String button) {
        ((AbstractButton) ui(button)).doClick();
    }
}
