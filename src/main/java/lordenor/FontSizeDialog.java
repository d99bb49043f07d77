/*
 * A modal dialog that lets the user edit nine font sizes and nine bold flags, held in copies of
 * the parent's fontSizes and boldFlags arrays. The constructor builds four titled groups
 * (position, tempo, cond, time signature), each pairing spinners with bold check boxes, and loads
 * each control from its array index. The dialog is its own change and action listener. Every later
 * spinner or check box change is written into the copied arrays, with sizes clamped to
 * lordeNor.minFontSize..maxFontSize, and the full arrays are passed to lordeNor.applyFonts at
 * once. OK sets confirmed before hiding; Cancel and the window close button leave it false.
 */
package lordenor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Index layout shared by the constructor, actionPerformed and stateChanged: 0 to 3 are the
 * position rows Now, Conducting, After and End; 4 is cond; 5 is time signature; 6 to 8 are the
 * tempo rows Now, Original and Recent. The listener methods find the control by comparing the
 * event source with each field by identity, so a new control needs a branch there with the same
 * index used when it is loaded.
 */
public final class FontSizeDialog extends JDialog implements ActionListener, ChangeListener {

	// translation object
	private ResourceBundle messages;

	// parent
	private LordeNor lordeNor;

	// confirmation
	boolean confirmed = false;

	// arrays to store values
	int[] sizes; boolean[] boldFlags;

	// suppress updated font values
	private boolean initializing = false;

	// group panels
	private JPanel positionPanel, tempoPanel, condPanel, timeSigPanel;

	// group labels
	private JLabel positionNowLabel, positionConductingLabel,
		positionAfterLabel, positionEndLabel,
		tempoNowLabel, tempoOriginalLabel, tempoRecentLabel;

	// spinner controls
	private JSpinner positionNowSpinner, positionConductingSpinner,
		positionAfterSpinner, positionEndSpinner,
		tempoNowSpinner, tempoOriginalSpinner, tempoRecentSpinner,
		condSpinner, timeSigSpinner;

	// bold controls
	private JCheckBox positionNowBold, positionConductingBold,
		positionAfterBold, positionEndBold,
		tempoNowBold, tempoOriginalBold, tempoRecentBold,
		condBold, timeSigBold;

	// buttons
	private JPanel buttonPanel;
	private JButton okButton, cancelButton, helpButton;

