package lordenor;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.sound.midi.Sequence;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class LordeNor extends javax.swing.JFrame
{
    private static File configDir=null;
    public static ResourceBundle messages;
    public static MidiSettings settings=null;
    String languages[][]={
        {"de","Deutsch"},
        {"en","English"}};
    private String intervalNames[]=
    {
        "prime","minor_second","major_second","minor_third","major_third",
        "fourth","tritone","fifth","minor_sixth","major_sixth","minor_seventh","major_seventh"
    };
    String[] intervalLabels;
    /**
     * Icons für verschiedenen Status
     */
    public static ImageIcon icons[];
    static Color accentColor;
    public Assignments conductor=null;
    private boolean noteHeld[]=new boolean[128];
    int conductorIndex;
    MidiSender calibrationDialog=null;
    int suppressCount=0;
    int[] channelCounts=new int[9];
    boolean[] channelEnabled=new boolean[9];
    int gridSize=10;
    int tempoStep=100;
    ScrollCanvas lastSelection=null;
    int cursorBar=-1,lastScrollValue=-1;
    public static DefaultReceivers checker;
    boolean midiReady;
    Vector history;
    public static OpenedFile currentFile=null;
    Sequence sequence=null;
    public long startTick, endTick;
    boolean sequenceLoaded=false;
    private int eventCount;
    public MeterMap timeline;
    private static TrackState2[] trackStates;
    int controlCount;
    Channel[] tracks;
    int[][] controlIndex;
    boolean bankSelectUsed;
    SequenceData mixer;
    public LimitedList bookmarks;
    JPopupMenu contextMenu;
    MidiLoader session=null;
    public TickOrder chordTypes[];
    private Marker[] sortedPrograms;
    Cursor2 primaryTable,  previewSelection;
    JPopupMenu programPopup,entryPopup,activePopup=null;
    String searchText;
    long typedTime;
    public long clock;
    int pageIndex=0;
    public int defaultPitch;
    public int bandCount;
    private int transposeMode=1;
    /**
     * Sequenzer spielt gerade
     */
    boolean playing;
    SequenceConductor player;
    private long lastSaveTime;
    private long offsetTick;
    long prevTick,shownTick,loopStart,cueTick,rangeEnd,markTick,playEnd,stepTick,loopEnd,rangeLength;
    private boolean dirtyFlag=false;
    private boolean bookmarksLoaded;
    boolean loopEnabled=false;
    PlaybackDisplayUpdater playbackUpdater=new PlaybackDisplayUpdater(this);
    PositionUpdater positionUpdater=new PositionUpdater(this);
    TempoUpdater tempoUpdater=new TempoUpdater(this);
    TransposeDisplayUpdater transposeUpdater=new TransposeDisplayUpdater(this);
    StatusUpdater statusUpdater=new StatusUpdater(this);
    JSpinner focusedSpinner=null;
    boolean hasPendingRefresh=false;
    boolean dragging=false;
    JMenuItem exitItem;
    private JMenu fileMenu;
    JMenuItem openItem;
    JMenuItem copyFileOptionsItem;
    private JMenu optionsMenu;
    JMenuItem fileOptionsItem;
    JMenuItem keyboardOptionsItem;
    JMenuItem midiOptionsItem;
    private JMenu helpMenu;
    JMenuItem helpItem;
    private JMenu viewMenu;
    JMenu languageMenu;
    JMenuItem aboutItem;
    JMenu lookAndFeelMenu;
    JPanel mainPanel;
    private JMenuBar menuBar;
    JMenuItem saveItem;
    private JLabel titleLabel;
    JMenuItem saveAsItem;
    private JMenu editMenu;
    JMenuItem fontItem;
    JMenuItem colorItem;
    JMenuItem bookmarkItem;
    JMenuItem recentFileItem;
    JMenuItem loadItem;
    JMenuItem resetItem;
    JButton behindButton;
    JTextField fileField;
    JTextField after96thField;
    JTextField now96thField;
    JTextField conducting96thField;
    JTextField tempoField;
    JTextField measureField;
    JTextField afterRunningField;
    JTextField afterBarField;
    JTextField conductingRunningField;
    JTextField displayField;
    JTextField beatField;
    JSpinner barSpinner;
    JSpinner positionSpinner;
    JTextField conductingBarField;
    JSpinner changeBarsSpinner;
    JTextField meterField;
    JTextField afterBeatField;
    JTextField nowBeatField;
    JSpinner beatSpinner;
    JTextField conductingBeatField;
    private JPanel positionPanel;
    private JPanel conductingPanel;
    private JToolBar fileToolBar;
    JTextField labelField;
    JButton cueSideButton;
    private JPanel afterPanel;
    JButton cueTopButton;
    private JPanel nowPanel;
    JComboBox directionCombo;
    JLabel directionLabel;
    JPanel directionPanel;
    private JPanel transposePanel;
    JTextField transposeField;
    JCheckBox loopCheckBox;
    JButton browseButton;
    JButton addBookmarkButton;
    JScrollBar positionScrollBar;
    JCheckBox followCheckBox;
    private JPanel intervalOuterPanel;
    JComboBox intervalCombo;
    JPanel intervalPanel;
    JLabel intervalNameLabel;
    private JLabel conductingBarLabel;
    private JLabel conductingTurnLabel;
    private JLabel conductingRunningLabel;
    private JLabel conductingBeatLabel;
    private JLabel conducting96thLabel;
    private JLabel afterBarLabel;
    private JLabel afterTurnLabel;
    private JLabel afterRunningLabel;
    private JLabel afterBeatLabel;
    private JLabel after96thLabel;
    private JLabel beatLabel;
    private JLabel chorusLabel;
    private JLabel displayLabel;
    private JLabel nowBeatLabel;
    private JLabel now96thLabel;
    private JLabel tempoLabel;
    private JLabel measureLabel;
    private JLabel meterLabel;
    private JLabel fileLabel;
    private JLabel transposeLabel;
    private JLabel semitonesLabel;
    private JLabel octavesLabel;
    private JLabel intervalCaptionLabel;
    private JLabel directionCaptionLabel;
    private JLabel durationLabel;
    private JLabel changeBarsLabel;
    private JLabel chorusCountLabel;
    private JLabel barCountLabel;
    private JLabel beatCountLabel;
    private JLabel gainLabel;
    private JLabel rateLabel;
    private JLabel originalTempoLabel;
    private JLabel positionLabel;
    private JLabel labelCaptionLabel;
    private JLabel loopLabel;
    private JPanel headerPanel;
    private JPanel footerPanel;
    private JPanel leftPanel;
    private JPanel rightPanel;
    private JPanel centerPanel;
    private JPanel controlPanel;
    private JPanel displayPanel;
    private JPanel settingsPanel;
    private JSeparator fileSeparator;
    private JSeparator editSeparator;
    private JSeparator optionsSeparator;
    private JSeparator viewSeparator;
    private JSeparator helpSeparator;
    private JSeparator menuSeparator;
    private JSeparator toolSeparator;
    private JToolBar playToolBar;
    private JToolBar positionToolBar;
    private JToolBar transposeToolBar;
    private JLabel fileNameLabel;
    JCheckBox autoStartCheckBox;
    private JToolBar bookmarkToolBar;
    JButton addButton;
    private JToolBar navToolBar;
    JButton prevEntryButton;
    JButton nextEntryButton;
    JSpinner zoomSpinner;
    JPanel entriesPanel;
    JScrollPane scrollPane;
    JButton nowButton;
    JPanel octavesPanel;
    JSpinner octaveSpinner;
    JLabel intervalLabel;
    JCheckBox metronomeCheckBox;
    JTextField originalTempoField;
    JCheckBox tempoCheckBox;
    JButton pauseButton;
    private JLabel infoLabel;
    private JPanel tempoPanel;
    private JPanel statusPanel;
    JRadioButton absoluteRadio;
    JSpinner tempoSpinner;
    JTextField semitonesValueLabel;
    JButton bookmarkButton;
    JSplitPane splitPane;
    JRadioButton relativeRadio;
    JSpinner semitoneSpinner;
    JPanel semitonesPanel;
    JSpinner durationSpinner;
    JLabel octavesValueLabel;
    JButton applyButton;
    JCheckBox keepTempoCheckBox;
    JButton applyTransposeButton;
    private JPanel buttonPanel;
    JButton editButton;
    private JPanel editPanel;
    private JPanel namePanel;
    private JToolBar statusToolBar;
    private JLabel stateLabel;
    JTextField focusField;
    JButton nextButton;
    JButton prevButton;
    JButton backButton;
    private JPanel gainPanel;
    JTextField rateField;
    JScrollPane bookmarkScrollPane;
    JSpinner gainSpinner;
    private JPanel ratePanel;
    JTextField gainField;
    private JPanel chooserPanel;
    JButton chooseButton;
    private JPanel beginPanel;
    private JLabel versionLabel;
    private JPanel markerPanel;
    private JPanel labelPanel;
    JButton skipButton;
    JTextField nameField;
    JTextField afterTurnField;
    JTextField chorusField;
    JSpinner chorusSpinner;
    JTextField conductingTurnField;
    JButton beginButton;
    private JToolBar mainToolBar;
    int pendingMode=0;
    OpenedFile pendingSong;
    boolean pendingPlay;
    boolean pendingRestart;
    public Runnable updateTask=new MidiCommandTask(this);
    boolean updatePending=false;
    boolean autoScroll=true;

    /**
     * Start der Applikation
     */
    public static void main (String args[]) {
        try
        {
            // Only Mac systems get the screen menu bar; reading or setting properties may throw,
            // which is ignored so start-up always goes on.
            String os;
            if((os= System.getProperty("os.name")).startsWith("Mac OS"))
            {
                // tell Mac to use the Menu Bar
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "LordeNor");
                System.setProperty("apple.laf.useScreenMenuBar", "true");
            }
        }
        catch(Throwable t)
        {
        }
        // The window is built on the Swing event thread; the system properties above are set first
        // so they are in place before any frame exists.
        SwingUtilities.invokeLater(new MainStarter(args));
    }

    private LordeNor(String[] args)
    {
        String version;
        try
        {
            if ((version=System.getProperty("java.version"))!=null)
            {
                // Only the old "1.x" version format is checked, e.g. "1.4.2" gives minor 4, which
                // is below 5 and asks the user. A version such as "11.0.2" has a first part other
                // than "1" and passes unchecked.
                String[] majorMinor=version.split("\\.");
                if(majorMinor.length>1&&majorMinor[0].equals("1"))
                {
                    // A part that is not a number throws here and lands in the catch below, so
                    // start-up continues.
                    if(Integer.valueOf(majorMinor[1])<5)
                    {
                        if(JOptionPane.showConfirmDialog(this,
                                "Ihre JAVA-Version "+version+
                                " ist wohl zu alt; bitte besorgen Sie sich die neueste. Trotzdem probieren?\nYour JAVA version "+version+" is probably too old; please update it. Try anyway?",
                                "LordeNor - ERROR",JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.ERROR_MESSAGE)!=0)System.exit(0);
                    }
                }
            }
        }
        catch(Throwable t)
        {
            // Java-Version nicht bestimmbar
        }
        // An iconified placeholder frame with the application icon is shown while loading. Closing
        // it ends the program. It is hidden again only after the main frame is visible.
        javax.swing.JFrame dummy1=new javax.swing.JFrame();
        new Messages2();
        icons=new ImageIcon[23];
        // Icon 10 is loaded before the others because the placeholder frame needs it at once.
        icons[10]=loadIcon("Icons/LordeNor16.png");
        dummy1.setIconImage(icons[10].getImage());
        dummy1.setTitle("LordeNor Start");
        dummy1.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        Messages2.placeWindow(dummy1,new Dimension(400,200),Messages2.getUsableBounds(dummy1));
        dummy1.setExtendedState(Frame.ICONIFIED);
        dummy1.setVisible(true);
        KeyboardFocusManager buh;
        // The receiver checker is created before the remaining icons and settings, and before the
        // player that uses it below.
        checker=new DefaultReceivers(this);
        icons[0]=loadIcon("Icons/0.png");
        icons[1]=loadIcon("Icons/After.png");
        icons[2]=loadIcon("Icons/Before.png");
        icons[3]=loadIcon("Icons/Begin.png");
        icons[4]=loadIcon("Icons/Choose.png");
        icons[5]=loadIcon("Icons/Continue.png");
        icons[6]=loadIcon("Icons/Down.png");
        icons[7]=loadIcon("Icons/Equal.png");
        icons[8]=loadIcon("Icons/From.png");
        icons[9]=loadIcon("Icons/Here.png");
        icons[11]=loadIcon("Icons/Name.png");
        icons[12]=loadIcon("Icons/Named.png");
        icons[13]=loadIcon("Icons/NamedChron.png");
        icons[14]=loadIcon("Icons/Pause.png");
        icons[15]=loadIcon("Icons/Remember.png");
        icons[16]=loadIcon("Icons/Remembered.png");
        icons[17]=loadIcon("Icons/Sequel.png");
        icons[18]=loadIcon("Icons/Start.png");
        icons[19]=loadIcon("Icons/Stop.png");
        icons[20]=loadIcon("Icons/StopStart.png");
        icons[21]=loadIcon("Icons/Tutti.png");
        icons[22]=loadIcon("Icons/Up.png");
        accentColor=Messages2.getColor(0);
        Arrays.fill(noteHeld,false);
        String configDesc=null;
        // An argument starting with "/I" (either case) names the configuration directory. Any
        // other argument is taken as a file to open.
        for(String arg:args)
        {
            if(arg.substring(0,2).toUpperCase().equals("/I"))
            {
                File f=new File(arg.substring(2));
                // The directory is created if needed. If the path still is not a directory, its
                // name is kept for a status message, and the configuration is read from the
                // working directory.
                if(!f.exists())f.mkdirs();
                if(!f.isDirectory())
                {
                    configDesc=arg.substring(2);
                }
                else
                {
                    configDir=f;
                }
            }
            else
            {
                new OpenedFile(arg);
            }
        }
        File f;
        if(configDir==null)f=new File("LordeNor.ini");
        else f=new File(configDir,"LordeNor.ini");
        // No settings at this point means no configuration was read. A new one is built with the
        // system language if it appears in languages, otherwise English.
        boolean configMissing=(settings==null);
        if(configMissing)
        {
            // Sprache des Systems, falls unterstützt, sonst Englisch
            String language="en";
            String localeLanguage=getLocale().getLanguage();
            for(String[] lang:languages)
            {
                if(lang[0].equals(localeLanguage))language=localeLanguage;
            }
            settings=new MidiSettings(language);
        }
        final LordeNor cond=this;
        // Look and feel and decoration must be set before initComponents builds the widgets, or
        // these would keep the default appearance. Errors while setting the look and feel are
        // ignored.
        JDialog.setDefaultLookAndFeelDecorated(settings.locked);
        try{UIManager.setLookAndFeel(settings.lookAndFeel);}catch(Throwable t){}
        // The frame draws its own border only when settings are locked and the look and feel
        // supports window decorations.
        if(settings.locked&&UIManager.getLookAndFeel().getSupportsWindowDecorations())
        {
            cond.setUndecorated(true);
            cond.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        }
        cond.setIconImage(icons[10].getImage());
        // If no bundle exists for the configured language, the base bundle is used instead. The
        // same applies to the second bundle below.
        try {
            messages=ResourceBundle.getBundle("lordenor/properties",new Locale(settings.name));
        }
        catch(Throwable t) {
            messages=ResourceBundle.getBundle("lordenor/properties");
        }
        try {
            Messages2.bundle=ResourceBundle.getBundle("lordenor/properties2",new Locale(settings.name));
        }
        catch(Throwable t) {
            Messages2.bundle=ResourceBundle.getBundle("lordenor/properties2");
        }
        cond.intervalLabels=new String[12];
        // The player must exist before the MIDI devices are configured, because refreshReceiver is
        // called on it right after.
        cond.player=new SequenceConductor(cond);
        cond.midiReady=cond.checker.configure(settings.inputDevice,settings.midiMode,settings.outputDevice);
        cond.player.refreshReceiver(true);
        // Interval names are translated after the bundles are loaded and before the components
        // that show them are built.
        cond.translateIntervals();
        initComponents();
        if(configDesc!=null)
        {
            setStatusMessage(
                Messages2.localize("Cannot_make_home_directory")+" "+configDesc);
        }
        else if(configMissing)setStatusMessage(
            Messages2.localize("No_configuration_file_found."));
        // A negative first entry marks channel programs as unset. In that case every count starts
        // at the font size of the focus field, and all nine channels are enabled.
        if(cond.settings.channelPrograms[0]<0)
        {
            cond.channelCounts=new int[9];
            cond.channelEnabled=new boolean[9];
            Arrays.fill(cond.channelCounts,cond.focusField.getFont().getSize());
            Arrays.fill(cond.channelEnabled,true);
        }
        else
        {
            // The arrays are cloned, so later changes to channelCounts and channelEnabled do not
            // change the stored settings.
            cond.channelCounts=(int[])cond.settings.channelPrograms.clone();
            cond.channelEnabled=(boolean[])cond.settings.channelEnabled.clone();
        }
        initComponents2();
        CallBrowser.open(settings.name,settings.viewSize,settings.panelHeight);
        initFromSettings();
        Options.lordeNor=this;
        cond.addWindowListener(new WindowActivationListener(cond));
        (buh=KeyboardFocusManager.getCurrentKeyboardFocusManager()).addKeyEventDispatcher(Messages2.settings);
        cond.setTitle(Messages2.getTitle());
        // Status and controls are brought up to date before the frame is shown, then the
        // placeholder frame is hidden.
        updateControls();
        cond.setVisible(true);
        dummy1.setVisible(false);
    }
    /**
     * Starte Sequenz-Player mit definierten Initialisierungen
     */
    private void start(boolean collect,boolean p)
    {
        // Marks playback as running. Clears the bookmark flag so that the next stop adds a start
        // bookmark once, then resets all tick markers: -1 for most, -2 for markTick and playEnd.
        playing=true;
        bookmarksLoaded=false;
        // Pending transpose input is committed before playback starts, so it applies to this run.
        commitTransposeEdit();
        bandCount=defaultPitch;
        prevTick=shownTick=loopStart=cueTick=rangeEnd=-1;
        markTick=playEnd=-2;
        stepTick=loopEnd=rangeLength=-1;
        player.startAt(clock);
        // playing is checked again after startAt; the position fields are filled only while it is
        // still set.
        if(playing)
        {
            refreshView(p);
            previewSelection.absoluteTick=clock;
            if(previewSelection.retreat(false))
            {
                // Positions are shown counting from 1. Layer 0 shows as an empty field, e.g. layer
                // 1 shows "2".
                beatField.setText(String.valueOf(1+previewSelection.tick));
                chorusField.setText(previewSelection.layer==0?"":String.valueOf(1+previewSelection.layer));
                displayField.setText(String.valueOf(1+previewSelection.bar));
                nowBeatField.setText(String.valueOf(1+previewSelection.step));
                now96thField.setText(String.valueOf(1+previewSelection.subStep));
                afterBarField.setText(String.valueOf(1+previewSelection.tick));
                afterTurnField.setText(previewSelection.layer==0?"":String.valueOf(1+previewSelection.layer));
                afterRunningField.setText(String.valueOf(1+previewSelection.bar));
                afterBeatField.setText(String.valueOf(1+previewSelection.step));
                after96thField.setText(String.valueOf(1+previewSelection.subStep));
            }
        }
        updateControls();
        // The cue buttons only make sense with a nonzero zoom.
        boolean zoomed=session.zoom!=0;
        cueTopButton.setEnabled(zoomed);
        cueSideButton.setEnabled(zoomed);
        addBookmarkButton.setEnabled(true);
        // Garbage collection is requested only when the caller asks for it. A restart passes
        // false.
        if(collect)System.gc();
    }
    /**
     * Beende Sequenz-Player
     */
    public final void stop()
    {
        // Unless bookmarks were loaded during this run, the start tick of the run is added as a
        // bookmark.
        player.stop();
        if(!bookmarksLoaded)addBookmark(player.getStartTick());
        playing=false;
        // The scroll position is taken from the view before the controls are refreshed with
        // playing already false.
        updateScrollFromView();
        updateControls();
    }
    /**
     * Aktualisiere Statusanzeige und Bedienelemente
     */
    final void updateControls()
    {
        // Status priority: no MIDI output, then no file, then playing, then stopped. Only the
        // first case that matches sets the text.
        if(!midiReady)
        {
            focusField.setText(Messages2.localize("No_MIDI-Out"));
            focusField.setBackground(Messages2.getColor(3));
        }
        else if(currentFile==null)
        {
            focusField.setText(Messages2.localize("No_file"));
            focusField.setBackground(Messages2.getColor(3));
        }
        else if(playing)
        {
            focusField.setText(Messages2.localize("Started"));
            focusField.setBackground(Messages2.getColor(4));
            conductingBarField.setBackground(Messages2.getColor(5));
            conductingTurnField.setBackground(Messages2.getColor(5));
            conductingRunningField.setBackground(Messages2.getColor(5));
            conductingBeatField.setBackground(Messages2.getColor(5));
            conducting96thField.setBackground(Messages2.getColor(5));
            labelField.setBackground(Messages2.getColor(5));
        }
        else
        {
            focusField.setText(Messages2.localize("Stopped"));
            focusField.setBackground(Messages2.getColor(2));
        }
        // When stopped, the conducting fields go back to the accent color. While playing they keep
        // color 5, set above.
        if(!playing)
        {
            conductingBarField.setBackground(accentColor);
            conductingTurnField.setBackground(accentColor);
            conductingRunningField.setBackground(accentColor);
            conductingBeatField.setBackground(accentColor);
            conducting96thField.setBackground(accentColor);
            labelField.setBackground(accentColor);
        }
        // All position and transpose displays are cleared on every call. The updater objects fill
        // them in again.
        conductingBarField.setText("");
        conductingTurnField.setText("");
        conductingRunningField.setText("");
        conductingBeatField.setText("");
        conducting96thField.setText("");
        afterBarField.setText("");
        afterTurnField.setText("");
        afterRunningField.setText("");
        afterBeatField.setText("");
        after96thField.setText("");
        beatField.setText("");
        chorusField.setText("");
        displayField.setText("");
        nowBeatField.setText("");
        now96thField.setText("");
        gainField.setText("");
        labelField.setText("");
        rateField.setText("");
        originalTempoField.setText("");
        semitonesValueLabel.setText("");
        octavesValueLabel.setText("");
        intervalLabel.setText("");
        intervalNameLabel.setText("");
        semitonesPanel.setBackground(accentColor);
        octavesPanel.setBackground(accentColor);
        intervalPanel.setBackground(accentColor);
        directionPanel.setBackground(accentColor);
        directionLabel.setIcon(icons[0]);
        nowButton.setEnabled(false);
        applyTransposeButton.setEnabled(false);
        editButton.setEnabled((!playing)&&(currentFile!=null));
        nextButton.setEnabled(playing);
        prevButton.setEnabled(playing);
        pauseButton.setEnabled(false);
        fileOptionsItem.setEnabled(currentFile!=null);
        copyFileOptionsItem.setEnabled(currentFile!=null);
        resetItem.setEnabled(midiReady);
        bookmarkItem.setEnabled(!playing);
        recentFileItem.setEnabled(currentFile!=null);
        beginButton.setEnabled((currentFile!=null)&&(clock!=0L));
        positionSpinner.setEnabled(currentFile!=null);
        chorusSpinner.setEnabled(currentFile!=null);
        barSpinner.setEnabled(currentFile!=null);
        beatSpinner.setEnabled(currentFile!=null);
        bookmarkButton.setEnabled((currentFile!=null)&&bookmarks.hasNext());
        updateNavButtons();
        // The recent file and load items depend on the player being completed. This overrides the
        // value set for recentFileItem above.
        boolean completed=player.isCompleted();
        recentFileItem.setEnabled(completed);
        loadItem.setEnabled(completed);
        changeBarsSpinner.setEnabled(currentFile!=null);
        durationSpinner.setEnabled(currentFile!=null);
        octaveSpinner.setEnabled(currentFile!=null);
        intervalCombo.setEnabled(currentFile!=null);
        // The direction choice is enabled only for a nonzero duration.
        directionCombo.setEnabled((currentFile!=null)&&(((Integer)durationSpinner.getValue()).intValue()!=0));
        chooseButton.setEnabled(currentFile!=null);
        if(currentFile==null)
        {
            backButton.setEnabled(false);
            browseButton.setEnabled(false);
            behindButton.setEnabled(false);
            skipButton.setEnabled(false);
            applyButton.setEnabled(false);
        }
        // The position scroll bar can be used only with labels shown, a file open, playback
        // stopped and settings active.
        positionScrollBar.setEnabled(settings.showLabels&&(currentFile!=null)&&!playing&&settings.active);
        scrollPane.getVerticalScrollBar().setEnabled(currentFile!=null&&settings.active);
    }
    /**
     * Aktualisiere die Navigationsknöpfe
     */
    final void updateNavButtons()
    {
        // Entry navigation needs a session that holds at least one entry.
        prevEntryButton.setEnabled(currentFile!=null&&(session.entries.length>0));
        nextEntryButton.setEnabled(currentFile!=null&&(session.entries.length>0));
        addButton.setEnabled(currentFile!=null&&(infoLabel.getText().length()==0));
        boolean fileLoaded=currentFile!=null;
        boolean zoomed=fileLoaded&&session.zoom!=0;
        // Without playback, cueing is offered only when the snapped position differs from the
        // start tick.
        cueTopButton.setEnabled(zoomed&&(playing||(getSnappedTick()!=player.getStartTick())));
        cueSideButton.setEnabled(zoomed&&(playing||(player.getCurrentTick()!=player.getStartTick())));
        addBookmarkButton.setEnabled((currentFile!=null)&&(playing||(getSnappedTick()!=clock)));
    }
    /**
     * Liefert die zurückgesetzte Wiedergabeposition; 0, wenn keine vorliegt
     */
    private long getSnappedTick()
    {
        long currentTick;
        // A play tick of 0 means there is no position. Otherwise the tick is snapped back, and
        // endTick is used when retreat finds nothing.
        if((currentTick=player.getPlayTick())==0)return 0;
        primaryTable.absoluteTick=currentTick;
        return primaryTable.retreat(true)?primaryTable.absoluteTick:endTick;
    }
    /**
     * Führe eine schon übersetzte Programmsteuer-Operation aus
     *
     * @return true, wenn Quell-Nachricht verbraucht
     */
    private boolean handleCommand(int command,int value,long time)
    {
        // Codes: -1 no effect, 2 stop, 3 start or continue, 4 restart. Every other code is passed
        // to the player. The return value tells whether the source message was used up.
        switch(command)
        {
        case -1: // ohne Wirkung
            return true;

        case 2: // Sequenz anhalten
            // Stop is consumed only while playing, so an idle stop can be handled elsewhere.
            if(!playing)return false;
            stop();
            return true;

        case 3: // Sequenz starten oder fortsetzen
            // The MIDI devices are configured again on every start request, so devices changed
            // meanwhile are picked up. Start is refused if none is ready or playback is already
            // running.
            midiReady=checker.configure(settings.inputDevice,settings.midiMode,settings.outputDevice);
            player.refreshReceiver(false);
            if(midiReady)
            {
                if(playing) return false;
                start(true,false);
                return true;
            }
            return false;

        case 4: // Sequenz neu starten
            // A restart is a stop followed by a start without a garbage collection pass, and only
            // while playing.
            if(!playing)return false;
            stop();
            start(false,false);
            return true;

        default:
            return player.playTo(command,value,time);
        }
    }
    /**
     * Zeige die Position eines Ticks in fünf Feldern an
     */
    public final void showPosition(long tick,
                                   JTextField barField,JTextField runningField,
                                   JTextField nextField,JTextField endField,
                                   JTextField moreField)
    {
        // The tick is snapped back before it is shown. All values count from 1 and layer 0 is left
        // empty.
        primaryTable.absoluteTick=tick;
        primaryTable.retreat(false);
        barField.setText(String.valueOf(1+primaryTable.tick));
        runningField.setText((primaryTable.layer==0)?"":String.valueOf(1+primaryTable.layer));
        nextField.setText(String.valueOf(1+primaryTable.bar));
        endField.setText(String.valueOf(1+primaryTable.step));
        moreField.setText(String.valueOf(1+primaryTable.subStep));
    }
    /**
     * Verarbeite einen erkannten Tastendruck
     */
    public final boolean handleKeyEvent(KeyEvent ke)
    {
        // Any key clears the status message. Without an open file no key is handled.
        setStatusMessage((String)null);
        if(currentFile==null)return false;
        NoteTrigger n=conductor.handleKeyEvent(ke);
        // Keys mapped to a command that was consumed end here. Other keys fall through to
        // type-ahead search in an open popup.
        if((n!=null)&&handleCommand(n.type,n.value,ke.getWhen()))return true;
        // Tippsuche im geöffneten Popup-Menü
        KeyEvent ke2=(ke);
        LordeNor cond=(this);
        if(cond.activePopup==null)return false;
        // Type-ahead: characters typed within 500 ms of each other form one search text. A longer
        // pause starts a new search.
        long typed=System.currentTimeMillis();
        if(typed>cond.typedTime+500)cond.searchText="";
        cond.typedTime=typed;
        int index;
        Marker[] markers;
        // The program popup searches the sorted program list. Every other popup searches the
        // session entries.
        if(cond.activePopup==cond.programPopup)markers=cond.sortedPrograms;
        else markers=cond.session.entries;
        if(ke2.getID()==KeyEvent.KEY_PRESSED)
        {
            // Space is consumed so that it does not trigger the selected menu item. Only backspace
            // with search text present is handled among pressed keys.
            if(ke2.getKeyCode()==KeyEvent.VK_SPACE)return true;
            if(ke2.getKeyCode()!=KeyEvent.VK_BACK_SPACE||cond.searchText.length()==0)return false;
            // Backspace drops the last character and searches again from the top.
            cond.searchText=cond.searchText.substring(0,cond.searchText.length()-1);
            cond.selectMatchingProgram(markers,0,markers.length);
        }
        else if(ke2.getID()==KeyEvent.KEY_TYPED)
        {
            cond.searchText+=Character.toUpperCase(ke2.getKeyChar());
            MenuElement[] ems;
            if((ems=MenuSelectionManager.defaultManager().getSelectedPath()).length==0)return false;
            // The selected item's index is found by its position in the popup. This assumes the
            // popup components are in the same order as markers.
            JMenuItem mi=(JMenuItem)ems[ems.length-1];
            for(index=0;(index<markers.length)&&!mi.equals((JMenuItem)cond.activePopup.getComponent(index));index++)
            {}
            // If the current item already matches a search text of two or more characters, it
            // stays selected.
            if((cond.searchText.length()>1)&&markers[index].text.toUpperCase().startsWith(cond.searchText))return true;
            // The search goes from the item after the current one to the end, then wraps from the
            // start up to the current one.
            if(cond.selectMatchingProgram(markers,index+1,markers.length)||cond.selectMatchingProgram(markers,0,index)
                    )return true;
            if(cond.searchText.length()>1)
            {
                // When no item matches, only the last character is kept. Pressing the same letter
                // again therefore steps through the items with that initial, e.g. "AA" becomes "A"
                // and moves on. If even that fails, the search text is cleared.
                cond.searchText=cond.searchText.substring(cond.searchText.length()-1);
                if(cond.selectMatchingProgram(markers,index+1,markers.length)||cond.selectMatchingProgram(markers,0,index)
                        )return true;
                cond.searchText="";
            }
        }
        return false;
    }
}
