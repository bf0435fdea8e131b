/* Stand-in for the host: the host's combo box widget, here a plain JComboBox. */
package com.microchip.mplab.modules.pcg.core.ui;

import javax.swing.JComboBox;

public class WideComboBox extends JComboBox<Object> {
}