	//construct dialog
	public FontSizeDialog (LordeNor lordeNor) {

		// make frame
		super(lordeNor, true);

		// connect parent
		this.lordeNor = lordeNor;

		// obtain translation
		messages = LordeNor.messages;

		// make copies of the arrays passed to us so we can reject changes
		sizes = lordeNor.fontSizes.clone();
		// Both arrays are cloned so the dialog edits its own copies, and this class never writes
		// lordeNor.fontSizes or lordeNor.boldFlags itself. Each array needs at least nine entries,
		// or loading the controls below throws ArrayIndexOutOfBoundsException.
		boldFlags = lordeNor.boldFlags.clone();

		// initial phase
		initializing = true;

		// our components
		GridBagConstraints constraints, labels;

		// components
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(messages.getString("LordeNor_-_Change_font_size"));
		// Content pane grid: the position panel sits in column 0 and spans rows 0 to 2. Cond is at
		// (10,0), time signature at (10,1), and tempo at (20,0) spanning rows 0 and 1. The buttons
		// fill row 2 from column 10 to the end. GridBagLayout only uses the order of the indices,
		// so the unused numbers in between take no space.
		getContentPane().setLayout(new GridBagLayout());

		positionPanel = new JPanel();

		// spinner labels
		positionEndLabel = new JLabel();
		positionAfterLabel = new JLabel();
		positionConductingLabel = new JLabel();
		positionNowLabel = new JLabel();

		// spinner controls
		positionNowSpinner = new JSpinner();
		positionConductingSpinner = new JSpinner();
		positionAfterSpinner = new JSpinner();
		positionEndSpinner = new JSpinner();

		// bold controls
		positionNowBold = new JCheckBox();
		positionConductingBold = new JCheckBox();
		positionAfterBold = new JCheckBox();
		positionEndBold = new JCheckBox();

		tempoPanel = new JPanel();

		// spinner labels
		tempoRecentLabel = new JLabel();
		tempoOriginalLabel = new JLabel();
		tempoNowLabel = new JLabel();

		// spinner controls
		tempoNowSpinner = new JSpinner();
		tempoOriginalSpinner = new JSpinner();
		tempoRecentSpinner = new JSpinner();

		// bold controls
		tempoNowBold = new JCheckBox();
		tempoOriginalBold = new JCheckBox();
		tempoRecentBold = new JCheckBox();

		condPanel = new JPanel();

		// spinner controls
		condSpinner = new JSpinner();

		// bold control
		condBold = new JCheckBox();

		timeSigPanel = new JPanel();

		// spinner control
		timeSigSpinner = new JSpinner();

		// bold control
		timeSigBold = new JCheckBox();

		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();

      positionPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Position")));
		positionPanel.setLayout(new GridBagLayout());

		// spinner labels
		positionEndLabel.setText(messages.getString("End"));
		// Inside each group, labels go in column 5, spinners in column 10 and bold boxes in column
		// 15, with rows 5 upward running top to bottom. The labels were created and added in
		// reverse order, but gridy alone fixes where each appears.
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 8;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		positionPanel.add(positionEndLabel, labels);

		positionAfterLabel.setText(messages.getString("After"));
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 7;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		positionPanel.add(positionAfterLabel, labels);

		positionConductingLabel.setText(messages.getString("Conducting"));
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 6;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		positionPanel.add(positionConductingLabel, labels);

		positionNowLabel.setText(messages.getString("Now"));
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 5;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		positionPanel.add(positionNowLabel, labels);

		// Listeners are registered before the values are loaded near the end of the constructor.
		// Those setValue calls therefore reach stateChanged, which is why the initializing flag
		// has to be true by then.
		positionNowSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 5;
		// All spinners in a group share column 10 and stretch horizontally to its widest member.
		// Setting the editor width of one spinner per column near the end of the constructor
		// therefore sizes that whole column.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		positionPanel.add(positionNowSpinner, constraints);

		positionConductingSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 6;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		positionPanel.add(positionConductingSpinner, constraints);

		positionAfterSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 7;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		positionPanel.add(positionAfterSpinner, constraints);

		positionEndSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 8;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		positionPanel.add(positionEndSpinner, constraints);

		positionNowBold.setText(messages.getString("bold"));
		positionNowBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 5;
		constraints.insets = new Insets(0, 0, 5, 1);
		positionPanel.add(positionNowBold, constraints);

		positionConductingBold.setText(messages.getString("bold"));
		positionConductingBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 6;
		constraints.insets = new Insets(0, 0, 5, 1);
		positionPanel.add(positionConductingBold, constraints);

		positionAfterBold.setText(messages.getString("bold"));
		positionAfterBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 7;
		constraints.insets = new Insets(0, 0, 5, 1);
		positionPanel.add(positionAfterBold, constraints);

		positionEndBold.setText(messages.getString("bold"));
		positionEndBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 8;
		constraints.insets = new Insets(0, 0, 5, 1);
		positionPanel.add(positionEndBold, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Spanning three rows with vertical fill lets the position panel run the full height of
		// the dialog, alongside both the two top rows and the button row.
		constraints.gridheight = 3;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets(0, 5, 5, 0);
		getContentPane().add(positionPanel, constraints);

		tempoPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tempo_MMU")));
		tempoPanel.setLayout(new GridBagLayout());

		tempoRecentLabel.setText(messages.getString("Recent"));
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 7;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		tempoPanel.add(tempoRecentLabel, labels);

		tempoOriginalLabel.setText(messages.getString("Original"));
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 6;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		tempoPanel.add(tempoOriginalLabel, labels);

		tempoNowLabel.setText(messages.getString("Now"));
		labels = new GridBagConstraints();
		labels.gridx = 5;
		labels.gridy = 5;
		labels.anchor = GridBagConstraints.WEST;
		labels.insets = new Insets(0, 5, 5, 5);
		tempoPanel.add(tempoNowLabel, labels);

		tempoNowSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 5;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		tempoPanel.add(tempoNowSpinner, constraints);

		tempoOriginalSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 6;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		tempoPanel.add(tempoOriginalSpinner, constraints);

		tempoRecentSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 7;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 5, 2);
		tempoPanel.add(tempoRecentSpinner, constraints);

		tempoNowBold.setText(messages.getString("bold"));
		tempoNowBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 5;
		constraints.insets = new Insets(0, 0, 5, 1);
		tempoPanel.add(tempoNowBold, constraints);

		tempoOriginalBold.setText(messages.getString("bold"));
		tempoOriginalBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 6;
		constraints.insets = new Insets(0, 0, 5, 1);
		tempoPanel.add(tempoOriginalBold, constraints);

		tempoRecentBold.setText(messages.getString("bold"));
		tempoRecentBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 7;
		constraints.insets = new Insets(0, 0, 5, 1);
		tempoPanel.add(tempoRecentBold, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 20;
		constraints.gridy = 0;
		// The tempo panel spans rows 0 and 1, the same rows that hold cond and time signature.
		// Fill BOTH makes it match their combined height.
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 0, 0, 5);
		getContentPane().add(tempoPanel, constraints);

		condPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Cond./96")));
		condPanel.setLayout(new GridBagLayout());

		condSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 5;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 5, 5, 2);
		condPanel.add(condSpinner, constraints);

