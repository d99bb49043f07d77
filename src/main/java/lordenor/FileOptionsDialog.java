/*
 * Edits the per-file settings of the loaded song in a modal dialog with six tabs: general options,
 * bar numbering, named positions, track playback, notation colors and ranks, and comments. The
 * constructor loads song values into widgets and into working copies: tracks keys, bars,
 * namedPositions and a PresetList of option sets. The OK branch of actionPerformed copies the
 * general values, bars, named positions and comment into lordeNor.song and hides; Cancel only
 * hides. Every control reports to actionPerformed, which branches on the event source. The counter
 * suppressEvents mutes combo handlers during changes made by code, and syncTracks and syncColors
 * gate syncTables, which mirrors selection between the two track tables.
 */
package lordenor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog with the file specific options: general settings, bar numbering,
 * named positions, tracks/channels, notation and comments.
 */

public final class FileOptionsDialog extends JDialog implements
	ActionListener, ComponentListener, KeyListener, ChangeListener
{
	
	/**
	 * Builds the dialog from the current song settings.
	 */

	public FileOptionsDialog( LordeNor lordenor, boolean showTracks, boolean showNamed )
	{
		// Modal on the main window. setVisible(true) on this dialog blocks the caller until the OK
		// or Cancel branch of actionPerformed hides it. After that the caller can read saved,
		// barsDirty and the other public fields.
		super( lordenor, true );

		// Kept for every handler; the song, timeline, bookmarks, tracks and nextStartTick are all
		// reached through it.
		lordeNor = lordenor;
		// Starts from the main window's segments. It is replaced by Song.computeSegments only
		// after the bar list has changed, either when the named tab is shown or on OK. The cursor
		// and every TrackEntry are built against the segments current at that moment.
		segments = this.lordeNor.barSegments;
		// Consumed once by componentShown of the named tab, which then adds a position at
		// nextStartTick and clears the flag.
		jumpToPosition = showNamed;
		// tracks has to exist before the track and color tables are created further down, because
		// both tables show one row per tracks element.
		initTracks();
		// Creates every widget and registers this dialog as their listener. Each setter below that
		// changes a combo, checkbox or spinner can therefore already reach actionPerformed or
		// stateChanged.
		initComponents();

		// initComponents made this field read-only; it only shows which file the settings belong
		// to.
		fileField.setText( LordeNor.currentFile.getPath() );

		restoreStartCheck.setSelected( lordeNor.song.restoreStart );
		restoreTranspositionCheck.setSelected( lordeNor.song.restoreTransposition );
		// The spinner keeps its default integer model, so the OK branch reads an Integer from it.
		// setValue triggers stateChanged, which clamps out-of-range values to 0..200.
		rememberedSpinner.setValue( lordeNor.song.rememberedMax );
		((JSpinner.NumberEditor)rememberedSpinner.getEditor())
			.getTextField().setColumns( 3 );
		performanceSlider.setValue( lordeNor.song.loadingSpeed );
		sequelField.setText( lordeNor.song.sequel );
		// Unset is offered only while a sequel path is present. The Set and Unset branches keep
		// this same rule after every change.
		unsetSequelButton.setEnabled( lordeNor.song.sequel.length() > 0 );

		// look up available charsets

		charsets = Charset.availableCharsets();
		// Item 0 stands for the default encoding and maps back to an empty encoding string. The
		// charsets map is fetched just above, before this first addItem. Adding to an empty combo
		// selects that item and runs the encoding branch of actionPerformed, which reads charsets.
		encodingCombo.addItem( "- default -" );
		// setPosition stays 0, the default item, when no charset's canonical name equals the
		// stored encoding. index starts at 1 because item 0 is the default entry.
		int setPosition = 0;
		int index = 1;
		// Charset.availableCharsets returns a map sorted by canonical name, and the encoding
		// branch walks the same map in the same order, so combo index i always maps to the i-th
		// entry. Example: if the stored encoding matches the third entry, setPosition becomes 3.
		for (Map.Entry entry : (Set<Map.Entry>) charsets.entrySet()) {
			Charset chars = (Charset)entry.getValue();
			// The display name is what the user sees, but the canonical name() is what is compared
			// here and what the encoding branch stores.
			encodingCombo.addItem( chars.displayName() );
			if (chars.name().equals( lordeNor.song.encoding ))
				setPosition = index;
			index++;
		}
		// This extra entry is appended only when the runtime offers no charset under that key. It
		// then sits at index charsets.size() + 1, the value the encoding branch tests. Example:
		// with 170 charsets it becomes item 171. When the runtime does have it, it is listed among
		// the sorted entries instead.
		if (! charsets.containsKey( "AtariST" )) {
			encodingCombo.addItem( "- " + "AtariST" + " -" );
			if (lordeNor.song.encoding.equals( "AtariST" ))
				setPosition = index;
		}
		// Runs the encoding branch once, which sets encoding from the chosen item.
		encodingCombo.setSelectedIndex( setPosition );
		// Assigned after setSelectedIndex on purpose. Selecting an item fires the encoding branch
		// of actionPerformed, which overwrites encoding from the combo. This line restores the
		// stored value, so an encoding that matches no listed charset survives until the user picks
		// another item.
		encoding = lordeNor.song.encoding;

		// SpinnerNumberModel throws IllegalArgumentException unless 0 <= nextNoteMinimum <= 50.
		// Likewise waitPercent must lie within 0..10. Both models hold Double values, which the OK
		// handler casts back.
		nextNoteSpinner.setModel( new SpinnerNumberModel(
			lordeNor.song.nextNoteMinimum, 0d, 50d, 0.5d ) );
		// Both checkboxes show the inverse of the stored flag: checked means ownNextNoteMinimum (or
		// ownWait) is false. The OK handler writes the negation back.
		referGeneralNextCheck.setSelected( ! lordeNor.song.ownNextNoteMinimum );
		referGeneralWaitCheck.setSelected( ! lordeNor.song.ownWait );
		waitSpinner.setModel( new SpinnerNumberModel(
			lordeNor.song.waitPercent, 0d, 10d, 0.1d ) );
		// Must follow both checkbox assignments above. It enables each spinner and its label only
		// while the matching checkbox is clear.
		updateWaitEnabled();

		// Working store of option sets. A null patch means no file specific set exists yet, which
		// loadSets shows in the wording of the first combo item. The OK branch calls its save and
		// copies either its patch or a set name into the song.
		settingsStore = new PresetList(
			lordeNor.song.options, LordeNor.currentFile.getPath() );
		// Maps the stored optionSetKind code to a set index. 0 gives the default set (-1), 2 the file
		// specific set (-2), and any other value a named set, which loadSets then looks up by
		// optionSetName. The OK handler writes the reverse mapping.
		switch (lordeNor.song.optionSetKind) {
			case 0 :
				selectedSet = -1;
				break;
			case 2 :
				selectedSet = -2;
				break;
			default :
				selectedSet = 0;
		}
		// Passing the stored name lets loadSets turn selectedSet 0 into the index of that named
		// set. When no set has that name, it falls back to the default set and shows a message.
		loadSets( lordeNor.song.optionSetName );

		// Working list for the bar numbering tab. It is written back through setBars in the OK
		// branch, and only when barsDirty is set.
		bars = lordeNor.song.barsBefore( lordeNor.timeline.barCount );
		barTable = new JTable( barModel );
		// c keeps counting across all four tables, so columnWidths must hold at least as many
		// entries as the bar, named, track and color tables have columns together, in that order.
		// Example: with three bar columns and two named columns, the named table uses entries 3
		// and 4.
		int c = 0;
		for (int i = 0; i < barTable.getColumnModel().getColumnCount(); i++)
			barTable.getColumnModel().getColumn( i ).setPreferredWidth(
				lordeNor.song.columnWidths[c++] );
		barScroll.setViewportView( barTable );
		barTable.getSelectionModel().addListSelectionListener(
			new TrackSelectionListener( this ) );
		// Needs both barTable and bars in place, since it reads the table selection and compares
		// the runningBar of neighbouring bars.
		updateBarButtons();

		namedPositions = new Vector();
		// Each stored marker becomes a TrackEntry built from its text, its tick and the current
		// segments. The OK branch reads positions back from entry.position.absoluteTick.
		for (Marker entry : lordeNor.song.entries) {
			namedPositions.add( new TrackEntry(
				entry.text, entry.position, lordeNor, segments ) );
		}

		// song.entries are stored in time order (see the OK handler). The table shows the
		// comparator's order, so they are re-sorted here.
		Collections.sort( namedPositions, namedComparator );
		// Raised so that the action events fired by filling and selecting sortByCombo skip
		// setSortByName. The first addItem on the empty combo already selects item 0 and fires.
		suppressEvents++;
		sortByCombo.addItem( AppUtil.localize( "Name" ) );
		sortByCombo.addItem( AppUtil.localize( "Position" ) );
		// Index 0 is Name and 1 is Position; song.sortByName true means sorted by name.
		sortByCombo.setSelectedIndex( lordeNor.song.sortByName ? 0 : 1 );
		// Created only after namedPositions is sorted, so the first rows shown already follow the
		// comparator.
		namedTable = new JTable( namedModel );
		KeyDispatcher.fileOptionsDialog = this;
		for (int i = 0; i < namedTable.getColumnModel().getColumnCount(); i++)
			namedTable.getColumnModel().getColumn( i ).setPreferredWidth(
				lordeNor.song.columnWidths[c++] );
		namedScroll.setViewportView( namedTable );
		namedTable.getTableHeader().addMouseListener(
			new ColumnSortListener( this ) );
		// Lowered before the selection listener is attached. From here on, user choices in
		// sortByCombo reach setSortByName.
		suppressEvents--;
		namedTable.getSelectionModel().addListSelectionListener(
			new NamedSelectionListener( this ) );

		// Held false while the table is created, so syncTables ignores any selection event from
		// this step. It is set true again before the mirroring listener is added.
		syncTracks = false;
		trackTable = new JTable( trackModel );
		for (int i = 0; i < trackTable.getColumnModel().getColumnCount(); i++)
			trackTable.getColumnModel().getColumn( i ).setPreferredWidth(
				lordeNor.song.columnWidths[c++] );
		tracksScroll.setViewportView( trackTable );
		syncTracks = true;
		trackTable.getSelectionModel().addListSelectionListener(
			new SelectionSyncListener( this ) );
		trackTable.addMouseListener( new DoubleClickToggleListener( this ) );
		trackTable.getTableHeader().addMouseListener(
			new ColumnHeaderListener( this ) );
			
		// Same guard for the color table, which shares its rows with the track table.
		syncColors = false;
		colorTable = new JTable( colorModel );
		for (int i = 0; i < colorTable.getColumnModel().getColumnCount(); i++)
			colorTable.getColumnModel().getColumn( i ).setPreferredWidth(
				lordeNor.song.columnWidths[c++] );
		colorScroll.setViewportView( colorTable );
		syncColors = true;
		// Columns whose class is Color get a renderer and an editor for colors instead of the
		// default text ones.
		colorTable.setDefaultRenderer(
			Color.class, new ColorCellRenderer() );
		colorTable.setDefaultEditor(
			Color.class, new ColorCellEditor() );
		colorTable.getSelectionModel().addListSelectionListener(
			new ReverseSyncListener( this ) );
		colorTable.getTableHeader().addMouseListener(
			new SecondaryColumnHeaderListener( this ) );
		// Reads tracks[focusedTrack], which is tracks[0] at this point, so the dialog expects at
		// least one track.
		updateTrackButtons();

		// The comment area wraps long lines at word boundaries. The OK branch copies its text back
		// to song.comment.
		comments = new JTextArea();
		comments.setLineWrap( true );
		comments.setWrapStyleWord( true );
		comments.setText( lordeNor.song.comment );
		commentsScroll.setViewportView( comments );

		// Called after namedTable exists, because it ends with updateNamedButtons. It is also
		// called after segments is set, because it builds the cursor from them.
		loadRememberedPositions();

		// Sizes the dialog to the stored width and height relative to the main window's bounds.
		// pack in initComponents has already computed the preferred layout.
		AppUtil.placeWindow( this, new Dimension(
				lordeNor.song.windowWidth,
				lordeNor.song.windowHeight ), lordenor.getBounds() );

		// Tab indices follow the addTab order in initComponents: 0 general, 1 bar numbering, 2
		// named positions, 3 tracks, 4 notation, 5 comments. showTracks wins when both flags are
		// set.
		if (showTracks)
			tabs.setSelectedIndex( 3 );
		else if (jumpToPosition)
			tabs.setSelectedIndex( 2 );
	}

	/**
	 * Refills the bookmark combo and the signature combo with positions formatted through a fresh
	 * cursor, so it is called again whenever the segments change. Both combos end with no
	 * selection, so picking any item, even the first, changes the selection and runs its branch in
	 * actionPerformed.
	 */
	private void loadRememberedPositions()
	{
		cursor = new BarBeatCursor( lordeNor.timeline, segments );
		long tick;

		// Raised for the whole refill. The action events from removeAllItems, addItem and
		// setSelectedIndex then return early in the signatureCombo and rememberedCombo branches
		// instead of adding named positions.
		suppressEvents++;
		rememberedCombo.removeAllItems();
		lordeNor.bookmarks.rewind();
		// next returns a negative value after the last bookmark.
		while ((tick = lordeNor.bookmarks.next()) >= 0)
			rememberedCombo.addItem( formatPosition( tick ) );
		rememberedCombo.setSelectedIndex( -1 );

		signatureCombo.removeAllItems();
		// One item per timeline segment: its description, followed by its start tick in the
		// four-number form of formatPosition. The signatureCombo branch treats the item index as
		// the segment index.
		for (int i = 0; i < lordeNor.timeline.segmentCount(); i++)
			signatureCombo.addItem( lordeNor.timeline.describe( i )
				+ " (" + formatPosition( lordeNor.timeline.tickAt( i ) ) + ")");
		signatureCombo.setSelectedIndex( -1 );
		suppressEvents--;

		updateNamedButtons();
	}

	/**
	 * Renders an absolute tick as four 1-based numbers read from the shared cursor after
	 * fromTick(true): barNumber, turn, runningBar, step. Cursor fields 0, 2, 4, 0 give "1 3 5 1". Every call
	 * overwrites the cursor's absoluteTick.
	 */
	private String formatPosition( long pos )
	{
		cursor.absoluteTick = pos;
		cursor.fromTick( true );
		return String.valueOf( cursor.barNumber + 1 ) + " "
			+ String.valueOf( cursor.turn + 1 ) + " "
			+ String.valueOf( cursor.runningBar + 1 ) + " "
			+ String.valueOf( cursor.step + 1 );
	}

	/**
	 * Runs after each track button has changed the working keys. It re-sorts tracks while keeping
	 * the selected tracks selected, then sets the model and viewport again on both tables. Each
	 * table's sync flag is false during its own step, so syncTables ignores selection events
	 * caused there.
	 */
	final void refreshTables()
	{
		sortTracksKeepSelection( true );

		syncTracks = false;
		trackTable.setModel( trackModel );
		tracksScroll.setViewportView( trackTable );
		syncTracks = true;

		syncColors = false;
		colorTable.setModel( colorModel );
		colorScroll.setViewportView( colorTable );
		syncColors = true;
	}

	/**
	 * Mirrors the selection of src onto dst; row i of both tables is tracks[i]. Nothing happens
	 * while the sync flag of src is held false. The flag of dst is held false while its selection
	 * is set, so that its own listener does not mirror the change back.
	 */
	static void syncTables( FileOptionsDialog dialog, JTable src, JTable dst )
	{
		// Any table other than trackTable is treated as the color table, so only these two tables
		// may be passed.
		if (! (src == dialog.trackTable ? dialog.syncTracks : dialog.syncColors))
			return;
		if (dst == dialog.trackTable)
			dialog.syncTracks = false;
		else
			dialog.syncColors = false;
		// Row numbers carry over directly because row i of both tables is the same tracks element.
		// For example, rows 1 and 4 selected in the track table become rows 1 and 4 in the color
		// table.
		dst.clearSelection();
		for (int i : src.getSelectedRows())
			dst.addRowSelectionInterval( i, i );
		if (dst == dialog.trackTable)
			dialog.syncTracks = true;
		else
			dialog.syncColors = true;
		// Button states are recomputed after the mirroring, from the track table's selection,
		// which now equals the color table's.
		dialog.updateTrackButtons();
	}


/* ---
 * Initialize setting variables.
 * --- */

	private void initTracks()
	{
		// Each ChannelInfo gets a key that stores its position in lordeNor.tracks as index and
		// copies of its fields. The dialog's buttons change only these copies, while the
		// ChannelInfo stays reachable as channelInfo. Row i of both track tables is tracks[i].
		tracks = new TrackSortKey[lordeNor.tracks.length];
		// i is both the position in lordeNor.tracks and the position in tracks; the two match
		// until the first sort.
		int i = 0;
		for (ChannelInfo ci : lordeNor.tracks) {
			TrackSortKey ck = new TrackSortKey();
			// index is the stable identity of a row. sortTracksKeepSelection uses it to find a
			// selected track again after sorting has moved it.
			ck.index = i;
			ck.channelInfo = ci;
			ck.play = ci.play;
			ck.transpose = ci.transpose;
			ck.nnote = ci.nnote;
			ck.group = ci.group;
			ck.show = ci.show;
			ck.color = ci.color;
			ck.drum = ci.drum;
			ck.priority = ci.priority;
			ck.subPriority = ci.subPriority;
			tracks[i++] = ck;
		}
		// sortColumn and sortAscending are static, shared by every instance of this dialog.
		sortColumn = 0;
		sortAscending = true;
	}

	/**
	 * Sorts tracks by the natural order of TrackSortKey. With keepSelection, the selected rows of
	 * both tables are first recorded as track index values, which survive the sort, and are then
	 * looked up again in the new order. Example: the track with index 5, selected on row 2, ends
	 * up on row 0, so row 0 is reselected. Each lookup is a linear scan over tracks.
	 */
	private void sortTracksKeepSelection( boolean keepSelection )
	{
		Vector<Integer> tSelection = null;
		Vector<Integer> cSelection = null;

		if (keepSelection) {
			tSelection = new Vector<Integer>();
			cSelection = new Vector<Integer>();
			for (int i : trackTable.getSelectedRows())
				tSelection.add( tracks[i].index );
			for (int i : colorTable.getSelectedRows())
				cSelection.add( tracks[i].index );
		}

		// Arrays.sort on objects is stable, so keys that compare equal keep their previous
		// relative order. TrackSortKey has to implement Comparable, or the sort throws
		// ClassCastException.
		Arrays.sort( tracks );

		if (keepSelection) {
			// The old row numbers are stale after the sort, so the selection is cleared and
			// rebuilt row by row.
			trackTable.clearSelection();
			for (int index : tSelection) {
				for (int i = 0; i < tracks.length; i++)
					if (tracks[i].index == index) {
						trackTable.addRowSelectionInterval( i, i );
						break;
					}
			}
			colorTable.clearSelection();
			for (int index : cSelection) {
				for (int i = 0; i < tracks.length; i++)
					if (tracks[i].index == index) {
						colorTable.addRowSelectionInterval( i, i );
						break;
					}
			}
		}
	}


/* ---
 * Conducting option sets.
 * --- */

	private void loadSets( String name )
	{
		// Rebuilds setCombo: item 0 is the file specific set, item 1 the default set, and items 2
		// onward the named sets in store order. A non-empty name, with a named set chosen, is
		// looked up by name; an empty name keeps selectedSet as it stands. The raised counter
		// keeps setCombo's own branch from reacting to the rebuild.
		suppressEvents++;
		setCombo.removeAllItems();
		// The first label reads differently depending on whether the store holds a file specific
		// patch yet.
		setCombo.addItem( AppUtil.localize(
			settingsStore.patch == null ?
				"-_File_specific_(yet_to_be_created)_-" :
				"-_File_specific_set_-" ) );
		setCombo.addItem( AppUtil.localize(
			"-_Default_set_-" ) );

		// notFound starts true only when a named set is wanted and a name was given. Example: sets
		// A and B, name B, selectedSet 0. The loop finds B at i = 1, so selectedSet becomes 1 and
		// item 3 is selected.
		boolean notFound =
			selectedSet >= 0 && name.length() > 0;
		for (int i = 0; i < settingsStore.size(); i++) {
			String setName = settingsStore.nameAt( i );
			setCombo.addItem( setName );
			if (notFound && setName.equals( name )) {
				selectedSet = i;
				notFound = false;
			}
		}
		// A stored name that matches no set falls back to the default set, -1, after the message
		// is shown.
		if (notFound) {
			showMessage( AppUtil.localize(
				"Conducting_options_not_found@_" ) + name );
			selectedSet = -1;
		}
		setCombo.setSelectedIndex( selectedSet + 2 );
		suppressEvents--;

		// The copy button depends on the combo selection, which was just replaced.
		updateCopyButton();
	}

	/**
	 * Moves the entry at oldPos to its place in comparator order, assuming all other entries are
	 * sorted, and returns its new row. newPos counts every entry up to the first one that sorts
	 * after keep, including keep itself when it stands before that point. An entry therefore lands
	 * after all entries that compare equal to it.
	 */
	int resortNamed( int oldPos )
	{
		TrackEntry keep = namedPositions.get( oldPos );
		int newPos = 0;
		// Example: [a, c, d, b] with b appended at oldPos 3. b passes a and stops at c, so newPos
		// is 1. b is removed and inserted at 1, giving [a, b, c, d], and 1 is returned.
		while (newPos < namedPositions.size() && 0 <= namedComparator.compare(
		                 keep, namedPositions.get( newPos ) ))
			newPos++;
		if (newPos == oldPos)
			return oldPos;
		namedPositions.remove( oldPos );
		// Removing keep shifted every later entry one place left, so a target beyond oldPos moves
		// left with them. Example: [d, a, b] with oldPos 0. newPos runs to 3, becomes 2 after the
		// removal, and d is inserted at 2, giving [a, b, d].
		if (newPos > oldPos)
			newPos--;
		namedPositions.add( newPos, keep );
		return newPos;
	}


/* ---
 * Applied by child container.
 * --- */

	final String uniqueName( String base, int index, TrackEntry ignore )
	{
		// Returns base, or base_index for the first index from the given start, whose upper-cased
		// form matches no named position other than ignore. Names thus stay distinct regardless of
		// case. Example: base Intro with existing entries intro and INTRO_1 yields Intro_2. An
		// empty base yields _1 when an entry with an empty name exists. A message reports the
		// change whenever the returned index is above 0.
		nextCandidate:
		while (true) {
			String candidate = index == 0 ? base : base + "_" + String.valueOf( index );
			String check = candidate.toUpperCase();

			for (TrackEntry entry : namedPositions) {
				// ignore excludes one entry from the check, by identity, so that entry's own
				// current name does not count as a clash.
				if (entry != ignore && entry.name.toUpperCase().equals( check )) {
					index++;
					// The labelled continue restarts the outer loop, which builds the next
					// candidate and checks it against every entry again.
					continue nextCandidate;
				}
			}

			if (index > 0)
				showMessage( AppUtil.localize(
					"Duplicate_name,_changed_to_" ) + candidate );
			return candidate;
		}
	}

	/**
	 * Returns true for both the press and the release of Enter while the named table is editing,
	 * so the caller can treat the whole key stroke as handled. Any other key, or Enter with no
	 * open editor, gives false.
	 */
	public final boolean handleEditKey( KeyEvent keyEvent )
	{
		// Enter within an edited name cell ends the editing when released
		if (
			namedTable.isEditing()
			&&
			keyEvent.getKeyCode() == KeyEvent.VK_ENTER
		) {
			if (keyEvent.getID() == KeyEvent.KEY_RELEASED)
				stopEditing( namedTable );
			return true;
		}
		else
			return false;
	}


/* ---
 * Enabling of buttons.
 * --- */

	final void updateBarButtons() {
		// getSelectedRows returns rows in ascending order, which the Delete rule below relies on.
		int[] row = barTable.getSelectedRows();
		// Split needs exactly one selected row and a gap of more than one running bar to the next
		// entry, which leaves room for the bar that the split inserts. Example: runningBar 4
		// followed by 7 enables it; 4 followed by 5 does not.
		splitButton.setEnabled( row.length == 1 &&
			bars.get( row[0] + 1 ).runningBar > bars.get( row[0] ).runningBar + 1 );
		// Because rows come in ascending order, row[0] > 0 means the first row is not selected.
		// Delete stays off whenever the first entry is part of the selection.
		deleteBarButton.setEnabled( row.length > 0 && row[0] > 0 );
	}

	/**
	 * Recomputes every track button from the track table selection, which syncTables keeps equal
	 * to the color table selection. anchor is tracks[focusedTrack], the row whose rank Same ranks
	 * copies.
	 */
	final void updateTrackButtons() {
		int[] row = trackTable.getSelectedRows();
		String group = "";
		boolean ungrouped = false;
		boolean secondGroup = false;
		int unavail = 0;
		int allUnavail = 0;
		TrackSortKey anchor = tracks[focusedTrack];
		boolean nextNoteUnset = false;
		boolean varied = false;
		boolean rankVaried = false;
		// Over the selected rows: group becomes the first non-empty group met, ungrouped marks an
		// ungrouped row, and secondGroup marks a second, different group.
		for (int i : row) {
			TrackSortKey line = tracks[i];
			if (line.group.length() == 0)
				ungrouped = true;
			else if (group.length() == 0)
				group = line.group;
			else if (! group.equals( line.group ))
				secondGroup = true;
			// unavail counts selected tracks that are not playing; allUnavail below counts every
			// track that is not playing.
			if (! line.play)
				unavail++;
			if (! line.nnote)
				nextNoteUnset = true;
			// varied marks a selected track whose color's RGB differs from getNoteColorRgb of its
			// ChannelInfo; it enables Default color.
			if (! varied && line.color.getRGB() != line.channelInfo.getNoteColorRgb())
				varied = true;
			// rankVaried marks a selected track whose priority or subPriority differs from the
			// anchor's.
			if (line.priority != anchor.priority
				|| line.subPriority != anchor.subPriority)
				rankVaried = true;
		}
		for (TrackSortKey line : tracks) {
			if (! line.play)
				allUnavail++;
		}
		// Unite needs at least one ungrouped row and exactly one group among the rest. Example:
		// groups "", Str, "" enable it; Str and Br together do not.
		uniteButton.setEnabled( ungrouped && group.length() > 0 && ! secondGroup );
		assignButton.setEnabled( row.length > 0 && groupNameField.getText().trim().length() > 0 );
		degroupButton.setEnabled( group.length() > 0 );
		// Soli is enabled when a selected track is muted, or when the muted tracks plus the
		// selection fall short of all tracks. In the second case no selected track is muted, so
		// allUnavail counts only unselected ones. Example: 8 tracks, 2 selected and playing, 3
		// others muted gives 3 + 2 != 8, so it is enabled. With 6 muted, 6 + 2 == 8, soli would
		// change nothing, and it is disabled.
		soloButton.setEnabled( unavail > 0
			|| row.length > 0 && allUnavail + row.length != tracks.length );
		tuttiButton.setEnabled( allUnavail > 0 );
		// Select group needs every selected row to be in one and the same group. With no
		// selection, group stays empty and the button is off.
		selectGroupButton.setEnabled( ! ungrouped && ! secondGroup && group.length() > 0 );
		setNextButton.setEnabled( nextNoteUnset );
		toggleNextButton.setEnabled( row.length > 0 );
		defaultColorButton.setEnabled( varied );
		sameRanksButton.setEnabled( rankChanged && rankVaried );
	}

	final void updateNamedButtons()
	{
		int[] row = namedTable.getSelectedRows();
		deleteNamedButton.setEnabled( row.length > 0 );
	}

/* ---
 * From here on: The designable content.
 * --- */

	private void initComponents()//GEN-BEGIN:initComponents
	{
        // Builds the widget tree with GridBagLayout: a read-only file row, a tabbed pane of six
        // panels, an OK, Help and Cancel row, then a separator and a red message line.
        // GridBagLayout orders cells only by their gridx and gridy values, so gaps such as rows
        // 20, 30 and 50 take no space. All listeners attached here point at this dialog.
        java.awt.GridBagConstraints gridBagConstraints;

        mainPanel = new javax.swing.JPanel();
        filePanel = new javax.swing.JPanel();
        fileLabel = new javax.swing.JLabel();
        fileField = new javax.swing.JTextField();
        tabs = new javax.swing.JTabbedPane();
        generalPanel = new javax.swing.JPanel();
        generalSpacer1 = new javax.swing.JPanel();
        generalSpacer2 = new javax.swing.JPanel();
        setPanel = new javax.swing.JPanel();
        setCombo = new javax.swing.JComboBox<String>();
        editButton = new javax.swing.JButton();
        copyLabel = new javax.swing.JLabel();
        copyNameField = new javax.swing.JTextField();
        copyButton = new javax.swing.JButton();
        restoreOptionsPanel = new javax.swing.JPanel();
        restoreStartCheck = new javax.swing.JCheckBox();
        restoreTranspositionCheck = new javax.swing.JCheckBox();
        rememberedPanel = new javax.swing.JPanel();
        rememberedSpinner = new javax.swing.JSpinner();
        maxLabel = new javax.swing.JLabel();
        performancePanel = new javax.swing.JPanel();
        performanceSlider = new javax.swing.JSlider();
        fastLabel = new javax.swing.JLabel();
        readinessLabel = new javax.swing.JLabel();
        anyPosLabel = new javax.swing.JLabel();
        sequelPanel = new javax.swing.JPanel();
        sequelField = new javax.swing.JTextField();
        sequelToolBar = new javax.swing.JToolBar();
        sequelButtonPanel = new javax.swing.JPanel();
        setSequelButton = new javax.swing.JButton();
        unsetSequelButton = new javax.swing.JButton();
        waitPanel = new javax.swing.JPanel();
        waitOptionsPanel = new javax.swing.JPanel();
        referGeneralWaitCheck = new javax.swing.JCheckBox();
        waitSpinner = new javax.swing.JSpinner();
        waitPercentLabel = new javax.swing.JLabel();
        nextNotePanel = new javax.swing.JPanel();
        referGeneralNextCheck = new javax.swing.JCheckBox();
        nextNoteSpinner = new javax.swing.JSpinner();
        percentNextLabel = new javax.swing.JLabel();
        spacerPanel1 = new javax.swing.JPanel();
        spacerPanel2 = new javax.swing.JPanel();
        encodingPanel = new javax.swing.JPanel();
        encodingCombo = new javax.swing.JComboBox<String>();
        numberingPanel = new javax.swing.JPanel();
        barScroll = new javax.swing.JScrollPane();
        barNumberingLabel = new javax.swing.JLabel();
        deleteBarButton = new javax.swing.JButton();
        propagateCheck = new javax.swing.JCheckBox();
        splitButton = new javax.swing.JButton();
        namedPanel = new javax.swing.JPanel();
        namedScroll = new javax.swing.JScrollPane();
        namedControlPanel = new javax.swing.JPanel();
        deleteNamedButton = new javax.swing.JButton();
        sigLabel = new javax.swing.JLabel();
        newButton = new javax.swing.JButton();
        signatureCombo = new javax.swing.JComboBox<String>();
        rememberedLabel = new javax.swing.JLabel();
        rememberedCombo = new javax.swing.JComboBox<String>();
        sortLabel = new javax.swing.JLabel();
        sortByCombo = new javax.swing.JComboBox();
        tracksPanel = new javax.swing.JPanel();
        tracksScroll = new javax.swing.JScrollPane();
        groupPanel = new javax.swing.JPanel();
        uniteButton = new javax.swing.JButton();
        assignButton = new javax.swing.JButton();
        degroupButton = new javax.swing.JButton();
        groupSpacer2 = new javax.swing.JPanel();
        groupLabel = new javax.swing.JLabel();
        groupNameField = new javax.swing.JTextField();
        tuttiButton = new javax.swing.JButton();
        soloButton = new javax.swing.JButton();
        selectGroupButton = new javax.swing.JButton();
        groupSpacer = new javax.swing.JPanel();
        setNextButton = new javax.swing.JButton();
        toggleNextButton = new javax.swing.JButton();
        notationPanel = new javax.swing.JPanel();
        colorScroll = new javax.swing.JScrollPane();
        colorPanel = new javax.swing.JPanel();
        colorSpacer = new javax.swing.JPanel();
        defaultColorButton = new javax.swing.JButton();
        sameRanksButton = new javax.swing.JButton();
        commentsPanel = new javax.swing.JPanel();
        commentsScroll = new javax.swing.JScrollPane();
        buttonPanel = new javax.swing.JPanel();
        okSpacer = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        cancelSpacer = new javax.swing.JPanel();
        messageLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();

        // Titles and labels all come from the LordeNor.messages resource bundle, by key.
        setTitle(LordeNor.messages.getString("LordeNor_-_File_Specifica"));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 5, 6));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        filePanel.setLayout(new java.awt.GridBagLayout());

        fileLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        fileLabel.setText(LordeNor.messages.getString("File"));
        fileLabel.setFocusable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        filePanel.add(fileLabel, gridBagConstraints);

        fileField.setColumns(37);
        fileField.setEditable(false);
        fileField.setAutoscrolls(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        filePanel.add(fileField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
        mainPanel.add(filePanel, gridBagConstraints);

        // Showing the general, numbering, named and tracks panels triggers componentShown, and
        // hiding them triggers componentHidden. The notation and comments panels get no such
        // listener.
        generalPanel.addComponentListener(this);
        generalPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 25;
        gridBagConstraints.weighty = 1.0;
        // Spacers with weighty 1.0 take up spare vertical room, so the option panels keep their
        // preferred heights when the dialog grows.
        generalPanel.add(generalSpacer1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 45;
        gridBagConstraints.weighty = 1.0;
        generalPanel.add(generalSpacer2, gridBagConstraints);

        setPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Used_conducting_option_set")));
        setPanel.setLayout(new java.awt.GridBagLayout());

        // Selecting a set runs the setCombo branch, which ignores events while suppressEvents is
        // positive.
        setCombo.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        setPanel.add(setCombo, gridBagConstraints);

        editButton.setText(LordeNor.messages.getString("Edit"));
        // Buttons are made non-focusable throughout, so a click leaves keyboard focus in the table
        // or field that had it. Handlers that need a finished edit call stopEditing themselves.
        editButton.setFocusable(false);
        editButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 10);
        setPanel.add(editButton, gridBagConstraints);

        copyLabel.setText(LordeNor.messages.getString("Copy_this_into_a_new_one_named"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        setPanel.add(copyLabel, gridBagConstraints);

        // Every key release in the copy name field revalidates the name in keyReleased.
        copyNameField.addKeyListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        setPanel.add(copyNameField, gridBagConstraints);

        copyButton.setText(LordeNor.messages.getString("Copy_and_assign"));
        copyButton.setFocusable(false);
        copyButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 10);
        setPanel.add(copyButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        generalPanel.add(setPanel, gridBagConstraints);

        restoreOptionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("When_reloading...")));
        restoreOptionsPanel.setLayout(new java.awt.GridBagLayout());

        restoreStartCheck.setText(LordeNor.messages.getString("Restore_start_position"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        restoreOptionsPanel.add(restoreStartCheck, gridBagConstraints);

        restoreTranspositionCheck.setText(LordeNor.messages.getString("Restore_transposition"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 60;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        restoreOptionsPanel.add(restoreTranspositionCheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel.add(restoreOptionsPanel, gridBagConstraints);

        rememberedPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Remembered_positions")));
        rememberedPanel.setLayout(new java.awt.GridBagLayout());

        // Each value change goes to stateChanged, which clamps it.
        rememberedSpinner.addChangeListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        rememberedPanel.add(rememberedSpinner, gridBagConstraints);

        maxLabel.setText(LordeNor.messages.getString("Maximal_number"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        rememberedPanel.add(maxLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel.add(rememberedPanel, gridBagConstraints);

        performancePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Performance_preferences")));
        performancePanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 3, 5);
        performancePanel.add(performanceSlider, gridBagConstraints);

        fastLabel.setText(LordeNor.messages.getString("Fast_loading"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        performancePanel.add(fastLabel, gridBagConstraints);

        readinessLabel.setText(LordeNor.messages.getString("Quick_readiness_at"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        performancePanel.add(readinessLabel, gridBagConstraints);

        anyPosLabel.setText(LordeNor.messages.getString("any_starting_position"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        performancePanel.add(anyPosLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        generalPanel.add(performancePanel, gridBagConstraints);

        sequelPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Sequel_MIDI_file")));
        sequelPanel.setLayout(new java.awt.GridBagLayout());

        sequelField.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        sequelPanel.add(sequelField, gridBagConstraints);

        sequelToolBar.setFloatable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        sequelPanel.add(sequelToolBar, gridBagConstraints);

        sequelButtonPanel.setLayout(new java.awt.GridBagLayout());

        setSequelButton.setText(LordeNor.messages.getString("Set"));
        setSequelButton.addActionListener(this);
        sequelButtonPanel.add(setSequelButton, new java.awt.GridBagConstraints());

        unsetSequelButton.setText(LordeNor.messages.getString("Unset"));
        unsetSequelButton.addActionListener(this);
        sequelButtonPanel.add(unsetSequelButton, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        sequelPanel.add(sequelButtonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 60;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        generalPanel.add(sequelPanel, gridBagConstraints);

        waitPanel.setLayout(new java.awt.GridBagLayout());

        waitOptionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Wait_before_the_conducting_target")));
        waitOptionsPanel.setLayout(new java.awt.GridBagLayout());

        referGeneralWaitCheck.setText(LordeNor.messages.getString("Refer_to_general_option"));
        // Toggling either Refer to general option checkbox runs updateWaitEnabled through
        // actionPerformed.
        referGeneralWaitCheck.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 3, 0);
        waitOptionsPanel.add(referGeneralWaitCheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        waitOptionsPanel.add(waitSpinner, gridBagConstraints);

        waitPercentLabel.setText(LordeNor.messages.getString("percent_of_a_quarter_note"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        waitOptionsPanel.add(waitPercentLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 70;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        waitPanel.add(waitOptionsPanel, gridBagConstraints);

        nextNotePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Minimum_for_*next_note*")));
        nextNotePanel.setLayout(new java.awt.GridBagLayout());

        referGeneralNextCheck.setText(LordeNor.messages.getString("Refer_to_general_option"));
        referGeneralNextCheck.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 3, 0);
        nextNotePanel.add(referGeneralNextCheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        nextNotePanel.add(nextNoteSpinner, gridBagConstraints);

        percentNextLabel.setText(LordeNor.messages.getString("percent_of_a_quarter_note"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        nextNotePanel.add(percentNextLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 70;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        waitPanel.add(nextNotePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 70;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        generalPanel.add(waitPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 55;
        gridBagConstraints.weighty = 1.0;
        generalPanel.add(spacerPanel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 65;
        gridBagConstraints.weighty = 1.0;
        generalPanel.add(spacerPanel2, gridBagConstraints);

        encodingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(LordeNor.messages.getString("Text_encoding")));
        encodingPanel.setLayout(new java.awt.GridBagLayout());

        encodingCombo.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        encodingPanel.add(encodingCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        generalPanel.add(encodingPanel, gridBagConstraints);

        // Tab index 0; the constructor selects tabs by these indices.
        tabs.addTab(LordeNor.messages.getString("General"), generalPanel);

        numberingPanel.addComponentListener(this);
        numberingPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 0, 3);
        numberingPanel.add(barScroll, gridBagConstraints);

        barNumberingLabel.setText(LordeNor.messages.getString("Parts_of_consecutive_bar_numbering"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 3, 1, 0);
        numberingPanel.add(barNumberingLabel, gridBagConstraints);

        deleteBarButton.setText(LordeNor.messages.getString("Delete"));
        deleteBarButton.setFocusable(false);
        deleteBarButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 0);
        numberingPanel.add(deleteBarButton, gridBagConstraints);

        propagateCheck.setText(LordeNor.messages.getString("Propagate changes to all following entries"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        numberingPanel.add(propagateCheck, gridBagConstraints);

        splitButton.setText(LordeNor.messages.getString("Split"));
        splitButton.setFocusable(false);
        splitButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 5, 5);
        numberingPanel.add(splitButton, gridBagConstraints);

        // Tab index 1. Leaving it closes any open bar cell editor through componentHidden.
        tabs.addTab(LordeNor.messages.getString("Bar_numbering"), numberingPanel);

        namedPanel.addComponentListener(this);
        namedPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 0, 3);
        namedPanel.add(namedScroll, gridBagConstraints);

        namedControlPanel.setLayout(new java.awt.GridBagLayout());

        deleteNamedButton.setText(LordeNor.messages.getString("Delete"));
        deleteNamedButton.setFocusable(false);
        deleteNamedButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        namedControlPanel.add(deleteNamedButton, gridBagConstraints);

        sigLabel.setText(LordeNor.messages.getString("Sig._changes"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 5);
        namedControlPanel.add(sigLabel, gridBagConstraints);

        newButton.setText(LordeNor.messages.getString("New"));
        newButton.setFocusable(false);
        newButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        namedControlPanel.add(newButton, gridBagConstraints);

        signatureCombo.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        namedControlPanel.add(signatureCombo, gridBagConstraints);

        rememberedLabel.setText(LordeNor.messages.getString("Remembered"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 3, 5);
        namedControlPanel.add(rememberedLabel, gridBagConstraints);

        rememberedCombo.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
        namedControlPanel.add(rememberedCombo, gridBagConstraints);

        sortLabel.setText(LordeNor.messages.getString("Sort_by"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 3, 5);
        namedControlPanel.add(sortLabel, gridBagConstraints);

        sortByCombo.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 20;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 7);
        namedControlPanel.add(sortByCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(7, 3, 0, 3);
        namedPanel.add(namedControlPanel, gridBagConstraints);

        // Tab index 2. Showing it applies pending bar edits to the named positions in
        // componentShown.
        tabs.addTab(LordeNor.messages.getString("Named_Positions"), namedPanel);

        tracksPanel.addComponentListener(this);
        tracksPanel.setLayout(new java.awt.GridBagLayout());

        // A minimum width of 500 and a preferred height of only 2 keep the dialog's preferred size
        // from growing with the track count. weighty 1.0 then stretches the scroll pane over the
        // free space.
        tracksScroll.setMinimumSize(new java.awt.Dimension(500, 23));
        tracksScroll.setPreferredSize(new java.awt.Dimension(500, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 0, 3);
        tracksPanel.add(tracksScroll, gridBagConstraints);

        groupPanel.setLayout(new java.awt.GridBagLayout());

        uniteButton.setText(LordeNor.messages.getString("Unite"));
        uniteButton.setToolTipText(LordeNor.messages.getString("Let_all_selected_items_join_the_grouped_ones"));
        uniteButton.setFocusable(false);
        uniteButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        groupPanel.add(uniteButton, gridBagConstraints);

        assignButton.setText(LordeNor.messages.getString("Assign"));
        assignButton.setFocusable(false);
        assignButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 3, 3);
        groupPanel.add(assignButton, gridBagConstraints);

        degroupButton.setText(LordeNor.messages.getString("Degroup"));
        degroupButton.setFocusable(false);
        degroupButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 3, 5);
        groupPanel.add(degroupButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        groupPanel.add(groupSpacer2, gridBagConstraints);

        groupLabel.setText(LordeNor.messages.getString("Group"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        groupPanel.add(groupLabel, gridBagConstraints);

        groupNameField.setColumns(7);
        // Key releases in the group name field rerun updateTrackButtons, which enables Assign only
        // for a non-blank name.
        groupNameField.addKeyListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        groupPanel.add(groupNameField, gridBagConstraints);

        tuttiButton.setText(LordeNor.messages.getString("Tutti"));
        tuttiButton.setFocusable(false);
        tuttiButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 3, 5);
        groupPanel.add(tuttiButton, gridBagConstraints);

        soloButton.setText(LordeNor.messages.getString("Soli"));
        soloButton.setFocusable(false);
        soloButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 5);
        groupPanel.add(soloButton, gridBagConstraints);

        selectGroupButton.setText(LordeNor.messages.getString("Select_group"));
        selectGroupButton.setFocusable(false);
        selectGroupButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 3, 3);
        groupPanel.add(selectGroupButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        groupPanel.add(groupSpacer, gridBagConstraints);

        setNextButton.setText(LordeNor.messages.getString("Set_Next_Note"));
        setNextButton.setFocusable(false);
        setNextButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 50;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        groupPanel.add(setNextButton, gridBagConstraints);

        toggleNextButton.setText(LordeNor.messages.getString("Toggle_Next_Note"));
        toggleNextButton.setToolTipText(LordeNor.messages.getString("Invert_the_*next_note*_property_in_the_selected_lines"));
        toggleNextButton.setFocusable(false);
        toggleNextButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 50;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 3, 0);
        groupPanel.add(toggleNextButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(7, 3, 0, 3);
        tracksPanel.add(groupPanel, gridBagConstraints);

        // Tab index 3, selected by the constructor when showTracks is true.
        tabs.addTab(LordeNor.messages.getString("Tracks/Channels"), tracksPanel);

        notationPanel.setLayout(new java.awt.GridBagLayout());

        colorScroll.setMinimumSize(new java.awt.Dimension(500, 23));
        colorScroll.setPreferredSize(new java.awt.Dimension(500, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 0, 3);
        notationPanel.add(colorScroll, gridBagConstraints);

        colorPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        colorPanel.add(colorSpacer, gridBagConstraints);

        defaultColorButton.setText(LordeNor.messages.getString("Default_color"));
        defaultColorButton.setToolTipText(LordeNor.messages.getString("Set_the_colors_for_the_selected_to_the_default_value_for_their_sounds"));
        defaultColorButton.setFocusable(false);
        defaultColorButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 40;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 3);
        colorPanel.add(defaultColorButton, gridBagConstraints);

        sameRanksButton.setText(LordeNor.messages.getString("Same_ranks"));
        sameRanksButton.setToolTipText(LordeNor.messages.getString("Set_the_rank_to_the_one_last_changed"));
        sameRanksButton.setFocusable(false);
        sameRanksButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 35;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 10);
        colorPanel.add(sameRanksButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(7, 3, 0, 3);
        notationPanel.add(colorPanel, gridBagConstraints);

        // Tab index 4.
        tabs.addTab(LordeNor.messages.getString("Notation"), notationPanel);

        commentsPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        commentsPanel.add(commentsScroll, gridBagConstraints);

        // Tab index 5.
        tabs.addTab(LordeNor.messages.getString("Comments"), commentsPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(tabs, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(okSpacer, gridBagConstraints);

        okButton.setText(LordeNor.messages.getString("OK"));
        okButton.setFocusable(false);
        okButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        buttonPanel.add(okButton, gridBagConstraints);

        helpButton.setText(LordeNor.messages.getString("Help"));
        helpButton.setFocusable(false);
        helpButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        buttonPanel.add(helpButton, gridBagConstraints);

        cancelButton.setText(LordeNor.messages.getString("Cancel"));
        cancelButton.setToolTipText(LordeNor.messages.getString("Cancel_all_changes_of_the_current_menu_call!"));
        cancelButton.setFocusable(false);
        cancelButton.addActionListener(this);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(cancelSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(7, 0, 0, 0);
        mainPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(mainPanel, gridBagConstraints);

        // While empty, the message line holds a single space as its text, so its height stays the
        // same whether showMessage sets or clears a message.
        messageLabel.setForeground(new java.awt.Color(204, 0, 0));
        messageLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 255;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 0);
        getContentPane().add(messageLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 250;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Row 250 puts the separator between the main panel and the message line at row 255.
        getContentPane().add(separator, gridBagConstraints);

        // pack computes the preferred size; the constructor then applies the stored size with
        // AppUtil.placeWindow.
        pack();
    }//GEN-END:initComponents


/* ---
 * All action handlers of this container.
 * --- */

	public final void actionPerformed( ActionEvent event )
	{
		// Dispatches on the identity of the event source, one branch per control. Most branches
		// start by clearing the message line. Branches that change a table's data first call
		// stopEditing, so an open cell editor is not left on a changed row.
		if (event.getSource() == setCombo) {
/* ------------------------------- setCombo ------------------------------------------- */
			if (suppressEvents > 0) return;
			showMessage( null );
			// Held raised for the rest of the branch, because loadSets and the setSelectedIndex
			// calls below fire setCombo events again. Every early return lowers it first, so the
			// counter stays balanced.
			suppressEvents++;
			int pos = setCombo.getSelectedIndex();
			// A negative index means no item is selected, and nothing changes.
			if (pos >= 0) {
				// Choosing another set discards any pending copy name, so the field is cleared and
				// nameValid reset; loadSets then disables Copy.
				copyNameField.setText( "" );
				nameValid = false;
				if (pos == 0) {
					// Choosing the file specific set while it is already active changes nothing.
					if (selectedSet == -2) {
						suppressEvents--;
						return;
					}
					// Copy takes over the current set, Reactivate the saved one
					int choice = JOptionPane.NO_OPTION;
					// The question is asked only when the store already holds a saved patch;
					// otherwise choice stays NO_OPTION and the current set is copied. The buttons
					// map to YES for Reactivate, NO for Copy (the default) and CANCEL. Closing the
					// window gives CLOSED_OPTION, which is handled like Cancel.
					if (settingsStore.patch != null) {
						Object[] buttons = {
							AppUtil.localize( "Reactivate" ),
							AppUtil.localize( "Copy" ),
							AppUtil.localize( "Cancel" ) };
						choice = JOptionPane.showOptionDialog( this,
							AppUtil.localize(
								"For_this_file_a_set_has_been_saved_before._"
								+ "Reactivate_that_or_copy_the_currently_assigned_set?" ),
							"LordeNor",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1] );
					}
					if (choice == JOptionPane.NO_OPTION) {
						// Runs before selectedSet changes, so revert receives the index of the set
						// that was active.
						settingsStore.revert( selectedSet );
					}
					else if (choice != JOptionPane.YES_OPTION) {
						// Cancel or closing puts the combo back on the active set; the raised
						// counter keeps that from re-entering this branch.
						setCombo.setSelectedIndex( selectedSet + 2 );
						suppressEvents--;
						return;
					}
					selectedSet = -2;
				} else
					selectedSet = pos - 2;
				// Any other item maps back by subtracting 2, so item 3 gives named set 1. The
				// empty name makes loadSets keep selectedSet instead of searching for it.
				loadSets( "" );
			}
			suppressEvents--;
		} else if (event.getSource() == editButton) {
/* ------------------------------- editButton ----------------------------------------- */
			showMessage( null );
			int pos = setCombo.getSelectedIndex();
			if (pos >= 0) {
				// pos - 2 uses the same mapping as selectedSet, so item 0 passes -2 and item 1
				// passes -1.
				settingsStore.edit( this, pos - 2 );
			}
		} else if (event.getSource() == copyButton) {
/* ------------------------------- copyButton ----------------------------------------- */
			showMessage( null );
			int pos = setCombo.getSelectedIndex();
			if (pos < 0) {
				// Nothing is selected, so only the button state is refreshed.
				updateCopyButton();
			} else {
				String name = copyNameField.getText().trim();
				// The copy is based on the set shown in the combo. A non-negative result is the
				// new set's index, which becomes the active set once the combo is rebuilt. A
				// negative result leaves the typed name in the field but disables Copy until the
				// next key release validates the name again.
				int set = settingsStore.add( name, pos - 2 );
				if (set >= 0) {
					copyNameField.setText( "" );
					nameValid = false;
					selectedSet = set;
					loadSets( "" );
				} else {
					nameValid = false;
					updateCopyButton();
				}
			}
		} else if (event.getSource() == setSequelButton) {
/* ------------------------------- setSequelButton ------------------------------------ */
			showMessage( null );
			// The chooser starts from the current file when it is valid, otherwise from null.
			File current = null;
			SourceFile sf = LordeNor.currentFile;
			if (sf.isValid())
				current = sf.getFile();
			SourceFile set = AppUtil.chooseFile(
			                     null, this, "Set_a_MIDI_file_(or_Zip_part)_for_sequel",
			                     "Set_for_sequel_a_MIDI_file_inside",
			                     "Set", current );
			// A cancelled or invalid choice leaves the previous sequel path in the field, and only
			// the message is shown.
			if (set == null) {
				showMessage( AppUtil.localize( "No_valid_choice_made." ) );
			}
			else
				sequelField.setText( set.getPath() );
			unsetSequelButton.setEnabled( sequelField.getText().length() > 0 );
		} else if (event.getSource() == unsetSequelButton) {
/* ------------------------------- unsetSequelButton ---------------------------------- */
			showMessage( null );
			sequelField.setText( "" );
			unsetSequelButton.setEnabled( false );
		} else if (event.getSource() == referGeneralWaitCheck) {
/* ------------------------------- referGeneralWaitCheck ---------------------------------- */
			showMessage( null );
			updateWaitEnabled();
		} else if (event.getSource() == referGeneralNextCheck) {
/* ------------------------------- referGeneralNextCheck ----------------------------- */
			showMessage( null );
			updateWaitEnabled();
		} else if (event.getSource() == encodingCombo) {
/* ------------------------------- encodingCombo --------------------------------------- */
			showMessage( null );
			int pos = encodingCombo.getSelectedIndex(); // 0 default, 1..n charsets, n+1 AtariST
			if (pos == 0) {
				// The empty string stands for the default item; the OK branch stores it as it is.
				encoding = "";
			} else if (pos == charsets.size() + 1) {
				encoding = "AtariST";
			} else {
				// i counts from 1 like the constructor's loop, so the loop stops at the pos-th map
				// entry. Example: pos 3 stores the canonical name of the third charset.
				int i = 1;
				for (Map.Entry entry : (Set<Map.Entry>) charsets.entrySet()) {
					if (i++ != pos) continue;
					encoding = ((Charset)entry.getValue()).name();
					break;
				}
			}
		} else if (event.getSource() == deleteBarButton) {
/* ------------------------------- deleteBarButton ------------------------------------ */
			showMessage( null );
			stopEditing( barTable );
			int[] rows = barTable.getSelectedRows();
			// getSelectedRows is ascending, so removal runs backwards; going forwards would shift
			// the later rows. Example: for rows 1 and 3, index 3 is removed first, then 1. In
			// ascending order the second removal would hit the old row 4.
			for (int i = rows.length -1; i >= 0; i--) {
				bars.remove( rows[i] );
			}
			barTable.clearSelection();
			barTable.setModel( barModel );
			barScroll.setViewportView( barTable );
			// Segments are recomputed from bars later, when the named tab is shown or OK is
			// pressed.
			barsChanged = true;
			updateBarButtons();
		} else if (event.getSource() == splitButton) {
/* ------------------------------- splitButton ---------------------------------------- */
			showMessage( null );
			stopEditing( barTable );
			int row = barTable.getSelectedRow();
			if (row >= 0) {
				// Inserts a bar right after the selected one, one running bar later, with the same
				// barNumber and an empty text. updateBarButtons allowed Split only where the next
				// entry's running bar lies further ahead.
				bars.add( row + 1, new Bar(
					bars.get( row ).runningBar + 1, bars.get( row ).barNumber, "" ) );
				barTable.clearSelection();
				barTable.setModel( barModel );
				barScroll.setViewportView( barTable );
				// The new row is selected and its first cell is opened for editing, with the
				// counter raised around editCellAt.
				barTable.setRowSelectionInterval( row + 1, row + 1 );
				suppressEvents++;
				barTable.editCellAt( row + 1, 0 );
				suppressEvents--;
				// Propagate changes is unchecked after each split.
				propagateCheck.setSelected( false );
				barsChanged = true;
				updateBarButtons();
			}
		} else if (event.getSource() == deleteNamedButton) {
/* ------------------------------- deleteNamedButton ---------------------------------- */
			showMessage( null );
			stopEditing( namedTable );
			int[] rows = namedTable.getSelectedRows();
			// Removal runs backwards over the ascending rows for the same reason as in the
			// deleteBarButton branch.
			for (int i = rows.length -1; i >= 0; i--) {
				namedPositions.remove( rows[i] );
			}
			namedTable.clearSelection();
			namedTable.setModel( namedModel );
			namedScroll.setViewportView( namedTable );
			updateNamedButtons();
		} else if (event.getSource() == newButton) {
/* ------------------------------- newButton ------------------------------------------ */
			addNamedPosition( 0L, null );
		} else if (event.getSource() == signatureCombo) {
/* ------------------------------- signatureCombo ------------------------------------ */
			if (suppressEvents != 0) return;
			suppressEvents++;
			showMessage( null );
			int pos = signatureCombo.getSelectedIndex();
			// The combo is returned to no selection under the raised counter, so the reset does
			// not re-enter this branch. The counter is lowered before addNamedPosition runs.
			signatureCombo.setSelectedIndex( -1 );
			suppressEvents--;
			// pos is the segment index, since loadRememberedPositions listed one item per timeline
			// segment in order. The new name is based on that segment's description.
			addNamedPosition(
				lordeNor.timeline.tickAt( pos ),
				lordeNor.timeline.describe( pos ) );
		} else if (event.getSource() == rememberedCombo) {
/* ------------------------------- rememberedCombo ------------------------------------------ */
			showMessage( null );
			// Unlike the signature branch, this one clears the message line before the guard, so
			// refills made by loadRememberedPositions clear it as well.
			if (suppressEvents != 0) return;
			suppressEvents++;
			int pos = rememberedCombo.getSelectedIndex();
			// The combo goes back to showing no item after each pick.
			rememberedCombo.setSelectedIndex( -1 );
			long tick = 0L;
			lordeNor.bookmarks.rewind();
			// next is called pos + 1 times, so tick ends as the bookmark at index pos; pos 2
			// takes the third tick. This relies on loadRememberedPositions having listed the
			// bookmarks in the same order.
			while (pos-- >= 0)
				tick = lordeNor.bookmarks.next();
			suppressEvents--;
			// Bookmarks get no name basis, so their names start empty and are made distinct by
			// uniqueName.
			addNamedPosition( tick, null );
		} else if (event.getSource() == sortByCombo) {
/* ------------------------------- sortByCombo ---------------------------------------- */
			if (suppressEvents == 0)
				setSortByName( sortByCombo.getSelectedIndex() == 0 );
		} else if (event.getSource() == uniteButton) {
/* ------------------------------- uniteButton ---------------------------------------- */
			showMessage( null );
			int[] sel = trackTable.getSelectedRows();
			String group = "";
			// The first grouped row in selection order gives the group. Unite is enabled only when
			// exactly one group is present, so all selected rows end up in that group.
			for (int i : sel) {
				if (tracks[i].group.length() != 0) {
					group = tracks[i].group;
					break;
				}
			}
			for (int i : sel) {
				tracks[i].group = group;
			}
			// refreshTables re-sorts tracks, so rows may move, and the selection follows the
			// tracks.
			refreshTables();
		} else if (event.getSource() == assignButton) {
/* ------------------------------- assignButton --------------------------------------- */
			showMessage( null );
			int[] sel = trackTable.getSelectedRows();
			for (int i : sel) {
				// The trimmed field text is applied; Assign is enabled only for a non-blank name.
				tracks[i].group = groupNameField.getText().trim();
			}
			refreshTables();
		} else if (event.getSource() == degroupButton) {
/* ------------------------------- degroupButton -------------------------------------- */
			showMessage( null );
			int[] sel = trackTable.getSelectedRows();
			for (int i : sel) {
				tracks[i].group = "";
			}
			refreshTables();
		} else if (event.getSource() == tuttiButton) {
/* ------------------------------- tuttiButton ---------------------------------------- */
			showMessage( null );
			for (TrackSortKey line : tracks) {
				line.play = true;
			}
			refreshTables();
		} else if (event.getSource() == soloButton) {
/* ------------------------------- soloButton ----------------------------------------- */
			showMessage( null );
			// Every track is muted first, then the selected rows are unmuted. The rows are read
			// before refreshTables reorders tracks, so the indices still match.
			for (TrackSortKey line : tracks) {
				line.play = false;
			}
			int[] sel = trackTable.getSelectedRows();
			for (int i : sel) {
				tracks[i].play = true;
			}
			refreshTables();
		} else if (event.getSource() == selectGroupButton) {
/* ------------------------------- selectGroupButton ---------------------------------- */
			showMessage( null );
			// getSelectedRow gives the lowest selected row. Its group, matched exactly, decides
			// which rows get selected.
			int row = trackTable.getSelectedRow();
			if (row >= 0) {
				String group = tracks[row].group;
				if (group.length() != 0) {
					trackTable.clearSelection();
					for (int i = 0; i < tracks.length; i++) {
						if (tracks[i].group.equals( group ))
							trackTable.addRowSelectionInterval( i, i );
					}
					// Called directly so the buttons reflect the new selection.
					updateTrackButtons();
				}
			}
		} else if (event.getSource() == setNextButton) {
/* ------------------------------- setNextButton ---------------------------------------- */
			showMessage( null );
			int[] sel = trackTable.getSelectedRows();
			for (int i : sel) {
				tracks[i].nnote = true;
			}
			refreshTables();
		} else if (event.getSource() == toggleNextButton) {
/* ------------------------------- toggleNextButton ---------------------------------------- */
			showMessage( null );
			int[] sel = trackTable.getSelectedRows();
			for (int i : sel) {
				// Each selected row flips on its own; for example, true, false becomes false,
				// true.
				tracks[i].nnote = ! tracks[i].nnote;
			}
			refreshTables();
		} else if (event.getSource() == defaultColorButton) {
/* ------------------------------- defaultColorButton --------------------------------- */
			showMessage( null );
			int[] sel = colorTable.getSelectedRows();
			for (int i : sel) {
				// Colors follow the color table's selection here, which syncTables keeps equal to
				// the track table's.
				tracks[i].color = tracks[i].channelInfo.displayColor();
			}
			refreshTables();
		} else if (event.getSource() == sameRanksButton) {
/* ------------------------------- sameRanksButton ------------------------------------ */
			showMessage( null );
			int[] sel = colorTable.getSelectedRows();
			// focusedTrack indexes tracks in its current order. The anchor's priority and
			// subPriority are copied to every selected row, including the anchor if it is
			// selected.
			TrackSortKey anchor = tracks[focusedTrack];
			for (int i : sel) {
				tracks[i].priority = anchor.priority;
				tracks[i].subPriority = anchor.subPriority;
			}
			refreshTables();
		} else if (event.getSource() == okButton) {
/* ------------------------------- okButton ------------------------------------------- */
			// stop all running editors and transfer the values back to the song
			saved = true;
			// saved has just been set. Both open editors are committed, or cancelled with a beep
			// when the value is rejected, so bars and namedPositions hold the final edits before
			// they are copied.
			stopEditing( barTable );
			stopEditing( namedTable );
			// barsChanged marks edits made since the segments were last computed; showing the
			// named tab computes them too. barsDirty marks bars that still have to be written to
			// the song.
			if (barsChanged) {
				segments = Song.computeSegments( bars );
				barsDirty = true;
			}
			// The option set store is saved before the song records which set to use.
			settingsStore.save();
			// Reverse of the constructor's mapping. -2 gives optionSetKind 2 with the store's patch,
			// -1 gives optionSetKind 0, and a named set gives optionSetKind 1 with its name as
			// optionSetName.
			switch (selectedSet) {
				case -2 :
					lordeNor.song.optionSetKind = 2;
					lordeNor.song.options = settingsStore.patch;
					lordeNor.song.optionSetName = "";
					break;
				case -1 :
					lordeNor.song.optionSetKind = 0;
					lordeNor.song.options = null;
					lordeNor.song.optionSetName = "";
					break;
				default :
					lordeNor.song.optionSetKind = 1;
					lordeNor.song.options = null;
					lordeNor.song.optionSetName = settingsStore.nameAt( selectedSet );
			}
			lordeNor.song.restoreStart = restoreStartCheck.isSelected();
			lordeNor.song.restoreTransposition = restoreTranspositionCheck.isSelected();
			// Cast to Integer because this spinner kept its default integer model.
			lordeNor.song.rememberedMax = (Integer)rememberedSpinner.getValue();
			lordeNor.song.loadingSpeed = performanceSlider.getValue();
			lordeNor.song.sequel = sequelField.getText();
			lordeNor.song.nextNoteMinimum = (Double)nextNoteSpinner.getValue();
			lordeNor.song.ownNextNoteMinimum = ! referGeneralNextCheck.isSelected();
			lordeNor.song.waitPercent = (Double)waitSpinner.getValue();
			lordeNor.song.ownWait = ! referGeneralWaitCheck.isSelected();
			// encoding is an empty string for the default item and a canonical charset name
			// otherwise.
			lordeNor.song.encoding = encoding;
			if (barsDirty)
				lordeNor.song.setBars( bars );
			// The markers are rebuilt from namedPositions, each taking the entry's name and its
			// absolute tick. They are then put in time order, whatever sorting the table used.
			lordeNor.song.entries = new Marker[namedPositions.size()];
			int p = 0;
			for (TrackEntry entry : namedPositions) {
				Marker marker = new Marker();
				lordeNor.song.entries[p++] = marker;
				marker.text = entry.name;
				marker.position = entry.position.absoluteTick;
			}
			Arrays.sort( lordeNor.song.entries, Song.timeOrder );
			// When the track tables were sorted by another column or in descending order, the
			// static sort state is reset to column 0 ascending and tracks is sorted again without
			// restoring the selection.
			if (sortColumn != 0 || ! sortAscending) {
				sortColumn = 0;
				sortAscending = true;
				sortTracksKeepSelection( false );
			}
			lordeNor.song.comment = comments.getText();
			// Hiding ends the caller's modal wait.
			setVisible( false );
		} else if (event.getSource() == helpButton) {
/* ------------------------------- helpButton ----------------------------------------- */
			showMessage( null );
			// The help topic follows the panel that is showing; the general tab falls through to
			// the last branch.
			if (numberingPanel.isShowing()) {
				HelpBrowser.showHelp( null, this, "MOFNumbering" );
			} else if (namedPanel.isShowing()) {
				HelpBrowser.showHelp( null, this, "MOFNamed" );
			} else if (tracksPanel.isShowing()) {
				HelpBrowser.showHelp( null, this, "MOFTracks" );
			} else if (notationPanel.isShowing()) {
				HelpBrowser.showHelp( null, this, "MOFNotation" );
			} else if (commentsPanel.isShowing()) {
				HelpBrowser.showHelp( null, this, "MOFComment" );
			} else {
				HelpBrowser.showHelp( null, this, "MOFile" );
			}
		} else if (event.getSource() == cancelButton) {
/* ------------------------------- cancelButton --------------------------------------- */
			setVisible( false );
		}
	}


/* ---
 * Component listener events.
 * --- */

	public final void componentHidden( ComponentEvent componentEvent )
	{
		// Leaving the bar numbering or named tab commits or cancels any open cell edit there, so
		// no editor stays open on a hidden table.
		if (componentEvent.getSource() == numberingPanel) {
			stopEditing( barTable );
		} else if (componentEvent.getSource() == namedPanel) {
			stopEditing( namedTable );
		}
	}

	public final void componentMoved( ComponentEvent componentEvent )
	{}
	
	public final void componentResized( ComponentEvent componentEvent )
	{}

	/**
	 * Clears the message line when the general, numbering, named or tracks tab appears. For the
	 * named tab it first performs the one-time jump, then brings the named positions up to date
	 * with any bar edits.
	 */
	public final void componentShown( ComponentEvent componentEvent )
	{
		if (componentEvent.getSource() == generalPanel) {
			showMessage( null );
		} else if (componentEvent.getSource() == numberingPanel) {
			showMessage( null );
		} else if (componentEvent.getSource() == namedPanel) {
			showMessage( null );
			// The jump requested through showNamed happens once, at the first showing of this tab,
			// at lordeNor.nextStartTick.
			if (jumpToPosition) {
				// The new entry is made with the old segments. Since it is already in
				// namedPositions, the setRegions loop below updates it as well.
				addNamedPosition( lordeNor.nextStartTick, null );
				jumpToPosition = false;
			}
			// barsChanged is consumed here while barsDirty stays set, so OK still writes the bars
			// even though it no longer recomputes the segments.
			if (barsChanged) {
				segments = Song.computeSegments( bars );
				barsChanged = false;
				barsDirty = true;
				for (TrackEntry entry : namedPositions) {
					// Every entry's position is re-derived against the new segments. The table and
					// the two combos are refreshed afterwards because their texts depend on the
					// segments.
					entry.position.setRegions( segments, true );
				}
				namedTable.setModel( namedModel );
				namedScroll.setViewportView( namedTable );
				loadRememberedPositions();
			}
		} else if (componentEvent.getSource() == tracksPanel) {
			showMessage( null );
		}
	}


/* ---
 * Key listener events (for text fields).
 * --- */

	public final void keyPressed( KeyEvent keyEvent )
	{}

	/**
	 * Validates the copy name on each key release: after trimming it must be non-blank and free in
	 * the store, otherwise Copy stays off.
	 */
	public final void keyReleased( KeyEvent keyEvent )
	{
		if (keyEvent.getSource() == copyNameField) {
			showMessage( null );
			String s = copyNameField.getText().trim();
			nameValid = s.length() != 0 && settingsStore.isNameFree( s );
			updateCopyButton();
		} else if (keyEvent.getSource() == groupNameField) {
			showMessage( null );
			// Edits in the group field affect only Assign, which updateTrackButtons recomputes.
			updateTrackButtons();
		}
	}

	public final void keyTyped( KeyEvent keyEvent )
	{}


/* ---
 * Change listener events.
 * --- */

	public final void stateChanged( ChangeEvent changeEvent )
	{
		// Clamps the remembered maximum to 0..200. Setting the clamped value fires this handler
		// again, which then finds the value in range and stops. Example: 250 becomes 200.
		if (changeEvent.getSource() == rememberedSpinner) {
			showMessage( null );
			int m = (Integer)rememberedSpinner.getValue();
			if (m < 0)
				rememberedSpinner.setValue( 0 );
			else if (m > 200)
				rememberedSpinner.setValue( 200 );
		}
	}


/* ---
 * Routines applied by this container.
 * --- */

	private void updateWaitEnabled()
	{
		// A checked Refer to general option box disables the spinner and label for the file's own
		// value, first for the next note minimum and then for the wait.
		boolean enabled = ! referGeneralNextCheck.isSelected();
		nextNoteSpinner.setEnabled( enabled );
		percentNextLabel.setEnabled( enabled );
		enabled = ! referGeneralWaitCheck.isSelected();
		waitSpinner.setEnabled( enabled );
		waitPercentLabel.setEnabled( enabled );
	}

	/**
	 * Switches the named table between name order and position order. It returns at once when the
	 * mode is unchanged, which also stops the echo from the combo update at the end. The selection
	 * is remembered by name, restored after sorting, and scrolled into view.
	 */
	final void setSortByName( boolean byName )
	{
		showMessage( null );
		if (lordeNor.song.sortByName == byName) return;

		stopEditing( namedTable );
		int[] rows = namedTable.getSelectedRows();
		String[] selected = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Names are used to find the rows again after sorting; with duplicate names, the first
			// matching row is taken.
			selected[i] = namedPositions.get( rows[i] ).name;
		}
		// The mode is stored in the song before sorting. The combo is then set under
		// suppression so that it does not call back here.
		lordeNor.song.sortByName = byName;
		Collections.sort( namedPositions, namedComparator );
		namedTable.clearSelection();
		namedTable.setModel( namedModel );
		namedScroll.setViewportView( namedTable );
		if (selected.length != 0) {
			int max = -1;
			int min = namedPositions.size();
			for (String name : selected) {
				for (int i = 0; i < namedPositions.size(); i++) {
					if (namedPositions.get( i ).name.equals( name )) {
						namedTable.addRowSelectionInterval( i, i );
						min = Math.min( i, min );
						max = Math.max( i, max );
						break;
					}
				}
			}
			// The rectangle spans from the first to the last restored row. Example: rows 4 and 9
			// with a row height of 16 give y 64 and height 80.
			namedTable.scrollRectToVisible( new Rectangle(
				0, namedTable.getRowHeight() * min,
				0, namedTable.getRowHeight() * (max - min) ) );
		}
		suppressEvents++;
		sortByCombo.setSelectedIndex( byName ? 0 : 1 );
		suppressEvents--;
	}

	private void updateCopyButton()
	{
		copyButton.setEnabled( nameValid && setCombo.getSelectedIndex() >= 0 );
	}

	/**
	 * Ends any open edit on the table. stopCellEditing commits the value and returns false when
	 * the editor rejects it; in that case the edit is cancelled after a beep, so the table never
	 * stays in editing mode.
	 */
	private static void stopEditing( JTable table )
	{
		if (table.isEditing( )) {
			if ( ! table.getCellEditor().stopCellEditing()) {
				Toolkit.getDefaultToolkit().beep();
				table.getCellEditor().cancelCellEditing();
			}
		}
	}

	/**
	 * Adds a named position at the given tick, named after basis (empty when null) and made
	 * unique, then moves it into sorted place. It selects and reveals the row, focuses the table
	 * and opens the name cell for editing. As in the split branch, editing starts with the counter
	 * raised.
	 */
	private void addNamedPosition( long position, String basis )
	{
		stopEditing( namedTable );
		if (basis == null) basis = "";
		showMessage( null );
		namedPositions.add( new TrackEntry(
			uniqueName( basis, 0, null ), position, lordeNor, segments ) );
		// The new entry was appended, so resortNamed starts from the last index and returns the
		// row the entry ends in.
		int row = resortNamed( namedPositions.size() - 1 );
		namedTable.clearSelection();
		namedTable.setModel( namedModel );
		namedScroll.setViewportView( namedTable );
		namedTable.setRowSelectionInterval( row, row );
		namedTable.scrollRectToVisible( new Rectangle(
			0, namedTable.getRowHeight() * row,
			0, namedTable.getRowHeight() ) );
		updateNamedButtons();
		namedTable.requestFocusInWindow();
		suppressEvents++;
		namedTable.editCellAt( row, 0 );
		suppressEvents--;
	}

	/**
	 * messageShown records whether the label currently shows a message. null clears the label to a
	 * single space, but only if a message is shown; any text replaces the label. Example:
	 * showMessage("x") shows x, showMessage(null) writes a space, and a second showMessage(null)
	 * writes nothing.
	 */
	void showMessage( String text )
	{
		if (messageShown)
			messageLabel.setText( text == null ? " " : text );
		else if (text != null)
			messageLabel.setText( text );
		messageShown = text != null;
	}

/* ---
 * Member variables.
 * --- */

	public boolean saved = false;
	/**
	 * Main window. Its song is the target of the OK branch, and its timeline, bookmarks and tracks
	 * feed the tables.
	 */
	LordeNor lordeNor;

	/**
	 * A counter rather than a flag, so nested quiet sections combine. The setCombo branch raises
	 * it to 1, loadSets inside raises it to 2 and back, and guarded handlers stay silent until the
	 * outer section lowers it to 0.
	 */
	int suppressEvents = 0;
	private PresetList settingsStore;
	private int selectedSet; // -2 file specific, -1 default, else a named set; combo index is this + 2
	/**
	 * Set by keyReleased when the copy name is non-blank and free; choosing a set or attempting a
	 * copy resets it.
	 */
	private boolean nameValid = false;
	/**
	 * Working bar list; deletes and splits mark barsChanged.
	 */
	Vector<Bar> bars;
	/**
	 * The models are created with the fields, but the tables only read them once bars, tracks and
	 * namedPositions have been filled in the constructor.
	 */
	BarTableModel barModel = new BarTableModel( this );
	public JTable barTable;

	/**
	 * Segments used for new named positions and for the position cursor; recomputed from bars
	 * after they change.
	 */
	public TickOrder[] segments;
	boolean barsChanged = false;
	public boolean barsDirty = false;

	/**
	 * Static, so every dialog instance shares one sort state; initTracks resets it to column 0
	 * ascending on each construction.
	 */
	static int sortColumn;
	static boolean sortAscending;
	/**
	 * Working track keys in display order; row i of the track and color tables is tracks[i].
	 */
	public TrackSortKey[] tracks;
	private TrackPlaybackTableModel trackModel = new TrackPlaybackTableModel( this );
	public JTable trackTable;
	/**
	 * Cleared while code sets the track table's model or selection, so syncTables ignores those
	 * events.
	 */
	boolean syncTracks = true;
	private TrackTableModel colorModel = new TrackTableModel( this );
	public JTable colorTable;
	/**
	 * Same role for the color table.
	 */
	boolean syncColors = true;
	/**
	 * Read by updateTrackButtons; together with rankVaried, it enables Same ranks.
	 */
	boolean rankChanged = false;
	/**
	 * Index into the current order of tracks of the row whose rank serves as the anchor for
	 * rankVaried and Same ranks.
	 */
	int focusedTrack = 0;

	/**
	 * Decides the order of namedPositions, both for full sorts and for resortNamed.
	 */
	private Comparator namedComparator = new TrackOrderComparator( this );
	/**
	 * Working named positions in table order; new names are made distinct, ignoring case, by
	 * uniqueName.
	 */
	Vector<TrackEntry> namedPositions;
	PartTableModel namedModel = new PartTableModel( this );
	public JTable namedTable;

	/**
	 * Raw SortedMap from Charset.availableCharsets; its iteration order ties combo indices to
	 * charsets.
	 */
	private SortedMap charsets;
	/**
	 * Canonical charset name chosen by the user, empty for the default; assigned by the encoding
	 * branch and once in the constructor.
	 */
	String encoding;
	private JTextArea comments;
	/**
	 * True until the named tab is shown for the first time, when showNamed was set.
	 */
	private boolean jumpToPosition;
	/**
	 * Shared by formatPosition, and rebuilt in loadRememberedPositions whenever the segments
	 * change.
	 */
	private BarBeatCursor cursor;


/* ---
 * All swing controls this container ever needs.
 * --- */

	private javax.swing.JComboBox setCombo;
	private javax.swing.JPanel setPanel;
	private javax.swing.JTextField copyNameField;
	private javax.swing.JTextField fileField;
	private javax.swing.JButton copyButton;
	private javax.swing.JPanel numberingPanel;
	javax.swing.JScrollPane barScroll;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JComboBox encodingCombo;
	private javax.swing.JPanel commentsPanel;
	private javax.swing.JScrollPane commentsScroll;
	private javax.swing.JButton defaultColorButton;
	private javax.swing.JButton deleteBarButton;
	private javax.swing.JButton deleteNamedButton;
	private javax.swing.JButton editButton;
	private javax.swing.JPanel groupPanel;
	private javax.swing.JPanel colorPanel;
	private javax.swing.JLabel fileLabel;
	private javax.swing.JPanel filePanel;
	private javax.swing.JPanel generalPanel;
	private javax.swing.JButton assignButton;
	private javax.swing.JButton selectGroupButton;
	private javax.swing.JTextField groupNameField;
	private javax.swing.JButton helpButton;
	private javax.swing.JLabel groupLabel;
	private javax.swing.JLabel sortLabel;
	private javax.swing.JLabel sigLabel;
	private javax.swing.JLabel barNumberingLabel;
	private javax.swing.JLabel copyLabel;
	private javax.swing.JLabel maxLabel;
	private javax.swing.JLabel fastLabel;
	private javax.swing.JLabel readinessLabel;
	private javax.swing.JLabel anyPosLabel;
	private javax.swing.JLabel rememberedLabel;
	private javax.swing.JPanel groupSpacer;
	private javax.swing.JPanel waitOptionsPanel;
	private javax.swing.JPanel waitPanel;
	private javax.swing.JPanel nextNotePanel;
	private javax.swing.JPanel spacerPanel1;
	private javax.swing.JPanel spacerPanel2;
	private javax.swing.JPanel sequelButtonPanel;
	private javax.swing.JPanel colorSpacer;
	private javax.swing.JPanel generalSpacer1;
	private javax.swing.JPanel rememberedPanel;
	private javax.swing.JPanel generalSpacer2;
	private javax.swing.JPanel performancePanel;
	private javax.swing.JPanel sequelPanel;
	private javax.swing.JPanel groupSpacer2;
	private javax.swing.JPanel okSpacer;
	private javax.swing.JPanel cancelSpacer;
	private javax.swing.JSeparator separator;
	private javax.swing.JToolBar sequelToolBar;
	private javax.swing.JCheckBox referGeneralWaitCheck;
	private javax.swing.JLabel waitPercentLabel;
	private javax.swing.JSpinner waitSpinner;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel namedControlPanel;
	private javax.swing.JButton newButton;
	private javax.swing.JCheckBox referGeneralNextCheck;
	private javax.swing.JLabel percentNextLabel;
	private javax.swing.JSpinner nextNoteSpinner;
	private javax.swing.JPanel notationPanel;
	private javax.swing.JScrollPane colorScroll;
	private javax.swing.JButton okButton;
	private javax.swing.JSlider performanceSlider;
	private javax.swing.JPanel namedPanel;
	javax.swing.JScrollPane namedScroll;
	javax.swing.JCheckBox propagateCheck;
	private javax.swing.JComboBox rememberedCombo;
	private javax.swing.JSpinner rememberedSpinner;
	private javax.swing.JPanel restoreOptionsPanel;
	private javax.swing.JPanel encodingPanel;
	private javax.swing.JCheckBox restoreStartCheck;
	private javax.swing.JCheckBox restoreTranspositionCheck;
	private javax.swing.JButton sameRanksButton;
	private javax.swing.JTextField sequelField;
	private javax.swing.JButton setNextButton;
	private javax.swing.JButton setSequelButton;
	private javax.swing.JComboBox signatureCombo;
	private javax.swing.JButton soloButton;
	private javax.swing.JComboBox sortByCombo;
	private javax.swing.JButton splitButton;
	private javax.swing.JLabel messageLabel;
	private javax.swing.JTabbedPane tabs;
	private javax.swing.JButton toggleNextButton;
	private javax.swing.JPanel tracksPanel;
	private javax.swing.JScrollPane tracksScroll;
	private javax.swing.JButton tuttiButton;
	private javax.swing.JButton degroupButton;
	private javax.swing.JButton uniteButton;
	private javax.swing.JButton unsetSequelButton;

	/**
	 * Whether messageLabel currently holds a message; showMessage keeps it in step.
	 */
	private boolean messageShown = false;

}
