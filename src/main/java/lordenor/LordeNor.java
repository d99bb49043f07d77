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
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.io.InputStream;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.BorderFactory;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import javax.swing.event.ChangeEvent;

public class LordeNor extends javax.swing.JFrame
{
    private static File configDir=null;
    /**
     * This bundle must be loaded before initComponents runs, because every caption
     * is looked up in it and a null bundle throws a NullPointerException there.
     */
    public static ResourceBundle messages;
    public static MidiConfig settings=null;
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
    private boolean isDown[]=new boolean[128];
    int conductorIndex;
    CalibrationDialog calibrationDialog=null;
    int suppressCount=0;
    int[] channelCounts=new int[9];
    boolean[] channelEnabled=new boolean[9];
    int gridSize=10;
    int tempoStep=100;
    ScrollCanvas lastSelection=null;
    int cursorBar=-1,lastScrollValue=-1;
    public static MidiRouter checker;
    boolean midiReady;
    Vector history;
    public static SourceFile currentFile=null;
    Sequence sequence=null;
    public long startTick, endTick;
    boolean sequenceLoaded=false;
    private int eventCount;
    public MeterMap timeline;
    private static MidiTrackInfo[] trackStates;
    int controlCount;
    ChannelInfo[] tracks;
    int[][] controlIndex;
    boolean spaceSeparatedLyrics;
    MidiPlayer mixer;
    public LimitedList bookmarks;
    JPopupMenu contextMenu;
    Song session=null;
    public TickOrder chordTypes[];
    private Marker[] sortedMarkers;
    BarBeatCursor primaryTable,  previewSelection;
    JPopupMenu popupA,popupB,activePopup=null;
    String searchText;
    long typedTime;
    public long clock;
    int pageIndex=0;
    public int defaultPitch;
    public int bandCount;
    private int lastDirection=1;
    /**
     * Sequenzer spielt gerade
     */
    boolean playing;
    SequenceConductor player;
    private long lastSaveTime;
    private long offsetTick;
    long lastTickA,lastTickB,loopStart,loopStartFraction,rangeEnd,labelValue,playEnd,timeSigNumerator,loopEnd,rangeLength;
    private boolean dirtyFlag=false;
    private boolean startBookmarked;
    boolean dirty=false;
    PlaybackDisplayUpdater tickUpdater=new PlaybackDisplayUpdater(this);
    PositionUpdater positionUpdater=new PositionUpdater(this);
    TempoUpdater tempoUpdater=new TempoUpdater(this);
    TransposeDisplayUpdater holdUpdater=new TransposeDisplayUpdater(this);
    StatusUpdater playStateUpdater=new StatusUpdater(this);
    JSpinner focusedSpinner=null;
    boolean lowFlagA=false;
    boolean loopEnabled=false;
    JMenuItem aboutItem;
    private JMenu actionsMenu;
    JMenuItem conductingOptionsItem;
    JMenuItem copyFileOptionsItem;
    private JMenu fileMenu;
    JMenuItem fileOptionsItem;
    JMenuItem fontSizeItem;
    JMenuItem generalOptionsItem;
    private JMenu helpMenu;
    JMenuItem helpItem;
    private JMenu reopenMenu;
    JMenu languageMenu;
    JMenuItem copyItem;
    JMenu lookAndFeelMenu;
    JPanel mainPanel;
    private JMenuBar menuBar;
    JMenuItem aboutItem2;
    private JLabel transposeNowLabel;
    JMenuItem openItem;
    private JMenu optionsMenu;
    JMenuItem bestWindowSizeItem;
    JMenuItem exitItem;
    JMenuItem bookmarkItem;
    JMenuItem recentFileItem;
    JMenuItem loadItem;
    JMenuItem resetItem;
    JButton behindButton;
    JTextField end96thField;
    JTextField after96thField;
    JTextField now96thField;
    JTextField conducting96thField;
    JTextField endRunningField;
    JTextField endBarField;
    JTextField afterRunningField;
    JTextField afterBarField;
    JTextField conductingRunningField;
    JTextField displayField;
    JTextField beatField;
    JSpinner barSpinner;
    JSpinner spinnerA;
    JTextField conductingBarField;
    JSpinner changeBarsSpinner;
    JTextField endBeatField;
    JTextField afterBeatField;
    JTextField nowBeatField;
    JSpinner beatSpinner;
    JTextField conductingBeatField;
    private JPanel bottomPanel;
    private JPanel changePanel;
    private JToolBar relativeToolBar;
    JTextField labelField;
    JButton cueSideButton;
    private JPanel cueSidePanel;
    JButton cueTopButton;
    private JPanel cueTopPanel;
    JComboBox directionCombo;
    JLabel directionLabel;
    JPanel directionPanel;
    private JPanel displayPanel;
    JTextField titleField;
    JCheckBox checkSyncA;
    JButton browseButton;
    JButton addBookmarkButton;
    JScrollBar positionScrollBar;
    JCheckBox checkFollow;
    private JPanel centerPanel;
    JComboBox intervalCombo;
    JPanel intervalPanel;
    JLabel intervalLabel;
    private JLabel conductingLabel;
    private JLabel timeSigLabel;
    private JLabel tempoNowLabel;
    private JLabel tempoOriginalLabel;
    private JLabel tempoRecentLabel;
    private JLabel cond96Label;
    private JLabel barNumberLabel;
    private JLabel barsLabel;
    private JLabel nextBarNumberLabel;
    private JLabel nextBarRunningLabel;
    private JLabel nextBeatLabel;
    private JLabel barRunningLabel;
    private JLabel notesLabel;
    private JLabel tracksSpacerLabel;
    private JLabel semitonesLabel;
    private JLabel octavesLabel;
    private JLabel intervalCaptionLabel;
    private JLabel directionCaptionLabel;
    private JLabel equalsLabel;
    private JLabel plusLabel;
    private JLabel thenLabel;
    private JLabel nextStartSpacerLabel;
    private JLabel beatLabel;
    private JLabel nowLabel;
    private JLabel horizontalPixelsLabel;
    private JLabel textLabel;
    private JLabel sizeOfLabel;
    private JLabel octavesSpacerLabel;
    private JLabel semitonesSpacerLabel;
    private JLabel ninetySixthLabel;
    private JLabel afterLabel;
    private JLabel turnLabel;
    private JLabel changeLabel;
    private JLabel endLabel;
    private JLabel nextTurnLabel;
    private JPanel nextStartSpacer;
    private JPanel transposeButtonPanel;
    private JPanel changeSpacerLeft;
    private JPanel transposeBottomPanel;
    private JPanel textOptionsPanel;
    private JPanel topSpacer;
    private JPanel changeSpacerRight;
    private JPanel displayOptionsPanel;
    private JSeparator optionsSeparator2;
    private JSeparator topSeparator;
    private JSeparator fileSeparator1;
    private JSeparator bottomSeparator;
    private JSeparator optionsSeparator1;
    private JSeparator fileSeparator2;
    private JSeparator actionsSeparator;
    private JToolBar cueSideToolBar;
    private JToolBar cueTopToolBar;
    private JToolBar extraToolBar;
    private JLabel logoLabel;
    JCheckBox checkOptionA;
    private JToolBar playbackToolBar;
    JButton addButton;
    private JToolBar nameToolBar;
    JButton buttonA;
    JButton buttonB;
    JSpinner divisionSpinner;
    JPanel contentPanel;
    JScrollPane scrollPane;
    JButton nowButton;
    JPanel octavesPanel;
    JSpinner octaveSpinner;
    JLabel octavesValueLabel;
    JCheckBox checkPlay;
    JTextField originalTempoField;
    JCheckBox checkOptionB;
    JButton pauseButton;
    private JLabel nextStartLabel;
    private JPanel nextStartInfoPanel;
    private JPanel positionPanel;
    JRadioButton equalRadio;
    JSpinner lowSpinnerA;
    JTextField recentTempoField;
    JButton bookmarkButton;
    JSplitPane splitPane;
    JRadioButton justRadio;
    JSpinner bpmSpinner;
    JPanel semitonesPanel;
    JSpinner durationSpinner;
    JLabel semitonesValueLabel;
    JButton applyButton;
    JCheckBox checkUndo;
    JButton applyTransposeButton;
    private JPanel nextStartGridPanel;
    JButton editButton;
    private JPanel memoryPanel;
    private JPanel nextStartPanel;
    private JToolBar memoryToolBar;
    private JLabel errorLabel;
    JTextField focusField;
    JButton nextButton;
    JButton prevButton;
    JButton backButton;
    private JPanel tempoPanel;
    JTextField rateField;
    JScrollPane lowerScrollPane;
    JSpinner gainSpinner;
    private JPanel timeSigPanel;
    JTextField gainField;
    private JPanel topPanel;
    JButton chooseButton;
    private JPanel tracksPanel;
    private JLabel tracksLabel;
    private JPanel tracksInfoPanel;
    private JPanel transposePanel;
    JButton buttonE;
    JTextField endTurnField;
    JTextField afterTurnField;
    JTextField chorusField;
    JSpinner chorusSpinner;
    JTextField conductingTurnField;
    JButton beginButton;
    private JToolBar beginToolBar;
    int pendingMode=0;
    SourceFile pendingSong;
    boolean pendingFlagA;
    boolean autoScroll;
    public Runnable updateTask=new MidiCommandTask(this);
    boolean hasPendingRefresh=false;
    boolean autoScroll2=true;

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

