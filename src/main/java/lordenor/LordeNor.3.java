package lordenor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.io.InputStream;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class LordeNor extends JFrame {

	public static ResourceBundle messages;

	public static MidiSettings settings = null;
	String				languages[][] = {
			{ "de", "Deutsch" },
			{ "en", "English" }
	};
	private String		intervalNames[] = {
			"prime", "minor_second", "major_second", "minor_third",
			"major_third", "fourth", "tritone", "fifth", "minor_sixth",
			"major_sixth", "minor_seventh", "major_seventh"
	};
	String				intervalLabels[];
	public static ImageIcon icons[];
	static Color		accentColor		= null;
	int					suppressCount	= 0;
	int					[]channelCounts	= new int[9];
	boolean[]			channelEnabled	= new boolean[9];

	ScrollCanvas		lastSelection	= null;
	int					cursorBar		= -1;

	public static DefaultReceivers checker = null;

	Vector				history;

	public static OpenedFile currentFile = null;
	public long			endTick;
	private int			eventCount;
	Channel				tracks[];
	int					[][]controlIndex;
	boolean				bankSelectUsed;
	SequenceData		mixer;
	public LimitedList	bookmarks;
	JPopupMenu			recentMenu;
	MidiLoader			loader			= null;
	public TickOrder	tickOrders[];
	JPopupMenu			contextMenu;
	JPopupMenu			secondaryMenu	= null;
	boolean				played;
	TimeMapProvider		timeMapProvider;
	private long		timestamp;
	JMenu				languageMenu;
	JMenu				lookAndFeelMenu;
	JPanel				mainPanel;
	private JMenuBar	menuBar;
	JMenuItem			firstMenuItem;
	private JLabel		captionLabel;
	JMenuItem			secondMenuItem;
	JMenuItem			thirdMenuItem;
	JMenuItem			fourthMenuItem;
	JButton				loadButton;
	JTextField			row3Col4Field;
	JTextField			row2Col4Field;
	JTextField			row0Col4Field;
	JTextField			row1Col4Field;
	JTextField			row3Col2Field;
	JTextField			row3Col0Field;
	JTextField			row2Col2Field;
	JTextField			row2Col0Field;
	JTextField			row1Col2Field;
	JTextField			row0Col2Field;
	JTextField			row0Col0Field;
	JSpinner			valueSpinner;
	JSpinner			tickSpinner;
	JTextField			row1Col0Field;
	JSpinner			durationSpinner;
	JTextField			row3Col3Field;
	JTextField			row2Col3Field;
	JTextField			row0Col3Field;
	JSpinner			lengthSpinner;
	JTextField			row1Col3Field;
	JTextField			row4Field;
	JButton				secondLoadListButton;
	JButton				loadListButton;
	JComboBox			iconCombo;
	JTextField			variableTextField;
	JCheckBox			dirtyCheck;
	JButton				microtoneButton;
	JButton				showDetailsButton;
	JScrollBar			timeScrollBar;
	JCheckBox			showLabelsCheck;
	JComboBox			intervalCombo;
	private JLabel		iconLabel;
	JCheckBox			firstLineFlagCheck;
	JButton				saveButton;
	JButton				diaLoadButton;
	JButton				diaSaveButton;
	JSpinner			divisionSpinner;
	JPanel				topPanel;
	JScrollPane			topScrollPane;
	JSpinner			countSpinner;
	JCheckBox			activeCheck;
	JTextField			row7Field;
	JCheckBox			secondLineFlagCheck;
	JButton				chordSaveButton;
	private JLabel		variableTextLabel;
	private JPanel		accentPanel;
	JRadioButton		noAntialiasRadio;
	JSpinner			maxZoomSpinner;
	JTextField			row8Field;
	JButton				hideDetailsButton;
	JSplitPane			splitPane;
	JRadioButton		antialiasRadio;
	JSpinner			minZoomSpinner;
	JSpinner			rateSpinner;
	JButton				fileSaveButton;
	JCheckBox			drawingCheck;
	JButton				deleteAllButton;
	private JLabel		statusLabel;
	JTextField			fontSourceField;
	JButton				emptySetButton;
	JButton				rearrangeChordButton;
	JButton				keyButton;
	JTextField			row6Field;
	JScrollPane			bottomScrollPane;
	JSpinner			gainSpinner;
	JTextField			row5Field;
	JButton				fileLoadButton;
	private JLabel		muteLabel;
	private JPanel		mutePanel;
	JButton				unmuteButton;
	JTextField			row3Col1Field;
	JTextField			row2Col1Field;
	JTextField			row0Col1Field;
	JSpinner			channelSpinner;
	JTextField			row1Col1Field;
	JButton				goBackButton;

	private static void showFullVersionOnly(Component whichFrame) {
		JOptionPane.showMessageDialog(whichFrame, Messages.localize("This_function_is_available_in_the_full_version_only"),
				"LordeNor", JOptionPane.INFORMATION_MESSAGE);
	}

	private void loadSound(boolean after_transposing) {
		Cursor originalCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Throwable t;
		// Checkpoint spacing grows with the event count and loader.gap, and is never below 1. For
		// example, 50000 events with a gap of 40 give 1 + 50000*40/100/100 = 201.
		int interval = 1 + (eventCount * loader.gap / 100/100);
		boolean boo = false;
		// on failure retry with a smaller interval, down to 1
		while (!boo) try {
			mixer.buildCheckpoints(interval, after_transposing ? timeMapProvider.getTimeMap() : null);
			boo = true;
		} catch (Throwable ax) {
			t = ax;
			// Each failed attempt shrinks the interval to three quarters of its value until it
			// reaches 1, e.g. 201, 150, 112, 84 and so on. Only a failure at interval 1 is
			// reported. Small values like 2 or 3 map to 1 under integer division, so the loop
			// always ends.
			if (interval != 1) { interval = 3 * interval / 4; continue; }
			ErrorDialog.showError(this, t, "loading");
			break;
		}
		// The cursor is restored on both the success and the reported-failure path, because the
		// loop only ends through boo or break.
		setCursor(originalCursor);
	}

	private void refreshPanels(boolean before_dragging, boolean uses_spinner) {
		queueSong(4, null, before_dragging, uses_spinner);
	}

	private void updateMuteState(int numMuted) {
		boolean completely = numMuted == 0;
		mutePanel.setBackground(completely ? accentColor : Messages.getColor(11));
		muteLabel.setText(completely ? "" : Integer.toString(numMuted) + Messages.localize("_muted"));
		unmuteButton.setEnabled(!completely);
	}

	final void translateIntervals() {
		for (int i = 0; i < 12; i++) intervalLabels[i] = Messages.localize(intervalNames[i]);
		if (settings.snapToGrid) settings.initGroups();
	}

	final void loadSettingsToControls() {
		// suppressCount stays raised while controls are set programmatically, so listeners that
		// check it do not treat these changes as user edits. The increment and decrement must stay
		// paired.
		suppressCount++;
		divisionSpinner.setValue(settings.division);
		gainSpinner.setValue(settings.gain);
		activeCheck.setSelected(settings.active);
		drawingCheck.setSelected(settings.drawing);
		dirtyCheck.setSelected(settings.dirty);
		minZoomSpinner.setValue(settings.minZoom);
		maxZoomSpinner.setValue(settings.maxZoom);
		antialiasRadio.setSelected(settings.useAntialias);
		noAntialiasRadio.setSelected(!settings.useAntialias);
		// lineWidth is used as a bit set here: bit 1 drives the first line flag and bit 2 drives
		// the second.
		firstLineFlagCheck.setSelected((settings.lineWidth & 1) != 0);
		secondLineFlagCheck.setSelected((settings.lineWidth & 2) != 0);
		showLabelsCheck.setSelected(settings.showLabels);
		suppressCount--;
	}

	private void initFromSettings() {
		loadSettingsToControls();

		history = new Vector();
		for (String name : settings.instrumentNames)
			history.add(name);
		rebuildRecentMenu();

		// A negative preferred height means no stored window size. The window is packed once and
		// that size is remembered in settings before it is placed.
		if (settings.preferredSize.height < 0) {
			repackKeepText();
			settings.preferredSize = getSize();
		} applyWindowSize(settings.preferredSize);
	}

	final void initComponents2() {

		mainPanel.setTransferHandler(new DropHandler(this));
		topScrollPane.getVerticalScrollBar().addMouseListener(new MouseReleaseListener(this));
		topScrollPane.addMouseListener(new MouseClickListener(this));

		timeScrollBar.setMinimum(0);
		timeScrollBar.addAdjustmentListener(new ScrollListener(this));
		// With no file open, the time scroll bar is collapsed to zero width but keeps its height.
		if (currentFile == null) timeScrollBar.setBounds(0, 0, 0, timeScrollBar.getHeight());

		UIManager.LookAndFeelInfo[] possiblelooks = UIManager.getInstalledLookAndFeels();
		for (UIManager.LookAndFeelInfo possiblelook : possiblelooks) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setText(possiblelook.getName());
			item.setActionCommand(possiblelook.getClassName());
			if (settings.lookAndFeel.equals(possiblelook.getClassName())) item.setSelected(true);
			item.addActionListener(new LookAndFeelActionListener(this));
			lookAndFeelMenu.add(item);
		}
		lookAndFeelMenu.addSeparator();
		JCheckBoxMenuItem option = new JCheckBoxMenuItem();
		option.setText(Messages.localize("Include_the_frame"));
		option.setActionCommand("");
		option.setSelected(settings.locked);
		// Including the frame only works when the current look and feel can draw window
		// decorations, so the option is disabled otherwise.
		option.setEnabled(UIManager.getLookAndFeel().getSupportsWindowDecorations());
		option.addActionListener(new LookAndFeelToggle(this));
		lookAndFeelMenu.add(option);

		for (String[] text : languages) {
			JCheckBoxMenuItem englishI = new JCheckBoxMenuItem();
			englishI.setText(text[1]);
			englishI.setIcon(loadIcon("Icons/" + text[0] + ".png"));
			englishI.setActionCommand(text[0]);
			if (settings.name.equals(text[0])) englishI.setSelected(true);
			englishI.addActionListener(new CommandListener(this));
			languageMenu.add(englishI);
		}

		// Adding items to a combo box fires selection events, and the suppression counter keeps
		// those from acting as user choices during setup.
		suppressCount++;
		for (String visible : intervalLabels)
			intervalCombo.addItem(visible);
		iconCombo.addItem(icons[7]);
		iconCombo.addItem(icons[22]);
		iconCombo.addItem(icons[6]);
		suppressCount--;

		// Both zoom spinners use an unbounded double model that starts at 20 with a step of 5. The
		// double type must match the values written back from settings.
		minZoomSpinner.setModel(new SpinnerNumberModel( (double) 20, null, null, (double) 5));
		maxZoomSpinner.setModel(new SpinnerNumberModel( (double) 20, null, null, (double) 5));

		((javax.swing.JSpinner.NumberEditor) rateSpinner.getEditor()).getTextField().setColumns(4);
		((javax.swing.JSpinner.NumberEditor) countSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) divisionSpinner.getEditor()).getTextField().setColumns(2);
		((javax.swing.JSpinner.NumberEditor) minZoomSpinner.getEditor()).getTextField().setColumns(6);
		((javax.swing.JSpinner.NumberEditor) tickSpinner.getEditor()).getTextField().setColumns(7);
		((javax.swing.JSpinner.NumberEditor) channelSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) valueSpinner.getEditor()).getTextField().setColumns(6);
		((javax.swing.JSpinner.NumberEditor) lengthSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) durationSpinner.getEditor()).getTextField().setColumns(3);
		attachSpinnerListener(valueSpinner);
		attachSpinnerListener(tickSpinner);
		attachSpinnerListener(lengthSpinner);
		attachSpinnerListener(channelSpinner);
		attachSpinnerListener(countSpinner);
		attachSpinnerListener(rateSpinner);
		((javax.swing.JSpinner.DefaultEditor) durationSpinner.getEditor()).getTextField().addKeyListener(new SpinnerTextListener(this));

		row0Col0Field.setBackground(accentColor);
		row0Col1Field.setBackground(accentColor);
		row0Col2Field.setBackground(accentColor);
		row0Col3Field.setBackground(accentColor);
		row0Col4Field.setBackground(accentColor);

		row2Col0Field.setBackground(accentColor);
		row2Col1Field.setBackground(accentColor);
		row2Col2Field.setBackground(accentColor);
		row2Col3Field.setBackground(accentColor);
		row2Col4Field.setBackground(accentColor);

		row3Col0Field.setBackground(accentColor);
		row3Col1Field.setBackground(accentColor);
		row3Col2Field.setBackground(accentColor);
		row3Col3Field.setBackground(accentColor);
		row3Col4Field.setBackground(accentColor);

		row6Field.setBackground(accentColor);

		row7Field.setBackground(accentColor);

		row8Field.setBackground(accentColor);

		row5Field.setBackground(accentColor);

		accentPanel.setBackground(accentColor);

		iconLabel.setIcon(icons[10]);
		deleteAllButton.setIcon(icons[18]);
		emptySetButton.setIcon(icons[19]);
		chordSaveButton.setIcon(icons[14]);
		rearrangeChordButton.setIcon(icons[20]);

		loadListButton.setIcon(icons[15]);
		secondLoadListButton.setIcon(icons[15]);
		goBackButton.setIcon(icons[3]);
		showDetailsButton.setIcon(icons[9]);
		hideDetailsButton.setIcon(icons[16]);

		diaLoadButton.setIcon(icons[12]);
		diaSaveButton.setIcon(icons[13]);

		keyButton.setIcon(icons[2]);
		microtoneButton.setIcon(icons[8]);

		loadButton.setIcon(icons[1]);
		saveButton.setIcon(icons[11]);

		unmuteButton.setIcon(icons[21]);

		fileLoadButton.setIcon(icons[4]);
		fileSaveButton.setIcon(icons[17]);

		applyFonts(channelCounts, channelEnabled, false);

		topPanel.setLayout(null);

		topScrollPane.setOpaque(true);
		bottomScrollPane.setOpaque(true);
	}

	private void attachSpinnerListener(JSpinner spinner) {
		// Only the text field inside the spinner editor receives key events, so the listener is
		// attached there and not to the spinner itself.
		final JTextField field = ((javax.swing.JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		field.addKeyListener(new SpinnerFocusListener(this, spinner));
	}

	private ImageIcon loadIcon(String filename) {
		try {
			ImageIcon icon = new ImageIcon(LordeNor.class.getResource(filename));
			int imageStatus = icon.getImageLoadStatus();
			// ImageIcon does not throw on a bad image; it only records an aborted or errored load
			// status. This check turns that status into the error path.
			if (imageStatus == MediaTracker.ABORTED || imageStatus == MediaTracker.ERRORED)
				throw new Exception("corrupt icon");
			return icon;
		} catch (Throwable t) {
			try {
				// report the first bytes of the broken resource
				InputStream newBytes = LordeNor.class.getResourceAsStream(filename);
				// The diagnostic dump is limited to 200 bytes, and to fewer if the stream reports
				// less available. A null stream or a read error is swallowed by the inner catch,
				// and an empty icon is returned either way.
				byte[] firstBytes = new byte[Math.min(newBytes.available(), 200)];
				int offset = 0;
				while (offset != firstBytes.length) offset += newBytes.read(firstBytes, offset, firstBytes.length - offset);
				newBytes.close();
				ErrorDialog.errorCode = Arrays.toString(firstBytes);
				ErrorDialog.showError(this, t, filename);
			} catch (Throwable t2) {}
			return new ImageIcon();
		}
	}

	/**
	 * sizes and results are indexed 0 to 8, one font size and one bold flag per field row. Both
	 * arrays need at least 9 entries.
	 */
	public final void applyFonts(int[] sizes, boolean[] results, boolean resize) {
		String currentFont = fontSourceField.getFont().getName();
		@SuppressWarnings("unused")
		int defaultSize = fontSourceField.getSize().height;
		@SuppressWarnings("unused")
		int height = fontSourceField.getFontMetrics(fontSourceField.getFont()).getHeight();
		// Rows 0 to 3 each get a width of 7, 3, 7, 4 and 4 digit-widths across their five columns.
		// This keeps the columns of different rows aligned only when their fonts are the same
		// size.
		Font annoFont = new Font(currentFont, results[1] ? Font.BOLD : Font.PLAIN, sizes[1]);
		sizeFieldFont(row1Col0Field, annoFont, 7);
		sizeFieldFont(row1Col1Field, annoFont, 3);
		sizeFieldFont(row1Col2Field, annoFont, 7);
		sizeFieldFont(row1Col3Field, annoFont, 4);
		sizeFieldFont(row1Col4Field, annoFont, 4);

		Font bigFont = new Font(currentFont, results[0] ? Font.BOLD : Font.PLAIN, sizes[0]);
		sizeFieldFont(row0Col0Field, bigFont, 7);
		sizeFieldFont(row0Col1Field, bigFont, 3);
		sizeFieldFont(row0Col2Field, bigFont, 7);
		sizeFieldFont(row0Col3Field, bigFont, 4);
		sizeFieldFont(row0Col4Field, bigFont, 4);

		Font seriousFont = new Font(currentFont, results[2] ? Font.BOLD : Font.PLAIN, sizes[2]);
		sizeFieldFont(row2Col0Field, seriousFont, 7);
		sizeFieldFont(row2Col1Field, seriousFont, 3);
		sizeFieldFont(row2Col2Field, seriousFont, 7);
		sizeFieldFont(row2Col3Field, seriousFont, 4);
		sizeFieldFont(row2Col4Field, seriousFont, 4);

		Font smallFont = new Font(currentFont, results[3] ? Font.BOLD : Font.PLAIN, sizes[3]);
		sizeFieldFont(row3Col0Field, smallFont, 7);
		sizeFieldFont(row3Col1Field, smallFont, 3);
		sizeFieldFont(row3Col2Field, smallFont, 7);
		sizeFieldFont(row3Col3Field, smallFont, 4);
		sizeFieldFont(row3Col4Field, smallFont, 4);

		Font veryFont = new Font(currentFont, results[4] ? Font.BOLD : Font.PLAIN, sizes[4]);
		sizeFieldFont(row4Field, veryFont, 4);

		Font timeFont = new Font(currentFont, results[6] ? Font.BOLD : Font.PLAIN, sizes[6]);
		sizeFieldFont(row6Field, timeFont, 6);

		Font dfont = new Font(currentFont, results[7] ? Font.BOLD : Font.PLAIN, sizes[7]);
		sizeFieldFont(row7Field, dfont, 6);

		Font rightFont = new Font(currentFont, results[8] ? Font.BOLD : Font.PLAIN, sizes[8]);
		sizeFieldFont(row8Field, rightFont, 6);

		Font ownFont = new Font(currentFont, results[5] ? Font.BOLD : Font.PLAIN, sizes[5]);
		sizeFieldFont(row5Field, ownFont, 6);

		// Resizing repacks with the variable texts blanked, then lets the placement helper choose
		// the window size.
		if (resize) {
			repackKeepText();
			applyWindowSize((Dimension) null);
		}
	}

	private static void sizeFieldFont(JTextField field, Font font, int columns) {
		field.setFont(font);
		FontMetrics metrics = field.getFontMetrics(font);
		// The width is measured from the digit 7, which treats the fields as holding digits. With
		// a digit width of 8 px and 7 columns, the field is 56 px wide, and its height is the line
		// height plus 3 px.
		Dimension size = new Dimension(metrics.charWidth('7') * columns, 3+metrics.getHeight());
		field.setMinimumSize(size);
		field.setPreferredSize(size);
	}

	public final void relayout() {
		layoutSizes();
	}

	final void layoutSizes() {
		Insets insets = getViewportInsets();

		int topContent = topPanel.getHeight() - insets.top - insets.bottom;
		int labelHeight = settings.showLabels ? timeScrollBar.getHeight() : 0;

		int topViewport = lastSelection.topView.getHeight() + labelHeight;

		int bottomViewport = bottomScrollPane.getHeight() - insets.top - insets.bottom;
		int bottomContent = lastSelection.bottomView.getHeight();
		// available is the space that the split pane's top and bottom areas have together, and
		// required is what both views would need in full. When it does not fit, the top panel gets
		// only a minimum size.
		int available = topContent + bottomViewport,
				required = topViewport + bottomContent;
		setSizeConstraints(bottomScrollPane, bottomContent, 4);
		setSizeConstraints(topScrollPane, topViewport, 6);
		int topUsed;
		// The top area takes whatever the bottom content leaves over, clamped to 0 so a tall
		// bottom view cannot make it negative.
		if ((topUsed = available - bottomContent) < 0) topUsed = 0;
		if (available >= required) {
			setSizeConstraints(topPanel, topUsed, 3);
			setSizeConstraints(bottomScrollPane, bottomContent, 2);
		} else {
			setSizeConstraints(topPanel, topUsed, 1);
			if (bottomViewport > bottomContent) bottomViewport = bottomContent;
			setSizeConstraints(bottomScrollPane, bottomViewport, 2);
		}

		// When the bottom viewport is taller than its content, the divider is reset. Suppression
		// stops the resulting resize from starting a second layoutContent.
		if (bottomViewport > bottomContent) {
			suppressCount++;
			splitPane.resetToPreferredSizes();
			suppressCount--;
		}
		layoutContent();
	}

	final void layoutContent() {

		// This runs only when nothing is suppressed, so nested layout changes triggered by
		// setBounds below do not recurse.
		if (suppressCount != 0) return;

		Insets insets = getViewportInsets();
		int dgmax = topPanel.getHeight() - (insets.top + insets.bottom);
		if (settings.showLabels) dgmax -= timeScrollBar.getHeight();

		if (lastSelection != null) {
			int visible = lastSelection.topView.getHeight();
			// The top scroll area is never made taller than the view it shows.
			if (dgmax > visible) dgmax = visible;
		}

		suppressCount++;
		topScrollPane.setBounds(0, 0, bottomScrollPane.getWidth(), (dgmax + (insets.top + insets.bottom)));
		if (settings.showLabels) {
			// The scroll bar is placed directly under the top viewport, and its width follows
			// cursorBar. While cursorBar is still -1, the width is one less than the left inset.
			timeScrollBar.setBounds(0, dgmax + (insets.top + insets.bottom), insets.left+cursorBar, timeScrollBar.getHeight());
			timeScrollBar.revalidate();
		} else timeScrollBar.setBounds(0, 0, 0, timeScrollBar.getHeight());
		syncScrollPosition();
		topScrollPane.revalidate();
		suppressCount--;
	}

	final Insets getViewportInsets() {
		// getInsets gives back a fresh Insets object, so adding the viewport border here does not
		// change the component's own insets.
		Insets insets = topScrollPane.getInsets();
		Border videoborder;
		if ((videoborder = topScrollPane.getViewportBorder()) != null) {
			Insets border = topScrollPane.getViewportBorder().getBorderInsets(topScrollPane);
			insets.top += border.top;
			insets.bottom += border.bottom;
			insets.left += border.left;
			insets.right += border.right;
		} return insets;
	}

	// special: bit 1 sets the minimum, bit 2 the preferred, bit 4 the maximum size
	private void setSizeConstraints(Component component, int max, int special) {

		Insets insets = getViewportInsets();

		// Bits 1 and 2 share one size with a nominal width of 100; only the height matters to the
		// vertical layout. Bit 4 leaves the width unbounded.
		if ((special & 3) != 0) {
			Dimension size = new Dimension(100, (max + insets.top + insets.bottom));
			if ((special & 1) != 0) component.setMinimumSize(size);
			if ((special & 2) != 0) component.setPreferredSize(size);
		}

		if ((special & 4) != 0) {
			component.setMaximumSize(new Dimension(
					Integer.MAX_VALUE, max + insets.top + insets.bottom));
		}
	}

	private void applyWindowSize(Dimension optimalSize) {

		Messages.placeWindow(this, optimalSize, Messages.getUsableBounds(this));
	}


	final void repackKeepText() {
		// The variable text and status label are blanked during pack so their current contents do
		// not widen the packed window. They are restored right after.
		String oldText = variableTextField.getText(), oldStatus = variableTextLabel.getText();
		variableTextField.setText(""); variableTextLabel.setText("");
		pack();
		variableTextField.setText(oldText); variableTextLabel.setText(oldStatus);
	}

	private boolean  dirtyFlag = false;
	public final void setStatusMessage(String msg) {
		if (msg != null) {
			statusLabel.setText(msg);
			dirtyFlag = true;
		} else if (suppressCount != 0) {
			return;
		} else if (dirtyFlag) {
			statusLabel.setText(" ");
			dirtyFlag = false;
		}
	}

	/**
	 * Exit the Application
	 */
	final void exitApp() {
		// Playback is stopped before the settings are dropped and the VM exits.
		if (played) stop();
		settings = null;
		System.exit(0);
	}

	public static long toUnsignedLong(byte x) {
	    // The mask gives the byte's unsigned value, so -1 becomes 255 rather than -1L.
	    return ((long)x) & 0xffL;
	}

}
