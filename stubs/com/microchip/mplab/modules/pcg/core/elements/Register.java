/* Stand-in for the host: a register of a module and the settings it holds. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Register {

    private final String name;
    private final String alias;
    private final List<Setting> settings = new ArrayList<>();

    public Register(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public Register add(Setting setting) {
        settings.add(setting);
        return this;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    /**
     * @return the chosen option values of all settings at their bit positions
     */
    public int getValue() {
        int value = 0;
        for (Setting setting : settings) {
            value |= setting.getValue();
        }
        return value;
    }

    public String getHexValue() {
        return String.format("%02X", getValue());
    }

    /**
     * @return the first setting of the registers with the name, or the alias, or null
     */
    static Setting findSetting(List<Register> registers, String nameOrAlias, boolean byAlias) {
        for (Register register : registers) {
            for (Setting setting : register.getSettings()) {
                if ((byAlias ? setting.getAlias() : setting.getName()).equals(nameOrAlias)) {
                    return setting;
                }
            }
        }
        return null;
    }

    /**
     * @return an independent copy that one initializer can change
     */
    public Register getRegisterInterface() {
        Register copy = new Register(name, alias);
        for (Setting setting : settings) {
            copy.add(setting.copy());
        }
        return copy;
    }
}