    LordeNor(String[] args)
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
        new AppUtil();
        icons=new ImageIcon[23];
        // Icon 10 is loaded before the others because the placeholder frame needs it at once.
        icons[10]=loadIcon("Icons/LordeNor16.png");
        dummy1.setIconImage(icons[10].getImage());
        dummy1.setTitle("LordeNor Start");
        dummy1.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        AppUtil.placeWindow(dummy1,new Dimension(400,200),AppUtil.getUsableBounds(dummy1));
        dummy1.setExtendedState(Frame.ICONIFIED);
        dummy1.setVisible(true);
        KeyboardFocusManager buh;
        // The receiver checker is created before the remaining icons and settings, and before the
        // player that uses it below.
        checker=new MidiRouter(this);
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
        accentColor=AppUtil.getColor(0);
        Arrays.fill(isDown,false);
        String configDesc=null;
        // An argument starting with "/I" (either case) names the configuration directory. Any
        // other argument is taken as a file to open.
        for(String arg:args)
        {
            if(arg.toUpperCase().startsWith("/I"))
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
                // Queued as a load request (mode 1), which runs once the window is up.
                pendingSong=new SourceFile(arg);
                pendingMode=1;
                SwingUtilities.invokeLater(updateTask);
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
            settings=new MidiConfig(language);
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
            AppUtil.bundle=ResourceBundle.getBundle("lordenor/properties2",new Locale(settings.name));
        }
        catch(Throwable t) {
            AppUtil.bundle=ResourceBundle.getBundle("lordenor/properties2");
        }
        cond.intervalLabels=new String[12];
        // The player must exist before the MIDI devices are configured, because refreshReceiver is
        // called on it right after.
        cond.player=new SequenceConductor(cond);
        cond.midiReady=cond.checker.configure(settings.inputDevice,settings.autoScroll,settings.outputDevice);
        cond.player.refreshReceiver(true);
        // Interval names are translated after the bundles are loaded and before the components
        // that show them are built.
        cond.translateIntervals();
        initComponents();
        if(configDesc!=null)
        {
            setStatusMessage(
                AppUtil.localize("Cannot_make_home_directory")+" "+configDesc);
        }
        else if(configMissing)setStatusMessage(
            AppUtil.localize("No_configuration_file_found."));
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
        HelpBrowser.open(settings.name,settings.viewSize,settings.panelHeight);
        initFromSettings();
        KeyDispatcher.lordeNor=this;
        cond.addWindowListener(new WindowActivationListener(cond));
        (buh=KeyboardFocusManager.getCurrentKeyboardFocusManager()).addKeyEventDispatcher(AppUtil.settings);
        cond.setTitle(AppUtil.getTitle());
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
        // bookmark once, then resets all tick markers: -1 for most, -2 for labelValue and playEnd.
        playing=true;
        startBookmarked=false;
        // Pending transpose input is committed before playback starts, so it applies to this run.
        commitTransposeEdit();
        bandCount=defaultPitch;
        lastTickA=lastTickB=loopStart=loopStartFraction=rangeEnd=-1;
        labelValue=playEnd=-2;
        timeSigNumerator=loopEnd=rangeLength=-1;
        player.startAt(clock);
        // updateControls clears the position fields, so it runs before they are filled below.
        updateControls();
        // playing is checked again after startAt; the position fields are filled only while it is
        // still set.
        if(playing)
        {
            refreshView(p);
            previewSelection.absoluteTick=clock;
            if(previewSelection.fromTick(false))
            {
                // Positions are shown counting from 1. Turn 0 shows as an empty field, e.g. turn
                // 1 shows "2".
                beatField.setText(String.valueOf(1+previewSelection.barNumber));
                chorusField.setText(previewSelection.turn==0?"":String.valueOf(1+previewSelection.turn));
                displayField.setText(String.valueOf(1+previewSelection.runningBar));
                nowBeatField.setText(String.valueOf(1+previewSelection.step));
                now96thField.setText(String.valueOf(1+previewSelection.subStep));
                afterBarField.setText(String.valueOf(1+previewSelection.barNumber));
                afterTurnField.setText(previewSelection.turn==0?"":String.valueOf(1+previewSelection.turn));
                afterRunningField.setText(String.valueOf(1+previewSelection.runningBar));
                afterBeatField.setText(String.valueOf(1+previewSelection.step));
                after96thField.setText(String.valueOf(1+previewSelection.subStep));
            }
        }
        // The cue buttons only make sense with a nonzero rememberedMax.
        boolean zoomed=session.rememberedMax!=0;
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
        if(!startBookmarked)addBookmark(player.getStartTick());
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
            focusField.setText(AppUtil.localize("No_MIDI-Out"));
            focusField.setBackground(AppUtil.getColor(3));
        }
        else if(currentFile==null)
        {
            focusField.setText(AppUtil.localize("No_file"));
            focusField.setBackground(AppUtil.getColor(3));
        }
        else if(playing)
        {
            focusField.setText(AppUtil.localize("Started"));
            focusField.setBackground(AppUtil.getColor(4));
            conductingBarField.setBackground(AppUtil.getColor(5));
            conductingTurnField.setBackground(AppUtil.getColor(5));
            conductingRunningField.setBackground(AppUtil.getColor(5));
            conductingBeatField.setBackground(AppUtil.getColor(5));
            conducting96thField.setBackground(AppUtil.getColor(5));
            labelField.setBackground(AppUtil.getColor(5));
        }
        else
        {
            focusField.setText(AppUtil.localize("Stopped"));
            focusField.setBackground(AppUtil.getColor(2));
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
        recentTempoField.setText("");
        semitonesValueLabel.setText("");
        octavesValueLabel.setText("");
        intervalLabel.setText("");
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
        spinnerA.setEnabled(currentFile!=null);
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
            buttonE.setEnabled(false);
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
        buttonA.setEnabled(currentFile!=null&&(session.entries.length>0));
        buttonB.setEnabled(currentFile!=null&&(session.entries.length>0));
        addButton.setEnabled(currentFile!=null&&(nextStartLabel.getText().length()==0));
        boolean fileLoaded=currentFile!=null;
        boolean zoomed=fileLoaded&&session.rememberedMax!=0;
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
        // endTick is used when fromTick finds nothing.
        if((currentTick=player.getPlayTick())==0)return 0;
        primaryTable.absoluteTick=currentTick;
        return primaryTable.fromTick(true)?primaryTable.absoluteTick:endTick;
    }
    /**
     * Führe eine schon übersetzte Programmsteuer-Operation aus
     *
     * @return true, wenn Quell-Nachricht verbraucht
     */
    boolean handleCommand(int command,int value,long time)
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
            midiReady=checker.configure(settings.inputDevice,settings.autoScroll,settings.outputDevice);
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
        // The tick is snapped back before it is shown. All values count from 1 and turn 0 is left
        // empty.
        primaryTable.absoluteTick=tick;
        primaryTable.fromTick(false);
        barField.setText(String.valueOf(1+primaryTable.barNumber));
        runningField.setText((primaryTable.turn==0)?"":String.valueOf(1+primaryTable.turn));
        nextField.setText(String.valueOf(1+primaryTable.runningBar));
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
        Action n=conductor.handleKeyEvent(ke);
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
        if(cond.activePopup==cond.popupA)markers=cond.sortedMarkers;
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
            // popup components are in the same order as markers. While no item is selected yet the
            // path ends at the popup itself, and the search covers all items.
            MenuElement mi=ems[ems.length-1];
            for(index=0;(index<markers.length)&&!mi.equals((JMenuItem)cond.activePopup.getComponent(index));index++)
            {}
            // If the current item already matches a search text of two or more characters, it
            // stays selected.
            if((cond.searchText.length()>1)&&(index<markers.length)&&markers[index].text.toUpperCase().startsWith(cond.searchText))return true;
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

	private boolean selectMatchingProgram(Marker[] markers, int startIndex, int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			Marker marker = markers[i];
			// search is compared against upper-cased marker text, so it must be upper case
			// already. The item index i must match the order of the active menu.
			if (marker.text.toUpperCase().startsWith(searchText)) {
				MenuSelectionManager mng = MenuSelectionManager.defaultManager();
				MenuElement[] path = mng.getSelectedPath();
				// A path that ends at the popup gets the item added, not put in its place.
				if (path[path.length - 1] == activePopup) path = Arrays.copyOf(path, path.length + 1);
				path[path.length - 1] = (JMenuItem) activePopup.getComponent(i);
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

		if (playing && KeyDispatcher.keyDialog==null && KeyDispatcher.keyHandler==null && calibrationDialog==null) {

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
				switch (action.type) {
				case 0:
				case 5:
				case 6:
					// Actions of kind 0, 5 and 6 are sent straight to the player on the receiving
					// thread, keeping their timestamp, and never reach the event-dispatch thread.
					player.playTo(action.type,action.value,time);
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

	Action parseMidiMessage(byte[] message) {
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
		focusedSpinner = null;
		if (currentFile != null && suppressCount <= 0) {
			// Spinners are 1-based and the cursor is 0-based, hence the -1 here and the +1 in
			// applySelection.
			primaryTable.runningBar = ((Integer) barSpinner.getValue()).intValue() - 1;	//小節
			primaryTable.step = ((Integer) beatSpinner.getValue()).intValue() - 1;	//拍
			primaryTable.subStep = 0;
			// If the bar and beat do not map to a valid position, the selection falls back to the
			// last valid clock.
			if (!primaryTable.fromRunningBar(updateDisplay)) {
				return resetSelection();
			} else {
				applySelection(primaryTable);
				return true;
			}
		} else {
			return false;
		}
	}

	final boolean selectFromTrackSpinners() {
		focusedSpinner = null;
		if (currentFile != null && suppressCount <= 0) {
			primaryTable.barNumber = ((Integer) spinnerA.getValue()).intValue() - 1;
			primaryTable.turn = ((Integer) chorusSpinner.getValue()).intValue() - 1;
			primaryTable.step = ((Integer) beatSpinner.getValue()).intValue() - 1;	//拍
			primaryTable.subStep = 0;
			if (!primaryTable.fromBarNumber()) {
				return resetSelection();
			} else {
				applySelection(primaryTable);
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
		primaryTable.absoluteTick = clock;
		primaryTable.fromTick(true);
		applySelection(primaryTable);
		return false;
	}

	//-------------------------------------------●タイムバー上のクリック処理
	//
	//---------------------------------------------------------------------------

	public final void handleSelectionClick(long tickPos, MouseEvent mouseEvent) {
		try {
			primaryTable.absoluteTick = tickPos;
			if (!primaryTable.fromTick(true)) {
				return;
			} else {
				int button = mouseEvent.getButton();
				if (button != MouseEvent.BUTTON1) {
					addBookmark(tickPos);
				} else {
					applySelection(primaryTable);
					if (mouseEvent.getClickCount() != 2) {
						return;
					} else {
						setStatusMessage(null);
						if (!midiReady || currentFile == null) {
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

	void applySelection(BarBeatCursor cursor) {
		// Setting the spinners fires their change listeners; the counter keeps those listeners
		// from feeding the values back into a new selection.
		suppressCount++;
		clock = cursor.absoluteTick;
		barSpinner.setValue(cursor.runningBar + 1);	//小節
		beatSpinner.setValue(cursor.step + 1);	//拍
		spinnerA.setValue(cursor.barNumber + 1);
		chorusSpinner.setValue(cursor.turn + 1);
		String label = session.labelAt(cursor.absoluteTick);
		nextStartLabel.setText(label);
		updateNavigationButtons(pageIndex);
		beginButton.setEnabled(clock != 0L);
		addBookmarkButton.setEnabled(playing || currentFile != null && clock != getSnappedTick());
		addButton.setEnabled(label.length() == 0);
		suppressCount--;
	}	

	// Spinnerの値を確定するだけの処理 コミット
	final void commitSpinnerEdit() {
		try {
			if (focusedSpinner == barSpinner) {
				barSpinner.commitEdit();
			} else if (focusedSpinner == beatSpinner) {
				beatSpinner.commitEdit();
			} else if (focusedSpinner == spinnerA) {
				spinnerA.commitEdit();
			} else if (focusedSpinner == chorusSpinner) {
				chorusSpinner.commitEdit();
			}
		} catch (Exception ignored) {
		}
	}


	// Spinnerの値を確定するだけの処理 コミット
	public final void commitTransposeEdit() {
		try {
			if (focusedSpinner == octaveSpinner) {
				octaveSpinner.commitEdit();
			} else if (focusedSpinner == durationSpinner) {
				durationSpinner.commitEdit();
			}
		} catch (Exception ignored) {
		}
	}

	//-------------------------------------------●選択位置を小節単位で移動
	//
	//---------------------------------------------------------------------------

	private void stepSelection(int delta) {
		primaryTable.runningBar = ((Integer) barSpinner.getValue()).intValue() - 1 + delta;	//小節
		primaryTable.step = ((Integer) beatSpinner.getValue()).intValue() - 1;	//拍
		primaryTable.subStep = 0;
		if (!primaryTable.fromRunningBar(false)) {
			return;
		}
		applySelection(primaryTable);
	}	



	void updateNavigationButtons(int offset) {
		int bar = ((Integer) barSpinner.getValue()).intValue() - 1, // 小節
			step = ((Integer) beatSpinner.getValue()).intValue() - 1; // 拍

		boolean hasB, hasA, hasP;

		// Paging back by offset bars is possible only when at least offset bars precede the
		// current one.
		hasB = offset > 0 && offset <= bar;

		primaryTable.runningBar = bar + offset;
		primaryTable.step = step;
		primaryTable.subStep = 0;
		// An offset of 0 disables forward paging outright, without asking the cursor.
		hasA = offset == 0 ? false : primaryTable.fromRunningBar(false);

		primaryTable.runningBar = bar + offset - 1 ;
		primaryTable.step = step;
		primaryTable.subStep = 0;
		// Overlapped paging moves offset-1 bars, so it needs an offset of at least 2.
		hasP = offset > 1 && primaryTable.fromRunningBar(false);

		backButton.setEnabled(hasB);
		browseButton.setEnabled(hasP);
		behindButton.setEnabled(hasA);
		pageIndex = offset;
	}	


	final void rebuildProgramMenus() {
		resetSelection();
		popupA = new JPopupMenu();
		sortedMarkers = (Marker[]) session.entries.clone();
		Arrays.sort(sortedMarkers, Song.nameOrder);
		fillProgramMenu(popupA, sortedMarkers);
		popupB = new JPopupMenu();
		fillProgramMenu(popupB, session.entries);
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
		contextMenu = new JPopupMenu();
		bookmarks.rewind();

		long toket;
		// A negative value from next() marks the end of the bookmarks.
		while ((toket = bookmarks.next()) >= 0L) {
			String bookmarkText = describeHandle(toket);
			String description = session.labelAt(toket);
			// Labels longer than 20 characters are cut to 18 plus "...".
			if (description.length() > 20) {
				bookmarkText = bookmarkText + " (" + description.substring(0, 18) + "...)";
			} else if (description.length() > 0) {
				bookmarkText = bookmarkText + " (" + description + ")";
			}
			JMenuItem menuItem = new JMenuItem(bookmarkText);
			menuItem.setActionCommand(String.valueOf(toket));
			menuItem.addActionListener(new TrackIdActionListener(this));
			contextMenu.add(menuItem);
		}
		bookmarkButton.setEnabled(bookmarks.hasNext());
	}	

	/**
	 * This moves primaryTable, so callers that rely on its position must re-sync it afterwards.
	 */
	private String describeHandle(long handle) {
		primaryTable.absoluteTick = handle;
		primaryTable.fromTick(true);
		return String.valueOf(primaryTable.barNumber + 1) + " " + String.valueOf(primaryTable.turn + 1) + " " + String.valueOf(primaryTable.runningBar + 1) + " " + String.valueOf(primaryTable.step + 1);
	}



	//-------------------------------------------●コントロールの値から移調量を設定（半音単位）
	//
	//---------------------------------------------------------------------------

	private boolean applyTransposeFromControls(boolean resetIfNone) {
		if (suppressCount != 0) {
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
		focusedSpinner = null;
		setStatusMessage(null);
		// Out-of-range values keep the previous transpose instead of being clamped.
		if (offset < -126 || offset > 126) {
			offset = defaultPitch;
		}
		defaultPitch = offset;
		boolean canEdit = playing && defaultPitch != bandCount;
		nowButton.setEnabled(canEdit);
		applyTransposeButton.setEnabled(canEdit);
		suppressCount++;
		durationSpinner.setValue(offset);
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
		suppressCount--;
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
		// An optionSetKind of 2 means song-specific options, 1 means a named preset looked up
		// by optionSetName, and any other value, or a preset that is not found, falls back to the global
		// settings (index -1).
		if (this.session.optionSetKind == 2) {
			this.conductor = this.session.options;
			this.conductorIndex = -2;
		} else if (this.session.optionSetKind == 1) {


			int i = 0;
			for (i = 0; i < settings.presetNames.length; i++) {
				if (this.session.optionSetName.equals(settings.presetNames[i])) {
					this.conductor = settings.presets[i];
					this.conductorIndex = i;
					break;
				}
			}

			if (this.conductor == null) {
				setStatusMessage(AppUtil.localize("Conducting_options_not_found@_") + this.session.optionSetName);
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

	boolean loadMidiFile(SourceFile songFile, boolean initializeConfig) {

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
		titleField.setText(songPath);

		int i;
		// Moves the path to the front of the recent list without duplicates; the list is trimmed
		// later in rebuildRecentMenu.
		for (i = 0; i < history.size(); i++) {
			if (((String) history.get(i)).equals(songPath)) {
				history.remove(i);
				break;
			}
		}

		history.add(0, songPath); 

		rebuildRecentMenu();
		setTitle(AppUtil.getTitle() + " - " + currentFile.getName());

		processSequence(origin, trackMerger);

		loadSongData();

		setCursor(cursor);	//待ち時間マーク解除

		return true;
	}

	final void rebuildRecentMenu() {
		while (history.size() > settings.spacing) {
			history.remove(history.size() - 1);
		}
		reopenMenu.setEnabled(history.size() > 0);
		reopenMenu.removeAll();

		for (int i = 0; i < history.size(); i++) {
			JMenuItem recentItem;
			SourceFile sourceFile = new SourceFile((String) history.get(i));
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
			// history changes order.
			recentItem.setActionCommand(String.valueOf(i));
			recentItem.addActionListener(new RecentFileActionListener(this));
			reopenMenu.add(recentItem);
		}
	}


	private void loadSongData() {
		session = new Song(currentFile.getPath());
		chordTypes = Song.computeSegments(session.barsBefore(timeline.barCount));
		primaryTable = new BarBeatCursor(timeline, chordTypes);
		previewSelection = new BarBeatCursor(timeline, chordTypes);
		int clstrCount = 0;
		SongTrack[] tracks = session.tracks;

		for (int i = 0, tracksLength = tracks.length; i < tracksLength; i++) {

			int g;
			ChannelInfo cf;
			if (0 < trackStates.length && (g = controlIndex[0][0]) >= 0) {
				cf = this.tracks[g];
				cf.play = false;
				cf.nnote = false;
				cf.show = false;
				cf.group = null;
				cf.drum = false;
				cf.transpose = false;
				cf.priority = 0;
				cf.subPriority = 0;
				if (!cf.play) {
					clstrCount++;
				}
			}
		}


		for (ChannelInfo ch : this.tracks) {
			ch.shade = ChannelInfo.brighten(ch.color);
		}


		updateMuteState(clstrCount);
		settings.useAntialias = session.secondsScale;
		settings.minZoom = session.secondsPer1000Pixels;
		settings.maxZoom = session.quartersPer1000Pixels;
		settings.lineWidth = session.textsShown;
		suppressCount++;

		bpmSpinner.setValue(session.secondsPer1000Pixels);
		lowSpinnerA.setValue(session.quartersPer1000Pixels);
		justRadio.setSelected(session.secondsScale);
		equalRadio.setSelected(!session.secondsScale);
		checkOptionA.setSelected((session.textsShown & 1) != 0);
		checkOptionB.setSelected((session.textsShown & 2) != 0);


		suppressCount--;
		SourceFile parent = new SourceFile(session.sequel);
		applyButton.setEnabled(parent.isValid());

		bookmarks = new LimitedList(session.rememberedMax);

		// Saved bookmarks are added from last to first, and only those that map to a valid
		// position are kept.
		for (int i = session.ticks.length - 1; i >= 0; i--) {
			primaryTable.absoluteTick = session.ticks[i];
			if (primaryTable.fromTick(true)) {
				addBookmark(primaryTable.absoluteTick);
			}
		}

		rebuildBookmarkMenu();
		rebuildProgramMenus();
		player.loadSettings();
		lastSaveTime = 0L;
		offsetTick = 0L;
		mixer=new MidiPlayer(sequence,endTick,controlIndex,controlCount);

		loadSound(true);
		resolveConductor();
		applyChannelSettings();
		if (session.restoreStart) {
			Song song = session; // unused reference
		}

		clock = 0L;

		primaryTable.absoluteTick = clock;
		if (!primaryTable.fromTick(true)) {
			// If tick 0 cannot be selected, the retry after reset keeps clock and cursor
			// consistent.
			primaryTable.absoluteTick = clock = 0L;
			primaryTable.fromTick(true);
		}

		applySelection(primaryTable);
		if (session.restoreTransposition) {
			Song song = session;
		}
		setTranspose(0);
		showPosition(endTick, endBarField, endTurnField, endRunningField, endBeatField, end96thField);
		midiReady = checker.configure(settings.inputDevice, settings.autoScroll, settings.outputDevice);

		player.startAudio(true);
		// The divider location is capped at 100 before it is applied.
		if (session.dividerLocation > 100) {
			session.dividerLocation = 100;
		}
		splitPane.setDividerLocation(session.dividerLocation);

		syncScrollPosition();
		autoScroll2 = true;

		if (midiReady) {
			start(true,true);
		} else {
			refreshView(true);
			System.gc();
		}
	}

	final void applyChannelSettings() {
		player.setStartOffset(session.ownWait ? session.waitPercent : settings.scaleX);
		player.setDelay(session.ownNextNoteMinimum ? session.nextNoteMinimum : settings.scaleY);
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

		startTick = seqAfter.getResolution();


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

		trackStates = new MidiTrackInfo[seqCurrent.length];

		timeline = new MeterMap(startTick,endTick);

		ChannelInfo.initChannels();
		Track trk = seqCurrent[0];
		for (int iT = 0; iT < seqCurrent.length; iT++) {
			int j2;
			Track t = seqCurrent[iT];
			MidiTrackInfo trackState = trackStates[iT] = new MidiTrackInfo(iT);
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
						long len = (tokenLength * startTick << 2) / p;	//●1小節のティック数

						long eventPos = event.getTick();
		
						// Time signatures at or after the last event tick are ignored, so the
						// meter map never holds a bar that starts past the end of the song.
						if (eventPos < endTick) {
							// The track holding the last accepted time signature is the one whose
							// meter events build the bar index below.
							trk = t;
							timeline.segmentMap.put(eventPos, new Segment(timeline, eventPos, len, (int) tokenLength));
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
						ek.storeData(programs);
					}
					int channel = status & 15;
					int code = programs[channel];

					MidiTrackInfo trackStateValue = trackState;

					trackStateValue.channels[channel].noteCount++;
					if (code >= 0 && code < 129) {
						trackStateValue.channels[channel].counts[code]++;
					}
				}
			}
		}
		timeline.buildIndex(trk);

		MidiTrackInfo[] states = trackStates;
		int stateCount = states.length;
		for (int l1 = 0; l1 < stateCount; l1++) {
			MidiTrackInfo trackState = states[l1];
			trackState.describe();
		}

		Vector<ChannelInfo> trl = new Vector<ChannelInfo>();
		MidiTrackInfo[] stateCopy = trackStates;
		int k1 = stateCopy.length;
		for (int l1 = 0; l1 < k1; l1++) {

			MidiTrackInfo trackState = stateCopy[l1];

			ChannelInfo[] copy2 = trackState.channels;
			int i2 = copy2.length;
			for (int g2 = 0; g2 < i2; g2++) {
				ChannelInfo channel = copy2[g2];

				// Only channels that played at least one note-on get a slot in tracks, so
				// controlIndex stays -1 for silent channels.
				if (channel.noteCount > 0) {
					trl.add(channel);
				}
			}
		}

		controlCount = trl.size();

		tracks = trl.toArray(new ChannelInfo[controlCount]);

		controlIndex = new int[trackStates.length][16];

		for (int i2 = 0; i2 < trackStates.length; i2++) {
			for (int g2 = 0; g2 < 16; g2++) {
				controlIndex[i2][g2] = -1;	//　初期値 -1
			}

		}

		for (int l1 = 0; l1 < controlCount; l1++) {
			ChannelInfo cp = tracks[l1];

			// The track and channel fields give the track and channel this entry came from, and
			// this is the reverse lookup into tracks.
			controlIndex[cp.track][cp.channel] = l1;
		}



		// Lyrics count as space-separated only when more than one in twenty end in a space.
		// Example: 100 lyrics need at least 6 trailing spaces.
		spaceSeparatedLyrics = spaceCount > 0 && spaceCount > lyricCount / 20;
		sequence = seqAfter;


	}

	private static void showFullVersionOnly(Component whichFrame) {
		JOptionPane.showMessageDialog(whichFrame, AppUtil.localize("This_function_is_available_in_the_full_version_only"),
				"LordeNor", JOptionPane.INFORMATION_MESSAGE);
	}

	private void loadSound(boolean after_transposing) {
		Cursor originalCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Throwable t;
		// Checkpoint spacing grows with the event count and session.loadingSpeed, and is never below 1. For
		// example, 50000 events with a loadingSpeed of 40 give 1 + 50000*40/100/100 = 201.
		int interval = 1 + (eventCount * session.loadingSpeed / 100/100);
		boolean boo = false;
		// on failure retry with a smaller interval, down to 1
		while (!boo) try {
			mixer.buildCheckpoints(interval, after_transposing ? player.getTimeMap() : null);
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
		tracksInfoPanel.setBackground(completely ? accentColor : AppUtil.getColor(11));
		tracksLabel.setText(completely ? "" : Integer.toString(numMuted) + AppUtil.localize("_muted"));
		buttonE.setEnabled(!completely);
	}

	final void translateIntervals() {
		for (int i = 0; i < 12; i++) intervalLabels[i] = AppUtil.localize(intervalNames[i]);
		if (settings.snapToGrid) settings.initGroups();
	}

	final void loadSettingsToControls() {
		// suppressCount stays raised while controls are set programmatically, so listeners that
		// check it do not treat these changes as user edits. The increment and decrement must stay
		// paired.
		suppressCount++;
		divisionSpinner.setValue(settings.divisions);
		gainSpinner.setValue(settings.fontSizeAlt);
		checkPlay.setSelected(settings.active);
		checkUndo.setSelected(settings.drawing);
		checkSyncA.setSelected(settings.dirty);
		bpmSpinner.setValue(settings.minZoom);
		lowSpinnerA.setValue(settings.maxZoom);
		justRadio.setSelected(settings.useAntialias);
		equalRadio.setSelected(!settings.useAntialias);
		// lineWidth is used as a bit set here: bit 1 drives the first line flag and bit 2 drives
		// the second.
		checkOptionA.setSelected((settings.lineWidth & 1) != 0);
		checkOptionB.setSelected((settings.lineWidth & 2) != 0);
		checkFollow.setSelected(settings.showLabels);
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
		scrollPane.getVerticalScrollBar().addMouseListener(new MouseReleaseListener(this));
		scrollPane.addMouseListener(new MouseClickListener(this));

		positionScrollBar.setMinimum(0);
		positionScrollBar.addAdjustmentListener(new ScrollListener(this));
		// With no file open, the time scroll bar is collapsed to zero width but keeps its height.
		if (currentFile == null) positionScrollBar.setBounds(0, 0, 0, positionScrollBar.getHeight());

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
		option.setText(AppUtil.localize("Include_the_frame"));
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
		directionCombo.addItem(icons[7]);
		directionCombo.addItem(icons[22]);
		directionCombo.addItem(icons[6]);
		suppressCount--;

		// Both zoom spinners use an unbounded double model that starts at 20 with a step of 5. The
		// double type must match the values written back from settings.
		bpmSpinner.setModel(new SpinnerNumberModel( (double) 20, null, null, (double) 5));
		lowSpinnerA.setModel(new SpinnerNumberModel( (double) 20, null, null, (double) 5));

		((javax.swing.JSpinner.NumberEditor) durationSpinner.getEditor()).getTextField().setColumns(4);
		((javax.swing.JSpinner.NumberEditor) octaveSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) divisionSpinner.getEditor()).getTextField().setColumns(2);
		((javax.swing.JSpinner.NumberEditor) bpmSpinner.getEditor()).getTextField().setColumns(6);
		((javax.swing.JSpinner.NumberEditor) spinnerA.getEditor()).getTextField().setColumns(7);
		((javax.swing.JSpinner.NumberEditor) chorusSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) barSpinner.getEditor()).getTextField().setColumns(6);
		((javax.swing.JSpinner.NumberEditor) beatSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) changeBarsSpinner.getEditor()).getTextField().setColumns(3);
		attachSpinnerListener(barSpinner);
		attachSpinnerListener(spinnerA);
		attachSpinnerListener(beatSpinner);
		attachSpinnerListener(chorusSpinner);
		attachSpinnerListener(octaveSpinner);
		attachSpinnerListener(durationSpinner);
		((javax.swing.JSpinner.DefaultEditor) changeBarsSpinner.getEditor()).getTextField().addKeyListener(new SpinnerTextListener(this));

		beatField.setBackground(accentColor);
		chorusField.setBackground(accentColor);
		displayField.setBackground(accentColor);
		nowBeatField.setBackground(accentColor);
		now96thField.setBackground(accentColor);

		afterBarField.setBackground(accentColor);
		afterTurnField.setBackground(accentColor);
		afterRunningField.setBackground(accentColor);
		afterBeatField.setBackground(accentColor);
		after96thField.setBackground(accentColor);

		endBarField.setBackground(accentColor);
		endTurnField.setBackground(accentColor);
		endRunningField.setBackground(accentColor);
		endBeatField.setBackground(accentColor);
		end96thField.setBackground(accentColor);

		rateField.setBackground(accentColor);

		originalTempoField.setBackground(accentColor);

		recentTempoField.setBackground(accentColor);

		gainField.setBackground(accentColor);

		nextStartInfoPanel.setBackground(accentColor);

		logoLabel.setIcon(icons[10]);
		editButton.setIcon(icons[18]);
		nextButton.setIcon(icons[19]);
		pauseButton.setIcon(icons[14]);
		prevButton.setIcon(icons[20]);

		cueTopButton.setIcon(icons[15]);
		cueSideButton.setIcon(icons[15]);
		beginButton.setIcon(icons[3]);
		addBookmarkButton.setIcon(icons[9]);
		bookmarkButton.setIcon(icons[16]);

		buttonA.setIcon(icons[12]);
		buttonB.setIcon(icons[13]);

		backButton.setIcon(icons[2]);
		browseButton.setIcon(icons[8]);

		behindButton.setIcon(icons[1]);
		addButton.setIcon(icons[11]);

		buttonE.setIcon(icons[21]);

		chooseButton.setIcon(icons[4]);
		applyButton.setIcon(icons[17]);

		applyFonts(channelCounts, channelEnabled, false);

		contentPanel.setLayout(null);

		scrollPane.setOpaque(true);
		lowerScrollPane.setOpaque(true);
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
		String currentFont = focusField.getFont().getName();
		@SuppressWarnings("unused")
		int defaultSize = focusField.getSize().height;
		@SuppressWarnings("unused")
		int height = focusField.getFontMetrics(focusField.getFont()).getHeight();
		// Rows 0 to 3 each get a width of 7, 3, 7, 4 and 4 digit-widths across their five columns.
		// This keeps the columns of different rows aligned only when their fonts are the same
		// size.
		Font annoFont = new Font(currentFont, results[1] ? Font.BOLD : Font.PLAIN, sizes[1]);
		sizeFieldFont(conductingBarField, annoFont, 7);
		sizeFieldFont(conductingTurnField, annoFont, 3);
		sizeFieldFont(conductingRunningField, annoFont, 7);
		sizeFieldFont(conductingBeatField, annoFont, 4);
		sizeFieldFont(conducting96thField, annoFont, 4);

		Font bigFont = new Font(currentFont, results[0] ? Font.BOLD : Font.PLAIN, sizes[0]);
		sizeFieldFont(beatField, bigFont, 7);
		sizeFieldFont(chorusField, bigFont, 3);
		sizeFieldFont(displayField, bigFont, 7);
		sizeFieldFont(nowBeatField, bigFont, 4);
		sizeFieldFont(now96thField, bigFont, 4);

		Font seriousFont = new Font(currentFont, results[2] ? Font.BOLD : Font.PLAIN, sizes[2]);
		sizeFieldFont(afterBarField, seriousFont, 7);
		sizeFieldFont(afterTurnField, seriousFont, 3);
		sizeFieldFont(afterRunningField, seriousFont, 7);
		sizeFieldFont(afterBeatField, seriousFont, 4);
		sizeFieldFont(after96thField, seriousFont, 4);

		Font smallFont = new Font(currentFont, results[3] ? Font.BOLD : Font.PLAIN, sizes[3]);
		sizeFieldFont(endBarField, smallFont, 7);
		sizeFieldFont(endTurnField, smallFont, 3);
		sizeFieldFont(endRunningField, smallFont, 7);
		sizeFieldFont(endBeatField, smallFont, 4);
		sizeFieldFont(end96thField, smallFont, 4);

		Font veryFont = new Font(currentFont, results[4] ? Font.BOLD : Font.PLAIN, sizes[4]);
		sizeFieldFont(labelField, veryFont, 4);

		Font timeFont = new Font(currentFont, results[6] ? Font.BOLD : Font.PLAIN, sizes[6]);
		sizeFieldFont(rateField, timeFont, 6);

		Font dfont = new Font(currentFont, results[7] ? Font.BOLD : Font.PLAIN, sizes[7]);
		sizeFieldFont(originalTempoField, dfont, 6);

		Font rightFont = new Font(currentFont, results[8] ? Font.BOLD : Font.PLAIN, sizes[8]);
		sizeFieldFont(recentTempoField, rightFont, 6);

		Font ownFont = new Font(currentFont, results[5] ? Font.BOLD : Font.PLAIN, sizes[5]);
		sizeFieldFont(gainField, ownFont, 6);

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

		int topContent = contentPanel.getHeight() - insets.top - insets.bottom;
		int labelHeight = settings.showLabels ? positionScrollBar.getHeight() : 0;

		int topViewport = lastSelection.topView.getHeight() + labelHeight;

		int bottomViewport = lowerScrollPane.getHeight() - insets.top - insets.bottom;
		int bottomContent = lastSelection.bottomView.getHeight();
		// available is the space that the split pane's top and bottom areas have together, and
		// required is what both views would need in full. When it does not fit, the top panel gets
		// only a minimum size.
		int available = topContent + bottomViewport,
				required = topViewport + bottomContent;
		setSizeConstraints(lowerScrollPane, bottomContent, 4);
		setSizeConstraints(scrollPane, topViewport, 6);
		int topUsed;
		// The top area takes whatever the bottom content leaves over, clamped to 0 so a tall
		// bottom view cannot make it negative.
		if ((topUsed = available - bottomContent) < 0) topUsed = 0;
		if (available >= required) {
			setSizeConstraints(contentPanel, topUsed, 3);
			setSizeConstraints(lowerScrollPane, bottomContent, 2);
		} else {
			setSizeConstraints(contentPanel, topUsed, 1);
			if (bottomViewport > bottomContent) bottomViewport = bottomContent;
			setSizeConstraints(lowerScrollPane, bottomViewport, 2);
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
		int dgmax = contentPanel.getHeight() - (insets.top + insets.bottom);
		if (settings.showLabels) dgmax -= positionScrollBar.getHeight();

		if (lastSelection != null) {
			int visible = lastSelection.topView.getHeight();
			// The top scroll area is never made taller than the view it shows.
			if (dgmax > visible) dgmax = visible;
		}

		suppressCount++;
		scrollPane.setBounds(0, 0, lowerScrollPane.getWidth(), (dgmax + (insets.top + insets.bottom)));
		if (settings.showLabels) {
			// The scroll bar is placed directly under the top viewport, and its width follows
			// cursorBar. While cursorBar is still -1, the width is one less than the left inset.
			positionScrollBar.setBounds(0, dgmax + (insets.top + insets.bottom), insets.left+cursorBar, positionScrollBar.getHeight());
			positionScrollBar.revalidate();
		} else positionScrollBar.setBounds(0, 0, 0, positionScrollBar.getHeight());
		syncScrollPosition();
		scrollPane.revalidate();
		suppressCount--;
	}

	final Insets getViewportInsets() {
		// getInsets gives back a fresh Insets object, so adding the viewport border here does not
		// change the component's own insets.
		Insets insets = scrollPane.getInsets();
		Border videoborder;
		if ((videoborder = scrollPane.getViewportBorder()) != null) {
			Insets border = scrollPane.getViewportBorder().getBorderInsets(scrollPane);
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

		AppUtil.placeWindow(this, optimalSize, AppUtil.getUsableBounds(this));
	}


	final void repackKeepText() {
		// The variable text and status label are blanked during pack so their current contents do
		// not widen the packed window. They are restored right after.
		String oldText = titleField.getText(), oldStatus = nextStartLabel.getText();
		titleField.setText(""); nextStartLabel.setText("");
		pack();
		titleField.setText(oldText); nextStartLabel.setText(oldStatus);
	}
	public final void setStatusMessage(String msg) {
		if (msg != null) {
			errorLabel.setText(msg);
			dirtyFlag = true;
		} else if (suppressCount != 0) {
			return;
		} else if (dirtyFlag) {
			errorLabel.setText(" ");
			dirtyFlag = false;
		}
	}

	/**
	 * Exit the Application
	 */
	final void exitApp() {
		// Playback is stopped before the settings are dropped and the VM exits.
		if (playing) stop();
		settings = null;
		System.exit(0);
	}

	public static long toUnsignedLong(byte x) {
	    // The mask gives the byte's unsigned value, so -1 becomes 255 rather than -1L.
	    return ((long)x) & 0xffL;
	}

    /**
     * Builds the window's components, layouts and menus.
     */
    final void initComponents() {
        // Every component is created before any layout work, so the wiring below can refer to any
        // field regardless of the order in which panels are assembled.
        mainPanel = new JPanel();
        topSeparator = new JSeparator();
        topPanel = new JPanel();
        playbackToolBar = new JToolBar();
        editButton = new JButton();
        pauseButton = new JButton();
        nextButton = new JButton();
        prevButton = new JButton();
        applyButton = new JButton();
        focusField = new JTextField();
        topSpacer = new JPanel();
        extraToolBar = new JToolBar();
        titleField = new JTextField();
        centerPanel = new JPanel();
        positionPanel = new JPanel();
        nowLabel = new JLabel();
        conductingLabel = new JLabel();
        afterLabel = new JLabel();
        endLabel = new JLabel();
        barNumberLabel = new JLabel();
        turnLabel = new JLabel();
        barRunningLabel = new JLabel();
        beatLabel = new JLabel();
        ninetySixthLabel = new JLabel();
        beatField = new JTextField();
        conductingBarField = new JTextField();
        afterBarField = new JTextField();
        endBarField = new JTextField();
        chorusField = new JTextField();
        conductingTurnField = new JTextField();
        afterTurnField = new JTextField();
        endTurnField = new JTextField();
        displayField = new JTextField();
        conductingRunningField = new JTextField();
        afterRunningField = new JTextField();
        endRunningField = new JTextField();
        nowBeatField = new JTextField();
        conductingBeatField = new JTextField();
        afterBeatField = new JTextField();
        endBeatField = new JTextField();
        now96thField = new JTextField();
        conducting96thField = new JTextField();
        after96thField = new JTextField();
        end96thField = new JTextField();
        labelField = new JTextField();
        cueTopPanel = new JPanel();
        cueTopToolBar = new JToolBar();
        cueTopButton = new JButton();
        cueSidePanel = new JPanel();
        cueSideToolBar = new JToolBar();
        cueSideButton = new JButton();
        cond96Label = new JLabel();
        tempoPanel = new JPanel();
        rateField = new JTextField();
        originalTempoField = new JTextField();
        recentTempoField = new JTextField();
        tempoNowLabel = new JLabel();
        tempoOriginalLabel = new JLabel();
        tempoRecentLabel = new JLabel();
        timeSigPanel = new JPanel();
        timeSigLabel = new JLabel();
        gainField = new JTextField();
        splitPane = new JSplitPane();
        lowerScrollPane = new JScrollPane();
        contentPanel = new JPanel();
        positionScrollBar = new JScrollBar();
        scrollPane = new JScrollPane();
        bottomPanel = new JPanel();
        nextStartPanel = new JPanel();
        nextStartGridPanel = new JPanel();
        nextBarNumberLabel = new JLabel();
        nextTurnLabel = new JLabel();
        nextBarRunningLabel = new JLabel();
        nextBeatLabel = new JLabel();
        spinnerA = new JSpinner();
        chorusSpinner = new JSpinner();
        barSpinner = new JSpinner();
        beatSpinner = new JSpinner();
        nextStartInfoPanel = new JPanel();
        nextStartLabel = new JLabel();
        nextStartSpacerLabel = new JLabel();
        memoryPanel = new JPanel();
        memoryToolBar = new JToolBar();
        bookmarkButton = new JButton();
        buttonA = new JButton();
        buttonB = new JButton();
        changePanel = new JPanel();
        changeLabel = new JLabel();
        changeBarsSpinner = new JSpinner();
        barsLabel = new JLabel();
        relativeToolBar = new JToolBar();
        backButton = new JButton();
        browseButton = new JButton();
        behindButton = new JButton();
        nameToolBar = new JToolBar();
        addButton = new JButton();
        beginToolBar = new JToolBar();
        beginButton = new JButton();
        addBookmarkButton = new JButton();
        changeSpacerLeft = new JPanel();
        changeSpacerRight = new JPanel();
        nextStartSpacer = new JPanel();
        transposePanel = new JPanel();
        transposeNowLabel = new JLabel();
        semitonesLabel = new JLabel();
        octavesLabel = new JLabel();
        intervalCaptionLabel = new JLabel();
        directionCaptionLabel = new JLabel();
        equalsLabel = new JLabel();
        plusLabel = new JLabel();
        thenLabel = new JLabel();
        durationSpinner = new JSpinner();
        octaveSpinner = new JSpinner();
        intervalCombo = new JComboBox<>();
        directionCombo = new JComboBox<>();
        directionPanel = new JPanel();
        directionLabel = new JLabel();
        intervalPanel = new JPanel();
        intervalLabel = new JLabel();
        octavesPanel = new JPanel();
        octavesValueLabel = new JLabel();
        octavesSpacerLabel = new JLabel();
        semitonesPanel = new JPanel();
        semitonesValueLabel = new JLabel();
        semitonesSpacerLabel = new JLabel();
        transposeBottomPanel = new JPanel();
        transposeButtonPanel = new JPanel();
        applyTransposeButton = new JButton();
        nowButton = new JButton();
        logoLabel = new JLabel();
        tracksPanel = new JPanel();
        buttonE = new JButton();
        chooseButton = new JButton();
        tracksInfoPanel = new JPanel();
        tracksLabel = new JLabel();
        tracksSpacerLabel = new JLabel();
        checkUndo = new JCheckBox();
        displayPanel = new JPanel();
        notesLabel = new JLabel();
        divisionSpinner = new JSpinner();
        textLabel = new JLabel();
        gainSpinner = new JSpinner();
        horizontalPixelsLabel = new JLabel();
        justRadio = new JRadioButton();
        equalRadio = new JRadioButton();
        bpmSpinner = new JSpinner();
        lowSpinnerA = new JSpinner();
        sizeOfLabel = new JLabel();
        textOptionsPanel = new JPanel();
        checkPlay = new JCheckBox();
        checkOptionA = new JCheckBox();
        checkOptionB = new JCheckBox();
        displayOptionsPanel = new JPanel();
        checkFollow = new JCheckBox();
        checkSyncA = new JCheckBox();
        bottomSeparator = new JSeparator();
        errorLabel = new JLabel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openItem = new JMenuItem();
        reopenMenu = new JMenu();
        fileSeparator1 = new JSeparator();
        loadItem = new JMenuItem();
        recentFileItem = new JMenuItem();
        fileSeparator2 = new JSeparator();
        exitItem = new JMenuItem();
        optionsMenu = new JMenu();
        generalOptionsItem = new JMenuItem();
        aboutItem2 = new JMenuItem();
        conductingOptionsItem = new JMenuItem();
        fileOptionsItem = new JMenuItem();
        optionsSeparator1 = new JSeparator();
        copyFileOptionsItem = new JMenuItem();
        optionsSeparator2 = new JSeparator();
        languageMenu = new JMenu();
        lookAndFeelMenu = new JMenu();
        bestWindowSizeItem = new JMenuItem();
        fontSizeItem = new JMenuItem();
        actionsMenu = new JMenu();
        resetItem = new JMenuItem();
        bookmarkItem = new JMenuItem();
        actionsSeparator = new JSeparator();
        copyItem = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        aboutItem = new JMenuItem();
        // One listener instance handles actions, changes, focus, window, component and mouse-wheel
        // events for the whole window, so it must tell its sources apart by identity against these
        // fields.
        EventDispatcher listener = new EventDispatcher(this);
        // 3 is JFrame.EXIT_ON_CLOSE: closing the window ends the JVM after the window listener has
        // run.
        setDefaultCloseOperation(3);
        setTitle("LordeNor");
        addFocusListener(listener);
        addWindowListener(listener);
        // The window's first showing opens the help page "WhatIs" while no file is open.
        addComponentListener(listener);
        // The 20-pixel gaps only matter if more BorderLayout regions are used, since only "Center"
        // is filled below.
        getContentPane().setLayout(new BorderLayout(20, 20));
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 15;
        // fill 2 is GridBagConstraints.HORIZONTAL; with gridy 15 the top separator sits between
        // the top bar (row 0) and the center panel (row 30).
        constraints.fill = 2;
        mainPanel.add(topSeparator, constraints);
        topPanel.setLayout(new GridBagLayout());
        playbackToolBar.setFloatable(false);
        editButton.setText(messages.getString("Start"));
        editButton.addActionListener(listener);
        playbackToolBar.add(editButton);
        pauseButton.setText(messages.getString("Pause"));
        // Playback buttons other than Start are non-focusable so clicking them does not pull
        // keyboard focus off the rest of the window; Start keeps the default focusable state.
        pauseButton.setFocusable(false);
        pauseButton.addActionListener(listener);
        playbackToolBar.add(pauseButton);
        nextButton.setText(messages.getString("Stop"));
        nextButton.setFocusable(false);
        nextButton.addActionListener(listener);
        playbackToolBar.add(nextButton);
        prevButton.setText(messages.getString("Stop & Start"));
        prevButton.setFocusable(false);
        prevButton.addActionListener(listener);
        playbackToolBar.add(prevButton);
        applyButton.setText(messages.getString("Load_sequel"));
        applyButton.setFocusable(false);
        applyButton.addActionListener(listener);
        playbackToolBar.add(applyButton);
        GridBagConstraints constraints1;
        (constraints1 = new GridBagConstraints()).gridx = 20;
        constraints1.gridy = 0;
        topPanel.add(playbackToolBar, constraints1);
        focusField.setColumns(10);
        focusField.setEditable(false);
        // 0 is SwingConstants.CENTER.
        focusField.setHorizontalAlignment(0);
        GridBagConstraints constraints2;
        (constraints2 = new GridBagConstraints()).gridx = 10;
        constraints2.gridy = 0;
        // anchor 13 is GridBagConstraints.EAST, pushing the state field toward the playback bar.
        constraints2.anchor = 13;
        constraints2.insets = new Insets(0, 0, 0, 10);
        topPanel.add(focusField, constraints2);
        // Minimum and preferred size of 1x10 make this panel a stretchable gap: with weightx 1.0
        // it absorbs spare width instead of the neighbouring controls.
        topSpacer.setMinimumSize(new Dimension(1, 10));
        topSpacer.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints constraints3;
        (constraints3 = new GridBagConstraints()).gridx = 30;
        constraints3.gridy = 0;
        constraints3.weightx = 1.0;
        topPanel.add(topSpacer, constraints3);
        extraToolBar.setFloatable(false);
        GridBagConstraints constraints4;
        (constraints4 = new GridBagConstraints()).gridx = 60;
        constraints4.gridy = 0;
        topPanel.add(extraToolBar, constraints4);
        titleField.setColumns(30);
        titleField.setEditable(false);
        titleField.setAutoscrolls(false);
        GridBagConstraints constraints5;
        (constraints5 = new GridBagConstraints()).gridx = 30;
        constraints5.gridy = 0;
        constraints5.fill = 2;
        constraints5.weightx = 1.0;
        constraints5.insets = new Insets(0, 10, 0, 0);
        topPanel.add(titleField, constraints5);
        GridBagConstraints constraints6;
        (constraints6 = new GridBagConstraints()).gridx = 0;
        constraints6.gridy = 0;
        // gridwidth 0 is GridBagConstraints.REMAINDER: the top panel spans the rest of its row.
        constraints6.gridwidth = 0;
        constraints6.fill = 2;
        // anchor 17 is GridBagConstraints.WEST.
        constraints6.anchor = 17;
        constraints6.insets = new Insets(0, 3, 0, 3);
        mainPanel.add(topPanel, constraints6);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        centerPanel.setLayout(new GridBagLayout());
        positionPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Position")));
        positionPanel.setLayout(new GridBagLayout());
        nowLabel.setText(messages.getString("Now"));
        GridBagConstraints constraints7;
        (constraints7 = new GridBagConstraints()).gridx = 0;
        // Position grid rows: 20 captions, 23 Now, 25 Conducting, 55 After, 60 End. Columns: 0 row
        // names, 3 bar number, 4 turn, 5 bar running, 15 beat, 25 ninety-sixth, 50 cue/cond96.
        constraints7.gridy = 23;
        constraints7.anchor = 17;
        constraints7.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(nowLabel, constraints7);
        conductingLabel.setText(messages.getString("Conducting"));
        GridBagConstraints constraints8;
        (constraints8 = new GridBagConstraints()).gridx = 0;
        constraints8.gridy = 25;
        constraints8.anchor = 17;
        constraints8.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingLabel, constraints8);
        afterLabel.setText(messages.getString("After"));
        GridBagConstraints constraints9;
        (constraints9 = new GridBagConstraints()).gridx = 0;
        constraints9.gridy = 55;
        constraints9.anchor = 17;
        constraints9.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterLabel, constraints9);
        endLabel.setText(messages.getString("End"));
        GridBagConstraints constraints10;
        (constraints10 = new GridBagConstraints()).gridx = 0;
        constraints10.gridy = 60;
        constraints10.anchor = 17;
        constraints10.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endLabel, constraints10);
        barNumberLabel.setText(messages.getString("Bar_number"));
        GridBagConstraints constraints11;
        (constraints11 = new GridBagConstraints()).gridx = 3;
        constraints11.gridy = 20;
        constraints11.anchor = 17;
        positionPanel.add(barNumberLabel, constraints11);
        turnLabel.setText(messages.getString("Turn"));
        GridBagConstraints constraints12;
        (constraints12 = new GridBagConstraints()).gridx = 4;
        constraints12.gridy = 20;
        constraints12.anchor = 17;
        constraints12.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(turnLabel, constraints12);
        barRunningLabel.setText(messages.getString("Bar_running"));
        GridBagConstraints constraints13;
        (constraints13 = new GridBagConstraints()).gridx = 5;
        constraints13.gridy = 20;
        constraints13.anchor = 17;
        constraints13.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(barRunningLabel, constraints13);
        beatLabel.setText(messages.getString("Beat"));
        GridBagConstraints constraints14;
        (constraints14 = new GridBagConstraints()).gridx = 15;
        constraints14.gridy = 20;
        constraints14.anchor = 17;
        constraints14.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(beatLabel, constraints14);
        ninetySixthLabel.setText(messages.getString("96th"));
        GridBagConstraints constraints15;
        (constraints15 = new GridBagConstraints()).gridx = 25;
        constraints15.gridy = 20;
        constraints15.anchor = 17;
        constraints15.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(ninetySixthLabel, constraints15);
        beatField.setEditable(false);
        // 4 is SwingConstants.RIGHT, so numbers in this column line up on their last digit; the
        // same applies to every position and tempo field below.
        beatField.setHorizontalAlignment(4);
        GridBagConstraints constraints16;
        (constraints16 = new GridBagConstraints()).gridx = 3;
        constraints16.gridy = 23;
        constraints16.fill = 2;
        constraints16.anchor = 17;
        // Only the bar-number and bar-running columns carry weightx, so extra width is shared
        // between those two columns.
        constraints16.weightx = 1.0;
        constraints16.insets = new Insets(2, 0, 3, 5);
        positionPanel.add(beatField, constraints16);
        conductingBarField.setEditable(false);
        conductingBarField.setHorizontalAlignment(4);
        GridBagConstraints constraints17;
        (constraints17 = new GridBagConstraints()).gridx = 3;
        constraints17.gridy = 25;
        constraints17.fill = 2;
        constraints17.anchor = 17;
        constraints17.weightx = 1.0;
        constraints17.insets = new Insets(2, 0, 5, 5);
        positionPanel.add(conductingBarField, constraints17);
        afterBarField.setEditable(false);
        afterBarField.setHorizontalAlignment(4);
        GridBagConstraints constraints18;
        (constraints18 = new GridBagConstraints()).gridx = 3;
        constraints18.gridy = 55;
        constraints18.fill = 2;
        constraints18.anchor = 17;
        constraints18.insets = new Insets(0, 0, 5, 5);
        positionPanel.add(afterBarField, constraints18);
        endBarField.setEditable(false);
        endBarField.setHorizontalAlignment(4);
        GridBagConstraints constraints19;
        (constraints19 = new GridBagConstraints()).gridx = 3;
        constraints19.gridy = 60;
        constraints19.fill = 2;
        constraints19.anchor = 17;
        constraints19.insets = new Insets(0, 0, 5, 5);
        positionPanel.add(endBarField, constraints19);
        chorusField.setEditable(false);
        chorusField.setHorizontalAlignment(4);
        GridBagConstraints constraints20;
        (constraints20 = new GridBagConstraints()).gridx = 4;
        constraints20.gridy = 23;
        constraints20.fill = 2;
        constraints20.anchor = 17;
        constraints20.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(chorusField, constraints20);
        conductingTurnField.setEditable(false);
        conductingTurnField.setHorizontalAlignment(4);
        GridBagConstraints constraints21;
        (constraints21 = new GridBagConstraints()).gridx = 4;
        constraints21.gridy = 25;
        constraints21.fill = 2;
        constraints21.anchor = 17;
        constraints21.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingTurnField, constraints21);
        afterTurnField.setEditable(false);
        afterTurnField.setHorizontalAlignment(4);
        GridBagConstraints constraints22;
        (constraints22 = new GridBagConstraints()).gridx = 4;
        constraints22.gridy = 55;
        constraints22.fill = 2;
        constraints22.anchor = 17;
        constraints22.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterTurnField, constraints22);
        endTurnField.setEditable(false);
        endTurnField.setHorizontalAlignment(4);
        GridBagConstraints constraints23;
        (constraints23 = new GridBagConstraints()).gridx = 4;
        constraints23.gridy = 60;
        constraints23.fill = 2;
        constraints23.anchor = 17;
        constraints23.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endTurnField, constraints23);
        displayField.setEditable(false);
        displayField.setHorizontalAlignment(4);
        GridBagConstraints constraints24;
        (constraints24 = new GridBagConstraints()).gridx = 5;
        constraints24.gridy = 23;
        constraints24.fill = 2;
        constraints24.anchor = 17;
        constraints24.weightx = 1.0;
        constraints24.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(displayField, constraints24);
        conductingRunningField.setEditable(false);
        conductingRunningField.setHorizontalAlignment(4);
        GridBagConstraints constraints25;
        (constraints25 = new GridBagConstraints()).gridx = 5;
        constraints25.gridy = 25;
        constraints25.fill = 2;
        constraints25.anchor = 17;
        constraints25.weightx = 1.0;
        constraints25.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingRunningField, constraints25);
        afterRunningField.setEditable(false);
        afterRunningField.setHorizontalAlignment(4);
        GridBagConstraints constraints26;
        (constraints26 = new GridBagConstraints()).gridx = 5;
        constraints26.gridy = 55;
        constraints26.fill = 2;
        constraints26.anchor = 17;
        constraints26.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterRunningField, constraints26);
        endRunningField.setEditable(false);
        endRunningField.setHorizontalAlignment(4);
        GridBagConstraints constraints27;
        (constraints27 = new GridBagConstraints()).gridx = 5;
        constraints27.gridy = 60;
        constraints27.fill = 2;
        constraints27.anchor = 17;
        constraints27.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endRunningField, constraints27);
        nowBeatField.setEditable(false);
        nowBeatField.setHorizontalAlignment(4);
        GridBagConstraints constraints28;
        (constraints28 = new GridBagConstraints()).gridx = 15;
        constraints28.gridy = 23;
        constraints28.fill = 2;
        constraints28.anchor = 17;
        constraints28.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(nowBeatField, constraints28);
        conductingBeatField.setEditable(false);
        conductingBeatField.setHorizontalAlignment(4);
        GridBagConstraints constraints29;
        (constraints29 = new GridBagConstraints()).gridx = 15;
        constraints29.gridy = 25;
        constraints29.fill = 2;
        constraints29.anchor = 17;
        constraints29.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingBeatField, constraints29);
        afterBeatField.setEditable(false);
        afterBeatField.setHorizontalAlignment(4);
        GridBagConstraints constraints30;
        (constraints30 = new GridBagConstraints()).gridx = 15;
        constraints30.gridy = 55;
        constraints30.fill = 2;
        constraints30.anchor = 17;
        constraints30.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterBeatField, constraints30);
        endBeatField.setEditable(false);
        endBeatField.setHorizontalAlignment(4);
        GridBagConstraints constraints31;
        (constraints31 = new GridBagConstraints()).gridx = 15;
        constraints31.gridy = 60;
        constraints31.fill = 2;
        constraints31.anchor = 17;
        constraints31.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endBeatField, constraints31);
        now96thField.setEditable(false);
        now96thField.setHorizontalAlignment(4);
        GridBagConstraints constraints32;
        (constraints32 = new GridBagConstraints()).gridx = 25;
        constraints32.gridy = 23;
        constraints32.fill = 2;
        constraints32.anchor = 17;
        constraints32.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(now96thField, constraints32);
        conducting96thField.setEditable(false);
        conducting96thField.setHorizontalAlignment(4);
        GridBagConstraints constraints33;
        (constraints33 = new GridBagConstraints()).gridx = 25;
        constraints33.gridy = 25;
        constraints33.fill = 2;
        constraints33.anchor = 17;
        constraints33.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conducting96thField, constraints33);
        after96thField.setEditable(false);
        after96thField.setHorizontalAlignment(4);
        GridBagConstraints constraints34;
        (constraints34 = new GridBagConstraints()).gridx = 25;
        constraints34.gridy = 55;
        constraints34.fill = 2;
        constraints34.anchor = 17;
        constraints34.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(after96thField, constraints34);
        end96thField.setEditable(false);
        end96thField.setHorizontalAlignment(4);
        GridBagConstraints constraints35;
        (constraints35 = new GridBagConstraints()).gridx = 25;
        constraints35.gridy = 60;
        constraints35.fill = 2;
        constraints35.anchor = 17;
        constraints35.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(end96thField, constraints35);
        labelField.setEditable(false);
        labelField.setHorizontalAlignment(4);
        GridBagConstraints constraints36;
        (constraints36 = new GridBagConstraints()).gridx = 50;
        constraints36.gridy = 60;
        constraints36.fill = 2;
        constraints36.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(labelField, constraints36);
        cueTopPanel.setLayout(new GridBagLayout());
        cueTopToolBar.setFloatable(false);
        cueTopButton.setText(messages.getString("Cue"));
        cueTopButton.setFocusable(false);
        cueTopButton.addActionListener(listener);
        cueTopToolBar.add(cueTopButton);
        cueTopPanel.add(cueTopToolBar, new GridBagConstraints());
        GridBagConstraints constraints37;
        (constraints37 = new GridBagConstraints()).gridx = 50;
        constraints37.gridy = 20;
        constraints37.gridheight = 4;
        // anchor 16 is GridBagConstraints.SOUTHWEST; gridheight 4 spans rows 20 and 23, which
        // GridBag counts as adjacent once empty rows collapse.
        constraints37.anchor = 16;
        constraints37.insets = new Insets(0, 5, 0, 5);
        positionPanel.add(cueTopPanel, constraints37);
        cueSidePanel.setLayout(new GridBagLayout());
        cueSideToolBar.setFloatable(false);
        // 1 is SwingConstants.VERTICAL, stacking the side cue button upright.
        cueSideToolBar.setOrientation(1);
        cueSideButton.setText(messages.getString("Cue"));
        cueSideButton.setFocusable(false);
        cueSideButton.addActionListener(listener);
        cueSideToolBar.add(cueSideButton);
        GridBagConstraints constraints38;
        (constraints38 = new GridBagConstraints()).gridx = 50;
        constraints38.gridy = 20;
        // anchor 18 is GridBagConstraints.NORTHWEST.
        constraints38.anchor = 18;
        cueSidePanel.add(cueSideToolBar, constraints38);
        cond96Label.setText(messages.getString("Cond./96"));
        // 3 is SwingConstants.BOTTOM, keeping the caption against the End row below.
        cond96Label.setVerticalAlignment(3);
        GridBagConstraints constraints39;
        (constraints39 = new GridBagConstraints()).gridx = 50;
        constraints39.gridy = 55;
        constraints39.gridwidth = 15;
        // fill 3 is GridBagConstraints.VERTICAL; with weighty 1.0 the caption cell takes all spare
        // height so the label rests at the bottom of the side panel.
        constraints39.fill = 3;
        constraints39.anchor = 16;
        constraints39.weighty = 1.0;
        constraints39.insets = new Insets(0, 0, 3, 0);
        cueSidePanel.add(cond96Label, constraints39);
        GridBagConstraints constraints40;
        (constraints40 = new GridBagConstraints()).gridx = 50;
        constraints40.gridy = 25;
        // gridheight 31 covers rows 25 through 55 (Conducting to After) so the side cue panel runs
        // alongside those rows.
        constraints40.gridheight = 31;
        constraints40.fill = 3;
        constraints40.anchor = 17;
        constraints40.insets = new Insets(0, 5, 0, 5);
        positionPanel.add(cueSidePanel, constraints40);
        GridBagConstraints constraints41;
        (constraints41 = new GridBagConstraints()).gridx = 0;
        constraints41.gridy = 10;
        constraints41.gridheight = 2;
        // fill 1 is GridBagConstraints.BOTH.
        constraints41.fill = 1;
        constraints41.weightx = 1.0;
        centerPanel.add(positionPanel, constraints41);
        tempoPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tempo_MMU")));
        tempoPanel.setLayout(new GridBagLayout());
        rateField.setEditable(false);
        rateField.setHorizontalAlignment(4);
        GridBagConstraints constraints42;
        (constraints42 = new GridBagConstraints()).gridx = 50;
        // Tempo rows 55, 60, 65 hold Now, Original, Recent; column 45 holds captions and 50 the
        // values.
        constraints42.gridy = 55;
        constraints42.fill = 2;
        constraints42.anchor = 17;
        constraints42.weightx = 1.0;
        constraints42.insets = new Insets(0, 0, 0, 3);
        tempoPanel.add(rateField, constraints42);
        originalTempoField.setEditable(false);
        originalTempoField.setHorizontalAlignment(4);
        GridBagConstraints constraints43;
        (constraints43 = new GridBagConstraints()).gridx = 50;
        constraints43.gridy = 60;
        constraints43.fill = 2;
        constraints43.anchor = 17;
        constraints43.insets = new Insets(5, 0, 0, 3);
        tempoPanel.add(originalTempoField, constraints43);
        recentTempoField.setEditable(false);
        recentTempoField.setHorizontalAlignment(4);
        GridBagConstraints constraints44;
        (constraints44 = new GridBagConstraints()).gridx = 50;
        constraints44.gridy = 65;
        constraints44.fill = 2;
        constraints44.anchor = 17;
        constraints44.insets = new Insets(5, 0, 5, 3);
        tempoPanel.add(recentTempoField, constraints44);
        tempoNowLabel.setText(messages.getString("Now"));
        GridBagConstraints constraints45;
        (constraints45 = new GridBagConstraints()).gridx = 45;
        constraints45.gridy = 55;
        constraints45.anchor = 17;
        constraints45.insets = new Insets(0, 3, 0, 5);
        tempoPanel.add(tempoNowLabel, constraints45);
        tempoOriginalLabel.setText(messages.getString("Original"));
        GridBagConstraints constraints46;
        (constraints46 = new GridBagConstraints()).gridx = 45;
        constraints46.gridy = 60;
        constraints46.anchor = 17;
        constraints46.insets = new Insets(5, 3, 0, 5);
        tempoPanel.add(tempoOriginalLabel, constraints46);
        tempoRecentLabel.setText(messages.getString("Recent"));
        GridBagConstraints constraints47;
        (constraints47 = new GridBagConstraints()).gridx = 45;
        constraints47.gridy = 65;
        constraints47.anchor = 17;
        constraints47.insets = new Insets(5, 3, 5, 5);
        tempoPanel.add(tempoRecentLabel, constraints47);
        GridBagConstraints constraints48;
        (constraints48 = new GridBagConstraints()).gridx = 10;
        constraints48.gridy = 10;
        constraints48.fill = 1;
        centerPanel.add(tempoPanel, constraints48);
        timeSigPanel.setLayout(new GridBagLayout());
        timeSigLabel.setText(messages.getString("Time_sig."));
        GridBagConstraints constraints49;
        (constraints49 = new GridBagConstraints()).gridx = 50;
        constraints49.gridy = 60;
        constraints49.insets = new Insets(0, 0, 0, 5);
        timeSigPanel.add(timeSigLabel, constraints49);
        gainField.setEditable(false);
        gainField.setHorizontalAlignment(0);
        GridBagConstraints constraints50;
        (constraints50 = new GridBagConstraints()).gridx = 60;
        constraints50.gridy = 60;
        timeSigPanel.add(gainField, constraints50);
        GridBagConstraints constraints51;
        (constraints51 = new GridBagConstraints()).gridx = 10;
        constraints51.gridy = 11;
        constraints51.gridwidth = 5;
        constraints51.fill = 1;
        // anchor 15 is GridBagConstraints.SOUTH, keeping the time signature under the tempo panel
        // in the same column.
        constraints51.anchor = 15;
        constraints51.weightx = 1.0;
        constraints51.insets = new Insets(4, 5, 3, 2);
        centerPanel.add(timeSigPanel, constraints51);
        // The divider starts 40 pixels down, matching the upper scroll pane's preferred height of
        // 40.
        splitPane.setDividerLocation(40);
        splitPane.setDividerSize(2);
        // 0 is JSplitPane.VERTICAL_SPLIT: upper pane on top, score below.
        splitPane.setOrientation(0);
        // A zero minimum lets the split pane shrink freely when the window is made small instead
        // of forcing the frame's minimum size.
        splitPane.setMinimumSize(new Dimension(0, 0));
        splitPane.setPreferredSize(new Dimension(100, 300));
        splitPane.addComponentListener(listener);
        // 31 is HORIZONTAL_SCROLLBAR_NEVER and 22 is VERTICAL_SCROLLBAR_ALWAYS; horizontal
        // movement goes through the separate positionScrollBar instead.
        lowerScrollPane.setHorizontalScrollBarPolicy(31);
        lowerScrollPane.setVerticalScrollBarPolicy(22);
        lowerScrollPane.setPreferredSize(new Dimension(100, 40));
        lowerScrollPane.addComponentListener(listener);
        splitPane.setTopComponent(lowerScrollPane);
        contentPanel.setPreferredSize(new Dimension(1000, 1000));
        contentPanel.addComponentListener(listener);
        contentPanel.setLayout(new GridBagLayout());
        // 0 is JScrollBar.HORIZONTAL.
        positionScrollBar.setOrientation(0);
        positionScrollBar.setVisibleAmount(100);
        GridBagConstraints constraints52;
        (constraints52 = new GridBagConstraints()).gridx = 0;
        // Row 85 places the scroll bar below the score scroll pane at row 0.
        constraints52.gridy = 85;
        constraints52.fill = 2;
        // anchor 11 is GridBagConstraints.NORTH.
        constraints52.anchor = 11;
        constraints52.weightx = 1.0;
        contentPanel.add(positionScrollBar, constraints52);
        scrollPane.setHorizontalScrollBarPolicy(31);
        scrollPane.setVerticalScrollBarPolicy(22);
        scrollPane.setPreferredSize(new Dimension(2000, 1000));
        scrollPane.addComponentListener(listener);
        // Wheel events on the score are sent to the shared listener, which can then drive
        // scrolling itself since the pane has no horizontal bar.
        scrollPane.addMouseWheelListener(listener);
        GridBagConstraints constraints53;
        (constraints53 = new GridBagConstraints()).gridx = 0;
        constraints53.gridy = 0;
        constraints53.gridwidth = 0;
        constraints53.fill = 1;
        constraints53.weightx = 1.0;
        constraints53.weighty = 1.0;
        contentPanel.add(scrollPane, constraints53);
        splitPane.setBottomComponent(contentPanel);
        GridBagConstraints constraints54;
        (constraints54 = new GridBagConstraints()).gridx = 0;
        constraints54.gridy = 80;
        constraints54.gridwidth = 0;
        constraints54.fill = 1;
        constraints54.weightx = 1.0;
        constraints54.weighty = 1.0;
        constraints54.insets = new Insets(2, 0, 0, 0);
        centerPanel.add(splitPane, constraints54);
        bottomPanel.setLayout(new GridBagLayout());
        nextStartPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Next_start_position")));
        nextStartPanel.setLayout(new GridBagLayout());
        nextStartGridPanel.setLayout(new GridBagLayout());
        nextBarNumberLabel.setText(messages.getString("Bar_number"));
        GridBagConstraints constraints55;
        (constraints55 = new GridBagConstraints()).gridx = 3;
        constraints55.gridy = 20;
        constraints55.anchor = 17;
        nextStartGridPanel.add(nextBarNumberLabel, constraints55);
        nextTurnLabel.setText(messages.getString("Turn"));
        GridBagConstraints constraints56;
        (constraints56 = new GridBagConstraints()).gridx = 4;
        constraints56.gridy = 20;
        constraints56.anchor = 17;
        constraints56.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(nextTurnLabel, constraints56);
        nextBarRunningLabel.setText(messages.getString("Bar_running"));
        GridBagConstraints constraints57;
        (constraints57 = new GridBagConstraints()).gridx = 5;
        constraints57.gridy = 20;
        constraints57.anchor = 17;
        constraints57.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(nextBarRunningLabel, constraints57);
        nextBeatLabel.setText(messages.getString("Beat"));
        GridBagConstraints constraints58;
        (constraints58 = new GridBagConstraints()).gridx = 15;
        constraints58.gridy = 20;
        constraints58.anchor = 17;
        constraints58.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(nextBeatLabel, constraints58);
        spinnerA.addChangeListener(listener);
        GridBagConstraints constraints59;
        (constraints59 = new GridBagConstraints()).gridx = 3;
        constraints59.gridy = 70;
        constraints59.fill = 2;
        nextStartGridPanel.add(spinnerA, constraints59);
        chorusSpinner.addChangeListener(listener);
        GridBagConstraints constraints60;
        (constraints60 = new GridBagConstraints()).gridx = 4;
        constraints60.gridy = 70;
        constraints60.anchor = 17;
        constraints60.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(chorusSpinner, constraints60);
        barSpinner.addChangeListener(listener);
        GridBagConstraints constraints61;
        (constraints61 = new GridBagConstraints()).gridx = 5;
        constraints61.gridy = 70;
        constraints61.fill = 2;
        constraints61.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(barSpinner, constraints61);
        beatSpinner.addChangeListener(listener);
        GridBagConstraints constraints62;
        (constraints62 = new GridBagConstraints()).gridx = 15;
        constraints62.gridy = 70;
        constraints62.anchor = 17;
        constraints62.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(beatSpinner, constraints62);
        GridBagConstraints constraints63;
        (constraints63 = new GridBagConstraints()).gridx = 0;
        constraints63.gridy = 0;
        constraints63.gridheight = 2;
        constraints63.anchor = 11;
        constraints63.insets = new Insets(0, 3, 0, 0);
        nextStartPanel.add(nextStartGridPanel, constraints63);
        // 1 is BevelBorder.LOWERED; the light grey highlight gives an inset look. The same border
        // recurs on the transpose and tracks value panels.
        nextStartInfoPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        nextStartInfoPanel.setLayout(new GridBagLayout());
        nextStartLabel.setForeground(new Color(0, 52, 47));
        GridBagConstraints constraints64;
        (constraints64 = new GridBagConstraints()).gridx = 0;
        constraints64.gridy = 0;
        constraints64.anchor = 17;
        constraints64.insets = new Insets(0, 2, 0, 2);
        nextStartInfoPanel.add(nextStartLabel, constraints64);
        // A single space gives the spacer label a text height, so the info panel keeps its row
        // height while nextStartLabel is empty.
        nextStartSpacerLabel.setText(" ");
        GridBagConstraints constraints65;
        (constraints65 = new GridBagConstraints()).gridx = 1;
        constraints65.gridy = 0;
        constraints65.weightx = 1.0;
        nextStartInfoPanel.add(nextStartSpacerLabel, constraints65);
        GridBagConstraints constraints66;
        (constraints66 = new GridBagConstraints()).gridx = 20;
        constraints66.gridy = 0;
        constraints66.gridwidth = 0;
        constraints66.fill = 2;
        constraints66.weightx = 1.0;
        constraints66.insets = new Insets(0, 5, 3, 3);
        nextStartPanel.add(nextStartInfoPanel, constraints66);
        memoryPanel.setLayout(new GridBagLayout());
        memoryToolBar.setFloatable(false);
        bookmarkButton.setText(messages.getString("Memory"));
        bookmarkButton.setFocusable(false);
        bookmarkButton.addActionListener(listener);
        memoryToolBar.add(bookmarkButton);
        buttonA.setText(messages.getString("Named"));
        buttonA.setFocusable(false);
        buttonA.addActionListener(listener);
        memoryToolBar.add(buttonA);
        buttonB.setText(messages.getString("Named_serially"));
        buttonB.setFocusable(false);
        buttonB.addActionListener(listener);
        memoryToolBar.add(buttonB);
        GridBagConstraints constraints67;
        (constraints67 = new GridBagConstraints()).gridx = 60;
        constraints67.gridy = 0;
        constraints67.gridwidth = 0;
        constraints67.anchor = 13;
        constraints67.weightx = 1.0;
        memoryPanel.add(memoryToolBar, constraints67);
        GridBagConstraints constraints68;
        (constraints68 = new GridBagConstraints()).gridx = 20;
        constraints68.gridy = 1;
        constraints68.gridwidth = 0;
        constraints68.fill = 2;
        constraints68.anchor = 17;
        constraints68.insets = new Insets(0, 5, 3, 3);
        nextStartPanel.add(memoryPanel, constraints68);
        changePanel.setLayout(new GridBagLayout());
        changeLabel.setText(messages.getString("Change:"));
        GridBagConstraints constraints69;
        (constraints69 = new GridBagConstraints()).gridx = 20;
        constraints69.gridy = 70;
        constraints69.insets = new Insets(0, 5, 0, 5);
        changePanel.add(changeLabel, constraints69);
        changeBarsSpinner.addChangeListener(listener);
        GridBagConstraints constraints70;
        (constraints70 = new GridBagConstraints()).gridx = 23;
        constraints70.gridy = 70;
        constraints70.fill = 2;
        constraints70.weightx = 1.0;
        constraints70.insets = new Insets(0, 0, 0, 5);
        changePanel.add(changeBarsSpinner, constraints70);
        barsLabel.setText(messages.getString("bars"));
        GridBagConstraints constraints71;
        (constraints71 = new GridBagConstraints()).gridx = 24;
        constraints71.gridy = 70;
        constraints71.insets = new Insets(0, 0, 0, 5);
        changePanel.add(barsLabel, constraints71);
        relativeToolBar.setFloatable(false);
        backButton.setText(messages.getString("before"));
        backButton.setFocusable(false);
        backButton.addActionListener(listener);
        relativeToolBar.add(backButton);
        browseButton.setText(messages.getString("from_there"));
        browseButton.setFocusable(false);
        browseButton.addActionListener(listener);
        relativeToolBar.add(browseButton);
        behindButton.setText(messages.getString("behind"));
        behindButton.setFocusable(false);
        behindButton.addActionListener(listener);
        relativeToolBar.add(behindButton);
        GridBagConstraints constraints72;
        (constraints72 = new GridBagConstraints()).gridx = 25;
        constraints72.gridy = 70;
        constraints72.anchor = 17;
        changePanel.add(relativeToolBar, constraints72);
        nameToolBar.setFloatable(false);
        addButton.setText(messages.getString("Name_this"));
        addButton.setFocusable(false);
        addButton.addActionListener(listener);
        nameToolBar.add(addButton);
        GridBagConstraints constraints73;
        (constraints73 = new GridBagConstraints()).gridx = 0;
        constraints73.gridy = 70;
        changePanel.add(nameToolBar, constraints73);
        beginToolBar.setFloatable(false);
        beginButton.setText(messages.getString("Begin"));
        beginButton.setFocusable(false);
        beginButton.addActionListener(listener);
        beginToolBar.add(beginButton);
        addBookmarkButton.setText(messages.getString("Here"));
        addBookmarkButton.setFocusable(false);
        addBookmarkButton.addActionListener(listener);
        beginToolBar.add(addBookmarkButton);
        GridBagConstraints constraints74;
        (constraints74 = new GridBagConstraints()).gridx = 10;
        constraints74.gridy = 70;
        changePanel.add(beginToolBar, constraints74);
        changeSpacerLeft.setMinimumSize(new Dimension(1, 10));
        changeSpacerLeft.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints constraints75;
        (constraints75 = new GridBagConstraints()).gridx = 5;
        constraints75.gridy = 70;
        constraints75.weightx = 1.0;
        changePanel.add(changeSpacerLeft, constraints75);
        changeSpacerRight.setMinimumSize(new Dimension(1, 10));
        changeSpacerRight.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints constraints76;
        (constraints76 = new GridBagConstraints()).gridx = 15;
        constraints76.gridy = 70;
        constraints76.weightx = 1.0;
        changePanel.add(changeSpacerRight, constraints76);
        GridBagConstraints constraints77;
        (constraints77 = new GridBagConstraints()).gridwidth = 61;
        constraints77.fill = 2;
        constraints77.insets = new Insets(0, 3, 3, 3);
        nextStartPanel.add(changePanel, constraints77);
        nextStartSpacer.setMinimumSize(new Dimension(1, 10));
        nextStartSpacer.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints constraints78;
        (constraints78 = new GridBagConstraints()).gridx = 19;
        constraints78.gridy = 0;
        constraints78.weightx = 1.0;
        nextStartPanel.add(nextStartSpacer, constraints78);
        GridBagConstraints constraints79;
        (constraints79 = new GridBagConstraints()).gridx = 0;
        constraints79.gridy = 90;
        constraints79.gridheight = 2;
        constraints79.fill = 1;
        constraints79.weightx = 1.0;
        bottomPanel.add(nextStartPanel, constraints79);
        transposePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Transpose")));
        transposePanel.setLayout(new GridBagLayout());
        transposeNowLabel.setText(messages.getString("Now"));
        GridBagConstraints constraints80;
        (constraints80 = new GridBagConstraints()).gridx = 0;
        constraints80.gridy = 10;
        constraints80.anchor = 17;
        constraints80.insets = new Insets(0, 3, 0, 5);
        transposePanel.add(transposeNowLabel, constraints80);
        semitonesLabel.setText(messages.getString("Semitones"));
        GridBagConstraints constraints81;
        (constraints81 = new GridBagConstraints()).gridx = 10;
        constraints81.gridy = 0;
        constraints81.anchor = 17;
        constraints81.insets = new Insets(0, 0, 2, 5);
        transposePanel.add(semitonesLabel, constraints81);
        octavesLabel.setText(messages.getString("Octaves"));
        GridBagConstraints constraints82;
        (constraints82 = new GridBagConstraints()).gridx = 20;
        constraints82.gridy = 0;
        constraints82.anchor = 17;
        constraints82.insets = new Insets(0, 0, 2, 5);
        transposePanel.add(octavesLabel, constraints82);
        intervalCaptionLabel.setText(messages.getString("Interval"));
        GridBagConstraints constraints83;
        (constraints83 = new GridBagConstraints()).gridx = 30;
        constraints83.gridy = 0;
        constraints83.anchor = 17;
        constraints83.insets = new Insets(0, 0, 2, 5);
        transposePanel.add(intervalCaptionLabel, constraints83);
        directionCaptionLabel.setText(messages.getString("Direction"));
        GridBagConstraints constraints84;
        (constraints84 = new GridBagConstraints()).gridx = 40;
        constraints84.gridy = 0;
        constraints84.anchor = 17;
        constraints84.insets = new Insets(0, 0, 2, 3);
        transposePanel.add(directionCaptionLabel, constraints84);
        equalsLabel.setText("=");
        GridBagConstraints constraints85;
        (constraints85 = new GridBagConstraints()).gridx = 15;
        constraints85.gridy = 0;
        constraints85.insets = new Insets(0, 0, 2, 3);
        transposePanel.add(equalsLabel, constraints85);
        plusLabel.setText("+");
        GridBagConstraints constraints86;
        (constraints86 = new GridBagConstraints()).gridx = 25;
        constraints86.gridy = 0;
        constraints86.insets = new Insets(0, 0, 2, 3);
        transposePanel.add(plusLabel, constraints86);
        thenLabel.setText(messages.getString("Then"));
        GridBagConstraints constraints87;
        (constraints87 = new GridBagConstraints()).gridx = 0;
        constraints87.gridy = 20;
        constraints87.anchor = 17;
        constraints87.insets = new Insets(5, 3, 5, 5);
        transposePanel.add(thenLabel, constraints87);
        durationSpinner.addChangeListener(listener);
        GridBagConstraints constraints88;
        (constraints88 = new GridBagConstraints()).gridx = 10;
        constraints88.gridy = 20;
        constraints88.fill = 2;
        constraints88.insets = new Insets(5, 0, 5, 0);
        transposePanel.add(durationSpinner, constraints88);
        octaveSpinner.addChangeListener(listener);
        GridBagConstraints constraints89;
        (constraints89 = new GridBagConstraints()).gridx = 20;
        constraints89.gridy = 20;
        constraints89.fill = 2;
        constraints89.insets = new Insets(5, 0, 5, 0);
        transposePanel.add(octaveSpinner, constraints89);
        intervalCombo.setFocusable(false);
        intervalCombo.addActionListener(listener);
        GridBagConstraints constraints90;
        (constraints90 = new GridBagConstraints()).gridx = 30;
        constraints90.gridy = 20;
        constraints90.gridwidth = 2;
        constraints90.fill = 2;
        constraints90.insets = new Insets(5, 0, 5, 5);
        transposePanel.add(intervalCombo, constraints90);
        directionCombo.setFocusable(false);
        directionCombo.addActionListener(listener);
        GridBagConstraints constraints91;
        (constraints91 = new GridBagConstraints()).gridx = 40;
        constraints91.gridy = 20;
        constraints91.fill = 2;
        constraints91.insets = new Insets(5, 0, 5, 3);
        transposePanel.add(directionCombo, constraints91);
        directionPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        directionPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints92;
        (constraints92 = new GridBagConstraints()).gridx = 0;
        constraints92.gridy = 0;
        directionPanel.add(directionLabel, constraints92);
        GridBagConstraints constraints93;
        (constraints93 = new GridBagConstraints()).gridx = 40;
        constraints93.gridy = 10;
        constraints93.fill = 1;
        constraints93.insets = new Insets(0, 0, 0, 3);
        transposePanel.add(directionPanel, constraints93);
        intervalPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        intervalPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints94;
        (constraints94 = new GridBagConstraints()).gridx = 0;
        constraints94.gridy = 0;
        intervalPanel.add(intervalLabel, constraints94);
        GridBagConstraints constraints95;
        (constraints95 = new GridBagConstraints()).gridx = 30;
        constraints95.gridy = 10;
        constraints95.gridwidth = 2;
        constraints95.fill = 1;
        constraints95.insets = new Insets(0, 0, 0, 5);
        transposePanel.add(intervalPanel, constraints95);
        octavesPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        octavesPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints96;
        (constraints96 = new GridBagConstraints()).gridx = 0;
        constraints96.gridy = 0;
        constraints96.anchor = 13;
        octavesPanel.add(octavesValueLabel, constraints96);
        // The space label sits in the same cell as the value label so the panel keeps one line of
        // height when the value is empty; the value label is east-anchored over it.
        octavesSpacerLabel.setText(" ");
        GridBagConstraints constraints97;
        (constraints97 = new GridBagConstraints()).gridx = 0;
        constraints97.gridy = 0;
        octavesPanel.add(octavesSpacerLabel, constraints97);
        GridBagConstraints constraints98;
        (constraints98 = new GridBagConstraints()).gridx = 20;
        constraints98.gridy = 10;
        constraints98.fill = 1;
        transposePanel.add(octavesPanel, constraints98);
        semitonesPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        semitonesPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints99;
        (constraints99 = new GridBagConstraints()).gridx = 0;
        constraints99.gridy = 0;
        constraints99.anchor = 13;
        semitonesPanel.add(semitonesValueLabel, constraints99);
        semitonesSpacerLabel.setText(" ");
        GridBagConstraints constraints100;
        (constraints100 = new GridBagConstraints()).gridx = 0;
        constraints100.gridy = 0;
        semitonesPanel.add(semitonesSpacerLabel, constraints100);
        GridBagConstraints constraints101;
        (constraints101 = new GridBagConstraints()).gridx = 10;
        constraints101.gridy = 10;
        constraints101.fill = 1;
        transposePanel.add(semitonesPanel, constraints101);
        transposeBottomPanel.setLayout(new GridBagLayout());
        transposeButtonPanel.setLayout(new GridBagLayout());
        applyTransposeButton.setText(messages.getString("Soon"));
        applyTransposeButton.setFocusable(false);
        applyTransposeButton.addActionListener(listener);
        GridBagConstraints constraints102;
        (constraints102 = new GridBagConstraints()).gridx = 30;
        constraints102.gridy = 30;
        constraints102.anchor = 17;
        constraints102.weightx = 1.0;
        constraints102.insets = new Insets(5, 0, 5, 3);
        transposeButtonPanel.add(applyTransposeButton, constraints102);
        nowButton.setText(messages.getString("Now"));
        nowButton.setFocusable(false);
        nowButton.addActionListener(listener);
        GridBagConstraints constraints103;
        (constraints103 = new GridBagConstraints()).gridx = 10;
        constraints103.gridy = 30;
        constraints103.anchor = 17;
        constraints103.insets = new Insets(0, 0, 0, 5);
        transposeButtonPanel.add(nowButton, constraints103);
        GridBagConstraints constraints104;
        (constraints104 = new GridBagConstraints()).gridx = 0;
        constraints104.gridy = 0;
        constraints104.fill = 2;
        constraints104.anchor = 17;
        constraints104.weightx = 1.0;
        transposeBottomPanel.add(transposeButtonPanel, constraints104);
        // Style 0 is Font.PLAIN.
        logoLabel.setFont(new Font("Tahoma", 0, 18));
        logoLabel.setText("LordeNor");
        GridBagConstraints constraints105;
        (constraints105 = new GridBagConstraints()).fill = 2;
        // anchor 14 is GridBagConstraints.SOUTHEAST; no gridx/gridy, so the logo follows the
        // button panel in the same row.
        constraints105.anchor = 14;
        constraints105.insets = new Insets(0, 0, 3, 3);
        transposeBottomPanel.add(logoLabel, constraints105);
        GridBagConstraints constraints106;
        (constraints106 = new GridBagConstraints()).gridx = 10;
        constraints106.gridy = 30;
        // REMAINDER width plus HORIZONTAL fill lets the buttons and logo span the whole transpose
        // panel from column 10 onward.
        constraints106.gridwidth = 0;
        constraints106.fill = 2;
        constraints106.anchor = 17;
        transposePanel.add(transposeBottomPanel, constraints106);
        GridBagConstraints constraints107;
        (constraints107 = new GridBagConstraints()).gridx = 10;
        constraints107.gridy = 90;
        constraints107.gridwidth = 0;
        constraints107.fill = 1;
        constraints107.anchor = 15;
        bottomPanel.add(transposePanel, constraints107);
        GridBagConstraints constraints108;
        (constraints108 = new GridBagConstraints()).gridx = 0;
        constraints108.gridy = 90;
        constraints108.gridwidth = 0;
        constraints108.fill = 2;
        centerPanel.add(bottomPanel, constraints108);
        tracksPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tracks")));
        tracksPanel.setLayout(new GridBagLayout());
        buttonE.setText(messages.getString("Tutti"));
        buttonE.setFocusable(false);
        buttonE.addActionListener(listener);
        GridBagConstraints constraints109;
        (constraints109 = new GridBagConstraints()).gridx = 50;
        constraints109.gridy = 10;
        constraints109.fill = 2;
        constraints109.anchor = 17;
        constraints109.insets = new Insets(4, 3, 0, 3);
        tracksPanel.add(buttonE, constraints109);
        chooseButton.setText(messages.getString("Choose"));
        chooseButton.setFocusable(false);
        chooseButton.addActionListener(listener);
        GridBagConstraints constraints110;
        (constraints110 = new GridBagConstraints()).gridx = 50;
        constraints110.gridy = 20;
        constraints110.fill = 2;
        constraints110.anchor = 17;
        constraints110.insets = new Insets(4, 3, 3, 3);
        tracksPanel.add(chooseButton, constraints110);
        tracksInfoPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        tracksInfoPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints111;
        (constraints111 = new GridBagConstraints()).gridx = 0;
        constraints111.gridy = 0;
        tracksInfoPanel.add(tracksLabel, constraints111);
        tracksSpacerLabel.setText(" ");
        tracksInfoPanel.add(tracksSpacerLabel, new GridBagConstraints());
        GridBagConstraints constraints112;
        (constraints112 = new GridBagConstraints()).gridx = 50;
        constraints112.gridy = 0;
        constraints112.fill = 2;
        constraints112.insets = new Insets(0, 3, 0, 3);
        tracksPanel.add(tracksInfoPanel, constraints112);
        checkUndo.setText(messages.getString("Show_all"));
        checkUndo.addActionListener(listener);
        GridBagConstraints constraints113;
        (constraints113 = new GridBagConstraints()).gridx = 50;
        constraints113.gridy = 30;
        tracksPanel.add(checkUndo, constraints113);
        GridBagConstraints constraints114;
        (constraints114 = new GridBagConstraints()).gridx = 15;
        constraints114.gridy = 10;
        constraints114.gridheight = 2;
        constraints114.fill = 3;
        // anchor 12 is GridBagConstraints.NORTHEAST; fill VERTICAL with gridheight 2 makes the
        // tracks panel as tall as the position panel.
        constraints114.anchor = 12;
        constraints114.weightx = 1.0;
        centerPanel.add(tracksPanel, constraints114);
        displayPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Display")));
        displayPanel.setLayout(new GridBagLayout());
        notesLabel.setText(messages.getString("Notes"));
        GridBagConstraints constraints115;
        (constraints115 = new GridBagConstraints()).gridx = 0;
        constraints115.gridy = 10;
        constraints115.anchor = 17;
        constraints115.insets = new Insets(0, 3, 0, 3);
        displayPanel.add(notesLabel, constraints115);
        divisionSpinner.addChangeListener(listener);
        GridBagConstraints constraints116;
        (constraints116 = new GridBagConstraints()).gridx = 5;
        constraints116.gridy = 10;
        constraints116.fill = 2;
        constraints116.insets = new Insets(0, 0, 0, 3);
        displayPanel.add(divisionSpinner, constraints116);
        textLabel.setText(messages.getString("Text"));
        GridBagConstraints constraints117;
        (constraints117 = new GridBagConstraints()).gridx = 0;
        constraints117.gridy = 20;
        constraints117.anchor = 17;
        constraints117.insets = new Insets(2, 3, 0, 3);
        displayPanel.add(textLabel, constraints117);
        gainSpinner.addChangeListener(listener);
        GridBagConstraints constraints118;
        (constraints118 = new GridBagConstraints()).gridx = 5;
        constraints118.gridy = 20;
        constraints118.fill = 2;
        constraints118.insets = new Insets(2, 0, 0, 3);
        displayPanel.add(gainSpinner, constraints118);
        horizontalPixelsLabel.setText(messages.getString("1000_horizontal_pixels_are"));
        GridBagConstraints constraints119;
        (constraints119 = new GridBagConstraints()).gridx = 10;
        constraints119.gridy = 5;
        constraints119.gridwidth = 0;
        constraints119.anchor = 17;
        constraints119.insets = new Insets(0, 0, 2, 0);
        displayPanel.add(horizontalPixelsLabel, constraints119);
        justRadio.setText(messages.getString("Seconds"));
        justRadio.addActionListener(listener);
        GridBagConstraints constraints120;
        (constraints120 = new GridBagConstraints()).gridx = 10;
        constraints120.gridy = 10;
        constraints120.anchor = 17;
        displayPanel.add(justRadio, constraints120);
        equalRadio.setText(messages.getString("Quarters"));
        equalRadio.addActionListener(listener);
        GridBagConstraints constraints121;
        (constraints121 = new GridBagConstraints()).gridx = 10;
        constraints121.gridy = 20;
        constraints121.anchor = 17;
        constraints121.insets = new Insets(2, 0, 0, 0);
        displayPanel.add(equalRadio, constraints121);
        bpmSpinner.addChangeListener(listener);
        GridBagConstraints constraints122;
        (constraints122 = new GridBagConstraints()).gridx = 20;
        constraints122.gridy = 10;
        constraints122.fill = 2;
        constraints122.insets = new Insets(0, 0, 0, 2);
        displayPanel.add(bpmSpinner, constraints122);
        lowSpinnerA.addChangeListener(listener);
        GridBagConstraints constraints123;
        (constraints123 = new GridBagConstraints()).gridx = 20;
        constraints123.gridy = 20;
        constraints123.fill = 2;
        constraints123.insets = new Insets(2, 0, 0, 2);
        displayPanel.add(lowSpinnerA, constraints123);
        sizeOfLabel.setText(messages.getString("Size_of"));
        GridBagConstraints constraints124;
        (constraints124 = new GridBagConstraints()).gridx = 0;
        constraints124.gridy = 5;
        constraints124.gridwidth = 6;
        constraints124.anchor = 17;
        constraints124.insets = new Insets(0, 3, 2, 0);
        displayPanel.add(sizeOfLabel, constraints124);
        textOptionsPanel.setLayout(new GridBagLayout());
        checkPlay.setText(messages.getString("ON"));
        checkPlay.addActionListener(listener);
        GridBagConstraints constraints125;
        (constraints125 = new GridBagConstraints()).gridx = 20;
        constraints125.gridy = 0;
        textOptionsPanel.add(checkPlay, constraints125);
        checkOptionA.setText(messages.getString("Lyrics"));
        checkOptionA.addActionListener(listener);
        GridBagConstraints constraints126;
        (constraints126 = new GridBagConstraints()).gridx = 40;
        constraints126.gridy = 0;
        constraints126.anchor = 13;
        constraints126.weightx = 1.0;
        textOptionsPanel.add(checkOptionA, constraints126);
        checkOptionB.setText(messages.getString("Text"));
        checkOptionB.addActionListener(listener);
        GridBagConstraints constraints127;
        (constraints127 = new GridBagConstraints()).gridx = 50;
        constraints127.gridy = 0;
        textOptionsPanel.add(checkOptionB, constraints127);
        GridBagConstraints constraints128;
        (constraints128 = new GridBagConstraints()).gridx = 0;
        constraints128.gridy = 2;
        constraints128.gridwidth = 0;
        constraints128.fill = 2;
        constraints128.anchor = 17;
        constraints128.insets = new Insets(0, 3, 1, 3);
        displayPanel.add(textOptionsPanel, constraints128);
        displayOptionsPanel.setLayout(new GridBagLayout());
        checkFollow.setText(messages.getString("Horizontal_scrollbar"));
        checkFollow.addActionListener(listener);
        GridBagConstraints constraints129;
        (constraints129 = new GridBagConstraints()).gridx = 20;
        constraints129.gridy = 0;
        constraints129.anchor = 17;
        constraints129.weightx = 1.0;
        displayOptionsPanel.add(checkFollow, constraints129);
        checkSyncA.setText(messages.getString("Transpose_"));
        checkSyncA.addActionListener(listener);
        GridBagConstraints constraints130;
        (constraints130 = new GridBagConstraints()).gridx = 40;
        constraints130.gridy = 0;
        constraints130.gridwidth = 0;
        constraints130.anchor = 17;
        displayOptionsPanel.add(checkSyncA, constraints130);
        GridBagConstraints constraints131;
        (constraints131 = new GridBagConstraints()).gridx = 0;
        constraints131.gridy = 3;
        constraints131.gridwidth = 0;
        constraints131.fill = 2;
        constraints131.anchor = 17;
        constraints131.insets = new Insets(0, 3, 2, 3);
        displayPanel.add(displayOptionsPanel, constraints131);
        GridBagConstraints constraints132;
        (constraints132 = new GridBagConstraints()).gridx = 20;
        constraints132.gridy = 10;
        constraints132.gridheight = 2;
        constraints132.fill = 1;
        centerPanel.add(displayPanel, constraints132);
        GridBagConstraints constraints133;
        (constraints133 = new GridBagConstraints()).gridx = 0;
        constraints133.gridy = 30;
        constraints133.gridwidth = 0;
        constraints133.fill = 1;
        constraints133.anchor = 17;
        constraints133.weightx = 1.0;
        constraints133.weighty = 1.0;
        mainPanel.add(centerPanel, constraints133);
        GridBagConstraints constraints134;
        (constraints134 = new GridBagConstraints()).gridx = 0;
        constraints134.gridy = 180;
        constraints134.gridwidth = 0;
        constraints134.fill = 2;
        mainPanel.add(bottomSeparator, constraints134);
        errorLabel.setForeground(new Color(204, 0, 0));
        // A single space reserves the error line's height so the layout does not jump when a
        // message appears or is cleared.
        errorLabel.setText(" ");
        GridBagConstraints constraints135;
        (constraints135 = new GridBagConstraints()).gridx = 0;
        // Row 256 keeps the error label below everything else in mainPanel, including the bottom
        // separator at 180.
        constraints135.gridy = 256;
        constraints135.gridwidth = 0;
        constraints135.anchor = 17;
        constraints135.insets = new Insets(0, 10, 0, 0);
        mainPanel.add(errorLabel, constraints135);
        getContentPane().add(mainPanel, "Center");
        fileMenu.setText(messages.getString("File"));
        // Only the Open item has a mnemonic.
        openItem.setMnemonic('O');
        openItem.setText(messages.getString("Open_..."));
        openItem.addActionListener(listener);
        fileMenu.add(openItem);
        reopenMenu.setText(messages.getString("Reopen"));
        fileMenu.add(reopenMenu);
        fileMenu.add(fileSeparator1);
        loadItem.setText(messages.getString("Save_with_new_tempi_as_..."));
        loadItem.addActionListener(listener);
        fileMenu.add(loadItem);
        recentFileItem.setText(messages.getString("Save_new_tempi_as_..."));
        recentFileItem.addActionListener(listener);
        fileMenu.add(recentFileItem);
        fileMenu.add(fileSeparator2);
        exitItem.setText(messages.getString("Exit"));
        exitItem.addActionListener(listener);
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);
        optionsMenu.setText(messages.getString("Options"));
        generalOptionsItem.setText(messages.getString("General_options_..."));
        generalOptionsItem.addActionListener(listener);
        optionsMenu.add(generalOptionsItem);
        aboutItem2.setText(messages.getString("Notation_options_..."));
        aboutItem2.addActionListener(listener);
        optionsMenu.add(aboutItem2);
        conductingOptionsItem.setText(messages.getString("Conducting_options_..."));
        conductingOptionsItem.addActionListener(listener);
        optionsMenu.add(conductingOptionsItem);
        fileOptionsItem.setText(messages.getString("File_specific_options_..."));
        fileOptionsItem.addActionListener(listener);
        optionsMenu.add(fileOptionsItem);
        optionsMenu.add(optionsSeparator1);
        copyFileOptionsItem.setText(messages.getString("Copy_file_specific_options_..."));
        copyFileOptionsItem.addActionListener(listener);
        optionsMenu.add(copyFileOptionsItem);
        optionsMenu.add(optionsSeparator2);
        languageMenu.setText(messages.getString("Language"));
        optionsMenu.add(languageMenu);
        lookAndFeelMenu.setText(messages.getString("Look-and-feel"));
        optionsMenu.add(lookAndFeelMenu);
        bestWindowSizeItem.setText(messages.getString("Best_window_size"));
        bestWindowSizeItem.addActionListener(listener);
        optionsMenu.add(bestWindowSizeItem);
        fontSizeItem.setText(messages.getString("Font_size_..."));
        fontSizeItem.addActionListener(listener);
        optionsMenu.add(fontSizeItem);
        menuBar.add(optionsMenu);
        actionsMenu.setText(messages.getString("Actions"));
        resetItem.setText(messages.getString("Tune..."));
        resetItem.addActionListener(listener);
        actionsMenu.add(resetItem);
        bookmarkItem.setText(messages.getString("Reopen_MIDI_devices"));
        bookmarkItem.addActionListener(listener);
        actionsMenu.add(bookmarkItem);
        actionsMenu.add(actionsSeparator);
        copyItem.setText(messages.getString("Order/update_LordeNor_..."));
        copyItem.addActionListener(listener);
        actionsMenu.add(copyItem);
        menuBar.add(actionsMenu);
        helpMenu.setText(messages.getString("Help"));
        helpItem.setText(messages.getString("Help_..."));
        helpItem.addActionListener(listener);
        helpMenu.add(helpItem);
        aboutItem.setText(messages.getString("About_LordeNor_..."));
        aboutItem.addActionListener(listener);
        helpMenu.add(aboutItem);
        menuBar.add(helpMenu);
        // The menu bar is set before pack so the computed window size includes its height.
        setJMenuBar(menuBar);
        // pack sizes the frame from the preferred sizes above, including the oversized score panel
        // and scroll pane preferences.
        pack();
    }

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
        session.dividerLocation = splitPane.getDividerLocation();
        // Each row is 150 pixels high when ticksPerBeat is 3, otherwise 128; e.g. 4 rows give 512
        // or 600.
        int rowsHeight = settings.divisions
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
        // Stored as the fraction scrollY / scrollRange; e.g. y=100 of range 400 restores to 50 in a
        // range of 200.
        session.scrollY = viewRect.y;
        session.scrollRange = NUM;
    }

    /**
     * Sets the correct viewport of the score.
     */
    final void syncScrollPosition() {
        if (session == null || lastSelection == null || ! settings.active)
            return;

        // set viewport relative to current stored position
        int rowsHeight = settings.divisions
                * (settings.ticksPerBeat == 3 ? 150 : 128);
        // Visible height assumes the divider at the stored dividerLocation; the position scroll
        // bar height is subtracted when it is shown.
        int viewHeight = contentPanel.getHeight() - splitPane.getDividerLocation()
                + session.dividerLocation;
        if (settings.showLabels)
            viewHeight -= positionScrollBar.getHeight();
        Insets insets = getViewportInsets();
        int scrollRange;
        if ((scrollRange = rowsHeight
                - (viewHeight - insets.top - insets.bottom)) <= 0)
            return;

        // Rounded integer division: adding half the divisor rounds to the nearest pixel. scrollRange
        // is always above 2 once saved, so the division cannot be by zero.
        int pos = (session.scrollY * scrollRange + (session.scrollRange / 2))
                / session.scrollRange;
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
        int viewLength = cursorBar - lastSelection.headerWidth;
        double span = session.secondsScale
                ? (double) mixer.totalMicros / lastSelection.timePerPixel
                : endTick / lastSelection.ticksPerPixel;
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
        double tick = lastSelection.currentPixel();
        int scrollPos;
        if (positionScrollBar.getMaximum() == Integer.MAX_VALUE) {
            // calculate relative position if large
            double span = session.secondsScale
                    ? (double) mixer.totalMicros / lastSelection.timePerPixel
                    : endTick / lastSelection.ticksPerPixel;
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
    void showPerMinute(JTextField field, long amount, long duration) {
        if (duration <= 0L) {
            field.setText("");
            return;
        }
        // Multiplies before dividing to keep integer precision; startTick is used as a divisor
        // here and must be nonzero.
        field.setText(String.valueOf(amount * 60000L / startTick / duration));
    }

    void positionScrollBarAdjusted() {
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
    void updateFrameDecorations() {
        // Decoration changes require setUndecorated, which works only on a non-displayable frame,
        // hence dispose and show again.
        boolean decorated = settings.locked
                && UIManager.getLookAndFeel().getSupportsWindowDecorations();
        if (decorated != isUndecorated()) {
            // placeholder frame while this frame is not displayable
            JFrame frame = new JFrame();
            frame.setIconImage(getIconImage());
            frame.setTitle(getTitle());
            frame.setBounds(getBounds());
            frame.setVisible(true);
            HelpBrowser.closeHelp();
            dispose();
            setUndecorated(decorated);
            getRootPane().setWindowDecorationStyle(decorated ? JRootPane.FRAME : JRootPane.NONE);
            setVisible(true);
            frame.setVisible(false);
            frame.dispose();
            HelpBrowser.reopenWindow(this);
            return;
        }
        HelpBrowser.setPreferenceCSS();
    }

    void changeLanguage(String language) {
        // Both bundles are saved so that a missing resource or a cancelled dialog restores the
        // previous texts.
        ResourceBundle oldMessages = messages;
        ResourceBundle oldBundle = AppUtil.bundle;
        boolean changed = !settings.name.equals(language);
        if (changed) {
            try {
                AppUtil.bundle = ResourceBundle.getBundle("lordenor/properties2", new Locale(language));
                messages = ResourceBundle.getBundle("lordenor/properties", new Locale(language));
            } catch (MissingResourceException e) {
                messages = oldMessages;
                AppUtil.bundle = oldBundle;
                changed = false;
            }
        }
        boolean restart = false;
        // A running session is stopped either silently with a later restart, when the player
        // reports no active session, or only after the user confirms.
        if (changed && playing) {
            if (!player.isActive()) {
                stop();
                restart = true;
            } else if (JOptionPane.showConfirmDialog(this,
                    AppUtil.localize("Stop_the_conducting_session_to_change_the_language?"),
                    "LordeNor", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                messages = oldMessages;
                AppUtil.bundle = oldBundle;
                changed = false;
            } else {
                stop();
            }
        }
        if (changed) {
            Cursor cursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            settings.name = language;
            boolean enabled = applyButton.isEnabled();
            // rebuild all texts of the window
            mainPanel.setVisible(false);
            initMenuBar();
            initToolBar();
            initPopups();
            initOptionsPanel();
            initStatusBar();
            // the interval list and Include the frame were filled from the old bundle
            translateIntervals();
            int interval = intervalCombo.getSelectedIndex();
            suppressCount++;
            intervalCombo.removeAllItems();
            for (String visible : intervalLabels)
                intervalCombo.addItem(visible);
            intervalCombo.setSelectedIndex(interval);
            suppressCount--;
            lookAndFeelMenu.getItem(lookAndFeelMenu.getItemCount() - 1).setText(AppUtil.localize("Include_the_frame"));
            if (lastSelection != null) {
                lowerScrollPane.setViewportView(lastSelection.bottomView);
                scrollPane.setViewportView(lastSelection.topView);
            }
            layoutComponents();
            if (currentFile != null) {
                titleField.setText(currentFile.getPath());
                setTitle(AppUtil.getTitle() + " - " + currentFile.getName());
                int activeTracks = 0;
                for (ChannelInfo track : tracks) {
                    if (!track.play) {
                        activeTracks++;
                    }
                }
                updateMuteState(activeTracks);
                // The apply button state is carried over from before the rebuild instead of being
                // derived again.
                applyButton.setEnabled(enabled);
                changeBarsSpinner.setValue(pageIndex);
                tempoUpdater.run();
                positionUpdater.run();
                showPosition(endTick, endBarField, endTurnField, endRunningField, endBeatField, end96thField);
                tempoUpdater.run();
                setTranspose(defaultPitch);
                autoScroll2 = true;
                refreshView(true);
            } else {
                setTitle(AppUtil.getTitle());
            }
            updateControls();
            // the new captions have other widths
            repackKeepText();
            HelpBrowser.setLocale(language);
            if (restart) {
                start(true, false);
            } else {
                // The old bundles were just dropped, hence the explicit collection when no restart
                // follows.
                System.gc();
            }
            setCursor(cursor);
        }
        // Menu items are expected in the same order as the languages table; the check marks are
        // updated even when the language did not change.
        int index = 0;
        for (String[] entry : languages) {
            languageMenu.getItem(index++).setSelected(settings.name.equals(entry[0]));
        }
    }

    void midiOutActionPerformed(ActionEvent event) {
        commitSpinnerEdit();
        setStatusMessage(null);
        midiReady = checker.configure(settings.inputDevice, settings.autoScroll, settings.outputDevice);
        player.refreshReceiver(false);
        if (!midiReady) {
            setStatusMessage(AppUtil.localize("Still_no_MIDI-Out_device"));
        } else if (currentFile != null && !playing) {
            start(true, false);
        }
        focusField.requestFocusInWindow();
    }

    void beatActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        long when = event.getWhen();
        handleCommand(1, 0, when);
        focusField.requestFocusInWindow();
    }

    void stopActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        if (currentFile != null && playing) {
            stop();
        }
        focusField.requestFocusInWindow();
    }

    void restartActionPerformed(ActionEvent event) {
        commitSpinnerEdit();
        setStatusMessage(null);
        if (midiReady && currentFile != null && playing) {
            stop();
            start(false, false);
        }
        focusField.requestFocusInWindow();
    }

    void sequelActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        SourceFile file = new SourceFile(session.sequel);
        if (file.isValid()) {
            openSong(file, true);
        } else {
            setStatusMessage(AppUtil.localize("Cannot_open_the_sequel_file."));
        }
        focusField.requestFocusInWindow();
    }

    void nextSongActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        bookmarkCurrent(true);
        focusField.requestFocusInWindow();
    }

    void previousSongActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        bookmarkCurrent(false);
        focusField.requestFocusInWindow();
    }

    void bookmarkButtonActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        contextMenu.show(bookmarkButton, 0, bookmarkButton.getHeight());
        focusField.requestFocusInWindow();
    }

    void buttonAActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        activePopup = popupA;
        searchText = "";
        typedTime = System.currentTimeMillis();
        popupA.show(buttonA, 0, buttonA.getHeight());
        focusField.requestFocusInWindow();
    }

    void buttonBActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        activePopup = popupB;
        searchText = "";
        typedTime = System.currentTimeMillis();
        popupB.show(buttonB, 0, buttonB.getHeight());
        focusField.requestFocusInWindow();
    }

    void moveBackActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Moves back by one page of pageIndex bars; repeat moves forward by one bar less than a
        // page.
        stepSelection(-pageIndex);
        focusField.requestFocusInWindow();
    }

    void moveRepeatActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        stepSelection(pageIndex - 1);
        focusField.requestFocusInWindow();
    }

    void moveForwardActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        stepSelection(pageIndex);
        focusField.requestFocusInWindow();
    }

    void trackOptionActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        refreshPanels(false, true);
        focusField.requestFocusInWindow();
    }

    void toStartActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        primaryTable.absoluteTick = 0L;
        if (primaryTable.fromTick(true)) {
            applySelection(primaryTable);
            focusField.requestFocusInWindow();
        }
    }

    void toCurrentActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        primaryTable.absoluteTick = player.getPlayTick();
        if (primaryTable.fromTick(true)) {
            applySelection(primaryTable);
            focusField.requestFocusInWindow();
        }
    }

    void previousMarkActionPerformed(ActionEvent event) {
        applyTransposeFromControls(false);
        focusField.requestFocusInWindow();
    }

    void nextMarkActionPerformed(ActionEvent event) {
        applyTransposeFromControls(true);
        focusField.requestFocusInWindow();
    }

    void repeatBeatActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        if (playing) {
            player.requestHold();
        }
        focusField.requestFocusInWindow();
    }

    void skipBeatActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        if (playing) {
            player.releaseHold();
        }
        focusField.requestFocusInWindow();
    }

    void muteAllActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Only channels that were silent before are sent to the player.
        for (int index = 0; index < tracks.length; index++) {
            boolean wasMuted = tracks[index].play;
            tracks[index].play = true;
            if (!wasMuted) {
                player.updateChannelNotes(index, false, tracks[index].transpose);
            }
        }
        updateMuteState(0);
        focusField.requestFocusInWindow();
        autoScroll2 = true;
        if (lastSelection != null && settings.active && !settings.drawing) {
            refreshView(false);
        }
    }

    void trackResetActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        refreshPanels(true, false);
        focusField.requestFocusInWindow();
    }

    void checkUndoActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.drawing = checkUndo.isSelected();
            autoScroll2 = true;
            if (lastSelection != null && settings.active && buttonE.isEnabled()) {
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

    void justRadioActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            suppressCount++;
            // Keeps the two radio buttons exclusive; the counter stops the partner's listener from
            // reacting.
            equalRadio.setSelected(!justRadio.isSelected());
            suppressCount--;
            settings.useAntialias = !equalRadio.isSelected();
            autoScroll2 = true;
            if (session != null) {
                session.secondsScale = settings.useAntialias;
                refreshView(true);
            }
            focusField.requestFocusInWindow();
        }
    }

    void equalRadioActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            suppressCount++;
            justRadio.setSelected(!equalRadio.isSelected());
            suppressCount--;
            settings.useAntialias = !equalRadio.isSelected();
            autoScroll2 = true;
            if (session != null) {
                session.secondsScale = settings.useAntialias;
                refreshView(true);
            }
            focusField.requestFocusInWindow();
        }
    }

    void checkPlayActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.active = checkPlay.isSelected();
            autoScroll2 = true;
            if (settings.active && currentFile != null) {
                refreshView(true);
            } else {
                dirty = false;
                if (lastSelection != null && currentFile != null) {
                    lastSelection.reset();
                } else {
                    layoutContent();
                }
            }
            positionScrollBar.setEnabled(settings.showLabels && currentFile != null && !playing && settings.active);
            scrollPane.getVerticalScrollBar().setEnabled(currentFile != null && settings.active);
            focusField.requestFocusInWindow();
        }
    }

    void checkOptionAActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            // Bit 0 reflects option A and bit 1 option B, giving values 0..3.
            settings.lineWidth = (checkOptionA.isSelected() ? 1 : 0) + (checkOptionB.isSelected() ? 2 : 0);
            autoScroll2 = true;
            if (session != null) {
                session.textsShown = settings.lineWidth;
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

    void checkOptionBActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.lineWidth = (checkOptionA.isSelected() ? 1 : 0) + (checkOptionB.isSelected() ? 2 : 0);
            autoScroll2 = true;
            if (session != null) {
                session.textsShown = settings.lineWidth;
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

    void checkFollowActionPerformed(ActionEvent event) {
        // Also ignores events whose state already matches the setting, so repeated events do
        // nothing.
        if (suppressCount <= 0 && checkFollow.isSelected() != settings.showLabels) {
            setStatusMessage(null);
            settings.showLabels = checkFollow.isSelected();
            if (contentPanel.isShowing() && currentFile != null && lastSelection != null
                    && settings.active && cursorBar > 0) {
                updateScrollBar();
                positionScrollBar.setEnabled(settings.showLabels && !playing && settings.active);
                relayout();
            } else {
                layoutContent();
            }
            focusField.requestFocusInWindow();
        }
    }

    void checkSyncAActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.dirty = checkSyncA.isSelected();
            autoScroll2 = true;
            if (lastSelection != null && settings.active && bandCount != 0) {
                refreshView(false);
            }
            focusField.requestFocusInWindow();
        }
    }

  static void openItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    File file = null;
    SourceFile source = currentFile != null ? currentFile : new SourceFile(settings.label);
    if (source.isValid())
    {
      file = source.getFile().getParentFile();
    }
    SourceFile chosen = AppUtil.chooseFile(cond, null, "Open_a_MIDI_file_(or_Zip_part)", "Open_a_MIDI_file_inside", "Open", file);
    if (chosen != null)
    {
      cond.openSong(chosen, false);
    }
  }

  static void fileMenuItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    showFullVersionOnly(cond);
  }

  static void filePopupItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    showFullVersionOnly(cond);
  }

  static void exitItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.exitApp();
  }

  static void secondActionItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    cond.queueSong(2, null, false, false);
  }

  static void thirdActionItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    cond.queueSong(3, null, false, false);
  }

  static void assignmentsItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    ConductOptionsDialog dialog;
    if (currentFile == null)
    {
      dialog = new ConductOptionsDialog(cond, settings.settings, -1, "");
    }
    else
    {
      // With a file open, the dialog title is the name of the selected assignment set, or the file
      // name when no set is selected (index -1).
      dialog = new ConductOptionsDialog(cond, cond.conductor, cond.conductorIndex,
          cond.conductorIndex >= 0 ? settings.presetNames[cond.conductorIndex] : currentFile.getName());
    }
    dialog.setVisible(true);
    settings.minSize = dialog.getSize();
    if (dialog.confirmed)
    {
      cond.conductor = dialog.assignments;
      if (currentFile != null)
      {
        // Where the accepted table is stored depends on the session: assignment mode 2 keeps it in
        // the session, a non-negative conductorIndex writes it into that named set, and anything
        // else replaces the default assignments.
        if (cond.session.optionSetKind == 2)
        {
          cond.session.options = cond.conductor;
        }
        else if (cond.conductorIndex >= 0)
        {
          settings.presets[cond.conductorIndex] = cond.conductor;
        }
        else
        {
          settings.settings = cond.conductor;
        }
      }
      else
      {
        settings.settings = cond.conductor;
      }
      // A running player picks up the new assignments at once.
      if (cond.playing)
      {
        cond.player.startAudio(false);
      }
    }
    dialog.dispose();
    // Garbage collection is requested only when it cannot interrupt active playback.
    if (!cond.playing || cond.player.isNotPlaying())
    {
      System.gc();
    }
  }

  static void playItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.refreshPanels(false, false);
  }

  static void fileButtonActionPerformed(LordeNor cond, ActionEvent event)
  {
    showFullVersionOnly(cond);
  }

  static void packItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    cond.pack();
  }

  static void channelsItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    FontSizeDialog dialog = new FontSizeDialog(cond);
    Rectangle bounds = cond.getBounds();
    dialog.setVisible(true);
    // When the dialog is accepted its counts and flags are kept. Otherwise the earlier values are
    // applied again and the window bounds saved before the dialog are restored.
    if (dialog.confirmed)
    {
      cond.channelCounts = dialog.sizes;
      cond.channelEnabled = dialog.boldFlags;
      return;
    }
    cond.applyFonts(cond.channelCounts, cond.channelEnabled, false);
    cond.setBounds(bounds);
  }

  static void tuningItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    boolean resume = false;
    // Tuning needs an open MIDI output. A session that has not yet progressed is stopped without
    // asking and restarted afterwards; otherwise the user must confirm the stop, and declining
    // cancels tuning.
    if (cond.midiReady && MidiRouter.receiver != null)
    {
      if (cond.playing)
      {
        if (cond.player.getCurrentTick() == cond.player.getStartTick())
        {
          resume = true;
        }
        else if (JOptionPane.showConfirmDialog(cond, AppUtil.localize("Stop_the_conducting_session_for_tuning?"),
            "LordeNor", 2) != 0)
        {
          return;
        }
        cond.stop();
      }
      // The dialog runs modally. Afterwards it is reset to mode 0 with pitch bend centered before
      // it is released.
      cond.calibrationDialog = new CalibrationDialog(cond);
      cond.calibrationDialog.setVisible(true);
      cond.calibrationDialog.selectNote(-1);
      cond.calibrationDialog.releaseNotes();
      cond.calibrationDialog.sendProgram(0);
      // 8192: Pitch-Bend-Mittelstellung
      cond.calibrationDialog.sendTuning(8192);
      cond.calibrationDialog.dispose();
      cond.calibrationDialog = null;
      if (resume)
      {
        cond.start(true, false);
        return;
      }
      System.gc();
    }
  }

  static void reconnectItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    checker.closeAll();
    // Devices are closed and opened again; midiReady reflects the MIDI-Out device. The status line
    // then reports whichever device is still missing.
    cond.midiReady = checker.configure(settings.inputDevice, settings.autoScroll, settings.outputDevice);
    cond.player.refreshReceiver(true);
    if (settings.inputDevice != null && checker.canOpenInput())
    {
      if (!cond.midiReady)
      {
        cond.setStatusMessage(AppUtil.localize("Both_MIDI_devices_are_inactive"));
        return;
      }
      cond.setStatusMessage(AppUtil.localize("MIDI-In_device_not_active"));
      return;
    }
    if (!cond.midiReady)
    {
      cond.setStatusMessage(AppUtil.localize("Still_no_MIDI-Out_device"));
    }
  }

  static void clipboardItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    ClipboardDialog dialog = new ClipboardDialog(cond);
    dialog.setVisible(true);
    if (dialog.clearClipboard)
    {
      // Replacing the contents with an empty string clears the system clipboard.
      StringSelection selection = new StringSelection("");
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
    dialog.dispose();
  }

  static void helpItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    HelpBrowser.showHelp(cond, null, "");
  }

  static void infoItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    InfoDialog dialog = new InfoDialog(cond);
    dialog.setVisible(true);
  }

  static void contentPanelComponentResized(LordeNor cond, ComponentEvent event)
  {
    // cursorBar holds the usable content width: panel width minus insets minus the vertical scroll
    // bar. A full refresh happens only when this width changes; otherwise a repaint is enough.
    int oldWidth = cond.cursorBar;
    Insets insets = cond.getViewportInsets();
    cond.cursorBar = cond.contentPanel.getWidth() - insets.left - insets.right - cond.scrollPane.getVerticalScrollBar().getWidth();
    if (currentFile != null)
    {
      // Nothing is redrawn while the panel is hidden, nothing is selected, or the computed width
      // is not positive.
      if (!cond.contentPanel.isShowing() || cond.lastSelection == null || cond.cursorBar <= 0)
      {
        return;
      }
      cond.autoScroll2 = true;
      if (cond.cursorBar != oldWidth)
      {
        cond.refreshView(true);
        return;
      }
      cond.layoutContent();
    }
  }

  static void contentPanelComponentShown(LordeNor cond, ComponentEvent event)
  {
    if (currentFile == null)
    {
      // Hilfe nur beim ersten Anzeigen ohne Datei
      if (!cond.sequenceLoaded)
      {
        cond.sequenceLoaded = true;
        HelpBrowser.showHelp(cond, null, "WhatIs");
      }
    }
    else
    {
      cond.autoScroll2 = true;
      if (cond.hasPendingRefresh)
      {
        cond.refreshView(true);
      }
    }
    // The view is laid out only when the panel is actually on screen and no programmatic update is
    // in progress; layoutContent also works while no song is shown.
    if (cond.contentPanel.isShowing() && cond.suppressCount == 0)
    {
      cond.layoutContent();
    }
  }

  static void viewComponentResized(LordeNor cond, ComponentEvent event)
  {
    if (cond.hasPendingRefresh)
    {
      cond.refreshView(true);
    }
  }

  static void viewComponentMoved(LordeNor cond, ComponentEvent event)
  {
    if (cond.hasPendingRefresh)
    {
      cond.refreshView(true);
    }
  }

  static void formFocusGained(LordeNor cond, FocusEvent event)
  {
    KeyDispatcher.lordeNor = cond;
    cond.focusField.requestFocusInWindow();
  }

  static void formFocusLost(LordeNor cond, FocusEvent event)
  {
    KeyDispatcher.lordeNor = null;
  }

  static void contentMouseWheelMoved(LordeNor cond, MouseWheelEvent event)
  {
    cond.saveViewState();
  }

  static void formWindowActivated(LordeNor cond, WindowEvent event)
  {
    KeyDispatcher.lordeNor = cond;
  }

  static void formWindowClosing(LordeNor cond, WindowEvent event)
  {
    cond.exitApp();
  }

  static void formWindowDeactivated(LordeNor cond, WindowEvent event)
  {
    cond.setStatusMessage(null);
    KeyDispatcher.lordeNor = null;
  }

  static void positionSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    cond.selectFromTrackSpinners();
    cond.focusField.requestFocusInWindow();
  }

  static void positionSpinner2StateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    cond.selectFromTrackSpinners();
    cond.focusField.requestFocusInWindow();
  }

  static void rangeStartStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    cond.selectFromSpinners(false);
    cond.focusField.requestFocusInWindow();
  }

  static void rangeEndStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    cond.selectFromSpinners(true);
    cond.focusField.requestFocusInWindow();
  }

  static void changeBarsSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.updateNavigationButtons(((Integer) cond.changeBarsSpinner.getValue()).intValue());
    cond.focusField.requestFocusInWindow();
  }

  static void durationSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    // Skipped while suppressCount is raised, so setting the spinner from code does not count as a
    // user edit.
    if (cond.suppressCount == 0)
    {
      cond.setTranspose(((Integer) cond.durationSpinner.getValue()).intValue());
    }
    cond.focusField.requestFocusInWindow();
  }

  static void shiftSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.applyTransposeFromControls(false);
    cond.focusField.requestFocusInWindow();
  }

  static void divisionSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      int value = (Integer) cond.divisionSpinner.getValue();
      // erlaubt sind 1 bis 8
      if (value > 8 || value <= 0)
      {
        value = value <= 0 ? 1 : 8;
        cond.suppressCount++;
        cond.divisionSpinner.setValue(value);
        cond.suppressCount--;
      }
      // Only a real change stops scrolling and redraws the view; a corrected value equal to the
      // stored setting does nothing more.
      if (value != settings.divisions)
      {
        cond.saveViewState();
        settings.divisions = value;
        cond.autoScroll2 = true;
        if (cond.session != null)
        {
          cond.refreshView(false);
        }
        cond.syncScrollPosition();
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void gainSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      int value = (Integer) cond.gainSpinner.getValue();
      // erlaubt sind 5 bis 24
      if (value > 24 || value < 5)
      {
        value = value < 5 ? 5 : 24;
        cond.suppressCount++;
        cond.gainSpinner.setValue(value);
        cond.suppressCount--;
      }
      if (value != settings.fontSizeAlt)
      {
        cond.autoScroll2 = true;
        settings.fontSizeAlt = value;
        if (cond.session != null)
        {
          cond.refreshView(false);
        }
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void bpmSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      double value = (Double) cond.bpmSpinner.getValue();
      // erlaubt sind 2 bis 4000; der Schritt von 2 aus landet auf 5
      if (value > 4000.0 || value < 2.0
          || cond.loopEnabled && value == 7.0)
      {
        value = value <= 2.0 ? 2.0 : cond.loopEnabled ? 5.0 : 4000.0;
        // suppressCount is raised around setValue so the change event fired by the correction
        // returns early instead of running this handler again.
        cond.suppressCount++;
        cond.bpmSpinner.setValue(value);
        cond.suppressCount--;
      }
      // loopEnabled records whether the spinner now sits on the floor value 2; the next change
      // uses it to tell a step up from 2 (2 to 7) apart from an ordinary entry of 7.
      cond.loopEnabled = value == 2.0;
      // The value is applied when the alternate scale was not yet active or when its value
      // differs, so editing this spinner always switches to the alternate scale.
      if (!settings.useAntialias || settings.minZoom != value)
      {
        // Switching to the alternate scale also flips the radio buttons; suppressCount keeps their
        // listeners from reacting to this programmatic change.
        if (!settings.useAntialias)
        {
          cond.suppressCount++;
          cond.equalRadio.setSelected(false);
          cond.justRadio.setSelected(true);
          cond.suppressCount--;
          settings.useAntialias = true;
        }
        settings.minZoom = value;
        cond.autoScroll2 = true;
        if (cond.session != null)
        {
          cond.session.secondsScale = true;
          cond.session.secondsPer1000Pixels = value;
          cond.refreshView(true);
        }
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void lowSpinnerAStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      double value = (Double) cond.lowSpinnerA.getValue();
      // erlaubt sind 2 bis 4000; der Schritt von 2 aus landet auf 5
      if (value > 4000.0 || value < 2.0
          || cond.lowFlagA && value == 7.0)
      {
        value = value <= 2.0 ? 2.0 : cond.lowFlagA ? 5.0 : 4000.0;
        cond.suppressCount++;
        cond.lowSpinnerA.setValue(value);
        cond.suppressCount--;
      }
      cond.lowFlagA = value == 2.0;
      // Editing this spinner always selects the default scale, even when the number itself is
      // unchanged.
      if (settings.useAntialias || settings.maxZoom != value)
      {
        if (settings.useAntialias)
        {
          cond.suppressCount++;
          cond.equalRadio.setSelected(true);
          cond.justRadio.setSelected(false);
          cond.suppressCount--;
          settings.useAntialias = false;
        }
        settings.maxZoom = value;
        cond.autoScroll2 = true;
        if (cond.session != null)
        {
          cond.session.secondsScale = false;
          cond.session.quartersPer1000Pixels = value;
          cond.refreshView(true);
        }
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void editOptions(LordeNor cond)
  {
    boolean resume = false;
    // Options can change MIDI devices, so playback must end first: it stops without a prompt if it
    // has not progressed and restarts afterwards, otherwise the user confirms.
    if (cond.playing)
    {
      if (cond.player.getCurrentTick() == cond.player.getStartTick())
      {
        resume = true;
      }
      else if (JOptionPane.showConfirmDialog(cond,
          AppUtil.localize("Stop_the_conducting_session_to_edit_general_options?"), "LordeNor", 2) != 0)
      {
        return;
      }
      cond.stop();
    }
    // Input handling is suspended while the dialog is open. Devices are reopened afterwards
    // whether or not the dialog was accepted, because its preview player may have used them.
    checker.closeAll();
    GeneralOptionsDialog dialog = new GeneralOptionsDialog(cond);
    dialog.setVisible(true);
    settings.maxSize = dialog.getSize();
    if (dialog.worker != null)
    {
      dialog.worker.shutdown();
    }
    cond.midiReady = checker.configure(settings.inputDevice, settings.autoScroll, settings.outputDevice);
    cond.player.refreshReceiver(true);
    if (dialog.changed)
    {
      cond.updateChannels();
      if (currentFile != null)
      {
        cond.loadSound(true);
      }
      // A smaller history limit from the options takes effect at once by trimming the list.
      if (cond.history.size() > settings.spacing)
      {
        cond.rebuildRecentMenu();
      }
      cond.autoScroll2 = true;
      if (currentFile != null)
      {
        cond.resolveConductor();
        cond.refreshView(true);
      }
      cond.updateControls();
    }
    dialog.dispose();
    if (resume)
    {
      cond.start(true, false);
      return;
    }
    System.gc();
  }

  static void editInstruments(LordeNor cond)
  {
    // Marked tracks are collected before the dialog opens so exactly those tracks are refreshed if
    // it is accepted.
    Vector<ChannelInfo> marked = new Vector<>();
    if (cond.tracks != null)
    {
      for (ChannelInfo track : cond.tracks)
      {
        if (track.matchesColor())
        {
          marked.add(track);
        }
      }
    }
    InstrumentDialog dialog = new InstrumentDialog(cond);
    dialog.setVisible(true);
    settings.panelSize = dialog.getSize();
    // Stores the widths of the first four columns; the instrument table is expected to have at
    // least four.
    for (int column = 0; column < 4; column++)
    {
      settings.columnWidths[column] = dialog.table.getColumnModel().getColumn(column).getWidth();
    }
    if (dialog.accepted)
    {
      for (ChannelInfo track : marked)
      {
        track.updateColor();
      }
      cond.autoScroll2 = true;
      if (currentFile != null)
      {
        cond.refreshView(true);
      }
    }
    dialog.dispose();
    System.gc();
  }

  static void editSession(LordeNor cond, boolean mode, boolean extended)
  {
    cond.setStatusMessage(null);
    if (currentFile != null)
    {
      int oldKey = cond.session.offset;
      ColumnsDialog dialog = new ColumnsDialog(cond, mode, extended);
      dialog.setVisible(true);
      KeyDispatcher.score = null;
      // Fenstergröße und Spaltenbreiten aller Tabellen merken
      int index = 0;
      cond.session.windowWidth = dialog.getWidth();
      cond.session.windowHeight = dialog.getHeight();
      for (int column = 0; column < dialog.barTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.barTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.namedTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.namedTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.trackTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.trackTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.colorTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.colorTable.getColumnModel().getColumn(column).getWidth();
      }
      if (!dialog.saved)
      {
        dialog.dispose();
        if (!cond.playing || cond.player.isNotPlaying())
        {
          System.gc();
        }
        cond.refreshView(false);
        return;
      }
      // Chords are rebuilt only when the key actually changed.
      if (cond.session.offset != oldKey)
      {
        cond.rebuildChords(false);
      }
      SourceFile sessionFile = new SourceFile(cond.session.sequel);
      cond.applyButton.setEnabled(sessionFile.isValid());
      cond.bookmarks.setCapacity(cond.session.rememberedMax);
      if (dialog.barsDirty)
      {
        cond.chordTypes = dialog.settings;
        cond.primaryTable.setRegions(cond.chordTypes, false);
        cond.previewSelection.setRegions(cond.chordTypes, false);
        cond.showPosition(cond.endTick, cond.endBarField, cond.endTurnField, cond.endRunningField, cond.endBeatField, cond.end96thField);
        cond.primaryTable.absoluteTick = cond.clock;
        cond.primaryTable.fromTick(true);
        cond.applySelection(cond.primaryTable);
      }
      cond.resolveConductor();
      int disabled = 0;
      // updateChannelNotes receives the old enabled and audible flags, so it must be called after these
      // two flags are replaced and before the remaining settings are copied.
      for (TrackSortKey settingsKey : dialog.tracks)
      {
        int track = settingsKey.index;
        boolean oldAudible = cond.tracks[track].transpose;
        boolean oldEnabled = cond.tracks[track].play;
        boolean enabled = cond.tracks[track].play = settingsKey.play;
        cond.tracks[track].transpose = settingsKey.transpose;
        cond.tracks[track].nnote = settingsKey.nnote;
        if (!enabled)
        {
          disabled++;
        }
        cond.player.updateChannelNotes(track, oldEnabled, oldAudible);
        cond.tracks[track].group = settingsKey.group;
        cond.tracks[track].show = settingsKey.show;
        cond.tracks[track].drum = settingsKey.drum;
        cond.tracks[track].priority = settingsKey.priority;
        cond.tracks[track].subPriority = settingsKey.subPriority;
        cond.tracks[track].color = settingsKey.color;
      }
      // The number of disabled tracks is passed on after the loop has counted them.
      cond.updateMuteState(disabled);
      cond.updateChannels();
      cond.applyTrackSettings();
      cond.loadSound(true);
      cond.updateTrackDisplay();
      cond.updateView();
      dialog.dispose();
      cond.autoScroll2 = true;
      cond.refreshView(true);
      if (!cond.playing || cond.player.isNotPlaying())
      {
        System.gc();
      }
    }
  }

  static void requestMenuUpdate(LordeNor cond)
  {
    cond.updatePlayPosition(true);
  }
  /**
   * After the options dialogs: the player takes the wait and next-note values again.
   */
  final void updateChannels()
  {
    if (session != null)
    {
      applyChannelSettings();
    }
  }

  /**
   * Recomputes the regions of the bar numbering and puts both cursors on them.
   */
  final void rebuildChords(boolean flag)
  {
    chordTypes = Song.computeSegments(session.barsBefore(timeline.barCount));
    primaryTable.setRegions(chordTypes, flag);
    previewSelection.setRegions(chordTypes, flag);
  }

  // The file specific options write the tracks' settings into the ChannelInfo objects, which the
  // player and the score read directly, and updateMuteState has shown the muted tracks; these two
  // steps have nothing more to send or show.
  final void applyTrackSettings()
  {
  }

  final void updateTrackDisplay()
  {
  }

  /**
   * After the file specific options: the menus of remembered and named positions show the new
   * bar numbers, names and number of remembered positions, and the named buttons follow them.
   */
  final void updateView()
  {
    rebuildBookmarkMenu();
    rebuildProgramMenus();
    updateNavButtons();
  }

  // After a change of language these set the texts of the window again from the new bundle, with
  // the keys initComponents uses; the components and their listeners stay.
  final void initMenuBar()
  {
    fileMenu.setText(messages.getString("File"));
    openItem.setText(messages.getString("Open_..."));
    reopenMenu.setText(messages.getString("Reopen"));
    loadItem.setText(messages.getString("Save_with_new_tempi_as_..."));
    recentFileItem.setText(messages.getString("Save_new_tempi_as_..."));
    exitItem.setText(messages.getString("Exit"));
    optionsMenu.setText(messages.getString("Options"));
    generalOptionsItem.setText(messages.getString("General_options_..."));
    aboutItem2.setText(messages.getString("Notation_options_..."));
    conductingOptionsItem.setText(messages.getString("Conducting_options_..."));
    fileOptionsItem.setText(messages.getString("File_specific_options_..."));
    copyFileOptionsItem.setText(messages.getString("Copy_file_specific_options_..."));
    languageMenu.setText(messages.getString("Language"));
    lookAndFeelMenu.setText(messages.getString("Look-and-feel"));
    bestWindowSizeItem.setText(messages.getString("Best_window_size"));
    fontSizeItem.setText(messages.getString("Font_size_..."));
    actionsMenu.setText(messages.getString("Actions"));
    resetItem.setText(messages.getString("Tune..."));
    bookmarkItem.setText(messages.getString("Reopen_MIDI_devices"));
    copyItem.setText(messages.getString("Order/update_LordeNor_..."));
    helpMenu.setText(messages.getString("Help"));
    helpItem.setText(messages.getString("Help_..."));
    aboutItem.setText(messages.getString("About_LordeNor_..."));
  }

  final void initToolBar()
  {
    editButton.setText(messages.getString("Start"));
    pauseButton.setText(messages.getString("Pause"));
    nextButton.setText(messages.getString("Stop"));
    prevButton.setText(messages.getString("Stop & Start"));
    applyButton.setText(messages.getString("Load_sequel"));
  }

  // The popups show bar numbers and names only, no texts of the bundle.
  final void initPopups()
  {
  }

  final void initOptionsPanel()
  {
    positionPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Position")));
    nowLabel.setText(messages.getString("Now"));
    conductingLabel.setText(messages.getString("Conducting"));
    afterLabel.setText(messages.getString("After"));
    endLabel.setText(messages.getString("End"));
    barNumberLabel.setText(messages.getString("Bar_number"));
    turnLabel.setText(messages.getString("Turn"));
    barRunningLabel.setText(messages.getString("Bar_running"));
    beatLabel.setText(messages.getString("Beat"));
    ninetySixthLabel.setText(messages.getString("96th"));
    cueTopButton.setText(messages.getString("Cue"));
    cueSideButton.setText(messages.getString("Cue"));
    cond96Label.setText(messages.getString("Cond./96"));
    tempoPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tempo_MMU")));
    tempoNowLabel.setText(messages.getString("Now"));
    tempoOriginalLabel.setText(messages.getString("Original"));
    tempoRecentLabel.setText(messages.getString("Recent"));
    timeSigLabel.setText(messages.getString("Time_sig."));
    nextStartPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Next_start_position")));
    nextBarNumberLabel.setText(messages.getString("Bar_number"));
    nextTurnLabel.setText(messages.getString("Turn"));
    nextBarRunningLabel.setText(messages.getString("Bar_running"));
    nextBeatLabel.setText(messages.getString("Beat"));
    bookmarkButton.setText(messages.getString("Memory"));
    buttonA.setText(messages.getString("Named"));
    buttonB.setText(messages.getString("Named_serially"));
    changeLabel.setText(messages.getString("Change:"));
    barsLabel.setText(messages.getString("bars"));
    backButton.setText(messages.getString("before"));
    browseButton.setText(messages.getString("from_there"));
    behindButton.setText(messages.getString("behind"));
    addButton.setText(messages.getString("Name_this"));
    beginButton.setText(messages.getString("Begin"));
    addBookmarkButton.setText(messages.getString("Here"));
    transposePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Transpose")));
    transposeNowLabel.setText(messages.getString("Now"));
    semitonesLabel.setText(messages.getString("Semitones"));
    octavesLabel.setText(messages.getString("Octaves"));
    intervalCaptionLabel.setText(messages.getString("Interval"));
    directionCaptionLabel.setText(messages.getString("Direction"));
    thenLabel.setText(messages.getString("Then"));
    applyTransposeButton.setText(messages.getString("Soon"));
    nowButton.setText(messages.getString("Now"));
    tracksPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tracks")));
    buttonE.setText(messages.getString("Tutti"));
    chooseButton.setText(messages.getString("Choose"));
    checkUndo.setText(messages.getString("Show_all"));
    displayPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Display")));
    notesLabel.setText(messages.getString("Notes"));
    textLabel.setText(messages.getString("Text"));
    horizontalPixelsLabel.setText(messages.getString("1000_horizontal_pixels_are"));
    justRadio.setText(messages.getString("Seconds"));
    equalRadio.setText(messages.getString("Quarters"));
    sizeOfLabel.setText(messages.getString("Size_of"));
    checkPlay.setText(messages.getString("ON"));
    checkOptionA.setText(messages.getString("Lyrics"));
    checkOptionB.setText(messages.getString("Text"));
    checkFollow.setText(messages.getString("Horizontal_scrollbar"));
    checkSyncA.setText(messages.getString("Transpose_"));
  }

  final void initStatusBar()
  {
    errorLabel.setText(" ");
  }

  // changeLanguage hid the panel while the texts changed.
  final void layoutComponents()
  {
    mainPanel.setVisible(true);
  }
}
