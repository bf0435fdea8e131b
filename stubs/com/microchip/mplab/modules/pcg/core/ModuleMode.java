/* Stand-in for the host: the base of a module's mode, with the host's services that a mode calls. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ModuleMode {

    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private final Set<String> usedModules = new LinkedHashSet<>();
    //the host's interrupt sources of this mode: name and display text
    private final Map<String, String> interrupts = new LinkedHashMap<>();

    /**
     * @param modeName the mode's name, or null for the module's name
     */
    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName != null ? modeName : moduleBase.getModuleName();
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData reloadData);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent event);

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return modeName;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public ModuleData getData() {
        return getModuleData();
    }

    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    public void reportAlert(int id, String message) {
        alerts.put(id, message);
        PCGManager.show(getModuleName() + " alert: " + message);
    }

    public void removeAlert(int id) {
        alerts.remove(id);
    }

    public void removeAlert(String message) {
        alerts.values().remove(message);
    }

    public boolean usesModule(String moduleName) {
        return usedModules.contains(moduleName);
    }

    /**
     * @param mode the mode the requested module should take, or null for its default
     */
    public void requestModule(String moduleName, String mode, ModuleEventListener listener) {
        usedModules.add(moduleName);
        PCGManager.show(getModuleName() + " requests module " + moduleName);
    }

    public void releaseModule(String moduleName, ModuleEventListener listener) {
        if (usedModules.remove(moduleName)) {
            PCGManager.show(getModuleName() + " releases module " + moduleName);
        }
    }

    public String getInterrupt(String interruptName) {
        return interruptName;
    }

    /**
     * Adds an interrupt source to the host's list and marks it used in the data model.
     */
    public void addToIntSrcList(String interruptName, String display, String isrName) {
        interrupts.put(interruptName, display);
        getDataModel().addUsedInterrupt(getInterrupt(interruptName));
    }

    public void removeFromIntSrcList(String interruptName) {
        interrupts.remove(interruptName);
        getDataModel().removeUsedInterrupt(interruptName);
    }

    public void removeAllInterrupts() {
        for (String interruptName : new ArrayList<>(interrupts.keySet())) {
            removeFromIntSrcList(interruptName);
        }
    }

    public Map<String, String> getIntSrcList() {
        return interrupts;
    }

    public void addToGenerateList() {
        PCGManager.getManager().addToGenerateList(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    /**
     * Asks the host to bring this mode's screen to the front; the host example shows one only.
     */
    public void needsFocus() {
    }
}
