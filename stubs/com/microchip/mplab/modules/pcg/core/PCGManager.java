/* Stand-in for the host: its system clock, pins, listeners, generate list and code generation. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PCGManager {

    private static PCGManager manager = new PCGManager();

    private double clockFrequency;
    private final List<ModuleMode> listeners = new ArrayList<>();
    private final List<ModuleMode> generateList = new ArrayList<>();
    private final List<Pin> pins = new ArrayList<>();
    private final Map<Pin, Module> allocatedPins = new IdentityHashMap<>();

    public static PCGManager getManager() {
        return manager;
    }

    /**
     * Starts the host afresh: no clock, pins, listeners or modes to generate.
     */
    public static void reset() {
        manager = new PCGManager();
    }

    /**
     * Shows a message to the user, as the host's output window does.
     */
    public static void show(String message) {
        System.out.println("[host] " + message);
    }

    public double getClockFrequency() {
        return clockFrequency;
    }

    /**
     * Sets the system clock and tells the listeners with a "clockChanged" event.
     */
    public void setClockFrequency(double clockFrequency) {
        this.clockFrequency = clockFrequency;
        for (ModuleMode listener : new ArrayList<>(listeners)) {
            listener.pcgSettingChanged(new PCGEvent("clockChanged"));
        }
    }

    public void addPCGListener(ModuleMode listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePCGListener(ModuleMode listener) {
        listeners.remove(listener);
    }

    public List<ModuleMode> getPCGListeners() {
        return listeners;
    }

    public void addPin(Pin pin) {
        pins.add(pin);
    }

    /**
     * @return a free pin with the function, now held by the module, or null when there is none
     */
    public Pin requestPin(String functionName, Module module) {
        for (Pin pin : pins) {
            if (pin.getFunctionName().equals(functionName) && !allocatedPins.containsKey(pin)) {
                allocatedPins.put(pin, module);
                show(module.getModuleName() + " gets pin " + pin.getPinName() + " as " + functionName);
                return pin;
            }
        }
        show(module.getModuleName() + " requests pin " + functionName + ": none free");
        return null;
    }

    public void releasePin(Pin pin) {
        Module module = allocatedPins.remove(pin);
        if (module != null) {
            show(module.getModuleName() + " releases pin " + pin.getPinName());
        }
    }

    public Module getPinOwner(Pin pin) {
        return allocatedPins.get(pin);
    }

    public void addToGenerateList(ModuleMode mode) {
        if (!generateList.contains(mode)) {
            generateList.add(mode);
        }
    }

    public void removeFromGenerateList(ModuleMode mode) {
        generateList.remove(mode);
    }

    public List<ModuleMode> getGenerateList() {
        return generateList;
    }

    /**
     * Fills the C and H templates of each mode on the generate list with its data model and writes
     * them as module.c and module.h into the folder.
     */
    public void generateCode(File folder) {
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
            configuration.setClassForTemplateLoading(mode.getClass(), "/");
            String fileName = mode.getModuleName().toLowerCase(Locale.ENGLISH);
            try {
                write(configuration, mode.getCTemplate(), mode, new File(folder, fileName + ".c"));
                write(configuration, mode.getHTemplate(), mode, new File(folder, fileName + ".h"));
                show("generated " + fileName + ".c and " + fileName + ".h");
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                show("code generation failed for " + mode.getModuleName() + ": " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
    }

    private void write(Configuration configuration, String template, ModuleMode mode, File file) throws IOException, TemplateException {
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            configuration.getTemplate(template).process(mode.getDataModel(), out);
        }
    }
}
