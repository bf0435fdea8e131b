/* Stand-in for the host: one named configuration of a module, with its own register copies. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    //options under a name or alias that is no setting, such as TMRH and TMRL
    private final Map<String, String> ownOptions = new LinkedHashMap<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getOptionByAlias(String alias) {
        Setting setting = Register.findSetting(registers, alias, true);
        return setting != null ? setting.getOption() : ownOptions.get(alias);
    }

    public void setOptionByAlias(String alias, String option) {
        setOption(alias, true, option);
    }

    public void setOption(String settingName, String option) {
        setOption(settingName, false, option);
    }

    private void setOption(String nameOrAlias, boolean byAlias, String option) {
        Setting setting = Register.findSetting(registers, nameOrAlias, byAlias);
        if (setting != null) {
            setting.setOption(option);
        } else {
            ownOptions.put(nameOrAlias, option);
        }
    }

    /**
     * @return the chosen options by setting name, then the options of their own
     */
    public Map<String, String> getOptions() {
        Map<String, String> options = new LinkedHashMap<>();
        for (Register register : registers) {
            for (Setting setting : register.getSettings()) {
                options.put(setting.getName(), setting.getOption());
            }
        }
        options.putAll(ownOptions);
        return options;
    }

    public void setAdditionalSetting(String settingName, String option) {
        additionalSettings.put(settingName, option);
    }

    public String getAdditionalSettingOption(String settingName) {
        return additionalSettings.get(settingName);
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }

    /**
     * @return the base name, or the base name with the lowest number from 1 that no initializer
     * has
     */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String unique = base;
        for (int number = 1; nameUsed(unique, initializers); number++) {
            unique = base + number;
        }
        return unique;
    }

    private static boolean nameUsed(String name, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
