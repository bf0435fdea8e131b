/* Stand-in for the host: its frame around a mode's screen, with the initializer row above it. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel {

    private final JPanel it = new JPanel();
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = Collections.emptyList();
    private final JComboBox<String> initializerBox = new JComboBox<>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(20);
    //set while the row shows the model, so that it sends no events
    private boolean refreshing;

    public ModeContainer() {
        super(new BorderLayout());
        add(it, BorderLayout.CENTER);
        initializerBox.addActionListener(e -> {
            if (!refreshing && initializerBox.getSelectedIndex() >= 0) {
                fireViewerEvent("action", "initializerChanged", initializerBox.getSelectedIndex());
            }
        });
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            showInitializers(initializerBox.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    protected void fireViewerEvent(String type, String property, Object value) {
        ViewerEvent event = new ViewerEvent(type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners)) {
            listener.viewerChanged(event);
        }
    }

    /**
     * @return the panel that the mode's screen lays itself out in
     */
    protected Container getIt() {
        return it;
    }

    /**
     * Puts the initializer row above the mode's screen.
     */
    protected void relayout() {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel("Initializer"));
        row.add(initializerBox);
        row.add(addButton);
        row.add(removeButton);
        row.add(new JLabel("Name"));
        row.add(nameField);
        row.add(new JLabel("Comment"));
        row.add(commentField);
        removeAll();
        add(row, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        revalidate();
    }

    protected void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
        showInitializers(0);
    }

    /**
     * Shows the initializers with the one at the index selected, without sending events.
     */
    protected void setSelectedInitializer(int index) {
        showInitializers(index);
    }

    private void showInitializers(int index) {
        refreshing = true;
        initializerBox.removeAllItems();
        for (Initializer initializer : initializers) {
            initializerBox.addItem(initializer.getName());
        }
        boolean shown = index >= 0 && index < initializers.size();
        initializerBox.setSelectedIndex(shown ? index : -1);
        nameField.setText(shown ? initializers.get(index).getName() : "");
        commentField.setText(shown ? initializers.get(index).getComment() : "");
        removeButton.setEnabled(initializers.size() >= 2);
        refreshing = false;
    }

    protected void cleanUp() {
        listeners.clear();
        initializers = Collections.emptyList();
        showInitializers(-1);
    }
}
