/* Stand-in for the host: a bit field of a register, with its named options and the chosen one. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Setting {

    private final String name;
    private final String alias;
    private final int position;
    private final Map<String, Integer> options = new LinkedHashMap<>();
    private String option;

    /**
     * @param position the bit of the register where the option values start
     */
    public Setting(String name, String alias, int position) {
        this.name = name;
        this.alias = alias;
        this.position = position;
    }

    /**
     * Adds an option; the first one added is the default.
     */
    public Setting addOption(String optionName, int value) {
        options.put(optionName, value);
        if (option == null) {
            option = optionName;
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getOptions() {
        return new ArrayList<>(options.keySet());
    }

    public String getOption() {
        return option;
    }

    /**
     * Chooses one of the setting's options; any other text is refused.
     */
    public boolean setOption(String optionName) {
        if (!options.containsKey(optionName)) {
            return false;
        }
        option = optionName;
        return true;
    }

    /**
     * @return the chosen option's value at the setting's bit position
     */
    public int getValue() {
        return options.get(option) << position;
    }

    Setting copy() {
        Setting copy = new Setting(name, alias, position);
        copy.options.putAll(options);
        copy.option = option;
        return copy;
    }
}
