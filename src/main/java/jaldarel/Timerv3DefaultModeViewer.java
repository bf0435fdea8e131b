/*
 * Builds and drives a Swing settings panel for one timer configuration: the user edits clock
 * source, prescaler, reload value, period, external frequency, gate options, interrupts and a
 * callback rate. Accepted edits are reported through fireViewerEvent("setting", key, value), with
 * keys such as TMRCS or TGPOL. Values flow the other way through displayCurrentInitializerSettings
 * and the public setters, which fill the widgets from an Initializer and cache the last shown text
 * in fields such as lastReloadValue, lastPeriod and oldTicker. The input verifiers on the text
 * fields parse, clamp or revert typed input and fall back to those cached values. initComponents
 * has to run before anything else in the constructor, because every widget field is null until it
 * does.
 */
package jaldarel;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;
import com.microchip.mplab.modules.pcg.core.ui.utils.ComboBoxToolTipRenderer;
import com.microchip.mplab.modules.pcg.core.utils.PCGUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Extends ModeContainer and relies on its inherited calls. fireViewerEvent sends edits out, and
 * setInitializers, setSelectedInitializer, relayout and cleanUp are invoked at construction,
 * display and teardown.
 */
public class Timerv3DefaultModeViewer extends ModeContainer {

    /**
     * Sentinel that checkNewTimerPeriod returns when the text has no unit or does not parse.
     * Comparing the double result against it is exact, because -1 widens to -1.0 and minus signs
     * are stripped before parsing, so a parsed period is never negative.
     */
    private static final int TIMER_ERROR = -1;
    /**
     * Tooltip placed on the external frequency label by displayWarningLabel(true); the html
     * wrapper makes Swing render it as HTML.
     */
    private static final String EXTERNAL_WARNING = "<html>Insert a valid frequency to compute the period</html>";
    /**
     * Tooltip format for the reload field. It takes the same integer twice, so 4660 renders as
     * "Current value: 0x1234/4660" followed by the usage hint.
     */
    private static final String RELOAD_TOOL_TIP = "<html>Current value: 0x%04X/%d <br>Enter the desired reload value as a hex number (ex. for 1 0x01) or as an integer</html>";
    /**
     * Last reload value as exactly four uppercase hex digits with no prefix, e.g. "00FF".
     * displayCurrentInitializerSettings sets it, getNewReloadValue returns it when the typed text
     * cannot be parsed, and the reload verifier compares against it to decide whether
     * reloadChanged is fired.
     */
    String lastReloadValue;
    /**
     * Raw externalFreq additional option of the displayed initializer; null means that
     * configuration has no external frequency, and the external frequency widgets are then
     * disabled.
     */
    String lastExtFreq;
    /**
     * Period text last passed to displayCurrentInitializerSettings; the period verifier restores
     * it when the typed text has no unit or is not a number.
     */
    String lastPeriod;
    /**
     * Ticker text and its matching callback period as last given to setTicker; the ticker verifier
     * puts both back when the typed factor is not an integer.
     */
    String oldTicker;
    String oldTickerPeriod;
    /**
     * External frequency text that the verifier compares new input against and reverts to. It is
     * assigned only when an initializer with an external frequency is displayed, so it keeps its
     * previous value while a configuration without one is shown.
     */
    String externalFrequency;
    /**
     * Text shown in the period field while an LFINTOSC clock source is selected; the field is
     * read-only during that time.
     */
    String LFINTOSC_FREQUENCY_STRING = "31 KHz";
    private JCheckBox enableOscCirc;
    private JCheckBox enableSyncInput;
    private JCheckBox enableTimerGate;
    private JTextField externalClockInput;
    private JLabel externalFrequencyLabel;
    /**
     * Groups the High and Low polarity radio buttons so that selecting one clears the other.
     */
    private ButtonGroup gatePolarityButtonGroup;
    private JRadioButton gatePolarityHigh;
    private JRadioButton gatePolarityLow;
    private ButtonGroup gateSinglePulseButtonGroup;
    private JCheckBox gateSinglePulseEnable;
    private WideComboBox gateSource;
    private ButtonGroup gateToggleButtonGroup;
    private JCheckBox gateToggleEnable;
    private JLabel callbackPeriodLabel;
    private JLabel clockSourceLabel;
    private JLabel prescalerLabel;
    private JLabel gatePolarityLabel;
    private JLabel gateSourceLabel;
    private JLabel reloadValueLabel;
    private JLabel timerPeriodLabel;
    private JLabel callbackRateLabel;
    private JLabel lowerLimitLabel;
    private JLabel maxTimerPeriod;
    private JLabel minTimerPeriod;
    private ButtonGroup oscCircuitButtonGroup;
    private JTextField reloadValueInput;
    private JPanel settings;
    private JCheckBox startTimer;
    private ButtonGroup syncClockInputButtonGroup;
    private JTextField tickerFactor;
    private WideComboBox timerClockSource;
    private JCheckBox timerGateInterrupt;
    private JCheckBox timerInterrupt;
    private JTextField timerPeriodInput;
    private JComboBox timerPrescaler;
    private JLabel upperLimitLabel;
    private ButtonGroup useGateButtonGroup;
    private ButtonGroup useTimerButtonGroup;