		condBold.setText(messages.getString("bold"));
		condBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 5;
		constraints.insets = new Insets(0, 0, 5, 1);
		condPanel.add(condBold, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(condPanel, constraints);

		timeSigPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Time_sig.")));
		timeSigPanel.setLayout(new GridBagLayout());

		timeSigSpinner.addChangeListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 5;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 5, 5, 2);
		timeSigPanel.add(timeSigSpinner, constraints);

		timeSigBold.setText(messages.getString("bold"));
		timeSigBold.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 5;
		constraints.insets = new Insets(0, 0, 5, 1);
		timeSigPanel.add(timeSigBold, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(timeSigPanel, constraints);

		buttonPanel.setLayout(new GridBagLayout());
		okButton.setText(messages.getString("OK"));
		okButton.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5, 5, 5, 0);
		buttonPanel.add(okButton, constraints);

		cancelButton.setText(messages.getString("Cancel"));
		cancelButton.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 20;
		constraints.gridy = 2;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(5, 0, 5, 5);
		buttonPanel.add(cancelButton, constraints);

		helpButton.setText(messages.getString("Help"));
		helpButton.addActionListener(this);
		constraints = new GridBagConstraints();
		constraints.gridx = 15;
		constraints.gridy = 2;
		// The help button is the only component in this panel with weight, so it takes all spare
		// width. That pushes OK (anchored WEST) to the left edge and Cancel (anchored EAST) to the
		// right.
		constraints.weightx = 1;
		constraints.insets = new Insets(5, 0, 5, 0);
		buttonPanel.add(helpButton, constraints);

		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 2;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button panel runs from column
		// 10 to the last column, under both cond/time signature and tempo.
		constraints.gridwidth = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(buttonPanel, constraints);

		//pack view, will now do the layouting
		pack();

		// update position group
		positionNowSpinner.setValue(sizes[0]);
		// Values are loaded after the first pack. Each spinner setValue fires stateChanged, which
		// stores the value and clamps it into sizes, but skips applyFonts while initializing is
		// true. setSelected does not fire action events, so boldFlags simply keeps its cloned
		// values. The indices used here must match the ones in actionPerformed and stateChanged.
		positionNowBold.setSelected(boldFlags[0]);

		positionConductingSpinner.setValue(sizes[1]);
		positionConductingBold.setSelected(boldFlags[1]);

		positionAfterSpinner.setValue(sizes[2]);
		positionAfterBold.setSelected(boldFlags[2]);

		positionEndSpinner.setValue(sizes[3]);
		positionEndBold.setSelected(boldFlags[3]);

		// update conducting group
		condSpinner.setValue(sizes[4]);
		condBold.setSelected(boldFlags[4]);

		// update time signature group
		timeSigSpinner.setValue(sizes[5]);
		timeSigBold.setSelected(boldFlags[5]);

		// update tempo group
		tempoNowSpinner.setValue(sizes[6]);
		tempoNowBold.setSelected(boldFlags[6]);

		tempoOriginalSpinner.setValue(sizes[7]);
		tempoOriginalBold.setSelected(boldFlags[7]);

		tempoRecentSpinner.setValue(sizes[8]);
		tempoRecentBold.setSelected(boldFlags[8]);

		// set spinner text field widths
		((JSpinner.NumberEditor)positionNowSpinner.getEditor()).getTextField().setColumns(4);
		((JSpinner.NumberEditor)condSpinner.getEditor()).getTextField().setColumns(3);
		((JSpinner.NumberEditor)tempoNowSpinner.getEditor()).getTextField().setColumns(4);

		// repack, will now do the layouting with updated values
		pack();

