/* Stand-in for the host: a peripheral module of the device, its name and data. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module {

    private final String moduleName;
    private final ModuleData moduleData;

    public Module(String moduleName, ModuleData moduleData) {
        this.moduleName = moduleName;
        this.moduleData = moduleData;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }
}