    /**
     * Takes the option Settings that back the clock source, prescaler and gate source combo boxes,
     * plus flags saying whether this timer has an oscillator circuit option and a gate.
     * gateClockSource is read only when hasGate is true.
     */
    public Timerv3DefaultModeViewer(List<Initializer> initializers, Setting clockSource, Setting prescaler,
            Setting gateClockSource, boolean hasOSC, boolean hasGate) {

        // Must come first: it creates and lays out every widget, and all later statements
        // dereference those fields.
        initComponents();

        //Setting the background color
        Color color = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        // If the key is missing from the UIManager defaults the lookup yields null, and a
        // component with a null background takes its parent's background.
        setBackground(color);
        settings.setBackground(color);

        super.relayout();
        super.setInitializers(initializers);

        settings.setBackground(color);

        // Each combo box is backed by a SettingComboBoxModel over its Setting. The gate model is
        // installed only for timers with a gate; otherwise gateSource keeps the model it was
        // constructed with.
        timerClockSource.setModel(new SettingComboBoxModel(clockSource));
        timerPrescaler.setModel(new SettingComboBoxModel(prescaler));
        if (hasGate) {
            gateSource.setModel(new SettingComboBoxModel(gateClockSource));
        }

        // Runs when the field loses focus and, through reloadValueInputActionPerformed, when Enter
        // is pressed. It normalises the text with getNewReloadValue, fires reloadChanged with the
        // four hex digits only when they differ from lastReloadValue, and always writes the
        // normalised value back with a 0x prefix, e.g. typing 26 shows 0x001A. Returning true
        // means focus is never held on bad input; the input is replaced instead.
        reloadValueInput.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String newVal = getNewReloadValue();
                // check if the reload value has changed
                if (!newVal.equals(lastReloadValue)) {
                    fireViewerEvent("setting", "reloadChanged", newVal);
                }
                reloadValueInput.setText("0x" + newVal);
                return true;
            }
        });

        // Converts the typed period to seconds with checkNewTimerPeriod and fires periodChange
        // with that double, e.g. "250 us" sends 0.00025. Text without a recognised unit or number
        // is replaced by lastPeriod, and nothing is fired.
        timerPeriodInput.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                double desiredPeriod = checkNewTimerPeriod();
                if (desiredPeriod != TIMER_ERROR) {
                    fireViewerEvent("setting", "periodChange", desiredPeriod);
                } else {
                    timerPeriodInput.setText(lastPeriod);
                }
                return true;
            }
        });

        // Parses the text with PCGUtils.checkFrequencyStringInteger, which yields a display string
        // and a numeric value and may return null, which is treated as invalid. A value is
        // accepted only if its string differs from externalFrequency and its number lies strictly
        // between 0 and 10,000,000. Then the field shows the formatted string, externalFreq is
        // fired with it, and the warning tooltip is cleared. Any other input, including an
        // unchanged value, restores externalFrequency.
        externalClockInput.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String input = externalClockInput.getText();
                Pair<String, Double> newValue = PCGUtils.checkFrequencyStringInteger(input);
                if (newValue != null && !newValue.getValue1().equals(externalFrequency)) {
                    double newFreq = newValue.getValue2();
                    // A frequency of 0, or of 10,000,000 and above, is reverted rather than
                    // clamped to the range.
                    if (newFreq > 0 && newFreq < 10000000) {
                        externalClockInput.setText(newValue.getValue1());
                        fireViewerEvent("setting", "externalFreq", externalClockInput.getText());
                        displayWarningLabel(false);
                    } else {
                        externalClockInput.setText(externalFrequency);
                    }
                } else {
                    externalClockInput.setText(externalFrequency);
                }
                return true;
            }
        });

        // The renderers are built over each box's current model, so they are created after the
        // setModel calls above. gateSource gets one even when no gate model was installed.
        timerPrescaler.setRenderer(new ComboBoxToolTipRenderer(timerPrescaler.getModel()));
        timerClockSource.setRenderer(new ComboBoxToolTipRenderer(timerClockSource.getModel()));
        gateSource.setRenderer(new ComboBoxToolTipRenderer(gateSource.getModel()));

        // Starts with no warning tooltip; displayCurrentInitializerSettings turns it on when the
        // configuration has an external frequency.
        displayWarningLabel(false);

        //Setting the ticker input verifier
        tickerFactor.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                String text = tickerFactor.getText();
                Integer ticker;
                try {
                    ticker = Integer.parseInt(text);
                    fireViewerEvent("setting", "tickerChanged", ticker);
                } catch (NumberFormatException e) {
                    tickerFactor.setText(oldTicker);
                    callbackPeriodLabel.setText("x Timer Period = " + oldTickerPeriod);
                }
                return true;
            }
        });

        // Timers without an oscillator circuit option lose the checkbox entirely. The field
        // becomes null, which is why displayCurrentInitializerSettings checks it before use.
        if (!hasOSC) {
            enableOscCirc.setVisible(false);
            this.remove(enableOscCirc);
            enableOscCirc = null;
        }

        // The callback rate widgets stay disabled until setTicker supplies non-null values.
        tickerFactor.setEnabled(false);
        callbackRateLabel.setEnabled(false);
        callbackPeriodLabel.setEnabled(false);
        // Hides every gate widget, the gate interrupt checkbox included, when the timer has no
        // gate.
        enableGateComponents(hasGate);
    }

    /**
     * Only the label's tooltip changes; the label text stays, and null removes the tooltip.
     */
    private void displayWarningLabel(boolean display) {
        externalFrequencyLabel.setToolTipText(display ? EXTERNAL_WARNING : null);
    }

