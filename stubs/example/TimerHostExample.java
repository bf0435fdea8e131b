/*
 * Host example, part of the stand-in for the host: does the host's part for one TMR1 module.
 * Arguments: the module's version (v1 when absent) and the configuration file to reload and save.
 */
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import jaldarel.TimerV3DefaultMode;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TimerHostExample {

    private static final double SYSTEM_CLOCK = 16000000;

    /**
     * @return the module data of a TMR1 with gate and oscillator
     */
    public static ModuleData tmr1Data(String version) {
        return new ModuleData(version)
                .addRegister(new Register("T1CON", "TCON")
                        .add(new Setting("TMR1CS", "TMRCS", 6).addOption("FOSC/4", 0).addOption("FOSC", 1)
                                .addOption("External", 2).addOption("LFINTOSC", 3))
                        .add(new Setting("T1CKPS", "TCKPS", 4).addOption("1:1", 0).addOption("1:2", 1)
                                .addOption("1:4", 2).addOption("1:8", 3))
                        .add(onOff("T1OSCEN", "TOSCEN", 3))
                        .add(new Setting("nT1SYNC", "nTSYNC", 2).addOption("synchronize", 0).addOption("do_not_synchronize", 1))
                        .add(onOff("TMR1ON", "TMRON", 0)))
                .addRegister(new Register("T1GCON", "TGCON")
                        .add(onOff("TMR1GE", "TMRGE", 7))
                        .add(new Setting("T1GPOL", "TGPOL", 6).addOption("low", 0).addOption("high", 1))
                        .add(onOff("T1GTM", "TGTM", 5))
                        .add(onOff("T1GSPM", "TGSPM", 4))
                        .add(new Setting("T1GSS", "TGSS", 0).addOption("T1G", 0).addOption("Timer0", 1)
                                .addOption("Comparator 1 sync output", 2).addOption("Comparator 2 sync output", 3)));
    }

    private static Setting onOff(String name, String alias, int position) {
        return new Setting(name, alias, position).addOption("disabled", 0).addOption("enabled", 1);
    }

    /**
     * Offers the pins of TMR1 to the host's pin manager.
     */
    public static void addTmr1Pins(PCGManager host) {
        host.addPin(new Pin("RA4", "T1G"));
        host.addPin(new Pin("RA5", "T1CKI"));
        host.addPin(new Pin("RC1", "T1OSI"));
        host.addPin(new Pin("RC0", "T1OSO"));
    }

    public static void main(String[] args) throws IOException {
        PCGManager host = PCGManager.getManager();
        host.setClockFrequency(SYSTEM_CLOCK);
        addTmr1Pins(host);
        TimerV3DefaultMode mode = new TimerV3DefaultMode(new Module("TMR1", tmr1Data(args.length > 0 ? args[0] : "v1")));
        File configuration = args.length > 1 ? new File(args[1]) : null;
        if (configuration != null && configuration.exists()) {
            mode.reloadConfiguration(new ReloadModuleData(configuration));
        }
        SwingUtilities.invokeLater(() -> {
            mode.enableMode();
            mode.additionalActions();
            JFrame frame = new JFrame(mode.getConfigurationDescription());
            JTextField clock = new JTextField(Long.toString((long) host.getClockFrequency()), 10);
            clock.addActionListener(e -> host.setClockFrequency(Double.parseDouble(clock.getText().trim())));
            JButton generate = new JButton("Generate");
            generate.addActionListener(e -> host.generateCode(new File(".")));
            JPanel hostRow = new JPanel();
            hostRow.add(new JLabel("System Clock (Hz)"));
            hostRow.add(clock);
            hostRow.add(generate);
            frame.add(mode.getViewer(), BorderLayout.CENTER);
            frame.add(hostRow, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if (configuration != null) {
                        try {
                            mode.getSaveConfiguration().save(configuration);
                        } catch (IOException ex) {
                            PCGManager.show("configuration not saved: " + ex.getMessage());
                        }
                    }
                    mode.cleanUp();
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }
}
