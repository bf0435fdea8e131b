/* Stand-in for the host: a mode's data model, its initializers and interrupts; code generation fills the templates with it. */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleConfigurationModel {

    private final String name;
    private final String instanceNumber;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selected;
    private final Map<String, Object> globalSettings = new LinkedHashMap<>();
    private final Set<String> usedInterrupts = new LinkedHashSet<>();

    public ModuleConfigurationModel(String name, String instanceNumber) {
        this.name = name;
        this.instanceNumber = instanceNumber;
    }

    public String getName() {
        return name;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public int getSelectedInitializerIndex() {
        return selected;
    }

    public Initializer setSelectedInitializer(int index) {
        selected = index;
        return getSelectedInitializer();
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selected);
    }

    /**
     * Removes the selected initializer and selects the one before it, or the first.
     */
    public void removeSelectedInitializer() {
        initializers.remove(selected);
        selected = Math.max(0, selected - 1);
    }

    public void setSelectedInitializerName(String initializerName) {
        getSelectedInitializer().setName(initializerName);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option) {
        return anyInitializerUsesByAlias(alias, option, -1);
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        return anyInitializerUsesByAlias(alias, option, selected);
    }

    private boolean anyInitializerUsesByAlias(String alias, String option, int except) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != except && option.equals(initializers.get(i).getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public void setGlobalSetting(String settingName, Object value) {
        globalSettings.put(settingName, value);
    }

    public Map<String, Object> getGlobalSettings() {
        return globalSettings;
    }

    public void addUsedInterrupt(String interrupt) {
        usedInterrupts.add(interrupt);
    }

    public void removeUsedInterrupt(String interrupt) {
        usedInterrupts.remove(interrupt);
    }

    public boolean usesInterrupt(String interrupt) {
        return usedInterrupts.contains(interrupt);
    }

    public boolean getUseInterrupt() {
        return !usedInterrupts.isEmpty();
    }

    /**
     * Resets the configuration: no initializers, none selected, no interrupts.
     */
    public void cleanUp() {
        initializers.clear();
        selected = 0;
        usedInterrupts.clear();
    }
}
