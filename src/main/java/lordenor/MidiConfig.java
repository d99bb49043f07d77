/*
 * Holds settings for display, dialogs, MIDI devices, audio capture and instrument coloring, with
 * defaults set in the constructor. Construction also probes the system, picking the first usable
 * MIDI input, MIDI output and capture-capable mixer and leaving each null when none is found. Note
 * colors come from a program-to-group table that initGroups must build before getNoteColor is
 * called. Later range assignments there overwrite earlier ones, so the call order inside
 * initGroups decides each program's group.
 */
package lordenor;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.UIManager;

public final class MidiConfig
implements Cloneable
{
    /**
     * One entry per display field, nine in all; the constructor fills all with -1.
     */
    int[] fontSizes = new int[9];  // -1 means unset
    /**
     * Parallel to fontSizes, with one bold flag per display field; the constructor sets all of
     * them to true.
     */
    boolean[] boldFlags = new boolean[9];
    String lookAndFeel;
    boolean includeFrame;
    String language;
    boolean reloadLastFile;
    String lastFilePath;
    int historySize;
    String[] recentFiles;
    Dimension windowSize;
    boolean softNotes;
    Dimension conductDialogSize;
    Dimension generalDialogSize;
    Dimension helpWindowSize;
    Dimension zipDialogSize;
    private int[] defaultSizes = new int[6];
    Dimension instrumentDialogSize;
    int[] zipColumnWidths = new int[4];
    int zipSortColumn;
    boolean rpnTransposition;
    /**
     * The defaults -64 and 63 allow 128 distinct transposition values.
     */
    int minTransposition;
    int maxTransposition;
    boolean excludeChannel10;
    boolean smoothScroll;
    int effectType;
    double waitPercent;
    double nextNoteMinimum;
    int minimalVelocity;
    int effectValue;
    int keyType;
    Assignments assignments;
    Assignments[] presets;
    String[] presetNames;
    /**
     * Stays null when findMidiDevice finds no device with a transmitter.
     */
    DeviceEntry inputDevice = null;
    boolean outputIsMixer;
    DeviceEntry outputDevice = null;
    boolean lineInPositive;
    float samplingRate;
    int thresholdPercent;
    /**
     * Stays null when no mixer supports the capture line that findMixer probes.
     */
    DeviceEntry lineInDevice = null;
    int tuningSound;
    int masterTuning;
    boolean scoreOn = true;
    /**
     * The constructor body runs after this initializer and sets showAll to true, so new instances
     * start with true.
     */
    boolean showAll = false;
    int fontSize = 5;
    int textSize = 11;
    double gainA;
    double marginPercent;
    double gainC;
    int notation = 1;
    int headerLimit = 60;
    boolean showTransposed;
    int[] instrumentColumnWidths = {20, 100, 150, 30};
    boolean defaultGroups;
    
    //-----------------------------------------------------------------------
    // Instrument groups:
    //-----------------------------------------------------------------------
    
    // Group index for each program number; index 129 stands for percussion.
    int[] programToGroup = new int[130];
    
    // Groups 0-16 have a localized name and a color,
    // groups 17-20 have a color for a single program only.
    String[] groupNames;
    /**
     * Packed ARGB ints from Color.getRGB, with 21 slots once initGroups has run; null before that,
     * like groupNames.
     */
    int[] groupColors;
    
    //-----------------------------------------------------------------------
    
    boolean secondsScale;
    double secondsPer1000Pixels;
    double quartersPer1000Pixels;
    int textsShown;
    boolean horizontalScrollbar;
    String helpFontFamily;
    int helpFontSize;
    int helpDividerLocation;
    int notesSize;
    
    //-----------------------------------------------------------------------
    
    public MidiConfig(
        String language)
    {
        reloadLastFile = true;
        // Defaults to the class name of the platform's own look and feel.
        lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        includeFrame = false;
        this.language = language;
        // Marks every font size as unset.
        Arrays.fill(fontSizes, -1);
        Arrays.fill(boldFlags, true);
        // Every stored window and dialog size starts at -1 by -1.
        windowSize = new Dimension(-1, -1);
        softNotes = false;
        conductDialogSize = new Dimension(-1, -1);
        generalDialogSize = new Dimension(-1, -1);
        helpWindowSize = new Dimension(-1, -1);
        zipDialogSize = new Dimension(-1, -1);
        new Dimension(-1, -1);
        defaultSizes[0] = 300;
        defaultSizes[1] = 90;
        defaultSizes[2] = 200;
        defaultSizes[3] = 200;
        defaultSizes[4] = 90;
        defaultSizes[5] = 90;
        instrumentDialogSize = new Dimension(-1, -1);
        zipColumnWidths[0] = 300;
        zipColumnWidths[1] = 200;
        zipColumnWidths[2] = 100;
        zipColumnWidths[3] = 200;
        zipSortColumn = 0;
        rpnTransposition = true;
        minTransposition = -64;
        maxTransposition = 63;
        excludeChannel10 = false;
        smoothScroll = false;
        waitPercent = 2.0;
        nextNoteMinimum = 0.0;
        minimalVelocity = 0;
        effectValue = 24;
        keyType = 0;
        lastFilePath = "";
        historySize = 8;
        effectType = 0;
        // Empty arrays instead of null let callers loop over recent files and presets without null
        // checks.
        recentFiles = new String[0];
        assignments = new Assignments();
        presets = new Assignments[0];
        presetNames = new String[0];
        lineInPositive = true;
        samplingRate = 1000.0F;
        thresholdPercent = 40;
        
        // Probes installed devices during construction; each probe catches every Throwable, so a
        // missing or failing device leaves the field null rather than failing the constructor.
        inputDevice = findMidiDevice(true);
        outputIsMixer = false;
        
        outputDevice = findMidiDevice(false);
        lineInDevice = findMixer();
        
        tuningSound = 68;
        masterTuning = 8192;
        
        // These repeat several field initializers; the values set here are the ones new instances
        // keep.
        scoreOn = true;
        showAll = true;
        fontSize = 5;
        gainA = 5;
        marginPercent = 10;
        gainC = 5;
        notation = 1;
        headerLimit = 60;
        showTransposed = true;
        textSize = 11;
        secondsScale = true;
        secondsPer1000Pixels = 20;
        quartersPer1000Pixels = 40;
        textsShown = 3;
        horizontalScrollbar = true;
        defaultGroups = true;
        helpFontFamily = "SansSerif";
        helpFontSize = 11;
        helpDividerLocation = 140;
        notesSize = 4;
    }
    
    // First non-sequencer device with a transmitter (input) or receiver (output):
    private static DeviceEntry findMidiDevice(
        boolean forInput)
    {
        // Scans devices in the order MidiSystem reports them and returns the first match.
        MidiDevice.Info[] infoSet = MidiSystem.getMidiDeviceInfo();

        for ( MidiDevice.Info info : infoSet )
        {
            try
            {
                // Skip sequencers:
                MidiDevice device = MidiSystem.getMidiDevice(info);
                if ( device instanceof Sequencer )
                    continue;

                // getMaxTransmitters and getMaxReceivers report -1 for unlimited, which passes;
                // only 0 rejects a device.
                if ( forInput &&
                    ( device.getMaxTransmitters() == 0 ))
                    continue;
                else if ( ! forInput &&
                    ( device.getMaxReceivers() == 0 ))
                    continue;
                else return new DeviceEntry(info);
            } catch ( Throwable t )
            { }
        }
        // Reached when no device qualifies or every lookup threw.
        return null;
    }
    
    // First mixer that supports a capture line:
    private static DeviceEntry findMixer()
    {
        Mixer.Info[] infoSet = AudioSystem.getMixerInfo();
        
        for ( Mixer.Info info : infoSet )
        {
            try
            {
                // The probe format is 400 Hz, 8-bit, mono, signed and little-endian, with an
                // 8000-byte buffer on the line info below.
                AudioFormat format = new AudioFormat(400, 8, 1, true, false);
                DataLine.Info lineInfo = new DataLine.Info(TargetDataLine.class, format, 8000);
                
                Mixer mixer = AudioSystem.getMixer(info);
                // Mixers that cannot supply a TargetDataLine in this format are skipped.
                if ( ! mixer.isLineSupported(lineInfo) )
                    continue;
                else return new DeviceEntry(mixer.getMixerInfo());
            } catch ( Throwable t )
            { }
        }
        // Reached when no mixer qualifies or every lookup threw.
        return null;
    }
    
    /**
     * Valid only after initGroups; program must lie in 0..129, with 129 meaning percussion.
     */
    public final int getNoteColor(
        int program)
    { return groupColors[programToGroup[program]]; }
    
    //-----------------------------------------------------------------------
    // Set group names in order and pick group colors:
    //-----------------------------------------------------------------------
    
    public final void initGroups()
    {
        groupNames = new String[17];
        groupColors = new int[20 + 1];
        // These first two calls cover indexes 0-129, so every programToGroup entry is reset before
        // the narrower ranges below override it; later calls win wherever ranges overlap.
        defineGroup( 0,   0, 129, "Others",         AppUtil.getColor(12));
        defineGroup( 1, 129, 130, "Percussion",     AppUtil.getColor(13));
        
        // Further programs counted as percussion:
        mapProgramRange( 1, 109, 110);
        // Together with the line above, programs 109 and 111-119 become percussion; 109 is moved
        // on to group 14 further down.
        mapProgramRange( 1, 111, 120);
        
        defineGroup( 2,    0,   6, "Piano",         AppUtil.getColor(14));
        defineGroup( 3,    6,   8, "Quill",         AppUtil.getColor(15));
        defineGroup( 4,    8,  16, "Mallet",        AppUtil.getColor(16));
        // Overrides part of the Mallet range: program 12 is set to 4 by the line above, then to 5
        // here.
        defineGroup( 5,   12,  14, "Xylophone",    AppUtil.getColor(17));
        defineGroup( 6,   16,  21, "Organ",          AppUtil.getColor(18));
        defineGroup( 7,   21,  24, "Harmonica",      AppUtil.getColor(19));
        defineGroup( 8,   24,  32, "Plucked",       AppUtil.getColor(20));
        
        // Further programs counted as plucked:
        mapProgramRange( 8, 104, 108);
        // Program 120 lies just past the percussion range 111-119 and lands in group 8, while
        // program 108 stays in group 0.
        mapProgramRange( 8, 120, 121);
        
        defineGroup( 9,   32,  40, "Bass",     AppUtil.getColor(21));
        defineGroup(10,   40,  52, "Strings", AppUtil.getColor(22));
        // Program 110, between the two percussion ranges, goes to Strings.
        mapProgramRange(10, 110, 111);
        defineGroup(11,   52,  55, "Voice",     AppUtil.getColor(23));
        defineGroup(12,   55,  64, "Brass",         AppUtil.getColor(24));
        defineGroup(13,   64,  68, "Sax",           AppUtil.getColor(25));
        defineGroup(14,   68,  71, "Double_Reed",   AppUtil.getColor(26));
        // Runs after the percussion mapping, so program 109 ends in group 14, not 1.
        mapProgramRange(14, 109, 110);
        // Program 71 lies outside both Double_Reed (68-70) and Flute (72-79), so it keeps group 0
        // until setGroupColor moves it to 19.
        defineGroup(15,   72,  80, "Flute",         AppUtil.getColor(27));
        // Programs 121-128 are never remapped and stay in group 0.
        defineGroup(16,   80, 104, "Synth",       AppUtil.getColor(28));
        
        // Single programs with their own color:
        setGroupColor(17,  46, AppUtil.getColor(29));
        // Like the call above, this pulls one program out of its range group: 46 and 47 leave
        // Strings, 60 leaves Brass and 71 leaves group 0.
        setGroupColor(18,  47, AppUtil.getColor(30));
        setGroupColor(19,  71, AppUtil.getColor(31));
        setGroupColor(20,  60, AppUtil.getColor(32));
    }
    
    /**
     * Names, colors and maps the half-open program range from lowProgram up to endProgram - 1; for
     * example, 0 and 6 cover programs 0-5.
     */
    private void defineGroup(
        int index,
        int lowProgram,
        int endProgram,
        String name,
        Color color)
    {
        groupNames[index] = AppUtil.localize(name);
        groupColors[index] = color.getRGB();
        
        for ( int program = lowProgram; program < endProgram; program++ )
            programToGroup[program] = index;
    }
    
    /**
     * Reassigns a half-open range to an existing group without changing any name or color.
     */
    private void mapProgramRange(
        int group,
        int lowProgram,
        int endProgram)
    {
        for ( int program = lowProgram; program < endProgram; program++ )
            programToGroup[program] = group;
    }
    
    /**
     * Gives one program its own color slot; groupNames has only 17 entries, so these slots carry
     * no name.
     */
    private void setGroupColor(
        int index,
        int program,
        Color color)
    {
        groupColors[index] = color.getRGB();
        programToGroup[program] = index;
    }
}
