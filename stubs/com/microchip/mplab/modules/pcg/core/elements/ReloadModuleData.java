/* Stand-in for the host: a mode's part of the host's project file, read back. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReloadModuleData {

    public static class Resource {

        private final String customName;

        Resource(String customName) {
            this.customName = customName;
        }

        public String getCustomName() {
            return customName;
        }
    }

    public static class ReloadedPin extends Resource {

        ReloadedPin(String customName) {
            super(customName);
        }
    }

    public static class ReloadedInitializer {

        private final String name;
        private final String comment;
        private final Map<String, String> options = new TreeMap<>();
        private final Map<String, String> additionalSettings = new TreeMap<>();

        ReloadedInitializer(Properties data, String key) {
            name = data.getProperty(key + "name");
            comment = data.getProperty(key + "comment");
            for (String property : data.stringPropertyNames()) {
                if (property.startsWith(key + "option.")) {
                    options.put(property.substring(key.length() + 7), data.getProperty(property));
                } else if (property.startsWith(key + "additional.")) {
                    additionalSettings.put(property.substring(key.length() + 11), data.getProperty(property));
                }
            }
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String settingName) {
            return options.get(settingName);
        }

        public Iterator<String> getAdditionalSettings() {
            return additionalSettings.keySet().iterator();
        }

        public String getAdditionalSetting(String settingName) {
            return additionalSettings.get(settingName);
        }
    }

    private final Properties data = new Properties();
    private final List<ReloadedInitializer> initializers = new ArrayList<>();
    private final List<ReloadedPin> pins = new ArrayList<>();

    public ReloadModuleData(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            data.load(in);
        }
        for (int i = 0; i < Integer.parseInt(data.getProperty("initializers", "0")); i++) {
            initializers.add(new ReloadedInitializer(data, "initializer." + i + "."));
        }
        for (int i = 0; i < Integer.parseInt(data.getProperty("pins", "0")); i++) {
            pins.add(new ReloadedPin(data.getProperty("pin." + i + ".customName")));
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public Iterator<ReloadedPin> getReloadedPinsIterator() {
        return pins.iterator();
    }

    public String getOtherSettingOption(String name) {
        return data.getProperty("setting." + name);
    }
}
