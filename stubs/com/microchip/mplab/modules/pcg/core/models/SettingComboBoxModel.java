/* Stand-in for the host: a combo box model that offers a setting's options, its default chosen. */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SettingComboBoxModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    private final Setting setting;
    private final List<String> options;
    private Object selected;

    public SettingComboBoxModel(Setting setting) {
        this.setting = setting;
        options = setting.getOptions();
        selected = setting.getOption();
    }

    public Setting getSetting() {
        return setting;
    }

    @Override
    public int getSize() {
        return options.size();
    }

    @Override
    public Object getElementAt(int index) {
        return options.get(index);
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }

    @Override
    public void setSelectedItem(Object item) {
        if (item == null ? selected != null : !item.equals(selected)) {
            selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }
}
