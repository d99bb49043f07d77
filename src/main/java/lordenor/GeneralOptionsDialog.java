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
     * Set only when OK stores the values; a caller can tell an accepted dialog from a cancelled
     * one by this flag.
     */
    boolean changed = false;
    
    /**
     * Nesting counter, not a flag: each programmatic refill or restart increments it and
     * decrements it afterwards, so nested sections stay guarded. Handlers skip their side effects
     * (error clearing, worker restarts) while it is above zero.
     */
    private int suppressUpdates = 0;

    /**
     * Indices in this vector match the indices of midiInComboBox, because populateMidiOutDevices
     * inserts a null at 0 for the "none" item and, when shown, the inactive entry at 1.
     */
    private Vector midiOutDevices;
    /**
     * Indices match midiOutComboBox. MIDI receivers come first, then mixers from index midiInCount
     * on; an inactive entry, when shown, sits at 0.
     */
    private Vector midiInDevices;
    /**
     * Indices match lineInComboBox; an inactive entry, when shown, sits at 0.
     */
    private Vector lineInDevices;

    /**
     * Mixer of the selected line-in device, or null when none is selected or the lookup failed.
     */
    public Mixer lineMixer;
    
    public ConductWorker worker;
    /**
     * Combined with lineInPositiveCheckBox in updateLineInState to pick the On or Off label;
     * startWorker resets it to true.
     */
    boolean lineInReady;
    /**
     * Threshold on a 0..127 scale, derived from the percent spinner as percent * 127 / 100 with
     * integer division: 50 % gives 63, 99 % gives 125, 1 % gives 1.
     */
    int thresholdValue;
    
    String increaseThresholdText = AppUtil.localize("Increase_the_threshold");
    String reduceSamplingRateText = AppUtil.localize("Reduce_the_sampling_rate");
    String increaseSamplingRateText = AppUtil.localize("Increase_the_sampling_rate");
    String reduceThresholdText = AppUtil.localize("Reduce_the_threshold");
    String changeThresholdText = AppUtil.localize("Change_the_threshold");
    String toSeparator = AppUtil.localize("_to_");
    
    private String onLabel = AppUtil.localize("On");
    private String offLabel = AppUtil.localize("Off");
    
    /**
     * Option sets shown in the third tab; they are saved only when OK is pressed.
     */
    PresetList optionSets = new PresetList(null, "");
    private OptionListModel listModel = new OptionListModel(this);
    private JList optionList;

    /**
     * True only while newNameField holds a non-blank name that optionSets reports as free;
     * copyButton depends on it.
     */
    private boolean canAddOption = false;
    /**
     * True when the stored device was not found among the current devices and is listed as
     * "[inactive]" at combo index 1, after the "none" item.
     */
    private boolean inactiveMidiOutShown;
    private boolean inactiveMidiInShown;
    /**
     * Tells isPrimitiveMixer whether an inactive entry at index 0 of midiOutComboBox stands for a
     * mixer, since midiInCount is increased to cover that entry.
     */
    private boolean inactiveMidiInIsMixer;
    /**
     * Boundary in midiInDevices: entries below it are MIDI devices, entries from it on are mixers
     * used as primitive MIDI-Out devices.
     */
    private int midiInCount;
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
    private JSpinner velocityThresholdSpinner;
    private JComboBox lineInComboBox;
    private JPanel lineInPanel;
    JCheckBox lineInPositiveCheckBox;
    private JComboBox midiInComboBox;
    private JComboBox midiOutComboBox;
    private JLabel minimumLabel;
    private JSpinner transpositionSpinner;
    private JSpinner minimalVelocitySpinner;
    private JTextField newNameField;
    private JCheckBox reloadLastFileCheckBox;
    private JLabel minimumNotePercentLabel;
    private JSpinner minimumNotePercentSpinner;
    private JButton okButton;
    private JCheckBox softNotesCheckBox;
    JFormattedTextField samplingRateField;
    private JTextField lineInStateDetailField;
    private JTextField lineInStateField;
    private JLabel errorLabel;
    private JTabbedPane tabbedPane;
    private JButton testResponseButton;
    private JSpinner thresholdSpinner;
    private JCheckBox rpnTranspositionCheckBox;
    
    /**
     * Tracks whether errorLabel currently shows a message, so clearing writes to the label only
     * when something is shown.
     */
    private boolean errorShown = false;

    /**
     * Runnables built on this dialog, public so other code can run them, typically on the event
     * thread.
     */
    public Runnable updateTask = new UpdateTask(this);
    public Runnable resetTask = new ResetTask(this);
    public Runnable closeTask = new CloseTask(this);
    
    /**
     * Counters filled in from outside the dialog; changeCount is reset by startWorker and shown by
     * updateLineInState.
     */
    int changeCount;
    int pendingNoteCount;
    int noteOnCount;
    int noteOffCount;
    int sustainCount;
    int resetCount;

    public GeneralOptionsDialog(Frame owner) {
        // Modal: setVisible(true) blocks the caller until OK or Cancel hides the dialog.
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
        velocityThresholdSpinner = new JSpinner();
        transpositionSpinner = new JSpinner();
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

        generalPanel.addComponentListener(this);
        generalPanel.setLayout(new GridBagLayout());

        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each filler takes a row of its
        // own. The fillers at rows 9, 30 and 50, each with weighty 1, share the extra vertical
        // space between the titled panels.
        GridBagConstraints gridBagConstraints52;
        gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.gridx = 0;
        gridBagConstraints52.gridy = 50;
        gridBagConstraints52.gridwidth = 0;
        gridBagConstraints52.weighty = 1.0;
        generalPanel.add(generalBottomFiller, gridBagConstraints52);

        GridBagConstraints gridBagConstraints50;
        gridBagConstraints50 = new GridBagConstraints();
        gridBagConstraints50.gridx = 0;
        gridBagConstraints50.gridy = 9;
        gridBagConstraints50.gridwidth = 0;
        gridBagConstraints50.weighty = 1.0;
        generalPanel.add(generalTopFiller, gridBagConstraints50);

        GridBagConstraints gridBagConstraints17;
        gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 30;
        gridBagConstraints17.gridwidth = 0;
        gridBagConstraints17.weighty = 1.0;
        generalPanel.add(generalMiddleFiller, gridBagConstraints17);

        transpositionPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Transposition_method")));
        transpositionPanel.setLayout(new GridBagLayout());

        rpnTranspositionCheckBox.setText(LordeNor.messages.getString("Transposition_by_MIDI_command_(RPN)"));
        rpnTranspositionCheckBox.addActionListener(this);

        GridBagConstraints gridBagConstraints57;
        gridBagConstraints57 = new GridBagConstraints();
        gridBagConstraints57.gridx = 0;
        gridBagConstraints57.gridy = 0;
        gridBagConstraints57.gridwidth = 81;
        gridBagConstraints57.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints57.anchor = GridBagConstraints.WEST;
        gridBagConstraints57.weightx = 1.0;
        gridBagConstraints57.insets = new Insets(0, 5, 5, 5);
        transpositionPanel.add(rpnTranspositionCheckBox, gridBagConstraints57);

        excludeChannel10CheckBox.setText(LordeNor.messages.getString("Exclude_channel_10"));
        GridBagConstraints gridBagConstraints64;
        gridBagConstraints64 = new GridBagConstraints();
        gridBagConstraints64.gridx = 100;
        gridBagConstraints64.gridy = 10;
        gridBagConstraints64.anchor = GridBagConstraints.EAST;
        gridBagConstraints64.insets = new Insets(0, 0, 5, 5);
        transpositionPanel.add(excludeChannel10CheckBox, gridBagConstraints64);

        velocityThresholdSpinner.setToolTipText(LordeNor.messages.getString("MIDI_key_pressures_below_this_velocity_(0_to_126)_will_not_conduct"));
        velocityThresholdSpinner.addChangeListener(this);

        GridBagConstraints gridBagConstraints62;
        gridBagConstraints62 = new GridBagConstraints();
        gridBagConstraints62.gridx = 80;
        gridBagConstraints62.gridy = 10;
        gridBagConstraints62.anchor = GridBagConstraints.EAST;
        gridBagConstraints62.insets = new Insets(0, 0, 5, 10);
        transpositionPanel.add(velocityThresholdSpinner, gridBagConstraints62);

        // The tooltip repeats the velocity text, but this spinner is clamped to -64..-1 in
        // stateChanged.
        transpositionSpinner.setToolTipText(LordeNor.messages.getString("MIDI_key_pressures_below_this_velocity_(0_to_126)_will_not_conduct"));
        transpositionSpinner.addChangeListener(this);

        GridBagConstraints gridBagConstraints58;
        gridBagConstraints58 = new GridBagConstraints();
        gridBagConstraints58.gridx = 60;
        gridBagConstraints58.gridy = 10;
        gridBagConstraints58.anchor = GridBagConstraints.EAST;
        gridBagConstraints58.insets = new Insets(0, 0, 5, 0);
        transpositionPanel.add(transpositionSpinner, gridBagConstraints58);

        maximumLabel.setText(LordeNor.messages.getString("maximum"));
        GridBagConstraints gridBagConstraints74;
        gridBagConstraints74 = new GridBagConstraints();
        gridBagConstraints74.gridx = 70;
        gridBagConstraints74.gridy = 10;
        gridBagConstraints74.anchor = GridBagConstraints.WEST;
        gridBagConstraints74.insets = new Insets(0, 10, 5, 5);
        transpositionPanel.add(maximumLabel, gridBagConstraints74);

        minimumLabel.setText(LordeNor.messages.getString("minimum"));
        GridBagConstraints gridBagConstraints55;
        gridBagConstraints55 = new GridBagConstraints();
        gridBagConstraints55.gridx = 50;
        gridBagConstraints55.gridy = 10;
        gridBagConstraints55.anchor = GridBagConstraints.WEST;
        gridBagConstraints55.insets = new Insets(0, 5, 5, 5);
        transpositionPanel.add(minimumLabel, gridBagConstraints55);

        GridBagConstraints gridBagConstraints77;
        gridBagConstraints77 = new GridBagConstraints();
        gridBagConstraints77.gridx = 0;
        gridBagConstraints77.gridy = 10;
        gridBagConstraints77.weightx = 1.0;
        transpositionPanel.add(transpositionSpacer, gridBagConstraints77);

        transpositionHelpButton.setText(LordeNor.messages.getString("Help"));
        transpositionHelpButton.addActionListener(this);

        GridBagConstraints gridBagConstraints14;
        gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 100;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.anchor = GridBagConstraints.EAST;
        gridBagConstraints14.insets = new Insets(0, 0, 0, 5);
        transpositionPanel.add(transpositionHelpButton, gridBagConstraints14);

        GridBagConstraints gridBagConstraints38;
        gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.gridy = 40;
        gridBagConstraints38.gridwidth = 0;
        gridBagConstraints38.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints38.weightx = 1.0;
        gridBagConstraints38.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(transpositionPanel, gridBagConstraints38);

        midiOutPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("MIDI-Out_device")));
        midiOutPanel.setLayout(new GridBagLayout());

        midiOutNameLabel.setText(LordeNor.messages.getString("Name"));
        GridBagConstraints gridBagConstraints63;
        gridBagConstraints63 = new GridBagConstraints();
        gridBagConstraints63.gridx = 0;
        gridBagConstraints63.gridy = 10;
        gridBagConstraints63.anchor = GridBagConstraints.WEST;
        gridBagConstraints63.insets = new Insets(3, 5, 0, 5);
        midiOutPanel.add(midiOutNameLabel, gridBagConstraints63);

        midiOutComboBox.addActionListener(this);

        GridBagConstraints gridBagConstraints21;
        gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 10;
        gridBagConstraints21.gridy = 10;
        gridBagConstraints21.gridwidth = 0;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.weightx = 1.0;
        gridBagConstraints21.insets = new Insets(3, 0, 0, 5);
        midiOutPanel.add(midiOutComboBox, gridBagConstraints21);

        testResponseButton.setText(LordeNor.messages.getString("Test_response"));
        testResponseButton.addActionListener(this);

        GridBagConstraints gridBagConstraints34;
        gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 20;
        gridBagConstraints34.gridy = 15;
        gridBagConstraints34.anchor = GridBagConstraints.EAST;
        gridBagConstraints34.insets = new Insets(5, 0, 5, 5);
        midiOutPanel.add(testResponseButton, gridBagConstraints34);

        softNotesCheckBox.setText(LordeNor.messages.getString("Send_some_soft_notes_at_*start* function"));
        softNotesCheckBox.setToolTipText(LordeNor.messages.getString("May_improve_the_response_of_the_midi-out_device"));
        GridBagConstraints gridBagConstraints72;
        gridBagConstraints72 = new GridBagConstraints();
        gridBagConstraints72.gridx = 0;
        gridBagConstraints72.gridy = 15;
        gridBagConstraints72.gridwidth = 11;
        gridBagConstraints72.anchor = GridBagConstraints.WEST;
        gridBagConstraints72.insets = new Insets(5, 5, 5, 0);
        midiOutPanel.add(softNotesCheckBox, gridBagConstraints72);

        GridBagConstraints gridBagConstraints70;
        gridBagConstraints70 = new GridBagConstraints();
        gridBagConstraints70.gridx = 0;
        gridBagConstraints70.gridy = 10;
        gridBagConstraints70.gridwidth = 0;
        gridBagConstraints70.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints70.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(midiOutPanel, gridBagConstraints70);

        midiInPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("MIDI-In_device")));
        midiInPanel.setLayout(new GridBagLayout());

        midiInNameLabel.setText(LordeNor.messages.getString("Name"));
        midiInNameLabel.setToolTipText(LordeNor.messages.getString("For_conducting_with_MIDI_keys"));
        GridBagConstraints gridBagConstraints71;
        gridBagConstraints71 = new GridBagConstraints();
        gridBagConstraints71.gridx = 0;
        gridBagConstraints71.gridy = 20;
        gridBagConstraints71.anchor = GridBagConstraints.WEST;
        gridBagConstraints71.insets = new Insets(3, 5, 5, 5);
        midiInPanel.add(midiInNameLabel, gridBagConstraints71);

        midiInComboBox.setToolTipText(LordeNor.messages.getString("For_conducting_with_MIDI_keys"));
        midiInComboBox.addActionListener(this);

        GridBagConstraints gridBagConstraints29;
        gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 10;
        gridBagConstraints29.gridy = 20;
        gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints29.weightx = 1.0;
        gridBagConstraints29.insets = new Insets(3, 0, 5, 5);
        midiInPanel.add(midiInComboBox, gridBagConstraints29);

        minimalVelocityLabel.setText(LordeNor.messages.getString("Minimal_Velocity"));
        GridBagConstraints gridBagConstraints65;
        gridBagConstraints65 = new GridBagConstraints();
        gridBagConstraints65.gridx = 20;
        gridBagConstraints65.gridy = 20;
        gridBagConstraints65.anchor = GridBagConstraints.WEST;
        gridBagConstraints65.insets = new Insets(3, 0, 5, 5);
        midiInPanel.add(minimalVelocityLabel, gridBagConstraints65);

        minimalVelocitySpinner.setToolTipText(LordeNor.messages.getString("MIDI_key_pressures_below_this_velocity_(0_to_126)_will_not_conduct"));
        minimalVelocitySpinner.addChangeListener(this);

        GridBagConstraints gridBagConstraints66;
        gridBagConstraints66 = new GridBagConstraints();
        gridBagConstraints66.gridx = 30;
        gridBagConstraints66.gridy = 20;
        gridBagConstraints66.anchor = GridBagConstraints.WEST;
        gridBagConstraints66.insets = new Insets(3, 0, 5, 5);
        midiInPanel.add(minimalVelocitySpinner, gridBagConstraints66);

        GridBagConstraints gridBagConstraints73;
        gridBagConstraints73 = new GridBagConstraints();
        gridBagConstraints73.gridx = 0;
        gridBagConstraints73.gridy = 20;
        gridBagConstraints73.gridwidth = 0;
        gridBagConstraints73.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints73.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(midiInPanel, gridBagConstraints73);

        historyPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("History")));
        historyPanel.setLayout(new GridBagLayout());

        historySizeSpinner.setToolTipText(LordeNor.messages.getString("Maximal_number_of_MIDI_file_names_to_remember_for_*Open*_menu"));
        historySizeSpinner.addChangeListener(this);

        GridBagConstraints gridBagConstraints44;
        gridBagConstraints44 = new GridBagConstraints();
        gridBagConstraints44.gridx = 10;
        gridBagConstraints44.gridy = 7;
        gridBagConstraints44.anchor = GridBagConstraints.WEST;
        gridBagConstraints44.insets = new Insets(0, 0, 5, 10);
        historyPanel.add(historySizeSpinner, gridBagConstraints44);

        reloadLastFileCheckBox.setText(LordeNor.messages.getString("Reload_the_last_MIDI_file_when_starting_the_program_next_time"));
        GridBagConstraints gridBagConstraints54;
        gridBagConstraints54 = new GridBagConstraints();
        gridBagConstraints54.gridx = 0;
        gridBagConstraints54.gridy = 5;
        gridBagConstraints54.gridwidth = 0;
        gridBagConstraints54.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints54.anchor = GridBagConstraints.WEST;
        gridBagConstraints54.weightx = 1.0;
        gridBagConstraints54.insets = new Insets(0, 5, 5, 5);
        historyPanel.add(reloadLastFileCheckBox, gridBagConstraints54);

        rememberFilesLabel.setText(LordeNor.messages.getString("Remember_opened_files"));
        GridBagConstraints gridBagConstraints49;
        gridBagConstraints49 = new GridBagConstraints();
        gridBagConstraints49.gridx = 0;
        gridBagConstraints49.gridy = 7;
        gridBagConstraints49.anchor = GridBagConstraints.WEST;
        gridBagConstraints49.insets = new Insets(0, 5, 5, 5);
        historyPanel.add(rememberFilesLabel, gridBagConstraints49);

        GridBagConstraints gridBagConstraints40;
        gridBagConstraints40 = new GridBagConstraints();
        gridBagConstraints40.gridx = 0;
        gridBagConstraints40.gridy = 0;
        gridBagConstraints40.gridwidth = 0;
        gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints40.weightx = 1.0;
        gridBagConstraints40.insets = new Insets(10, 10, 0, 10);
        generalPanel.add(historyPanel, gridBagConstraints40);

        timingPanel.setLayout(new GridBagLayout());

        waitPanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Wait_before_the_conducting_target")));
        waitPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints47;
        gridBagConstraints47 = new GridBagConstraints();
        gridBagConstraints47.gridx = 0;
        gridBagConstraints47.gridy = 10;
        gridBagConstraints47.anchor = GridBagConstraints.WEST;
        gridBagConstraints47.insets = new Insets(3, 5, 5, 0);
        waitPanel.add(waitPercentSpinner, gridBagConstraints47);

        waitPercentLabel.setText(LordeNor.messages.getString("percent_of_a_quarter_note"));
        GridBagConstraints gridBagConstraints53;
        gridBagConstraints53 = new GridBagConstraints();
        gridBagConstraints53.gridx = 10;
        gridBagConstraints53.gridy = 10;
        gridBagConstraints53.anchor = GridBagConstraints.WEST;
        gridBagConstraints53.insets = new Insets(3, 5, 5, 5);
        waitPanel.add(waitPercentLabel, gridBagConstraints53);

        GridBagConstraints gridBagConstraints24;
        gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 70;
        gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints24.weightx = 1.0;
        gridBagConstraints24.insets = new Insets(0, 0, 0, 3);
        timingPanel.add(waitPanel, gridBagConstraints24);

        minimumNotePanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Minimum_for_*next_note*")));
        minimumNotePanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints75;
        gridBagConstraints75 = new GridBagConstraints();
        gridBagConstraints75.gridx = 0;
        gridBagConstraints75.gridy = 10;
        gridBagConstraints75.anchor = GridBagConstraints.WEST;
        gridBagConstraints75.insets = new Insets(3, 5, 5, 0);
        minimumNotePanel.add(minimumNotePercentSpinner, gridBagConstraints75);

        minimumNotePercentLabel.setText(LordeNor.messages.getString("percent_of_a_quarter_note"));
        GridBagConstraints gridBagConstraints76;
        gridBagConstraints76 = new GridBagConstraints();
        gridBagConstraints76.gridx = 10;
        gridBagConstraints76.gridy = 10;
        gridBagConstraints76.anchor = GridBagConstraints.WEST;
        gridBagConstraints76.insets = new Insets(3, 5, 5, 5);
        minimumNotePanel.add(minimumNotePercentLabel, gridBagConstraints76);

        GridBagConstraints gridBagConstraints59;
        gridBagConstraints59 = new GridBagConstraints();
        gridBagConstraints59.gridx = 10;
        gridBagConstraints59.gridy = 70;
        gridBagConstraints59.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints59.weightx = 1.0;
        gridBagConstraints59.insets = new Insets(0, 3, 0, 0);
        timingPanel.add(minimumNotePanel, gridBagConstraints59);

        GridBagConstraints gridBagConstraints67;
        gridBagConstraints67 = new GridBagConstraints();
        gridBagConstraints67.gridx = 0;
        gridBagConstraints67.gridy = 70;
        gridBagConstraints67.gridwidth = 0;
        gridBagConstraints67.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints67.weightx = 1.0;
        gridBagConstraints67.insets = new Insets(10, 10, 10, 10);
        generalPanel.add(timingPanel, gridBagConstraints67);

        tabbedPane.addTab(LordeNor.messages.getString("General"), generalPanel);

        lineInPanel.setToolTipText(LordeNor.messages.getString("For_conducting_with_a_MIDI_switch_at_audio_Line-in"));
        lineInPanel.addComponentListener(this);
        lineInPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints56;
        gridBagConstraints56 = new GridBagConstraints();
        gridBagConstraints56.gridx = 0;
        gridBagConstraints56.gridy = 0;
        gridBagConstraints56.gridwidth = 0;
        gridBagConstraints56.anchor = GridBagConstraints.WEST;
        gridBagConstraints56.insets = new Insets(2, 3, 1, 0);
        lineInPanel.add(lineInHeaderLabel, gridBagConstraints56);

        lineInComboBox.setToolTipText(LordeNor.messages.getString("For_conducting_with_a_MIDI_switch_at_audio_Line-in"));
        lineInComboBox.addActionListener(this);

        GridBagConstraints gridBagConstraints39;
        gridBagConstraints39 = new GridBagConstraints();
        gridBagConstraints39.gridx = 10;
        gridBagConstraints39.gridy = 20;
        gridBagConstraints39.gridwidth = 21;
        gridBagConstraints39.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints39.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(lineInComboBox, gridBagConstraints39);

        lineInDeviceLabel.setText(LordeNor.messages.getString("Line-In_device"));
        lineInDeviceLabel.setToolTipText(LordeNor.messages.getString("For_conducting_with_a_MIDI_switch_at_audio_Line-in"));
        GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 20;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(lineInDeviceLabel, gridBagConstraints4);

        lineInPositiveCheckBox.setText(LordeNor.messages.getString("Switching_on_yields_positive_value"));
        lineInPositiveCheckBox.setToolTipText(LordeNor.messages.getString("Toggle_if_*On*_and_*Off*_appear_swapped"));
        lineInPositiveCheckBox.addActionListener(this);

        GridBagConstraints gridBagConstraints8;
        gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 25;
        gridBagConstraints8.gridwidth = 0;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new Insets(10, 10, 0, 10);
        lineInPanel.add(lineInPositiveCheckBox, gridBagConstraints8);

        thresholdPercentLabel.setText(LordeNor.messages.getString("Threshold_in_%"));
        GridBagConstraints gridBagConstraints19;
        gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 30;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        gridBagConstraints19.insets = new Insets(10, 10, 10, 5);
        lineInPanel.add(thresholdPercentLabel, gridBagConstraints19);

        samplingRateLabel.setText(LordeNor.messages.getString("Sampling_rate"));
        GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 28;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.insets = new Insets(10, 10, 10, 5);
        lineInPanel.add(samplingRateLabel, gridBagConstraints3);

        lineInStateField.setEditable(false);

        GridBagConstraints gridBagConstraints3a;
        gridBagConstraints3a = new GridBagConstraints();
        gridBagConstraints3a.gridx = 10;
        gridBagConstraints3a.gridy = 50;
        gridBagConstraints3a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3a.weightx = 1.0;
        gridBagConstraints3a.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(lineInStateField, gridBagConstraints3a);

        stateLabel.setText(LordeNor.messages.getString("State"));
        GridBagConstraints gridBagConstraints3b;
        gridBagConstraints3b = new GridBagConstraints();
        gridBagConstraints3b.gridx = 0;
        gridBagConstraints3b.gridy = 50;
        gridBagConstraints3b.anchor = GridBagConstraints.WEST;
        gridBagConstraints3b.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(stateLabel, gridBagConstraints3b);

        lineInStateDetailField.setEditable(false);

        GridBagConstraints gridBagConstraints3c;
        gridBagConstraints3c = new GridBagConstraints();
        gridBagConstraints3c.gridx = 20;
        gridBagConstraints3c.gridy = 50;
        gridBagConstraints3c.gridwidth = 0;
        gridBagConstraints3c.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3c.weightx = 1.0;
        gridBagConstraints3c.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(lineInStateDetailField, gridBagConstraints3c);

        hitCountLabel.setText(LordeNor.messages.getString("#_of_hits"));
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 60;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(hitCountLabel, gridBagConstraints1);

        maxHitPercentLabel.setText(LordeNor.messages.getString("Max._Hit_%"));
        GridBagConstraints gridBagConstraints1a;
        gridBagConstraints1a = new GridBagConstraints();
        gridBagConstraints1a.gridx = 0;
        gridBagConstraints1a.gridy = 70;
        gridBagConstraints1a.anchor = GridBagConstraints.WEST;
        gridBagConstraints1a.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(maxHitPercentLabel, gridBagConstraints1a);

        noisePercentLabel.setText(LordeNor.messages.getString("Noise_%"));
        GridBagConstraints gridBagConstraints1b;
        gridBagConstraints1b = new GridBagConstraints();
        gridBagConstraints1b.gridx = 0;
        gridBagConstraints1b.gridy = 80;
        gridBagConstraints1b.anchor = GridBagConstraints.WEST;
        gridBagConstraints1b.insets = new Insets(10, 10, 10, 5);
        lineInPanel.add(noisePercentLabel, gridBagConstraints1b);

        hitCountField.setEditable(false);

        GridBagConstraints gridBagConstraints1c;
        gridBagConstraints1c = new GridBagConstraints();
        gridBagConstraints1c.gridx = 10;
        gridBagConstraints1c.gridy = 60;
        gridBagConstraints1c.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1c.weightx = 1.0;
        gridBagConstraints1c.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(hitCountField, gridBagConstraints1c);

        maxHitPercentField.setEditable(false);

        GridBagConstraints gridBagConstraints1d;
        gridBagConstraints1d = new GridBagConstraints();
        gridBagConstraints1d.gridx = 10;
        gridBagConstraints1d.gridy = 70;
        gridBagConstraints1d.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1d.weightx = 1.0;
        gridBagConstraints1d.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(maxHitPercentField, gridBagConstraints1d);

        noisePercentField.setEditable(false);

        GridBagConstraints gridBagConstraints1e;
        gridBagConstraints1e = new GridBagConstraints();
        gridBagConstraints1e.gridx = 10;
        gridBagConstraints1e.gridy = 80;
        gridBagConstraints1e.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1e.weightx = 1.0;
        gridBagConstraints1e.insets = new Insets(10, 0, 10, 10);
        lineInPanel.add(noisePercentField, gridBagConstraints1e);

        hitCountDetailField.setEditable(false);

        GridBagConstraints gridBagConstraints1f;
        gridBagConstraints1f = new GridBagConstraints();
        gridBagConstraints1f.gridx = 20;
        gridBagConstraints1f.gridy = 60;
        gridBagConstraints1f.gridwidth = 0;
        gridBagConstraints1f.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1f.weightx = 1.0;
        gridBagConstraints1f.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(hitCountDetailField, gridBagConstraints1f);

        maxHitPercentDetailField.setEditable(false);

        GridBagConstraints gridBagConstraints1g;
        gridBagConstraints1g = new GridBagConstraints();
        gridBagConstraints1g.gridx = 20;
        gridBagConstraints1g.gridy = 70;
        gridBagConstraints1g.gridwidth = 0;
        gridBagConstraints1g.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1g.weightx = 1.0;
        gridBagConstraints1g.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(maxHitPercentDetailField, gridBagConstraints1g);

        noisePercentDetailField.setEditable(false);

        GridBagConstraints gridBagConstraints1h;
        gridBagConstraints1h = new GridBagConstraints();
        gridBagConstraints1h.gridx = 20;
        gridBagConstraints1h.gridy = 80;
        gridBagConstraints1h.gridwidth = 0;
        gridBagConstraints1h.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1h.weightx = 1.0;
        gridBagConstraints1h.insets = new Insets(10, 0, 10, 10);
        lineInPanel.add(noisePercentDetailField, gridBagConstraints1h);

        GridBagConstraints gridBagConstraints44c;
        gridBagConstraints44c = new GridBagConstraints();
        gridBagConstraints44c.gridx = 0;
        gridBagConstraints44c.gridy = 40;
        gridBagConstraints44c.gridwidth = 0;
        gridBagConstraints44c.weighty = 10.0;
        lineInPanel.add(lineInSpacer, gridBagConstraints44c);

        switchTestLabel.setText(LordeNor.messages.getString("Press_the_switch_several_times_to_test"));
        GridBagConstraints gridBagConstraints3d;
        gridBagConstraints3d = new GridBagConstraints();
        gridBagConstraints3d.gridx = 0;
        gridBagConstraints3d.gridy = 45;
        gridBagConstraints3d.gridwidth = 0;
        gridBagConstraints3d.anchor = GridBagConstraints.WEST;
        gridBagConstraints3d.insets = new Insets(5, 10, 0, 0);
        lineInPanel.add(switchTestLabel, gridBagConstraints3d);

        samplingRatePanel.setLayout(new GridBagLayout());

        samplingRateField.addPropertyChangeListener(this);

        GridBagConstraints gridBagConstraints21a;
        gridBagConstraints21a = new GridBagConstraints();
        gridBagConstraints21a.gridx = 10;
        gridBagConstraints21a.gridy = 28;
        gridBagConstraints21a.gridwidth = 20;
        gridBagConstraints21a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21a.weightx = 1.0;
        gridBagConstraints21a.insets = new Insets(0, 0, 0, 5);
        samplingRatePanel.add(samplingRateField, gridBagConstraints21a);

        samplingRateHintLabel.setText(LordeNor.messages.getString("(press_*return*)"));
        GridBagConstraints gridBagConstraints21b;
        gridBagConstraints21b = new GridBagConstraints();
        gridBagConstraints21b.gridx = 30;
        gridBagConstraints21b.gridy = 28;
        samplingRatePanel.add(samplingRateHintLabel, gridBagConstraints21b);

        GridBagConstraints gridBagConstraints3e;
        gridBagConstraints3e = new GridBagConstraints();
        gridBagConstraints3e.gridx = 10;
        gridBagConstraints3e.gridy = 28;
        gridBagConstraints3e.gridwidth = 0;
        gridBagConstraints3e.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3e.weightx = 1.0;
        gridBagConstraints3e.insets = new Insets(0, 0, 0, 10);
        lineInPanel.add(samplingRatePanel, gridBagConstraints3e);

        thresholdPanel.setLayout(new GridBagLayout());

        thresholdHintLabel.setText(LordeNor.messages.getString("(press_*return*)"));
        GridBagConstraints gridBagConstraints21c;
        gridBagConstraints21c = new GridBagConstraints();
        gridBagConstraints21c.gridx = 30;
        gridBagConstraints21c.gridy = 28;
        thresholdPanel.add(thresholdHintLabel, gridBagConstraints21c);

        thresholdSpinner.addChangeListener(this);

        GridBagConstraints gridBagConstraints18;
        gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 10;
        gridBagConstraints18.gridy = 28;
        gridBagConstraints18.gridwidth = 20;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.insets = new Insets(0, 0, 0, 5);
        thresholdPanel.add(thresholdSpinner, gridBagConstraints18);

        GridBagConstraints gridBagConstraints25;
        gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 10;
        gridBagConstraints25.gridy = 30;
        gridBagConstraints25.gridwidth = 0;
        gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.weightx = 1.0;
        gridBagConstraints25.insets = new Insets(0, 0, 0, 10);
        lineInPanel.add(thresholdPanel, gridBagConstraints25);

        changeCountField.setEditable(false);

        GridBagConstraints gridBagConstraints55a;
        gridBagConstraints55a = new GridBagConstraints();
        gridBagConstraints55a.gridx = 10;
        gridBagConstraints55a.gridy = 47;
        gridBagConstraints55a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints55a.weightx = 1.0;
        gridBagConstraints55a.insets = new Insets(10, 0, 0, 10);
        lineInPanel.add(changeCountField, gridBagConstraints55a);

        changeCountLabel.setText(LordeNor.messages.getString("#_of_changes"));
        GridBagConstraints gridBagConstraints55b;
        gridBagConstraints55b = new GridBagConstraints();
        gridBagConstraints55b.gridx = 0;
        gridBagConstraints55b.gridy = 47;
        gridBagConstraints55b.anchor = GridBagConstraints.WEST;
        gridBagConstraints55b.insets = new Insets(10, 10, 0, 5);
        lineInPanel.add(changeCountLabel, gridBagConstraints55b);

        tabbedPane.addTab(LordeNor.messages.getString("Switch_at_line-in"), lineInPanel);

        optionSetsPanel.addComponentListener(this);
        optionSetsPanel.setLayout(new GridBagLayout());

        optionSetsScrollPane.addComponentListener(this);

        GridBagConstraints gridBagConstraints36;
        gridBagConstraints36 = new GridBagConstraints();
        gridBagConstraints36.gridx = 0;
        gridBagConstraints36.gridy = 0;
        gridBagConstraints36.gridwidth = 0;
        gridBagConstraints36.fill = GridBagConstraints.BOTH;
        gridBagConstraints36.weightx = 1.0;
        gridBagConstraints36.weighty = 1.0;
        gridBagConstraints36.insets = new Insets(3, 5, 0, 5);
        optionSetsPanel.add(optionSetsScrollPane, gridBagConstraints36);

        optionButtonPanel.setLayout(new GridBagLayout());

        copyButton.setText(LordeNor.messages.getString("Copy"));
        copyButton.addActionListener(this);

        GridBagConstraints gridBagConstraints31;
        gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 5;
        gridBagConstraints31.gridy = 1;
        gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
        optionButtonPanel.add(copyButton, gridBagConstraints31);

        deleteButton.setText(LordeNor.messages.getString("Delete"));
        deleteButton.addActionListener(this);

        GridBagConstraints gridBagConstraints13;
        gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 20;
        gridBagConstraints13.gridy = 1;
        gridBagConstraints13.anchor = GridBagConstraints.EAST;
        optionButtonPanel.add(deleteButton, gridBagConstraints13);

        GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 7;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.weightx = 1.0;
        optionButtonPanel.add(optionSpacerLeft, gridBagConstraints5);

        GridBagConstraints gridBagConstraints29a;
        gridBagConstraints29a = new GridBagConstraints();
        gridBagConstraints29a.gridx = 15;
        gridBagConstraints29a.gridy = 1;
        gridBagConstraints29a.weightx = 1.0;
        optionButtonPanel.add(optionSpacerRight, gridBagConstraints29a);

        editButton.setText(LordeNor.messages.getString("Edit"));
        editButton.addActionListener(this);

        GridBagConstraints gridBagConstraints43;
        gridBagConstraints43 = new GridBagConstraints();
        gridBagConstraints43.gridx = 10;
        gridBagConstraints43.gridy = 1;
        gridBagConstraints43.fill = GridBagConstraints.HORIZONTAL;
        optionButtonPanel.add(editButton, gridBagConstraints43);

        GridBagConstraints gridBagConstraints37;
        gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridy = 4;
        gridBagConstraints37.gridwidth = 0;
        gridBagConstraints37.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints37.insets = new Insets(7, 5, 5, 5);
        optionSetsPanel.add(optionButtonPanel, gridBagConstraints37);

        newNameLabel.setText(LordeNor.messages.getString("New_Name"));
        GridBagConstraints gridBagConstraints47a;
        gridBagConstraints47a = new GridBagConstraints();
        gridBagConstraints47a.gridx = 0;
        gridBagConstraints47a.gridy = 2;
        gridBagConstraints47a.insets = new Insets(7, 5, 0, 5);
        optionSetsPanel.add(newNameLabel, gridBagConstraints47a);

        newNameField.addKeyListener(this);

        GridBagConstraints gridBagConstraints69;
        gridBagConstraints69 = new GridBagConstraints();
        gridBagConstraints69.gridx = 5;
        gridBagConstraints69.gridy = 2;
        gridBagConstraints69.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints69.weightx = 1.0;
        gridBagConstraints69.insets = new Insets(7, 0, 0, 5);
        optionSetsPanel.add(newNameField, gridBagConstraints69);

        tabbedPane.addTab(LordeNor.messages.getString("Conducting_Option_Sets"), optionSetsPanel);

        GridBagConstraints gridBagConstraints24a;
        gridBagConstraints24a = new GridBagConstraints();
        gridBagConstraints24a.gridx = 0;
        gridBagConstraints24a.gridy = 2;
        gridBagConstraints24a.fill = GridBagConstraints.BOTH;
        gridBagConstraints24a.weightx = 1.0;
        gridBagConstraints24a.weighty = 1.0;
        mainPanel.add(tabbedPane, gridBagConstraints24a);

        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints33;
        gridBagConstraints33 = new GridBagConstraints();
        gridBagConstraints33.gridx = 6;
        gridBagConstraints33.gridy = 2;
        gridBagConstraints33.weightx = 1.0;
        buttonPanel.add(bottomSpacer, gridBagConstraints33);

        okButton.setText(LordeNor.messages.getString("OK"));
        okButton.addActionListener(this);

        GridBagConstraints gridBagConstraints28;
        gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.gridy = 2;
        gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(okButton, gridBagConstraints28);

        helpButton.setText(LordeNor.messages.getString("Help"));
        helpButton.addActionListener(this);

        GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 5;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(helpButton, gridBagConstraints6);

        cancelButton.setText(LordeNor.messages.getString("Cancel"));
        cancelButton.setToolTipText(LordeNor.messages.getString("Cancel_all_changes_of_the_current_menu_call!"));
        cancelButton.addActionListener(this);

        GridBagConstraints gridBagConstraints23;
        gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 10;
        gridBagConstraints23.gridy = 2;
        gridBagConstraints23.gridwidth = 0;
        gridBagConstraints23.anchor = GridBagConstraints.EAST;
        buttonPanel.add(cancelButton, gridBagConstraints23);

        GridBagConstraints gridBagConstraints30;
        gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 2;
        gridBagConstraints30.gridy = 2;
        gridBagConstraints30.weightx = 1.0;
        buttonPanel.add(bottomSpacerLeft, gridBagConstraints30);

        devicesButton.setText(LordeNor.messages.getString("Devices"));
        devicesButton.setToolTipText(LordeNor.messages.getString("Update_all_device_lists"));
        devicesButton.addActionListener(this);

        GridBagConstraints gridBagConstraints44b;
        gridBagConstraints44b = new GridBagConstraints();
        gridBagConstraints44b.gridx = 3;
        gridBagConstraints44b.gridy = 2;
        gridBagConstraints44b.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.add(devicesButton, gridBagConstraints44b);

        GridBagConstraints gridBagConstraints100;
        gridBagConstraints100 = new GridBagConstraints();
        gridBagConstraints100.gridx = 4;
        gridBagConstraints100.gridy = 2;
        gridBagConstraints100.weightx = 1.0;
        buttonPanel.add(bottomSpacerRight, gridBagConstraints100);

        GridBagConstraints gridBagConstraints44a;
        gridBagConstraints44a = new GridBagConstraints();
        gridBagConstraints44a.gridx = 0;
        gridBagConstraints44a.gridy = 4;
        gridBagConstraints44a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints44a.insets = new Insets(7, 0, 0, 0);
        mainPanel.add(buttonPanel, gridBagConstraints44a);

        GridBagConstraints gridBagConstraints48;
        gridBagConstraints48 = new GridBagConstraints();
        gridBagConstraints48.gridx = 0;
        gridBagConstraints48.gridy = 0;
        gridBagConstraints48.fill = GridBagConstraints.BOTH;
        gridBagConstraints48.weightx = 1.0;
        gridBagConstraints48.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints48);

        // The error label sits at row 255, below the separator at row 254, so it stays under
        // everything else. Its initial " " gives the label its height before any message appears.
        errorLabel.setForeground(new Color(204, 0, 0));
        errorLabel.setText(" ");
        GridBagConstraints gridBagConstraints75a;
        gridBagConstraints75a = new GridBagConstraints();
        gridBagConstraints75a.gridx = 0;
        gridBagConstraints75a.gridy = 255;
        gridBagConstraints75a.anchor = GridBagConstraints.WEST;
        gridBagConstraints75a.insets = new Insets(1, 5, 5, 0);
        getContentPane().add(errorLabel, gridBagConstraints75a);

        GridBagConstraints gridBagConstraints75b;
        gridBagConstraints75b = new GridBagConstraints();
        gridBagConstraints75b.gridx = 0;
        gridBagConstraints75b.gridy = 254;
        gridBagConstraints75b.gridwidth = 0;
        gridBagConstraints75b.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(bottomSeparator, gridBagConstraints75b);

        // Packing happens before the settings are applied, so the size comes from the empty
        // layout; placeWindow then sets the final position and size.
        pack();

        // applySettings replaces the models of waitPercentSpinner and minimumNotePercentSpinner.
        // Setting a new model installs a new editor, so the column widths below are set only after
        // this call, or they would be lost.
        applySettings();

        ((JSpinner.NumberEditor) historySizeSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) minimalVelocitySpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) transpositionSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) velocityThresholdSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) waitPercentSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.NumberEditor) minimumNotePercentSpinner.getEditor()).getTextField().setColumns(3);
        // Placement uses the owner's bounds and the stored maximum size; owner must be non-null
        // here.
        AppUtil.placeWindow(this, LordeNor.settings.maxSize, owner.getBounds());
    }

    /**
     * Copies the stored configuration into the controls. The field names of MidiConfig do not
     * match their meaning here; the mapping below is the one OK writes back.
     */
    private void applySettings() {
        MidiConfig settings = LordeNor.settings;
        reloadLastFileCheckBox.setSelected(settings.enabled);
        historySizeSpinner.setValue(Integer.valueOf(settings.spacing));
        rpnTranspositionCheckBox.setSelected(settings.visible);
        // Wait spans 0..10 in steps of 0.1 and the minimum note 0..50 in steps of 1. Both are
        // Double models, which the OK handler relies on when it casts.
        waitPercentSpinner.setModel(new SpinnerNumberModel(settings.scaleX, 0.0, 10.0, 0.1));
        minimumNotePercentSpinner.setModel(new SpinnerNumberModel(settings.scaleY, 0.0, 50.0, 1.0));
        transpositionSpinner.setValue(Integer.valueOf(settings.minPitch));
        velocityThresholdSpinner.setValue(Integer.valueOf(settings.maxPitch));
        excludeChannel10CheckBox.setSelected(settings.loopEnabled);
        // Enables or disables the transposition controls to match the checkbox that was just
        // restored.
        updateTranspositionEnabled();
        minimalVelocitySpinner.setValue(Integer.valueOf(settings.zoom));
        softNotesCheckBox.setSelected(settings.muted);
        // The combo refills below fire action events; the counter keeps those handlers from
        // clearing errors or starting a line-in worker during setup.
        suppressUpdates++;
        // settings.outputDevice and autoScroll feed midiOutComboBox, and inputDevice feeds
        // midiInComboBox; the method names are swapped relative to the combos they fill.
        populateMidiInDevices(settings.outputDevice, settings.autoScroll);
        populateMidiOutDevices(settings.inputDevice);
        populateLineInDevices(settings.mixerChoice);
        lineInPositiveCheckBox.setSelected(settings.enablePedal);
        samplingRateField.setValue(Float.valueOf(settings.tempo));
        thresholdSpinner.setValue(Integer.valueOf(settings.velocity));
        suppressUpdates--;
        // Same integer scaling as in startWorker, so the value is valid even before any worker
        // runs.
        thresholdValue = settings.velocity * 127 / 100;
        refreshOptionList();
    }

    /**
     * A new JList is built on each refresh and gets fresh listeners, so the old list and its
     * listeners are dropped with the old viewport view.
     */
    private void refreshOptionList() {
        optionList = new JList(listModel);
        // A visible row count of 0 with VERTICAL_WRAP fills as many rows as fit the viewport
        // height, then wraps into further columns.
        optionList.setVisibleRowCount(0);
        optionList.setLayoutOrientation(JList.VERTICAL_WRAP);
        optionSetsScrollPane.setViewportView(optionList);
        OptionSelectionListener selectionListener
            = new OptionSelectionListener(this);
        optionList.getSelectionModel().addListSelectionListener(selectionListener);
        OptionMouseListener mouseListener
            = new OptionMouseListener(this);
        optionList.addMouseListener(mouseListener);
        updateOptionButtons();
    }

    /**
     * List index 0 is a fixed first entry, and list index i maps to optionSets index i - 1. A
     * selection starting at 0 therefore cannot be deleted; copy needs exactly one selection and a
     * free new name, and edit needs exactly one selection.
     */
    final void updateOptionButtons() {
        int[] selection = optionList.getSelectedIndices();
        deleteButton.setEnabled(selection.length > 0 && selection[0] != 0);
        copyButton.setEnabled(selection.length == 1 && canAddOption);
        editButton.setEnabled(selection.length == 1);
    }

    /**
     * Every control in the transposition panel except the checkbox itself follows the checkbox
     * state.
     */
    private void updateTranspositionEnabled() {
        boolean enabled = rpnTranspositionCheckBox.isSelected();
        minimumLabel.setEnabled(enabled);
        transpositionSpinner.setEnabled(enabled);
        maximumLabel.setEnabled(enabled);
        velocityThresholdSpinner.setEnabled(enabled);
        excludeChannel10CheckBox.setEnabled(enabled);
    }

    /**
     * The XOR inverts the raw reading when the polarity checkbox is set. Ready and unticked gives
     * Off; ready and ticked gives On; not ready and unticked gives On; not ready and ticked gives
     * Off.
     */
    final void updateLineInState() {
        lineInStateField.setText(lineInReady ^ lineInPositiveCheckBox.isSelected() ? offLabel : onLabel);
        changeCountField.setText(String.valueOf(changeCount));
    }

    /**
     * With forceNew the running worker is shut down before a new one starts, so at most one worker
     * runs. If construction fails, the message is shown, worker stays null and false is returned.
     * In every successful case the threshold is recomputed and all readouts are cleared.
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
        // Threshold from percent to the 0..127 scale; for example 30 % gives 3810 / 100 = 38.
        thresholdValue = ((Integer)thresholdSpinner.getValue()).intValue() * 127 / 100;
        changeCount = 0;
        lineInStateField.setText("");
        hitCountField.setText("");
        maxHitPercentField.setText("");
        noisePercentField.setText("");
        lineInStateDetailField.setText("");
        hitCountDetailField.setText("");
        maxHitPercentDetailField.setText("");
        noisePercentDetailField.setText("");
        // Starts from the ready state, so updateLineInState shows On when the polarity box is
        // ticked and Off when it is not, until the worker reports otherwise.
        lineInReady = true;
        return true;
    }

    /**
     * Fills midiInComboBox with devices that can transmit, leaving out sequencers. Combo index 0
     * is always the "none" item, so a matching device is stored as size + 1; position 0 therefore
     * means both "no match yet" and "select none".
     */
    private void populateMidiOutDevices(DeviceEntry current) {
        midiOutDevices = new Vector();
        int position = 0;
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo())
            try {
                MidiDevice m = MidiSystem.getMidiDevice(info);
                if (!(m instanceof Sequencer) && m.getMaxTransmitters() != 0) {
                    DeviceEntry entry = new DeviceEntry(info);
                    if (position == 0 && entry.matches(current))
                        position = midiOutDevices.size() + 1;
                    midiOutDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        // A stored device that no longer exists is still offered as inactive, so OK keeps it
        // instead of silently switching to none.
        inactiveMidiOutShown = position == 0 && current != null;
        midiInComboBox.removeAllItems();
        midiInComboBox.addItem("-- " + AppUtil.localize("none") + " --");
        if (inactiveMidiOutShown) {
            midiInComboBox.addItem(current.name
                                   + " [" + AppUtil.localize("inactive") + "]");
            // The inactive entry follows the "none" item, so it sits at index 1.
            position = 1;
        }
        for (DeviceEntry d : (Vector<DeviceEntry>)midiOutDevices)
            midiInComboBox.addItem(d.name);
        midiInComboBox.setSelectedIndex(position);
        // Inserted after the combo is filled, so vector indices line up with combo indices: null
        // for "none" at 0, then the inactive entry at 1 when shown.
        midiOutDevices.add(0, null);
        if (inactiveMidiOutShown)
            midiOutDevices.add(1, current);
    }
    
    /**
     * Fills midiOutComboBox with devices that accept MIDI input, then with mixers usable as
     * primitive MIDI-Out devices. otherAvailable says whether the stored device is a mixer, so the
     * match is searched only in the matching group. There is no "none" item; -1 leaves the combo
     * without a selection.
     */
    private void populateMidiInDevices(DeviceEntry current, boolean otherAvailable) {
        midiInDevices = new Vector();
        int position = -1;
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            try {
                MidiDevice m = MidiSystem.getMidiDevice(info);
                if (m.getMaxReceivers() != 0) {
                    DeviceEntry entry = new DeviceEntry(info);
                    if (position == -1 && !otherAvailable && entry.matches(current))
                        position = midiInDevices.size();
                    midiInDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        }
        // The boundary is taken before mixers are added; isPrimitiveMixer uses it to tell the two
        // groups apart.
        midiInCount = midiInDevices.size();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                if (MixerDevice.isAvailable(info)) {
                    DeviceEntry entry = new DeviceEntry(info);
                    if (position == -1 && otherAvailable && entry.matches(current))
                        position = midiInDevices.size();
                    midiInDevices.add(entry);
                }
            } catch (Exception e) {
                // ignore this device and go on
            }
        }
        inactiveMidiInShown = position < 0 && current != null;
        midiOutComboBox.removeAllItems();
        if (inactiveMidiInShown) {
            // An inactive mixer keeps the primitive-mixer label, so it reads the same as an active
            // one.
            String label = otherAvailable ? primitiveMixerLabel(current) : current.name;
            midiOutComboBox.addItem(label
                                    + " [" + AppUtil.localize("inactive") + "]");
            // The inactive entry is placed first and selected.
            position = 0;
        }
        for (int i = 0; i < midiInCount; i++)
            midiOutComboBox.addItem(((DeviceEntry)midiInDevices.get(i)).name);
        for (int i = midiInCount; i < midiInDevices.size(); i++)
            midiOutComboBox.addItem(primitiveMixerLabel((DeviceEntry)midiInDevices.get(i)));
        // -1 is allowed here and clears the selection; OK then stores no output device.
        midiOutComboBox.setSelectedIndex(position);
        if (inactiveMidiInShown) {
            midiInDevices.add(0, current);
            inactiveMidiInIsMixer = otherAvailable;
            // The entry inserted at 0 shifts every MIDI device up by one, so the boundary moves
            // with it. isPrimitiveMixer handles an inactive mixer at index 0 through
            // inactiveMidiInIsMixer.
            midiInCount++;
        }
    }

    // true if the MIDI-Out entry at the index is a mixer used as a primitive MIDI-Out device
    private boolean isPrimitiveMixer(int index) {
        // Indices at or above midiInCount are mixers. Index 0 is a mixer only when it is the
        // inactive entry and that entry came from a mixer.
        return index >= midiInCount
                || (inactiveMidiInShown && index == 0 && inactiveMidiInIsMixer);
    }

    private static String primitiveMixerLabel(DeviceEntry mixerInfo) {
        return AppUtil.localize("-_Primitive,_mixer_") + mixerInfo.name;
    }

    /**
     * Lists only mixers that offer a capture line at 8000 Hz, 8-bit, mono, signed, little-endian,
     * with an 8000-byte buffer (one second at that format). lineMixer is set only for the stored
     * device when it is found.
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
        lineInComboBox.removeAllItems();
        inactiveLineInShown = position < 0 && current != null;
        if (inactiveLineInShown) {
            // This label is built from the entry's string form rather than its name field, unlike
            // the other inactive labels.
            lineInComboBox.addItem(current
                                   + " [" + AppUtil.localize("inactive") + "]");
            position = 0;
        }
        for (DeviceEntry d : (Vector<DeviceEntry>)lineInDevices)
            lineInComboBox.addItem(d.name);
        lineInComboBox.setSelectedIndex(position);
        // Keeps vector indices aligned with the combo after the inactive item was added at index
        // 0.
        if (inactiveLineInShown)
            lineInDevices.add(0, current);
    }

    /**
     * Selections are read before the lists are rebuilt, because the refills replace the vectors
     * that map combo indices to entries. isPrimitiveMixer is evaluated while the old midiInCount
     * still applies, since the call runs before populateMidiInDevices changes it.
     */
    private void refreshAllDevices() {
        int indexIn;
        DeviceEntry midiInDevice
            = (indexIn = midiInComboBox.getSelectedIndex()) < 0 ? null
            : ((DeviceEntry)midiOutDevices.get(indexIn));
        int indexOut;
        DeviceEntry midiOutDevice
            = (indexOut = midiOutComboBox.getSelectedIndex()) < 0 ? null
            : ((DeviceEntry)midiInDevices.get(indexOut));
        int indexLine;
        DeviceEntry lineInDevice
            = (indexLine = lineInComboBox.getSelectedIndex()) < 0 ? null
            : ((DeviceEntry)lineInDevices.get(indexLine));
        // Guards the refill so the combo action handlers do not restart the line-in worker or
        // clear errors.
        suppressUpdates++;
        populateMidiOutDevices(midiInDevice);
        populateMidiInDevices(midiOutDevice, isPrimitiveMixer(indexOut));
        populateLineInDevices(lineInDevice);
        suppressUpdates--;
    }

    /**
     * One listener serves every button, checkbox and combo; each branch checks the event source
     * and returns.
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
            // Only user selections clear the error; programmatic refills leave a shown message in
            // place.
            if (suppressUpdates <= 0)
                setError(null);
            return;
        }

        // Opens the chosen output device (a MIDI device or a mixer wrapped as MixerDevice), plus
        // the chosen input device if one is selected, and runs the key test dialog against them.
        // Any failure while resolving the output device leaves it null, which is reported as no
        // device.
        if (event.getSource() == testResponseButton) {
            setError(null);
            MidiDevice firstDevice = null;
            int index;
            if ((index = midiOutComboBox.getSelectedIndex()) >= 0) {
                try {
                    DeviceEntry entry = (DeviceEntry)midiInDevices.get(index);
                    if (isPrimitiveMixer(index)) {
                        Mixer.Info info = entry.getMixerInfo();
                        if (info != null)
                            firstDevice = new MixerDevice(info);
                    }
                    else {
                        MidiDevice.Info info = entry.getMidiInfo();
                        if (info != null)
                            firstDevice = MidiSystem.getMidiDevice(info);
                    }
                } catch (Throwable e) {
                    // firstDevice stays null
                }
            }
            if (firstDevice == null) {
                setError(AppUtil.localize("No_MIDI-Out_Device"));
                return;
            }
            MidiDevice secondDevice = null;
            // Index 0 is the "none" item, so only indices above 0 name an input device.
            if ((index = midiInComboBox.getSelectedIndex()) > 0) {
                try {
                    MidiDevice.Info info
                        = ((DeviceEntry)midiOutDevices.get(index)).getMidiInfo();
                    if (info != null)
                        secondDevice = MidiSystem.getMidiDevice(info);
                } catch (Exception e) {
                    // stays null
                }
            }
            // openDevices returns either an Exception or a Receiver; anything that is not an
            // Exception is cast to Receiver.
            Object result
                = LordeNor.midiRouter.openDevices(secondDevice, firstDevice);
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

        if (event.getSource() == lineInComboBox) {
            setError(null);
            // User changes rebuild the mixer and restart the worker; during a programmatic refill
            // the counter is non-zero and nothing happens. The counter is raised here as well, so
            // events fired by startWorker do not recurse.
            if (suppressUpdates == 0) {
                suppressUpdates++;
                Mixer.Info info = ((DeviceEntry)lineInDevices.get(lineInComboBox.getSelectedIndex())).getMixerInfo();
                lineMixer = null;
                // If the entry has no mixer info, lineMixer stays null and no worker is started.
                // If the lookup throws, the worker still starts with a null mixer.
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

        if (event.getSource() == lineInPositiveCheckBox) {
            setError(null);
            // Relabels the current state right away, without restarting the worker.
            if (suppressUpdates == 0)
                updateLineInState();
            return;
        }

        // The new set is created from the selected one, which sits at list index - 1 in
        // optionSets. A negative result means it was not added; the button is then disabled until
        // the name is edited again. On success the list is rebuilt and the new set is selected at
        // its index + 1 and scrolled into view.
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

        if (event.getSource() == deleteButton) {
            setError(null);
            int[] indices = optionList.getSelectedIndices();
            // Removing from the highest index down keeps the lower indices valid while earlier
            // entries are removed. The - 1 maps list indices to optionSets indices.
            for (int i = indices.length - 1; i >= 0; i--)
                optionSets.remove(indices[i] - 1);
            refreshOptionList();
            return;
        }

        if (event.getSource() == editButton) {
            editSelectedOptionSet();
            return;
        }

        // Writes every control back into the settings (the inverse of applySettings) and saves the
        // option sets. Only this path sets changed; Cancel just hides the dialog.
        if (event.getSource() == okButton) {
            changed = true;
            MidiConfig settings = LordeNor.settings;
            settings.enabled = reloadLastFileCheckBox.isSelected();
            settings.visible = rpnTranspositionCheckBox.isSelected();
            settings.minPitch = ((Integer)transpositionSpinner.getValue()).intValue();
            settings.maxPitch = ((Integer)velocityThresholdSpinner.getValue()).intValue();
            settings.loopEnabled = excludeChannel10CheckBox.isSelected();
            settings.zoom = ((Integer)minimalVelocitySpinner.getValue()).intValue();
            settings.scaleY = ((Double)minimumNotePercentSpinner.getValue()).doubleValue();
            settings.scaleX = ((Double)waitPercentSpinner.getValue()).doubleValue();
            settings.spacing = ((Integer)historySizeSpinner.getValue()).intValue();
            settings.muted = softNotesCheckBox.isSelected();
            int index;
            // Index 0 is "none" and maps to null, just like a missing selection.
            settings.inputDevice
                = (index = midiInComboBox.getSelectedIndex()) > 0 ? (DeviceEntry)midiOutDevices.get(index) : null;
            // With no selection there is no output device and the mixer flag is cleared; otherwise
            // the flag records whether the entry is a mixer, so the next applySettings searches
            // the right group.
            if ((index = midiOutComboBox.getSelectedIndex()) < 0) {
                settings.outputDevice = null;
                settings.autoScroll = false;
            }
            else {
                settings.outputDevice = (DeviceEntry)midiInDevices.get(index);
                settings.autoScroll = isPrimitiveMixer(index);
            }
            settings.enablePedal = lineInPositiveCheckBox.isSelected();
            // The field's value is used as a Float, the type applySettings put in.
            settings.tempo = ((Float)samplingRateField.getValue()).floatValue();
            settings.velocity = ((Integer)thresholdSpinner.getValue()).intValue();
            settings.mixerChoice
                = (index = lineInComboBox.getSelectedIndex()) < 0 ? null : (DeviceEntry)lineInDevices.get(index);
            optionSets.save();
            setVisible(false);
            return;
        }

        if (event.getSource() == helpButton) {
            setError(null);
            // The help topic follows the visible tab.
            if (lineInPanel.isShowing())
                HelpBrowser.showHelp(null, this, "MOGSwitch");
            else if (optionSetsPanel.isShowing())
                HelpBrowser.showHelp(null, this, "MOGCondSets");
            else
                HelpBrowser.showHelp(null, this, "MOGeneral");
            return;
        }

        // Changes are dropped by not writing them back; optionSets is not saved.
        if (event.getSource() == cancelButton) {
            setVisible(false);
            return;
        }

        if (event.getSource() == devicesButton) {
		setError(null);
		refreshAllDevices();
        }
    }

    /**
     * Leaving the line-in tab stops the worker, so the audio line is held only while the tab is
     * visible. During guarded sections the worker is left running.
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
    public final void componentShown(ComponentEvent e) {
        if (e.getSource() == generalPanel) {
            setError(null);
            return;
        }
        // Showing the line-in tab starts a fresh worker, under the guard so nested events do not
        // start a second one.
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
        e.getSource();
        JScrollPane pane = optionSetsScrollPane;
    }
    
    /**
     * Name validation runs on key release, after the text field has applied the keystroke.
     */
    public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
        if (e.getSource() == newNameField) {
            setError(null);
            String name = newNameField.getText().trim();
            // A blank name or one already used disables Copy.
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
     * Each spinner is clamped to its range by setting a boundary value. That setValue fires
     * stateChanged again, which then finds the value in range and stops.
     */
    public final void stateChanged(ChangeEvent e) {
	if (e.getSource() == velocityThresholdSpinner) {
	    setError(null);
	    // Range 1..63: zero and below become 1, above 63 becomes 63.
	    if (((Integer)velocityThresholdSpinner.getValue()).intValue() > 0) {
		if (((Integer)velocityThresholdSpinner.getValue()).intValue() > 63)
		    velocityThresholdSpinner.setValue(Integer.valueOf(63));
	    }
	    else
		velocityThresholdSpinner.setValue(Integer.valueOf(1));
	    return;
	}
	if (e.getSource() == transpositionSpinner) {
	    setError(null);
	    // Range -64..-1: below -64 becomes -64, zero and above become -1.
	    if (((Integer)transpositionSpinner.getValue()).intValue() >= -64) {
		if (((Integer)transpositionSpinner.getValue()).intValue() >= 0)
		    transpositionSpinner.setValue(Integer.valueOf(-1));
	    }
	    else
		transpositionSpinner.setValue(Integer.valueOf(-64));
	    return;
	}
	if (e.getSource() == minimalVelocitySpinner) {
	    setError(null);
	    // Range 0..126, the velocity range named in the tooltip.
	    if (((Integer)minimalVelocitySpinner.getValue()).intValue() >= 0) {
		if (((Integer)minimalVelocitySpinner.getValue()).intValue() > 126)
		    minimalVelocitySpinner.setValue(Integer.valueOf(126));
	    }
	    else
		minimalVelocitySpinner.setValue(Integer.valueOf(0));
	    return;
	}
	if (e.getSource() == historySizeSpinner) {
	    setError(null);
	    // Range 0..40 remembered file names.
	    if (((Integer)historySizeSpinner.getValue()).intValue() >= 0) {
		if (((Integer)historySizeSpinner.getValue()).intValue() > 40)
		    historySizeSpinner.setValue(Integer.valueOf(40));
	    }
	    else
		historySizeSpinner.setValue(Integer.valueOf(0));
	    return;
	}
	// Range 1..99 percent. The worker is not rebuilt, only its threshold and readouts are reset; a
	// clamping setValue runs this branch again and resets them once more.
	if (e.getSource() == thresholdSpinner) {
	    int percent = ((Integer)thresholdSpinner.getValue()).intValue();
	    if (percent <= 0)
		thresholdSpinner.setValue(Integer.valueOf(1));
	    else if (percent > 99)
		thresholdSpinner.setValue(Integer.valueOf(99));
	    setError(null);
	    startWorker(false);
	    return;
	}
    }

    /**
     * The list index is shifted by one to address optionSets.
     */
    final void editSelectedOptionSet() {
        int selectedIndex;
        if ((selectedIndex = optionList.getSelectedIndex()) >= 0) {
            setError(null);
            optionSets.edit(this, selectedIndex - 1);
        }
    }
    
    /**
     * null clears the message. A single space keeps the label height, and clearing writes to the
     * label only when a message is shown, so repeated clears change nothing.
     */
    private void setError(String message) {
        if (errorShown)
            errorLabel.setText(message == null ? " " : message);
        else if (message != null)
            errorLabel.setText(message);
        errorShown = message != null;
    }

}
