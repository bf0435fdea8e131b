/* Stand-in for the host: what a mode gives to be saved in the host's project file. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SaveConfigurationData {

    private final Properties data = new Properties();
    private int pins;

    public SaveConfigurationData(List<Initializer> initializers) {
        data.setProperty("initializers", Integer.toString(initializers.size()));
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            String key = "initializer." + i + ".";
            data.setProperty(key + "name", initializer.getName());
            data.setProperty(key + "comment", initializer.getComment() == null ? "" : initializer.getComment());
            for (Map.Entry<String, String> option : initializer.getOptions().entrySet()) {
                data.setProperty(key + "option." + option.getKey(), option.getValue());
            }
            for (Map.Entry<String, String> setting : initializer.getAdditionalSettings().entrySet()) {
                data.setProperty(key + "additional." + setting.getKey(), setting.getValue() == null ? "" : setting.getValue());
            }
        }
    }

    public void addUsedPin(Pin pin, boolean locked) {
        data.setProperty("pin." + pins + ".customName", pin.getCustomName());
        data.setProperty("pin." + pins + ".locked", Boolean.toString(locked));
        data.setProperty("pins", Integer.toString(++pins));
    }

    public void addSetting(String name, String value) {
        data.setProperty("setting." + name, value == null ? "" : value);
    }

    public void save(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            data.store(out, "module configuration");
        }
    }
}