// displays the current ticker period and the frequency factor it is divided by
    public void setTicker(String tickerValue, String tickerPeriod) {
        // Both values are cached so the ticker verifier can restore them. A null ticker disables
        // the factor field and rate label, and a null period disables the period label on its own.
        // For example, ("4", "40 ms") shows 4 and "x Timer Period = 40 ms" with all three widgets
        // enabled.
        oldTicker = tickerValue;
        oldTickerPeriod = tickerPeriod;
        tickerFactor.setText(oldTicker);
        callbackPeriodLabel.setText("x Timer Period = " + oldTickerPeriod);

        tickerFactor.setEnabled(oldTicker != null);
        callbackRateLabel.setEnabled(oldTicker != null);
        callbackPeriodLabel.setEnabled(oldTickerPeriod != null);
    }

//reads the reload value input checks if it is valid
    private String getNewReloadValue() {
        String newValue = reloadValueInput.getText();
        // Every minus sign is removed first, so "-5" is read as 5.
        newValue = newValue.replaceAll("-", "");
        int radix;

        // convert hex or decimal representation
        if (newValue.contains("0x")) {
            newValue = newValue.replace("0x", "");
            radix = 16;
        } else {
            radix = 10;
        }// returns the last value if the input is invalid
        String retVal = lastReloadValue;
        try {
            // Integer.parseInt rejects empty text, embedded spaces and anything beyond the int
            // range, and each of these returns lastReloadValue. A valid number above 0xFFFF is
            // clamped, e.g. 70000 becomes FFFF, and the result is padded to four digits, e.g. 26
            // becomes 001A.
            int reloadValue = Integer.parseInt(newValue, radix);
            if (reloadValue < 0) {
                reloadValue = 0;
            } else if (reloadValue > 0xFFFF) { // if the value is greater than 16 bits the reload is the max
                reloadValue = 0xFFFF;
            }
            retVal = String.format("%04X", reloadValue);
        } catch (NumberFormatException e) {
        }
        return retVal;
    }

    /**
     * Converts the period text to seconds, or returns TIMER_ERROR. The ns, us and ms tests run
     * before the bare s test, because each of those units contains an s; tested first for s, the
     * prefix letter would stay in the number and parsing would fail. Example: "1.5 ms" matches ms,
     * becomes "1.5 " and then "1.5", and returns 1.5 × 0.001 = 0.0015. "20" has no unit and
     * returns TIMER_ERROR.
     */
    private double checkNewTimerPeriod() {
        String wantedPeriod = timerPeriodInput.getText();
        double returnValue = 0;
        double multiplier = 1;

        if (wantedPeriod.contains("ns")) {
            wantedPeriod = wantedPeriod.replace("ns", "");
            multiplier = 0.000000001;
        } else if (wantedPeriod.contains("us")) {
            wantedPeriod = wantedPeriod.replace("us", "");
            multiplier = 0.000001;
        } else if (wantedPeriod.contains("ms")) {
            wantedPeriod = wantedPeriod.replace("ms", "");
            multiplier = 0.001;
        } else if (wantedPeriod.contains("s")) {
            wantedPeriod = wantedPeriod.replace("s", "");
        } else {
            returnValue = TIMER_ERROR;
        }

        if (returnValue != TIMER_ERROR) {
            // Whitespace and minus signs are removed, so "- 2 us" becomes "2" and yields 0.000002.
            // Zero passes and is returned as 0.0.
            wantedPeriod = wantedPeriod.replaceAll("\\s", "");
            wantedPeriod = wantedPeriod.replaceAll("-", "");
            try {
                returnValue = Double.parseDouble(wantedPeriod);
                returnValue *= multiplier;
            } catch (NumberFormatException e) {
                returnValue = TIMER_ERROR;
            }
        }

        return returnValue;
    }

    /*
     * Display period range for currently selected clock source and prescaler, is only displayed.
     */
    public void setMaxTimerPeriod(String toDisplay) {
        // The ≤ sign goes before the text here and after it in setMinTimerPeriod, so the labels
        // around the period field read min ≤ period ≤ max, e.g. "≤ 8.00000 us".
        maxTimerPeriod.setText("\u2264 " + toDisplay);
    }

    public void setMinTimerPeriod(String toDisplay) {
        minTimerPeriod.setText(toDisplay + " \u2264");
    }

    /*
     * displays selected timer period
     */
    public void setTimerPeriod(String toDisplay) {
        // A null period shows the same placeholder the field is created with.
        timerPeriodInput.setText(toDisplay == null ? "000.000 ms" : toDisplay);
    }

    /*
     * Displays the currently selected reload value.
     */
    public void setReloadValue(String toDisplay) {
        // toDisplay holds hex digits with no prefix, as lastReloadValue does, such as "1234".
        int value = Integer.parseInt(toDisplay, 16);
        // Formats the value back as uppercase hex with a 0x prefix and four digits, so "00ff"
        // shows as 0x00FF, and the tooltip repeats it in hex and decimal, e.g. 0x00FF/255.
        // lastReloadValue is not changed here.
        reloadValueInput.setText(String.format("0x%04X", value));
        reloadValueInput.setToolTipText(String.format(RELOAD_TOOL_TIP, value, value));
    }

    public void setTimerGateInterrupt(boolean state) {
        // setSelected on a checkbox raises no ActionEvent, so restoring this state sends no TMRGI
        // event back.
        timerGateInterrupt.setSelected(state);

    }

    public void setTimerInterrupt(boolean state) {
        timerInterrupt.setSelected(state);
    }

    /**
     * Enables or greys out the gate detail widgets while leaving them visible;
     * enableGateComponents handles visibility separately. enableTimerGate is not touched, so the
     * gate can always be switched back on.
     */
    private void setGateSettings(boolean state) {
        gateSource.setEnabled(state);
        gatePolarityHigh.setEnabled(state);
        gatePolarityLow.setEnabled(state);
        gateSinglePulseEnable.setEnabled(state);
        gateToggleEnable.setEnabled(state);
        gateSourceLabel.setEnabled(state);
        gatePolarityLabel.setEnabled(state);
    }

    /**
     * This function will display the current settings of the selected configuration
     *
     * @param selectedInitializerIndex the index of the current configuration
     * @param initializer the initializer which holds the current options
     * @param timerPeriod The period of the initializer
     * @param start The activation option for the initializer
     */
    public void displayCurrentInitializerSettings(int selectedInitializerIndex, Initializer initializer,
            String timerPeriod, String start, boolean hasGate) {
        super.setSelectedInitializer(selectedInitializerIndex);
        lastExtFreq = initializer.getAdditionalSettingOption("externalFreq");
        lastPeriod = timerPeriod;
        // TMRH and TMRL are decimal strings of the high and low parts, combined as high × 256 +
        // low. For example, "18" and "52" give 4660, cached as "1234".
        int reloadValue = (Integer.parseInt(initializer.getOptionByAlias("TMRH")) << 8) + Integer.parseInt(initializer.getOptionByAlias("TMRL"));
        lastReloadValue = String.format("%04X", reloadValue);
        // Update values displayed
        timerClockSource.setSelectedItem(initializer.getOptionByAlias("TMRCS"));
        // Any clock source whose text contains LFINTOSC switches the period field to the fixed
        // LFINTOSC text and hides the range labels; any other source restores them.
        if (initializer.getOptionByAlias("TMRCS").contains("LFINTOSC")) {
            setLFINTOSC(true);
        } else {
            setLFINTOSC(false);
        }

        timerPrescaler.setSelectedItem(initializer.getOptionByAlias("TCKPS"));
        // Options are compared with equals against literal values, so the nTSYNC, TOSCEN and gate
        // option values must be exactly the strings that the action handlers fire, such as
        // "synchronize" or "enabled".
        enableSyncInput.setSelected(initializer.getOptionByAlias("nTSYNC").equals("synchronize"));

        if (enableOscCirc != null) {
            enableOscCirc.setSelected(initializer.getOptionByAlias("TOSCEN").equals("enabled"));
        }
        // Visibility is refreshed on each display; the gate options themselves are read only when
        // hasGate is true.
        enableGateComponents(hasGate);

        if (hasGate) {
            // Gate details are loaded only when TMRGE is enabled. Otherwise they are greyed out
            // and keep whatever selection they had.
            if (initializer.getOptionByAlias("TMRGE").equals("enabled")) {
                enableTimerGate.setSelected(true);
                setGateSettings(true);
                gateSource.setSelectedItem(initializer.getOptionByAlias("TGSS"));
                // Any TGPOL value other than high selects Low.
                if (initializer.getOptionByAlias("TGPOL").equals("high")) {
                    gatePolarityHigh.setSelected(true);
                } else {
                    gatePolarityLow.setSelected(true);
                }
                gateSinglePulseEnable.setSelected(initializer.getOptionByAlias("TGSPM").equals("enabled"));
                gateToggleEnable.setSelected(initializer.getOptionByAlias("TGTM").equals("enabled"));
            } else {
                setGateSettings(false);
                enableTimerGate.setSelected(false);
            }
        }

        // The reload field and its tooltip show the cached value, e.g. 0x1234 with "Current value:
        // 0x1234/4660".
        reloadValueInput.setText("0x" + lastReloadValue);
        reloadValueInput.setToolTipText(String.format(RELOAD_TOOL_TIP, reloadValue, reloadValue));

        timerPeriodInput.setText(lastPeriod);

        // display external frequency if needed
        if (lastExtFreq != null) {
            externalFrequency = lastExtFreq;
            externalClockInput.setText(lastExtFreq);
            externalClockInput.setEnabled(true);
            displayWarningLabel(true);
            externalFrequencyLabel.setEnabled(true);
        } else {
            externalClockInput.setEnabled(false);
            externalClockInput.setText(null);
            displayWarningLabel(false);
            externalFrequencyLabel.setEnabled(false);
        }
        // Only the exact string enabled checks the box; null or any other value clears it.
        if ("enabled".equals(start)) {
            startTimer.setSelected(true);
        } else {
            startTimer.setSelected(false);
        }
    }

    /**
     * Returns the string form of the item that gateSourceItemStateChanged sends as TGSS.
     */
    public String getGateClockOption() {
        return gateSource.getSelectedItem().toString();
    }