		// done initializing
		initializing = false;

	}

	// Overridden ActionListener.actionPerformed()
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Check boxes go to storeBoldFlag with their array index; the three buttons are handled
		// below. Any other source falls through and does nothing.
		if (e.getSource() == positionNowBold) {
			storeBoldFlag(positionNowBold, 0);
		} else if (e.getSource() == positionConductingBold) {
			storeBoldFlag(positionConductingBold, 1);
		} else if (e.getSource() == positionAfterBold) {
			storeBoldFlag(positionAfterBold, 2);
		} else if (e.getSource() == positionEndBold) {
			storeBoldFlag(positionEndBold, 3);
		} else if (e.getSource() == tempoNowBold) {
			storeBoldFlag(tempoNowBold, 6);
		} else if (e.getSource() == tempoOriginalBold) {
			storeBoldFlag(tempoOriginalBold, 7);
		} else if (e.getSource() == tempoRecentBold) {
			storeBoldFlag(tempoRecentBold, 8);
		} else if (e.getSource() == condBold) {
			storeBoldFlag(condBold, 4);
		} else if (e.getSource() == timeSigBold) {
			storeBoldFlag(timeSigBold, 5);
		} else if (e.getSource() == okButton) {
			// Because the dialog is modal, setVisible(false) releases the caller blocked in
			// setVisible(true). confirmed must already be true at that point for the caller to see
			// it. OK and Cancel only hide the dialog. Closing it from the title bar disposes it
			// instead, and confirmed stays false.
			confirmed = true;
			this.setVisible(false);
		} else if (e.getSource() == cancelButton) {
			// Cancel hides the dialog and leaves confirmed false. sizes and boldFlags keep
			// whatever edits were made before it was pressed.
			this.setVisible(false);
		}  else if (e.getSource() == helpButton) {
			// Opens the help topic "MOFonts" with this dialog passed as the second argument.
			HelpBrowser.showHelp(null, this, "MOFonts");
		}
	}

	// Overridden ChangeListener.stateChanged()
	@Override
	public final void stateChanged(ChangeEvent e) {
		// Fires for typed values, arrow clicks, and the setValue calls made in the constructor and
		// in storeSpinnerValue. Each spinner is routed with the same index it was loaded from.
		if (e.getSource() == positionNowSpinner) {
			storeSpinnerValue(positionNowSpinner, 0);
		} else if (e.getSource() == positionConductingSpinner) {
			storeSpinnerValue(positionConductingSpinner, 1);
		} else if (e.getSource() == positionAfterSpinner) {
			storeSpinnerValue(positionAfterSpinner, 2);
		} else if (e.getSource() == positionEndSpinner) {
			storeSpinnerValue(positionEndSpinner, 3);
		} else if (e.getSource() == tempoNowSpinner) {
			storeSpinnerValue(tempoNowSpinner, 6);
		} else if (e.getSource() == tempoOriginalSpinner) {
			storeSpinnerValue(tempoOriginalSpinner, 7);
		} else if (e.getSource() == tempoRecentSpinner) {
			storeSpinnerValue(tempoRecentSpinner, 8);
		} else if (e.getSource() == condSpinner) {
			storeSpinnerValue(condSpinner, 4);
		} else if (e.getSource() == timeSigSpinner) {
			storeSpinnerValue(timeSigSpinner, 5);
		}
	}

	// store spinner value clamped to the allowed range and apply it
	private void storeSpinnerValue(JSpinner spinner, int i) {

		// The cast to Integer relies on the default model of new JSpinner(), which holds Integer
		// values and has no bounds. That lack of bounds is why typed or stepped values can leave
		// the allowed range and must be clamped here.
		sizes[i] = (Integer)spinner.getValue();
		// Sizes below lordeNor.minFontSize are raised to it and sizes above lordeNor.maxFontSize are
		// lowered to it, so the stored array never holds a value outside that range even when the
		// user types one.
		if (sizes[i] < lordeNor.minFontSize) {
			sizes[i] = lordeNor.minFontSize;
			// This setValue fires stateChanged again, so the method re-enters with the in-range
			// value. For example, if maxFontSize were 40 and the user entered 55: the outer call
			// stores 55, then sets 40. The inner call stores 40, passes both tests and applies
			// fonts. The outer call then applies them a second time with 40.
			spinner.setValue(sizes[i]);
		} else if (sizes[i] > lordeNor.maxFontSize) {
			sizes[i] = lordeNor.maxFontSize;
			spinner.setValue(sizes[i]);
		}

		// Skipping applyFonts during construction means loading the initial values does not
		// re-apply the parent's fonts. After that, every accepted change is applied at once with
		// both complete arrays, not just the changed entry.
		if (!initializing) lordeNor.applyFonts(sizes, boldFlags, true);
	}

	// store bold flag and apply it
	private void storeBoldFlag(JCheckBox bold, int i) {
		// The check box is read after the click has already toggled it, so isSelected gives the
		// new state. The initializing guard mirrors storeSpinnerValue, although the constructor's
		// setSelected calls never reach this method.
		boldFlags[i] = bold.isSelected();
		if (!initializing) lordeNor.applyFonts(sizes, boldFlags, true);
	}
}
