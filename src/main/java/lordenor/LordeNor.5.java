package lordenor;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.sound.midi.Sequence;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class LordeNor extends JFrame {
    public static ResourceBundle messages = null;
    /**
     * Shared by every instance: the language switch replaces this bundle, and the selected menu
     * item is taken from its language field.
     */
    public static MidiConfig settings = null;

    // list of languages that can be loaded
    String[][] languages = {
        {"de", "Deutsch"},
        {"en", "English"}
    };

    /**
     * Keys for the twelve intervals of one octave, indexed by semitone distance from 0 (prime) to
     * 11 (major seventh).
     */
    private String[] intervalNames = {"prime", "minor_second", "major_second",
            "minor_third", "major_third", "fourth", "tritone",
            "fifth", "minor_sixth", "major_sixth",
            "minor_seventh", "major_seventh"};
    public static ImageIcon[] icons;
    public Assignments conductor = null;
    /**
     * One entry per MIDI note number 0..127.
     */
    private boolean[] noteHeld = new boolean[128];
    int conductorIndex;
    /**
     * Nesting counter; while above zero the listeners ignore events caused by setting controls
     * from code. Every increment is paired with a decrement on every path.
     */
    int suppressCount = 0;
    int[] channelCounts = new int[9];
    boolean[] channelEnabled = new boolean[9];
    int gridSize = 10;
    int tempoStep = 100;
    ScrollCanvas lastSelection = null;
    int cursorBar = -1;
    int lastScrollValue = -1;
    public static MidiRouter checker;
    boolean midiReady;
    Vector history;
    public static SourceFile currentFile = null;
    Sequence sequence = null;
    public long startTick;
    public long endTick;
    ChannelInfo[] tracks;
    int[][] controlIndex;
    boolean bankSelectUsed;
    MidiPlayer mixer;
    public LimitedList bookmarks;
    JPopupMenu contextMenu;

    Song session = null;

    public TickOrder[] chordTypes;

    Cursor2 primaryTable;
    JPopupMenu popupA;
    JPopupMenu popupB;
    JPopupMenu activePopup = null;
    String searchText;
    long typedTime;

    public long clock;
    int pageIndex = 0;

    public int defaultPitch;

    public int defaultInstrument;

    boolean playing;

    SequenceConductor player;
    long loopStart;
    long loopEnd;
    boolean dirty = false;
    JMenu languageMenu;
    JPanel mainPanel;
    JTextField end96thField;
    JTextField endRunningField;
    JTextField endBarField;
    JSpinner spinnerA;
    JSpinner changeBarsSpinner;
    JTextField endBeatField;
    JTextField conductingBeatField;
    JTextField titleField;
    JCheckBox checkSyncA;
    JScrollBar positionScrollBar;
    JCheckBox checkFollow;
    JCheckBox checkOptionA;
    JButton buttonA;
    JButton buttonB;
    JPanel contentPanel;
    JScrollPane scrollPane;
    JCheckBox checkPlay;
    JCheckBox checkOptionB;
    JRadioButton equalRadio;
    JButton bookmarkButton;
    JSplitPane splitPane;
    JRadioButton justRadio;
    JButton applyButton;
    JCheckBox checkUndo;
    JTextField focusField;
    JScrollPane lowerScrollPane;
    JButton buttonE;
    JTextField beatField2;
    int pendingMode = 0;
    SourceFile pendingSong;
    boolean pendingFlagA;
    boolean autoScroll;
    public Runnable updateTask = new MidiCommandTask(this);
    boolean hasPendingRefresh = false;
    boolean autoScroll2 = true;

    /**
     * Only one request may wait at a time: while pendingMode is nonzero further calls are dropped,
     * so the first request wins. With a canvas, its painter is stopped first; otherwise the update
     * task runs at once.
     */
    final void queueSong(int mode, SourceFile file, boolean flagA, boolean autoScrollOn) {
        if (pendingMode != 0)
            return;
        pendingMode = mode;
        pendingSong = file;
        pendingFlagA = flagA;
        autoScroll = autoScrollOn;

        if (lastSelection != null) {
            lastSelection.painter.stop();
        } else {
            updateTask.run();
        }
    }

    /**
     * The canvas is created lazily on the first call where the score is active and both scroll
     * panes are showing; until then hasPendingRefresh records that a refresh was deferred.
     */
    public final void refreshView(boolean force) {
        if (currentFile == null)
            return;

        if (lastSelection == null) {
            if (!settings.active)
                return;
            // delay till canvas is visible
            if (!scrollPane.isShowing() || !lowerScrollPane.isShowing()) {
                hasPendingRefresh = true;
                return;
            }
            // create scroll canvas
            hasPendingRefresh = false;
            lastSelection = new ScrollCanvas(this);
            lowerScrollPane.setViewportView(lastSelection.bottomView);
            scrollPane.setViewportView(lastSelection.topView);
            syncScrollPosition();
            // A new canvas has nothing painted yet, so the repaint and scroll bar update are
            // forced.
            force = true;
        }

        // A cursor beyond the canvas width cannot be drawn on the current canvas, so mode 5 is
        // queued instead of painting.
        if (cursorBar > lastSelection.screenWidth) {
            queueSong(5, null, false, false);
            return;
        }

        updatePlayPosition(force);
    }

    /**
     * Mode 0 while playing, 1 while stopped, 4 when the score is hidden. Only when setPosition
     * reports a change are dirty, autoScroll2 and the scroll bar touched.
     */
    final void updatePlayPosition(boolean rescroll) {
        // canvas mode depends on whether the score is shown and a session runs
        int mode = settings.active
                ? (playing ? 0 : 1)
                : 4;

        if (lastSelection.setPosition(cursorBar, mode, autoScroll2, 0.0)) {
            // dirty is set exactly when the score is shown; autoScroll2 is cleared then, so
            // auto-scrolling applies once after each request that sets it back to true.
            dirty = settings.active;
            autoScroll2 = !settings.active;

            if (rescroll)
                updateScrollBar();
        }
    }

    /**
     * Saves the divider location and the vertical viewport position of the
     * score in the session. The position is stored relative to the scrollable
     * range, so that it can be restored by syncScrollPosition().
     */
    public final void saveViewState() {
        // Skipped during programmatic updates so that a viewport moved by code is not saved as a
        // user position.
        if (suppressCount != 0 || session == null || lastSelection == null
                || ! settings.active)
            return;

        // store current viewport
        session.padding = splitPane.getDividerLocation();
        // Each row is 150 pixels high when ticksPerBeat is 3, otherwise 128; e.g. 4 rows give 512
        // or 600.
        int rowsHeight = settings.rowCount
                * (settings.ticksPerBeat == 3 ? 150 : 128);
        Rectangle viewRect = scrollPane.getViewport().getViewRect();

        int NUM;
        // A range of 2 pixels or less means the score nearly fits, so the previously stored
        // position is kept.
        if ((NUM = rowsHeight - viewRect.height) <= 2)
            return;

        // viewport may lie beyond the scrollable range
        if (viewRect.y > NUM)
            NUM = viewRect.y;
        // Stored as the fraction minWidth / maxWidth; e.g. y=100 of range 400 restores to 50 in a
        // range of 200.
        session.minWidth = viewRect.y;
        session.maxWidth = NUM;
    }

    /**
     * Sets the correct viewport of the score.
     */
    final void syncScrollPosition() {
        if (session == null || lastSelection == null || ! settings.active)
            return;

        // set viewport relative to current stored position
        int rowsHeight = settings.rowCount
                * (settings.ticksPerBeat == 3 ? 150 : 128);
        // Visible height assumes the divider at the stored padding position; the position scroll
        // bar height is subtracted when it is shown.
        int viewHeight = contentPanel.getHeight() - splitPane.getDividerLocation()
                + session.padding;
        if (settings.showLabels)
            viewHeight -= positionScrollBar.getHeight();
        Insets insets = getViewportInsets();
        int scrollRange;
        if ((scrollRange = rowsHeight
                - (viewHeight - insets.top - insets.bottom)) <= 0)
            return;

        // Rounded integer division: adding half the divisor rounds to the nearest pixel. maxWidth
        // is always above 2 once saved, so the division cannot be by zero.
        int pos = (session.minWidth * scrollRange + (session.maxWidth / 2))
                / session.maxWidth;
        // only viewport y finally is valid
        scrollPane.getViewport().setViewPosition(new Point(0, pos));
    }

    // synchronize scroll bar position and selection
    final void updateScrollBar() {
        if (currentFile == null || lastSelection == null || !settings.active
                || !settings.showLabels)
            return;

        // Visible length in pixels excludes the header; span is the song length in pixels, by
        // microseconds on the time scale or by ticks otherwise.
        int viewLength = cursorBar - lastSelection.headerHeight;
        double span = session.snap
                ? (double) mixer.totalMicros / lastSelection.tickPerPixel
                : endTick / lastSelection.msPerPixel;
        span += 5; // small margin after the end

        // Guards the value, maximum and visible amount changes so that positionScrollBarAdjusted
        // does not move the score.
        suppressCount++;
        positionScrollBar.setValue(0);
        positionScrollBar.setVisibleAmount(1);
        if (span <= viewLength) {
            // disable scrolling if everything is visible
            positionScrollBar.setMaximum(1);
            suppressCount--;
            return;
        }

        // The scroll bar model holds int only; longer songs are mapped proportionally onto
        // 0..Integer.MAX_VALUE and the visible amount is scaled the same way.
        if (span < Integer.MAX_VALUE) {
            positionScrollBar.setMaximum((int) span);
            positionScrollBar.setVisibleAmount(viewLength);
        } else {
            // cap the maximum value, if song is too long
            positionScrollBar.setMaximum(Integer.MAX_VALUE);
            positionScrollBar.setVisibleAmount(
                    (int) (viewLength * (Integer.MAX_VALUE + 0.0) / span));
        }

        // A page step is 90% and a unit step 10% of the visible amount; e.g. 500 visible gives 450
        // and 50.
        positionScrollBar.setBlockIncrement(
                (int) (positionScrollBar.getVisibleAmount() * 0.9));
        positionScrollBar.setUnitIncrement(
                (int) (positionScrollBar.getVisibleAmount() * 0.1));
        suppressCount--;

        updateScrollFromView();
    }

    private void updateScrollFromView() {
        if (playing || currentFile == null || lastSelection == null
                || (!settings.active))
            return;

        // Mirrors the scaling of updateScrollBar: proportional when the maximum was capped, one
        // pixel per unit otherwise.
        double tick = lastSelection.currentTick();
        int scrollPos;
        if (positionScrollBar.getMaximum() == Integer.MAX_VALUE) {
            // calculate relative position if large
            double span = session.snap
                    ? (double) mixer.totalMicros / lastSelection.tickPerPixel
                    : endTick / lastSelection.msPerPixel;
            span += 5;
            scrollPos = (int) (tick * (Integer.MAX_VALUE + 0.0) / span);
        } else {
            // notation scale corresponds to absolute range
            scrollPos = (int) tick;
        }

        // avoid out of range setting
        if (scrollPos > positionScrollBar.getMaximum()
                - positionScrollBar.getVisibleAmount())
            scrollPos = positionScrollBar.getMaximum()
                    - positionScrollBar.getVisibleAmount();
        if (scrollPos < 0)
            scrollPos = 0;

        suppressCount++;
        positionScrollBar.setValue(scrollPos);
        suppressCount--;
        // Reset so that the next user move is not mistaken for a repeat of the last handled value.
        lastScrollValue = -1;
    }

    // shows amount per minute, or nothing if the duration is not positive
    private void showPerMinute(JTextField field, long amount, long duration) {
        if (duration <= 0L) {
            field.setText("");
            return;
        }
        // Multiplies before dividing to keep integer precision; startTick is used as a divisor
        // here and must be nonzero.
        field.setText(String.valueOf(amount * 60000L / startTick / duration));
    }

    private void positionScrollBarAdjusted() {
        int value = positionScrollBar.getValue();
        // Events raised by code (suppressCount above zero), during playback, or repeating the last
        // handled value are ignored.
        if (suppressCount <= 0 && !playing && currentFile != null && lastSelection != null
                && settings.active && value != lastScrollValue) {
            // the end of the bar scrolls to the end of the song
            if (value != 0 && value == positionScrollBar.getMaximum() - positionScrollBar.getVisibleAmount()) {
                lastSelection.setPosition(cursorBar, 3, false, 0.0);
            } else {
                lastSelection.setPosition(cursorBar, 2, false,
                        (double) value / positionScrollBar.getMaximum());
            }
            lastScrollValue = value;
        }
    }

    // recreates the frame if the window decoration setting has changed
    private void updateFrameDecorations() {
        // Decoration changes require setUndecorated, which works only on a non-displayable frame,
        // hence dispose and show again.
        boolean decorated = settings.lafDecorations
                && UIManager.getLookAndFeel().getSupportsWindowDecorations();
        if (decorated != isUndecorated()) {
            // placeholder frame while this frame is not displayable
            JFrame frame = new JFrame();
            frame.setIconImage(getIconImage());
            frame.setTitle(getTitle());
            frame.setBounds(getBounds());
            frame.setVisible(true);
            FrameManager.suspend();
            dispose();
            setUndecorated(decorated);
            getRootPane().setWindowDecorationStyle(decorated ? JRootPane.FRAME : JRootPane.NONE);
            setVisible(true);
            frame.setVisible(false);
            frame.dispose();
            FrameManager.attach(this);
            return;
        }
        FrameManager.update();
    }

    private void changeLanguage(String language) {
        // Both bundles are saved so that a missing resource or a cancelled dialog restores the
        // previous texts.
        ResourceBundle oldMessages = messages;
        ResourceBundle oldBundle = Messages.bundle;
        boolean changed = !settings.language.equals(language);
        if (changed) {
            try {
                Messages.bundle = ResourceBundle.getBundle("lordenor/properties2", new Locale(language));
                messages = ResourceBundle.getBundle("lordenor/properties", new Locale(language));
            } catch (MissingResourceException e) {
                messages = oldMessages;
                Messages.bundle = oldBundle;
                changed = false;
            }
        }
        boolean restart = false;
        // A running session is stopped either silently with a later restart, when the player
        // reports no active session, or only after the user confirms.
        if (changed && playing) {
            if (!player.isSessionActive()) {
                stopConducting();
                restart = true;
            } else if (JOptionPane.showConfirmDialog(this,
                    Messages.get("Stop_the_conducting_session_to_change_the_language?"),
                    "LordeNor", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                messages = oldMessages;
                Messages.bundle = oldBundle;
                changed = false;
            } else {
                stopConducting();
            }
        }
        if (changed) {
            Cursor cursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            settings.language = language;
            boolean enabled = applyButton.isEnabled();
            // rebuild all texts of the window
            mainPanel.setVisible(false);
            initMenuBar();
            initToolBar();
            initPopups();
            initOptionsPanel();
            initStatusBar();
            if (lastSelection != null) {
                lowerScrollPane.setViewportView(lastSelection.bottomView);
                scrollPane.setViewportView(lastSelection.topView);
            }
            layoutComponents();
            if (currentFile != null) {
                titleField.setText(currentFile.getDescription());
                setTitle(Messages.applicationName() + " - " + currentFile.getName());
                int activeTracks = 0;
                for (ChannelInfo track : tracks) {
                    if (!track.muted) {
                        activeTracks++;
                    }
                }
                showActiveTracks(activeTracks);
                // The apply button state is carried over from before the rebuild instead of being
                // derived again.
                applyButton.setEnabled(enabled);
                changeBarsSpinner.setValue(pageIndex);
                updateTempoFields();
                updateLoopFields();
                showPosition(endTick, endBarField, beatField2, endRunningField, endBeatField, end96thField);
                updateMeter();
                applyPitch(defaultPitch);
                autoScroll2 = true;
                refreshView(true);
            } else {
                setTitle(Messages.applicationName());
            }
            refreshControls();
            FrameManager.setLanguage(language);
            if (restart) {
                startConducting(true, false);
            } else {
                // Many old components were just replaced, hence the explicit collection when no
                // restart follows.
                System.gc();
            }
            setCursor(cursor);
        }
        // Menu items are expected in the same order as the languages table; the check marks are
        // updated even when the language did not change.
        int index = 0;
        for (String[] entry : languages) {
            languageMenu.getItem(index++).setSelected(settings.language.equals(entry[0]));
        }
    }

    private void midiOutActionPerformed(ActionEvent event) {
        finishEditing();
        setStatus(null);
        midiReady = checker.openOutput(settings.outDevice, settings.outDeviceInfo, settings.outDeviceOptions);
        player.reset(false);
        if (!midiReady) {
            setStatus(Messages.get("Still_no_MIDI-Out_device"));
        } else if (currentFile != null && !playing) {
            startConducting(true, false);
        }
        focusField.requestFocusInWindow();
    }

    private void beatActionPerformed(ActionEvent event) {
        setStatus(null);
        long when = event.getWhen();
        handleBeat(1, 0, when);
        focusField.requestFocusInWindow();
    }

    private void stopActionPerformed(ActionEvent event) {
        setStatus(null);
        if (currentFile != null && playing) {
            stopConducting();
        }
        focusField.requestFocusInWindow();
    }

    private void restartActionPerformed(ActionEvent event) {
        finishEditing();
        setStatus(null);
        if (midiReady && currentFile != null && playing) {
            stopConducting();
            startConducting(false, false);
        }
        focusField.requestFocusInWindow();
    }

    private void sequelActionPerformed(ActionEvent event) {
        setStatus(null);
        SourceFile file = new SourceFile(session.sequelPath);
        if (file.load()) {
            openSong(file, true);
        } else {
            setStatus(Messages.get("Cannot_open_the_sequel_file."));
        }
        focusField.requestFocusInWindow();
    }

    private void nextSongActionPerformed(ActionEvent event) {
        setStatus(null);
        stepSong(true);
        focusField.requestFocusInWindow();
    }

    private void previousSongActionPerformed(ActionEvent event) {
        setStatus(null);
        stepSong(false);
        focusField.requestFocusInWindow();
    }

    private void bookmarkButtonActionPerformed(ActionEvent event) {
        setStatus(null);
        contextMenu.show(bookmarkButton, 0, bookmarkButton.getHeight());
        focusField.requestFocusInWindow();
    }

    private void buttonAActionPerformed(ActionEvent event) {
        setStatus(null);
        activePopup = popupA;
        searchText = "";
        typedTime = System.currentTimeMillis();
        popupA.show(buttonA, 0, buttonA.getHeight());
        focusField.requestFocusInWindow();
    }

    private void buttonBActionPerformed(ActionEvent event) {
        setStatus(null);
        activePopup = popupB;
        searchText = "";
        typedTime = System.currentTimeMillis();
        popupB.show(buttonB, 0, buttonB.getHeight());
        focusField.requestFocusInWindow();
    }

    private void moveBackActionPerformed(ActionEvent event) {
        setStatus(null);
        // Moves back by one page of pageIndex bars; repeat moves forward by one bar less than a
        // page.
        moveBars(-pageIndex);
        focusField.requestFocusInWindow();
    }

    private void moveRepeatActionPerformed(ActionEvent event) {
        setStatus(null);
        moveBars(pageIndex - 1);
        focusField.requestFocusInWindow();
    }

    private void moveForwardActionPerformed(ActionEvent event) {
        setStatus(null);
        moveBars(pageIndex);
        focusField.requestFocusInWindow();
    }

    private void trackOptionActionPerformed(ActionEvent event) {
        setStatus(null);
        changeMuting(false, true);
        focusField.requestFocusInWindow();
    }

    private void toStartActionPerformed(ActionEvent event) {
        setStatus(null);
        primaryTable.tick = 0L;
        if (primaryTable.check(true)) {
            goTo(primaryTable);
            focusField.requestFocusInWindow();
        }
    }

    private void toCurrentActionPerformed(ActionEvent event) {
        setStatus(null);
        primaryTable.tick = player.getPosition();
        if (primaryTable.check(true)) {
            goTo(primaryTable);
            focusField.requestFocusInWindow();
        }
    }

    private void previousMarkActionPerformed(ActionEvent event) {
        jumpToMark(false);
        focusField.requestFocusInWindow();
    }

    private void nextMarkActionPerformed(ActionEvent event) {
        jumpToMark(true);
        focusField.requestFocusInWindow();
    }

    private void repeatBeatActionPerformed(ActionEvent event) {
        setStatus(null);
        if (playing) {
            player.repeatBeat();
        }
        focusField.requestFocusInWindow();
    }

    private void skipBeatActionPerformed(ActionEvent event) {
        setStatus(null);
        if (playing) {
            player.skipBeat();
        }
        focusField.requestFocusInWindow();
    }

    private void muteAllActionPerformed(ActionEvent event) {
        setStatus(null);
        // Only channels that were not muted before are sent to the player.
        for (int index = 0; index < tracks.length; index++) {
            boolean wasMuted = tracks[index].muted;
            tracks[index].muted = true;
            if (!wasMuted) {
                player.setChannel(index, false, tracks[index].channel);
            }
        }
        showActiveTracks(0);
        focusField.requestFocusInWindow();
        autoScroll2 = true;
        if (lastSelection != null && settings.active && !settings.lockView) {
            refreshView(false);
        }
    }

    private void trackResetActionPerformed(ActionEvent event) {
        setStatus(null);
        changeMuting(true, false);
        focusField.requestFocusInWindow();
    }

    private void checkUndoActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            settings.lockView = checkUndo.isSelected();
            autoScroll2 = true;
            if (lastSelection != null && settings.active && buttonE.isEnabled()) {
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

    private void justRadioActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            suppressCount++;
            // Keeps the two radio buttons exclusive; the counter stops the partner's listener from
            // reacting.
            equalRadio.setSelected(!justRadio.isSelected());
            suppressCount--;
            settings.timeScale = !equalRadio.isSelected();
            autoScroll2 = true;
            if (session != null) {
                session.snap = settings.timeScale;
                refreshView(true);
            }
            focusField.requestFocusInWindow();
        }
    }

    private void equalRadioActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            suppressCount++;
            justRadio.setSelected(!equalRadio.isSelected());
            suppressCount--;
            settings.timeScale = !equalRadio.isSelected();
            autoScroll2 = true;
            if (session != null) {
                session.snap = settings.timeScale;
                refreshView(true);
            }
            focusField.requestFocusInWindow();
        }
    }

    private void checkPlayActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            settings.active = checkPlay.isSelected();
            autoScroll2 = true;
            if (settings.active && currentFile != null) {
                refreshView(true);
            } else {
                dirty = false;
                if (lastSelection != null && currentFile != null) {
                    lastSelection.clear();
                } else {
                    updateScorePanel();
                }
            }
            positionScrollBar.setEnabled(settings.showLabels && currentFile != null && !playing && settings.active);
            scrollPane.getVerticalScrollBar().setEnabled(currentFile != null && settings.active);
            focusField.requestFocusInWindow();
        }
    }

    private void checkOptionAActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            // Bit 0 reflects option A and bit 1 option B, giving values 0..3.
            settings.noteLabels = (checkOptionA.isSelected() ? 1 : 0) + (checkOptionB.isSelected() ? 2 : 0);
            autoScroll2 = true;
            if (session != null) {
                session.labelMode = settings.noteLabels;
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

    private void checkOptionBActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            settings.noteLabels = (checkOptionA.isSelected() ? 1 : 0) + (checkOptionB.isSelected() ? 2 : 0);
            autoScroll2 = true;
            if (session != null) {
                session.labelMode = settings.noteLabels;
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

    private void checkFollowActionPerformed(ActionEvent event) {
        // Also ignores events whose state already matches the setting, so repeated events do
        // nothing.
        if (suppressCount <= 0 && checkFollow.isSelected() != settings.showLabels) {
            setStatus(null);
            settings.showLabels = checkFollow.isSelected();
            if (contentPanel.isShowing() && currentFile != null && lastSelection != null
                    && settings.active && cursorBar > 0) {
                updateScrollBar();
                positionScrollBar.setEnabled(settings.showLabels && !playing && settings.active);
                validateScore();
            } else {
                updateScorePanel();
            }
            focusField.requestFocusInWindow();
        }
    }

    private void checkSyncAActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatus(null);
            settings.syncEnabled = checkSyncA.isSelected();
            applySync();
            if (lastSelection != null && settings.active && defaultInstrument != 0) {
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }
}
