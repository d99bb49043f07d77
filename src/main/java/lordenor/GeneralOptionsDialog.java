/*
 * Lets the user view and change the program's general MIDI settings in a modal dialog with three
 * tabs. The constructor copies LordeNor.settings into the controls, and only the OK handler writes
 * them back. The dialog itself listens to its controls, and actionPerformed, stateChanged,
 * propertyChange, keyReleased and the component callbacks each dispatch on the event source. Each
 * device combo is paired with a vector whose indices match its items, including a "none" slot for
 * MIDI-In and an "[inactive]" slot for a stored device that is no longer present. The
 * suppressUpdates counter makes handlers ignore the events fired while those lists are refilled.
 * Showing the line-in tab starts a ConductWorker that watches a switch on the audio input, hiding
 * the tab shuts it down, and the option-set tab edits a PresetList through a JList whose row i
 * stands for set i - 1.
 */
package lordenor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog for the general program options: history, MIDI devices,
 * transposition, the switch at the audio line-in and the conducting option sets.
 */
public final class GeneralOptionsDialog extends JDialog 
    implements ActionListener, ComponentListener, KeyListener, 
               PropertyChangeListener, ChangeListener {

    /**
     * Only the OK handler sets this, to true, after it has written the controls back into
     * LordeNor.settings. Nothing in this class resets it, and Cancel leaves it as it was.
     */
    boolean changed = false;
    
    /**
     * A counter rather than a flag, so raises can nest. applySettings, refreshAllDevices, the
     * lineInComboBox branch and the line-in componentShown branch each raise and lower it within
     * the same method. While it is above zero, the combo, checkbox and tab handlers skip
     * restarting the worker, and the MIDI combo handlers also leave the error label alone.
     */
    private int suppressUpdates = 0;

    /**
     * Indices in this vector match the indices of midiInComboBox, because populateMidiInDevices
     * inserts a null at 0 for the "none" item and, when shown, the inactive entry at 1.
     */
    private Vector midiInDevices;
    /**
     * Indices match midiOutComboBox. MIDI receivers come first, then mixers from index firstMixerIndex
     * on; an inactive entry, when shown, sits at 0.
     */
    private Vector midiOutDevices;
    /**
     * Indices match lineInComboBox. It holds only mixers that pass the capture-line test in
     * populateLineInDevices, plus the stored but missing device inserted at 0 when it is shown as
     * inactive. There is no "none" slot, so "no selection" is index -1 in the combo.
     */
    private Vector lineInDevices;

    /**
     * Mixer for the chosen line-in device, or null when the stored device was not found or the
     * selected entry yields no mixer info. It is reset and set by populateLineInDevices, and the
     * lineInComboBox handler sets it again just before it starts a new worker.
     */
    public Mixer lineMixer;
    
    /**
     * The running ConductWorker for the line-in tab, or null. startWorker(true) shuts the previous
     * worker down before creating its replacement. Hiding the line-in tab shuts it down and nulls
     * this field, unless suppressUpdates is raised.
     */
    public ConductWorker worker;
    /**
     * Set to true by each startWorker call that gets past worker creation. updateLineInState XORs
     * it with lineInPositiveCheckBox to pick the On or Off label, so the checkbox swaps how the
     * same value is displayed.
     */
    boolean lineInReady;
    /**
     * The threshold percent scaled to 0..127 with integer division. For example, 30 % gives
     * 30*127/100 = 3810/100 = 38, and 99 % gives 125. startWorker recomputes it from the spinner,
     * and applySettings recomputes it from the stored percent.
     */
    int thresholdValue;
    
    String increaseThresholdText = AppUtil.localize("Increase_the_threshold");
    String reduceSamplingRateText = AppUtil.localize("Reduce_the_sampling_rate");
    String increaseSamplingRateText = AppUtil.localize("Increase_the_sampling_rate");
    String reduceThresholdText = AppUtil.localize("Reduce_the_threshold");
    String changeThresholdText = AppUtil.localize("Change_the_threshold");
    String toSeparator = AppUtil.localize("_to_");
    
    /**
     * The two texts that updateLineInState writes into lineInStateField, localized once when the
     * dialog is built.
     */
    private String onLabel = AppUtil.localize("On");
    private String offLabel = AppUtil.localize("Off");
    
    /**
     * The conducting option sets edited on the third tab. Copy and Delete change this list at
     * once, but it is persisted only by the save() call in the OK handler.
     */
    PresetList optionSets = new PresetList(null, "");
    /**
     * Every JList built by refreshOptionList wraps this one model, so rebuilding the list view
     * keeps the same contents source.
     */
    private OptionListModel listModel = new OptionListModel(this);
    /**
     * Replaced, not reused, by each refreshOptionList call. Rows are offset by one from
     * optionSets: row i is passed as i - 1 to add, remove and edit, so row 0 maps to -1.
     */
    private JList optionList;

    /**
     * True only while newNameField holds a trimmed, non-empty name that optionSets reports as
     * free. It is recomputed on every key release in that field and cleared after each Copy
     * attempt, so Copy stays disabled until a name is typed again.
     */
    private boolean canAddOption = false;
    /**
     * True when a stored MIDI-In device was not found. The combo then has an "[inactive]" item at
     * 1, which starts out selected, and midiInDevices holds that stored entry at 1.
     */
    private boolean inactiveMidiInShown;
    /**
     * True when a stored MIDI-Out device was not found. Its "[inactive]" item then sits at index 0
     * of the combo and of midiOutDevices, and isPrimitiveMixer checks this flag before it trusts
     * inactiveMidiOutIsMixer.
     */
    private boolean inactiveMidiOutShown;
    /**
     * Tells isPrimitiveMixer whether an inactive entry at index 0 of midiOutComboBox stands for a
     * mixer, since firstMixerIndex is increased to cover that entry.
     */
    private boolean inactiveMidiOutIsMixer;
    /**
     * Boundary in midiOutDevices: entries below it are MIDI devices, entries from it on are mixers
     * used as primitive MIDI-Out devices.
     */
    private int firstMixerIndex;
    /**
     * True when a stored line-in device was not found. The combo then shows it at 0 as inactive,
     * and lineInDevices holds it at 0.
     */
    private boolean inactiveLineInShown;
    
    private JPanel optionButtonPanel;
    private JPanel optionSetsPanel;
    private JScrollPane optionSetsScrollPane;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JTextField changeCountField;
    private JButton copyButton;
    private JButton deleteButton;
    private JButton devicesButton;
    private JButton editButton;
    private JCheckBox excludeChannel10CheckBox;
    private JPanel generalPanel;
    private JButton helpButton;
    private JButton transpositionHelpButton;
    private JSpinner historySizeSpinner;
    /**
     * The hit, maximum-hit and noise readouts are package-private, while most controls here are
     * private. Within this class they are only blanked, by startWorker.
     */
    JTextField hitCountDetailField;
    JTextField hitCountField;
    private JLabel stateLabel;
    private JLabel maxHitPercentLabel;
    private JLabel noisePercentLabel;
    private JLabel switchTestLabel;
    private JLabel newNameLabel;
    private JLabel samplingRateHintLabel;
    private JLabel rememberFilesLabel;
    private JLabel minimalVelocityLabel;
    private JLabel thresholdHintLabel;
    private JLabel hitCountLabel;
    private JLabel lineInHeaderLabel;
    private JLabel midiOutNameLabel;
    private JLabel midiInNameLabel;
    private JLabel lineInDeviceLabel;
    private JLabel changeCountLabel;
    private JLabel thresholdPercentLabel;
    private JLabel samplingRateLabel;
    private JPanel generalBottomFiller;
    private JPanel optionSpacerLeft;
    private JPanel optionSpacerRight;
    private JPanel bottomSpacerRight;
    private JPanel transpositionPanel;
    private JPanel transpositionSpacer;
    private JPanel midiOutPanel;
    private JPanel midiInPanel;
    private JPanel timingPanel;
    private JPanel waitPanel;
    private JPanel minimumNotePanel;
    private JPanel historyPanel;
    private JPanel generalTopFiller;
    private JPanel lineInSpacer;
    private JPanel generalMiddleFiller;
    private JPanel samplingRatePanel;
    private JPanel thresholdPanel;
    private JPanel bottomSpacer;
    private JPanel bottomSpacerLeft;
    private JSeparator bottomSeparator;
    private JLabel waitPercentLabel;
    private JSpinner waitPercentSpinner;
    private JPanel mainPanel;
    JTextField maxHitPercentDetailField;
    JTextField maxHitPercentField;
    JTextField noisePercentDetailField;
    JTextField noisePercentField;
    private JLabel maximumLabel;
    private JSpinner maxTranspositionSpinner;
    private JComboBox lineInComboBox;
    private JPanel lineInPanel;
    /**
     * Package-private like the readouts. Within this class it is read by updateLineInState and by
     * the OK handler, and set from settings.lineInPositive.
     */
    JCheckBox lineInPositiveCheckBox;
    private JComboBox midiInComboBox;
    private JComboBox midiOutComboBox;
    private JLabel minimumLabel;
    private JSpinner minTranspositionSpinner;
    private JSpinner minimalVelocitySpinner;
    private JTextField newNameField;
    private JCheckBox reloadLastFileCheckBox;
    private JLabel minimumNotePercentLabel;
    private JSpinner minimumNotePercentSpinner;
    private JButton okButton;
    private JCheckBox softNotesCheckBox;
    /**
     * Its value comes from settings.samplingRate in applySettings and is read back with a Float
     * cast on OK. A committed edit fires the "value" property change, which restarts the worker.
     */
    JFormattedTextField samplingRateField;
    private JTextField lineInStateDetailField;
    private JTextField lineInStateField;
    /**
     * When no error is shown it holds a single space rather than empty text, so the label keeps
     * one line of height and the dialog layout does not jump when an error appears.
     */
    private JLabel errorLabel;
    private JTabbedPane tabbedPane;
    private JButton testResponseButton;
    private JSpinner thresholdSpinner;
    private JCheckBox rpnTranspositionCheckBox;
    
    /**
     * Mirrors whether errorLabel currently shows a message, so setError can skip re-blanking a
     * label that is already blank.
     */
    private boolean errorShown = false;

    public Runnable updateTask = new UpdateTask(this);
    public Runnable resetTask = new ResetTask(this);
    public Runnable closeTask = new CloseTask(this);
    
    /**
     * changeCount is reset to 0 by startWorker and written into changeCountField by
     * updateLineInState.
     */
    int changeCount;
    int pendingNoteCount;
    int noteOnCount;
    int noteOffCount;
    int sustainCount;
    int resetCount;

    /**
     * Builds every control, lays them out, then loads the settings and places the window. Passing
     * true to super makes the dialog modal, so a caller's setVisible(true) blocks until OK or
     * Cancel hides it.
     */
    public GeneralOptionsDialog(Frame owner) {
        super(owner, true);
        mainPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        generalPanel = new JPanel();
        generalBottomFiller = new JPanel();
        generalTopFiller = new JPanel();
        generalMiddleFiller = new JPanel();
        transpositionPanel = new JPanel();
        rpnTranspositionCheckBox = new JCheckBox();
        excludeChannel10CheckBox = new JCheckBox();
        maxTranspositionSpinner = new JSpinner();
        minTranspositionSpinner = new JSpinner();
        maximumLabel = new JLabel();
        minimumLabel = new JLabel();
        transpositionSpacer = new JPanel();
        transpositionHelpButton = new JButton();
        midiOutPanel = new JPanel();
        midiOutNameLabel = new JLabel();
        midiOutComboBox = new JComboBox();
        testResponseButton = new JButton();
        softNotesCheckBox = new JCheckBox();
        midiInPanel = new JPanel();
        midiInNameLabel = new JLabel();
        midiInComboBox = new JComboBox();
        minimalVelocityLabel = new JLabel();
        minimalVelocitySpinner = new JSpinner();
        historyPanel = new JPanel();
        historySizeSpinner = new JSpinner();
        reloadLastFileCheckBox = new JCheckBox();
        rememberFilesLabel = new JLabel();
        timingPanel = new JPanel();
        waitPanel = new JPanel();
        waitPercentSpinner = new JSpinner();
        waitPercentLabel = new JLabel();
        minimumNotePanel = new JPanel();
        minimumNotePercentSpinner = new JSpinner();
        minimumNotePercentLabel = new JLabel();
        lineInPanel = new JPanel();
        lineInHeaderLabel = new JLabel();
        lineInComboBox = new JComboBox();
        lineInDeviceLabel = new JLabel();
        lineInPositiveCheckBox = new JCheckBox();
        thresholdPercentLabel = new JLabel();
        samplingRateLabel = new JLabel();
        lineInStateField = new JTextField();
        stateLabel = new JLabel();
        lineInStateDetailField = new JTextField();
        hitCountLabel = new JLabel();
        maxHitPercentLabel = new JLabel();
        noisePercentLabel = new JLabel();
        hitCountField = new JTextField();
        maxHitPercentField = new JTextField();
        noisePercentField = new JTextField();
        hitCountDetailField = new JTextField();
        maxHitPercentDetailField = new JTextField();
        noisePercentDetailField = new JTextField();
        lineInSpacer = new JPanel();
        switchTestLabel = new JLabel();
        samplingRatePanel = new JPanel();
        samplingRateField = new JFormattedTextField();
        samplingRateHintLabel = new JLabel();
        thresholdPanel = new JPanel();
        thresholdHintLabel = new JLabel();
        thresholdSpinner = new JSpinner();
        changeCountField = new JTextField();
        changeCountLabel = new JLabel();
        optionSetsPanel = new JPanel();
        optionSetsScrollPane = new JScrollPane();
        optionButtonPanel = new JPanel();
        copyButton = new JButton();
        deleteButton = new JButton();
        optionSpacerLeft = new JPanel();
        optionSpacerRight = new JPanel();
        editButton = new JButton();
        newNameLabel = new JLabel();
        newNameField = new JTextField();
        buttonPanel = new JPanel();
        bottomSpacer = new JPanel();
        okButton = new JButton();
        helpButton = new JButton();
        cancelButton = new JButton();
        bottomSpacerLeft = new JPanel();
        devicesButton = new JButton();
        bottomSpacerRight = new JPanel();
        errorLabel = new JLabel();
        bottomSeparator = new JSeparator();

        setTitle(LordeNor.messages.getString("LordeNor_-_General_Options"));
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createEmptyBorder(11, 11, 5, 12));
        mainPanel.setLayout(new GridBagLayout());

        // JTabbedPane shows and hides tab components as tabs are selected. For this panel,
        // componentShown only clears the error label.
        generalPanel.addComponentListener(this);
        generalPanel.setLayout(new GridBagLayout());

        // Row numbers on this panel are sparse, and only their order matters, because
        // GridBagLayout gives empty rows no height. The order is: history 0, top filler 9,
        // MIDI-Out 10, MIDI-In 20, middle filler 30, transposition 40, bottom filler 50, timing
        // 70. The three fillers each have weighty 1.0, so extra height is split among them instead
        // of stretching the titled panels.
        GridBagConstraints generalBottomFillerConstraints;
        generalBottomFillerConstraints = new GridBagConstraints();
        generalBottomFillerConstraints.gridx = 0;
        generalBottomFillerConstraints.gridy = 50;
        generalBottomFillerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalBottomFillerConstraints.weighty = 1.0;
        generalPanel.add(generalBottomFiller, generalBottomFillerConstraints);

        GridBagConstraints generalTopFillerConstraints;
        generalTopFillerConstraints = new GridBagConstraints();
        generalTopFillerConstraints.gridx = 0;
        generalTopFillerConstraints.gridy = 9;
        generalTopFillerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalTopFillerConstraints.weighty = 1.0;
        generalPanel.add(generalTopFiller, generalTopFillerConstraints);

        GridBagConstraints generalMiddleFillerConstraints;
        generalMiddleFillerConstraints = new GridBagConstraints();
        generalMiddleFillerConstraints.gridx = 0;
        generalMiddleFillerConstraints.gridy = 30;
        generalMiddleFillerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalMiddleFillerConstraints.weighty = 1.0;
        generalPanel.add(generalMiddleFiller, generalMiddleFillerConstraints);

        // Row 0 has the RPN checkbox spanning columns 0 to 80 and the help button at column 100.
        // Row 10 has a weighted spacer at 0, the minimum label at 50, its spinner at 60, the
        // maximum label at 70, its spinner at 80 and the channel-10 checkbox at 100, so the spacer
        // pushes the range controls to the right edge.
        transpositionPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Transposition_method")));
        transpositionPanel.setLayout(new GridBagLayout());

        rpnTranspositionCheckBox.setText(LordeNor.messages.getString("Transposition_by_MIDI_command_(RPN)"));
        // A toggle calls updateTranspositionEnabled, so the range spinners and the channel-10
        // option follow this checkbox while the dialog is open.
        rpnTranspositionCheckBox.addActionListener(this);

        GridBagConstraints rpnTranspositionCheckBoxConstraints;
        rpnTranspositionCheckBoxConstraints = new GridBagConstraints();
        rpnTranspositionCheckBoxConstraints.gridx = 0;
        rpnTranspositionCheckBoxConstraints.gridy = 0;
        rpnTranspositionCheckBoxConstraints.gridwidth = 81;
        rpnTranspositionCheckBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
        rpnTranspositionCheckBoxConstraints.anchor = GridBagConstraints.WEST;
        rpnTranspositionCheckBoxConstraints.weightx = 1.0;
        rpnTranspositionCheckBoxConstraints.insets = new Insets(0, 5, 5, 5);
        transpositionPanel.add(rpnTranspositionCheckBox, rpnTranspositionCheckBoxConstraints);

        excludeChannel10CheckBox.setText(LordeNor.messages.getString("Exclude_channel_10"));
        GridBagConstraints excludeChannel10CheckBoxConstraints;
        excludeChannel10CheckBoxConstraints = new GridBagConstraints();
        excludeChannel10CheckBoxConstraints.gridx = 100;
        excludeChannel10CheckBoxConstraints.gridy = 10;
        excludeChannel10CheckBoxConstraints.anchor = GridBagConstraints.EAST;
        excludeChannel10CheckBoxConstraints.insets = new Insets(0, 0, 5, 5);
        transpositionPanel.add(excludeChannel10CheckBox, excludeChannel10CheckBoxConstraints);

        maxTranspositionSpinner.setToolTipText(LordeNor.messages.getString("MIDI_key_pressures_below_this_velocity_(0_to_126)_will_not_conduct"));
        // stateChanged clamps this spinner to 1..63, because its default integer model has no
        // bounds of its own.
        maxTranspositionSpinner.addChangeListener(this);

        GridBagConstraints maxTranspositionSpinnerConstraints;
        maxTranspositionSpinnerConstraints = new GridBagConstraints();
        maxTranspositionSpinnerConstraints.gridx = 80;
        maxTranspositionSpinnerConstraints.gridy = 10;
        maxTranspositionSpinnerConstraints.anchor = GridBagConstraints.EAST;
        maxTranspositionSpinnerConstraints.insets = new Insets(0, 0, 5, 10);
        transpositionPanel.add(maxTranspositionSpinner, maxTranspositionSpinnerConstraints);

        minTranspositionSpinner.setToolTipText(LordeNor.messages.getString("MIDI_key_pressures_below_this_velocity_(0_to_126)_will_not_conduct"));
        // stateChanged clamps this spinner to -64..-1, so the minimum transposition stays strictly
        // below zero.
        minTranspositionSpinner.addChangeListener(this);

        GridBagConstraints minTranspositionSpinnerConstraints;
        minTranspositionSpinnerConstraints = new GridBagConstraints();
        minTranspositionSpinnerConstraints.gridx = 60;
        minTranspositionSpinnerConstraints.gridy = 10;
        minTranspositionSpinnerConstraints.anchor = GridBagConstraints.EAST;
        minTranspositionSpinnerConstraints.insets = new Insets(0, 0, 5, 0);
        transpositionPanel.add(minTranspositionSpinner, minTranspositionSpinnerConstraints);

        maximumLabel.setText(LordeNor.messages.getString("maximum"));
        GridBagConstraints maximumLabelConstraints;
        maximumLabelConstraints = new GridBagConstraints();
        maximumLabelConstraints.gridx = 70;
        maximumLabelConstraints.gridy = 10;
        maximumLabelConstraints.anchor = GridBagConstraints.WEST;
        maximumLabelConstraints.insets = new Insets(0, 10, 5, 5);
        transpositionPanel.add(maximumLabel, maximumLabelConstraints);

        minimumLabel.setText(LordeNor.messages.getString("minimum"));
        GridBagConstraints minimumLabelConstraints;
        minimumLabelConstraints = new GridBagConstraints();
        minimumLabelConstraints.gridx = 50;
        minimumLabelConstraints.gridy = 10;
        minimumLabelConstraints.anchor = GridBagConstraints.WEST;
        minimumLabelConstraints.insets = new Insets(0, 5, 5, 5);
        transpositionPanel.add(minimumLabel, minimumLabelConstraints);

        GridBagConstraints transpositionSpacerConstraints;
        transpositionSpacerConstraints = new GridBagConstraints();
        transpositionSpacerConstraints.gridx = 0;
        transpositionSpacerConstraints.gridy = 10;
        transpositionSpacerConstraints.weightx = 1.0;
        transpositionPanel.add(transpositionSpacer, transpositionSpacerConstraints);

        transpositionHelpButton.setText(LordeNor.messages.getString("Help"));
        transpositionHelpButton.addActionListener(this);

        GridBagConstraints transpositionHelpButtonConstraints;
        transpositionHelpButtonConstraints = new GridBagConstraints();
        transpositionHelpButtonConstraints.gridx = 100;
        transpositionHelpButtonConstraints.gridy = 0;
        transpositionHelpButtonConstraints.anchor = GridBagConstraints.EAST;
        transpositionHelpButtonConstraints.insets = new Insets(0, 0, 0, 5);
        transpositionPanel.add(transpositionHelpButton, transpositionHelpButtonConstraints);

        GridBagConstraints transpositionPanelConstraints;
        transpositionPanelConstraints = new GridBagConstraints();
        transpositionPanelConstraints.gridx = 0;
        transpositionPanelConstraints.gridy = 40;
        transpositionPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        transpositionPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        transpositionPanelConstraints.weightx = 1.0;
        transpositionPanelConstraints.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(transpositionPanel, transpositionPanelConstraints);

        midiOutPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("MIDI-Out_device")));
        midiOutPanel.setLayout(new GridBagLayout());

        midiOutNameLabel.setText(LordeNor.messages.getString("Name"));
        GridBagConstraints midiOutNameLabelConstraints;
        midiOutNameLabelConstraints = new GridBagConstraints();
        midiOutNameLabelConstraints.gridx = 0;
        midiOutNameLabelConstraints.gridy = 10;
        midiOutNameLabelConstraints.anchor = GridBagConstraints.WEST;
        midiOutNameLabelConstraints.insets = new Insets(3, 5, 0, 5);
        midiOutPanel.add(midiOutNameLabel, midiOutNameLabelConstraints);

        // Its action events, including those fired while the list is refilled, only clear the
        // error, and only when suppressUpdates is not raised. The selection itself is read only by
        // the test button and by OK.
        midiOutComboBox.addActionListener(this);

        GridBagConstraints midiOutComboBoxConstraints;
        midiOutComboBoxConstraints = new GridBagConstraints();
        midiOutComboBoxConstraints.gridx = 10;
        midiOutComboBoxConstraints.gridy = 10;
        midiOutComboBoxConstraints.gridwidth = GridBagConstraints.REMAINDER;
        midiOutComboBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
        midiOutComboBoxConstraints.weightx = 1.0;
        midiOutComboBoxConstraints.insets = new Insets(3, 0, 0, 5);
        midiOutPanel.add(midiOutComboBox, midiOutComboBoxConstraints);

        testResponseButton.setText(LordeNor.messages.getString("Test_response"));
        // Opens the selected MIDI-Out device, with the optional MIDI-In device, through
        // LordeNor.midiRouter, and runs a modal KeyHandler test before closing them again.
        testResponseButton.addActionListener(this);

        GridBagConstraints testResponseButtonConstraints;
        testResponseButtonConstraints = new GridBagConstraints();
        testResponseButtonConstraints.gridx = 20;
        testResponseButtonConstraints.gridy = 15;
        testResponseButtonConstraints.anchor = GridBagConstraints.EAST;
        testResponseButtonConstraints.insets = new Insets(5, 0, 5, 5);
        midiOutPanel.add(testResponseButton, testResponseButtonConstraints);

        // It has no listener; its state is taken from settings.softNotes on load and written back
        // only on OK.
        softNotesCheckBox.setText(LordeNor.messages.getString("Send_some_soft_notes_at_*start* function"));
        softNotesCheckBox.setToolTipText(LordeNor.messages.getString("May_improve_the_response_of_the_midi-out_device"));
        GridBagConstraints softNotesCheckBoxConstraints;
        softNotesCheckBoxConstraints = new GridBagConstraints();
        softNotesCheckBoxConstraints.gridx = 0;
        softNotesCheckBoxConstraints.gridy = 15;
        softNotesCheckBoxConstraints.gridwidth = 11;
        softNotesCheckBoxConstraints.anchor = GridBagConstraints.WEST;
        softNotesCheckBoxConstraints.insets = new Insets(5, 5, 5, 0);
        midiOutPanel.add(softNotesCheckBox, softNotesCheckBoxConstraints);

        GridBagConstraints midiOutPanelConstraints;
        midiOutPanelConstraints = new GridBagConstraints();
        midiOutPanelConstraints.gridx = 0;
        midiOutPanelConstraints.gridy = 10;
        midiOutPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        midiOutPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        midiOutPanelConstraints.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(midiOutPanel, midiOutPanelConstraints);

        midiInPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("MIDI-In_device")));
        midiInPanel.setLayout(new GridBagLayout());

        midiInNameLabel.setText(LordeNor.messages.getString("Name"));
        midiInNameLabel.setToolTipText(LordeNor.messages.getString("For_conducting_with_MIDI_keys"));
        GridBagConstraints midiInNameLabelConstraints;
        midiInNameLabelConstraints = new GridBagConstraints();
        midiInNameLabelConstraints.gridx = 0;
        midiInNameLabelConstraints.gridy = 20;
        midiInNameLabelConstraints.anchor = GridBagConstraints.WEST;
        midiInNameLabelConstraints.insets = new Insets(3, 5, 5, 5);
        midiInPanel.add(midiInNameLabel, midiInNameLabelConstraints);

        midiInComboBox.setToolTipText(LordeNor.messages.getString("For_conducting_with_MIDI_keys"));
        // Like the MIDI-Out combo, its events only clear the error, and only when suppressUpdates
        // is not raised.
        midiInComboBox.addActionListener(this);

        GridBagConstraints midiInComboBoxConstraints;
        midiInComboBoxConstraints = new GridBagConstraints();
        midiInComboBoxConstraints.gridx = 10;
        midiInComboBoxConstraints.gridy = 20;
        midiInComboBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
        midiInComboBoxConstraints.weightx = 1.0;
        midiInComboBoxConstraints.insets = new Insets(3, 0, 5, 5);
        midiInPanel.add(midiInComboBox, midiInComboBoxConstraints);

        minimalVelocityLabel.setText(LordeNor.messages.getString("Minimal_Velocity"));
        GridBagConstraints minimalVelocityLabelConstraints;
        minimalVelocityLabelConstraints = new GridBagConstraints();
        minimalVelocityLabelConstraints.gridx = 20;
        minimalVelocityLabelConstraints.gridy = 20;
        minimalVelocityLabelConstraints.anchor = GridBagConstraints.WEST;
        minimalVelocityLabelConstraints.insets = new Insets(3, 0, 5, 5);
        midiInPanel.add(minimalVelocityLabel, minimalVelocityLabelConstraints);

        minimalVelocitySpinner.setToolTipText(LordeNor.messages.getString("MIDI_key_pressures_below_this_velocity_(0_to_126)_will_not_conduct"));
        // stateChanged clamps this spinner to 0..126.
        minimalVelocitySpinner.addChangeListener(this);

        GridBagConstraints minimalVelocitySpinnerConstraints;
        minimalVelocitySpinnerConstraints = new GridBagConstraints();
        minimalVelocitySpinnerConstraints.gridx = 30;
        minimalVelocitySpinnerConstraints.gridy = 20;
        minimalVelocitySpinnerConstraints.anchor = GridBagConstraints.WEST;
        minimalVelocitySpinnerConstraints.insets = new Insets(3, 0, 5, 5);
        midiInPanel.add(minimalVelocitySpinner, minimalVelocitySpinnerConstraints);

        GridBagConstraints midiInPanelConstraints;
        midiInPanelConstraints = new GridBagConstraints();
        midiInPanelConstraints.gridx = 0;
        midiInPanelConstraints.gridy = 20;
        midiInPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        midiInPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        midiInPanelConstraints.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(midiInPanel, midiInPanelConstraints);

        historyPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("History")));
        historyPanel.setLayout(new GridBagLayout());

        historySizeSpinner.setToolTipText(LordeNor.messages.getString("Maximal_number_of_MIDI_file_names_to_remember_for_*Open*_menu"));
        // stateChanged clamps this spinner to 0..40.
        historySizeSpinner.addChangeListener(this);

        GridBagConstraints historySizeSpinnerConstraints;
        historySizeSpinnerConstraints = new GridBagConstraints();
        historySizeSpinnerConstraints.gridx = 10;
        historySizeSpinnerConstraints.gridy = 7;
        historySizeSpinnerConstraints.anchor = GridBagConstraints.WEST;
        historySizeSpinnerConstraints.insets = new Insets(0, 0, 5, 10);
        historyPanel.add(historySizeSpinner, historySizeSpinnerConstraints);

        reloadLastFileCheckBox.setText(LordeNor.messages.getString("Reload_the_last_MIDI_file_when_starting_the_program_next_time"));
        GridBagConstraints reloadLastFileCheckBoxConstraints;
        reloadLastFileCheckBoxConstraints = new GridBagConstraints();
        reloadLastFileCheckBoxConstraints.gridx = 0;
        reloadLastFileCheckBoxConstraints.gridy = 5;
        reloadLastFileCheckBoxConstraints.gridwidth = GridBagConstraints.REMAINDER;
        reloadLastFileCheckBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
        reloadLastFileCheckBoxConstraints.anchor = GridBagConstraints.WEST;
        reloadLastFileCheckBoxConstraints.weightx = 1.0;
        reloadLastFileCheckBoxConstraints.insets = new Insets(0, 5, 5, 5);
        historyPanel.add(reloadLastFileCheckBox, reloadLastFileCheckBoxConstraints);

        rememberFilesLabel.setText(LordeNor.messages.getString("Remember_opened_files"));
        GridBagConstraints rememberFilesLabelConstraints;
        rememberFilesLabelConstraints = new GridBagConstraints();
        rememberFilesLabelConstraints.gridx = 0;
        rememberFilesLabelConstraints.gridy = 7;
        rememberFilesLabelConstraints.anchor = GridBagConstraints.WEST;
        rememberFilesLabelConstraints.insets = new Insets(0, 5, 5, 5);
        historyPanel.add(rememberFilesLabel, rememberFilesLabelConstraints);

        GridBagConstraints historyPanelConstraints;
        historyPanelConstraints = new GridBagConstraints();
        historyPanelConstraints.gridx = 0;
        historyPanelConstraints.gridy = 0;
        historyPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        historyPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        historyPanelConstraints.weightx = 1.0;
        historyPanelConstraints.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(historyPanel, historyPanelConstraints);

        // The wait and next-note panels share row 70 at columns 0 and 10 with equal weightx, so
        // they split the spare width. applySettings gives both spinners double-valued models.
        timingPanel.setLayout(new GridBagLayout());

        waitPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Wait_before_the_conducting_target")));
        waitPanel.setLayout(new GridBagLayout());

        GridBagConstraints waitPercentSpinnerConstraints;
        waitPercentSpinnerConstraints = new GridBagConstraints();
        waitPercentSpinnerConstraints.gridx = 0;
        waitPercentSpinnerConstraints.gridy = 10;
        waitPercentSpinnerConstraints.anchor = GridBagConstraints.WEST;
        waitPercentSpinnerConstraints.insets = new Insets(3, 5, 5, 0);
        waitPanel.add(waitPercentSpinner, waitPercentSpinnerConstraints);

        waitPercentLabel.setText(LordeNor.messages.getString("percent_of_a_quarter_note"));
        GridBagConstraints waitPercentLabelConstraints;
        waitPercentLabelConstraints = new GridBagConstraints();
        waitPercentLabelConstraints.gridx = 10;
        waitPercentLabelConstraints.gridy = 10;
        waitPercentLabelConstraints.anchor = GridBagConstraints.WEST;
        waitPercentLabelConstraints.insets = new Insets(3, 5, 5, 5);
        waitPanel.add(waitPercentLabel, waitPercentLabelConstraints);

        GridBagConstraints waitPanelConstraints;
        waitPanelConstraints = new GridBagConstraints();
        waitPanelConstraints.gridx = 0;
        waitPanelConstraints.gridy = 70;
        waitPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        waitPanelConstraints.weightx = 1.0;
        waitPanelConstraints.insets = new Insets(0, 0, 0, 3);
        timingPanel.add(waitPanel, waitPanelConstraints);

        minimumNotePanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Minimum_for_*next_note*")));
        minimumNotePanel.setLayout(new GridBagLayout());

        GridBagConstraints minimumNotePercentSpinnerConstraints;
        minimumNotePercentSpinnerConstraints = new GridBagConstraints();
        minimumNotePercentSpinnerConstraints.gridx = 0;
        minimumNotePercentSpinnerConstraints.gridy = 10;
        minimumNotePercentSpinnerConstraints.anchor = GridBagConstraints.WEST;
        minimumNotePercentSpinnerConstraints.insets = new Insets(3, 5, 5, 0);
        minimumNotePanel.add(minimumNotePercentSpinner, minimumNotePercentSpinnerConstraints);

        minimumNotePercentLabel.setText(LordeNor.messages.getString("percent_of_a_quarter_note"));
        GridBagConstraints minimumNotePercentLabelConstraints;
        minimumNotePercentLabelConstraints = new GridBagConstraints();
        minimumNotePercentLabelConstraints.gridx = 10;
        minimumNotePercentLabelConstraints.gridy = 10;
        minimumNotePercentLabelConstraints.anchor = GridBagConstraints.WEST;
        minimumNotePercentLabelConstraints.insets = new Insets(3, 5, 5, 5);
        minimumNotePanel.add(minimumNotePercentLabel, minimumNotePercentLabelConstraints);

        GridBagConstraints minimumNotePanelConstraints;
        minimumNotePanelConstraints = new GridBagConstraints();
        minimumNotePanelConstraints.gridx = 10;
        minimumNotePanelConstraints.gridy = 70;
        minimumNotePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        minimumNotePanelConstraints.weightx = 1.0;
        minimumNotePanelConstraints.insets = new Insets(0, 3, 0, 0);
        timingPanel.add(minimumNotePanel, minimumNotePanelConstraints);

        GridBagConstraints timingPanelConstraints;
        timingPanelConstraints = new GridBagConstraints();
        timingPanelConstraints.gridx = 0;
        timingPanelConstraints.gridy = 70;
        timingPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        timingPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        timingPanelConstraints.weightx = 1.0;
        timingPanelConstraints.insets = new Insets(10, 10, 10, 10);
        generalPanel.add(timingPanel, timingPanelConstraints);

        // The tab order is General, Switch at line-in, then Conducting option sets. The help
        // button picks its topic by which of the last two panels is showing and otherwise falls
        // back to the general topic.
        tabbedPane.addTab(LordeNor.messages.getString("General"), generalPanel);

        lineInPanel.setToolTipText(LordeNor.messages.getString("For_conducting_with_a_MIDI_switch_at_audio_Line-in"));
        // Selecting this tab fires componentShown, which starts a fresh ConductWorker. Leaving it
        // fires componentHidden, which shuts that worker down.
        lineInPanel.addComponentListener(this);
        lineInPanel.setLayout(new GridBagLayout());

        // Rows on this tab, top to bottom: header 0, device 20, polarity checkbox 25, sampling
        // rate 28, threshold 30, spacer 40, test hint 45, change count 47, state 50, hits 60,
        // maximum hit 70, noise 80. The spacer's weighty of 10.0 takes the spare height, keeping
        // the settings at the top and the readouts at the bottom.
        GridBagConstraints lineInHeaderLabelConstraints;
        lineInHeaderLabelConstraints = new GridBagConstraints();
        lineInHeaderLabelConstraints.gridx = 0;
        lineInHeaderLabelConstraints.gridy = 0;
        lineInHeaderLabelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lineInHeaderLabelConstraints.anchor = GridBagConstraints.WEST;
        lineInHeaderLabelConstraints.insets = new Insets(2, 3, 1, 0);
        lineInPanel.add(lineInHeaderLabel, lineInHeaderLabelConstraints);

        lineInComboBox.setToolTipText(LordeNor.messages.getString("For_conducting_with_a_MIDI_switch_at_audio_Line-in"));
        // A user selection resolves the entry's mixer and restarts the worker. While
        // suppressUpdates is raised, only the error is cleared.
        lineInComboBox.addActionListener(this);

        GridBagConstraints lineInComboBoxConstraints;
        lineInComboBoxConstraints = new GridBagConstraints();
        lineInComboBoxConstraints.gridx = 10;
        lineInComboBoxConstraints.gridy = 20;
        lineInComboBoxConstraints.gridwidth = 21;
        lineInComboBoxConstraints.fill = GridBagConstraints.HORIZONTAL;
        lineInComboBoxConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(lineInComboBox, lineInComboBoxConstraints);

        lineInDeviceLabel.setText(LordeNor.messages.getString("Line-In_device"));
        lineInDeviceLabel.setToolTipText(LordeNor.messages.getString("For_conducting_with_a_MIDI_switch_at_audio_Line-in"));
        GridBagConstraints lineInDeviceLabelConstraints;
        lineInDeviceLabelConstraints = new GridBagConstraints();
        lineInDeviceLabelConstraints.gridx = 0;
        lineInDeviceLabelConstraints.gridy = 20;
        lineInDeviceLabelConstraints.anchor = GridBagConstraints.WEST;
        lineInDeviceLabelConstraints.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(lineInDeviceLabel, lineInDeviceLabelConstraints);

        lineInPositiveCheckBox.setText(LordeNor.messages.getString("Switching_on_yields_positive_value"));
        lineInPositiveCheckBox.setToolTipText(LordeNor.messages.getString("Toggle_if_*On*_and_*Off*_appear_swapped"));
        // A toggle only re-renders the On/Off state through updateLineInState. It does not restart
        // the worker or change thresholdValue.
        lineInPositiveCheckBox.addActionListener(this);

        GridBagConstraints lineInPositiveCheckBoxConstraints;
        lineInPositiveCheckBoxConstraints = new GridBagConstraints();
        lineInPositiveCheckBoxConstraints.gridx = 0;
        lineInPositiveCheckBoxConstraints.gridy = 25;
        lineInPositiveCheckBoxConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lineInPositiveCheckBoxConstraints.anchor = GridBagConstraints.WEST;
        lineInPositiveCheckBoxConstraints.insets = new Insets(10, 10, 0, 10);
        lineInPanel.add(lineInPositiveCheckBox, lineInPositiveCheckBoxConstraints);

        thresholdPercentLabel.setText(LordeNor.messages.getString("Threshold_in_%"));
        GridBagConstraints thresholdPercentLabelConstraints;
        thresholdPercentLabelConstraints = new GridBagConstraints();
        thresholdPercentLabelConstraints.gridx = 0;
        thresholdPercentLabelConstraints.gridy = 30;
        thresholdPercentLabelConstraints.anchor = GridBagConstraints.WEST;
        thresholdPercentLabelConstraints.insets = new Insets(10, 10, 10, 5);
        lineInPanel.add(thresholdPercentLabel, thresholdPercentLabelConstraints);

        samplingRateLabel.setText(LordeNor.messages.getString("Sampling_rate"));
        GridBagConstraints samplingRateLabelConstraints;
        samplingRateLabelConstraints = new GridBagConstraints();
        samplingRateLabelConstraints.gridx = 0;
        samplingRateLabelConstraints.gridy = 28;
        samplingRateLabelConstraints.anchor = GridBagConstraints.WEST;
        samplingRateLabelConstraints.insets = new Insets(10, 10, 10, 5);
        lineInPanel.add(samplingRateLabel, samplingRateLabelConstraints);

        // The state, hit, maximum-hit and noise fields, and their detail fields, are read-only
        // readouts that startWorker blanks. changeCountField is refreshed by updateLineInState
        // instead.
        lineInStateField.setEditable(false);

        GridBagConstraints lineInStateFieldConstraints;
        lineInStateFieldConstraints = new GridBagConstraints();
        lineInStateFieldConstraints.gridx = 10;
        lineInStateFieldConstraints.gridy = 50;
        lineInStateFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        lineInStateFieldConstraints.weightx = 1.0;
        lineInStateFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(lineInStateField, lineInStateFieldConstraints);

        stateLabel.setText(LordeNor.messages.getString("State"));
        GridBagConstraints stateLabelConstraints;
        stateLabelConstraints = new GridBagConstraints();
        stateLabelConstraints.gridx = 0;
        stateLabelConstraints.gridy = 50;
        stateLabelConstraints.anchor = GridBagConstraints.WEST;
        stateLabelConstraints.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(stateLabel, stateLabelConstraints);

        lineInStateDetailField.setEditable(false);

        // Each readout row pairs a main field at column 10 with a detail field running from column
        // 20 to the row's end. Both have weightx 1.0, so they share the spare width equally.
        GridBagConstraints lineInStateDetailFieldConstraints;
        lineInStateDetailFieldConstraints = new GridBagConstraints();
        lineInStateDetailFieldConstraints.gridx = 20;
        lineInStateDetailFieldConstraints.gridy = 50;
        lineInStateDetailFieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lineInStateDetailFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        lineInStateDetailFieldConstraints.weightx = 1.0;
        lineInStateDetailFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(lineInStateDetailField, lineInStateDetailFieldConstraints);

        hitCountLabel.setText(LordeNor.messages.getString("#_of_hits"));
        GridBagConstraints hitCountLabelConstraints;
        hitCountLabelConstraints = new GridBagConstraints();
        hitCountLabelConstraints.gridx = 0;
        hitCountLabelConstraints.gridy = 60;
        hitCountLabelConstraints.anchor = GridBagConstraints.WEST;
        hitCountLabelConstraints.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(hitCountLabel, hitCountLabelConstraints);

        maxHitPercentLabel.setText(LordeNor.messages.getString("Max._Hit_%"));
        GridBagConstraints maxHitPercentLabelConstraints;
        maxHitPercentLabelConstraints = new GridBagConstraints();
        maxHitPercentLabelConstraints.gridx = 0;
        maxHitPercentLabelConstraints.gridy = 70;
        maxHitPercentLabelConstraints.anchor = GridBagConstraints.WEST;
        maxHitPercentLabelConstraints.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(maxHitPercentLabel, maxHitPercentLabelConstraints);

        noisePercentLabel.setText(LordeNor.messages.getString("Noise_%"));
        GridBagConstraints noisePercentLabelConstraints;
        noisePercentLabelConstraints = new GridBagConstraints();
        noisePercentLabelConstraints.gridx = 0;
        noisePercentLabelConstraints.gridy = 80;
        noisePercentLabelConstraints.anchor = GridBagConstraints.WEST;
        noisePercentLabelConstraints.insets = new Insets(10, 10, 10, 5);
        lineInPanel.add(noisePercentLabel, noisePercentLabelConstraints);

        hitCountField.setEditable(false);

        GridBagConstraints hitCountFieldConstraints;
        hitCountFieldConstraints = new GridBagConstraints();
        hitCountFieldConstraints.gridx = 10;
        hitCountFieldConstraints.gridy = 60;
        hitCountFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        hitCountFieldConstraints.weightx = 1.0;
        hitCountFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(hitCountField, hitCountFieldConstraints);

        maxHitPercentField.setEditable(false);

        GridBagConstraints maxHitPercentFieldConstraints;
        maxHitPercentFieldConstraints = new GridBagConstraints();
        maxHitPercentFieldConstraints.gridx = 10;
        maxHitPercentFieldConstraints.gridy = 70;
        maxHitPercentFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        maxHitPercentFieldConstraints.weightx = 1.0;
        maxHitPercentFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(maxHitPercentField, maxHitPercentFieldConstraints);

        noisePercentField.setEditable(false);

        GridBagConstraints noisePercentFieldConstraints;
        noisePercentFieldConstraints = new GridBagConstraints();
        noisePercentFieldConstraints.gridx = 10;
        noisePercentFieldConstraints.gridy = 80;
        noisePercentFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        noisePercentFieldConstraints.weightx = 1.0;
        noisePercentFieldConstraints.insets = new Insets(10, 0, 10, 10);
        lineInPanel.add(noisePercentField, noisePercentFieldConstraints);

        hitCountDetailField.setEditable(false);

        GridBagConstraints hitCountDetailFieldConstraints;
        hitCountDetailFieldConstraints = new GridBagConstraints();
        hitCountDetailFieldConstraints.gridx = 20;
        hitCountDetailFieldConstraints.gridy = 60;
        hitCountDetailFieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
        hitCountDetailFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        hitCountDetailFieldConstraints.weightx = 1.0;
        hitCountDetailFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(hitCountDetailField, hitCountDetailFieldConstraints);

        maxHitPercentDetailField.setEditable(false);

        GridBagConstraints maxHitPercentDetailFieldConstraints;
        maxHitPercentDetailFieldConstraints = new GridBagConstraints();
        maxHitPercentDetailFieldConstraints.gridx = 20;
        maxHitPercentDetailFieldConstraints.gridy = 70;
        maxHitPercentDetailFieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
        maxHitPercentDetailFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        maxHitPercentDetailFieldConstraints.weightx = 1.0;
        maxHitPercentDetailFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(maxHitPercentDetailField, maxHitPercentDetailFieldConstraints);

        noisePercentDetailField.setEditable(false);

        GridBagConstraints noisePercentDetailFieldConstraints;
        noisePercentDetailFieldConstraints = new GridBagConstraints();
        noisePercentDetailFieldConstraints.gridx = 20;
        noisePercentDetailFieldConstraints.gridy = 80;
        noisePercentDetailFieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
        noisePercentDetailFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        noisePercentDetailFieldConstraints.weightx = 1.0;
        noisePercentDetailFieldConstraints.insets = new Insets(10, 0, 10, 10);
        lineInPanel.add(noisePercentDetailField, noisePercentDetailFieldConstraints);

        GridBagConstraints lineInSpacerConstraints;
        lineInSpacerConstraints = new GridBagConstraints();
        lineInSpacerConstraints.gridx = 0;
        lineInSpacerConstraints.gridy = 40;
        lineInSpacerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lineInSpacerConstraints.weighty = 10.0;
        lineInPanel.add(lineInSpacer, lineInSpacerConstraints);

        switchTestLabel.setText(LordeNor.messages.getString("Press_the_switch_several_times_to_test"));
        GridBagConstraints switchTestLabelConstraints;
        switchTestLabelConstraints = new GridBagConstraints();
        switchTestLabelConstraints.gridx = 0;
        switchTestLabelConstraints.gridy = 45;
        switchTestLabelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        switchTestLabelConstraints.anchor = GridBagConstraints.WEST;
        switchTestLabelConstraints.insets = new Insets(5, 10, 0, 0);
        lineInPanel.add(switchTestLabel, switchTestLabelConstraints);

        // The sampling-rate field and its "(press return)" hint share a nested panel, which spans
        // from column 10 to the row's end like the threshold panel below.
        samplingRatePanel.setLayout(new GridBagLayout());

        // Every property change of the field reaches propertyChange, which acts only on the
        // "value" property. JFormattedTextField updates that property when an edit is committed,
        // for example by Return.
        samplingRateField.addPropertyChangeListener(this);

        GridBagConstraints samplingRateFieldConstraints;
        samplingRateFieldConstraints = new GridBagConstraints();
        samplingRateFieldConstraints.gridx = 10;
        samplingRateFieldConstraints.gridy = 28;
        samplingRateFieldConstraints.gridwidth = 20;
        samplingRateFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        samplingRateFieldConstraints.weightx = 1.0;
        samplingRateFieldConstraints.insets = new Insets(0, 0, 0, 5);
        samplingRatePanel.add(samplingRateField, samplingRateFieldConstraints);

        samplingRateHintLabel.setText(LordeNor.messages.getString("(press_*return*)"));
        GridBagConstraints samplingRateHintLabelConstraints;
        samplingRateHintLabelConstraints = new GridBagConstraints();
        samplingRateHintLabelConstraints.gridx = 30;
        samplingRateHintLabelConstraints.gridy = 28;
        samplingRatePanel.add(samplingRateHintLabel, samplingRateHintLabelConstraints);

        GridBagConstraints samplingRatePanelConstraints;
        samplingRatePanelConstraints = new GridBagConstraints();
        samplingRatePanelConstraints.gridx = 10;
        samplingRatePanelConstraints.gridy = 28;
        samplingRatePanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        samplingRatePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        samplingRatePanelConstraints.weightx = 1.0;
        samplingRatePanelConstraints.insets = new Insets(0, 0, 0, 10);
        lineInPanel.add(samplingRatePanel, samplingRatePanelConstraints);

        thresholdPanel.setLayout(new GridBagLayout());

        thresholdHintLabel.setText(LordeNor.messages.getString("(press_*return*)"));
        GridBagConstraints thresholdHintLabelConstraints;
        thresholdHintLabelConstraints = new GridBagConstraints();
        thresholdHintLabelConstraints.gridx = 30;
        thresholdHintLabelConstraints.gridy = 28;
        thresholdPanel.add(thresholdHintLabel, thresholdHintLabelConstraints);

        // Every value change, including the clamping resets and the load in applySettings, calls
        // startWorker(false). That recomputes thresholdValue and blanks the readouts without
        // replacing the worker.
        thresholdSpinner.addChangeListener(this);

        GridBagConstraints thresholdSpinnerConstraints;
        thresholdSpinnerConstraints = new GridBagConstraints();
        thresholdSpinnerConstraints.gridx = 10;
        thresholdSpinnerConstraints.gridy = 28;
        thresholdSpinnerConstraints.gridwidth = 20;
        thresholdSpinnerConstraints.fill = GridBagConstraints.HORIZONTAL;
        thresholdSpinnerConstraints.weightx = 1.0;
        thresholdSpinnerConstraints.insets = new Insets(0, 0, 0, 5);
        thresholdPanel.add(thresholdSpinner, thresholdSpinnerConstraints);

        GridBagConstraints thresholdPanelConstraints;
        thresholdPanelConstraints = new GridBagConstraints();
        thresholdPanelConstraints.gridx = 10;
        thresholdPanelConstraints.gridy = 30;
        thresholdPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        thresholdPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        thresholdPanelConstraints.weightx = 1.0;
        thresholdPanelConstraints.insets = new Insets(0, 0, 0, 10);
        lineInPanel.add(thresholdPanel, thresholdPanelConstraints);

        changeCountField.setEditable(false);

        GridBagConstraints changeCountFieldConstraints;
        changeCountFieldConstraints = new GridBagConstraints();
        changeCountFieldConstraints.gridx = 10;
        changeCountFieldConstraints.gridy = 47;
        changeCountFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        changeCountFieldConstraints.weightx = 1.0;
        changeCountFieldConstraints.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(changeCountField, changeCountFieldConstraints);

        changeCountLabel.setText(LordeNor.messages.getString("#_of_changes"));
        GridBagConstraints changeCountLabelConstraints;
        changeCountLabelConstraints = new GridBagConstraints();
        changeCountLabelConstraints.gridx = 0;
        changeCountLabelConstraints.gridy = 47;
        changeCountLabelConstraints.anchor = GridBagConstraints.WEST;
        changeCountLabelConstraints.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(changeCountLabel, changeCountLabelConstraints);

        tabbedPane.addTab(LordeNor.messages.getString("Switch_at_line-in"), lineInPanel);

        // When the option-set tab is shown, componentShown only clears the error.
        optionSetsPanel.addComponentListener(this);
        optionSetsPanel.setLayout(new GridBagLayout());

        optionSetsScrollPane.addComponentListener(this);

        GridBagConstraints optionSetsScrollPaneConstraints;
        optionSetsScrollPaneConstraints = new GridBagConstraints();
        optionSetsScrollPaneConstraints.gridx = 0;
        optionSetsScrollPaneConstraints.gridy = 0;
        optionSetsScrollPaneConstraints.gridwidth = GridBagConstraints.REMAINDER;
        optionSetsScrollPaneConstraints.fill = GridBagConstraints.BOTH;
        optionSetsScrollPaneConstraints.weightx = 1.0;
        optionSetsScrollPaneConstraints.weighty = 1.0;
        optionSetsScrollPaneConstraints.insets = new Insets(3, 5, 0, 5);
        optionSetsPanel.add(optionSetsScrollPane, optionSetsScrollPaneConstraints);

        optionButtonPanel.setLayout(new GridBagLayout());

        copyButton.setText(LordeNor.messages.getString("Copy"));
        copyButton.addActionListener(this);

        // Copy sits at column 5, Edit at 10 and Delete at 20, with weighted spacers at 7 and 15,
        // so the three buttons spread across the row with Edit between them.
        GridBagConstraints copyButtonConstraints;
        copyButtonConstraints = new GridBagConstraints();
        copyButtonConstraints.gridx = 5;
        copyButtonConstraints.gridy = 1;
        copyButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionButtonPanel.add(copyButton, copyButtonConstraints);

        deleteButton.setText(LordeNor.messages.getString("Delete"));
        deleteButton.addActionListener(this);

        GridBagConstraints deleteButtonConstraints;
        deleteButtonConstraints = new GridBagConstraints();
        deleteButtonConstraints.gridx = 20;
        deleteButtonConstraints.gridy = 1;
        deleteButtonConstraints.anchor = GridBagConstraints.EAST;
        optionButtonPanel.add(deleteButton, deleteButtonConstraints);

        GridBagConstraints optionSpacerLeftConstraints;
        optionSpacerLeftConstraints = new GridBagConstraints();
        optionSpacerLeftConstraints.gridx = 7;
        optionSpacerLeftConstraints.gridy = 1;
        optionSpacerLeftConstraints.weightx = 1.0;
        optionButtonPanel.add(optionSpacerLeft, optionSpacerLeftConstraints);

        GridBagConstraints optionSpacerRightConstraints;
        optionSpacerRightConstraints = new GridBagConstraints();
        optionSpacerRightConstraints.gridx = 15;
        optionSpacerRightConstraints.gridy = 1;
        optionSpacerRightConstraints.weightx = 1.0;
        optionButtonPanel.add(optionSpacerRight, optionSpacerRightConstraints);

        editButton.setText(LordeNor.messages.getString("Edit"));
        editButton.addActionListener(this);

        GridBagConstraints editButtonConstraints;
        editButtonConstraints = new GridBagConstraints();
        editButtonConstraints.gridx = 10;
        editButtonConstraints.gridy = 1;
        editButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionButtonPanel.add(editButton, editButtonConstraints);

        GridBagConstraints optionButtonPanelConstraints;
        optionButtonPanelConstraints = new GridBagConstraints();
        optionButtonPanelConstraints.gridy = 4;
        optionButtonPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        optionButtonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionButtonPanelConstraints.insets = new Insets(7, 5, 5, 5);
        optionSetsPanel.add(optionButtonPanel, optionButtonPanelConstraints);

        newNameLabel.setText(LordeNor.messages.getString("New_Name"));
        GridBagConstraints newNameLabelConstraints;
        newNameLabelConstraints = new GridBagConstraints();
        newNameLabelConstraints.gridx = 0;
        newNameLabelConstraints.gridy = 2;
        newNameLabelConstraints.insets = new Insets(7, 5, 0, 5);
        optionSetsPanel.add(newNameLabel, newNameLabelConstraints);

        // keyReleased runs after the key has changed the text, so canAddOption is recomputed from
        // the field's current contents on each key.
        newNameField.addKeyListener(this);

        GridBagConstraints newNameFieldConstraints;
        newNameFieldConstraints = new GridBagConstraints();
        newNameFieldConstraints.gridx = 5;
        newNameFieldConstraints.gridy = 2;
        newNameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        newNameFieldConstraints.weightx = 1.0;
        newNameFieldConstraints.insets = new Insets(7, 0, 0, 5);
        optionSetsPanel.add(newNameField, newNameFieldConstraints);

        tabbedPane.addTab(LordeNor.messages.getString("Conducting_Option_Sets"), optionSetsPanel);

        GridBagConstraints tabbedPaneConstraints;
        tabbedPaneConstraints = new GridBagConstraints();
        tabbedPaneConstraints.gridx = 0;
        tabbedPaneConstraints.gridy = 2;
        tabbedPaneConstraints.fill = GridBagConstraints.BOTH;
        tabbedPaneConstraints.weightx = 1.0;
        tabbedPaneConstraints.weighty = 1.0;
        mainPanel.add(tabbedPane, tabbedPaneConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        // The bottom row, from the left, is OK 0, spacer 2, Devices 3, spacer 4, Help 5, spacer 6,
        // Cancel 10. The three spacers with weightx 1.0 share the spare width.
        GridBagConstraints bottomSpacerConstraints;
        bottomSpacerConstraints = new GridBagConstraints();
        bottomSpacerConstraints.gridx = 6;
        bottomSpacerConstraints.gridy = 2;
        bottomSpacerConstraints.weightx = 1.0;
        buttonPanel.add(bottomSpacer, bottomSpacerConstraints);

        okButton.setText(LordeNor.messages.getString("OK"));
        okButton.addActionListener(this);

        GridBagConstraints okButtonConstraints;
        okButtonConstraints = new GridBagConstraints();
        okButtonConstraints.gridx = 0;
        okButtonConstraints.gridy = 2;
        okButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(okButton, okButtonConstraints);

        helpButton.setText(LordeNor.messages.getString("Help"));
        helpButton.addActionListener(this);

        GridBagConstraints helpButtonConstraints;
        helpButtonConstraints = new GridBagConstraints();
        helpButtonConstraints.gridx = 5;
        helpButtonConstraints.gridy = 2;
        helpButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(helpButton, helpButtonConstraints);

        cancelButton.setText(LordeNor.messages.getString("Cancel"));
        cancelButton.setToolTipText(LordeNor.messages.getString("Cancel_all_changes_of_the_current_menu_call!"));
        cancelButton.addActionListener(this);

        GridBagConstraints cancelButtonConstraints;
        cancelButtonConstraints = new GridBagConstraints();
        cancelButtonConstraints.gridx = 10;
        cancelButtonConstraints.gridy = 2;
        cancelButtonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        cancelButtonConstraints.anchor = GridBagConstraints.EAST;
        buttonPanel.add(cancelButton, cancelButtonConstraints);

        GridBagConstraints bottomSpacerLeftConstraints;
        bottomSpacerLeftConstraints = new GridBagConstraints();
        bottomSpacerLeftConstraints.gridx = 2;
        bottomSpacerLeftConstraints.gridy = 2;
        bottomSpacerLeftConstraints.weightx = 1.0;
        buttonPanel.add(bottomSpacerLeft, bottomSpacerLeftConstraints);

        devicesButton.setText(LordeNor.messages.getString("Devices"));
        devicesButton.setToolTipText(LordeNor.messages.getString("Update_all_device_lists"));
        devicesButton.addActionListener(this);

        GridBagConstraints devicesButtonConstraints;
        devicesButtonConstraints = new GridBagConstraints();
        devicesButtonConstraints.gridx = 3;
        devicesButtonConstraints.gridy = 2;
        devicesButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(devicesButton, devicesButtonConstraints);

        GridBagConstraints bottomSpacerRightConstraints;
        bottomSpacerRightConstraints = new GridBagConstraints();
        bottomSpacerRightConstraints.gridx = 4;
        bottomSpacerRightConstraints.gridy = 2;
        bottomSpacerRightConstraints.weightx = 1.0;
        buttonPanel.add(bottomSpacerRight, bottomSpacerRightConstraints);

        GridBagConstraints buttonPanelConstraints;
        buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridx = 0;
        buttonPanelConstraints.gridy = 4;
        buttonPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanelConstraints.insets = new Insets(7, 0, 0, 0);
        mainPanel.add(buttonPanel, buttonPanelConstraints);

        GridBagConstraints mainPanelConstraints;
        mainPanelConstraints = new GridBagConstraints();
        mainPanelConstraints.gridx = 0;
        mainPanelConstraints.gridy = 0;
        mainPanelConstraints.fill = GridBagConstraints.BOTH;
        mainPanelConstraints.weightx = 1.0;
        mainPanelConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, mainPanelConstraints);

        // The error label goes in row 255, below the separator in row 254, outside mainPanel, so
        // it stays under the tabs and the buttons.
        errorLabel.setForeground(new Color(204, 0, 0));
        errorLabel.setText(" ");
        GridBagConstraints errorLabelConstraints;
        errorLabelConstraints = new GridBagConstraints();
        errorLabelConstraints.gridx = 0;
        errorLabelConstraints.gridy = 255;
        errorLabelConstraints.anchor = GridBagConstraints.WEST;
        errorLabelConstraints.insets = new Insets(1, 5, 5, 0);
        getContentPane().add(errorLabel, errorLabelConstraints);

        GridBagConstraints bottomSeparatorConstraints;
        bottomSeparatorConstraints = new GridBagConstraints();
        bottomSeparatorConstraints.gridx = 0;
        bottomSeparatorConstraints.gridy = 254;
        bottomSeparatorConstraints.gridwidth = GridBagConstraints.REMAINDER;
        bottomSeparatorConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(bottomSeparator, bottomSeparatorConstraints);

        // pack runs before applySettings fills the controls and before the spinner editors are
        // narrowed to three columns. The final placement uses the stored dialog size.
        pack();

        // Loading happens after the layout exists. The populate methods it calls replace the
        // combos' items, and their action events are muted by the counter that applySettings
        // raises.
        applySettings();

        ((JSpinner.NumberEditor) historySizeSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) minimalVelocitySpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) minTranspositionSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) maxTranspositionSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) waitPercentSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) minimumNotePercentSpinner.getEditor()).getTextField().setColumns(3);
        // Placement uses the owner's bounds and the stored dialog size; owner must be non-null
        // here.
        AppUtil.placeWindow(this, LordeNor.settings.generalDialogSize, owner.getBounds());
    }

    /**
     * Copies the stored configuration into the controls; the mapping below is the one OK writes
     * back.
     */
    private void applySettings() {
        // The fields read here are the same ones the OK handler writes, so a load followed by OK
        // with no edits stores the same values.
        MidiConfig settings = LordeNor.settings;
        reloadLastFileCheckBox.setSelected(settings.reloadLastFile);
        // setValue on an integer spinner fires stateChanged, which clamps the loaded value into
        // that spinner's range before it is shown. For example, a stored history size of 50
        // appears as 40.
        historySizeSpinner.setValue(settings.historySize);
        rpnTranspositionCheckBox.setSelected(settings.rpnTransposition);
        // Only these two spinners get explicit double models: wait 0..10 in steps of 0.1, and
        // next-note minimum 0..50 in steps of 1. OK reads them back as Double. The other spinners
        // keep JSpinner's default unbounded integer model and rely on stateChanged for their
        // limits.
        waitPercentSpinner.setModel(new SpinnerNumberModel(settings.waitPercent, 0.0, 10.0, 0.1));
        minimumNotePercentSpinner.setModel(new SpinnerNumberModel(settings.nextNoteMinimum, 0.0, 50.0, 1.0));
        minTranspositionSpinner.setValue(settings.minTransposition);
        maxTranspositionSpinner.setValue(settings.maxTransposition);
        excludeChannel10CheckBox.setSelected(settings.excludeChannel10);
        // setSelected does not fire an ActionEvent, so the enabled state of the transposition
        // controls is set here explicitly to match the loaded checkbox.
        updateTranspositionEnabled();
        minimalVelocitySpinner.setValue(settings.minimalVelocity);
        softNotesCheckBox.setSelected(settings.softNotes);
        // Raised so the combo action events fired during the refills do not start a worker or
        // clear an error. The threshold spinner branch does not check the counter, so its setValue
        // below still runs startWorker(false).
        suppressUpdates++;
        // settings.outputDevice and outputIsMixer feed midiOutComboBox, and inputDevice feeds
        // midiInComboBox.
        populateMidiOutDevices(settings.outputDevice, settings.outputIsMixer);
        populateMidiInDevices(settings.inputDevice);
        populateLineInDevices(settings.lineInDevice);
        lineInPositiveCheckBox.setSelected(settings.lineInPositive);
        samplingRateField.setValue(settings.samplingRate);
        thresholdSpinner.setValue(settings.thresholdPercent);
        suppressUpdates--;
        // Recomputed from the stored percent after the counter drops. For example, 50 % gives
        // 50*127/100 = 63.
        thresholdValue = settings.thresholdPercent * 127 / 100;
        // The option list is built last. Its new JList has no selection, so updateOptionButtons
        // starts with Copy, Edit and Delete disabled.
        refreshOptionList();
    }

    private void refreshOptionList() {
        // A new JList per call drops the old selection and listeners. VERTICAL_WRAP with a visible
        // row count of 0 fills the viewport's height and then wraps the names into further
        // columns.
        optionList = new JList(listModel);
        optionList.setVisibleRowCount(0);
        optionList.setLayoutOrientation(JList.VERTICAL_WRAP);
        optionSetsScrollPane.setViewportView(optionList);
        optionList.getSelectionModel().addListSelectionListener(new OptionSelectionListener(this));
        optionList.addMouseListener(new OptionMouseListener(this));
        updateOptionButtons();
    }

    final void updateOptionButtons() {
        // getSelectedIndices returns rows in ascending order, so selection[0] is 0 exactly when
        // row 0 is selected, and any such selection keeps Delete disabled. For example, rows {0,
        // 3} disable Delete and rows {2, 3} enable it. Copy and Edit need exactly one row, and
        // Copy also needs a free new name.
        int[] selection = optionList.getSelectedIndices();
        deleteButton.setEnabled(selection.length > 0 && selection[0] != 0);
        copyButton.setEnabled(selection.length == 1 && canAddOption);
        editButton.setEnabled(selection.length == 1);
    }

    private void updateTranspositionEnabled() {
        // The range spinners and the channel-10 option are enabled only while RPN transposition is
        // selected. Their values are still written back on OK either way.
        boolean enabled = rpnTranspositionCheckBox.isSelected();
        minimumLabel.setEnabled(enabled);
        minTranspositionSpinner.setEnabled(enabled);
        maximumLabel.setEnabled(enabled);
        maxTranspositionSpinner.setEnabled(enabled);
        excludeChannel10CheckBox.setEnabled(enabled);
    }

    /**
     * lineInReady XOR the checkbox picks the label. With ready true and the checkbox selected, the
     * result is false and On is shown; with the checkbox cleared, it is true and Off is shown.
     * Toggling the checkbox therefore flips the display without a new reading.
     */
    final void updateLineInState() {
        lineInStateField.setText(lineInReady ^ lineInPositiveCheckBox.isSelected() ? offLabel : onLabel);
        changeCountField.setText(String.valueOf(changeCount));
    }

    /**
     * With forceNew, the old worker is shut down before the new one is created. If construction
     * throws, its message is shown, worker stays null, and the method returns false before any
     * readout is reset. Without forceNew, only the threshold and readouts are reset for the
     * current worker, which may be null.
     */
    private boolean startWorker(boolean forceNew) {
        if (forceNew) {
            if (worker != null)
                worker.shutdown();
            try {
                worker = new ConductWorker(this);
            } catch (Exception e) {
                setError(e.getMessage());
                worker = null;
                return false;
            }
            worker.start();
        }
        // Read from the spinner rather than from the settings, so an unsaved threshold takes
        // effect at once. For example, 20 gives 2540/100 = 25.
        thresholdValue = (Integer)thresholdSpinner.getValue() * 127 / 100;
        changeCount = 0;
        lineInStateField.setText("");
        hitCountField.setText("");
        maxHitPercentField.setText("");
        noisePercentField.setText("");
        lineInStateDetailField.setText("");
        hitCountDetailField.setText("");
        maxHitPercentDetailField.setText("");
        noisePercentDetailField.setText("");
        // Set after the readouts are blanked. With the polarity checkbox cleared, this state
        // displays as Off in updateLineInState.
        lineInReady = true;
        return true;
    }

    /**
     * Keeps devices that are not sequencers and report a transmitter count other than 0;
     * MidiDevice uses -1 for an unlimited count. position is the combo index of the first match,
     * counted from 1 because "none" occupies 0, and 0 means no match. Example: devices A and B,
     * with the stored device matching B, give the combo ["none", A, B] with 2 selected and the
     * vector [null, A, B].
     */
    private void populateMidiInDevices(DeviceEntry current) {
        midiInDevices = new Vector();
        int position = 0;
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo())
            try {
                // A device that cannot be obtained or queried is skipped by the catch below, so
                // one failing device does not abort the whole listing.
                MidiDevice m = MidiSystem.getMidiDevice(info);
                if (!(m instanceof Sequencer) && m.getMaxTransmitters() != 0) {
                    DeviceEntry entry = new DeviceEntry(info);
                    // The position == 0 test keeps the first matching entry if several entries
                    // match the stored one.
                    if (position == 0 && entry.matches(current))
                        position = midiInDevices.size() + 1;
                    midiInDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        // A stored device that was not found is kept as an "[inactive]" item at 1 and selected, so
        // OK writes the same entry back. With nothing stored, "none" at 0 stays selected.
        inactiveMidiInShown = position == 0 && current != null;
        midiInComboBox.removeAllItems();
        // removeAllItems and addItem can fire action events on the combo. Both callers hold
        // suppressUpdates raised around this method.
        midiInComboBox.addItem("-- " + AppUtil.localize("none") + " --");
        if (inactiveMidiInShown) {
            midiInComboBox.addItem(current.name
                                   + " [" + AppUtil.localize("inactive") + "]");
            position = 1;
        }
        for (DeviceEntry d : (Vector<DeviceEntry>)midiInDevices)
            midiInComboBox.addItem(d.name);
        // The vector matches the combo only after the inserts below: null at 0 for "none", and the
        // stored entry at 1 when inactive. Example with an inactive stored X and device A: the
        // combo is ["none", "X [inactive]", A] and the vector is [null, X, A].
        midiInComboBox.setSelectedIndex(position);
        midiInDevices.add(0, null);
        if (inactiveMidiInShown)
            midiInDevices.add(1, current);
    }
    
    /**
     * Fills midiOutComboBox with devices that accept MIDI input, then with mixers usable as
     * primitive MIDI-Out devices. currentIsMixer says whether the stored device is a mixer, so the
     * match is searched only in the matching group. There is no "none" item; -1 leaves the combo
     * without a selection.
     */
    private void populateMidiOutDevices(DeviceEntry current, boolean currentIsMixer) {
        // position -1 means "no selection", which is also what setSelectedIndex receives when
        // nothing is stored and nothing matched. Only the receiver count is checked here: 0
        // excludes a device, and -1 (unlimited) keeps it.
        midiOutDevices = new Vector();
        int position = -1;
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            try {
                MidiDevice m = MidiSystem.getMidiDevice(info);
                if (m.getMaxReceivers() != 0) {
                    DeviceEntry entry = new DeviceEntry(info);
                    // A MIDI entry can match only when the stored device is not a mixer, and a
                    // mixer entry only when it is. This keeps an entry of the wrong group from
                    // being picked even if matches accepts it.
                    if (position == -1 && !currentIsMixer && entry.matches(current))
                        position = midiOutDevices.size();
                    midiOutDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        }
        // Taken before any mixer is appended, so it equals the number of MIDI entries. For
        // example, two MIDI outputs give 2, and the first mixer lands at index 2.
        firstMixerIndex = midiOutDevices.size();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                // Mixers are offered only when MixerDevice.isAvailable accepts their info. The
                // entry keeps the Mixer.Info, which the test button later wraps in a MixerDevice.
                if (MixerDevice.isAvailable(info)) {
                    DeviceEntry entry = new DeviceEntry(info);
                    if (position == -1 && currentIsMixer && entry.matches(current))
                        position = midiOutDevices.size();
                    midiOutDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        }
        // The inactive item is labelled like the group it came from and selected at 0. Example:
        // MIDI outputs M1 and M2, mixer X, and a stored mixer Y that is missing give the combo
        // [Y's primitive-mixer label with "[inactive]", M1, M2, X's primitive-mixer label] and the
        // vector [Y, M1, M2, X], with firstMixerIndex going from 2 to 3.
        inactiveMidiOutShown = position < 0 && current != null;
        midiOutComboBox.removeAllItems();
        if (inactiveMidiOutShown) {
            String label = currentIsMixer ? primitiveMixerLabel(current) : current.name;
            midiOutComboBox.addItem(label
                                    + " [" + AppUtil.localize("inactive") + "]");
            position = 0;
        }
        for (int i = 0; i < firstMixerIndex; i++)
            midiOutComboBox.addItem(((DeviceEntry)midiOutDevices.get(i)).name);
        for (int i = firstMixerIndex; i < midiOutDevices.size(); i++)
            midiOutComboBox.addItem(primitiveMixerLabel((DeviceEntry)midiOutDevices.get(i)));
        midiOutComboBox.setSelectedIndex(position);
        if (inactiveMidiOutShown) {
            midiOutDevices.add(0, current);
            inactiveMidiOutIsMixer = currentIsMixer;
            // The entry inserted at 0 shifts every MIDI device up by one, so the boundary moves
            // with it. isPrimitiveMixer handles an inactive mixer at index 0 through
            // inactiveMidiOutIsMixer.
            firstMixerIndex++;
        }
    }

    // true if the MIDI-Out entry at the index is a mixer used as a primitive MIDI-Out device
    private boolean isPrimitiveMixer(int index) {
        // Indices at or above firstMixerIndex are mixers. Index 0 is a mixer only when it is the
        // inactive entry and that entry came from a mixer.
        return index >= firstMixerIndex
                || (inactiveMidiOutShown && index == 0 && inactiveMidiOutIsMixer);
    }

    /**
     * Prefixes the localized primitive-mixer text to the entry's name. It is used both for listed
     * mixers and for an inactive stored mixer, so both read the same way.
     */
    private static String primitiveMixerLabel(DeviceEntry mixerInfo) {
        return AppUtil.localize("-_Primitive,_mixer_") + mixerInfo.name;
    }

    /**
     * Accepts mixers that support a capture TargetDataLine of 8000 Hz, 8-bit, mono, signed,
     * little-endian PCM with an 8000-byte buffer. At one byte per frame, that buffer holds one
     * second. lineMixer is reset first and set only to the first matching mixer, so it stays null
     * when the stored device is gone or none was stored.
     */
    private void populateLineInDevices(DeviceEntry current) {
        lineInDevices = new Vector();
        lineMixer = null;
        int position = -1;
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            try {
                AudioFormat format
                    = new AudioFormat(8000.0F, 8, 1, true, false);
                DataLine.Info dataInfo
                    = new DataLine.Info(TargetDataLine.class, format, 8000);
                Mixer m = AudioSystem.getMixer(info);
                if (m.isLineSupported(dataInfo)) {
                    DeviceEntry entry = new DeviceEntry(info);
                    if (position == -1 && entry.matches(current)) {
                        position = lineInDevices.size();
                        lineMixer = m;
                    }
                    lineInDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        // Unlike the MIDI-In combo, there is no "none" item. With nothing stored and nothing
        // matched, setSelectedIndex(-1) leaves the combo without a selection.
        lineInComboBox.removeAllItems();
        inactiveLineInShown = position < 0 && current != null;
        if (inactiveLineInShown) {
            lineInComboBox.addItem(current
                                   + " [" + AppUtil.localize("inactive") + "]");
            position = 0;
        }
        for (DeviceEntry d : (Vector<DeviceEntry>)lineInDevices)
            lineInComboBox.addItem(d.name);
        lineInComboBox.setSelectedIndex(position);
        if (inactiveLineInShown)
            lineInDevices.add(0, current);
    }

    /**
     * Selections are read before the lists are rebuilt, because the refills replace the vectors
     * that map combo indices to entries. isPrimitiveMixer is evaluated while the old firstMixerIndex
     * still applies, since the call runs before populateMidiOutDevices changes it.
     */
    private void refreshAllDevices() {
        // For MIDI-In, index 0 maps to the null slot, so "none" is passed on as null and stays
        // selected. An inactive entry is passed on as itself and comes back as inactive, unless
        // the device has reappeared and now matches.
        int indexIn = midiInComboBox.getSelectedIndex();
        DeviceEntry midiInDevice
            = indexIn < 0 ? null
            : ((DeviceEntry)midiInDevices.get(indexIn));
        int indexOut = midiOutComboBox.getSelectedIndex();
        DeviceEntry midiOutDevice
            = indexOut < 0 ? null
            : ((DeviceEntry)midiOutDevices.get(indexOut));
        int indexLine = lineInComboBox.getSelectedIndex();
        DeviceEntry lineInDevice
            = indexLine < 0 ? null
            : ((DeviceEntry)lineInDevices.get(indexLine));
        // Raised so the refills do not start a line-in worker. lineMixer is still recomputed by
        // populateLineInDevices for the entry that stays selected.
        suppressUpdates++;
        populateMidiInDevices(midiInDevice);
        // isPrimitiveMixer(-1) is false, because firstMixerIndex is a list size and so not
        // negative, and the index-0 test fails. A combo without a selection is therefore refilled
        // as a non-mixer with a null device.
        populateMidiOutDevices(midiOutDevice, isPrimitiveMixer(indexOut));
        populateLineInDevices(lineInDevice);
        suppressUpdates--;
    }

    /**
     * Dispatches on the event source, and each branch returns, so at most one branch runs per
     * event. Most branches clear the error first; the MIDI combo branches do so only while
     * suppressUpdates is not raised.
     */
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == rpnTranspositionCheckBox) {
            setError(null);
            updateTranspositionEnabled();
            return;
        }

        if (event.getSource() == transpositionHelpButton) {
            setError(null);
            HelpBrowser.showHelp(null, this, "MOGGTranspositionMethod");
            return;
        }

        if (event.getSource() == midiOutComboBox) {
            if (suppressUpdates <= 0)
                setError(null);
            return;
        }

        // Resolves the selected MIDI-Out entry either as a MixerDevice built from its mixer info
        // or as a MIDI device from MidiSystem. Any Throwable during this leaves outputDevice null,
        // which is reported as having no MIDI-Out device.
        if (event.getSource() == testResponseButton) {
            setError(null);
            MidiDevice outputDevice = null;
            int index;
            if ((index = midiOutComboBox.getSelectedIndex()) >= 0) {
                try {
                    DeviceEntry entry = (DeviceEntry)midiOutDevices.get(index);
                    if (isPrimitiveMixer(index)) {
                        Mixer.Info info = entry.getMixerInfo();
                        if (info != null)
                            outputDevice = new MixerDevice(info);
                    }
                    else {
                        MidiDevice.Info info = entry.getMidiInfo();
                        if (info != null)
                            outputDevice = MidiSystem.getMidiDevice(info);
                    }
                } catch (Throwable e) {
                    // outputDevice stays null
                }
            }
            if (outputDevice == null) {
                setError(AppUtil.localize("No_MIDI-Out_Device"));
                return;
            }
            // MIDI-In is optional. Index 0 is "none" and -1 is no selection, both skipped by the >
            // 0 test, and a failure to obtain the device also leaves it null for openDevices.
            MidiDevice inputDevice = null;
            if ((index = midiInComboBox.getSelectedIndex()) > 0) {
                try {
                    MidiDevice.Info info
                        = ((DeviceEntry)midiInDevices.get(index)).getMidiInfo();
                    if (info != null)
                        inputDevice = MidiSystem.getMidiDevice(info);
                } catch (Exception e) {
                    // stays null
                }
            }
            // openDevices returns either an Exception, whose message goes to the error label, or
            // the Receiver that the key test plays to.
            Object result
                = LordeNor.midiRouter.openDevices(inputDevice, outputDevice);
            if (!(result instanceof Exception)) {
                Receiver receiver = (Receiver)result;
                KeyHandler keyHandler = new KeyHandler(this);
                keyHandler.start(receiver);
                // KeyDispatcher.keyHandler is set only while the modal test dialog is shown;
                // setVisible(true) blocks until it closes, and the field is cleared right after.
                KeyDispatcher.keyHandler = keyHandler;
                keyHandler.setVisible(true);
                KeyDispatcher.keyHandler = null;
                // The timer is stopped before the final message is sent and the devices are
                // closed.
                keyHandler.timer.stop();
                if (!keyHandler.noteOn)
                    receiver.send(keyHandler.noteOffMessage, -1);
                // The devices are closed after the modal test dialog has returned and the timer
                // has stopped, whether or not the final message was sent.
                LordeNor.midiRouter.closeDevices();
            }
            else
                setError(((Exception)result).getMessage());
            return;
        }

        if (event.getSource() == midiInComboBox) {
            if (suppressUpdates <= 0)
                setError(null);
            return;
        }

        // setError runs on every event, but the mixer lookup and the restart happen only when
        // suppressUpdates is zero. An entry without mixer info leaves lineMixer null and does not
        // replace the current worker.
        if (event.getSource() == lineInComboBox) {
            setError(null);
            if (suppressUpdates == 0) {
                suppressUpdates++;
                // The selected index is used directly on the vector, which matches the combo, with
                // the inactive entry at 0 when it is shown.
                Mixer.Info info = ((DeviceEntry)lineInDevices.get(lineInComboBox.getSelectedIndex())).getMixerInfo();
                lineMixer = null;
                if (info != null) {
                    try {
                        lineMixer = AudioSystem.getMixer(info);
                    } catch (Exception e) {
                        // just leaving the value null
                    }
                    startWorker(true);
                }
                suppressUpdates--;
            }
            return;
        }

        // While suppressUpdates is zero, only the displayed On/Off state flips; nothing is read
        // again from the line.
        if (event.getSource() == lineInPositiveCheckBox) {
            setError(null);
            if (suppressUpdates == 0)
                updateLineInState();
            return;
        }

        // add receives the selected row minus one as the source set, and returns the new set's
        // index or a negative value on failure. On success the list is rebuilt, and row index + 1
        // is selected and scrolled into view; for example, a returned 3 selects row 4. Either way
        // canAddOption is cleared, so the same name cannot be added twice without retyping.
        if (event.getSource() == copyButton) {
            int index;
            if ((index = optionList.getSelectedIndex()) >= 0) {
                setError(null);
                String name = newNameField.getText().trim();
                if ((index = optionSets.add(name, index - 1)) < 0) {
                    canAddOption = false;
                    updateOptionButtons();
                }
                else {
                    newNameField.setText("");
                    canAddOption = false;
                    refreshOptionList();
                    optionList.setSelectedIndex(index + 1);
                    optionList.scrollRectToVisible(optionList.getCellBounds(index + 1, index + 1));
                }
            }
            return;
        }

        // Removes from the highest selected row down, so each removal leaves the indices of rows
        // still to be removed unchanged. For example, rows {2, 5} remove set 4 and then set 1.
        if (event.getSource() == deleteButton) {
            setError(null);
            int[] indices = optionList.getSelectedIndices();
            for (int i = indices.length - 1; i >= 0; i--)
                optionSets.remove(indices[i] - 1);
            refreshOptionList();
            return;
        }

        if (event.getSource() == editButton) {
            editSelectedOptionSet();
            return;
        }

        // Writes the controls back into LordeNor.settings, mirroring applySettings, then saves the
        // option sets and hides the dialog, which ends the caller's modal setVisible(true).
        if (event.getSource() == okButton) {
            changed = true;
            MidiConfig settings = LordeNor.settings;
            settings.reloadLastFile = reloadLastFileCheckBox.isSelected();
            settings.rpnTransposition = rpnTranspositionCheckBox.isSelected();
            settings.minTransposition = (Integer)minTranspositionSpinner.getValue();
            settings.maxTransposition = (Integer)maxTranspositionSpinner.getValue();
            settings.excludeChannel10 = excludeChannel10CheckBox.isSelected();
            settings.minimalVelocity = (Integer)minimalVelocitySpinner.getValue();
            settings.nextNoteMinimum = (Double)minimumNotePercentSpinner.getValue();
            settings.waitPercent = (Double)waitPercentSpinner.getValue();
            settings.historySize = (Integer)historySizeSpinner.getValue();
            settings.softNotes = softNotesCheckBox.isSelected();
            int index;
            // For MIDI-In, index 0 ("none") and -1 both store null. Index 1 holding an inactive
            // entry stores that same stored entry again.
            settings.inputDevice
                = (index = midiInComboBox.getSelectedIndex()) > 0 ? (DeviceEntry)midiInDevices.get(index) : null;
            // With no MIDI-Out selection, both the device and the mixer flag are cleared.
            // Otherwise isPrimitiveMixer records which group the entry came from, which
            // populateMidiOutDevices needs on the next load to search the right group.
            if ((index = midiOutComboBox.getSelectedIndex()) < 0) {
                settings.outputDevice = null;
                settings.outputIsMixer = false;
            }
            else {
                settings.outputDevice = (DeviceEntry)midiOutDevices.get(index);
                settings.outputIsMixer = isPrimitiveMixer(index);
            }
            settings.lineInPositive = lineInPositiveCheckBox.isSelected();
            // The casts rely on the value types set up in applySettings: Float in the
            // sampling-rate field, and Integer or Double in the spinners.
            settings.samplingRate = (Float)samplingRateField.getValue();
            settings.thresholdPercent = (Integer)thresholdSpinner.getValue();
            settings.lineInDevice
                = (index = lineInComboBox.getSelectedIndex()) < 0 ? null : (DeviceEntry)lineInDevices.get(index);
            // Option-set edits made with Copy and Delete are persisted only here.
            optionSets.save();
            setVisible(false);
            return;
        }

        // The help topic follows the visible tab: line-in, then option sets, otherwise the general
        // topic.
        if (event.getSource() == helpButton) {
            setError(null);
            if (lineInPanel.isShowing())
                HelpBrowser.showHelp(null, this, "MOGSwitch");
            else if (optionSetsPanel.isShowing())
                HelpBrowser.showHelp(null, this, "MOGCondSets");
            else
                HelpBrowser.showHelp(null, this, "MOGeneral");
            return;
        }

        // Cancel only hides the dialog. No setting is written, changed is left as it was, and
        // optionSets is not saved, although Copy and Delete have already changed its in-memory
        // list.
        if (event.getSource() == cancelButton) {
            setVisible(false);
            return;
        }

        // Rebuilds all three device lists from the current system while keeping each selected
        // entry.
        if (event.getSource() == devicesButton) {
		setError(null);
		refreshAllDevices();
        }
    }

    /**
     * Only the line-in panel is handled. Leaving its tab shuts the worker down and nulls the
     * field, unless suppressUpdates is raised.
     */
    public final void componentHidden(ComponentEvent e) {
        if (e.getSource() == lineInPanel) {
            if (suppressUpdates == 0 && worker != null) {
                worker.shutdown();
                worker = null;
            }
            return;
        }
    }
    /**
     * Each handled tab clears the error when shown. The line-in tab also replaces the worker, with
     * suppressUpdates raised during the start, and skips the start if the counter is already
     * raised.
     */
    public final void componentShown(ComponentEvent e) {
        if (e.getSource() == generalPanel) {
            setError(null);
            return;
        }
        if (e.getSource() == lineInPanel) {
            setError(null);
            if (suppressUpdates == 0) {
                suppressUpdates++;
                startWorker(true);
                suppressUpdates--;
            }
            return;
        }
        if (e.getSource() == optionSetsPanel) {
            setError(null);
            return;
        }
    }

    public final void componentMoved(ComponentEvent e) {
    }

    public final void componentResized(ComponentEvent e) {
        // resizing needs no adjustment
    }
    
    public final void keyPressed(KeyEvent e) {
    }

    /**
     * The name is trimmed, so " a " counts as "a", and a name made only of blanks leaves Copy
     * disabled.
     */
    public final void keyReleased(KeyEvent e) {
        if (e.getSource() == newNameField) {
            setError(null);
            String name = newNameField.getText().trim();
            canAddOption = name.length() != 0 && optionSets.isNameFree(name);
            updateOptionButtons();
        }
    }

    public final void keyTyped(KeyEvent e) {
    }

    public final void propertyChange(PropertyChangeEvent ev) {
	if (ev.getSource() == samplingRateField) {
            setError(null);
            // Only a committed value (after Return) restarts the worker; other property changes of
            // the field, and the value set while the counter is raised, are ignored.
            if (ev.getPropertyName().equals("value") && suppressUpdates == 0)
                startWorker(true);
	    return;
	}
    }

    /**
     * Each spinner clamps its own value. A setValue here fires stateChanged again with the clamped
     * value, which then passes the checks. The ranges are: maximum transposition 1..63, minimum
     * -64..-1, minimal velocity 0..126, history 0..40, threshold 1..99.
     */
    public final void stateChanged(ChangeEvent e) {
	if (e.getSource() == maxTranspositionSpinner) {
	    setError(null);
	    // Example: 0 or any lower value becomes 1, and 70 becomes 63.
	    if ((Integer)maxTranspositionSpinner.getValue() > 0) {
		if ((Integer)maxTranspositionSpinner.getValue() > 63)
		    maxTranspositionSpinner.setValue(63);
	    }
	    else
		maxTranspositionSpinner.setValue(1);
	    return;
	}
	if (e.getSource() == minTranspositionSpinner) {
	    setError(null);
	    // Example: 0 or any positive value becomes -1, and -80 becomes -64.
	    if ((Integer)minTranspositionSpinner.getValue() >= -64) {
		if ((Integer)minTranspositionSpinner.getValue() >= 0)
		    minTranspositionSpinner.setValue(-1);
	    }
	    else
		minTranspositionSpinner.setValue(-64);
	    return;
	}
	if (e.getSource() == minimalVelocitySpinner) {
	    setError(null);
	    // Example: -5 becomes 0, and 127 becomes 126.
	    if ((Integer)minimalVelocitySpinner.getValue() >= 0) {
		if ((Integer)minimalVelocitySpinner.getValue() > 126)
		    minimalVelocitySpinner.setValue(126);
	    }
	    else
		minimalVelocitySpinner.setValue(0);
	    return;
	}
	if (e.getSource() == historySizeSpinner) {
	    setError(null);
	    // Example: -1 becomes 0, and 50 becomes 40.
	    if ((Integer)historySizeSpinner.getValue() >= 0) {
		if ((Integer)historySizeSpinner.getValue() > 40)
		    historySizeSpinner.setValue(40);
	    }
	    else
		historySizeSpinner.setValue(0);
	    return;
	}
	if (e.getSource() == thresholdSpinner) {
	    // Example: 0 becomes 1, and 100 becomes 99. The setValue re-enters this branch, so an
	    // out-of-range entry runs startWorker(false) twice, both times reading the clamped value.
	    int percent = (Integer)thresholdSpinner.getValue();
	    if (percent <= 0)
		thresholdSpinner.setValue(1);
	    else if (percent > 99)
		thresholdSpinner.setValue(99);
	    setError(null);
	    // startWorker(false) keeps the current worker and only recomputes thresholdValue and
	    // blanks the readouts. This branch does not check suppressUpdates.
	    startWorker(false);
	    return;
	}
    }

    /**
     * Passes the selected row minus one, so row 0 is passed as -1, together with this dialog.
     */
    final void editSelectedOptionSet() {
        int selectedIndex = optionList.getSelectedIndex();
        if (selectedIndex >= 0) {
            setError(null);
            optionSets.edit(this, selectedIndex - 1);
        }
    }
    
    /**
     * A null message blanks the label to a single space, but only when a message is currently
     * shown. A non-null message always replaces the text. For example, clearing twice in a row
     * changes the label only once.
     */
    private void setError(String message) {
        if (errorShown)
            errorLabel.setText(message == null ? " " : message);
        else if (message != null)
            errorLabel.setText(message);
        errorShown = message != null;
    }

}
