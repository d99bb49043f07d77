package lordenor;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class LordeNor extends JFrame {

	public static ResourceBundle messages;

	public static MidiConfig settings=null;

	private String[] intervalNames={	//●音程の名称
		"prime",
		"minor_second",
		"major_second",
		"minor_third",
		"major_third",
		"fourth",
		"tritone",
		"fifth",
		"minor_sixth",
		"major_sixth",
		"minor_seventh",
		"major_seventh"
	};

	public static ImageIcon[] icons;

	static Color accentColor;

	public Assignments conductor=null;

	private boolean[] isDown=new boolean[128];	//●無視したノートオンのフラグ（対応するノートオフも無視する）

	int conductorIndex;

	/**
	 * Counter rather than flag so nested code that sets controls can raise it more than once;
	 * every increment must be matched by a decrement.
	 */
	int suppressSelection = 0;	//●0より大きい間は選択処理を行わない

	int[] opt=new int[9];

	boolean[] mask=new boolean[9];

	int gridDivision=10;

	int defaultBpmLimit=100;

	ScrollCanvas pres=null;

	public static MidiRouter checker;

	boolean inter;

	Vector recentFiles;	//●最近使用したファイルのパス

	public static SourceFile currentFile=null;	//●sequence読み込み元のファイル

	Sequence seq1=null;	//●トラックを整理したsequence

	public long resolution;	//●分解能

	public long endTick;	//●最後のイベントのティック

	private int eventCount;	//●イベント数

	public MeterMap beats;

	private static TrackState2[] trackStates;

	int channelCount;

	ChannelInfo[] channels;	//●ノートのあるチャンネルだけを集めた配列

	/**
	 * Index is [track][channel]; -1 means that channel has no notes.
	 */
	int[][] channelIndex;	//●[トラック][チャンネル] → channelsのインデックス　なしは-1

	boolean spaceSeparatedLyrics;	//●歌詞イベントが空白で区切られているか

	MidiPlayer playthru;

	public LimitedList bookmarks;

	JPopupMenu pop;	//●ブックマークメニュー

	Song cfg=null;

	public TickOrder[] chords;

	private Marker[] sortedMarkers;

	Cursor2 selCursor;

	Cursor2 auxCursor;

	JPopupMenu sortedMarkerMenu;

	JPopupMenu markerMenu;

	JPopupMenu activeMenu=null;

	String search;	//●メニュー項目の選択に使う検索文字列

	public long clock;	//●選択位置のティック

	int pack=0;
	public int defaultPitch;
	public int appliedPitch;
	private int lastDirection=1;
	boolean playing;
	SequenceConductor player;

	private long lastSaveTime;

	private long offsetTick;
	long loopStart;
	long rangeEnd;
	long rangeLength;
	private boolean startBookmarked;	//●開始位置をブックマーク済みか

	JSpinner foc=null;

	private JMenu recentMenu;

	JMenuItem exitMenuItem;

	JMenuItem bookmarkMenuItem;

	JMenuItem recentMenuItem;

	JButton pageForwardButton;
	JTextField end96thField;
	JTextField endSecondsField;
	JTextField endBarField;
	JTextField detailField;
	JSpinner barSpinner;
	JSpinner tickSpinner;
	JTextField endTicksField;
	JSpinner stepSpinner;
	JComboBox directionCombo;	//●移調方向（なし・上・下）
	JTextField fileField;
	JButton pageOverlapButton;
	JButton jumpButton;
	JScrollBar scrollBar;
	JCheckBox autoScrollCheck;
	JComboBox intervalCombo;	//●音程（半音数）
	private JLabel infoLabel;
	private JLabel headerLabel;
	private JLabel barsLabel;
	JCheckBox ancButtonA;
	JButton labelButton;
	JButton applyPitchButton;
	JSpinner octaveSpinner;
	JCheckBox ancButtonB;
	private JLabel markerLabel;
	JRadioButton adjRadio;
	JSpinner pitchSpinner;
	JButton bookmarksButton;
	JSplitPane splitPane;
	JRadioButton adjRadio2;
	JSpinner speedSpinner;
	JSpinner transposeSpinner;
	JButton linkedFileButton;
	JButton resetPitchButton;
	JButton pageBackButton;
	JTextField endBeatField;
	JSpinner layerSpinner;
	JButton rewindButton;

	boolean freshLoad=true;

	private boolean selectMatchingProgram(Marker[] markers, int startIndex, int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			Marker marker = markers[i];
			// search is compared against upper-cased marker text, so it must be upper case
			// already. The item index i must match the order of the active menu.
			if (marker.text.toUpperCase().startsWith(search)) {
				MenuSelectionManager mng = MenuSelectionManager.defaultManager();
				MenuElement[] path = mng.getSelectedPath();
				path[path.length - 1] = (JMenuItem) activeMenu.getComponent(i);
				mng.setSelectedPath(path);
				return true;
			}
		}
		return false;
	}

	//-------------------------------------------●MIDIデバイスからデータを受け取った時の処理
	//
	//---------------------------------------------------------------------------

	public final void handleMidiInput(byte[] data, long time) {

		if (playing && MouseChecker2.instance==null) {

			byte statusByte=data[0];
			// Status bytes from 0xC0 upward (program change, channel pressure, pitch bend, system
			// messages) never steer playback and skip the direct path.
			if ((statusByte & 0xFF)>=0xC0) {	//●プログラムチェンジ以降のメッセージは扱わない
				return;
			}

			// Polyphonic key pressure (0xA0..0xAF) is dropped here as well.
			if ((statusByte & 0xFF)>=0xA0 && (statusByte & 0xFF)<0xB0) {	//●ポリフォニックキープレッシャーは扱わない
				return;
			}

			Action action=parseMidiMessage(data);

			if (action!=null) {
				switch (action.kind) {
				case 0:
				case 5:
				case 6:
					// Actions of kind 0, 5 and 6 are sent straight to the player on the receiving
					// thread, keeping their timestamp, and never reach the event-dispatch thread.
					player.playTo(action.kind,action.value,time);
					return;
				default:
					break;
				}
			}
		}
		// Everything else, including all input while stopped, is passed to the Swing event thread,
		// since the UI must not be touched from the MIDI thread.
		SwingUtilities.invokeLater( new MidiSender(this,data,time));  //メインEDTへジャンプ
	}

	//-------------------------------------------●MIDIメッセージ解析
	//
	//---------------------------------------------------------------------------

	private Action parseMidiMessage(byte[] message) {
		Action currentAction;
		int status = message[0] & 0xF0;
		if (status == ShortMessage.NOTE_OFF) {
			return releaseNote((int) message[1]);
		} else if (status == ShortMessage.NOTE_ON) {
			// A note-on with velocity 0 counts as a note-off, following standard MIDI running
			// practice.
			if (message[2] == 0) {
				return releaseNote((int) message[1]);
			}else if (message[2] < settings.zoom) {
				isDown[message[1]] = true;
			} else {
				isDown[message[1]] = false;
				currentAction = conductor.getMidiNoteAction((int) message[1], true);
				return currentAction;
			}
			return null;
		} else {
			if (status == ShortMessage.CONTROL_CHANGE) {
				// Controller values of 63 and above count as pressed and lower values as released.
				boolean keyDown = message[2] >= 63;
				currentAction = conductor.getMidiSwitchAction(message[1], keyDown);
				return currentAction;
			} 
			return null;
		}
	}


	/**
	 * Clears the ignore flag and returns null when the press was ignored; otherwise it reports the
	 * release to the conductor.
	 */
	private Action releaseNote(int i) {
		if (isDown[i]) {
			isDown[i] = false;
			return null;
		} else {
			return conductor.getMidiNoteAction(i, false);
		}
	}

	//-------------------------------------------●スピナーの値から選択位置を設定
	//
	//---------------------------------------------------------------------------

	private boolean selectFromSpinners(boolean updateDisplay) {
		foc = null;
		if (currentFile != null && suppressSelection <= 0) {
			// Spinners are 1-based and the cursor is 0-based, hence the -1 here and the +1 in
			// applySelection.
			selCursor.bar = ((Integer) barSpinner.getValue()).intValue() - 1;	//小節
			selCursor.step = ((Integer) stepSpinner.getValue()).intValue() - 1;	//拍
			selCursor.subStep = 0;
			// If the bar and beat do not map to a valid position, the selection falls back to the
			// last valid clock.
			if (!selCursor.advance(updateDisplay)) {
				return resetSelection();
			} else {
				applySelection(selCursor);
				return true;
			}
		} else {
			return false;
		}
	}

	final boolean selectFromTrackSpinners() {
		foc = null;
		if (currentFile != null && suppressSelection <= 0) {
			selCursor.tick = ((Integer) tickSpinner.getValue()).intValue() - 1;
			selCursor.layer = ((Integer) layerSpinner.getValue()).intValue() - 1;
			selCursor.step = ((Integer) stepSpinner.getValue()).intValue() - 1;	//拍
			selCursor.subStep = 0;
			if (!selCursor.syncToTick()) {
				return resetSelection();
			} else {
				applySelection(selCursor);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Snaps the cursor back to the current clock and shows it. It always returns false, so callers
	 * can report that the requested selection failed.
	 */
	final boolean resetSelection() {
		selCursor.absoluteTick = clock;
		selCursor.retreat(true);
		applySelection(selCursor);
		return false;
	}

	//-------------------------------------------●タイムバー上のクリック処理
	//
	//---------------------------------------------------------------------------

	public final void handleSelectionClick(long tickPos, MouseEvent mouseEvent) {
		try {
			selCursor.absoluteTick = tickPos;
			if (!selCursor.retreat(true)) {
				return;
			} else {
				int button = mouseEvent.getButton();
				if (button != MouseEvent.BUTTON1) {
					addBookmark(tickPos);
				} else {
					applySelection(selCursor);
					if (mouseEvent.getClickCount() != 2) {
						return;
					} else {
						setStatusMessage(null);
						if (!inter || currentFile == null) {
							return;
						} else {
							if (playing) {
								stop();
								start(false,false);
							} else {
								start(false,false);
							}

							return;
						}
					}
				}
			}
		} catch (Throwable throwable) {
			return;
		}
	}


	//-------------------------------------------●指定したカーソルに沿って選択位置を設定
	//
	//---------------------------------------------------------------------------

	private void applySelection(Cursor2 cursor) {
		// Setting the spinners fires their change listeners; the counter keeps those listeners
		// from feeding the values back into a new selection.
		suppressSelection++;
		clock = cursor.absoluteTick;
		barSpinner.setValue(cursor.bar + 1);	//小節
		stepSpinner.setValue(cursor.step + 1);	//拍
		tickSpinner.setValue(cursor.tick + 1);
		layerSpinner.setValue(cursor.layer + 1);
		String label = cfg.labelAt(cursor.absoluteTick);
		markerLabel.setText(label);
		updateNavigationButtons(pack);
		rewindButton.setEnabled(clock != 0L);
		jumpButton.setEnabled(playing || currentFile != null && clock != getSnappedTick());
		labelButton.setEnabled(label.length() == 0);
		suppressSelection--;
	}	

	// Spinnerの値を確定するだけの処理 コミット
	final void commitSpinnerEdit() {
		try {
			if (foc == barSpinner) {
				barSpinner.commitEdit();
			} else if (foc == stepSpinner) {
				stepSpinner.commitEdit();
			} else if (foc == tickSpinner) {
				tickSpinner.commitEdit();
			} else if (foc == layerSpinner) {
				layerSpinner.commitEdit();
			}
		} catch (Exception ignored) {
		}
	}


	// Spinnerの値を確定するだけの処理 コミット
	public final void commitTransposeEdit() {
		try {
			if (foc == octaveSpinner) {
				octaveSpinner.commitEdit();
			} else if (foc == transposeSpinner) {
				transposeSpinner.commitEdit();
			}
		} catch (Exception ignored) {
		}
	}

	//-------------------------------------------●選択位置を小節単位で移動
	//
	//---------------------------------------------------------------------------

	private void stepSelection(int delta) {
		selCursor.bar = ((Integer) barSpinner.getValue()).intValue() - 1 + delta;	//小節
		selCursor.step = ((Integer) stepSpinner.getValue()).intValue() - 1;	//拍
		selCursor.subStep = 0;
		if (!selCursor.advance(false)) {
			return;
		}
		applySelection(selCursor);
	}	



	private void updateNavigationButtons(int offset) {
		int bar = ((Integer) barSpinner.getValue()).intValue() - 1, // 小節
			step = ((Integer) stepSpinner.getValue()).intValue() - 1; // 拍

		boolean hasB, hasA, hasP;

		// Paging back by offset bars is possible only when at least offset bars precede the
		// current one.
		hasB = offset > 0 && offset <= bar;

		selCursor.bar = bar + offset;
		selCursor.step = step;
		selCursor.subStep = 0;
		// An offset of 0 disables forward paging outright, without asking the cursor.
		hasA = offset == 0 ? false : selCursor.advance(false);

		selCursor.bar = bar + offset - 1 ;
		selCursor.step = step;
		selCursor.subStep = 0;
		// Overlapped paging moves offset-1 bars, so it needs an offset of at least 2.
		hasP = offset > 1 && selCursor.advance(false);

		pageBackButton.setEnabled(hasB);
		pageOverlapButton.setEnabled(hasP);
		pageForwardButton.setEnabled(hasA);
		pack = offset;
	}	


	final void rebuildProgramMenus() {
		resetSelection();
		sortedMarkerMenu = new JPopupMenu();
		sortedMarkers = (Marker[]) cfg.entries.clone();
		Arrays.sort(sortedMarkers, Song.nameOrder);
		fillProgramMenu(sortedMarkerMenu, sortedMarkers);
		markerMenu = new JPopupMenu();
		fillProgramMenu(markerMenu, cfg.entries);
	}

	private void fillProgramMenu(JPopupMenu menu, Marker[] entries) {
		Marker[] arrayOfMarker = entries;
		int length = entries.length;
		for (int i = 0; i < length; i++) {
			Marker marker = arrayOfMarker[i];
			JMenuItem menuItem = new JMenuItem(marker.text + " (" + describeHandle(marker.position) + ")");
			menuItem.setActionCommand(String.valueOf(marker.position));
			menuItem.addActionListener(new SongIdActionListener(this));
			menu.add(menuItem);
		}
	}


	private void addBookmark(long tickPos) {
		bookmarks.addValue(tickPos);
		rebuildBookmarkMenu();
	}	


	private void bookmarkCurrent(boolean duringPlayback) {
		long tickPos;
		if (duringPlayback) {
			tickPos = player.getPlayTick();
		} else {
			tickPos = player.getCurrentTick();
		}
		// The first bookmark taken in a session also records where playback started.
		if (!startBookmarked) {	//●初回だけ開始位置もブックマークする
			startBookmarked = true;
			bookmarks.addValue(player.getStartTick());
		}
		addBookmark(tickPos);
	}

	final void rebuildBookmarkMenu() {
		pop = new JPopupMenu();
		bookmarks.rewind();

		long toket;
		// A negative value from next() marks the end of the bookmarks.
		while ((toket = bookmarks.next()) >= 0L) {
			String bookmarkText = describeHandle(toket);
			String description = cfg.labelAt(toket);
			// Labels longer than 20 characters are cut to 18 plus "...".
			if (description.length() > 20) {
				bookmarkText = bookmarkText + " (" + description.substring(0, 18) + "...)";
			} else if (description.length() > 0) {
				bookmarkText = bookmarkText + " (" + description + ")";
			}
			JMenuItem menuItem = new JMenuItem(bookmarkText);
			menuItem.setActionCommand(String.valueOf(toket));
			menuItem.addActionListener(new TrackIdActionListener(this));
			pop.add(menuItem);
		}
		bookmarksButton.setEnabled(bookmarks.hasNext());
	}	

	/**
	 * This moves selCursor, so callers that rely on its position must re-sync it afterwards.
	 */
	private String describeHandle(long handle) {
		selCursor.absoluteTick = handle;
		selCursor.retreat(true);
		return String.valueOf(selCursor.tick + 1) + " " + String.valueOf(selCursor.layer + 1) + " " + String.valueOf(selCursor.bar + 1) + " " + String.valueOf(selCursor.step + 1);
	}



	//-------------------------------------------●コントロールの値から移調量を設定（半音単位）
	//
	//---------------------------------------------------------------------------

	private boolean applyTransposeFromControls(boolean resetIfNone) {
		if (suppressSelection != 0) {
			return false;
		} else {
			int m = 1;
			setStatusMessage(null);
			int direction = directionCombo.getSelectedIndex();
			if (direction == 0) {
				if (resetIfNone) {
					return setTranspose(0);
				}
				// With no direction chosen and no reset asked for, the last direction used is
				// applied again.
				direction = lastDirection;
			}
			if (direction != m) {
				m = -1;
			}
			// Semitones are octaves*12 plus the interval index, negated for downward. Example:
			// down, 1 octave, index 4 gives -16.
			int transposeOffset = ( ((Integer) octaveSpinner.getValue()).intValue()* 12 + intervalCombo.getSelectedIndex()) * m;
			return setTranspose(transposeOffset);
		}
	}


	private boolean setTranspose(int offset) {
		foc = null;
		setStatusMessage(null);
		// Out-of-range values keep the previous transpose instead of being clamped.
		if (offset < -126 || offset > 126) {
			offset = defaultPitch;
		}
		defaultPitch = offset;
		boolean canEdit = playing && defaultPitch != appliedPitch;
		applyPitchButton.setEnabled(canEdit);
		resetPitchButton.setEnabled(canEdit);
		suppressSelection++;
		transposeSpinner.setValue(offset);
		if (offset > 0) {
			lastDirection = 1;
			directionCombo.setSelectedIndex(1);
			AppUtil.getColor(8);
		} else {
			if (offset == 0) {
				directionCombo.setSelectedIndex(0);
				AppUtil.getColor(9);
			} else {
				lastDirection = 2;
				directionCombo.setSelectedIndex(2);
				// The magnitude is split into octaves and interval below, and the sign lives only
				// in the direction combo. Example: -16 gives down, octave 1, interval 4.
				offset = -offset;
				AppUtil.getColor(10);
			}
		}
		octaveSpinner.setValue(offset / 12);
		intervalCombo.setSelectedIndex(offset % 12);
		directionCombo.setEnabled(offset != 0);
		suppressSelection--;
		return true;
	}


	//-------------------------------------------●曲に合ったコンダクタ設定を選ぶ
	//
	//---------------------------------------------------------------------------

	final void resolveConductor() {

		if (currentFile == null) {
			return;	//ファイル未読みこみ時は中止
		}
		this.conductor = null;
		// A margin of 2 means song-specific options, a margin of 1 means a named preset looked up
		// by title, and any other value, or a preset that is not found, falls back to the global
		// settings (index -1).
		if (this.cfg.margin == 2) {
			this.conductor = this.cfg.options;
			this.conductorIndex = -2;
		} else if (this.cfg.margin == 1) {


			int i = 0;
			for (i = 0; i < settings.presetNames.length; i++) {
				if (this.cfg.title.equals(settings.presetNames[i])) {
					this.conductor = settings.presets[i];
					this.conductorIndex = i;
					break;
				}
			}

			if (this.conductor == null) {
				setStatusMessage(AppUtil.localize("Conducting_options_not_found@_") + this.cfg.title);
			}
		}
		if (this.conductor == null) {
			this.conductor = settings.settings;
			this.conductorIndex = -1;
		}
	}

	public final void openSong(SourceFile songFilePath, boolean initializeConfig) {
		queueSong(1, songFilePath, initializeConfig, false);
	}

	//-------------------------------------------●指定したファイルをMIDIとして読み込む
	//
	//---------------------------------------------------------------------------

	private boolean loadMidiFile(SourceFile songFile, boolean initializeConfig) {

		Cursor cursor = getCursor();	//待ち時間マーク
		setCursor(Cursor.getPredefinedCursor(3));	//待ち時間マーク

		Sequence origin;
		TrackMerger trackMerger;

		try {

			origin = MidiSystem.getSequence(songFile.openStream());
			songFile.closeStream();

			// An empty sequence or one with no mergeable events is rejected through the same
			// invalid-file path as a parse error.
			if (origin.getTickLength() == 0L) {
				throw new Throwable("");
			}

			trackMerger = new TrackMerger(origin);
			if (!trackMerger.hasNext()) {
				throw new Throwable("");
			}
		} catch (Throwable throwable) {
			setStatusMessage(AppUtil.localize("Invalid_MIDI_file"));
			System.gc();
			setCursor(cursor);
			return false;
		}

		toFront();

		if (playing) {
			stop();
		} else {
			updateControls();
		}

		currentFile = songFile;
		String songPath = songFile.getPath();
		settings.label = songPath;
		fileField.setText(songPath);

		int i;
		// Moves the path to the front of the recent list without duplicates; the list is trimmed
		// later in rebuildRecentMenu.
		for (i = 0; i < recentFiles.size(); i++) {
			if (((String) recentFiles.get(i)).equals(songPath)) {
				recentFiles.remove(i);
				break;
			}
		}

		recentFiles.add(0, songPath); 

		rebuildRecentMenu();
		setTitle(AppUtil.getTitle() + " - " + currentFile.getName());

		processSequence(origin, trackMerger);

		loadSongData();

		setCursor(cursor);	//待ち時間マーク解除

		return true;
	}

	final void rebuildRecentMenu() {
		while (recentFiles.size() > settings.spacing) {
			recentFiles.remove(recentFiles.size() - 1);
		}
		recentMenu.setEnabled(recentFiles.size() > 0);
		recentMenu.removeAll();

		for (int i = 0; i < recentFiles.size(); i++) {
			JMenuItem recentItem;
			SourceFile sourceFile = new SourceFile((String) recentFiles.get(i));
			String name = sourceFile.getName();
			String parentPath = sourceFile.getParentPath();
			if (parentPath != null) {
				if (parentPath.length() > 45) {
					// Long parent paths keep the first 15 and the last 25 characters, so the menu
					// text stays about 43 characters wide.
					parentPath = parentPath.substring(0, 15) + "..." + parentPath.substring(parentPath.length() - 25);
		
				}
				name = name + " (" + parentPath + ")";
			}
			if (!sourceFile.isValid()) {
				name = name + "[?]";
			}
		
			recentItem = new JMenuItem(name);
			// The action command is the list index, so the menu must be rebuilt whenever
			// recentFiles changes order.
			recentItem.setActionCommand(String.valueOf(i));
			recentItem.addActionListener(new RecentFileActionListener(this));
			recentMenu.add(recentItem);
		}
	}


	private void loadSongData() {
		cfg = new Song(currentFile.getPath());
		chords = Song.computeSegments(cfg.barsBefore(beats.barCount));
		selCursor = new Cursor2(beats, chords);
		auxCursor = new Cursor2(beats, chords);
		int clstrCount = 0;
		Track2[] tracks = cfg.tracks;

		for (int i = 0, tracksLength = tracks.length; i < tracksLength; i++) {

			int g;
			ChannelInfo cf;
			if (0 < trackStates.length && (g = channelIndex[0][0]) >= 0) {
				cf = channels[g];
				cf.visible = false;
				cf.enabled = false;
				cf.solo = false;
				cf.Name = null;
				cf.drum = false;
				cf.muted = false;
				cf.width = 0;
				cf.height = 0;
				if (!cf.visible) {
					clstrCount++;
				}
			}
		}


		for (ChannelInfo ch : channels) {
			ch.shade = ChannelInfo.brighten(ch.color);
		}


		updateMuteState(clstrCount);
		settings.useAntialias = cfg.snap;
		settings.minZoom = cfg.speed;
		settings.maxZoom = cfg.pitch;
		settings.lineWidth = cfg.quality;
		suppressSelection++;

		speedSpinner.setValue(cfg.speed);
		pitchSpinner.setValue(cfg.pitch);
		adjRadio2.setSelected(cfg.snap);
		adjRadio.setSelected(!cfg.snap);
		ancButtonA.setSelected((cfg.quality & 1) != 0);
		ancButtonB.setSelected((cfg.quality & 2) != 0);


		suppressSelection--;
		SourceFile parent = new SourceFile(cfg.label);
		linkedFileButton.setEnabled(parent.isValid());

		bookmarks = new LimitedList(cfg.zoom);

		// Saved bookmarks are added from last to first, and only those that map to a valid
		// position are kept.
		for (int i = cfg.ticks.length - 1; i >= 0; i--) {
			selCursor.absoluteTick = cfg.ticks[i];
			if (selCursor.retreat(true)) {
				addBookmark(selCursor.absoluteTick);
			}
		}

		rebuildBookmarkMenu();
		rebuildProgramMenus();
		player.loadSettings();
		lastSaveTime = 0L;
		offsetTick = 0L;
		playthru=new MidiPlayer(seq1,endTick,channelIndex,channelCount);

		loadSound(true);
		resolveConductor();
		applyChannelSettings();
		if (cfg.autoSave) {
			Song song = cfg; // unused reference
		}

		clock = 0L;

		selCursor.absoluteTick = clock;
		if (!selCursor.retreat(true)) {
			// If tick 0 cannot be selected, the retry after reset keeps clock and cursor
			// consistent.
			selCursor.absoluteTick = clock = 0L;
			selCursor.retreat(true);
		}

		applySelection(selCursor);
		if (cfg.visible) {
			Song song = cfg;
		}
		setTranspose(0);
		showPosition(endTick, endBarField, endBeatField, endSecondsField, endTicksField, end96thField);
		inter = checker.configure(settings.inputDevice, settings.autoScroll, settings.outputDevice);

		player.startAudio(true);
		// The divider location is capped at 100 before it is applied.
		if (cfg.padding > 100) {
			cfg.padding = 100;
		}
		splitPane.setDividerLocation(cfg.padding);

		syncScrollPosition();
		freshLoad = true;

		if (inter) {
			start(true,true);
		} else {
			refreshView(true);
			System.gc();
		}
	}

	final void applyChannelSettings() {
		player.setStartOffset(cfg.dirty ? cfg.scale : settings.scaleX);
		player.setDelay(cfg.locked ? cfg.pan : settings.scaleY);
	}



	//-------------------------------------------●シーケンスの整理と拍子・チャンネル情報の作成
	//
	//---------------------------------------------------------------------------

	private void processSequence(Sequence origin, TrackMerger merger) {

		endTick = 0L;
		eventCount = 0;

		Sequence seqAfter;
		int events = origin.getTracks().length;

		try {
			// One track more than the source is allocated so tempo events can be collected apart
			// from the note tracks.
			seqAfter = new Sequence(origin.getDivisionType(),origin.getResolution(),events+1);	//●最後のトラックはテンポイベント用
		} catch (Throwable th) {
			ErrorDialog.errorCode="";
			ErrorDialog.showError(this,th,"");
			return;
		}

		origin.getTracks();

		Track[] trackAfter = seqAfter.getTracks();

		MidiEvent ev;

		while ((ev = merger.take()) != null) {

			endTick = ev.getTick();
			eventCount++;

			int status;

			// A meta event (status 255) of type 81 is a tempo change. Every tempo change goes to
			// the extra last track, whose index equals the original track count.
			if ((status =ev.getMessage().getStatus()) == 255 && ev.getMessage().getMessage()[1] == 81) {	//●テンポ設定のメタイベントは追加したトラックへ
				trackAfter[events].add(ev);
			} else {
				trackAfter[merger.getTime()].add(ev);
			}

		}

		resolution = seqAfter.getResolution();


		Track[] seqCurrent = seqAfter.getTracks();

		Vector<EventKey> activeControls=new Vector<EventKey>();	//●プログラムチェンジの一覧

		for (int i1 = 0;i1<seqCurrent.length; i1++) {

			Track track=seqCurrent[i1];

			for (int j1 = 0; j1<track.size(); j1++) {

				int k1;
				MidiEvent evt = track.get(j1);
				long tickPos = evt.getTick();

				MidiMessage msg=evt.getMessage();
				k1 =msg.getStatus();

				if ((k1&0xF0) == 192) {	//●プログラムチェンジ
					EventKey key = new EventKey(tickPos, i1, j1, k1&0xF , msg.getMessage()[1]);
					activeControls.add(key);
				}
			}
		}
		// The program changes must be sorted before the per-track pass, because that pass walks
		// them in one forward sweep with the note events.
		Collections.sort(activeControls,EventKey.comparator);

		int lyricCount = 0;
		int spaceCount = 0;

		trackStates = new TrackState2[seqCurrent.length];

		beats = new MeterMap(resolution,endTick);

		ChannelInfo.initChannels();
		Track trk = seqCurrent[0];
		for (int iT = 0; iT < seqCurrent.length; iT++) {
			int j2;
			Track t = seqCurrent[iT];
			TrackState2 trackState = trackStates[iT] = new TrackState2(iT);
			int[] programs = new int[16];	//●チャンネルごとの現在のプログラム

			for (int q = 0; q < 16; q++) {
				// 128 lies outside the MIDI program range 0..127 and marks a channel with no
				// program change yet; the counts array still takes it, since codes up to 128 are
				// accepted below.
				programs[q] = 128;
			}
			EventKey ek;
			Iterator<EventKey> it = activeControls.iterator();
			ek = EventKey.nextOrSentinel(it);

			for (j2 = 0; j2 < t.size(); j2++) {
				int status;
				MidiEvent event = t.get(j2);
				MidiMessage msg = event.getMessage();
				if ((status = msg.getStatus()) == 255) {	//●メタイベント
					
					byte[]	data=msg.getMessage();

					if (data[1] == 88) {	//●拍子記号
		
						long tokenLength = (long)(data[3] & 255);
						// The time-signature meta event stores the denominator as a power of two,
						// so 3 means an eighth note (1<<3 = 8).
						long p = 1L << (int) (data[4] & 255);
		
						// A zero numerator would give a zero bar length, so it is treated as 1.
						if (tokenLength == 0L) {
							tokenLength = 1L;
						}
		
						// Bar length in ticks is numerator * quarter-note ticks * 4 / denominator.
						// Example: 6/8 at resolution 480 gives (6*480<<2)/8 = 1440 ticks.
						long len = (tokenLength * resolution << 2) / p;	//●1小節のティック数

						long eventPos = event.getTick();
		
						// Time signatures at or after the last event tick are ignored, so the
						// meter map never holds a bar that starts past the end of the song.
						if (eventPos < endTick) {
							// The track holding the last accepted time signature is the one whose
							// meter events build the bar index below.
							trk = t;
							beats.barLengths.put(eventPos, new ChordInfo(beats, eventPos, len, (int) tokenLength));
						}
					} else if (data[1] == 5) {	//●歌詞
						lyricCount++;

						// data[2] holds the lyric text length, so data[data[2]+2] is the last text
						// byte; 32 is a space.
						if (data[data[2] + 2] == 32) {
							spaceCount++;
						}
					} else {
						trackState.handleMessage(data); 
					}
				} else if ((status & 0xF0) == 144 && msg.getMessage()[2] != 0) {	//●ノートオン

					// Program changes from the sorted list are applied up to this note's position
					// (tick, track, event index), so programs holds the instrument in force on
					// this channel when the note sounds.
					for (; ek.isBefore(event.getTick(), iT, j2); ek = EventKey.nextOrSentinel(it)) {
						ek.storeValue(programs);
					}
					int channel = status & 15;
					int code = programs[channel];

					TrackState2 trackStateValue = trackState;

					trackStateValue.channels[channel].selected++;
					if (code >= 0 && code < 129) {
						trackStateValue.channels[channel].counts[code]++;
					}
				}
			}
		}
		beats.buildIndex(trk);

		TrackState2[] states = trackStates;
		int stateCount = states.length;
		for (int l1 = 0; l1 < stateCount; l1++) {
			TrackState2 trackState = states[l1];
			trackState.finish();
		}

		Vector<ChannelInfo> trl = new Vector<ChannelInfo>();
		TrackState2[] stateCopy = trackStates;
		int k1 = stateCopy.length;
		for (int l1 = 0; l1 < k1; l1++) {

			TrackState2 trackState = stateCopy[l1];

			ChannelInfo[] copy2 = trackState.channels;
			int i2 = copy2.length;
			for (int g2 = 0; g2 < i2; g2++) {
				ChannelInfo channel = copy2[g2];

				// Only channels that played at least one note-on get a slot in channels, so
				// channelIndex stays -1 for silent channels.
				if (channel.selected > 0) {
					trl.add(channel);
				}
			}
		}

		channelCount = trl.size();

		channels = trl.toArray(new ChannelInfo[channelCount]);

		channelIndex = new int[trackStates.length][16];

		for (int i2 = 0; i2 < trackStates.length; i2++) {
			for (int g2 = 0; g2 < 16; g2++) {
				channelIndex[i2][g2] = -1;	//　初期値 -1
			}

		}

		for (int l1 = 0; l1 < channelCount; l1++) {
			ChannelInfo cp = channels[l1];

			// The bank and channel fields give the track and channel this entry came from, and
			// this is the reverse lookup into channels.
			channelIndex[cp.bank][cp.channel] = l1;
		}



		// Lyrics count as space-separated only when more than one in twenty end in a space.
		// Example: 100 lyrics need at least 6 trailing spaces.
		spaceSeparatedLyrics = spaceCount > 0 && spaceCount > lyricCount / 20;
		seq1 = seqAfter;


	}

}