//displays LFINTOSC as the frequency
    public void setLFINTOSC(boolean set) {
        // add additional visuals for LFINTOSC selection
        if (set) {
            // While LFINTOSC is selected, the min and max labels are hidden and typing is blocked,
            // because the field shows LFINTOSC_FREQUENCY_STRING. Clearing the flag restores both
            // labels and editing but does not reset the text.
            minTimerPeriod.setVisible(false);
            maxTimerPeriod.setVisible(false);
            timerPeriodInput.setEditable(false);
            timerPeriodInput.setText(LFINTOSC_FREQUENCY_STRING);
        } else {
            minTimerPeriod.setVisible(true);
            maxTimerPeriod.setVisible(true);
            timerPeriodInput.setEditable(true);
        }
    }

    @Override
    protected void cleanUp() {
        // The superclass cleanup runs before all child components are removed from this container.
        super.cleanUp();
        removeAll();
    }

    /**
     * Creates every widget, sets texts and prototype widths, and wires each listener to its
     * handler method. It then builds two GroupLayouts: one for the bordered settings panel, and
     * one for getIt() that stacks that panel above the interrupt and callback row. The constructor
     * installs the Setting models afterwards.
     */
    private void initComponents() {

        useTimerButtonGroup = new ButtonGroup();
        syncClockInputButtonGroup = new ButtonGroup();
        oscCircuitButtonGroup = new ButtonGroup();
        useGateButtonGroup = new ButtonGroup();
        gatePolarityButtonGroup = new ButtonGroup();
        gateToggleButtonGroup = new ButtonGroup();
        gateSinglePulseButtonGroup = new ButtonGroup();
        settings = new JPanel();
        prescalerLabel = new JLabel();
        clockSourceLabel = new JLabel();
        timerPrescaler = new JComboBox<>();
        reloadValueLabel = new JLabel();
        lowerLimitLabel = new JLabel();
        upperLimitLabel = new JLabel();
        reloadValueInput = new JTextField();
        minTimerPeriod = new JLabel();
        timerPeriodLabel = new JLabel();
        timerPeriodInput = new JTextField();
        maxTimerPeriod = new JLabel();
        timerClockSource = new WideComboBox();
        enableTimerGate = new JCheckBox();
        gateSourceLabel = new JLabel();
        gateSource = new WideComboBox();
        gateSinglePulseEnable = new JCheckBox();
        gateToggleEnable = new JCheckBox();
        gatePolarityLabel = new JLabel();
        gatePolarityHigh = new JRadioButton();
        gatePolarityLow = new JRadioButton();
        enableOscCirc = new JCheckBox();
        enableSyncInput = new JCheckBox();
        externalFrequencyLabel = new JLabel();
        externalClockInput = new JTextField();
        startTimer = new JCheckBox();
        timerInterrupt = new JCheckBox();
        callbackRateLabel = new JLabel();
        tickerFactor = new JTextField();
        callbackPeriodLabel = new JLabel();
        timerGateInterrupt = new JCheckBox();

        // Matte border with no top edge and one-pixel black left, bottom and right edges.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(null);

        prescalerLabel.setText("Prescaler");

        clockSourceLabel.setText("Clock Source");

        // A prototype value sizes a combo box from one sample string instead of measuring every
        // item, so the prescaler box is as wide as 1:256.
        timerPrescaler.setPrototypeDisplayValue("1:256");
        timerPrescaler.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                timerPrescalerItemStateChanged(evt);
            }
        });

        reloadValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        reloadValueLabel.setText("Reload Value:");

        lowerLimitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The fixed reload bounds shown here match the 0x0000 to 0xFFFF clamp in
        // getNewReloadValue.
        lowerLimitLabel.setText("0x0000 \u2264");

        upperLimitLabel.setHorizontalAlignment(SwingConstants.LEFT);
        upperLimitLabel.setText("\u2264 0xFFFF");

        reloadValueInput.setHorizontalAlignment(SwingConstants.CENTER);
        // Initial texts are placeholders that displayCurrentInitializerSettings and the setters
        // overwrite.
        reloadValueInput.setText("0xFFFF");
        reloadValueInput.setToolTipText("Enter the desired reload value as a hex number (ex. for 1 0x01) or as an integer");
        reloadValueInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                reloadValueInputActionPerformed(evt);
            }
        });

        minTimerPeriod.setHorizontalAlignment(SwingConstants.RIGHT);
        minTimerPeriod.setText("8.00000 us \u2264");

        timerPeriodLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timerPeriodLabel.setText("Timer Period:");

        timerPeriodInput.setHorizontalAlignment(SwingConstants.CENTER);
        timerPeriodInput.setText("000.000 ms");
        timerPeriodInput.setToolTipText("Enter the desired reload value as a hex number (ex. for 1 0x01) or as an integer");
        timerPeriodInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                timerPeriodInputActionPerformed(evt);
            }
        });

        maxTimerPeriod.setHorizontalAlignment(SwingConstants.LEFT);
        maxTimerPeriod.setText("\u2264 8.00000 us");

        timerClockSource.setFont(new Font("Tahoma", Font.PLAIN, 11)); // NOI18N
        timerClockSource.setPrototypeDisplayValue("FOSC/4");
        timerClockSource.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                timerClockSourceItemStateChanged(evt);
            }
        });

        enableTimerGate.setText("Enable Gate");
        enableTimerGate.setBorder(null);
        enableTimerGate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableTimerGateActionPerformed(evt);
            }
        });

        gateSourceLabel.setText("Gate Signal Source");

        gateSource.setFont(new Font("Tahoma", Font.PLAIN, 11)); // NOI18N
        gateSource.setPrototypeDisplayValue("Timer0");
        gateSource.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                gateSourceItemStateChanged(evt);
            }
        });

        gateSinglePulseEnable.setText("Enable Gate Single-Pulse Mode");
        gateSinglePulseEnable.setBorder(null);
        gateSinglePulseEnable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                gateSinglePulseEnableActionPerformed(evt);
            }
        });

        gateToggleEnable.setText("Enable Gate Toggle");
        gateToggleEnable.setBorder(null);
        gateToggleEnable.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                gateToggleEnableActionPerformed(evt);
            }
        });

        gatePolarityLabel.setText("Gate Polarity (Count when gate is):");

        gatePolarityButtonGroup.add(gatePolarityHigh);
        gatePolarityHigh.setText("High");
        gatePolarityHigh.setBorder(null);
        gatePolarityHigh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                gatePolarityHighActionPerformed(evt);
            }
        });

        gatePolarityButtonGroup.add(gatePolarityLow);
        gatePolarityLow.setText("Low");
        gatePolarityLow.setBorder(null);
        gatePolarityLow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                gatePolarityLowActionPerformed(evt);
            }
        });

        enableOscCirc.setText("Enable Oscillator Circuit");
        enableOscCirc.setBorder(null);
        enableOscCirc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableOscCircActionPerformed(evt);
            }
        });

        enableSyncInput.setText("Enable Synchronization ");
        enableSyncInput.setBorder(null);
        enableSyncInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableSyncInputActionPerformed(evt);
            }
        });

        externalFrequencyLabel.setText("External Freq.");
        externalFrequencyLabel.setEnabled(false);

        externalClockInput.setForeground(new Color(0, 153, 0));
        externalClockInput.setHorizontalAlignment(SwingConstants.CENTER);
        externalClockInput.setToolTipText("Enter the desired reload value as a hex number (ex. for 1 0x01) or as an integer");
        externalClockInput.setEnabled(false);
        externalClockInput.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                externalClockInputActionPerformed(evt);
            }
        });

        startTimer.setText("Enable Timer");
        startTimer.setToolTipText("Start Timer After Initialization");
        startTimer.setBorder(null);
        startTimer.setHorizontalAlignment(SwingConstants.TRAILING);
        startTimer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                startTimerActionPerformed(evt);
            }
        });

        // Horizontally, the panel has a left column for clock source, prescaler and the
        // synchronization, oscillator, single-pulse and toggle checkboxes. A right column holds
        // gate source, period, reload, external frequency and polarity, and Enable Gate spans the
        // top of both columns. Enable Timer sits on its own row.
        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(enableTimerGate)
                                                .addGroup(settingsLayout.createSequentialGroup()
                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(clockSourceLabel)
                                                                                .addComponent(prescalerLabel))
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(timerClockSource, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(timerPrescaler, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                                .addComponent(enableSyncInput)
                                                                .addComponent(enableOscCirc)
                                                                .addComponent(gateSinglePulseEnable)
                                                                .addComponent(gateToggleEnable))
                                                        .addGap(10, 10, 10)
                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                        .addComponent(gateSourceLabel)
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addComponent(gateSource, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(timerPeriodLabel)
                                                                                .addComponent(reloadValueLabel))
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(minTimerPeriod, GroupLayout.Alignment.TRAILING)
                                                                                .addComponent(lowerLimitLabel, GroupLayout.Alignment.TRAILING))
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(timerPeriodInput, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(reloadValueInput, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addComponent(maxTimerPeriod)
                                                                                .addComponent(upperLimitLabel)))
                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                                        .addComponent(gatePolarityLabel)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                        .addComponent(gatePolarityHigh))
                                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                                        .addComponent(externalFrequencyLabel)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                        .addComponent(externalClockInput, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)))
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(gatePolarityLow))))))
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(startTimer)))
                        .addContainerGap(48, Short.MAX_VALUE))
        );
        // Rows from the top: Enable Timer; clock source with reload value; prescaler with period;
        // synchronization with external frequency; oscillator; Enable Gate; gate source with
        // toggle; polarity with single pulse. BASELINE groups align the text within each row, and
        // the trailing gap lets extra height collect at the bottom.
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(startTimer)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(clockSourceLabel)
                                .addComponent(timerClockSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(reloadValueLabel)
                                .addComponent(reloadValueInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(upperLimitLabel)
                                .addComponent(lowerLimitLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(timerPeriodLabel)
                                .addComponent(minTimerPeriod)
                                .addComponent(timerPeriodInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(maxTimerPeriod)
                                .addComponent(prescalerLabel)
                                .addComponent(timerPrescaler, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(externalFrequencyLabel)
                                .addComponent(externalClockInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(enableSyncInput))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(enableOscCirc)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(enableTimerGate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(gateSourceLabel)
                                .addComponent(gateSource, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(gateToggleEnable))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(gatePolarityHigh)
                                        .addComponent(gatePolarityLow))
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(gatePolarityLabel)
                                        .addComponent(gateSinglePulseEnable)))
                        .addContainerGap(12, Short.MAX_VALUE))
        );

        timerInterrupt.setText("Enable Timer Interrupt");
        timerInterrupt.setBorder(null);
        timerInterrupt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                timerInterruptActionPerformed(evt);
            }
        });

        callbackRateLabel.setText("Callback Function Rate:");
        callbackRateLabel.setEnabled(false);
        callbackRateLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        // A column count of 1 keeps the field's own preferred width small; the outer layout fixes
        // it at 51 pixels.
        tickerFactor.setColumns(1);
        tickerFactor.setHorizontalAlignment(SwingConstants.CENTER);
        tickerFactor.setToolTipText("Enter the number of interrupts the callback function will be called");
        tickerFactor.setEnabled(false);
        tickerFactor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                tickerFactorActionPerformed(evt);
            }
        });

        callbackPeriodLabel.setText("x Timer Period = 0.0 ns");
        callbackPeriodLabel.setToolTipText("This is the Callback function period");
        callbackPeriodLabel.setEnabled(false);

        timerGateInterrupt.setText("Enable Timer Gate Interrupt");
        timerGateInterrupt.setBorder(null);
        timerGateInterrupt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                timerGateInterruptActionPerformed(evt);
            }
        });

        // The outer layout puts the settings panel full width on top. Ten pixels below is a row
        // with the timer interrupt checkbox, the callback rate label, the ticker field and the
        // period label, with the gate interrupt checkbox under the timer interrupt one.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(timerInterrupt)
                                .addComponent(timerGateInterrupt))
                        .addGap(47, 47, 47)
                        .addComponent(callbackRateLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tickerFactor, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(callbackPeriodLabel)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(timerInterrupt)
                                .addComponent(callbackRateLabel)
                                .addComponent(tickerFactor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(callbackPeriodLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(timerGateInterrupt)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void timerPrescalerItemStateChanged(ItemEvent evt) {
        // Only SELECTED is handled, because a change of selection also raises a DESELECTED event
        // for the old item, which would otherwise send a second event.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "TCKPS", timerPrescaler.getSelectedItem());
        }
    }

    /**
     * Fires the same high and low strings that displayCurrentInitializerSettings compares TGPOL
     * against.
     */
    private void gatePolarityHighActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "TGPOL", "high");
    }

    private void gatePolarityLowActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "TGPOL", "low");
    }

    private void reloadValueInputActionPerformed(ActionEvent evt) {
        // Enter runs the verifier directly, so Enter and focus loss take the same path. The result
        // is ignored, since the verifiers always return true; the same holds for the other field
        // handlers below.
        reloadValueInput.getInputVerifier().verify(reloadValueInput);
    }

    private void timerPeriodInputActionPerformed(ActionEvent evt) {
        timerPeriodInput.getInputVerifier().verify(timerPeriodInput);
    }

    private void externalClockInputActionPerformed(ActionEvent evt) {
        externalClockInput.getInputVerifier().verify(externalClockInput);
    }

    private void gateSinglePulseEnableActionPerformed(ActionEvent evt) {
        // Checkbox state is sent as enabled or disabled, the strings that
        // displayCurrentInitializerSettings reads back for TGSPM, TGTM, TMRGE, TOSCEN and
        // timerstart.
        if (gateSinglePulseEnable.isSelected()) {
            fireViewerEvent("setting", "TGSPM", "enabled");
        } else {
            fireViewerEvent("setting", "TGSPM", "disabled");
        }
    }

    private void gateToggleEnableActionPerformed(ActionEvent evt) {
        if (gateToggleEnable.isSelected()) {
            fireViewerEvent("setting", "TGTM", "enabled");
        } else {
            fireViewerEvent("setting", "TGTM", "disabled");
        }
    }

    private void timerInterruptActionPerformed(ActionEvent evt) {
        // Interrupt choices are sent as Boolean values, unlike the string values the other
        // checkboxes send; TMRGI below does the same.
        fireViewerEvent("setting", "interrupt", timerInterrupt.isSelected());
    }

    private void tickerFactorActionPerformed(ActionEvent evt) {
        tickerFactor.getInputVerifier().verify(tickerFactor);
    }

    /**
     * Sends the selected clock source item. The LFINTOSC period view is set by setLFINTOSC, which
     * this handler does not call.
     */
    private void timerClockSourceItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "TMRCS", timerClockSource.getSelectedItem());
        }
    }

    private void enableTimerGateActionPerformed(ActionEvent evt) {
        // Only reports the new TMRGE value. The gate detail widgets are enabled or greyed by
        // setGateSettings, which only displayCurrentInitializerSettings calls.
        fireViewerEvent("setting", "TMRGE", enableTimerGate.isSelected() ? "enabled" : "disabled");
    }

    private void enableSyncInputActionPerformed(ActionEvent evt) {
        // nTSYNC uses synchronize and do_not_synchronize rather than enabled and disabled, and the
        // display compares against synchronize.
        fireViewerEvent("setting", "nTSYNC", enableSyncInput.isSelected() ? "synchronize" : "do_not_synchronize");
    }

    private void enableOscCircActionPerformed(ActionEvent evt) {
        // Can run only while enableOscCirc exists, because the constructor removes the checkbox
        // and nulls the field for timers without the option.
        fireViewerEvent("setting", "TOSCEN", enableOscCirc.isSelected() ? "enabled" : "disabled");
    }

    private void gateSourceItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "TGSS", gateSource.getSelectedItem());
        }
    }

    private void timerGateInterruptActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "TMRGI", timerGateInterrupt.isSelected());
    }

    private void startTimerActionPerformed(ActionEvent evt) {
        // Sends enabled or disabled, matching the start argument that
        // displayCurrentInitializerSettings checks for the exact string enabled.
        fireViewerEvent("setting", "timerstart", startTimer.isSelected() ? "enabled" : "disabled");
    }

    /**
     * Controls visibility only; the enabled state of the gate details comes from setGateSettings.
     * enableOscCirc and the external frequency widgets are not affected.
     */
    private void enableGateComponents(boolean hasGate) {
        enableTimerGate.setVisible(hasGate);
        gateToggleEnable.setVisible(hasGate);
        gatePolarityHigh.setVisible(hasGate);
        gatePolarityLow.setVisible(hasGate);
        gateSource.setVisible(hasGate);
        gatePolarityLabel.setVisible(hasGate);
        gateSourceLabel.setVisible(hasGate);
        gateSinglePulseEnable.setVisible(hasGate);
        timerGateInterrupt.setVisible(hasGate);
    }
}
