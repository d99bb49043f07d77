/*
 * Runs the main window of a MIDI conducting player. It reads command-line options and settings,
 * loads a MIDI file into a merged sequence with meter, program and channel tables, and lets the
 * user set a start position, transposition and display options before playback is driven by keys,
 * MIDI input or buttons. A file to open is queued with queueRequest and handed to requestTask;
 * loadMidiFile parses it, then calls processSequence and loadSongData, which builds the cursors,
 * menus and player and starts playback when MIDI output is ready. Key and MIDI input are
 * translated through the current assignments and end in handleCommand, which starts, stops or
 * restarts the session or passes the command on to the player. Two pieces of shared state need
 * care: suppressCount, raised around every programmatic control update so listeners ignore it, and
 * positionCursor, a scratch cursor that many methods overwrite.
 */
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
import javax.sound.midi.MetaMessage;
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
    /**
     * Set only by a "/I" argument whose rest names a directory that exists or can be created.
     * While it stays null, the LordeNor.ini name is resolved against the working directory
     * instead.
     */
    private static File configDir=null;
    /**
     * This bundle must be loaded before initComponents runs, because every caption
     * is looked up in it and a null bundle throws a NullPointerException there.
     */
    public static ResourceBundle messages;
    /**
     * Static and shared by the whole program. The constructor creates it from the system language
     * only while it is still null, and exitApp sets it back to null just before the process ends.
     */
    public static MidiConfig settings=null;
    /**
     * Each row is a bundle language code and its display name. finishComponents adds one language
     * menu item per row in this order, and changeLanguage walks the rows with a running index to
     * tick the items, so rows and menu items must stay aligned.
     */
    String languages[][]={
        {"de","Deutsch"},
        {"en","English"}};
    /**
     * Twelve bundle keys, one per semitone inside an octave, so index 3 is a minor third.
     * translateIntervals localizes them into intervalLabels, and the selected index of
     * intervalCombo is taken directly as a semitone count by applyTransposeFromControls and
     * setTranspose.
     */
    private String intervalNames[]=
    {
        "prime","minor_second","major_second","minor_third","major_third",
        "fourth","tritone","fifth","minor_sixth","major_sixth","minor_seventh","major_seventh"
    };
    /**
     * Localized interval names, rebuilt from intervalNames by translateIntervals; finishComponents
     * and changeLanguage fill intervalCombo from this array in the same order.
     */
    String[] intervalLabels;
    /**
     * Icons für verschiedenen Status
     */
    public static ImageIcon icons[];
    /**
     * Taken from AppUtil.getColor(0) at startup and used as the idle background of the position,
     * tempo, transpose and track info fields; updateControls puts it back on the conducting row
     * whenever playback is stopped.
     */
    static Color accentColor;
    /**
     * The key and MIDI assignment table in force for the loaded song, chosen by
     * resolveAssignments. handleKeyEvent and parseMidiMessage translate input through it, so it
     * must be set before input arrives for a loaded file.
     */
    public Assignments assignments=null;
    /**
     * One flag per MIDI note number 0 to 127. A note-on softer than settings.minimalVelocity sets
     * the flag, so that the matching note-off is swallowed by releaseNote instead of producing a
     * release action.
     */
    private boolean ignoredPress[]=new boolean[128];
    /**
     * Where assignments came from: -2 for the song's own options, -1 for the global table,
     * otherwise the index into settings.presets and settings.presetNames.
     * conductingOptionsActionPerformed uses it to store an edited table back in the same place.
     */
    int assignmentsIndex;
    /**
     * Non-null only while tuneActionPerformed runs the tuning dialog; during that time
     * handleMidiInput skips its direct path and hands every message to the event thread.
     */
    CalibrationDialog calibrationDialog=null;
    /**
     * A counter rather than a flag, so nested programmatic updates can each raise and lower it.
     * While it is above zero, control listeners, setStatusMessage(null), layoutContent and the
     * selection and transpose handlers return early, which keeps setValue calls made by code from
     * being treated as user input.
     */
    int suppressCount=0;
    /**
     * Nine font sizes and nine bold flags, one per field row in the order applyFonts reads them;
     * the constructor fills them from settings or, when none are stored, from the state field's
     * font.
     */
    int[] fontSizes=new int[9];
    boolean[] boldFlags=new boolean[9];
    int minFontSize=10;
    int maxFontSize=100;
    /**
     * Created lazily by refreshView once a file is loaded, the score is on and both scroll panes
     * are showing; most score and scroll methods test it for null and do nothing until it exists.
     */
    ScrollCanvas scoreCanvas=null;
    /**
     * contentWidth is the usable width of the notes area, -1 until the content panel is first
     * resized. lastScrollValue holds the last scroll bar value passed to the canvas; -1 lets the
     * next adjustment through whatever its value.
     */
    int contentWidth=-1,lastScrollValue=-1;
    public static MidiRouter midiRouter;
    /**
     * Result of the last midiRouter.configure call. It is refreshed before each start from the
     * button or a command, on every file load and after the device and options dialogs.
     */
    boolean midiReady;
    /**
     * Paths of recently opened files, newest first and without duplicates, trimmed to
     * settings.historySize by rebuildRecentMenu.
     */
    Vector recentFiles;
    /**
     * Static; null until a file has loaded successfully. Most enabled states set in
     * updateControls, and most handlers, depend on it.
     */
    public static SourceFile currentFile=null;
    Sequence sequence=null;
    /**
     * ticksPerQuarter is the merged sequence's resolution. endTick is the tick of the last event
     * taken from the merger; it feeds the End row, the scroll span and the meter map.
     */
    public long ticksPerQuarter, endTick;
    boolean helpShown=false;
    /**
     * Number of events in the merged sequence, counted in processSequence; buildCheckpoints
     * derives the checkpoint spacing from it.
     */
    private int eventCount;
    public MeterMap timeline;
    /**
     * One MidiTrackInfo per merged track, rebuilt by processSequence; its length also sizes the
     * first dimension of trackIndex.
     */
    private static MidiTrackInfo[] trackStates;
    /**
     * tracks holds only the channels that played at least one note-on, and trackCount is its
     * length. trackIndex[track][channel] maps back from a merged track and a MIDI channel to an
     * index into tracks, or -1 for a silent channel.
     */
    int trackCount;
    ChannelInfo[] tracks;
    int[][] trackIndex;
    /**
     * True when enough lyric events end with a space, as decided at the end of processSequence.
     */
    boolean spaceSeparatedLyrics;
    MidiPlayer midiPlayer;
    /**
     * Remembered positions for the current song, created with the capacity song.rememberedMax;
     * rebuildBookmarkMenu turns them into memoryMenu.
     */
    public LimitedList bookmarks;
    JPopupMenu memoryMenu;
    Song song=null;
    /**
     * Regions of the bar numbering computed from the song; positionCursor and nowCursor both work
     * on them, so they are replaced together.
     */
    public TickOrder barSegments[];
    /**
     * A copy of song.entries sorted by name. namedMenu is filled from it in the same order, so a
     * popup item's index is also its index here, which the typing search relies on.
     */
    private Marker[] sortedMarkers;
    /**
     * positionCursor is a scratch cursor overwritten by many methods, among them getSnappedTick,
     * describePosition and updateChangeButtons, so its fields are only meaningful right after they
     * are set. nowCursor is used by start for the Now and After rows.
     */
    BarBeatCursor positionCursor,  nowCursor;
    /**
     * activePopup is the named popup opened last; handleKeyEvent runs its typing search only while
     * it is non-null.
     */
    JPopupMenu namedMenu,namedSeriallyMenu,activePopup=null;
    /**
     * searchText is the upper-case prefix typed so far; typedTime is the time of the last key,
     * used to start a new search after a pause.
     */
    String searchText;
    long typedTime;
    /**
     * The tick where the next start begins. applySelection sets it; start, the Begin and Here
     * buttons and resetSelection read it.
     */
    public long nextStartTick;
    /**
     * The bar count last given to updateChangeButtons; the before, from there and behind buttons
     * move the selection by it.
     */
    int changeBars=0;
    /**
     * transposeThen is the semitone offset set in the controls, limited to -126 to 126 by
     * setTranspose; transposeNow is the offset in force, copied from transposeThen when playback
     * starts.
     */
    public int transposeThen;
    public int transposeNow;
    /**
     * The last nonzero direction chosen: 1 for up, 2 for down, matching the directionCombo
     * indexes. It is used when the interval or octave changes while the direction shows equal.
     */
    private int lastDirection=1;
    /**
     * Sequenzer spielt gerade
     */
    boolean playing;
    /**
     * Drives playback. It is created in the constructor after midiRouter so that refreshReceiver
     * can be called on it at once.
     */
    SequenceConductor player;
    private long lastSaveTime;
    private long offsetTick;
    /**
     * Tick and time markers that start resets on every playback start, most to -1 and cond96Value
     * and originalTempoMicros to -2.
     */
    long recentTempoTicks,recentTempoMillis,nowTempoTicks,nowTempoMillis,conductingTick,cond96Value,originalTempoMicros,timeSigNumerator,timeSigDenominator,afterTick;
    private boolean statusShown=false;
    /**
     * Cleared by start and set by the first cue of a run, which also remembers the start tick.
     * stop remembers the start tick only while it is still false, so each run adds its start tick
     * at most once.
     */
    private boolean startBookmarked;
    boolean scoreDrawn=false;
    /**
     * Display updaters bound to this window; changeLanguage runs tempoUpdater and positionUpdater
     * directly to refill their fields after all texts are rebuilt.
     */
    PlaybackDisplayUpdater playbackUpdater=new PlaybackDisplayUpdater(this);
    PositionUpdater positionUpdater=new PositionUpdater(this);
    TempoUpdater tempoUpdater=new TempoUpdater(this);
    TransposeDisplayUpdater transposeUpdater=new TransposeDisplayUpdater(this);
    StatusUpdater statusUpdater=new StatusUpdater(this);
    /**
     * The spinner whose text field last got a key, set through SpinnerFocusListener.
     * commitSpinnerEdit and commitTransposeEdit commit only this spinner's typed text, and the
     * selection and transpose setters clear it.
     */
    JSpinner focusedSpinner=null;
    /**
     * True while the quarters or seconds scale spinner sits on its floor of 2, so that the next
     * value 7 is read as one step up from the floor and mapped to 5.
     */
    boolean quartersAtFloor=false;
    boolean secondsAtFloor=false;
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
    JMenuItem orderItem;
    JMenu lookAndFeelMenu;
    JPanel mainPanel;
    private JMenuBar menuBar;
    JMenuItem notationOptionsItem;
    private JLabel transposeNowLabel;
    JMenuItem openItem;
    private JMenu optionsMenu;
    JMenuItem bestWindowSizeItem;
    JMenuItem exitItem;
    JMenuItem reopenDevicesItem;
    JMenuItem saveTempiItem;
    JMenuItem saveWithTempiItem;
    JMenuItem tuneItem;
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
    JTextField nowRunningField;
    JTextField nowBarField;
    JSpinner barRunningSpinner;
    JSpinner barNumberSpinner;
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
    JTextField cond96Field;
    JButton cueSideButton;
    private JPanel cueSidePanel;
    JButton cueTopButton;
    private JPanel cueTopPanel;
    JComboBox directionCombo;
    JLabel directionLabel;
    JPanel directionPanel;
    private JPanel displayPanel;
    JTextField pathField;
    JCheckBox transposeCheck;
    JButton fromThereButton;
    JButton hereButton;
    JScrollBar positionScrollBar;
    JCheckBox horizontalScrollbarCheck;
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
    JCheckBox lyricsCheck;
    private JToolBar playbackToolBar;
    JButton nameThisButton;
    private JToolBar nameToolBar;
    JButton namedButton;
    JButton namedSeriallyButton;
    JSpinner notesSizeSpinner;
    JPanel contentPanel;
    JScrollPane scoreScrollPane;
    JButton nowButton;
    JPanel octavesPanel;
    JSpinner octaveSpinner;
    JLabel octavesValueLabel;
    JCheckBox scoreOnCheck;
    JTextField originalTempoField;
    JCheckBox textCheck;
    JButton pauseButton;
    private JLabel nextStartLabel;
    private JPanel nextStartInfoPanel;
    private JPanel positionPanel;
    JRadioButton quartersRadio;
    JSpinner quartersScaleSpinner;
    JTextField recentTempoField;
    JButton bookmarkButton;
    JSplitPane splitPane;
    JRadioButton secondsRadio;
    JSpinner secondsScaleSpinner;
    JPanel semitonesPanel;
    JSpinner semitonesSpinner;
    JLabel semitonesValueLabel;
    JButton sequelButton;
    JCheckBox showAllCheck;
    JButton soonButton;
    private JPanel nextStartGridPanel;
    JButton startButton;
    private JPanel memoryPanel;
    private JPanel nextStartPanel;
    private JToolBar memoryToolBar;
    private JLabel errorLabel;
    JTextField stateField;
    JButton stopButton;
    JButton stopStartButton;
    JButton backButton;
    private JPanel tempoPanel;
    JTextField nowTempoField;
    JScrollPane upperScrollPane;
    JSpinner textSizeSpinner;
    private JPanel timeSigPanel;
    JTextField timeSigField;
    private JPanel topPanel;
    JButton chooseButton;
    private JPanel tracksPanel;
    private JLabel tracksLabel;
    private JPanel tracksInfoPanel;
    private JPanel transposePanel;
    JButton tuttiButton;
    JTextField endTurnField;
    JTextField afterTurnField;
    JTextField nowTurnField;
    JSpinner turnSpinner;
    JTextField conductingTurnField;
    JButton beginButton;
    private JToolBar beginToolBar;
    /**
     * The request waiting for requestTask; 0 means none. Callers use 1 from openSong and the
     * command line, 2 for general options, 3 for notation options, 4 for file options with
     * pendingFlag and pendingShowNamed, and 5 from refreshView.
     */
    int pendingMode=0;
    SourceFile pendingFile;
    boolean pendingFlag;
    boolean pendingShowNamed;
    /**
     * Runs the pending request. queueRequest calls it at once when there is no canvas, and the
     * constructor schedules it on the event thread for each file named on the command line.
     */
    public Runnable requestTask=new MidiCommandTask(this);
    /**
     * Set when refreshView had to wait because a scroll pane was not showing yet; the component
     * shown and resized handlers retry the refresh while it is set.
     */
    boolean hasPendingRefresh=false;
    /**
     * Passed to the canvas by updatePlayPosition; most user changes set it back to true before
     * refreshing, so the view may scroll to the position again.
     */
    boolean autoScroll=true;

    /**
     * Start der Applikation
     */
    public static void main (String args[]) {
        // Mac-only system properties must be set before Swing builds the menu bar. Any failure
        // here, such as a missing os.name property, is ignored and only skips them.
        try
        {
            if(System.getProperty("os.name").startsWith("Mac OS"))
            {
                // tell Mac to use the Menu Bar
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "LordeNor");
                System.setProperty("apple.laf.useScreenMenuBar", "true");
            }
        }
        catch(Throwable t)
        {
        }
        // The window is built on the event dispatch thread through MainStarter, which receives the
        // command-line arguments.
        SwingUtilities.invokeLater(new MainStarter(args));
    }

    LordeNor(String[] args)
    {
        String version;
        // A version string of the form "1.x" with x below 5 asks whether to go on. For "1.4.2" the
        // parts are "1", "4", "2" and 4 < 5 shows the dialog; "17.0.1" starts with "17" and skips
        // the check. A part that is not a number throws and is caught below.
        try
        {
            if ((version=System.getProperty("java.version"))!=null)
            {
                String[] majorMinor=version.split("\\.");
                if(majorMinor.length>1&&majorMinor[0].equals("1"))
                {
                    if(Integer.valueOf(majorMinor[1])<5)
                    {
                        // showConfirmDialog returns 0 for OK; Cancel or closing the dialog ends
                        // the program at once.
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
        // A small start frame is shown iconified while the real window is built, and hidden at the
        // end of this constructor. Its EXIT_ON_CLOSE lets the user end the program during startup.
        javax.swing.JFrame placeholderFrame=new javax.swing.JFrame();
        new AppUtil();
        icons=new ImageIcon[23];
        // Icon slot 10 is loaded before the others because the start frame needs it at once; the
        // other slots are filled after midiRouter exists.
        icons[10]=loadIcon("Icons/LordeNor16.png");
        placeholderFrame.setIconImage(icons[10].getImage());
        placeholderFrame.setTitle("LordeNor Start");
        placeholderFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        AppUtil.placeWindow(placeholderFrame,new Dimension(400,200),AppUtil.getUsableBounds(placeholderFrame));
        placeholderFrame.setExtendedState(Frame.ICONIFIED);
        placeholderFrame.setVisible(true);
        // The MIDI router is created before the remaining icons and settings, and before the
        // player that uses it below.
        midiRouter=new MidiRouter(this);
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
        Arrays.fill(ignoredPress,false);
        String configDesc=null;
        // Each "/I" argument, in any case, names a configuration directory that is created if
        // missing; "/Iconfig" gives the directory config. If it still is not a directory
        // afterwards, its text is kept in configDesc and reported once the window exists. Any
        // other argument is a file to open; each one overwrites pendingFile and schedules
        // requestTask again.
        for(String arg:args)
        {
            if(arg.toUpperCase().startsWith("/I"))
            {
                File dir=new File(arg.substring(2));
                if(!dir.exists())dir.mkdirs();
                if(!dir.isDirectory())
                {
                    configDesc=arg.substring(2);
                }
                else
                {
                    configDir=dir;
                }
            }
            else
            {
                // Queued as a load request (mode 1), which runs once the window is up.
                pendingFile=new SourceFile(arg);
                pendingMode=1;
                SwingUtilities.invokeLater(requestTask);
            }
        }
        File iniFile;
        if(configDir==null)iniFile=new File("LordeNor.ini");
        else iniFile=new File(configDir,"LordeNor.ini");
        // settings is null only on the first construction; that case builds default settings here
        // and reports the missing configuration once the window exists.
        boolean configMissing=(settings==null);
        if(configMissing)
        {
            // Sprache des Systems, falls unterstützt, sonst Englisch
            String language="en";
            // The frame's language is used only if languages lists it; a language such as "fr"
            // falls back to "en".
            String localeLanguage=getLocale().getLanguage();
            for(String[] lang:languages)
            {
                if(lang[0].equals(localeLanguage))language=localeLanguage;
            }
            settings=new MidiConfig(language);
        }
        // The dialog decoration default is taken from includeFrame before the look and feel is
        // set, so dialogs created later follow the same choice as this frame.
        JDialog.setDefaultLookAndFeelDecorated(settings.includeFrame);
        // If the stored look and feel cannot be set, the current one stays and startup goes on.
        try{UIManager.setLookAndFeel(settings.lookAndFeel);}catch(Throwable t){}
        // The frame draws its own border only when includeFrame is set and the look and feel
        // supports window decorations.
        if(settings.includeFrame&&UIManager.getLookAndFeel().getSupportsWindowDecorations())
        {
            setUndecorated(true);
            getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        }
        setIconImage(icons[10].getImage());
        // Both bundles are loaded for the configured language and fall back to the base bundle
        // when that fails. messages must be set before initComponents reads its captions, and
        // AppUtil.bundle before translateIntervals and every AppUtil.localize call.
        try {
            messages=ResourceBundle.getBundle("lordenor/properties",new Locale(settings.language));
        }
        catch(Throwable t) {
            messages=ResourceBundle.getBundle("lordenor/properties");
        }
        try {
            AppUtil.bundle=ResourceBundle.getBundle("lordenor/properties2",new Locale(settings.language));
        }
        catch(Throwable t) {
            AppUtil.bundle=ResourceBundle.getBundle("lordenor/properties2");
        }
        intervalLabels=new String[12];
        // The player is created after the router and the bundles. configure opens the devices
        // named in settings and reports whether output is ready; refreshReceiver(true) then
        // connects the player to the result.
        player=new SequenceConductor(this);
        midiReady=midiRouter.configure(settings.inputDevice,settings.outputIsMixer,settings.outputDevice);
        player.refreshReceiver(true);
        // intervalLabels must be filled before finishComponents copies them into intervalCombo.
        translateIntervals();
        initComponents();
        // Startup problems are reported only now, because errorLabel is created by initComponents;
        // a directory problem takes precedence over the missing configuration message.
        if(configDesc!=null)
        {
            setStatusMessage(
                AppUtil.localize("Cannot_make_home_directory")+" "+configDesc);
        }
        else if(configMissing)setStatusMessage(
            AppUtil.localize("No_configuration_file_found."));
        // A negative first entry marks font sizes as unset. In that case every size starts
        // at the font size of the state field, and all nine bold flags are set.
        if(settings.fontSizes[0]<0)
        {
            fontSizes=new int[9];
            boldFlags=new boolean[9];
            Arrays.fill(fontSizes,stateField.getFont().getSize());
            Arrays.fill(boldFlags,true);
        }
        else
        {
            // The arrays are cloned, so later changes to fontSizes and boldFlags do not
            // change the stored settings.
            fontSizes=settings.fontSizes.clone();
            boldFlags=settings.boldFlags.clone();
        }
        // finishComponents calls applyFonts, so fontSizes and boldFlags must be ready before this
        // line.
        finishComponents();
        // The help window gets its language and stored size and divider position from settings.
        HelpBrowser.open(settings.language,settings.helpWindowSize,settings.helpDividerLocation);
        // initFromSettings shows the settings in the display controls, builds the recent-file menu
        // and sizes and places the window.
        initFromSettings();
        // Key input from KeyDispatcher is routed to this window; the focus and window handlers set
        // and clear this reference later.
        KeyDispatcher.lordeNor=this;
        addWindowListener(new WindowActivationListener(this));
        // AppUtil.settings is registered as a key event dispatcher, so it sees the application's
        // key events before the focused component does.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(AppUtil.settings);
        setTitle(AppUtil.getTitle());
        // updateControls sets the state field and the enabled state of every control before the
        // window first shows.
        updateControls();
        setVisible(true);
        // The start frame is hidden only after the main window is visible, so a window stays on
        // screen throughout startup.
        placeholderFrame.setVisible(false);
    }
    /**
     * Starte Sequenz-Player mit definierten Initialisierungen
     */
    private void start(boolean collect,boolean forceRefresh)
    {
        // Marks playback as running. Clears the bookmark flag so that the next stop adds a start
        // bookmark once, then resets all tick markers: -1 for most, -2 for cond96Value and originalTempoMicros.
        playing=true;
        startBookmarked=false;
        // A value typed into the octave or semitone spinner but not yet committed is taken in
        // first, so the transposition copied on the next line includes it.
        commitTransposeEdit();
        transposeNow=transposeThen;
        recentTempoTicks=recentTempoMillis=nowTempoTicks=nowTempoMillis=conductingTick=-1;
        cond96Value=originalTempoMicros=-2;
        timeSigNumerator=timeSigDenominator=afterTick=-1;
        // Playback begins at the selected next start position.
        player.startAt(nextStartTick);
        // updateControls clears the position fields, so it runs before they are filled below.
        updateControls();
        // Only while playing is still set after starting are the view refreshed and the Now and
        // After rows filled; fromTick(false) returning false leaves them empty as updateControls
        // left them.
        if(playing)
        {
            refreshView(forceRefresh);
            nowCursor.absoluteTick=nextStartTick;
            if(nowCursor.fromTick(false))
            {
                // Positions are shown counting from 1. Turn 0 shows as an empty field, e.g. turn
                // 1 shows "2".
                nowBarField.setText(String.valueOf(1+nowCursor.barNumber));
                nowTurnField.setText(nowCursor.turn==0?"":String.valueOf(1+nowCursor.turn));
                nowRunningField.setText(String.valueOf(1+nowCursor.runningBar));
                nowBeatField.setText(String.valueOf(1+nowCursor.step));
                now96thField.setText(String.valueOf(1+nowCursor.subStep));
                afterBarField.setText(String.valueOf(1+nowCursor.barNumber));
                afterTurnField.setText(nowCursor.turn==0?"":String.valueOf(1+nowCursor.turn));
                afterRunningField.setText(String.valueOf(1+nowCursor.runningBar));
                afterBeatField.setText(String.valueOf(1+nowCursor.step));
                after96thField.setText(String.valueOf(1+nowCursor.subStep));
            }
        }
        // The cue buttons only make sense with a nonzero rememberedMax.
        boolean zoomed=song.rememberedMax!=0;
        cueTopButton.setEnabled(zoomed);
        cueSideButton.setEnabled(zoomed);
        // Here is enabled unconditionally at start; updateNavButtons applies its finer rule on
        // later updates.
        hereButton.setEnabled(true);
        // collect is true for starts from the Start button, command 3, file loads, language
        // changes, tuning and general options; restarts from a double click, command 4 and Stop &
        // Start pass false.
        if(collect)System.gc();
    }
    /**
     * Beende Sequenz-Player
     */
    public final void stop()
    {
        // The player is stopped before the start tick is read and before playing is cleared.
        player.stop();
        // Unless a cue already did it during this run, the start tick of the run is remembered
        // now.
        if(!startBookmarked)addBookmark(player.getStartTick());
        playing=false;
        // updateScrollFromView returns early while playing is true, so it must run after the flag
        // is cleared; it moves the position scroll bar to the stopped view.
        updateScrollFromView();
        updateControls();
    }
    /**
     * Aktualisiere Statusanzeige und Bedienelemente
     */
    final void updateControls()
    {
        // The state field shows the first case that applies: no MIDI output, no file, playing,
        // stopped, each with its own localized text and colour.
        if(!midiReady)
        {
            stateField.setText(AppUtil.localize("No_MIDI-Out"));
            stateField.setBackground(AppUtil.getColor(3));
        }
        else if(currentFile==null)
        {
            stateField.setText(AppUtil.localize("No_file"));
            stateField.setBackground(AppUtil.getColor(3));
        }
        else if(playing)
        {
            stateField.setText(AppUtil.localize("Started"));
            stateField.setBackground(AppUtil.getColor(4));
            // While playing, the conducting row gets colour 5; when stopped it gets accentColor
            // just below.
            conductingBarField.setBackground(AppUtil.getColor(5));
            conductingTurnField.setBackground(AppUtil.getColor(5));
            conductingRunningField.setBackground(AppUtil.getColor(5));
            conductingBeatField.setBackground(AppUtil.getColor(5));
            conducting96thField.setBackground(AppUtil.getColor(5));
            cond96Field.setBackground(AppUtil.getColor(5));
        }
        else
        {
            stateField.setText(AppUtil.localize("Stopped"));
            stateField.setBackground(AppUtil.getColor(2));
        }
        if(!playing)
        {
            conductingBarField.setBackground(accentColor);
            conductingTurnField.setBackground(accentColor);
            conductingRunningField.setBackground(accentColor);
            conductingBeatField.setBackground(accentColor);
            conducting96thField.setBackground(accentColor);
            cond96Field.setBackground(accentColor);
        }
        // All live values are cleared on every call; start and the display updaters fill them
        // again during playback.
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
        nowBarField.setText("");
        nowTurnField.setText("");
        nowRunningField.setText("");
        nowBeatField.setText("");
        now96thField.setText("");
        timeSigField.setText("");
        cond96Field.setText("");
        nowTempoField.setText("");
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
        // Now and Soon stay off here; setTranspose enables them when a differing offset is set
        // during playback.
        nowButton.setEnabled(false);
        soonButton.setEnabled(false);
        // Start is available only while stopped with a file; Stop and Stop & Start only while
        // playing.
        startButton.setEnabled((!playing)&&(currentFile!=null));
        stopButton.setEnabled(playing);
        stopStartButton.setEnabled(playing);
        pauseButton.setEnabled(false);
        fileOptionsItem.setEnabled(currentFile!=null);
        copyFileOptionsItem.setEnabled(currentFile!=null);
        tuneItem.setEnabled(midiReady);
        // Devices can be reopened only while stopped.
        reopenDevicesItem.setEnabled(!playing);
        saveTempiItem.setEnabled(currentFile!=null);
        // Begin needs a file and a next start position other than tick 0, since at tick 0 it would
        // change nothing.
        beginButton.setEnabled((currentFile!=null)&&(nextStartTick!=0L));
        barNumberSpinner.setEnabled(currentFile!=null);
        turnSpinner.setEnabled(currentFile!=null);
        barRunningSpinner.setEnabled(currentFile!=null);
        beatSpinner.setEnabled(currentFile!=null);
        bookmarkButton.setEnabled((currentFile!=null)&&bookmarks.hasNext());
        // The named, Name this, Cue and Here buttons follow their own rules in updateNavButtons.
        updateNavButtons();
        // The save items depend on the player being completed. This overrides the
        // value set for saveTempiItem above.
        boolean completed=player.isCompleted();
        saveTempiItem.setEnabled(completed);
        saveWithTempiItem.setEnabled(completed);
        changeBarsSpinner.setEnabled(currentFile!=null);
        semitonesSpinner.setEnabled(currentFile!=null);
        octaveSpinner.setEnabled(currentFile!=null);
        intervalCombo.setEnabled(currentFile!=null);
        // The direction choice is enabled only for a nonzero semitone count.
        directionCombo.setEnabled((currentFile!=null)&&((Integer)semitonesSpinner.getValue()!=0));
        chooseButton.setEnabled(currentFile!=null);
        // Without a file the relative move buttons, Tutti and Sequel are switched off; with a file
        // their state is left to updateChangeButtons, updateMuteState and loadSongData.
        if(currentFile==null)
        {
            backButton.setEnabled(false);
            fromThereButton.setEnabled(false);
            behindButton.setEnabled(false);
            tuttiButton.setEnabled(false);
            sequelButton.setEnabled(false);
        }
        // The position scroll bar can be used only with the scrollbar shown, a file open, playback
        // stopped and score on.
        positionScrollBar.setEnabled(settings.horizontalScrollbar&&(currentFile!=null)&&!playing&&settings.scoreOn);
        scoreScrollPane.getVerticalScrollBar().setEnabled(currentFile!=null&&settings.scoreOn);
    }
    /**
     * Aktualisiere die Navigationsknöpfe
     */
    final void updateNavButtons()
    {
        // Entry navigation needs a song that holds at least one entry.
        namedButton.setEnabled(currentFile!=null&&(song.entries.length>0));
        namedSeriallyButton.setEnabled(currentFile!=null&&(song.entries.length>0));
        // Name this is offered only when the selected position has no label yet; applySelection
        // keeps the label text current.
        nameThisButton.setEnabled(currentFile!=null&&(nextStartLabel.getText().length()==0));
        boolean fileLoaded=currentFile!=null;
        boolean zoomed=fileLoaded&&song.rememberedMax!=0;
        // The top Cue compares the snapped play tick with the start tick and the side Cue the
        // current tick, so while stopped each is enabled only once the position has moved away
        // from where the run began.
        cueTopButton.setEnabled(zoomed&&(playing||(getSnappedTick()!=player.getStartTick())));
        cueSideButton.setEnabled(zoomed&&(playing||(player.getCurrentTick()!=player.getStartTick())));
        // Here is enabled while playing, or while stopped when the snapped play position differs
        // from the selected next start.
        hereButton.setEnabled((currentFile!=null)&&(playing||(getSnappedTick()!=nextStartTick)));
    }
    /**
     * Liefert die zurückgesetzte Wiedergabeposition; 0, wenn keine vorliegt
     */
    private long getSnappedTick()
    {
        long currentTick=player.getPlayTick();
        // A play tick of 0 means there is no position. Otherwise the tick is snapped back, and
        // endTick is used when fromTick finds nothing.
        if(currentTick==0)return 0;
        positionCursor.absoluteTick=currentTick;
        return positionCursor.fromTick(true)?positionCursor.absoluteTick:endTick;
    }
    /**
     * Führe eine schon übersetzte Programmsteuer-Operation aus
     *
     * @return true, wenn Quell-Nachricht verbraucht
     */
    boolean handleCommand(int command,int value,long time)
    {
        // Commands are numbers from the assignment tables. -1 and 2 to 4 are handled here;
        // everything else, such as 1 from the Pause button, goes to player.playTo. The result
        // tells the caller whether the input was used.
        switch(command)
        {
        case -1: // ohne Wirkung
            return true;

        case 2: // Sequenz anhalten
            // Stop while already stopped is reported as not consumed, so the input can be handled
            // elsewhere.
            if(!playing)return false;
            stop();
            return true;

        case 3: // Sequenz starten oder fortsetzen
            // The devices are configured again before each start, so an output that became
            // available since the last attempt is picked up.
            midiReady=midiRouter.configure(settings.inputDevice,settings.outputIsMixer,settings.outputDevice);
            player.refreshReceiver(false);
            if(midiReady)
            {
                // Start while already playing is not consumed; without MIDI output the command
                // fails as well.
                if(playing) return false;
                start(true,false);
                return true;
            }
            return false;

        case 4: // Sequenz neu starten
            // Restart needs a running session; it stops and starts again at nextStartTick without
            // forcing a collection.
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
                                   JTextField barNumberField,JTextField turnField,
                                   JTextField barRunningField,JTextField beatField,
                                   JTextField ninetySixthField)
    {
        // The tick is snapped back before it is shown. All values count from 1 and turn 0 is left
        // empty.
        positionCursor.absoluteTick=tick;
        positionCursor.fromTick(false);
        barNumberField.setText(String.valueOf(1+positionCursor.barNumber));
        turnField.setText((positionCursor.turn==0)?"":String.valueOf(1+positionCursor.turn));
        barRunningField.setText(String.valueOf(1+positionCursor.runningBar));
        beatField.setText(String.valueOf(1+positionCursor.step));
        ninetySixthField.setText(String.valueOf(1+positionCursor.subStep));
    }
    /**
     * Verarbeite einen erkannten Tastendruck
     */
    public final boolean handleKeyEvent(KeyEvent ke)
    {
        // Any key clears the status line first.
        setStatusMessage(null);
        // Without a file no key is handled here.
        if(currentFile==null)return false;
        Action action=assignments.handleKeyEvent(ke);
        // Assigned keys win: the key stops here only when handleCommand consumes the action;
        // otherwise it may still drive the popup search.
        if((action!=null)&&handleCommand(action.type,action.value,ke.getWhen()))return true;
        // Tippsuche im geöffneten Popup-Menü
        if(activePopup==null)return false;
        long typed=System.currentTimeMillis();
        // A pause of more than 500 ms starts a new search; B then R within 500 ms builds "BR",
        // while R after a second builds just "R".
        if(typed>typedTime+500)searchText="";
        typedTime=typed;
        int index;
        Marker[] markers;
        // The named popup searches the sorted marker list. Every other popup searches the
        // song entries.
        if(activePopup==namedMenu)markers=sortedMarkers;
        else markers=song.entries;
        if(ke.getID()==KeyEvent.KEY_PRESSED)
        {
            // Space is reported as handled while a popup is active.
            if(ke.getKeyCode()==KeyEvent.VK_SPACE)return true;
            // Of the other pressed keys only Backspace with text to remove is handled: it drops
            // the last character and searches again from the first item.
            if(ke.getKeyCode()!=KeyEvent.VK_BACK_SPACE||searchText.length()==0)return false;
            searchText=searchText.substring(0,searchText.length()-1);
            selectMatchingItem(markers,0,markers.length);
        }
        else if(ke.getID()==KeyEvent.KEY_TYPED)
        {
            // Typed characters are upper-cased and compared against upper-cased marker texts, so
            // the search ignores case.
            searchText+=Character.toUpperCase(ke.getKeyChar());
            MenuElement[] path=MenuSelectionManager.defaultManager().getSelectedPath();
            if(path.length==0)return false;
            // The selected item's index is found by its position in the popup. This assumes the
            // popup components are in the same order as markers. While no item is selected yet the
            // path ends at the popup itself, and the search covers all items.
            MenuElement selected=path[path.length-1];
            for(index=0;(index<markers.length)&&!selected.equals(activePopup.getComponent(index));index++)
            {}
            // If the selected item still matches the longer prefix, the selection stays where it
            // is.
            if((searchText.length()>1)&&(index<markers.length)&&markers[index].text.toUpperCase().startsWith(searchText))return true;
            // Otherwise the search runs from the item after the selection to the end, then wraps
            // round to the items before it.
            if(selectMatchingItem(markers,index+1,markers.length)||selectMatchingItem(markers,0,index)
                    )return true;
            // When the longer prefix matches nothing, only the last character is tried, so "BX"
            // becomes "X"; if that fails too, the search text is cleared.
            if(searchText.length()>1)
            {
                searchText=searchText.substring(searchText.length()-1);
                if(selectMatchingItem(markers,index+1,markers.length)||selectMatchingItem(markers,0,index)
                        )return true;
                searchText="";
            }
        }
        return false;
    }

	/**
	 * Selects the first popup item in the range from startIndex up to endIndex whose marker text
	 * starts with searchText. i indexes both markers and activePopup's components, which holds
	 * because fillNamedMenu adds one item per marker in array order.
	 */
	private boolean selectMatchingItem(Marker[] markers, int startIndex, int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			Marker marker = markers[i];
			if (marker.text.toUpperCase().startsWith(searchText)) {
				MenuSelectionManager manager = MenuSelectionManager.defaultManager();
				MenuElement[] path = manager.getSelectedPath();
				// A path that ends at the popup gets the item added, not put in its place.
				if (path[path.length - 1] == activePopup) path = Arrays.copyOf(path, path.length + 1);
				// The last path element, either the new slot or the previously selected item,
				// becomes the matching menu item.
				path[path.length - 1] = (JMenuItem) activePopup.getComponent(i);
				manager.setSelectedPath(path);
				return true;
			}
		}
		return false;
	}

	//-------------------------------------------●MIDIデバイスからデータを受け取った時の処理
	//
	//---------------------------------------------------------------------------

	public final void handleMidiInput(byte[] data, long time) {

		// The direct path applies only while playing and while no key assignment dialog, key
		// handler or tuning dialog is open; otherwise every message goes to the event thread
		// below.
		if (playing && KeyDispatcher.keyDialog==null && KeyDispatcher.keyHandler==null && calibrationDialog==null) {

			byte statusByte=data[0];
			// Status bytes from 0xC0 up, that is program change, channel pressure, pitch bend and
			// system messages, are dropped while playing and are not forwarded either.
			if ((statusByte & 0xFF)>=ShortMessage.PROGRAM_CHANGE) {	//●プログラムチェンジ以降のメッセージは扱わない
				return;
			}

			// Polyphonic key pressure, 0xA0 to 0xAF, is dropped the same way.
			if ((statusByte & 0xFF)>=ShortMessage.POLY_PRESSURE && (statusByte & 0xFF)<ShortMessage.CONTROL_CHANGE) {	//●ポリフォニックキープレッシャーは扱わない
				return;
			}

			// Action types 0, 5 and 6 go straight to player.playTo with the message time, without
			// a trip through the event thread; other types and unassigned messages fall through to
			// the event thread.
			Action action=parseMidiMessage(data);

			if (action!=null) {
				switch (action.type) {
				case 0:
				case 5:
				case 6:
					player.playTo(action.type,action.value,time);
					return;
				default:
					break;
				}
			}
		}
		// MidiSender carries the raw message and its time over to the event thread.
		SwingUtilities.invokeLater( new MidiSender(this,data,time));  //メインEDTへジャンプ
	}

	//-------------------------------------------●MIDIメッセージ解析
	//
	//---------------------------------------------------------------------------

	Action parseMidiMessage(byte[] message) {
		// The channel nibble is masked off, so all sixteen channels map to the same actions.
		int status = message[0] & 0xF0;
		if (status == ShortMessage.NOTE_OFF) {
			return releaseNote(message[1]);
		} else if (status == ShortMessage.NOTE_ON) {
			// A note-on with velocity 0 counts as a note-off, as the MIDI standard allows.
			if (message[2] == 0) {
				return releaseNote(message[1]);
			}else if (message[2] < settings.minimalVelocity) {
				ignoredPress[message[1]] = true;
			} else {
				ignoredPress[message[1]] = false;
				return assignments.getMidiNoteAction(message[1], true);
			}
			return null;
		} else {
			if (status == ShortMessage.CONTROL_CHANGE) {
				// Controller values 63 to 127 count as pressed and 0 to 62 as released; a pedal
				// sending 127 then 0 gives a press then a release.
				boolean keyDown = message[2] >= 63;
				return assignments.getMidiSwitchAction(message[1], keyDown);
			} 
			return null;
		}
	}


	/**
	 * Clears the ignore flag and returns null when the press was ignored; otherwise it reports the
	 * release to the assignments.
	 */
	private Action releaseNote(int i) {
		if (ignoredPress[i]) {
			ignoredPress[i] = false;
			return null;
		} else {
			return assignments.getMidiNoteAction(i, false);
		}
	}

	//-------------------------------------------●スピナーの値から選択位置を設定
	//
	//---------------------------------------------------------------------------

	private boolean selectFromBarRunning(boolean updateDisplay) {
		// The spinner values are used as they stand now, so the focus marker is dropped.
		focusedSpinner = null;
		// While suppressCount is raised, as during applySelection's own setValue calls, the change
		// is ignored; this keeps the spinner listeners from looping.
		if (currentFile != null && suppressCount <= 0) {
			// Spinners count from 1 and the cursor from 0; sub-step 0 puts the position on the
			// start of the beat.
			positionCursor.runningBar = (Integer) barRunningSpinner.getValue() - 1;	//小節
			positionCursor.step = (Integer) beatSpinner.getValue() - 1;	//拍
			positionCursor.subStep = 0;
			// If the bar and beat do not map to a valid position, the selection falls back to the
			// last valid nextStartTick.
			if (!positionCursor.fromRunningBar(updateDisplay)) {
				return resetSelection();
			} else {
				// applySelection writes the cursor back into all four spinners, so bar number and
				// turn follow a running bar change.
				applySelection(positionCursor);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same as selectFromBarRunning, but the position is given by bar number and turn instead of
	 * running bar; the beat spinner is shared by both forms, and a position fromBarNumber rejects
	 * falls back to nextStartTick.
	 */
	final boolean selectFromBarNumber() {
		focusedSpinner = null;
		if (currentFile != null && suppressCount <= 0) {
			positionCursor.barNumber = (Integer) barNumberSpinner.getValue() - 1;
			positionCursor.turn = (Integer) turnSpinner.getValue() - 1;
			positionCursor.step = (Integer) beatSpinner.getValue() - 1;	//拍
			positionCursor.subStep = 0;
			if (!positionCursor.fromBarNumber()) {
				return resetSelection();
			} else {
				applySelection(positionCursor);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Snaps the cursor back to the current nextStartTick and shows it. It always returns false, so callers
	 * can report that the requested selection failed.
	 */
	final boolean resetSelection() {
		positionCursor.absoluteTick = nextStartTick;
		positionCursor.fromTick(true);
		applySelection(positionCursor);
		return false;
	}

	//-------------------------------------------●タイムバー上のクリック処理
	//
	//---------------------------------------------------------------------------

	public final void handleSelectionClick(long tickPos, MouseEvent mouseEvent) {
		try {
			// The clicked tick goes through fromTick(true); when that fails the click does
			// nothing.
			positionCursor.absoluteTick = tickPos;
			if (!positionCursor.fromTick(true)) {
				return;
			} else {
				int button = mouseEvent.getButton();
				// Any button other than the first remembers the raw clicked tick instead of
				// selecting it.
				if (button != MouseEvent.BUTTON1) {
					addBookmark(tickPos);
				} else {
					applySelection(positionCursor);
					// A single left click only selects; a double click also starts playback from
					// there, restarting if a session is already running.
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
			// Any failure while handling the click is swallowed, so the click just has no effect.
			return;
		}
	}


	//-------------------------------------------●指定したカーソルに沿って選択位置を設定
	//
	//---------------------------------------------------------------------------

	void applySelection(BarBeatCursor cursor) {
		// Raised so that the setValue calls below do not come back through the spinner listeners
		// into selectFromBarRunning or selectFromBarNumber.
		suppressCount++;
		nextStartTick = cursor.absoluteTick;
		barRunningSpinner.setValue(cursor.runningBar + 1);	//小節
		beatSpinner.setValue(cursor.step + 1);	//拍
		barNumberSpinner.setValue(cursor.barNumber + 1);
		turnSpinner.setValue(cursor.turn + 1);
		// All reads of the cursor happen up to here, before updateChangeButtons and getSnappedTick
		// overwrite positionCursor, which is often the cursor passed in.
		String label = song.labelAt(cursor.absoluteTick);
		nextStartLabel.setText(label);
		// updateChangeButtons reads the bar and beat spinners set just above, so it must follow
		// them.
		updateChangeButtons(changeBars);
		beginButton.setEnabled(nextStartTick != 0L);
		hereButton.setEnabled(playing || currentFile != null && nextStartTick != getSnappedTick());
		nameThisButton.setEnabled(label.length() == 0);
		suppressCount--;
	}	

	// Spinnerの値を確定するだけの処理 コミット
	final void commitSpinnerEdit() {
		// Commits the text typed into the focused position spinner so getValue returns it; text
		// that does not parse leaves the previous value and the error is ignored.
		try {
			if (focusedSpinner == barRunningSpinner) {
				barRunningSpinner.commitEdit();
			} else if (focusedSpinner == beatSpinner) {
				beatSpinner.commitEdit();
			} else if (focusedSpinner == barNumberSpinner) {
				barNumberSpinner.commitEdit();
			} else if (focusedSpinner == turnSpinner) {
				turnSpinner.commitEdit();
			}
		} catch (Exception ignored) {
		}
	}


	// Spinnerの値を確定するだけの処理 コミット
	public final void commitTransposeEdit() {
		// The same for the two transpose spinners; start calls it before copying transposeThen
		// into transposeNow.
		try {
			if (focusedSpinner == octaveSpinner) {
				octaveSpinner.commitEdit();
			} else if (focusedSpinner == semitonesSpinner) {
				semitonesSpinner.commitEdit();
			}
		} catch (Exception ignored) {
		}
	}

	//-------------------------------------------●選択位置を小節単位で移動
	//
	//---------------------------------------------------------------------------

	private void stepSelection(int delta) {
		// Moves the running bar by delta while keeping the beat; at running bar 10 (index 9) with
		// delta -4 the target index is 5, shown as 6. A target that fromRunningBar rejects leaves
		// the selection unchanged.
		positionCursor.runningBar = (Integer) barRunningSpinner.getValue() - 1 + delta;	//小節
		positionCursor.step = (Integer) beatSpinner.getValue() - 1;	//拍
		positionCursor.subStep = 0;
		if (!positionCursor.fromRunningBar(false)) {
			return;
		}
		applySelection(positionCursor);
	}	



	void updateChangeButtons(int offset) {
		// Decides which of before, from there and behind can move by offset bars from the selected
		// running bar and beat. For offset 4 at running bar index 10, before is allowed since 4 <=
		// 10, behind tests index 14 and from there tests index 13. Offset 0 disables all three,
		// and from there also needs offset above 1.
		int bar = (Integer) barRunningSpinner.getValue() - 1, // 小節
			step = (Integer) beatSpinner.getValue() - 1; // 拍

		boolean canGoBefore, canGoBehind, canGoFromThere;

		canGoBefore = offset > 0 && offset <= bar;

		// These probes overwrite positionCursor; code that needs it afterwards sets it again.
		positionCursor.runningBar = bar + offset;
		positionCursor.step = step;
		positionCursor.subStep = 0;
		canGoBehind = offset == 0 ? false : positionCursor.fromRunningBar(false);

		positionCursor.runningBar = bar + offset - 1 ;
		positionCursor.step = step;
		positionCursor.subStep = 0;
		canGoFromThere = offset > 1 && positionCursor.fromRunningBar(false);

		backButton.setEnabled(canGoBefore);
		fromThereButton.setEnabled(canGoFromThere);
		behindButton.setEnabled(canGoBehind);
		// The offset is kept so the move buttons later use the same count the buttons were enabled
		// for.
		changeBars = offset;
	}	


	final void rebuildNamedMenus() {
		// resetSelection re-applies nextStartTick on the loaded song, refreshing the spinners,
		// label and buttons before the menus are rebuilt.
		resetSelection();
		namedMenu = new JPopupMenu();
		// The entries are cloned before sorting so that song.entries keeps its own order for the
		// serial menu.
		sortedMarkers = song.entries.clone();
		Arrays.sort(sortedMarkers, Song.nameOrder);
		fillNamedMenu(namedMenu, sortedMarkers);
		namedSeriallyMenu = new JPopupMenu();
		fillNamedMenu(namedSeriallyMenu, song.entries);
	}

	private void fillNamedMenu(JPopupMenu menu, Marker[] entries) {
		for (Marker marker : entries) {
			// Each item shows the entry text and its four-part position; the action command
			// carries the entry's tick as decimal text.
			JMenuItem menuItem = new JMenuItem(marker.text + " (" + describePosition(marker.position) + ")");
			menuItem.setActionCommand(String.valueOf(marker.position));
			menuItem.addActionListener(new SongIdActionListener(this));
			menu.add(menuItem);
		}
	}


	private void addBookmark(long tickPos) {
		// The whole memory menu is rebuilt after each addition.
		bookmarks.addValue(tickPos);
		rebuildBookmarkMenu();
	}	


	private void bookmarkCurrent(boolean duringPlayback) {
		long tickPos;
		// The top Cue passes true and uses the play tick; the side Cue passes false and uses the
		// player's current tick.
		if (duringPlayback) {
			tickPos = player.getPlayTick();
		} else {
			tickPos = player.getCurrentTick();
		}
		if (!startBookmarked) {	//●初回だけ開始位置もブックマークする
			startBookmarked = true;
			bookmarks.addValue(player.getStartTick());
		}
		addBookmark(tickPos);
	}

	final void rebuildBookmarkMenu() {
		// A fresh popup replaces the old one, so no stale items survive.
		memoryMenu = new JPopupMenu();
		bookmarks.rewind();

		long tick;
		// next() returns a negative value when the list is exhausted, which ends the loop.
		while ((tick = bookmarks.next()) >= 0L) {
			String bookmarkText = describePosition(tick);
			String description = song.labelAt(tick);
			// Long labels are cut: a label over 20 characters shows its first 18 plus "...", so 25
			// characters become 21; a label of exactly 20 is shown whole.
			if (description.length() > 20) {
				bookmarkText = bookmarkText + " (" + description.substring(0, 18) + "...)";
			} else if (description.length() > 0) {
				bookmarkText = bookmarkText + " (" + description + ")";
			}
			JMenuItem menuItem = new JMenuItem(bookmarkText);
			// The tick travels as decimal text in the action command to TrackIdActionListener.
			menuItem.setActionCommand(String.valueOf(tick));
			menuItem.addActionListener(new TrackIdActionListener(this));
			memoryMenu.add(menuItem);
		}
		bookmarkButton.setEnabled(bookmarks.hasNext());
	}	

	/**
	 * This moves positionCursor, so callers that rely on its position must re-sync it afterwards.
	 */
	private String describePosition(long tick) {
		positionCursor.absoluteTick = tick;
		positionCursor.fromTick(true);
		// Unlike showPosition, the turn is always shown, so turn index 0 appears as 1; bar 0, turn
		// 0, running bar 4, step 2 give "1 1 5 3".
		return String.valueOf(positionCursor.barNumber + 1) + " " + String.valueOf(positionCursor.turn + 1) + " " + String.valueOf(positionCursor.runningBar + 1) + " " + String.valueOf(positionCursor.step + 1);
	}



	//-------------------------------------------●コントロールの値から移調量を設定（半音単位）
	//
	//---------------------------------------------------------------------------

	private boolean applyTransposeFromControls(boolean resetIfNone) {
		// Ignored while code itself is setting the transpose controls.
		if (suppressCount != 0) {
			return false;
		} else {
			int sign = 1;
			setStatusMessage(null);
			int direction = directionCombo.getSelectedIndex();
			// Direction 0 is equal: from the direction combo it resets the offset to 0, while
			// octave and interval changes reuse the last up or down direction.
			if (direction == 0) {
				if (resetIfNone) {
					return setTranspose(0);
				}
				direction = lastDirection;
			}
			// Index 1, up, keeps the sign positive; anything else, that is 2 for down, makes it
			// negative.
			if (direction != sign) {
				sign = -1;
			}
			// Octaves times 12 plus the interval index, with the sign; 1 octave, interval 4 and
			// down give -(12 + 4) = -16.
			int transposeOffset = ( (Integer) octaveSpinner.getValue()* 12 + intervalCombo.getSelectedIndex()) * sign;
			return setTranspose(transposeOffset);
		}
	}


	private boolean setTranspose(int offset) {
		focusedSpinner = null;
		setStatusMessage(null);
		// An offset outside -126 to 126 is replaced by the current transposeThen, so the controls
		// fall back to the last valid value; 130 leaves transposeThen as it was.
		if (offset < -126 || offset > 126) {
			offset = transposeThen;
		}
		transposeThen = offset;
		// Now and Soon are enabled only while playing and with a pending offset that differs from
		// the one in force.
		boolean canEdit = playing && transposeThen != transposeNow;
		nowButton.setEnabled(canEdit);
		soonButton.setEnabled(canEdit);
		// The controls are set under suppression so their listeners do not call back into this
		// method.
		suppressCount++;
		semitonesSpinner.setValue(offset);
		// The sign picks direction index 1, 0 or 2, and the magnitude is split into octaves and
		// interval; -16 gives down, 1 octave and interval 4, while 0 gives equal with the
		// direction combo disabled.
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

	final void resolveAssignments() {

		if (currentFile == null) {
			return;	//ファイル未読みこみ時は中止
		}
		// Cleared first so the global fallback below applies whenever neither song options nor a
		// matching preset was found.
		this.assignments = null;
		// An optionSetKind of 2 means song-specific options, 1 means a named preset looked up
		// by optionSetName, and any other value, or a preset that is not found, falls back to the global
		// settings (index -1).
		if (this.song.optionSetKind == 2) {
			this.assignments = this.song.options;
			this.assignmentsIndex = -2;
		} else if (this.song.optionSetKind == 1) {


			for (int i = 0; i < settings.presetNames.length; i++) {
				if (this.song.optionSetName.equals(settings.presetNames[i])) {
					this.assignments = settings.presets[i];
					this.assignmentsIndex = i;
					break;
				}
			}

			if (this.assignments == null) {
				setStatusMessage(AppUtil.localize("Conducting_options_not_found@_") + this.song.optionSetName);
			}
		}
		if (this.assignments == null) {
			this.assignments = settings.assignments;
			this.assignmentsIndex = -1;
		}
	}

	public final void openSong(SourceFile songFile, boolean initializeConfig) {
		queueRequest(1, songFile, initializeConfig, false);
	}

	//-------------------------------------------●指定したファイルをMIDIとして読み込む
	//
	//---------------------------------------------------------------------------

	boolean loadMidiFile(SourceFile songFile, boolean initializeConfig) {

		// The wait cursor is shown while loading; both return paths restore the previous cursor.
		Cursor cursor = getCursor();	//待ち時間マーク
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	//待ち時間マーク

		Sequence origin;
		TrackMerger trackMerger;

		try {

			// The whole file is parsed first. A sequence of zero length, or one in which the
			// merger finds no event, counts as invalid and returns false before anything of the
			// current song is changed.
			origin = MidiSystem.getSequence(songFile.openStream());
			songFile.closeStream();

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

		// A running session stops before the new file replaces the old one; otherwise the controls
		// are reset through updateControls.
		if (playing) {
			stop();
		} else {
			updateControls();
		}

		currentFile = songFile;
		String songPath = songFile.getPath();
		settings.lastFilePath = songPath;
		pathField.setText(songPath);

		// An existing entry for this path is removed first, so the path appears only once and
		// moves to the front.
		for (int i = 0; i < recentFiles.size(); i++) {
			if (recentFiles.get(i).equals(songPath)) {
				recentFiles.remove(i);
				break;
			}
		}

		recentFiles.add(0, songPath); 

		rebuildRecentMenu();
		setTitle(AppUtil.getTitle() + " - " + currentFile.getName());

		// processSequence builds the merged sequence, timeline and channel tables that
		// loadSongData reads, so it must run first.
		processSequence(origin, trackMerger);

		loadSongData();

		setCursor(cursor);	//待ち時間マーク解除

		return true;
	}

	final void rebuildRecentMenu() {
		// Trims the list to historySize by dropping entries from the end, which are the oldest.
		while (recentFiles.size() > settings.historySize) {
			recentFiles.remove(recentFiles.size() - 1);
		}
		reopenMenu.setEnabled(recentFiles.size() > 0);
		reopenMenu.removeAll();

		for (int i = 0; i < recentFiles.size(); i++) {
			JMenuItem recentItem;
			SourceFile sourceFile = new SourceFile((String) recentFiles.get(i));
			String name = sourceFile.getName();
			String parentPath = sourceFile.getParentPath();
			if (parentPath != null) {
				// A parent path longer than 45 characters is shortened to its first 15 and last 25
				// characters around "...", 43 characters in all.
				if (parentPath.length() > 45) {
					parentPath = parentPath.substring(0, 15) + "..." + parentPath.substring(parentPath.length() - 25);
		
				}
				name = name + " (" + parentPath + ")";
			}
			// Entries that no longer resolve to a valid source are marked with "[?]" but stay in
			// the menu.
			if (!sourceFile.isValid()) {
				name = name + "[?]";
			}
		
			recentItem = new JMenuItem(name);
			// The action command is the entry's index in recentFiles.
			recentItem.setActionCommand(String.valueOf(i));
			recentItem.addActionListener(new RecentFileActionListener(this));
			reopenMenu.add(recentItem);
		}
	}


	private void loadSongData() {
		// Song reads the per-file data for this path; the bar segments and both cursors are then
		// built on the timeline that processSequence has just made.
		song = new Song(currentFile.getPath());
		barSegments = Song.computeSegments(song.barsBefore(timeline.barCount));
		positionCursor = new BarBeatCursor(timeline, barSegments);
		nowCursor = new BarBeatCursor(timeline, barSegments);
		int mutedCount = 0;
		SongTrack[] songTracks = song.tracks;

		for (int i = 0, songTrackCount = songTracks.length; i < songTrackCount; i++) {

			int index;
			ChannelInfo channel;
			if (0 < trackStates.length && (index = trackIndex[0][0]) >= 0) {
				channel = this.tracks[index];
				channel.play = false;
				channel.nnote = false;
				channel.show = false;
				channel.group = null;
				channel.drum = false;
				channel.transpose = false;
				channel.priority = 0;
				channel.subPriority = 0;
				if (!channel.play) {
					mutedCount++;
				}
			}
		}


		// Each track's shade is derived from its colour again.
		for (ChannelInfo channel : this.tracks) {
			channel.shade = ChannelInfo.brighten(channel.color);
		}


		updateMuteState(mutedCount);
		// The song's display settings become the current settings and are shown in the controls
		// under suppression, so the control listeners neither write them back nor refresh.
		settings.secondsScale = song.secondsScale;
		settings.secondsPer1000Pixels = song.secondsPer1000Pixels;
		settings.quartersPer1000Pixels = song.quartersPer1000Pixels;
		settings.textsShown = song.textsShown;
		suppressCount++;

		secondsScaleSpinner.setValue(song.secondsPer1000Pixels);
		quartersScaleSpinner.setValue(song.quartersPer1000Pixels);
		secondsRadio.setSelected(song.secondsScale);
		quartersRadio.setSelected(!song.secondsScale);
		lyricsCheck.setSelected((song.textsShown & 1) != 0);
		textCheck.setSelected((song.textsShown & 2) != 0);


		suppressCount--;
		// Sequel is available only when the song names a valid sequel source.
		SourceFile parent = new SourceFile(song.sequel);
		sequelButton.setEnabled(parent.isValid());

		// The song's stored positions are remembered again, from the last to the first, keeping
		// only those fromTick accepts.
		bookmarks = new LimitedList(song.rememberedMax);

		for (int i = song.ticks.length - 1; i >= 0; i--) {
			positionCursor.absoluteTick = song.ticks[i];
			if (positionCursor.fromTick(true)) {
				addBookmark(positionCursor.absoluteTick);
			}
		}

		rebuildBookmarkMenu();
		rebuildNamedMenus();
		player.loadSettings();
		lastSaveTime = 0L;
		offsetTick = 0L;
		// A new MidiPlayer is built on the merged sequence and the channel mapping, and then given
		// checkpoints.
		midiPlayer=new MidiPlayer(sequence,endTick,trackIndex,trackCount);

		// Checkpoints, assignments and timing are set up before any selection is applied or
		// playback starts.
		buildCheckpoints(true);
		resolveAssignments();
		applyTimingSettings();

		nextStartTick = 0L;

		positionCursor.absoluteTick = nextStartTick;
		if (!positionCursor.fromTick(true)) {
			// If tick 0 cannot be selected, the retry after reset keeps nextStartTick and cursor
			// consistent.
			positionCursor.absoluteTick = nextStartTick = 0L;
			positionCursor.fromTick(true);
		}

		// The selection moves to the start of the song, the transposition is reset to 0 and the
		// End row shows endTick.
		applySelection(positionCursor);
		setTranspose(0);
		showPosition(endTick, endBarField, endTurnField, endRunningField, endBeatField, end96thField);
		// The devices are configured again; playback starts automatically further down only if
		// MIDI output is ready.
		midiReady = midiRouter.configure(settings.inputDevice, settings.outputIsMixer, settings.outputDevice);

		player.startAudio(true);
		if (song.dividerLocation > 100) {
			song.dividerLocation = 100;
		}
		splitPane.setDividerLocation(song.dividerLocation);

		// The stored vertical scroll position of the song is applied to the notes view.
		syncScrollPosition();
		autoScroll = true;

		// With output ready the session starts with a forced refresh; otherwise only the view is
		// drawn.
		if (midiReady) {
			start(true,true);
		} else {
			refreshView(true);
			System.gc();
		}
	}

	final void applyTimingSettings() {
		// The song's own wait and next-note values are used when its flags are set, else the
		// global ones.
		player.setStartOffset(song.ownWait ? song.waitPercent : settings.waitPercent);
		player.setDelay(song.ownNextNoteMinimum ? song.nextNoteMinimum : settings.nextNoteMinimum);
	}



	//-------------------------------------------●シーケンスの整理と拍子・チャンネル情報の作成
	//
	//---------------------------------------------------------------------------

	private void processSequence(Sequence source, TrackMerger merger) {

		// Rebuilds everything derived from a parsed file: the merged sequence, its resolution and
		// end tick, the meter map, per-track channel statistics and the maps between merged tracks
		// and used channels.
		endTick = 0L;
		eventCount = 0;

		Sequence merged;
		int sourceTrackCount = source.getTracks().length;

		try {
			merged = new Sequence(source.getDivisionType(),source.getResolution(),sourceTrackCount+1);	//●最後のトラックはテンポイベント用
		} catch (Throwable th) {
			// If the sequence cannot be created, an error dialog is shown and the method returns
			// without building the tables.
			ErrorDialog.errorCode="";
			ErrorDialog.showError(this,th,"");
			return;
		}

		Track[] targetTracks = merged.getTracks();

		MidiEvent mergedEvent;

		// Events are taken one by one from the merger; endTick ends up as the tick of the last
		// event taken, and eventCount counts every event.
		while ((mergedEvent = merger.take()) != null) {

			endTick = mergedEvent.getTick();
			eventCount++;

			// Tempo meta events, type 81, are collected in the extra last track; all others go to
			// the track the merger reports for them.
			if (mergedEvent.getMessage().getStatus() == MetaMessage.META && mergedEvent.getMessage().getMessage()[1] == 81) {	//●テンポ設定のメタイベントは追加したトラックへ
				targetTracks[sourceTrackCount].add(mergedEvent);
			} else {
				targetTracks[merger.getTrackIndex()].add(mergedEvent);
			}

		}

		ticksPerQuarter = merged.getResolution();


		Track[] mergedTracks = merged.getTracks();

		// All program changes are collected with their tick, track, event index, channel and
		// program, then sorted by EventKey.comparator so the note scan below can step through them
		// in that order.
		Vector<EventKey> programChanges=new Vector<EventKey>();	//●プログラムチェンジの一覧

		for (int trackNumber = 0;trackNumber<mergedTracks.length; trackNumber++) {

			Track track=mergedTracks[trackNumber];

			for (int eventIndex = 0; eventIndex<track.size(); eventIndex++) {

				MidiEvent event = track.get(eventIndex);
				long tickPos = event.getTick();

				MidiMessage message=event.getMessage();
				int status =message.getStatus();

				if ((status&0xF0) == ShortMessage.PROGRAM_CHANGE) {	//●プログラムチェンジ
					EventKey key = new EventKey(tickPos, trackNumber, eventIndex, status&0xF , message.getMessage()[1]);
					programChanges.add(key);
				}
			}
		}
		Collections.sort(programChanges,EventKey.comparator);

		int lyricCount = 0;
		int spaceCount = 0;

		trackStates = new MidiTrackInfo[mergedTracks.length];

		timeline = new MeterMap(ticksPerQuarter,endTick);

		ChannelInfo.initChannels();
		// Track 0 is the meter track unless a track holds a time signature before endTick; of
		// those, the last one scanned wins.
		Track meterTrack = mergedTracks[0];
		for (int trackNumber = 0; trackNumber < mergedTracks.length; trackNumber++) {
			Track track = mergedTracks[trackNumber];
			MidiTrackInfo trackState = trackStates[trackNumber] = new MidiTrackInfo(trackNumber);
			// 128 marks a channel with no program change yet; counts is indexed by programs 0 to
			// 127 plus this 128.
			int[] programs = new int[16];	//●チャンネルごとの現在のプログラム

			for (int channelIndex = 0; channelIndex < 16; channelIndex++) {
				programs[channelIndex] = 128;
			}
			EventKey programChange;
			// Each track restarts the iterator, so for every track the program changes of all
			// tracks are applied in sorted order up to each note.
			Iterator<EventKey> it = programChanges.iterator();
			programChange = EventKey.nextOrSentinel(it);

			for (int eventIndex = 0; eventIndex < track.size(); eventIndex++) {
				MidiEvent event = track.get(eventIndex);
				MidiMessage message = event.getMessage();
				int status = message.getStatus();
				if (status == MetaMessage.META) {	//●メタイベント
					
					byte[]	data=message.getMessage();

					if (data[1] == 88) {	//●拍子記号
		
						// For a time signature, data[3] is the numerator and data[4] the power of
						// two of the denominator; a numerator of 0 is treated as 1.
						long numerator = data[3] & 255;
						long denominator = 1L << (data[4] & 255);
		
						if (numerator == 0L) {
							numerator = 1L;
						}
		
						// Bar length in ticks is numerator times four quarters divided by the
						// denominator, times ticksPerQuarter; 3/4 at 480 gives 3·480·4/4 = 1440,
						// and 6/8 gives 6·480·4/8 = 1440 too.
						long barLength = (numerator * ticksPerQuarter << 2) / denominator;	//●1小節のティック数

						long eventPos = event.getTick();
		
						// Signatures at or after endTick are ignored and do not change the meter
						// track.
						if (eventPos < endTick) {
							meterTrack = track;
							timeline.segmentMap.put(eventPos, new Segment(timeline, eventPos, barLength, (int) numerator));
						}
					} else if (data[1] == 5) {	//●歌詞
						lyricCount++;

						// data[2] is the length byte and the text starts at data[3], so
						// data[data[2]+2] is the last text byte; a lyric whose last byte is a
						// space (32) is counted.
						if (data[data[2] + 2] == 32) {
							spaceCount++;
						}
					} else {
						// Other meta events go to the track state.
						trackState.handleMessage(data); 
					}
				} else if ((status & 0xF0) == ShortMessage.NOTE_ON && message.getMessage()[2] != 0) {	//●ノートオン

					// Before the note is counted, every program change ordered before it by
					// isBefore is applied to programs.
					for (; programChange.isBefore(event.getTick(), trackNumber, eventIndex); programChange = EventKey.nextOrSentinel(it)) {
						programChange.storeData(programs);
					}
					int channel = status & 15;
					int code = programs[channel];

					// Each sounding note-on is counted per channel, and per current program when
					// that is in 0 to 128.
					trackState.channels[channel].noteCount++;
					if (code >= 0 && code < 129) {
						trackState.channels[channel].counts[code]++;
					}
				}
			}
		}
		// The meter map is indexed on the chosen meter track.
		timeline.buildIndex(meterTrack);

		for (MidiTrackInfo trackState : trackStates) {
			trackState.describe();
		}

		Vector<ChannelInfo> usedChannels = new Vector<ChannelInfo>();
		for (MidiTrackInfo trackState : trackStates) {

			for (ChannelInfo channel : trackState.channels) {

				// Only channels that played at least one note-on get a slot in tracks, so
				// trackIndex stays -1 for silent channels.
				if (channel.noteCount > 0) {
					usedChannels.add(channel);
				}
			}
		}

		trackCount = usedChannels.size();

		tracks = usedChannels.toArray(new ChannelInfo[trackCount]);

		// Every slot starts at -1, which stays for channels without notes.
		trackIndex = new int[trackStates.length][16];

		for (int track = 0; track < trackStates.length; track++) {
			for (int channel = 0; channel < 16; channel++) {
				trackIndex[track][channel] = -1;	//　初期値 -1
			}

		}

		for (int index = 0; index < trackCount; index++) {
			ChannelInfo channel = tracks[index];

			// The track and channel fields give the track and channel this entry came from, and
			// this is the reverse lookup into tracks.
			trackIndex[channel.track][channel.channel] = index;
		}



		// Lyrics count as space separated when more than one in twenty end with a space; with 100
		// lyrics at least 6 must.
		spaceSeparatedLyrics = spaceCount > 0 && spaceCount > lyricCount / 20;
		// The merged sequence replaces the previous one only once all tables are built.
		sequence = merged;


	}

	private static void showFullVersionOnly(Component whichFrame) {
		JOptionPane.showMessageDialog(whichFrame, AppUtil.localize("This_function_is_available_in_the_full_version_only"),
				"LordeNor", JOptionPane.INFORMATION_MESSAGE);
	}

	private void buildCheckpoints(boolean withTimeMap) {
		Cursor originalCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Checkpoint spacing grows with the event count and song.loadingSpeed, and is never below 1. For
		// example, 50000 events with a loadingSpeed of 40 give 1 + 50000*40/100/100 = 201.
		int interval = 1 + (eventCount * song.loadingSpeed / 100/100);
		boolean built = false;
		// on failure retry with a smaller interval, down to 1
		while (!built) try {
			// The player's time map is passed only when withTimeMap is set.
			midiPlayer.buildCheckpoints(interval, withTimeMap ? player.getTimeMap() : null);
			built = true;
		} catch (Throwable t) {
			// On failure the interval shrinks to three quarters, for example 201, 150, 112, 84 and
			// on; from 2 it becomes 1, and a failure at 1 shows the error and gives up.
			if (interval != 1) { interval = 3 * interval / 4; continue; }
			ErrorDialog.showError(this, t, "loading");
			break;
		}
		// The cursor is restored on both the success and the reported-failure path, because the
		// loop only ends through built or break.
		setCursor(originalCursor);
	}

	private void queueFileOptions(boolean showTracks, boolean showNamed) {
		// Mode 4 carries which part of the file options to open: the tracks for Choose, the named
		// positions for Name this.
		queueRequest(4, null, showTracks, showNamed);
	}

	private void updateMuteState(int numMuted) {
		// With no muted tracks the info panel is plain and Tutti is off; otherwise the panel shows
		// colour 11 and the count followed by the localized "_muted" text, and Tutti is on.
		boolean noneMuted = numMuted == 0;
		tracksInfoPanel.setBackground(noneMuted ? accentColor : AppUtil.getColor(11));
		tracksLabel.setText(noneMuted ? "" : Integer.toString(numMuted) + AppUtil.localize("_muted"));
		tuttiButton.setEnabled(!noneMuted);
	}

	final void translateIntervals() {
		for (int i = 0; i < 12; i++) intervalLabels[i] = AppUtil.localize(intervalNames[i]);
		// When settings.defaultGroups is set, settings.initGroups runs too, on startup and on each
		// language change.
		if (settings.defaultGroups) settings.initGroups();
	}

	final void loadSettingsToControls() {
		// Shows the settings in the display controls under suppression, so their listeners neither
		// refresh nor write back.
		suppressCount++;
		notesSizeSpinner.setValue(settings.notesSize);
		textSizeSpinner.setValue(settings.textSize);
		scoreOnCheck.setSelected(settings.scoreOn);
		showAllCheck.setSelected(settings.showAll);
		transposeCheck.setSelected(settings.showTransposed);
		secondsScaleSpinner.setValue(settings.secondsPer1000Pixels);
		quartersScaleSpinner.setValue(settings.quartersPer1000Pixels);
		secondsRadio.setSelected(settings.secondsScale);
		quartersRadio.setSelected(!settings.secondsScale);
		// textsShown is used as a bit set here: bit 1 drives the first line flag and bit 2 drives
		// the second.
		lyricsCheck.setSelected((settings.textsShown & 1) != 0);
		textCheck.setSelected((settings.textsShown & 2) != 0);
		horizontalScrollbarCheck.setSelected(settings.horizontalScrollbar);
		suppressCount--;
	}

	private void initFromSettings() {
		loadSettingsToControls();

		// The stored recent files are copied into a Vector that rebuildRecentMenu trims and turns
		// into menu items.
		recentFiles = new Vector();
		for (String name : settings.recentFiles)
			recentFiles.add(name);
		rebuildRecentMenu();

		// A negative windowSize height means no stored window size. The window is packed once and
		// that size is remembered in settings before it is placed.
		if (settings.windowSize.height < 0) {
			repackKeepText();
			settings.windowSize = getSize();
		} applyWindowSize(settings.windowSize);
	}

	final void finishComponents() {

		// Files dropped on the main panel are handled by DropHandler.
		mainPanel.setTransferHandler(new DropHandler(this));
		scoreScrollPane.getVerticalScrollBar().addMouseListener(new MouseReleaseListener(this));
		scoreScrollPane.addMouseListener(new MouseClickListener(this));

		positionScrollBar.setMinimum(0);
		positionScrollBar.addAdjustmentListener(new ScrollListener(this));
		// Without a file the position scroll bar gets zero width, which hides it.
		if (currentFile == null) positionScrollBar.setBounds(0, 0, 0, positionScrollBar.getHeight());

		UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
		// One check item per installed look and feel, with its class name as action command; the
		// one in settings is ticked.
		for (UIManager.LookAndFeelInfo info : installed) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setText(info.getName());
			item.setActionCommand(info.getClassName());
			if (settings.lookAndFeel.equals(info.getClassName())) item.setSelected(true);
			item.addActionListener(new LookAndFeelActionListener(this));
			lookAndFeelMenu.add(item);
		}
		lookAndFeelMenu.addSeparator();
		// The Include the frame item must stay the last item of this menu, since changeLanguage
		// relabels getItem(getItemCount() - 1). It is enabled only if the look and feel can
		// decorate windows.
		JCheckBoxMenuItem frameItem = new JCheckBoxMenuItem();
		frameItem.setText(AppUtil.localize("Include_the_frame"));
		frameItem.setActionCommand("");
		frameItem.setSelected(settings.includeFrame);
		frameItem.setEnabled(UIManager.getLookAndFeel().getSupportsWindowDecorations());
		frameItem.addActionListener(new LookAndFeelToggle(this));
		lookAndFeelMenu.add(frameItem);

		// Language items follow the order of languages, each with an icon named after its code,
		// such as Icons/de.png.
		for (String[] language : languages) {
			JCheckBoxMenuItem languageItem = new JCheckBoxMenuItem();
			languageItem.setText(language[1]);
			languageItem.setIcon(loadIcon("Icons/" + language[0] + ".png"));
			languageItem.setActionCommand(language[0]);
			if (settings.language.equals(language[0])) languageItem.setSelected(true);
			languageItem.addActionListener(new CommandListener(this));
			languageMenu.add(languageItem);
		}

		// Filled under suppression so adding items does not fire the combo handlers. The direction
		// items are equal, up and down at indexes 0, 1 and 2, which setTranspose and
		// applyTransposeFromControls rely on.
		suppressCount++;
		for (String label : intervalLabels)
			intervalCombo.addItem(label);
		directionCombo.addItem(icons[7]);
		directionCombo.addItem(icons[22]);
		directionCombo.addItem(icons[6]);
		suppressCount--;

		// Both scale spinners hold doubles starting at 20 in steps of 5 without bounds; the change
		// handlers clamp them to 2 to 4000.
		secondsScaleSpinner.setModel(new SpinnerNumberModel( (double) 20, null, null, (double) 5));
		quartersScaleSpinner.setModel(new SpinnerNumberModel( (double) 20, null, null, (double) 5));

		((javax.swing.JSpinner.NumberEditor) semitonesSpinner.getEditor()).getTextField().setColumns(4);
		((javax.swing.JSpinner.NumberEditor) octaveSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) notesSizeSpinner.getEditor()).getTextField().setColumns(2);
		((javax.swing.JSpinner.NumberEditor) secondsScaleSpinner.getEditor()).getTextField().setColumns(6);
		((javax.swing.JSpinner.NumberEditor) barNumberSpinner.getEditor()).getTextField().setColumns(7);
		((javax.swing.JSpinner.NumberEditor) turnSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) barRunningSpinner.getEditor()).getTextField().setColumns(6);
		((javax.swing.JSpinner.NumberEditor) beatSpinner.getEditor()).getTextField().setColumns(3);
		((javax.swing.JSpinner.NumberEditor) changeBarsSpinner.getEditor()).getTextField().setColumns(3);
		// These six spinners record themselves in focusedSpinner when typed into, so their text
		// can be committed before the value is used.
		attachSpinnerListener(barRunningSpinner);
		attachSpinnerListener(barNumberSpinner);
		attachSpinnerListener(beatSpinner);
		attachSpinnerListener(turnSpinner);
		attachSpinnerListener(octaveSpinner);
		attachSpinnerListener(semitonesSpinner);
		((javax.swing.JSpinner.DefaultEditor) changeBarsSpinner.getEditor()).getTextField().addKeyListener(new SpinnerTextListener(this));

		nowBarField.setBackground(accentColor);
		nowTurnField.setBackground(accentColor);
		nowRunningField.setBackground(accentColor);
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

		nowTempoField.setBackground(accentColor);

		originalTempoField.setBackground(accentColor);

		recentTempoField.setBackground(accentColor);

		timeSigField.setBackground(accentColor);

		nextStartInfoPanel.setBackground(accentColor);

		// Icons go on by their fixed slots from the constructor, such as 18 for Start and 19 for
		// Stop.
		logoLabel.setIcon(icons[10]);
		startButton.setIcon(icons[18]);
		stopButton.setIcon(icons[19]);
		pauseButton.setIcon(icons[14]);
		stopStartButton.setIcon(icons[20]);

		cueTopButton.setIcon(icons[15]);
		cueSideButton.setIcon(icons[15]);
		beginButton.setIcon(icons[3]);
		hereButton.setIcon(icons[9]);
		bookmarkButton.setIcon(icons[16]);

		namedButton.setIcon(icons[12]);
		namedSeriallyButton.setIcon(icons[13]);

		backButton.setIcon(icons[2]);
		fromThereButton.setIcon(icons[8]);

		behindButton.setIcon(icons[1]);
		nameThisButton.setIcon(icons[11]);

		tuttiButton.setIcon(icons[21]);

		chooseButton.setIcon(icons[4]);
		sequelButton.setIcon(icons[17]);

		// Fonts are applied without resizing, as the window is sized later by initFromSettings.
		applyFonts(fontSizes, boldFlags, false);

		// contentPanel gets no layout manager; layoutContent places the notes scroll pane and the
		// position scroll bar by setBounds, so the grid constraints given in initComponents no
		// longer apply.
		contentPanel.setLayout(null);

		scoreScrollPane.setOpaque(true);
		upperScrollPane.setOpaque(true);
	}

	private void attachSpinnerListener(JSpinner spinner) {
		// The key listener goes on the spinner's text field, where typing happens.
		final JTextField field = ((javax.swing.JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
		field.addKeyListener(new SpinnerFocusListener(this, spinner));
	}

	private ImageIcon loadIcon(String filename) {
		try {
			// A missing resource makes the ImageIcon constructor throw, and a load status of
			// ABORTED or ERRORED counts as failure too.
			ImageIcon icon = new ImageIcon(LordeNor.class.getResource(filename));
			int imageStatus = icon.getImageLoadStatus();
			if (imageStatus == MediaTracker.ABORTED || imageStatus == MediaTracker.ERRORED)
				throw new Exception("corrupt icon");
			return icon;
		} catch (Throwable t) {
			try {
				// report the first bytes of the broken resource
				InputStream stream = LordeNor.class.getResourceAsStream(filename);
				// Up to 200 bytes of the resource are read and listed in the error report.
				byte[] firstBytes = new byte[Math.min(stream.available(), 200)];
				int offset = 0;
				while (offset != firstBytes.length) offset += stream.read(firstBytes, offset, firstBytes.length - offset);
				stream.close();
				ErrorDialog.errorCode = Arrays.toString(firstBytes);
				ErrorDialog.showError(this, t, filename);
			} catch (Throwable t2) {}
			// The result is never null: an empty icon replaces one that could not be loaded.
			return new ImageIcon();
		}
	}

	/**
	 * sizes and bold are indexed 0 to 8, one font size and one bold flag per field row. Both
	 * arrays need at least 9 entries.
	 */
	public final void applyFonts(int[] sizes, boolean[] bold, boolean resize) {
		// Every font uses the state field's font name. Index 0 is the Now row, 1 Conducting, 2
		// After, 3 End, 4 Cond./96, 5 time signature, and 6 to 8 the now, original and recent
		// tempi; the column counts size the fields.
		String fontName = stateField.getFont().getName();
		Font conductingFont = new Font(fontName, bold[1] ? Font.BOLD : Font.PLAIN, sizes[1]);
		sizeFieldFont(conductingBarField, conductingFont, 7);
		sizeFieldFont(conductingTurnField, conductingFont, 3);
		sizeFieldFont(conductingRunningField, conductingFont, 7);
		sizeFieldFont(conductingBeatField, conductingFont, 4);
		sizeFieldFont(conducting96thField, conductingFont, 4);

		Font nowFont = new Font(fontName, bold[0] ? Font.BOLD : Font.PLAIN, sizes[0]);
		sizeFieldFont(nowBarField, nowFont, 7);
		sizeFieldFont(nowTurnField, nowFont, 3);
		sizeFieldFont(nowRunningField, nowFont, 7);
		sizeFieldFont(nowBeatField, nowFont, 4);
		sizeFieldFont(now96thField, nowFont, 4);

		Font afterFont = new Font(fontName, bold[2] ? Font.BOLD : Font.PLAIN, sizes[2]);
		sizeFieldFont(afterBarField, afterFont, 7);
		sizeFieldFont(afterTurnField, afterFont, 3);
		sizeFieldFont(afterRunningField, afterFont, 7);
		sizeFieldFont(afterBeatField, afterFont, 4);
		sizeFieldFont(after96thField, afterFont, 4);

		Font endFont = new Font(fontName, bold[3] ? Font.BOLD : Font.PLAIN, sizes[3]);
		sizeFieldFont(endBarField, endFont, 7);
		sizeFieldFont(endTurnField, endFont, 3);
		sizeFieldFont(endRunningField, endFont, 7);
		sizeFieldFont(endBeatField, endFont, 4);
		sizeFieldFont(end96thField, endFont, 4);

		Font cond96Font = new Font(fontName, bold[4] ? Font.BOLD : Font.PLAIN, sizes[4]);
		sizeFieldFont(cond96Field, cond96Font, 4);

		Font nowTempoFont = new Font(fontName, bold[6] ? Font.BOLD : Font.PLAIN, sizes[6]);
		sizeFieldFont(nowTempoField, nowTempoFont, 6);

		Font originalTempoFont = new Font(fontName, bold[7] ? Font.BOLD : Font.PLAIN, sizes[7]);
		sizeFieldFont(originalTempoField, originalTempoFont, 6);

		Font recentTempoFont = new Font(fontName, bold[8] ? Font.BOLD : Font.PLAIN, sizes[8]);
		sizeFieldFont(recentTempoField, recentTempoFont, 6);

		Font timeSigFont = new Font(fontName, bold[5] ? Font.BOLD : Font.PLAIN, sizes[5]);
		sizeFieldFont(timeSigField, timeSigFont, 6);

		// With resize the window is packed and placed again for the new field sizes.
		if (resize) {
			repackKeepText();
			applyWindowSize(null);
		}
	}

	private static void sizeFieldFont(JTextField field, Font font, int columns) {
		field.setFont(font);
		FontMetrics metrics = field.getFontMetrics(font);
		// Width is the width of the digit 7 times the columns, height the font height plus 3;
		// 8-pixel digits and 7 columns give 56 pixels.
		Dimension size = new Dimension(metrics.charWidth('7') * columns, 3+metrics.getHeight());
		field.setMinimumSize(size);
		field.setPreferredSize(size);
	}

	public final void relayout() {
		layoutSizes();
	}

	final void layoutSizes() {
		// Balances the split pane. notesSpace and textSpace are the heights inside the viewport
		// insets, and notesNeeded includes the position scroll bar when it is shown.
		Insets insets = getViewportInsets();

		int notesSpace = contentPanel.getHeight() - insets.top - insets.bottom;
		int labelHeight = settings.horizontalScrollbar ? positionScrollBar.getHeight() : 0;

		int notesNeeded = scoreCanvas.notesView.getHeight() + labelHeight;

		int textSpace = upperScrollPane.getHeight() - insets.top - insets.bottom;
		int textNeeded = scoreCanvas.textView.getHeight();
		// available is the space that the split pane's notes and text areas have together, and
		// required is what both views would need in full. When it does not fit, the notes panel gets
		// only a minimum size.
		int available = notesSpace + textSpace,
				required = notesNeeded + textNeeded;
		// The text area's maximum and the notes pane's preferred and maximum heights are set to
		// what their views need.
		setSizeConstraints(upperScrollPane, textNeeded, 4);
		setSizeConstraints(scoreScrollPane, notesNeeded, 6);
		int notesUsed = available - textNeeded;
		// The notes area takes whatever the text content leaves over, clamped to 0 so a tall
		// text view cannot make it negative.
		if (notesUsed < 0) notesUsed = 0;
		// When both fit, the content panel gets minimum and preferred heights for the rest;
		// otherwise only a minimum, and the text area's preferred height is capped at what it
		// needs. With available 500, text 120 and notes 300, 500 >= 420 so the notes part gets
		// 380.
		if (available >= required) {
			setSizeConstraints(contentPanel, notesUsed, 3);
			setSizeConstraints(upperScrollPane, textNeeded, 2);
		} else {
			setSizeConstraints(contentPanel, notesUsed, 1);
			if (textSpace > textNeeded) textSpace = textNeeded;
			setSizeConstraints(upperScrollPane, textSpace, 2);
		}

		// When the text viewport is taller than its content, the divider is reset. Suppression
		// stops the resulting resize from starting a second layoutContent.
		if (textSpace > textNeeded) {
			suppressCount++;
			splitPane.resetToPreferredSizes();
			suppressCount--;
		}
		layoutContent();
	}

	final void layoutContent() {

		if (suppressCount != 0) return;

		Insets insets = getViewportInsets();
		int scoreHeight = contentPanel.getHeight() - (insets.top + insets.bottom);
		if (settings.horizontalScrollbar) scoreHeight -= positionScrollBar.getHeight();

		if (scoreCanvas != null) {
			int visible = scoreCanvas.notesView.getHeight();
			// The notes scroll area is never made taller than the view it shows.
			if (scoreHeight > visible) scoreHeight = visible;
		}

		suppressCount++;
		scoreScrollPane.setBounds(0, 0, upperScrollPane.getWidth(), (scoreHeight + (insets.top + insets.bottom)));
		if (settings.horizontalScrollbar) {
			// The scroll bar is placed directly under the notes viewport, and its width follows
			// contentWidth. While contentWidth is still -1, the width is one less than the left inset.
			positionScrollBar.setBounds(0, scoreHeight + (insets.top + insets.bottom), insets.left+contentWidth, positionScrollBar.getHeight());
			positionScrollBar.revalidate();
		} else positionScrollBar.setBounds(0, 0, 0, positionScrollBar.getHeight());
		syncScrollPosition();
		scoreScrollPane.revalidate();
		suppressCount--;
	}

	final Insets getViewportInsets() {
		// The scroll pane insets plus any viewport border insets; every height inside the score
		// viewport is computed with these.
		Insets insets = scoreScrollPane.getInsets();
		if (scoreScrollPane.getViewportBorder() != null) {
			Insets border = scoreScrollPane.getViewportBorder().getBorderInsets(scoreScrollPane);
			insets.top += border.top;
			insets.bottom += border.bottom;
			insets.left += border.left;
			insets.right += border.right;
		} return insets;
	}

	// which: bit 1 sets the minimum, bit 2 the preferred, bit 4 the maximum size
	private void setSizeConstraints(Component component, int height, int which) {

		Insets insets = getViewportInsets();

		if ((which & 3) != 0) {
			// Minimum and preferred sizes use a nominal width of 100 and the height plus the
			// viewport insets; which 3 with height 200 and insets 2 and 2 give 100 by 204.
			Dimension size = new Dimension(100, (height + insets.top + insets.bottom));
			if ((which & 1) != 0) component.setMinimumSize(size);
			if ((which & 2) != 0) component.setPreferredSize(size);
		}

		if ((which & 4) != 0) {
			component.setMaximumSize(new Dimension(
					Integer.MAX_VALUE, height + insets.top + insets.bottom));
		}
	}

	private void applyWindowSize(Dimension optimalSize) {

		// AppUtil places the window inside the usable screen bounds; applyFonts passes null after
		// a font change.
		AppUtil.placeWindow(this, optimalSize, AppUtil.getUsableBounds(this));
	}


	final void repackKeepText() {
		// The path and label texts are blanked during pack so long texts do not widen the
		// preferred window size, then put back.
		String oldText = pathField.getText(), oldStatus = nextStartLabel.getText();
		pathField.setText(""); nextStartLabel.setText("");
		pack();
		pathField.setText(oldText); nextStartLabel.setText(oldStatus);
	}
	public final void setStatusMessage(String msg) {
		// A message is always shown. Clearing is skipped while suppressCount is raised and happens
		// only if a message is up; the blank keeps the label's height.
		if (msg != null) {
			errorLabel.setText(msg);
			statusShown = true;
		} else if (suppressCount != 0) {
			return;
		} else if (statusShown) {
			errorLabel.setText(" ");
			statusShown = false;
		}
	}

	/**
	 * Exit the Application
	 */
	final void exitApp() {
		// A running session stops first, which also remembers its start tick.
		if (playing) stop();
		settings = null;
		System.exit(0);
	}

	public static long toUnsignedLong(byte x) {
	    // Reads a byte as 0 to 255; (byte) -1 gives 255.
	    return x & 0xffL;
	}

    /**
     * Builds the window's components, layouts and menus.
     */
    final void initComponents() {
        mainPanel = new JPanel();
        topSeparator = new JSeparator();
        topPanel = new JPanel();
        playbackToolBar = new JToolBar();
        startButton = new JButton();
        pauseButton = new JButton();
        stopButton = new JButton();
        stopStartButton = new JButton();
        sequelButton = new JButton();
        stateField = new JTextField();
        topSpacer = new JPanel();
        extraToolBar = new JToolBar();
        pathField = new JTextField();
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
        nowBarField = new JTextField();
        conductingBarField = new JTextField();
        afterBarField = new JTextField();
        endBarField = new JTextField();
        nowTurnField = new JTextField();
        conductingTurnField = new JTextField();
        afterTurnField = new JTextField();
        endTurnField = new JTextField();
        nowRunningField = new JTextField();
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
        cond96Field = new JTextField();
        cueTopPanel = new JPanel();
        cueTopToolBar = new JToolBar();
        cueTopButton = new JButton();
        cueSidePanel = new JPanel();
        cueSideToolBar = new JToolBar();
        cueSideButton = new JButton();
        cond96Label = new JLabel();
        tempoPanel = new JPanel();
        nowTempoField = new JTextField();
        originalTempoField = new JTextField();
        recentTempoField = new JTextField();
        tempoNowLabel = new JLabel();
        tempoOriginalLabel = new JLabel();
        tempoRecentLabel = new JLabel();
        timeSigPanel = new JPanel();
        timeSigLabel = new JLabel();
        timeSigField = new JTextField();
        splitPane = new JSplitPane();
        upperScrollPane = new JScrollPane();
        contentPanel = new JPanel();
        positionScrollBar = new JScrollBar();
        scoreScrollPane = new JScrollPane();
        bottomPanel = new JPanel();
        nextStartPanel = new JPanel();
        nextStartGridPanel = new JPanel();
        nextBarNumberLabel = new JLabel();
        nextTurnLabel = new JLabel();
        nextBarRunningLabel = new JLabel();
        nextBeatLabel = new JLabel();
        barNumberSpinner = new JSpinner();
        turnSpinner = new JSpinner();
        barRunningSpinner = new JSpinner();
        beatSpinner = new JSpinner();
        nextStartInfoPanel = new JPanel();
        nextStartLabel = new JLabel();
        nextStartSpacerLabel = new JLabel();
        memoryPanel = new JPanel();
        memoryToolBar = new JToolBar();
        bookmarkButton = new JButton();
        namedButton = new JButton();
        namedSeriallyButton = new JButton();
        changePanel = new JPanel();
        changeLabel = new JLabel();
        changeBarsSpinner = new JSpinner();
        barsLabel = new JLabel();
        relativeToolBar = new JToolBar();
        backButton = new JButton();
        fromThereButton = new JButton();
        behindButton = new JButton();
        nameToolBar = new JToolBar();
        nameThisButton = new JButton();
        beginToolBar = new JToolBar();
        beginButton = new JButton();
        hereButton = new JButton();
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
        semitonesSpinner = new JSpinner();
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
        soonButton = new JButton();
        nowButton = new JButton();
        logoLabel = new JLabel();
        tracksPanel = new JPanel();
        tuttiButton = new JButton();
        chooseButton = new JButton();
        tracksInfoPanel = new JPanel();
        tracksLabel = new JLabel();
        tracksSpacerLabel = new JLabel();
        showAllCheck = new JCheckBox();
        displayPanel = new JPanel();
        notesLabel = new JLabel();
        notesSizeSpinner = new JSpinner();
        textLabel = new JLabel();
        textSizeSpinner = new JSpinner();
        horizontalPixelsLabel = new JLabel();
        secondsRadio = new JRadioButton();
        quartersRadio = new JRadioButton();
        secondsScaleSpinner = new JSpinner();
        quartersScaleSpinner = new JSpinner();
        sizeOfLabel = new JLabel();
        textOptionsPanel = new JPanel();
        scoreOnCheck = new JCheckBox();
        lyricsCheck = new JCheckBox();
        textCheck = new JCheckBox();
        displayOptionsPanel = new JPanel();
        horizontalScrollbarCheck = new JCheckBox();
        transposeCheck = new JCheckBox();
        bottomSeparator = new JSeparator();
        errorLabel = new JLabel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openItem = new JMenuItem();
        reopenMenu = new JMenu();
        fileSeparator1 = new JSeparator();
        saveWithTempiItem = new JMenuItem();
        saveTempiItem = new JMenuItem();
        fileSeparator2 = new JSeparator();
        exitItem = new JMenuItem();
        optionsMenu = new JMenu();
        generalOptionsItem = new JMenuItem();
        notationOptionsItem = new JMenuItem();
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
        tuneItem = new JMenuItem();
        reopenDevicesItem = new JMenuItem();
        actionsSeparator = new JSeparator();
        orderItem = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        aboutItem = new JMenuItem();
        // One EventDispatcher serves as action, change, focus, window, component and mouse wheel
        // listener for all the controls below.
        EventDispatcher listener = new EventDispatcher(this);
        // 3 is JFrame.EXIT_ON_CLOSE.
        setDefaultCloseOperation(3);
        setTitle("LordeNor");
        addFocusListener(listener);
        addWindowListener(listener);
        // The window's first showing opens the help page "WhatIs" while no file is open.
        addComponentListener(listener);
        // Numeric constants in this method are Swing's: fill 1 is BOTH, 2 HORIZONTAL and 3
        // VERTICAL; anchor 11 is NORTH, 12 NORTHEAST, 13 EAST, 14 SOUTHEAST, 15 SOUTH, 16
        // SOUTHWEST, 17 WEST and 18 NORTHWEST; gridwidth 0 is REMAINDER.
        getContentPane().setLayout(new BorderLayout(20, 20));
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints topSeparatorConstraints;
        (topSeparatorConstraints = new GridBagConstraints()).gridx = 0;
        topSeparatorConstraints.gridy = 15;
        topSeparatorConstraints.fill = 2;
        mainPanel.add(topSeparator, topSeparatorConstraints);
        topPanel.setLayout(new GridBagLayout());
        playbackToolBar.setFloatable(false);
        // Every caption comes from messages; initMenuBar, initToolBar and initOptionsPanel set the
        // same keys again after a language change.
        startButton.setText(messages.getString("Start"));
        startButton.addActionListener(listener);
        playbackToolBar.add(startButton);
        pauseButton.setText(messages.getString("Pause"));
        // The buttons after Start are not focusable, so clicking them leaves the keyboard focus
        // where it was.
        pauseButton.setFocusable(false);
        pauseButton.addActionListener(listener);
        playbackToolBar.add(pauseButton);
        stopButton.setText(messages.getString("Stop"));
        stopButton.setFocusable(false);
        stopButton.addActionListener(listener);
        playbackToolBar.add(stopButton);
        stopStartButton.setText(messages.getString("Stop & Start"));
        stopStartButton.setFocusable(false);
        stopStartButton.addActionListener(listener);
        playbackToolBar.add(stopStartButton);
        sequelButton.setText(messages.getString("Load_sequel"));
        sequelButton.setFocusable(false);
        sequelButton.addActionListener(listener);
        playbackToolBar.add(sequelButton);
        GridBagConstraints playbackToolBarConstraints;
        (playbackToolBarConstraints = new GridBagConstraints()).gridx = 20;
        playbackToolBarConstraints.gridy = 0;
        topPanel.add(playbackToolBar, playbackToolBarConstraints);
        // The state field is read-only and centred (alignment 0); the handlers return focus to it
        // after each action.
        stateField.setColumns(10);
        stateField.setEditable(false);
        stateField.setHorizontalAlignment(0);
        GridBagConstraints stateFieldConstraints;
        (stateFieldConstraints = new GridBagConstraints()).gridx = 10;
        stateFieldConstraints.gridy = 0;
        stateFieldConstraints.anchor = 13;
        stateFieldConstraints.insets = new Insets(0, 0, 0, 10);
        topPanel.add(stateField, stateFieldConstraints);
        topSpacer.setMinimumSize(new Dimension(1, 10));
        topSpacer.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints topSpacerConstraints;
        (topSpacerConstraints = new GridBagConstraints()).gridx = 30;
        topSpacerConstraints.gridy = 0;
        topSpacerConstraints.weightx = 1.0;
        topPanel.add(topSpacer, topSpacerConstraints);
        extraToolBar.setFloatable(false);
        GridBagConstraints extraToolBarConstraints;
        (extraToolBarConstraints = new GridBagConstraints()).gridx = 60;
        extraToolBarConstraints.gridy = 0;
        topPanel.add(extraToolBar, extraToolBarConstraints);
        pathField.setColumns(30);
        pathField.setEditable(false);
        pathField.setAutoscrolls(false);
        GridBagConstraints pathFieldConstraints;
        (pathFieldConstraints = new GridBagConstraints()).gridx = 30;
        pathFieldConstraints.gridy = 0;
        pathFieldConstraints.fill = 2;
        pathFieldConstraints.weightx = 1.0;
        pathFieldConstraints.insets = new Insets(0, 10, 0, 0);
        topPanel.add(pathField, pathFieldConstraints);
        GridBagConstraints topPanelConstraints;
        (topPanelConstraints = new GridBagConstraints()).gridx = 0;
        topPanelConstraints.gridy = 0;
        topPanelConstraints.gridwidth = 0;
        topPanelConstraints.fill = 2;
        topPanelConstraints.anchor = 17;
        topPanelConstraints.insets = new Insets(0, 3, 0, 3);
        mainPanel.add(topPanel, topPanelConstraints);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        centerPanel.setLayout(new GridBagLayout());
        // The position panel is a grid of rows Now (23), Conducting (25), After (55) and End (60)
        // against columns bar number (3), turn (4), running bar (5), beat (15) and 96th (25).
        positionPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Position")));
        positionPanel.setLayout(new GridBagLayout());
        nowLabel.setText(messages.getString("Now"));
        GridBagConstraints nowLabelConstraints;
        (nowLabelConstraints = new GridBagConstraints()).gridx = 0;
        nowLabelConstraints.gridy = 23;
        nowLabelConstraints.anchor = 17;
        nowLabelConstraints.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(nowLabel, nowLabelConstraints);
        conductingLabel.setText(messages.getString("Conducting"));
        GridBagConstraints conductingLabelConstraints;
        (conductingLabelConstraints = new GridBagConstraints()).gridx = 0;
        conductingLabelConstraints.gridy = 25;
        conductingLabelConstraints.anchor = 17;
        conductingLabelConstraints.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingLabel, conductingLabelConstraints);
        afterLabel.setText(messages.getString("After"));
        GridBagConstraints afterLabelConstraints;
        (afterLabelConstraints = new GridBagConstraints()).gridx = 0;
        afterLabelConstraints.gridy = 55;
        afterLabelConstraints.anchor = 17;
        afterLabelConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterLabel, afterLabelConstraints);
        endLabel.setText(messages.getString("End"));
        GridBagConstraints endLabelConstraints;
        (endLabelConstraints = new GridBagConstraints()).gridx = 0;
        endLabelConstraints.gridy = 60;
        endLabelConstraints.anchor = 17;
        endLabelConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endLabel, endLabelConstraints);
        barNumberLabel.setText(messages.getString("Bar_number"));
        GridBagConstraints barNumberLabelConstraints;
        (barNumberLabelConstraints = new GridBagConstraints()).gridx = 3;
        barNumberLabelConstraints.gridy = 20;
        barNumberLabelConstraints.anchor = 17;
        positionPanel.add(barNumberLabel, barNumberLabelConstraints);
        turnLabel.setText(messages.getString("Turn"));
        GridBagConstraints turnLabelConstraints;
        (turnLabelConstraints = new GridBagConstraints()).gridx = 4;
        turnLabelConstraints.gridy = 20;
        turnLabelConstraints.anchor = 17;
        turnLabelConstraints.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(turnLabel, turnLabelConstraints);
        barRunningLabel.setText(messages.getString("Bar_running"));
        GridBagConstraints barRunningLabelConstraints;
        (barRunningLabelConstraints = new GridBagConstraints()).gridx = 5;
        barRunningLabelConstraints.gridy = 20;
        barRunningLabelConstraints.anchor = 17;
        barRunningLabelConstraints.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(barRunningLabel, barRunningLabelConstraints);
        beatLabel.setText(messages.getString("Beat"));
        GridBagConstraints beatLabelConstraints;
        (beatLabelConstraints = new GridBagConstraints()).gridx = 15;
        beatLabelConstraints.gridy = 20;
        beatLabelConstraints.anchor = 17;
        beatLabelConstraints.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(beatLabel, beatLabelConstraints);
        ninetySixthLabel.setText(messages.getString("96th"));
        GridBagConstraints ninetySixthLabelConstraints;
        (ninetySixthLabelConstraints = new GridBagConstraints()).gridx = 25;
        ninetySixthLabelConstraints.gridy = 20;
        ninetySixthLabelConstraints.anchor = 17;
        ninetySixthLabelConstraints.insets = new Insets(0, 5, 0, 0);
        positionPanel.add(ninetySixthLabel, ninetySixthLabelConstraints);
        nowBarField.setEditable(false);
        // All position fields are read-only and right-aligned, 4 being RIGHT.
        nowBarField.setHorizontalAlignment(4);
        GridBagConstraints nowBarFieldConstraints;
        (nowBarFieldConstraints = new GridBagConstraints()).gridx = 3;
        nowBarFieldConstraints.gridy = 23;
        nowBarFieldConstraints.fill = 2;
        nowBarFieldConstraints.anchor = 17;
        nowBarFieldConstraints.weightx = 1.0;
        nowBarFieldConstraints.insets = new Insets(2, 0, 3, 5);
        positionPanel.add(nowBarField, nowBarFieldConstraints);
        conductingBarField.setEditable(false);
        conductingBarField.setHorizontalAlignment(4);
        GridBagConstraints conductingBarFieldConstraints;
        (conductingBarFieldConstraints = new GridBagConstraints()).gridx = 3;
        conductingBarFieldConstraints.gridy = 25;
        conductingBarFieldConstraints.fill = 2;
        conductingBarFieldConstraints.anchor = 17;
        conductingBarFieldConstraints.weightx = 1.0;
        conductingBarFieldConstraints.insets = new Insets(2, 0, 5, 5);
        positionPanel.add(conductingBarField, conductingBarFieldConstraints);
        afterBarField.setEditable(false);
        afterBarField.setHorizontalAlignment(4);
        GridBagConstraints afterBarFieldConstraints;
        (afterBarFieldConstraints = new GridBagConstraints()).gridx = 3;
        afterBarFieldConstraints.gridy = 55;
        afterBarFieldConstraints.fill = 2;
        afterBarFieldConstraints.anchor = 17;
        afterBarFieldConstraints.insets = new Insets(0, 0, 5, 5);
        positionPanel.add(afterBarField, afterBarFieldConstraints);
        endBarField.setEditable(false);
        endBarField.setHorizontalAlignment(4);
        GridBagConstraints endBarFieldConstraints;
        (endBarFieldConstraints = new GridBagConstraints()).gridx = 3;
        endBarFieldConstraints.gridy = 60;
        endBarFieldConstraints.fill = 2;
        endBarFieldConstraints.anchor = 17;
        endBarFieldConstraints.insets = new Insets(0, 0, 5, 5);
        positionPanel.add(endBarField, endBarFieldConstraints);
        nowTurnField.setEditable(false);
        nowTurnField.setHorizontalAlignment(4);
        GridBagConstraints nowTurnFieldConstraints;
        (nowTurnFieldConstraints = new GridBagConstraints()).gridx = 4;
        nowTurnFieldConstraints.gridy = 23;
        nowTurnFieldConstraints.fill = 2;
        nowTurnFieldConstraints.anchor = 17;
        nowTurnFieldConstraints.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(nowTurnField, nowTurnFieldConstraints);
        conductingTurnField.setEditable(false);
        conductingTurnField.setHorizontalAlignment(4);
        GridBagConstraints conductingTurnFieldConstraints;
        (conductingTurnFieldConstraints = new GridBagConstraints()).gridx = 4;
        conductingTurnFieldConstraints.gridy = 25;
        conductingTurnFieldConstraints.fill = 2;
        conductingTurnFieldConstraints.anchor = 17;
        conductingTurnFieldConstraints.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingTurnField, conductingTurnFieldConstraints);
        afterTurnField.setEditable(false);
        afterTurnField.setHorizontalAlignment(4);
        GridBagConstraints afterTurnFieldConstraints;
        (afterTurnFieldConstraints = new GridBagConstraints()).gridx = 4;
        afterTurnFieldConstraints.gridy = 55;
        afterTurnFieldConstraints.fill = 2;
        afterTurnFieldConstraints.anchor = 17;
        afterTurnFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterTurnField, afterTurnFieldConstraints);
        endTurnField.setEditable(false);
        endTurnField.setHorizontalAlignment(4);
        GridBagConstraints endTurnFieldConstraints;
        (endTurnFieldConstraints = new GridBagConstraints()).gridx = 4;
        endTurnFieldConstraints.gridy = 60;
        endTurnFieldConstraints.fill = 2;
        endTurnFieldConstraints.anchor = 17;
        endTurnFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endTurnField, endTurnFieldConstraints);
        nowRunningField.setEditable(false);
        nowRunningField.setHorizontalAlignment(4);
        GridBagConstraints nowRunningFieldConstraints;
        (nowRunningFieldConstraints = new GridBagConstraints()).gridx = 5;
        nowRunningFieldConstraints.gridy = 23;
        nowRunningFieldConstraints.fill = 2;
        nowRunningFieldConstraints.anchor = 17;
        nowRunningFieldConstraints.weightx = 1.0;
        nowRunningFieldConstraints.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(nowRunningField, nowRunningFieldConstraints);
        conductingRunningField.setEditable(false);
        conductingRunningField.setHorizontalAlignment(4);
        GridBagConstraints conductingRunningFieldConstraints;
        (conductingRunningFieldConstraints = new GridBagConstraints()).gridx = 5;
        conductingRunningFieldConstraints.gridy = 25;
        conductingRunningFieldConstraints.fill = 2;
        conductingRunningFieldConstraints.anchor = 17;
        conductingRunningFieldConstraints.weightx = 1.0;
        conductingRunningFieldConstraints.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingRunningField, conductingRunningFieldConstraints);
        afterRunningField.setEditable(false);
        afterRunningField.setHorizontalAlignment(4);
        GridBagConstraints afterRunningFieldConstraints;
        (afterRunningFieldConstraints = new GridBagConstraints()).gridx = 5;
        afterRunningFieldConstraints.gridy = 55;
        afterRunningFieldConstraints.fill = 2;
        afterRunningFieldConstraints.anchor = 17;
        afterRunningFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterRunningField, afterRunningFieldConstraints);
        endRunningField.setEditable(false);
        endRunningField.setHorizontalAlignment(4);
        GridBagConstraints endRunningFieldConstraints;
        (endRunningFieldConstraints = new GridBagConstraints()).gridx = 5;
        endRunningFieldConstraints.gridy = 60;
        endRunningFieldConstraints.fill = 2;
        endRunningFieldConstraints.anchor = 17;
        endRunningFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endRunningField, endRunningFieldConstraints);
        nowBeatField.setEditable(false);
        nowBeatField.setHorizontalAlignment(4);
        GridBagConstraints nowBeatFieldConstraints;
        (nowBeatFieldConstraints = new GridBagConstraints()).gridx = 15;
        nowBeatFieldConstraints.gridy = 23;
        nowBeatFieldConstraints.fill = 2;
        nowBeatFieldConstraints.anchor = 17;
        nowBeatFieldConstraints.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(nowBeatField, nowBeatFieldConstraints);
        conductingBeatField.setEditable(false);
        conductingBeatField.setHorizontalAlignment(4);
        GridBagConstraints conductingBeatFieldConstraints;
        (conductingBeatFieldConstraints = new GridBagConstraints()).gridx = 15;
        conductingBeatFieldConstraints.gridy = 25;
        conductingBeatFieldConstraints.fill = 2;
        conductingBeatFieldConstraints.anchor = 17;
        conductingBeatFieldConstraints.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conductingBeatField, conductingBeatFieldConstraints);
        afterBeatField.setEditable(false);
        afterBeatField.setHorizontalAlignment(4);
        GridBagConstraints afterBeatFieldConstraints;
        (afterBeatFieldConstraints = new GridBagConstraints()).gridx = 15;
        afterBeatFieldConstraints.gridy = 55;
        afterBeatFieldConstraints.fill = 2;
        afterBeatFieldConstraints.anchor = 17;
        afterBeatFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(afterBeatField, afterBeatFieldConstraints);
        endBeatField.setEditable(false);
        endBeatField.setHorizontalAlignment(4);
        GridBagConstraints endBeatFieldConstraints;
        (endBeatFieldConstraints = new GridBagConstraints()).gridx = 15;
        endBeatFieldConstraints.gridy = 60;
        endBeatFieldConstraints.fill = 2;
        endBeatFieldConstraints.anchor = 17;
        endBeatFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(endBeatField, endBeatFieldConstraints);
        now96thField.setEditable(false);
        now96thField.setHorizontalAlignment(4);
        GridBagConstraints now96thFieldConstraints;
        (now96thFieldConstraints = new GridBagConstraints()).gridx = 25;
        now96thFieldConstraints.gridy = 23;
        now96thFieldConstraints.fill = 2;
        now96thFieldConstraints.anchor = 17;
        now96thFieldConstraints.insets = new Insets(2, 5, 3, 5);
        positionPanel.add(now96thField, now96thFieldConstraints);
        conducting96thField.setEditable(false);
        conducting96thField.setHorizontalAlignment(4);
        GridBagConstraints conducting96thFieldConstraints;
        (conducting96thFieldConstraints = new GridBagConstraints()).gridx = 25;
        conducting96thFieldConstraints.gridy = 25;
        conducting96thFieldConstraints.fill = 2;
        conducting96thFieldConstraints.anchor = 17;
        conducting96thFieldConstraints.insets = new Insets(2, 5, 5, 5);
        positionPanel.add(conducting96thField, conducting96thFieldConstraints);
        after96thField.setEditable(false);
        after96thField.setHorizontalAlignment(4);
        GridBagConstraints after96thFieldConstraints;
        (after96thFieldConstraints = new GridBagConstraints()).gridx = 25;
        after96thFieldConstraints.gridy = 55;
        after96thFieldConstraints.fill = 2;
        after96thFieldConstraints.anchor = 17;
        after96thFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(after96thField, after96thFieldConstraints);
        end96thField.setEditable(false);
        end96thField.setHorizontalAlignment(4);
        GridBagConstraints end96thFieldConstraints;
        (end96thFieldConstraints = new GridBagConstraints()).gridx = 25;
        end96thFieldConstraints.gridy = 60;
        end96thFieldConstraints.fill = 2;
        end96thFieldConstraints.anchor = 17;
        end96thFieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(end96thField, end96thFieldConstraints);
        cond96Field.setEditable(false);
        cond96Field.setHorizontalAlignment(4);
        GridBagConstraints cond96FieldConstraints;
        (cond96FieldConstraints = new GridBagConstraints()).gridx = 50;
        cond96FieldConstraints.gridy = 60;
        cond96FieldConstraints.fill = 2;
        cond96FieldConstraints.insets = new Insets(0, 5, 5, 5);
        positionPanel.add(cond96Field, cond96FieldConstraints);
        // Both Cue buttons sit in column 50: the top one spans the heading and Now rows, the side
        // one runs down beside Conducting and After, above the Cond./96 value in the End row.
        cueTopPanel.setLayout(new GridBagLayout());
        cueTopToolBar.setFloatable(false);
        cueTopButton.setText(messages.getString("Cue"));
        cueTopButton.setFocusable(false);
        cueTopButton.addActionListener(listener);
        cueTopToolBar.add(cueTopButton);
        cueTopPanel.add(cueTopToolBar, new GridBagConstraints());
        GridBagConstraints cueTopPanelConstraints;
        (cueTopPanelConstraints = new GridBagConstraints()).gridx = 50;
        cueTopPanelConstraints.gridy = 20;
        cueTopPanelConstraints.gridheight = 4;
        cueTopPanelConstraints.anchor = 16;
        cueTopPanelConstraints.insets = new Insets(0, 5, 0, 5);
        positionPanel.add(cueTopPanel, cueTopPanelConstraints);
        cueSidePanel.setLayout(new GridBagLayout());
        cueSideToolBar.setFloatable(false);
        // 1 is the vertical orientation for the side toolbar.
        cueSideToolBar.setOrientation(1);
        cueSideButton.setText(messages.getString("Cue"));
        cueSideButton.setFocusable(false);
        cueSideButton.addActionListener(listener);
        cueSideToolBar.add(cueSideButton);
        GridBagConstraints cueSideToolBarConstraints;
        (cueSideToolBarConstraints = new GridBagConstraints()).gridx = 50;
        cueSideToolBarConstraints.gridy = 20;
        cueSideToolBarConstraints.anchor = 18;
        cueSidePanel.add(cueSideToolBar, cueSideToolBarConstraints);
        cond96Label.setText(messages.getString("Cond./96"));
        // 3 is BOTTOM, so the caption sits just above the Cond./96 field.
        cond96Label.setVerticalAlignment(3);
        GridBagConstraints cond96LabelConstraints;
        (cond96LabelConstraints = new GridBagConstraints()).gridx = 50;
        cond96LabelConstraints.gridy = 55;
        cond96LabelConstraints.gridwidth = 15;
        cond96LabelConstraints.fill = 3;
        cond96LabelConstraints.anchor = 16;
        cond96LabelConstraints.weighty = 1.0;
        cond96LabelConstraints.insets = new Insets(0, 0, 3, 0);
        cueSidePanel.add(cond96Label, cond96LabelConstraints);
        GridBagConstraints cueSidePanelConstraints;
        (cueSidePanelConstraints = new GridBagConstraints()).gridx = 50;
        cueSidePanelConstraints.gridy = 25;
        cueSidePanelConstraints.gridheight = 31;
        cueSidePanelConstraints.fill = 3;
        cueSidePanelConstraints.anchor = 17;
        cueSidePanelConstraints.insets = new Insets(0, 5, 0, 5);
        positionPanel.add(cueSidePanel, cueSidePanelConstraints);
        GridBagConstraints positionPanelConstraints;
        (positionPanelConstraints = new GridBagConstraints()).gridx = 0;
        positionPanelConstraints.gridy = 10;
        positionPanelConstraints.gridheight = 2;
        positionPanelConstraints.fill = 1;
        positionPanelConstraints.weightx = 1.0;
        centerPanel.add(positionPanel, positionPanelConstraints);
        // Tempo panel with the now, original and recent tempi in rows 55, 60 and 65.
        tempoPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tempo_MMU")));
        tempoPanel.setLayout(new GridBagLayout());
        nowTempoField.setEditable(false);
        nowTempoField.setHorizontalAlignment(4);
        GridBagConstraints nowTempoFieldConstraints;
        (nowTempoFieldConstraints = new GridBagConstraints()).gridx = 50;
        nowTempoFieldConstraints.gridy = 55;
        nowTempoFieldConstraints.fill = 2;
        nowTempoFieldConstraints.anchor = 17;
        nowTempoFieldConstraints.weightx = 1.0;
        nowTempoFieldConstraints.insets = new Insets(0, 0, 0, 3);
        tempoPanel.add(nowTempoField, nowTempoFieldConstraints);
        originalTempoField.setEditable(false);
        originalTempoField.setHorizontalAlignment(4);
        GridBagConstraints originalTempoFieldConstraints;
        (originalTempoFieldConstraints = new GridBagConstraints()).gridx = 50;
        originalTempoFieldConstraints.gridy = 60;
        originalTempoFieldConstraints.fill = 2;
        originalTempoFieldConstraints.anchor = 17;
        originalTempoFieldConstraints.insets = new Insets(5, 0, 0, 3);
        tempoPanel.add(originalTempoField, originalTempoFieldConstraints);
        recentTempoField.setEditable(false);
        recentTempoField.setHorizontalAlignment(4);
        GridBagConstraints recentTempoFieldConstraints;
        (recentTempoFieldConstraints = new GridBagConstraints()).gridx = 50;
        recentTempoFieldConstraints.gridy = 65;
        recentTempoFieldConstraints.fill = 2;
        recentTempoFieldConstraints.anchor = 17;
        recentTempoFieldConstraints.insets = new Insets(5, 0, 5, 3);
        tempoPanel.add(recentTempoField, recentTempoFieldConstraints);
        tempoNowLabel.setText(messages.getString("Now"));
        GridBagConstraints tempoNowLabelConstraints;
        (tempoNowLabelConstraints = new GridBagConstraints()).gridx = 45;
        tempoNowLabelConstraints.gridy = 55;
        tempoNowLabelConstraints.anchor = 17;
        tempoNowLabelConstraints.insets = new Insets(0, 3, 0, 5);
        tempoPanel.add(tempoNowLabel, tempoNowLabelConstraints);
        tempoOriginalLabel.setText(messages.getString("Original"));
        GridBagConstraints tempoOriginalLabelConstraints;
        (tempoOriginalLabelConstraints = new GridBagConstraints()).gridx = 45;
        tempoOriginalLabelConstraints.gridy = 60;
        tempoOriginalLabelConstraints.anchor = 17;
        tempoOriginalLabelConstraints.insets = new Insets(5, 3, 0, 5);
        tempoPanel.add(tempoOriginalLabel, tempoOriginalLabelConstraints);
        tempoRecentLabel.setText(messages.getString("Recent"));
        GridBagConstraints tempoRecentLabelConstraints;
        (tempoRecentLabelConstraints = new GridBagConstraints()).gridx = 45;
        tempoRecentLabelConstraints.gridy = 65;
        tempoRecentLabelConstraints.anchor = 17;
        tempoRecentLabelConstraints.insets = new Insets(5, 3, 5, 5);
        tempoPanel.add(tempoRecentLabel, tempoRecentLabelConstraints);
        GridBagConstraints tempoPanelConstraints;
        (tempoPanelConstraints = new GridBagConstraints()).gridx = 10;
        tempoPanelConstraints.gridy = 10;
        tempoPanelConstraints.fill = 1;
        centerPanel.add(tempoPanel, tempoPanelConstraints);
        timeSigPanel.setLayout(new GridBagLayout());
        timeSigLabel.setText(messages.getString("Time_sig."));
        GridBagConstraints timeSigLabelConstraints;
        (timeSigLabelConstraints = new GridBagConstraints()).gridx = 50;
        timeSigLabelConstraints.gridy = 60;
        timeSigLabelConstraints.insets = new Insets(0, 0, 0, 5);
        timeSigPanel.add(timeSigLabel, timeSigLabelConstraints);
        timeSigField.setEditable(false);
        timeSigField.setHorizontalAlignment(0);
        GridBagConstraints timeSigFieldConstraints;
        (timeSigFieldConstraints = new GridBagConstraints()).gridx = 60;
        timeSigFieldConstraints.gridy = 60;
        timeSigPanel.add(timeSigField, timeSigFieldConstraints);
        GridBagConstraints timeSigPanelConstraints;
        (timeSigPanelConstraints = new GridBagConstraints()).gridx = 10;
        timeSigPanelConstraints.gridy = 11;
        timeSigPanelConstraints.gridwidth = 5;
        timeSigPanelConstraints.fill = 1;
        timeSigPanelConstraints.anchor = 15;
        timeSigPanelConstraints.weightx = 1.0;
        timeSigPanelConstraints.insets = new Insets(4, 5, 3, 2);
        centerPanel.add(timeSigPanel, timeSigPanelConstraints);
        // The split pane stacks text over notes, orientation 0 being VERTICAL_SPLIT, with a
        // 2-pixel divider starting at 40.
        splitPane.setDividerLocation(40);
        splitPane.setDividerSize(2);
        splitPane.setOrientation(0);
        splitPane.setMinimumSize(new Dimension(0, 0));
        splitPane.setPreferredSize(new Dimension(100, 300));
        splitPane.addComponentListener(listener);
        // 31 is HORIZONTAL_SCROLLBAR_NEVER and 22 is VERTICAL_SCROLLBAR_ALWAYS; horizontal
        // movement goes through the separate positionScrollBar instead.
        upperScrollPane.setHorizontalScrollBarPolicy(31);
        upperScrollPane.setVerticalScrollBarPolicy(22);
        upperScrollPane.setPreferredSize(new Dimension(100, 40));
        upperScrollPane.addComponentListener(listener);
        splitPane.setTopComponent(upperScrollPane);
        // contentPanel holds the notes scroll pane and the position scroll bar under it;
        // finishComponents later drops its layout manager.
        contentPanel.setPreferredSize(new Dimension(1000, 1000));
        contentPanel.addComponentListener(listener);
        contentPanel.setLayout(new GridBagLayout());
        // 0 is HORIZONTAL for the position scroll bar.
        positionScrollBar.setOrientation(0);
        positionScrollBar.setVisibleAmount(100);
        GridBagConstraints positionScrollBarConstraints;
        (positionScrollBarConstraints = new GridBagConstraints()).gridx = 0;
        positionScrollBarConstraints.gridy = 85;
        positionScrollBarConstraints.fill = 2;
        positionScrollBarConstraints.anchor = 11;
        positionScrollBarConstraints.weightx = 1.0;
        contentPanel.add(positionScrollBar, positionScrollBarConstraints);
        scoreScrollPane.setHorizontalScrollBarPolicy(31);
        scoreScrollPane.setVerticalScrollBarPolicy(22);
        scoreScrollPane.setPreferredSize(new Dimension(2000, 1000));
        scoreScrollPane.addComponentListener(listener);
        scoreScrollPane.addMouseWheelListener(listener);
        GridBagConstraints scoreScrollPaneConstraints;
        (scoreScrollPaneConstraints = new GridBagConstraints()).gridx = 0;
        scoreScrollPaneConstraints.gridy = 0;
        scoreScrollPaneConstraints.gridwidth = 0;
        scoreScrollPaneConstraints.fill = 1;
        scoreScrollPaneConstraints.weightx = 1.0;
        scoreScrollPaneConstraints.weighty = 1.0;
        contentPanel.add(scoreScrollPane, scoreScrollPaneConstraints);
        splitPane.setBottomComponent(contentPanel);
        GridBagConstraints splitPaneConstraints;
        (splitPaneConstraints = new GridBagConstraints()).gridx = 0;
        splitPaneConstraints.gridy = 80;
        splitPaneConstraints.gridwidth = 0;
        splitPaneConstraints.fill = 1;
        splitPaneConstraints.weightx = 1.0;
        splitPaneConstraints.weighty = 1.0;
        splitPaneConstraints.insets = new Insets(2, 0, 0, 0);
        centerPanel.add(splitPane, splitPaneConstraints);
        bottomPanel.setLayout(new GridBagLayout());
        nextStartPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Next_start_position")));
        nextStartPanel.setLayout(new GridBagLayout());
        nextStartGridPanel.setLayout(new GridBagLayout());
        nextBarNumberLabel.setText(messages.getString("Bar_number"));
        GridBagConstraints nextBarNumberLabelConstraints;
        (nextBarNumberLabelConstraints = new GridBagConstraints()).gridx = 3;
        nextBarNumberLabelConstraints.gridy = 20;
        nextBarNumberLabelConstraints.anchor = 17;
        nextStartGridPanel.add(nextBarNumberLabel, nextBarNumberLabelConstraints);
        nextTurnLabel.setText(messages.getString("Turn"));
        GridBagConstraints nextTurnLabelConstraints;
        (nextTurnLabelConstraints = new GridBagConstraints()).gridx = 4;
        nextTurnLabelConstraints.gridy = 20;
        nextTurnLabelConstraints.anchor = 17;
        nextTurnLabelConstraints.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(nextTurnLabel, nextTurnLabelConstraints);
        nextBarRunningLabel.setText(messages.getString("Bar_running"));
        GridBagConstraints nextBarRunningLabelConstraints;
        (nextBarRunningLabelConstraints = new GridBagConstraints()).gridx = 5;
        nextBarRunningLabelConstraints.gridy = 20;
        nextBarRunningLabelConstraints.anchor = 17;
        nextBarRunningLabelConstraints.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(nextBarRunningLabel, nextBarRunningLabelConstraints);
        nextBeatLabel.setText(messages.getString("Beat"));
        GridBagConstraints nextBeatLabelConstraints;
        (nextBeatLabelConstraints = new GridBagConstraints()).gridx = 15;
        nextBeatLabelConstraints.gridy = 20;
        nextBeatLabelConstraints.anchor = 17;
        nextBeatLabelConstraints.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(nextBeatLabel, nextBeatLabelConstraints);
        barNumberSpinner.addChangeListener(listener);
        GridBagConstraints barNumberSpinnerConstraints;
        (barNumberSpinnerConstraints = new GridBagConstraints()).gridx = 3;
        barNumberSpinnerConstraints.gridy = 70;
        barNumberSpinnerConstraints.fill = 2;
        nextStartGridPanel.add(barNumberSpinner, barNumberSpinnerConstraints);
        turnSpinner.addChangeListener(listener);
        GridBagConstraints turnSpinnerConstraints;
        (turnSpinnerConstraints = new GridBagConstraints()).gridx = 4;
        turnSpinnerConstraints.gridy = 70;
        turnSpinnerConstraints.anchor = 17;
        turnSpinnerConstraints.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(turnSpinner, turnSpinnerConstraints);
        barRunningSpinner.addChangeListener(listener);
        GridBagConstraints barRunningSpinnerConstraints;
        (barRunningSpinnerConstraints = new GridBagConstraints()).gridx = 5;
        barRunningSpinnerConstraints.gridy = 70;
        barRunningSpinnerConstraints.fill = 2;
        barRunningSpinnerConstraints.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(barRunningSpinner, barRunningSpinnerConstraints);
        beatSpinner.addChangeListener(listener);
        GridBagConstraints beatSpinnerConstraints;
        (beatSpinnerConstraints = new GridBagConstraints()).gridx = 15;
        beatSpinnerConstraints.gridy = 70;
        beatSpinnerConstraints.anchor = 17;
        beatSpinnerConstraints.insets = new Insets(0, 5, 0, 0);
        nextStartGridPanel.add(beatSpinner, beatSpinnerConstraints);
        GridBagConstraints nextStartGridPanelConstraints;
        (nextStartGridPanelConstraints = new GridBagConstraints()).gridx = 0;
        nextStartGridPanelConstraints.gridy = 0;
        nextStartGridPanelConstraints.gridheight = 2;
        nextStartGridPanelConstraints.anchor = 11;
        nextStartGridPanelConstraints.insets = new Insets(0, 3, 0, 0);
        nextStartPanel.add(nextStartGridPanel, nextStartGridPanelConstraints);
        // 1 is a lowered bevel; the same border frames the direction, interval, octaves, semitones
        // and track info panels.
        nextStartInfoPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        nextStartInfoPanel.setLayout(new GridBagLayout());
        // nextStartLabel shows the label of the selected position; repackKeepText blanks it while
        // packing.
        nextStartLabel.setForeground(new Color(0, 52, 47));
        GridBagConstraints nextStartLabelConstraints;
        (nextStartLabelConstraints = new GridBagConstraints()).gridx = 0;
        nextStartLabelConstraints.gridy = 0;
        nextStartLabelConstraints.anchor = 17;
        nextStartLabelConstraints.insets = new Insets(0, 2, 0, 2);
        nextStartInfoPanel.add(nextStartLabel, nextStartLabelConstraints);
        nextStartSpacerLabel.setText(" ");
        GridBagConstraints nextStartSpacerLabelConstraints;
        (nextStartSpacerLabelConstraints = new GridBagConstraints()).gridx = 1;
        nextStartSpacerLabelConstraints.gridy = 0;
        nextStartSpacerLabelConstraints.weightx = 1.0;
        nextStartInfoPanel.add(nextStartSpacerLabel, nextStartSpacerLabelConstraints);
        GridBagConstraints nextStartInfoPanelConstraints;
        (nextStartInfoPanelConstraints = new GridBagConstraints()).gridx = 20;
        nextStartInfoPanelConstraints.gridy = 0;
        nextStartInfoPanelConstraints.gridwidth = 0;
        nextStartInfoPanelConstraints.fill = 2;
        nextStartInfoPanelConstraints.weightx = 1.0;
        nextStartInfoPanelConstraints.insets = new Insets(0, 5, 3, 3);
        nextStartPanel.add(nextStartInfoPanel, nextStartInfoPanelConstraints);
        memoryPanel.setLayout(new GridBagLayout());
        memoryToolBar.setFloatable(false);
        bookmarkButton.setText(messages.getString("Memory"));
        bookmarkButton.setFocusable(false);
        bookmarkButton.addActionListener(listener);
        memoryToolBar.add(bookmarkButton);
        namedButton.setText(messages.getString("Named"));
        namedButton.setFocusable(false);
        namedButton.addActionListener(listener);
        memoryToolBar.add(namedButton);
        namedSeriallyButton.setText(messages.getString("Named_serially"));
        namedSeriallyButton.setFocusable(false);
        namedSeriallyButton.addActionListener(listener);
        memoryToolBar.add(namedSeriallyButton);
        GridBagConstraints memoryToolBarConstraints;
        (memoryToolBarConstraints = new GridBagConstraints()).gridx = 60;
        memoryToolBarConstraints.gridy = 0;
        memoryToolBarConstraints.gridwidth = 0;
        memoryToolBarConstraints.anchor = 13;
        memoryToolBarConstraints.weightx = 1.0;
        memoryPanel.add(memoryToolBar, memoryToolBarConstraints);
        GridBagConstraints memoryPanelConstraints;
        (memoryPanelConstraints = new GridBagConstraints()).gridx = 20;
        memoryPanelConstraints.gridy = 1;
        memoryPanelConstraints.gridwidth = 0;
        memoryPanelConstraints.fill = 2;
        memoryPanelConstraints.anchor = 17;
        memoryPanelConstraints.insets = new Insets(0, 5, 3, 3);
        nextStartPanel.add(memoryPanel, memoryPanelConstraints);
        changePanel.setLayout(new GridBagLayout());
        changeLabel.setText(messages.getString("Change:"));
        GridBagConstraints changeLabelConstraints;
        (changeLabelConstraints = new GridBagConstraints()).gridx = 20;
        changeLabelConstraints.gridy = 70;
        changeLabelConstraints.insets = new Insets(0, 5, 0, 5);
        changePanel.add(changeLabel, changeLabelConstraints);
        changeBarsSpinner.addChangeListener(listener);
        GridBagConstraints changeBarsSpinnerConstraints;
        (changeBarsSpinnerConstraints = new GridBagConstraints()).gridx = 23;
        changeBarsSpinnerConstraints.gridy = 70;
        changeBarsSpinnerConstraints.fill = 2;
        changeBarsSpinnerConstraints.weightx = 1.0;
        changeBarsSpinnerConstraints.insets = new Insets(0, 0, 0, 5);
        changePanel.add(changeBarsSpinner, changeBarsSpinnerConstraints);
        barsLabel.setText(messages.getString("bars"));
        GridBagConstraints barsLabelConstraints;
        (barsLabelConstraints = new GridBagConstraints()).gridx = 24;
        barsLabelConstraints.gridy = 70;
        barsLabelConstraints.insets = new Insets(0, 0, 0, 5);
        changePanel.add(barsLabel, barsLabelConstraints);
        relativeToolBar.setFloatable(false);
        backButton.setText(messages.getString("before"));
        backButton.setFocusable(false);
        backButton.addActionListener(listener);
        relativeToolBar.add(backButton);
        fromThereButton.setText(messages.getString("from_there"));
        fromThereButton.setFocusable(false);
        fromThereButton.addActionListener(listener);
        relativeToolBar.add(fromThereButton);
        behindButton.setText(messages.getString("behind"));
        behindButton.setFocusable(false);
        behindButton.addActionListener(listener);
        relativeToolBar.add(behindButton);
        GridBagConstraints relativeToolBarConstraints;
        (relativeToolBarConstraints = new GridBagConstraints()).gridx = 25;
        relativeToolBarConstraints.gridy = 70;
        relativeToolBarConstraints.anchor = 17;
        changePanel.add(relativeToolBar, relativeToolBarConstraints);
        nameToolBar.setFloatable(false);
        nameThisButton.setText(messages.getString("Name_this"));
        nameThisButton.setFocusable(false);
        nameThisButton.addActionListener(listener);
        nameToolBar.add(nameThisButton);
        GridBagConstraints nameToolBarConstraints;
        (nameToolBarConstraints = new GridBagConstraints()).gridx = 0;
        nameToolBarConstraints.gridy = 70;
        changePanel.add(nameToolBar, nameToolBarConstraints);
        beginToolBar.setFloatable(false);
        beginButton.setText(messages.getString("Begin"));
        beginButton.setFocusable(false);
        beginButton.addActionListener(listener);
        beginToolBar.add(beginButton);
        hereButton.setText(messages.getString("Here"));
        hereButton.setFocusable(false);
        hereButton.addActionListener(listener);
        beginToolBar.add(hereButton);
        GridBagConstraints beginToolBarConstraints;
        (beginToolBarConstraints = new GridBagConstraints()).gridx = 10;
        beginToolBarConstraints.gridy = 70;
        changePanel.add(beginToolBar, beginToolBarConstraints);
        changeSpacerLeft.setMinimumSize(new Dimension(1, 10));
        changeSpacerLeft.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints changeSpacerLeftConstraints;
        (changeSpacerLeftConstraints = new GridBagConstraints()).gridx = 5;
        changeSpacerLeftConstraints.gridy = 70;
        changeSpacerLeftConstraints.weightx = 1.0;
        changePanel.add(changeSpacerLeft, changeSpacerLeftConstraints);
        changeSpacerRight.setMinimumSize(new Dimension(1, 10));
        changeSpacerRight.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints changeSpacerRightConstraints;
        (changeSpacerRightConstraints = new GridBagConstraints()).gridx = 15;
        changeSpacerRightConstraints.gridy = 70;
        changeSpacerRightConstraints.weightx = 1.0;
        changePanel.add(changeSpacerRight, changeSpacerRightConstraints);
        GridBagConstraints changePanelConstraints;
        (changePanelConstraints = new GridBagConstraints()).gridwidth = 61;
        changePanelConstraints.fill = 2;
        changePanelConstraints.insets = new Insets(0, 3, 3, 3);
        nextStartPanel.add(changePanel, changePanelConstraints);
        nextStartSpacer.setMinimumSize(new Dimension(1, 10));
        nextStartSpacer.setPreferredSize(new Dimension(1, 10));
        GridBagConstraints nextStartSpacerConstraints;
        (nextStartSpacerConstraints = new GridBagConstraints()).gridx = 19;
        nextStartSpacerConstraints.gridy = 0;
        nextStartSpacerConstraints.weightx = 1.0;
        nextStartPanel.add(nextStartSpacer, nextStartSpacerConstraints);
        GridBagConstraints nextStartPanelConstraints;
        (nextStartPanelConstraints = new GridBagConstraints()).gridx = 0;
        nextStartPanelConstraints.gridy = 90;
        nextStartPanelConstraints.gridheight = 2;
        nextStartPanelConstraints.fill = 1;
        nextStartPanelConstraints.weightx = 1.0;
        bottomPanel.add(nextStartPanel, nextStartPanelConstraints);
        transposePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Transpose")));
        transposePanel.setLayout(new GridBagLayout());
        transposeNowLabel.setText(messages.getString("Now"));
        GridBagConstraints transposeNowLabelConstraints;
        (transposeNowLabelConstraints = new GridBagConstraints()).gridx = 0;
        transposeNowLabelConstraints.gridy = 10;
        transposeNowLabelConstraints.anchor = 17;
        transposeNowLabelConstraints.insets = new Insets(0, 3, 0, 5);
        transposePanel.add(transposeNowLabel, transposeNowLabelConstraints);
        semitonesLabel.setText(messages.getString("Semitones"));
        GridBagConstraints semitonesLabelConstraints;
        (semitonesLabelConstraints = new GridBagConstraints()).gridx = 10;
        semitonesLabelConstraints.gridy = 0;
        semitonesLabelConstraints.anchor = 17;
        semitonesLabelConstraints.insets = new Insets(0, 0, 2, 5);
        transposePanel.add(semitonesLabel, semitonesLabelConstraints);
        octavesLabel.setText(messages.getString("Octaves"));
        GridBagConstraints octavesLabelConstraints;
        (octavesLabelConstraints = new GridBagConstraints()).gridx = 20;
        octavesLabelConstraints.gridy = 0;
        octavesLabelConstraints.anchor = 17;
        octavesLabelConstraints.insets = new Insets(0, 0, 2, 5);
        transposePanel.add(octavesLabel, octavesLabelConstraints);
        intervalCaptionLabel.setText(messages.getString("Interval"));
        GridBagConstraints intervalCaptionLabelConstraints;
        (intervalCaptionLabelConstraints = new GridBagConstraints()).gridx = 30;
        intervalCaptionLabelConstraints.gridy = 0;
        intervalCaptionLabelConstraints.anchor = 17;
        intervalCaptionLabelConstraints.insets = new Insets(0, 0, 2, 5);
        transposePanel.add(intervalCaptionLabel, intervalCaptionLabelConstraints);
        directionCaptionLabel.setText(messages.getString("Direction"));
        GridBagConstraints directionCaptionLabelConstraints;
        (directionCaptionLabelConstraints = new GridBagConstraints()).gridx = 40;
        directionCaptionLabelConstraints.gridy = 0;
        directionCaptionLabelConstraints.anchor = 17;
        directionCaptionLabelConstraints.insets = new Insets(0, 0, 2, 3);
        transposePanel.add(directionCaptionLabel, directionCaptionLabelConstraints);
        equalsLabel.setText("=");
        GridBagConstraints equalsLabelConstraints;
        (equalsLabelConstraints = new GridBagConstraints()).gridx = 15;
        equalsLabelConstraints.gridy = 0;
        equalsLabelConstraints.insets = new Insets(0, 0, 2, 3);
        transposePanel.add(equalsLabel, equalsLabelConstraints);
        plusLabel.setText("+");
        GridBagConstraints plusLabelConstraints;
        (plusLabelConstraints = new GridBagConstraints()).gridx = 25;
        plusLabelConstraints.gridy = 0;
        plusLabelConstraints.insets = new Insets(0, 0, 2, 3);
        transposePanel.add(plusLabel, plusLabelConstraints);
        thenLabel.setText(messages.getString("Then"));
        GridBagConstraints thenLabelConstraints;
        (thenLabelConstraints = new GridBagConstraints()).gridx = 0;
        thenLabelConstraints.gridy = 20;
        thenLabelConstraints.anchor = 17;
        thenLabelConstraints.insets = new Insets(5, 3, 5, 5);
        transposePanel.add(thenLabel, thenLabelConstraints);
        semitonesSpinner.addChangeListener(listener);
        GridBagConstraints semitonesSpinnerConstraints;
        (semitonesSpinnerConstraints = new GridBagConstraints()).gridx = 10;
        semitonesSpinnerConstraints.gridy = 20;
        semitonesSpinnerConstraints.fill = 2;
        semitonesSpinnerConstraints.insets = new Insets(5, 0, 5, 0);
        transposePanel.add(semitonesSpinner, semitonesSpinnerConstraints);
        octaveSpinner.addChangeListener(listener);
        GridBagConstraints octaveSpinnerConstraints;
        (octaveSpinnerConstraints = new GridBagConstraints()).gridx = 20;
        octaveSpinnerConstraints.gridy = 20;
        octaveSpinnerConstraints.fill = 2;
        octaveSpinnerConstraints.insets = new Insets(5, 0, 5, 0);
        transposePanel.add(octaveSpinner, octaveSpinnerConstraints);
        // The combos are not focusable, so they never take key focus from the window.
        intervalCombo.setFocusable(false);
        intervalCombo.addActionListener(listener);
        GridBagConstraints intervalComboConstraints;
        (intervalComboConstraints = new GridBagConstraints()).gridx = 30;
        intervalComboConstraints.gridy = 20;
        intervalComboConstraints.gridwidth = 2;
        intervalComboConstraints.fill = 2;
        intervalComboConstraints.insets = new Insets(5, 0, 5, 5);
        transposePanel.add(intervalCombo, intervalComboConstraints);
        directionCombo.setFocusable(false);
        directionCombo.addActionListener(listener);
        GridBagConstraints directionComboConstraints;
        (directionComboConstraints = new GridBagConstraints()).gridx = 40;
        directionComboConstraints.gridy = 20;
        directionComboConstraints.fill = 2;
        directionComboConstraints.insets = new Insets(5, 0, 5, 3);
        transposePanel.add(directionCombo, directionComboConstraints);
        directionPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        directionPanel.setLayout(new GridBagLayout());
        GridBagConstraints directionLabelConstraints;
        (directionLabelConstraints = new GridBagConstraints()).gridx = 0;
        directionLabelConstraints.gridy = 0;
        directionPanel.add(directionLabel, directionLabelConstraints);
        GridBagConstraints directionPanelConstraints;
        (directionPanelConstraints = new GridBagConstraints()).gridx = 40;
        directionPanelConstraints.gridy = 10;
        directionPanelConstraints.fill = 1;
        directionPanelConstraints.insets = new Insets(0, 0, 0, 3);
        transposePanel.add(directionPanel, directionPanelConstraints);
        intervalPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        intervalPanel.setLayout(new GridBagLayout());
        GridBagConstraints intervalLabelConstraints;
        (intervalLabelConstraints = new GridBagConstraints()).gridx = 0;
        intervalLabelConstraints.gridy = 0;
        intervalPanel.add(intervalLabel, intervalLabelConstraints);
        GridBagConstraints intervalPanelConstraints;
        (intervalPanelConstraints = new GridBagConstraints()).gridx = 30;
        intervalPanelConstraints.gridy = 10;
        intervalPanelConstraints.gridwidth = 2;
        intervalPanelConstraints.fill = 1;
        intervalPanelConstraints.insets = new Insets(0, 0, 0, 5);
        transposePanel.add(intervalPanel, intervalPanelConstraints);
        octavesPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        octavesPanel.setLayout(new GridBagLayout());
        GridBagConstraints octavesValueLabelConstraints;
        (octavesValueLabelConstraints = new GridBagConstraints()).gridx = 0;
        octavesValueLabelConstraints.gridy = 0;
        octavesValueLabelConstraints.anchor = 13;
        octavesPanel.add(octavesValueLabel, octavesValueLabelConstraints);
        octavesSpacerLabel.setText(" ");
        GridBagConstraints octavesSpacerLabelConstraints;
        (octavesSpacerLabelConstraints = new GridBagConstraints()).gridx = 0;
        octavesSpacerLabelConstraints.gridy = 0;
        octavesPanel.add(octavesSpacerLabel, octavesSpacerLabelConstraints);
        GridBagConstraints octavesPanelConstraints;
        (octavesPanelConstraints = new GridBagConstraints()).gridx = 20;
        octavesPanelConstraints.gridy = 10;
        octavesPanelConstraints.fill = 1;
        transposePanel.add(octavesPanel, octavesPanelConstraints);
        semitonesPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        semitonesPanel.setLayout(new GridBagLayout());
        GridBagConstraints semitonesValueLabelConstraints;
        (semitonesValueLabelConstraints = new GridBagConstraints()).gridx = 0;
        semitonesValueLabelConstraints.gridy = 0;
        semitonesValueLabelConstraints.anchor = 13;
        semitonesPanel.add(semitonesValueLabel, semitonesValueLabelConstraints);
        semitonesSpacerLabel.setText(" ");
        GridBagConstraints semitonesSpacerLabelConstraints;
        (semitonesSpacerLabelConstraints = new GridBagConstraints()).gridx = 0;
        semitonesSpacerLabelConstraints.gridy = 0;
        semitonesPanel.add(semitonesSpacerLabel, semitonesSpacerLabelConstraints);
        GridBagConstraints semitonesPanelConstraints;
        (semitonesPanelConstraints = new GridBagConstraints()).gridx = 10;
        semitonesPanelConstraints.gridy = 10;
        semitonesPanelConstraints.fill = 1;
        transposePanel.add(semitonesPanel, semitonesPanelConstraints);
        transposeBottomPanel.setLayout(new GridBagLayout());
        transposeButtonPanel.setLayout(new GridBagLayout());
        soonButton.setText(messages.getString("Soon"));
        soonButton.setFocusable(false);
        soonButton.addActionListener(listener);
        GridBagConstraints soonButtonConstraints;
        (soonButtonConstraints = new GridBagConstraints()).gridx = 30;
        soonButtonConstraints.gridy = 30;
        soonButtonConstraints.anchor = 17;
        soonButtonConstraints.weightx = 1.0;
        soonButtonConstraints.insets = new Insets(5, 0, 5, 3);
        transposeButtonPanel.add(soonButton, soonButtonConstraints);
        nowButton.setText(messages.getString("Now"));
        nowButton.setFocusable(false);
        nowButton.addActionListener(listener);
        GridBagConstraints nowButtonConstraints;
        (nowButtonConstraints = new GridBagConstraints()).gridx = 10;
        nowButtonConstraints.gridy = 30;
        nowButtonConstraints.anchor = 17;
        nowButtonConstraints.insets = new Insets(0, 0, 0, 5);
        transposeButtonPanel.add(nowButton, nowButtonConstraints);
        GridBagConstraints transposeButtonPanelConstraints;
        (transposeButtonPanelConstraints = new GridBagConstraints()).gridx = 0;
        transposeButtonPanelConstraints.gridy = 0;
        transposeButtonPanelConstraints.fill = 2;
        transposeButtonPanelConstraints.anchor = 17;
        transposeButtonPanelConstraints.weightx = 1.0;
        transposeBottomPanel.add(transposeButtonPanel, transposeButtonPanelConstraints);
        // The logo label uses a fixed font and is not localized.
        logoLabel.setFont(new Font("Tahoma", 0, 18));
        logoLabel.setText("LordeNor");
        GridBagConstraints logoLabelConstraints;
        (logoLabelConstraints = new GridBagConstraints()).fill = 2;
        logoLabelConstraints.anchor = 14;
        logoLabelConstraints.insets = new Insets(0, 0, 3, 3);
        transposeBottomPanel.add(logoLabel, logoLabelConstraints);
        GridBagConstraints transposeBottomPanelConstraints;
        (transposeBottomPanelConstraints = new GridBagConstraints()).gridx = 10;
        transposeBottomPanelConstraints.gridy = 30;
        transposeBottomPanelConstraints.gridwidth = 0;
        transposeBottomPanelConstraints.fill = 2;
        transposeBottomPanelConstraints.anchor = 17;
        transposePanel.add(transposeBottomPanel, transposeBottomPanelConstraints);
        GridBagConstraints transposePanelConstraints;
        (transposePanelConstraints = new GridBagConstraints()).gridx = 10;
        transposePanelConstraints.gridy = 90;
        transposePanelConstraints.gridwidth = 0;
        transposePanelConstraints.fill = 1;
        transposePanelConstraints.anchor = 15;
        bottomPanel.add(transposePanel, transposePanelConstraints);
        GridBagConstraints bottomPanelConstraints;
        (bottomPanelConstraints = new GridBagConstraints()).gridx = 0;
        bottomPanelConstraints.gridy = 90;
        bottomPanelConstraints.gridwidth = 0;
        bottomPanelConstraints.fill = 2;
        centerPanel.add(bottomPanel, bottomPanelConstraints);
        tracksPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tracks")));
        tracksPanel.setLayout(new GridBagLayout());
        tuttiButton.setText(messages.getString("Tutti"));
        tuttiButton.setFocusable(false);
        tuttiButton.addActionListener(listener);
        GridBagConstraints tuttiButtonConstraints;
        (tuttiButtonConstraints = new GridBagConstraints()).gridx = 50;
        tuttiButtonConstraints.gridy = 10;
        tuttiButtonConstraints.fill = 2;
        tuttiButtonConstraints.anchor = 17;
        tuttiButtonConstraints.insets = new Insets(4, 3, 0, 3);
        tracksPanel.add(tuttiButton, tuttiButtonConstraints);
        chooseButton.setText(messages.getString("Choose"));
        chooseButton.setFocusable(false);
        chooseButton.addActionListener(listener);
        GridBagConstraints chooseButtonConstraints;
        (chooseButtonConstraints = new GridBagConstraints()).gridx = 50;
        chooseButtonConstraints.gridy = 20;
        chooseButtonConstraints.fill = 2;
        chooseButtonConstraints.anchor = 17;
        chooseButtonConstraints.insets = new Insets(4, 3, 3, 3);
        tracksPanel.add(chooseButton, chooseButtonConstraints);
        tracksInfoPanel.setBorder(BorderFactory.createBevelBorder(1, null, new Color(230, 230, 230), null, null));
        tracksInfoPanel.setLayout(new GridBagLayout());
        GridBagConstraints tracksLabelConstraints;
        (tracksLabelConstraints = new GridBagConstraints()).gridx = 0;
        tracksLabelConstraints.gridy = 0;
        tracksInfoPanel.add(tracksLabel, tracksLabelConstraints);
        tracksSpacerLabel.setText(" ");
        tracksInfoPanel.add(tracksSpacerLabel, new GridBagConstraints());
        GridBagConstraints tracksInfoPanelConstraints;
        (tracksInfoPanelConstraints = new GridBagConstraints()).gridx = 50;
        tracksInfoPanelConstraints.gridy = 0;
        tracksInfoPanelConstraints.fill = 2;
        tracksInfoPanelConstraints.insets = new Insets(0, 3, 0, 3);
        tracksPanel.add(tracksInfoPanel, tracksInfoPanelConstraints);
        showAllCheck.setText(messages.getString("Show_all"));
        showAllCheck.addActionListener(listener);
        GridBagConstraints showAllCheckConstraints;
        (showAllCheckConstraints = new GridBagConstraints()).gridx = 50;
        showAllCheckConstraints.gridy = 30;
        tracksPanel.add(showAllCheck, showAllCheckConstraints);
        GridBagConstraints tracksPanelConstraints;
        (tracksPanelConstraints = new GridBagConstraints()).gridx = 15;
        tracksPanelConstraints.gridy = 10;
        tracksPanelConstraints.gridheight = 2;
        tracksPanelConstraints.fill = 3;
        tracksPanelConstraints.anchor = 12;
        tracksPanelConstraints.weightx = 1.0;
        centerPanel.add(tracksPanel, tracksPanelConstraints);
        displayPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Display")));
        displayPanel.setLayout(new GridBagLayout());
        notesLabel.setText(messages.getString("Notes"));
        GridBagConstraints notesLabelConstraints;
        (notesLabelConstraints = new GridBagConstraints()).gridx = 0;
        notesLabelConstraints.gridy = 10;
        notesLabelConstraints.anchor = 17;
        notesLabelConstraints.insets = new Insets(0, 3, 0, 3);
        displayPanel.add(notesLabel, notesLabelConstraints);
        notesSizeSpinner.addChangeListener(listener);
        GridBagConstraints notesSizeSpinnerConstraints;
        (notesSizeSpinnerConstraints = new GridBagConstraints()).gridx = 5;
        notesSizeSpinnerConstraints.gridy = 10;
        notesSizeSpinnerConstraints.fill = 2;
        notesSizeSpinnerConstraints.insets = new Insets(0, 0, 0, 3);
        displayPanel.add(notesSizeSpinner, notesSizeSpinnerConstraints);
        textLabel.setText(messages.getString("Text"));
        GridBagConstraints textLabelConstraints;
        (textLabelConstraints = new GridBagConstraints()).gridx = 0;
        textLabelConstraints.gridy = 20;
        textLabelConstraints.anchor = 17;
        textLabelConstraints.insets = new Insets(2, 3, 0, 3);
        displayPanel.add(textLabel, textLabelConstraints);
        textSizeSpinner.addChangeListener(listener);
        GridBagConstraints textSizeSpinnerConstraints;
        (textSizeSpinnerConstraints = new GridBagConstraints()).gridx = 5;
        textSizeSpinnerConstraints.gridy = 20;
        textSizeSpinnerConstraints.fill = 2;
        textSizeSpinnerConstraints.insets = new Insets(2, 0, 0, 3);
        displayPanel.add(textSizeSpinner, textSizeSpinnerConstraints);
        horizontalPixelsLabel.setText(messages.getString("1000_horizontal_pixels_are"));
        GridBagConstraints horizontalPixelsLabelConstraints;
        (horizontalPixelsLabelConstraints = new GridBagConstraints()).gridx = 10;
        horizontalPixelsLabelConstraints.gridy = 5;
        horizontalPixelsLabelConstraints.gridwidth = 0;
        horizontalPixelsLabelConstraints.anchor = 17;
        horizontalPixelsLabelConstraints.insets = new Insets(0, 0, 2, 0);
        displayPanel.add(horizontalPixelsLabel, horizontalPixelsLabelConstraints);
        secondsRadio.setText(messages.getString("Seconds"));
        secondsRadio.addActionListener(listener);
        GridBagConstraints secondsRadioConstraints;
        (secondsRadioConstraints = new GridBagConstraints()).gridx = 10;
        secondsRadioConstraints.gridy = 10;
        secondsRadioConstraints.anchor = 17;
        displayPanel.add(secondsRadio, secondsRadioConstraints);
        quartersRadio.setText(messages.getString("Quarters"));
        quartersRadio.addActionListener(listener);
        GridBagConstraints quartersRadioConstraints;
        (quartersRadioConstraints = new GridBagConstraints()).gridx = 10;
        quartersRadioConstraints.gridy = 20;
        quartersRadioConstraints.anchor = 17;
        quartersRadioConstraints.insets = new Insets(2, 0, 0, 0);
        displayPanel.add(quartersRadio, quartersRadioConstraints);
        secondsScaleSpinner.addChangeListener(listener);
        GridBagConstraints secondsScaleSpinnerConstraints;
        (secondsScaleSpinnerConstraints = new GridBagConstraints()).gridx = 20;
        secondsScaleSpinnerConstraints.gridy = 10;
        secondsScaleSpinnerConstraints.fill = 2;
        secondsScaleSpinnerConstraints.insets = new Insets(0, 0, 0, 2);
        displayPanel.add(secondsScaleSpinner, secondsScaleSpinnerConstraints);
        quartersScaleSpinner.addChangeListener(listener);
        GridBagConstraints quartersScaleSpinnerConstraints;
        (quartersScaleSpinnerConstraints = new GridBagConstraints()).gridx = 20;
        quartersScaleSpinnerConstraints.gridy = 20;
        quartersScaleSpinnerConstraints.fill = 2;
        quartersScaleSpinnerConstraints.insets = new Insets(2, 0, 0, 2);
        displayPanel.add(quartersScaleSpinner, quartersScaleSpinnerConstraints);
        sizeOfLabel.setText(messages.getString("Size_of"));
        GridBagConstraints sizeOfLabelConstraints;
        (sizeOfLabelConstraints = new GridBagConstraints()).gridx = 0;
        sizeOfLabelConstraints.gridy = 5;
        sizeOfLabelConstraints.gridwidth = 6;
        sizeOfLabelConstraints.anchor = 17;
        sizeOfLabelConstraints.insets = new Insets(0, 3, 2, 0);
        displayPanel.add(sizeOfLabel, sizeOfLabelConstraints);
        textOptionsPanel.setLayout(new GridBagLayout());
        scoreOnCheck.setText(messages.getString("ON"));
        scoreOnCheck.addActionListener(listener);
        GridBagConstraints scoreOnCheckConstraints;
        (scoreOnCheckConstraints = new GridBagConstraints()).gridx = 20;
        scoreOnCheckConstraints.gridy = 0;
        textOptionsPanel.add(scoreOnCheck, scoreOnCheckConstraints);
        lyricsCheck.setText(messages.getString("Lyrics"));
        lyricsCheck.addActionListener(listener);
        GridBagConstraints lyricsCheckConstraints;
        (lyricsCheckConstraints = new GridBagConstraints()).gridx = 40;
        lyricsCheckConstraints.gridy = 0;
        lyricsCheckConstraints.anchor = 13;
        lyricsCheckConstraints.weightx = 1.0;
        textOptionsPanel.add(lyricsCheck, lyricsCheckConstraints);
        textCheck.setText(messages.getString("Text"));
        textCheck.addActionListener(listener);
        GridBagConstraints textCheckConstraints;
        (textCheckConstraints = new GridBagConstraints()).gridx = 50;
        textCheckConstraints.gridy = 0;
        textOptionsPanel.add(textCheck, textCheckConstraints);
        GridBagConstraints textOptionsPanelConstraints;
        (textOptionsPanelConstraints = new GridBagConstraints()).gridx = 0;
        textOptionsPanelConstraints.gridy = 2;
        textOptionsPanelConstraints.gridwidth = 0;
        textOptionsPanelConstraints.fill = 2;
        textOptionsPanelConstraints.anchor = 17;
        textOptionsPanelConstraints.insets = new Insets(0, 3, 1, 3);
        displayPanel.add(textOptionsPanel, textOptionsPanelConstraints);
        displayOptionsPanel.setLayout(new GridBagLayout());
        horizontalScrollbarCheck.setText(messages.getString("Horizontal_scrollbar"));
        horizontalScrollbarCheck.addActionListener(listener);
        GridBagConstraints horizontalScrollbarCheckConstraints;
        (horizontalScrollbarCheckConstraints = new GridBagConstraints()).gridx = 20;
        horizontalScrollbarCheckConstraints.gridy = 0;
        horizontalScrollbarCheckConstraints.anchor = 17;
        horizontalScrollbarCheckConstraints.weightx = 1.0;
        displayOptionsPanel.add(horizontalScrollbarCheck, horizontalScrollbarCheckConstraints);
        transposeCheck.setText(messages.getString("Transpose_"));
        transposeCheck.addActionListener(listener);
        GridBagConstraints transposeCheckConstraints;
        (transposeCheckConstraints = new GridBagConstraints()).gridx = 40;
        transposeCheckConstraints.gridy = 0;
        transposeCheckConstraints.gridwidth = 0;
        transposeCheckConstraints.anchor = 17;
        displayOptionsPanel.add(transposeCheck, transposeCheckConstraints);
        GridBagConstraints displayOptionsPanelConstraints;
        (displayOptionsPanelConstraints = new GridBagConstraints()).gridx = 0;
        displayOptionsPanelConstraints.gridy = 3;
        displayOptionsPanelConstraints.gridwidth = 0;
        displayOptionsPanelConstraints.fill = 2;
        displayOptionsPanelConstraints.anchor = 17;
        displayOptionsPanelConstraints.insets = new Insets(0, 3, 2, 3);
        displayPanel.add(displayOptionsPanel, displayOptionsPanelConstraints);
        GridBagConstraints displayPanelConstraints;
        (displayPanelConstraints = new GridBagConstraints()).gridx = 20;
        displayPanelConstraints.gridy = 10;
        displayPanelConstraints.gridheight = 2;
        displayPanelConstraints.fill = 1;
        centerPanel.add(displayPanel, displayPanelConstraints);
        GridBagConstraints centerPanelConstraints;
        (centerPanelConstraints = new GridBagConstraints()).gridx = 0;
        centerPanelConstraints.gridy = 30;
        centerPanelConstraints.gridwidth = 0;
        centerPanelConstraints.fill = 1;
        centerPanelConstraints.anchor = 17;
        centerPanelConstraints.weightx = 1.0;
        centerPanelConstraints.weighty = 1.0;
        mainPanel.add(centerPanel, centerPanelConstraints);
        GridBagConstraints bottomSeparatorConstraints;
        (bottomSeparatorConstraints = new GridBagConstraints()).gridx = 0;
        bottomSeparatorConstraints.gridy = 180;
        bottomSeparatorConstraints.gridwidth = 0;
        bottomSeparatorConstraints.fill = 2;
        mainPanel.add(bottomSeparator, bottomSeparatorConstraints);
        // errorLabel starts with a blank so it keeps its height; setStatusMessage writes into it.
        errorLabel.setForeground(new Color(204, 0, 0));
        errorLabel.setText(" ");
        GridBagConstraints errorLabelConstraints;
        (errorLabelConstraints = new GridBagConstraints()).gridx = 0;
        errorLabelConstraints.gridy = 256;
        errorLabelConstraints.gridwidth = 0;
        errorLabelConstraints.anchor = 17;
        errorLabelConstraints.insets = new Insets(0, 10, 0, 0);
        mainPanel.add(errorLabel, errorLabelConstraints);
        // mainPanel fills the centre of the content pane's BorderLayout.
        getContentPane().add(mainPanel, "Center");
        fileMenu.setText(messages.getString("File"));
        openItem.setMnemonic('O');
        openItem.setText(messages.getString("Open_..."));
        openItem.addActionListener(listener);
        fileMenu.add(openItem);
        reopenMenu.setText(messages.getString("Reopen"));
        fileMenu.add(reopenMenu);
        fileMenu.add(fileSeparator1);
        saveWithTempiItem.setText(messages.getString("Save_with_new_tempi_as_..."));
        saveWithTempiItem.addActionListener(listener);
        fileMenu.add(saveWithTempiItem);
        saveTempiItem.setText(messages.getString("Save_new_tempi_as_..."));
        saveTempiItem.addActionListener(listener);
        fileMenu.add(saveTempiItem);
        fileMenu.add(fileSeparator2);
        exitItem.setText(messages.getString("Exit"));
        exitItem.addActionListener(listener);
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);
        optionsMenu.setText(messages.getString("Options"));
        generalOptionsItem.setText(messages.getString("General_options_..."));
        generalOptionsItem.addActionListener(listener);
        optionsMenu.add(generalOptionsItem);
        notationOptionsItem.setText(messages.getString("Notation_options_..."));
        notationOptionsItem.addActionListener(listener);
        optionsMenu.add(notationOptionsItem);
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
        tuneItem.setText(messages.getString("Tune..."));
        tuneItem.addActionListener(listener);
        actionsMenu.add(tuneItem);
        reopenDevicesItem.setText(messages.getString("Reopen_MIDI_devices"));
        reopenDevicesItem.addActionListener(listener);
        actionsMenu.add(reopenDevicesItem);
        actionsMenu.add(actionsSeparator);
        orderItem.setText(messages.getString("Order/update_LordeNor_..."));
        orderItem.addActionListener(listener);
        actionsMenu.add(orderItem);
        menuBar.add(actionsMenu);
        helpMenu.setText(messages.getString("Help"));
        helpItem.setText(messages.getString("Help_..."));
        helpItem.addActionListener(listener);
        helpMenu.add(helpItem);
        aboutItem.setText(messages.getString("About_LordeNor_..."));
        aboutItem.addActionListener(listener);
        helpMenu.add(aboutItem);
        menuBar.add(helpMenu);
        // The menu bar is set before pack so its height is included in the window size.
        setJMenuBar(menuBar);
        pack();
    }

    /**
     * Only one request may wait at a time: while pendingMode is nonzero further calls are dropped,
     * so the first request wins. With a canvas, its painter is stopped first; otherwise the request
     * task runs at once.
     */
    final void queueRequest(int mode, SourceFile file, boolean flag, boolean showNamed) {
        if (pendingMode != 0)
            return;
        pendingMode = mode;
        pendingFile = file;
        pendingFlag = flag;
        pendingShowNamed = showNamed;

        // pendingMode and the other pending fields are stored before the painter is stopped or the
        // task runs, so either path reads them.
        if (scoreCanvas != null) {
            scoreCanvas.painter.stop();
        } else {
            requestTask.run();
        }
    }

    public final void refreshView(boolean force) {
        // Nothing is drawn without a file.
        if (currentFile == null)
            return;

        if (scoreCanvas == null) {
            if (!settings.scoreOn)
                return;
            // delay till canvas is visible
            if (!scoreScrollPane.isShowing() || !upperScrollPane.isShowing()) {
                hasPendingRefresh = true;
                return;
            }
            // create scroll canvas
            hasPendingRefresh = false;
            scoreCanvas = new ScrollCanvas(this);
            upperScrollPane.setViewportView(scoreCanvas.textView);
            scoreScrollPane.setViewportView(scoreCanvas.notesView);
            syncScrollPosition();
            force = true;
        }

        // A content width beyond the canvas's screenWidth is handed on as a mode 5 request instead
        // of being drawn now.
        if (contentWidth > scoreCanvas.screenWidth) {
            queueRequest(5, null, false, false);
            return;
        }

        // updatePlayPosition(force) redraws and, when forced, resets the position scroll bar.
        updatePlayPosition(force);
    }

    /**
     * Mode 0 while playing, 1 while stopped, 4 when the score is hidden. Only when setPosition
     * reports a change are scoreDrawn, autoScroll and the scroll bar touched.
     */
    final void updatePlayPosition(boolean rescroll) {
        // canvas mode depends on whether the score is shown and a session runs
        int mode = settings.scoreOn
                ? (playing ? 0 : 1)
                : 4;

        if (scoreCanvas.setPosition(contentWidth, mode, autoScroll, 0.0)) {
            // scoreDrawn is set exactly when the score is shown; autoScroll is cleared then, so
            // auto-scrolling applies once after each request that sets it back to true.
            scoreDrawn = settings.scoreOn;
            autoScroll = !settings.scoreOn;

            if (rescroll)
                updateScrollBar();
        }
    }

    /**
     * Saves the divider location and the vertical viewport position of the
     * score in the song. The position is stored relative to the scrollable
     * range, so that it can be restored by syncScrollPosition().
     */
    public final void saveViewState() {
        if (suppressCount != 0 || song == null || scoreCanvas == null
                || ! settings.scoreOn)
            return;

        // store current viewport
        song.dividerLocation = splitPane.getDividerLocation();
        // Each row is 150 pixels high when notation is 3, otherwise 128; e.g. 4 rows give 512
        // or 600.
        int rowsHeight = settings.notesSize
                * (settings.notation == 3 ? 150 : 128);
        Rectangle viewRect = scoreScrollPane.getViewport().getViewRect();

        int scrollRange = rowsHeight - viewRect.height;
        // Too little to scroll: the previously stored position is kept.
        if (scrollRange <= 2)
            return;

        // viewport may lie beyond the scrollable range
        if (viewRect.y > scrollRange)
            scrollRange = viewRect.y;
        // Stored as the fraction scrollY / scrollRange; e.g. y=100 of range 400 restores to 50 in a
        // range of 200.
        song.scrollY = viewRect.y;
        song.scrollRange = scrollRange;
    }

    /**
     * Sets the correct viewport of the score.
     */
    final void syncScrollPosition() {
        if (song == null || scoreCanvas == null || ! settings.scoreOn)
            return;

        // set viewport relative to current stored position
        int rowsHeight = settings.notesSize
                * (settings.notation == 3 ? 150 : 128);
        // Visible height assumes the divider at the stored dividerLocation; the position scroll
        // bar height is subtracted when it is shown.
        int viewHeight = contentPanel.getHeight() - splitPane.getDividerLocation()
                + song.dividerLocation;
        if (settings.horizontalScrollbar)
            viewHeight -= positionScrollBar.getHeight();
        Insets insets = getViewportInsets();
        int scrollRange = rowsHeight
                - (viewHeight - insets.top - insets.bottom);
        // Nothing to restore when all rows fit in the viewport.
        if (scrollRange <= 0)
            return;

        // Rounded integer division: adding half the divisor rounds to the nearest pixel. scrollRange
        // is always above 2 once saved, so the division cannot be by zero.
        int pos = (song.scrollY * scrollRange + (song.scrollRange / 2))
                / song.scrollRange;
        // only viewport y finally is valid
        scoreScrollPane.getViewport().setViewPosition(new Point(0, pos));
    }

    // synchronize scroll bar position and selection
    final void updateScrollBar() {
        if (currentFile == null || scoreCanvas == null || !settings.scoreOn
                || !settings.horizontalScrollbar)
            return;

        // viewLength is the width of the notes area without the canvas header. span is the song
        // length in pixels: total microseconds over time per pixel on a seconds scale, otherwise
        // ticks over ticks per pixel.
        int viewLength = contentWidth - scoreCanvas.headerWidth;
        double span = song.secondsScale
                ? (double) midiPlayer.totalMicros / scoreCanvas.timePerPixel
                : endTick / scoreCanvas.ticksPerPixel;
        span += 5; // small margin after the end

        // Raised so the scroll bar's adjustment listener ignores the changes made here.
        suppressCount++;
        positionScrollBar.setValue(0);
        positionScrollBar.setVisibleAmount(1);
        if (span <= viewLength) {
            // disable scrolling if everything is visible
            positionScrollBar.setMaximum(1);
            suppressCount--;
            return;
        }

        // endTick 96000 at 40 ticks per pixel gives 2400 + 5 = 2405; with viewLength 1000 the
        // maximum is 2405, the visible amount 1000, the block step 900 and the unit step 100.
        if (span < Integer.MAX_VALUE) {
            positionScrollBar.setMaximum((int) span);
            positionScrollBar.setVisibleAmount(viewLength);
        } else {
            // cap the maximum value, if song is too long
            positionScrollBar.setMaximum(Integer.MAX_VALUE);
            // For spans beyond int range the bar works in proportion: the visible amount is
            // viewLength scaled by Integer.MAX_VALUE / span.
            positionScrollBar.setVisibleAmount(
                    (int) (viewLength * (Integer.MAX_VALUE + 0.0) / span));
        }

        positionScrollBar.setBlockIncrement(
                (int) (positionScrollBar.getVisibleAmount() * 0.9));
        positionScrollBar.setUnitIncrement(
                (int) (positionScrollBar.getVisibleAmount() * 0.1));
        suppressCount--;

        // Finally the thumb moves to the canvas's current position.
        updateScrollFromView();
    }

    private void updateScrollFromView() {
        if (playing || currentFile == null || scoreCanvas == null
                || (!settings.scoreOn))
            return;

        // currentPixel is the canvas position in pixels; on a capped bar it is scaled into the
        // bar's range with the same span as updateScrollBar.
        double tick = scoreCanvas.currentPixel();
        int scrollPos;
        if (positionScrollBar.getMaximum() == Integer.MAX_VALUE) {
            // calculate relative position if large
            double span = song.secondsScale
                    ? (double) midiPlayer.totalMicros / scoreCanvas.timePerPixel
                    : endTick / scoreCanvas.ticksPerPixel;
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
        // lastScrollValue -1 lets the next user adjustment through even if it equals an earlier
        // value.
        lastScrollValue = -1;
    }

    // shows amount per minute, or nothing if the duration is not positive
    void showPerMinute(JTextField field, long amount, long duration) {
        if (duration <= 0L) {
            field.setText("");
            return;
        }
        // Multiplies before dividing to keep integer precision; ticksPerQuarter is used as a divisor
        // here and must be nonzero.
        field.setText(String.valueOf(amount * 60000L / ticksPerQuarter / duration));
    }

    void positionScrollBarAdjusted() {
        int value = positionScrollBar.getValue();
        // Reacts only to user moves: not under suppression, not while playing, with a score shown,
        // and only when the value differs from the last one handled.
        if (suppressCount <= 0 && !playing && currentFile != null && scoreCanvas != null
                && settings.scoreOn && value != lastScrollValue) {
            // the end of the bar scrolls to the end of the song
            if (value != 0 && value == positionScrollBar.getMaximum() - positionScrollBar.getVisibleAmount()) {
                scoreCanvas.setPosition(contentWidth, 3, false, 0.0);
            } else {
                // Other values pass their fraction of the maximum; 500 of 2405 gives about 0.208.
                scoreCanvas.setPosition(contentWidth, 2, false,
                        (double) value / positionScrollBar.getMaximum());
            }
            lastScrollValue = value;
        }
    }

    // recreates the frame if the window decoration setting has changed
    void updateFrameDecorations() {
        // The wanted decoration follows the same rule as in the constructor.
        boolean decorated = settings.includeFrame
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
        // Without a change only the help window follows the new look and feel.
        HelpBrowser.updateLookAndFeel();
    }

    void changeLanguage(String language) {
        ResourceBundle oldMessages = messages;
        ResourceBundle oldBundle = AppUtil.bundle;
        // Both bundles are loaded for the new language; if either is missing, both old ones are
        // kept and nothing changes.
        boolean changed = !settings.language.equals(language);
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
        // While playing, an inactive player is stopped and restarted afterwards; an active one is
        // stopped only if the user agrees, otherwise the change is undone.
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
            settings.language = language;
            // The Sequel state is read before the texts are rebuilt and restored afterwards.
            boolean sequelEnabled = sequelButton.isEnabled();
            // rebuild all texts of the window
            mainPanel.setVisible(false);
            initMenuBar();
            initToolBar();
            initPopups();
            initOptionsPanel();
            initStatusBar();
            // the interval list and Include the frame were filled from the old bundle
            translateIntervals();
            // The selected interval index survives the refill; suppression keeps the combo handler
            // from changing the transposition.
            int interval = intervalCombo.getSelectedIndex();
            suppressCount++;
            intervalCombo.removeAllItems();
            for (String label : intervalLabels)
                intervalCombo.addItem(label);
            intervalCombo.setSelectedIndex(interval);
            suppressCount--;
            lookAndFeelMenu.getItem(lookAndFeelMenu.getItemCount() - 1).setText(AppUtil.localize("Include_the_frame"));
            // The canvas views are put back into both scroll panes.
            if (scoreCanvas != null) {
                upperScrollPane.setViewportView(scoreCanvas.textView);
                scoreScrollPane.setViewportView(scoreCanvas.notesView);
            }
            layoutComponents();
            if (currentFile != null) {
                pathField.setText(currentFile.getPath());
                setTitle(AppUtil.getTitle() + " - " + currentFile.getName());
                // The muted count is recomputed from tracks because its caption is localized.
                int mutedTracks = 0;
                for (ChannelInfo track : tracks) {
                    if (!track.play) {
                        mutedTracks++;
                    }
                }
                updateMuteState(mutedTracks);
                // The sequel button state is carried over from before the rebuild instead of being
                // derived again.
                sequelButton.setEnabled(sequelEnabled);
                changeBarsSpinner.setValue(changeBars);
                tempoUpdater.run();
                positionUpdater.run();
                showPosition(endTick, endBarField, endTurnField, endRunningField, endBeatField, end96thField);
                tempoUpdater.run();
                setTranspose(transposeThen);
                autoScroll = true;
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
        // The ticks of the language items are always reset to settings.language, so an item
        // clicked without effect is unticked again.
        int index = 0;
        for (String[] entry : languages) {
            languageMenu.getItem(index++).setSelected(settings.language.equals(entry[0]));
        }
    }

    void startActionPerformed(ActionEvent event) {
        // Typed position text is committed first so the start uses it.
        commitSpinnerEdit();
        setStatusMessage(null);
        // The devices are configured again; without MIDI output only a message is shown.
        midiReady = midiRouter.configure(settings.inputDevice, settings.outputIsMixer, settings.outputDevice);
        player.refreshReceiver(false);
        if (!midiReady) {
            setStatusMessage(AppUtil.localize("Still_no_MIDI-Out_device"));
        } else if (currentFile != null && !playing) {
            start(true, false);
        }
        // Focus returns to the state field, as after most actions in this window.
        stateField.requestFocusInWindow();
    }

    void pauseActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        long when = event.getWhen();
        // Pause is command 1, which handleCommand passes on to player.playTo.
        handleCommand(1, 0, when);
        stateField.requestFocusInWindow();
    }

    void stopActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        if (currentFile != null && playing) {
            stop();
        }
        stateField.requestFocusInWindow();
    }

    void restartActionPerformed(ActionEvent event) {
        commitSpinnerEdit();
        setStatusMessage(null);
        // Stop & Start needs MIDI output, a file and a running session; it starts again at
        // nextStartTick.
        if (midiReady && currentFile != null && playing) {
            stop();
            start(false, false);
        }
        stateField.requestFocusInWindow();
    }

    void sequelActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // The sequel named in the song is checked before loading and opened with initializeConfig
        // set.
        SourceFile file = new SourceFile(song.sequel);
        if (file.isValid()) {
            openSong(file, true);
        } else {
            setStatusMessage(AppUtil.localize("Cannot_open_the_sequel_file."));
        }
        stateField.requestFocusInWindow();
    }

    void cueTopActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // The top Cue remembers the play tick, the side Cue below the player's current tick.
        bookmarkCurrent(true);
        stateField.requestFocusInWindow();
    }

    void cueSideActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        bookmarkCurrent(false);
        stateField.requestFocusInWindow();
    }

    void bookmarkButtonActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // The memory popup opens directly below the button.
        memoryMenu.show(bookmarkButton, 0, bookmarkButton.getHeight());
        stateField.requestFocusInWindow();
    }

    void namedActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Opening a named popup makes it the target of the typing search, starting from an empty
        // search text.
        activePopup = namedMenu;
        searchText = "";
        typedTime = System.currentTimeMillis();
        namedMenu.show(namedButton, 0, namedButton.getHeight());
        stateField.requestFocusInWindow();
    }

    void namedSeriallyActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        activePopup = namedSeriallyMenu;
        searchText = "";
        typedTime = System.currentTimeMillis();
        namedSeriallyMenu.show(namedSeriallyButton, 0, namedSeriallyButton.getHeight());
        stateField.requestFocusInWindow();
    }

    void moveBackActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Moves back by one page of changeBars bars; from there moves forward by one bar less than a
        // page.
        stepSelection(-changeBars);
        stateField.requestFocusInWindow();
    }

    void moveFromThereActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        stepSelection(changeBars - 1);
        stateField.requestFocusInWindow();
    }

    void moveForwardActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        stepSelection(changeBars);
        stateField.requestFocusInWindow();
    }

    void nameThisActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Opens the file options at the named positions.
        queueFileOptions(false, true);
        stateField.requestFocusInWindow();
    }

    void toStartActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Selects tick 0; if fromTick rejects it nothing changes and focus stays.
        positionCursor.absoluteTick = 0L;
        if (positionCursor.fromTick(true)) {
            applySelection(positionCursor);
            stateField.requestFocusInWindow();
        }
    }

    void toCurrentActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Selects the position being played.
        positionCursor.absoluteTick = player.getPlayTick();
        if (positionCursor.fromTick(true)) {
            applySelection(positionCursor);
            stateField.requestFocusInWindow();
        }
    }

    void intervalComboActionPerformed(ActionEvent event) {
        // Interval changes keep the last direction, while choosing equal in the direction combo
        // resets the transposition to 0.
        applyTransposeFromControls(false);
        stateField.requestFocusInWindow();
    }

    void directionComboActionPerformed(ActionEvent event) {
        applyTransposeFromControls(true);
        stateField.requestFocusInWindow();
    }

    void soonActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        if (playing) {
            // Soon hands the pending transposition to player.requestTranspose, Now to
            // player.transposeNow; both only while playing.
            player.requestTranspose();
        }
        stateField.requestFocusInWindow();
    }

    void nowActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        if (playing) {
            player.transposeNow();
        }
        stateField.requestFocusInWindow();
    }

    void tuttiActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        // Only channels that were silent before are sent to the player.
        for (int index = 0; index < tracks.length; index++) {
            boolean wasPlaying = tracks[index].play;
            tracks[index].play = true;
            if (!wasPlaying) {
                player.updateChannelNotes(index, false, tracks[index].transpose);
            }
        }
        updateMuteState(0);
        stateField.requestFocusInWindow();
        autoScroll = true;
        // The view changes only if muted tracks were hidden, that is while Show all is off.
        if (scoreCanvas != null && settings.scoreOn && !settings.showAll) {
            refreshView(false);
        }
    }

    void chooseActionPerformed(ActionEvent event) {
        setStatusMessage(null);
        queueFileOptions(true, false);
        stateField.requestFocusInWindow();
    }

    void showAllActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.showAll = showAllCheck.isSelected();
            autoScroll = true;
            // A refresh matters only while some tracks are muted, which is when Tutti is enabled.
            if (scoreCanvas != null && settings.scoreOn && tuttiButton.isEnabled()) {
                refreshView(false);
            }
            stateField.requestFocusInWindow();
        }
    }

    void secondsRadioActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            // The other radio button is set under suppression so its handler does not run;
            // settings and the song then take the chosen scale.
            suppressCount++;
            quartersRadio.setSelected(!secondsRadio.isSelected());
            suppressCount--;
            settings.secondsScale = !quartersRadio.isSelected();
            autoScroll = true;
            if (song != null) {
                song.secondsScale = settings.secondsScale;
                refreshView(true);
            }
            stateField.requestFocusInWindow();
        }
    }

    void quartersRadioActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            suppressCount++;
            secondsRadio.setSelected(!quartersRadio.isSelected());
            suppressCount--;
            settings.secondsScale = !quartersRadio.isSelected();
            autoScroll = true;
            if (song != null) {
                song.secondsScale = settings.secondsScale;
                refreshView(true);
            }
            stateField.requestFocusInWindow();
        }
    }

    void scoreOnActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.scoreOn = scoreOnCheck.isSelected();
            autoScroll = true;
            // Turning the score on draws it; turning it off resets the canvas, or only lays out
            // the panel when there is none.
            if (settings.scoreOn && currentFile != null) {
                refreshView(true);
            } else {
                scoreDrawn = false;
                if (scoreCanvas != null && currentFile != null) {
                    scoreCanvas.reset();
                } else {
                    layoutContent();
                }
            }
            positionScrollBar.setEnabled(settings.horizontalScrollbar && currentFile != null && !playing && settings.scoreOn);
            scoreScrollPane.getVerticalScrollBar().setEnabled(currentFile != null && settings.scoreOn);
            stateField.requestFocusInWindow();
        }
    }

    void lyricsActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            // Bit 0 reflects Lyrics and bit 1 Text, giving values 0..3.
            settings.textsShown = (lyricsCheck.isSelected() ? 1 : 0) + (textCheck.isSelected() ? 2 : 0);
            autoScroll = true;
            if (song != null) {
                song.textsShown = settings.textsShown;
                refreshView(false);
            }
            stateField.requestFocusInWindow();
        }
    }

    void textActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            // Same bits as in lyricsActionPerformed.
            settings.textsShown = (lyricsCheck.isSelected() ? 1 : 0) + (textCheck.isSelected() ? 2 : 0);
            autoScroll = true;
            if (song != null) {
                song.textsShown = settings.textsShown;
                refreshView(false);
            }
            stateField.requestFocusInWindow();
        }
    }

    void horizontalScrollbarActionPerformed(ActionEvent event) {
        // Runs only when the box differs from the setting, so a programmatic setSelected with the
        // same state does nothing.
        if (suppressCount <= 0 && horizontalScrollbarCheck.isSelected() != settings.horizontalScrollbar) {
            setStatusMessage(null);
            settings.horizontalScrollbar = horizontalScrollbarCheck.isSelected();
            // With a visible score the scroll bar is recomputed and the panel laid out again;
            // otherwise only the bar's place is updated.
            if (contentPanel.isShowing() && currentFile != null && scoreCanvas != null
                    && settings.scoreOn && contentWidth > 0) {
                updateScrollBar();
                positionScrollBar.setEnabled(settings.horizontalScrollbar && !playing && settings.scoreOn);
                relayout();
            } else {
                layoutContent();
            }
            stateField.requestFocusInWindow();
        }
    }

    void transposeCheckActionPerformed(ActionEvent event) {
        if (suppressCount == 0) {
            setStatusMessage(null);
            settings.showTransposed = transposeCheck.isSelected();
            autoScroll = true;
            // Showing transposed notes changes the score only while a transposition is in force.
            if (scoreCanvas != null && settings.scoreOn && transposeNow != 0) {
                refreshView(false);
            }
            stateField.requestFocusInWindow();
        }
    }

  static void openItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    File file = null;
    // The file chooser opens in the folder of the current file or, without one, of the last opened
    // path.
    SourceFile source = currentFile != null ? currentFile : new SourceFile(settings.lastFilePath);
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

  static void saveWithTempiActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    // Both save items only show the message that the function is available in the full version.
    showFullVersionOnly(cond);
  }

  static void saveTempiActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    showFullVersionOnly(cond);
  }

  static void exitItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.exitApp();
  }

  static void generalOptionsActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    cond.queueRequest(2, null, false, false);
  }

  static void notationOptionsActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    cond.queueRequest(3, null, false, false);
  }

  static void conductingOptionsActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    ConductOptionsDialog dialog;
    // Without a file the global table is edited under index -1; otherwise the song's table, titled
    // with its preset name or the file name.
    if (currentFile == null)
    {
      dialog = new ConductOptionsDialog(cond, settings.assignments, -1, "");
    }
    else
    {
      dialog = new ConductOptionsDialog(cond, cond.assignments, cond.assignmentsIndex,
          cond.assignmentsIndex >= 0 ? settings.presetNames[cond.assignmentsIndex] : currentFile.getName());
    }
    dialog.setVisible(true);
    // The dialog size is stored whether or not it was confirmed.
    settings.conductDialogSize = dialog.getSize();
    if (dialog.confirmed)
    {
      cond.assignments = dialog.assignments;
      if (currentFile != null)
      {
        // Where the accepted table is stored depends on the song: assignment mode 2 keeps it in
        // the song, a non-negative assignmentsIndex writes it into that named set, and anything
        // else replaces the default assignments.
        if (cond.song.optionSetKind == 2)
        {
          cond.song.options = cond.assignments;
        }
        else if (cond.assignmentsIndex >= 0)
        {
          settings.presets[cond.assignmentsIndex] = cond.assignments;
        }
        else
        {
          settings.assignments = cond.assignments;
        }
      }
      else
      {
        settings.assignments = cond.assignments;
      }
      // A running session picks up the new assignments through startAudio(false).
      if (cond.playing)
      {
        cond.player.startAudio(false);
      }
    }
    dialog.dispose();
    if (!cond.playing || cond.player.isNotPlaying())
    {
      System.gc();
    }
  }

  static void fileOptionsActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.queueFileOptions(false, false);
  }

  static void copyFileOptionsActionPerformed(LordeNor cond, ActionEvent event)
  {
    showFullVersionOnly(cond);
  }

  static void bestWindowSizeActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    cond.pack();
  }

  static void fontSizeActionPerformed(LordeNor cond, ActionEvent event)
  {
    FontSizeDialog dialog = new FontSizeDialog(cond);
    // The bounds are taken before the dialog opens. On confirm the dialog's arrays are kept; on
    // cancel the stored sizes are applied again and the window is put back.
    Rectangle bounds = cond.getBounds();
    dialog.setVisible(true);
    if (dialog.confirmed)
    {
      cond.fontSizes = dialog.sizes;
      cond.boldFlags = dialog.boldFlags;
      return;
    }
    cond.applyFonts(cond.fontSizes, cond.boldFlags, false);
    cond.setBounds(bounds);
  }

  static void tuneActionPerformed(LordeNor cond, ActionEvent event)
  {
    boolean resume = false;
    // Tuning needs a ready output and receiver. A session still at its start tick is stopped and
    // resumed afterwards; one that has moved on is stopped only after the user agrees.
    if (cond.midiReady && MidiRouter.receiver != null)
    {
      if (cond.playing)
      {
        if (cond.player.getCurrentTick() == cond.player.getStartTick())
        {
          resume = true;
        }
        else if (JOptionPane.showConfirmDialog(cond, AppUtil.localize("Stop_the_conducting_session_for_tuning?"),
            "LordeNor", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
        {
          return;
        }
        cond.stop();
      }
      // calibrationDialog is set from before the dialog shows until it is disposed; meanwhile
      // handleMidiInput skips its direct path.
      cond.calibrationDialog = new CalibrationDialog(cond);
      cond.calibrationDialog.setVisible(true);
      // Afterwards the dialog is told to select no note, release its notes, send program 0 and
      // send tuning 8192.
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

  static void reopenDevicesActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    // All devices are closed and opened again from settings.
    midiRouter.closeAll();
    cond.midiReady = midiRouter.configure(settings.inputDevice, settings.outputIsMixer, settings.outputDevice);
    cond.player.refreshReceiver(true);
    // With an input device set and openable, the message says both devices are inactive when
    // output failed and the input is inactive otherwise; without that, only a missing output is
    // reported.
    if (settings.inputDevice != null && midiRouter.canOpenInput())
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

  static void orderActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    ClipboardDialog dialog = new ClipboardDialog(cond);
    dialog.setVisible(true);
    // When the dialog asks for it, the clipboard is replaced by an empty string.
    if (dialog.clearClipboard)
    {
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

  static void aboutActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatusMessage(null);
    InfoDialog dialog = new InfoDialog(cond);
    dialog.setVisible(true);
  }

  static void contentPanelComponentResized(LordeNor cond, ComponentEvent event)
  {
    // contentWidth holds the usable content width: panel width minus insets minus the vertical scroll
    // bar. A full refresh happens only when this width changes; otherwise a repaint is enough.
    int oldWidth = cond.contentWidth;
    Insets insets = cond.getViewportInsets();
    // With a panel width of 1020, insets 2 and 2 and a 16-pixel scroll bar, contentWidth becomes
    // 1000.
    cond.contentWidth = cond.contentPanel.getWidth() - insets.left - insets.right - cond.scoreScrollPane.getVerticalScrollBar().getWidth();
    if (currentFile != null)
    {
      if (!cond.contentPanel.isShowing() || cond.scoreCanvas == null || cond.contentWidth <= 0)
      {
        return;
      }
      cond.autoScroll = true;
      if (cond.contentWidth != oldWidth)
      {
        cond.refreshView(true);
        return;
      }
      cond.layoutContent();
    }
  }

  static void scoreComponentShown(LordeNor cond, ComponentEvent event)
  {
    if (currentFile == null)
    {
      // Hilfe nur beim ersten Anzeigen ohne Datei
      if (!cond.helpShown)
      {
        cond.helpShown = true;
        HelpBrowser.showHelp(cond, null, "WhatIs");
      }
    }
    else
    {
      cond.autoScroll = true;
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

  static void splitPaneComponentResized(LordeNor cond, ComponentEvent event)
  {
    // A refresh that waited for the panes to show is retried once the split pane gets a size.
    if (cond.hasPendingRefresh)
    {
      cond.refreshView(true);
    }
  }

  static void upperScrollPaneComponentShown(LordeNor cond, ComponentEvent event)
  {
    if (cond.hasPendingRefresh)
    {
      cond.refreshView(true);
    }
  }

  static void formFocusGained(LordeNor cond, FocusEvent event)
  {
    // While this window has focus, KeyDispatcher sends keys to it; losing focus or deactivation
    // clears the reference.
    KeyDispatcher.lordeNor = cond;
    cond.stateField.requestFocusInWindow();
  }

  static void formFocusLost(LordeNor cond, FocusEvent event)
  {
    KeyDispatcher.lordeNor = null;
  }

  static void scoreMouseWheelMoved(LordeNor cond, MouseWheelEvent event)
  {
    // Each wheel move stores the new vertical scroll position in the song.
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

  static void barNumberSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    // Bar number and turn both map through selectFromBarNumber.
    cond.selectFromBarNumber();
    cond.stateField.requestFocusInWindow();
  }

  static void turnSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    cond.selectFromBarNumber();
    cond.stateField.requestFocusInWindow();
  }

  static void barRunningSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    // The running bar maps with fromRunningBar(false), the beat spinner below with true.
    cond.selectFromBarRunning(false);
    cond.stateField.requestFocusInWindow();
  }

  static void beatSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatusMessage(null);
    cond.selectFromBarRunning(true);
    cond.stateField.requestFocusInWindow();
  }

  static void changeBarsSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    // A new bar count only re-evaluates the move buttons.
    cond.updateChangeButtons((Integer) cond.changeBarsSpinner.getValue());
    cond.stateField.requestFocusInWindow();
  }

  static void semitonesSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    // The semitone count is taken as is, while the octave spinner goes through
    // applyTransposeFromControls together with interval and direction.
    if (cond.suppressCount == 0)
    {
      cond.setTranspose((Integer) cond.semitonesSpinner.getValue());
    }
    cond.stateField.requestFocusInWindow();
  }

  static void octaveSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.applyTransposeFromControls(false);
    cond.stateField.requestFocusInWindow();
  }

  static void notesSizeSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      int value = (Integer) cond.notesSizeSpinner.getValue();
      // erlaubt sind 1 bis 8
      if (value > 8 || value <= 0)
      {
        value = value <= 0 ? 1 : 8;
        cond.suppressCount++;
        cond.notesSizeSpinner.setValue(value);
        cond.suppressCount--;
      }
      // The scroll position is saved under the old row height and restored after the change, so
      // the same part of the score stays in view; a typed 0 was corrected to 1 above.
      if (value != settings.notesSize)
      {
        cond.saveViewState();
        settings.notesSize = value;
        cond.autoScroll = true;
        if (cond.song != null)
        {
          cond.refreshView(false);
        }
        cond.syncScrollPosition();
      }
      cond.stateField.requestFocusInWindow();
    }
  }

  static void textSizeSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      int value = (Integer) cond.textSizeSpinner.getValue();
      // erlaubt sind 5 bis 24
      if (value > 24 || value < 5)
      {
        value = value < 5 ? 5 : 24;
        cond.suppressCount++;
        cond.textSizeSpinner.setValue(value);
        cond.suppressCount--;
      }
      // The text size is stored and the view redrawn only if it really changed.
      if (value != settings.textSize)
      {
        cond.autoScroll = true;
        settings.textSize = value;
        if (cond.song != null)
        {
          cond.refreshView(false);
        }
      }
      cond.stateField.requestFocusInWindow();
    }
  }

  static void secondsScaleSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      double value = (Double) cond.secondsScaleSpinner.getValue();
      // erlaubt sind 2 bis 4000; der Schritt von 2 aus landet auf 5
      if (value > 4000.0 || value < 2.0
          || cond.secondsAtFloor && value == 7.0)
      {
        // 1 becomes 2, 5000 becomes 4000, and 7 right after the floor becomes 5.
        value = value <= 2.0 ? 2.0 : cond.secondsAtFloor ? 5.0 : 4000.0;
        cond.suppressCount++;
        cond.secondsScaleSpinner.setValue(value);
        cond.suppressCount--;
      }
      // secondsAtFloor records whether the spinner now sits on the floor value 2; the next change
      // uses it to tell a step up from 2 (2 to 7) apart from an ordinary entry of 7.
      cond.secondsAtFloor = value == 2.0;
      // Changing this spinner also switches to the seconds scale if quarters were in use.
      if (!settings.secondsScale || settings.secondsPer1000Pixels != value)
      {
        if (!settings.secondsScale)
        {
          cond.suppressCount++;
          cond.quartersRadio.setSelected(false);
          cond.secondsRadio.setSelected(true);
          cond.suppressCount--;
          settings.secondsScale = true;
        }
        settings.secondsPer1000Pixels = value;
        cond.autoScroll = true;
        if (cond.song != null)
        {
          cond.song.secondsScale = true;
          cond.song.secondsPer1000Pixels = value;
          cond.refreshView(true);
        }
      }
      cond.stateField.requestFocusInWindow();
    }
  }

  static void quartersScaleSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatusMessage(null);
      double value = (Double) cond.quartersScaleSpinner.getValue();
      // erlaubt sind 2 bis 4000; der Schritt von 2 aus landet auf 5
      if (value > 4000.0 || value < 2.0
          || cond.quartersAtFloor && value == 7.0)
      {
        value = value <= 2.0 ? 2.0 : cond.quartersAtFloor ? 5.0 : 4000.0;
        cond.suppressCount++;
        cond.quartersScaleSpinner.setValue(value);
        cond.suppressCount--;
      }
      // Same floor rule as the seconds spinner; changing this spinner switches to the quarters
      // scale.
      cond.quartersAtFloor = value == 2.0;
      if (settings.secondsScale || settings.quartersPer1000Pixels != value)
      {
        if (settings.secondsScale)
        {
          cond.suppressCount++;
          cond.quartersRadio.setSelected(true);
          cond.secondsRadio.setSelected(false);
          cond.suppressCount--;
          settings.secondsScale = false;
        }
        settings.quartersPer1000Pixels = value;
        cond.autoScroll = true;
        if (cond.song != null)
        {
          cond.song.secondsScale = false;
          cond.song.quartersPer1000Pixels = value;
          cond.refreshView(true);
        }
      }
      cond.stateField.requestFocusInWindow();
    }
  }

  static void editGeneralOptions(LordeNor cond)
  {
    boolean resume = false;
    // Same stop-and-resume rule as for tuning.
    if (cond.playing)
    {
      if (cond.player.getCurrentTick() == cond.player.getStartTick())
      {
        resume = true;
      }
      else if (JOptionPane.showConfirmDialog(cond,
          AppUtil.localize("Stop_the_conducting_session_to_edit_general_options?"), "LordeNor", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
      {
        return;
      }
      cond.stop();
    }
    // The MIDI devices are closed while the dialog is open and configured again afterwards,
    // whatever the result.
    midiRouter.closeAll();
    GeneralOptionsDialog dialog = new GeneralOptionsDialog(cond);
    dialog.setVisible(true);
    settings.generalDialogSize = dialog.getSize();
    // The dialog's worker, if any, is shut down before the devices reopen.
    if (dialog.worker != null)
    {
      dialog.worker.shutdown();
    }
    cond.midiReady = midiRouter.configure(settings.inputDevice, settings.outputIsMixer, settings.outputDevice);
    cond.player.refreshReceiver(true);
    // Only when something changed are timing, checkpoints, the recent list length, assignments and
    // the view updated.
    if (dialog.changed)
    {
      cond.updateTimingSettings();
      if (currentFile != null)
      {
        cond.buildCheckpoints(true);
      }
      if (cond.recentFiles.size() > settings.historySize)
      {
        cond.rebuildRecentMenu();
      }
      cond.autoScroll = true;
      if (currentFile != null)
      {
        cond.resolveAssignments();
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

  static void editNotationOptions(LordeNor cond)
  {
    Vector<ChannelInfo> marked = new Vector<>();
    // Tracks whose colour matches are noted before the dialog; only they get updateColor after an
    // accepted dialog.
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
    settings.instrumentDialogSize = dialog.getSize();
    // Size and four column widths are stored even on cancel.
    for (int column = 0; column < 4; column++)
    {
      settings.instrumentColumnWidths[column] = dialog.table.getColumnModel().getColumn(column).getWidth();
    }
    if (dialog.accepted)
    {
      for (ChannelInfo track : marked)
      {
        track.updateColor();
      }
      cond.autoScroll = true;
      if (currentFile != null)
      {
        cond.refreshView(true);
      }
    }
    dialog.dispose();
    System.gc();
  }

  static void editFileOptions(LordeNor cond, boolean showTracks, boolean showNamed)
  {
    cond.setStatusMessage(null);
    if (currentFile != null)
    {
      // The offset is kept to tell whether the bar numbering must be rebuilt.
      int oldOffset = cond.song.offset;
      FileOptionsDialog dialog = new FileOptionsDialog(cond, showTracks, showNamed);
      dialog.setVisible(true);
      KeyDispatcher.fileOptionsDialog = null;
      // Fenstergröße und Spaltenbreiten aller Tabellen merken
      int index = 0;
      // Column widths of the bar, named, track and colour tables go one after another into one
      // array, so its layout depends on their column counts.
      cond.song.windowWidth = dialog.getWidth();
      cond.song.windowHeight = dialog.getHeight();
      for (int column = 0; column < dialog.barTable.getColumnModel().getColumnCount(); column++)
      {
        cond.song.columnWidths[index++] = dialog.barTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.namedTable.getColumnModel().getColumnCount(); column++)
      {
        cond.song.columnWidths[index++] = dialog.namedTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.trackTable.getColumnModel().getColumnCount(); column++)
      {
        cond.song.columnWidths[index++] = dialog.trackTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.colorTable.getColumnModel().getColumnCount(); column++)
      {
        cond.song.columnWidths[index++] = dialog.colorTable.getColumnModel().getColumn(column).getWidth();
      }
      // Without saving only the view is refreshed.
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
      // The bar segments are rebuilt only when the offset actually changed.
      if (cond.song.offset != oldOffset)
      {
        cond.rebuildBarSegments(false);
      }
      SourceFile sequelFile = new SourceFile(cond.song.sequel);
      cond.sequelButton.setEnabled(sequelFile.isValid());
      // The remembered positions follow the new capacity.
      cond.bookmarks.setCapacity(cond.song.rememberedMax);
      // New bar segments from the dialog go to both cursors; the End row and the selection are
      // mapped again on them.
      if (dialog.barsDirty)
      {
        cond.barSegments = dialog.segments;
        cond.positionCursor.setRegions(cond.barSegments, false);
        cond.nowCursor.setRegions(cond.barSegments, false);
        cond.showPosition(cond.endTick, cond.endBarField, cond.endTurnField, cond.endRunningField, cond.endBeatField, cond.end96thField);
        cond.positionCursor.absoluteTick = cond.nextStartTick;
        cond.positionCursor.fromTick(true);
        cond.applySelection(cond.positionCursor);
      }
      cond.resolveAssignments();
      int disabled = 0;
      // updateChannelNotes receives the old enabled and audible flags, so it must be called after these
      // two flags are replaced and before the remaining settings are copied.
      for (TrackSortKey trackKey : dialog.tracks)
      {
        int track = trackKey.index;
        boolean oldAudible = cond.tracks[track].transpose;
        boolean oldEnabled = cond.tracks[track].play;
        boolean enabled = cond.tracks[track].play = trackKey.play;
        cond.tracks[track].transpose = trackKey.transpose;
        cond.tracks[track].nnote = trackKey.nnote;
        if (!enabled)
        {
          disabled++;
        }
        cond.player.updateChannelNotes(track, oldEnabled, oldAudible);
        cond.tracks[track].group = trackKey.group;
        cond.tracks[track].show = trackKey.show;
        cond.tracks[track].drum = trackKey.drum;
        cond.tracks[track].priority = trackKey.priority;
        cond.tracks[track].subPriority = trackKey.subPriority;
        cond.tracks[track].color = trackKey.color;
      }
      cond.updateMuteState(disabled);
      // Afterwards timing, checkpoints and the menus are rebuilt from the new track settings, and
      // the view is redrawn.
      cond.updateTimingSettings();
      cond.applyTrackSettings();
      cond.buildCheckpoints(true);
      cond.updateTrackDisplay();
      cond.updateView();
      dialog.dispose();
      cond.autoScroll = true;
      cond.refreshView(true);
      if (!cond.playing || cond.player.isNotPlaying())
      {
        System.gc();
      }
    }
  }

  static void runPlayPositionUpdate(LordeNor cond)
  {
    // Redraws at the play position with a scroll bar update.
    cond.updatePlayPosition(true);
  }
  /**
   * After the options dialogs: the player takes the wait and next-note values again.
   */
  final void updateTimingSettings()
  {
    // Without a song there is nothing for the player to take.
    if (song != null)
    {
      applyTimingSettings();
    }
  }

  /**
   * Recomputes the regions of the bar numbering and puts both cursors on them.
   */
  final void rebuildBarSegments(boolean flag)
  {
    // Both cursors must get the same new regions so they agree on bar numbers.
    barSegments = Song.computeSegments(song.barsBefore(timeline.barCount));
    positionCursor.setRegions(barSegments, flag);
    nowCursor.setRegions(barSegments, flag);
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
    rebuildNamedMenus();
    updateNavButtons();
  }

  // After a change of language these set the texts of the window again from the new bundle, with
  // the keys initComponents uses; the components and their listeners stay.
  final void initMenuBar()
  {
    fileMenu.setText(messages.getString("File"));
    openItem.setText(messages.getString("Open_..."));
    reopenMenu.setText(messages.getString("Reopen"));
    saveWithTempiItem.setText(messages.getString("Save_with_new_tempi_as_..."));
    saveTempiItem.setText(messages.getString("Save_new_tempi_as_..."));
    exitItem.setText(messages.getString("Exit"));
    optionsMenu.setText(messages.getString("Options"));
    generalOptionsItem.setText(messages.getString("General_options_..."));
    notationOptionsItem.setText(messages.getString("Notation_options_..."));
    conductingOptionsItem.setText(messages.getString("Conducting_options_..."));
    fileOptionsItem.setText(messages.getString("File_specific_options_..."));
    copyFileOptionsItem.setText(messages.getString("Copy_file_specific_options_..."));
    languageMenu.setText(messages.getString("Language"));
    lookAndFeelMenu.setText(messages.getString("Look-and-feel"));
    bestWindowSizeItem.setText(messages.getString("Best_window_size"));
    fontSizeItem.setText(messages.getString("Font_size_..."));
    actionsMenu.setText(messages.getString("Actions"));
    tuneItem.setText(messages.getString("Tune..."));
    reopenDevicesItem.setText(messages.getString("Reopen_MIDI_devices"));
    orderItem.setText(messages.getString("Order/update_LordeNor_..."));
    helpMenu.setText(messages.getString("Help"));
    helpItem.setText(messages.getString("Help_..."));
    aboutItem.setText(messages.getString("About_LordeNor_..."));
  }

  final void initToolBar()
  {
    // Only the five playback buttons get new texts; their icons stay.
    startButton.setText(messages.getString("Start"));
    pauseButton.setText(messages.getString("Pause"));
    stopButton.setText(messages.getString("Stop"));
    stopStartButton.setText(messages.getString("Stop & Start"));
    sequelButton.setText(messages.getString("Load_sequel"));
  }

  // The popups show bar numbers and names only, no texts of the bundle.
  final void initPopups()
  {
  }

  final void initOptionsPanel()
  {
    // The titled borders are created again, since their titles come from the bundle too.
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
    namedButton.setText(messages.getString("Named"));
    namedSeriallyButton.setText(messages.getString("Named_serially"));
    changeLabel.setText(messages.getString("Change:"));
    barsLabel.setText(messages.getString("bars"));
    backButton.setText(messages.getString("before"));
    fromThereButton.setText(messages.getString("from_there"));
    behindButton.setText(messages.getString("behind"));
    nameThisButton.setText(messages.getString("Name_this"));
    beginButton.setText(messages.getString("Begin"));
    hereButton.setText(messages.getString("Here"));
    transposePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Transpose")));
    transposeNowLabel.setText(messages.getString("Now"));
    semitonesLabel.setText(messages.getString("Semitones"));
    octavesLabel.setText(messages.getString("Octaves"));
    intervalCaptionLabel.setText(messages.getString("Interval"));
    directionCaptionLabel.setText(messages.getString("Direction"));
    thenLabel.setText(messages.getString("Then"));
    soonButton.setText(messages.getString("Soon"));
    nowButton.setText(messages.getString("Now"));
    tracksPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Tracks")));
    tuttiButton.setText(messages.getString("Tutti"));
    chooseButton.setText(messages.getString("Choose"));
    showAllCheck.setText(messages.getString("Show_all"));
    displayPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("Display")));
    notesLabel.setText(messages.getString("Notes"));
    textLabel.setText(messages.getString("Text"));
    horizontalPixelsLabel.setText(messages.getString("1000_horizontal_pixels_are"));
    secondsRadio.setText(messages.getString("Seconds"));
    quartersRadio.setText(messages.getString("Quarters"));
    sizeOfLabel.setText(messages.getString("Size_of"));
    scoreOnCheck.setText(messages.getString("ON"));
    lyricsCheck.setText(messages.getString("Lyrics"));
    textCheck.setText(messages.getString("Text"));
    horizontalScrollbarCheck.setText(messages.getString("Horizontal_scrollbar"));
    transposeCheck.setText(messages.getString("Transpose_"));
  }

  final void initStatusBar()
  {
    // The error line is blanked, so a message in the old language is dropped.
    errorLabel.setText(" ");
  }

  // changeLanguage hid the panel while the texts changed.
  final void layoutComponents()
  {
    mainPanel.setVisible(true);
  }
}
