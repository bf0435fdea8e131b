/* Stand-in for the host: the device's description of one module, its version and registers. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleData {

    private final String version;
    private final List<Register> registers = new ArrayList<>();

    public ModuleData(String version) {
        this.version = version;
    }

    public ModuleData addRegister(Register register) {
        registers.add(register);
        return this;
    }

    public String getVersion() {
        return version;
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public boolean containsRegisterByAlias(String alias) {
        for (Register register : registers) {
            if (register.getAlias().equals(alias)) {
                return true;
            }
        }
        return false;
    }

    public Setting getSettingByAlias(String alias) {
        return Register.findSetting(registers, alias, true);
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }
}
