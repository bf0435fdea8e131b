/* Stand-in for the host: shows each combo item with a tool tip naming the setting it is an option of. */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ComboBoxToolTipRenderer extends DefaultListCellRenderer {

    private final ComboBoxModel<?> model;

    public ComboBoxToolTipRenderer(ComboBoxModel<?> model) {
        this.model = model;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
        super.getListCellRendererComponent(list, value, index, selected, focused);
        String text = value == null ? null : value.toString();
        if (text != null && model instanceof SettingComboBoxModel) {
            text = ((SettingComboBoxModel) model).getSetting().getName() + ": " + text;
        }
        setToolTipText(text);
        return this;
    }
}
