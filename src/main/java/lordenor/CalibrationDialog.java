/*
 * Modal dialog that lets the user choose a General MIDI sound, play a reference note from the
 * octave starting at MIDI note 60, and tune the output device by sending an RPN whose parameter
 * number has MSB 0 and LSB 1. The slider, the hertz, cents and raw-value spinners and the Standard
 * button all feed one value, pitch_bend, through applyBend. applyBend clamps the value, sends it,
 * restarts any sounding notes and writes the value back into every control while the updating flag
 * is set. Notes come from the on-screen buttons through selectNote, or from MIDI input through
 * handleMidi; activeNote, held_notes and anyNoteOn keep the two sources apart. OK stores the value
 * in LordeNor.settings.masterTuning.
 */
package lordenor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class CalibrationDialog extends JDialog
       implements ActionListener, ChangeListener
{
    /**
     * The twelve note buttons are wired to note offsets 0..11 in actionPerformed and in the
     * note_buttons array; Off, OK, Cancel, Help and Standard are handled in the same listener.
     */
    private JButton
        buttonA,
        buttonASharp,
        buttonB,
        buttonC,
        buttonCSharp,
        buttonCancel,
        buttonD,
        buttonDSharp,
        buttonE,
        buttonF,
        buttonFSharp,
        buttonG,
        buttonGSharp,
        buttonHelp,
        buttonOff,
        buttonOk,
        buttonStandard;

    private JComboBox
        soundCombo;

    private JLabel
        centsLabel,
        hertzLabel,
        midiLabel,
        soundLabel;

    /**
     * The slotPanel fields are empty cells placed on row 15 of the note panel at columns 0, 5,
     * ..., 65, each with weightx 1.0. They give every fifth grid column a share of the width, so
     * the sharps on row 10 sit halfway between the naturals on row 20.
     */
    private JPanel
        bottomPanel,
        buttonPanel,
        leftFiller,
        lowerPanel,
        notePanel,
        rightFiller,
        slotPanel0,
        slotPanel5,
        slotPanel10,
        slotPanel15,
        slotPanel20,
        slotPanel25,
        slotPanel30,
        slotPanel35,
        slotPanel40,
        slotPanel45,
        slotPanel50,
        slotPanel55,
        slotPanel60,
        slotPanel65,
        tunePanel;

    private JSlider
        tuneSlider;

    /**
     * The three spinners show the same tuning as hertz, cents and the raw 14-bit value; their
     * models are set in the constructor after initComponents has created them.
     */
    private JSpinner
        centsSpinner,
        hertzSpinner,
        midiSpinner;

    /**
     * Constructor for the CalibrationDialog object
     */
    public CalibrationDialog(Frame parent) {
        // The second argument makes the dialog modal to its parent frame.
        super(parent, true);
        Arrays.fill(held_notes, false);
        // Every Swing field is null until initComponents runs, so all following steps depend on
        // this call coming first.
        initComponents();
        soundCombo.setMaximumRowCount(20);
        // Adding to an empty combo and setting the selection both fire action events. The flag
        // stops them from overwriting settings.tuningSound or sending program changes.
        updating = true;
            // The index of each combo item equals its program number, which lets actionPerformed
            // send getSelectedIndex() straight as a program change.
            for(int i = 0; i < 128; i++)
                soundCombo.addItem(ChannelInfo.PROGRAM_NAMES[i]);
            // settings.tuningSound must lie in 0..127, the range filled above.
            soundCombo.setSelectedIndex(LordeNor.settings.tuningSound);
        updating = false;
        // The cents range is about one semitone either side of standard pitch; applyBend shows
        // values rounded to tenths of a cent.
        centsSpinner.setModel(new SpinnerNumberModel(
            0.0d,           //  p_Value
            -101.0d,        //  p_Min
            101.0d,         //  p_Max
            1.0d            //  p_StepSize
        ));
        // The start value of 440 Hz matches pitch_bend 8192; applyBend replaces it with the stored
        // tuning a few lines below.
        hertzSpinner.setModel(new SpinnerNumberModel(
            440.0d,         //  p_Value
            1.0d,           //  p_Min,
            1000.0d,        //  p_Max,
            1.0d            //  p_StepSize,
        ));
        // The raw value is the 14-bit number sent in the RPN data bytes, with 8192 as centre;
        // applyBend clamps anything above 16383.
        midiSpinner.setModel(new SpinnerNumberModel(
            8192,           //  p_Value,
            0,              //  p_Min,
            16384,          //  p_Max,
            1               //  p_StepSize,
        ));
        // The program change is sent before the tuning, so the device already uses the stored
        // sound when the first note plays.
        sendProgram(LordeNor.settings.tuningSound);

        // No note is sounding yet (activeNote is -1 and anyNoteOn is false), so applyBend only
        // sends the tuning and fills the controls here.
        pitch_bend = LordeNor.settings.masterTuning;
        applyBend(pitch_bend);
        // The normal button colour is captured before any button is highlighted; selectNote uses
        // it to clear the highlight.
        DEFAULT_COLOR = buttonC.getBackground();

        // The array index is the semitone above C, the same offset selectNote adds to
        // MIDDLE_C_MIDI_VALUE; index 9 (A) plays note 69.
        note_buttons = new JButton[12];
        note_buttons[0] = buttonC;
        note_buttons[1] = buttonCSharp;
        note_buttons[2] = buttonD;
        note_buttons[3] = buttonDSharp;
        note_buttons[4] = buttonE;
        note_buttons[5] = buttonF;
        note_buttons[6] = buttonFSharp;
        note_buttons[7] = buttonG;
        note_buttons[8] = buttonGSharp;
        note_buttons[9] = buttonA;
        note_buttons[10] = buttonASharp;
        note_buttons[11] = buttonB;

        // The dialog is packed again here because the combo items and spinner models have changed
        // the preferred sizes since initComponents.
        pack();
        AppUtil.placeWindow(this, null, parent.getBounds());

        buttonA.requestFocusInWindow();
    }


    /**
     * Select a note.
     *
     * @param   p_NoteIndex  - the new note value
     */
    public final void selectNote(int p_NoteIndex) {
        // Pressing a note button first stops notes held from MIDI input. selectNote(-1) skips this
        // step, so handleMidi can call it without cutting off its own notes.
        if(p_NoteIndex >= 0 && anyNoteOn) {
            releaseNotes();
        }

        // The note stops before the new one starts, so clicking the same button again restarts
        // that note rather than leaving two note-ons.
        if(activeNote >= 0) {
            note_buttons[activeNote].setBackground(DEFAULT_COLOR);
            sendNote(false, MIDDLE_C_MIDI_VALUE + activeNote, NOTE_VELOCITY);
        }

        // p_NoteIndex must be -1 (no note) or 0..11, because it indexes note_buttons directly.
        activeNote = p_NoteIndex;
        if(activeNote >= 0)  {
            note_buttons[activeNote].setBackground(HIGHLIGHT_COLOR);
            sendNote(true, MIDDLE_C_MIDI_VALUE + activeNote, NOTE_VELOCITY);
        }
    }


    /**
     * Stops all notes that were started from MIDI input.
     */
    public final void releaseNotes() {
        // With no MIDI-held notes there is nothing to scan, so the 128-entry loop is skipped.
        if(!anyNoteOn) {
            return;
        }
        // Each held note gets a note-off with velocity 0 and its flag is cleared, so a later
        // note-off for it is ignored in handleMidi.
        for(int i = 0; i < 128; i++) {
            if(held_notes[i]) {
                sendNote(false, i, 0);
                held_notes[i] = false;
            }
        }
        anyNoteOn = false;
    }


    /**
     * Builds a note-on or note-off on the first MIDI channel and sends it at once through the
     * dialog's receiver.
     */
    private void sendNote(boolean p_NoteOn, int p_NoteNumber, int p_Velocity) {
        try {
            ShortMessage l_NoteMessage = new ShortMessage();
            // The three-argument setMessage uses the status byte as given, so 0x90/0x80 address
            // channel 1; an out-of-range note or velocity throws and is dropped by the empty
            // catch.
            l_NoteMessage.setMessage(
                 (p_NoteOn) ? ShortMessage.NOTE_ON : ShortMessage.NOTE_OFF,
                 p_NoteNumber, p_Velocity
            );
            // A timestamp of -1 tells the receiver the message carries no time stamp.
            receiver.send(l_NoteMessage, -1);
        } catch(Exception ex) {}
    }


    /**
     * Sends a program change on the first MIDI channel; p_ProgramNumber must be 0..127, or
     * setMessage throws and nothing is sent.
     */
    public final void sendProgram(int p_ProgramNumber) {
        try {
            ShortMessage l_ProgramChange = new ShortMessage();
            l_ProgramChange.setMessage (
                ShortMessage.PROGRAM_CHANGE, p_ProgramNumber, 0
            );
            receiver.send(l_ProgramChange, -1);
        } catch(Exception ex) {}
    }


    /**
     * Handle a MIDI input event. Return 'true' if the event was handled,
     * 'false' if not.
     */
    public final boolean handleMidi(byte[] p_Message) {
        // Masking with 0xF0 removes the channel nibble, so note messages on any of the 16 channels
        // are handled alike.
        int i_command = p_Message[0];
        i_command = i_command & 0xF0;
        boolean l_NoteOff = false;
        if(i_command == ShortMessage.NOTE_OFF) {
            l_NoteOff = true;
        } else if(i_command == ShortMessage.NOTE_ON) {
            // A note-on with velocity 0 counts as a note-off, as the MIDI standard allows.
            if(p_Message[2] == 0) {
                l_NoteOff = true;
            }
        } else {
            // Anything other than note-on or note-off is left to the caller, which sees false.
            return false;
        }

        // The message must hold at least two bytes, and three for a note-on; the note byte indexes
        // held_notes directly.
        byte l_NoteNumber = p_Message[1];
        if(l_NoteOff) {
            // A note-off for a note not held here is consumed without sending, so notes started
            // elsewhere are not stopped by this dialog.
            if(!held_notes[l_NoteNumber]) {
                return true;
            }
            sendNote(false, l_NoteNumber, 0);
        } else {
            // A repeated note-on for a held note is consumed without a second note-on.
            if(held_notes[l_NoteNumber]) {
                return true;
            }
            // The first incoming note silences any button note and clears its highlight;
            // selectNote(-1) does not touch held_notes.
            if(activeNote >= 0)
                selectNote(-1);
            anyNoteOn = true;
            // The incoming velocity is passed on, whereas applyBend later restarts held notes at
            // NOTE_VELOCITY.
            sendNote(true, l_NoteNumber, p_Message[2]);
        }

        // Only reached when a note was actually sent, so held_notes and anyNoteOn stay in step
        // with what the device is playing.
        held_notes[l_NoteNumber] = (!l_NoteOff);
        return true;
    }


// Clamps the tuning value, sends it to the device, restarts the sounding
// notes and updates the controls to match.
    private void applyBend(int p_PitchBend) {

        // The clamp keeps pitch_bend within the 14-bit range 0..16383. For example, slider value
        // 1000 converts to 16384 and is stored as 16383.
        if(p_PitchBend < 0) {
            pitch_bend = 0;
        } else if(p_PitchBend > 0x3FFF) {
            pitch_bend = 0x3FFF;
        } else {
            pitch_bend = p_PitchBend;
        }

        // The tuning goes out before notes are restarted, so the restarted notes sound at the new
        // pitch.
        sendTuning(pitch_bend);
        // A button note takes priority; held MIDI notes are restarted only when no button note is
        // active, which matches how handleMidi and selectNote keep the two exclusive.
        if(activeNote >= 0) {
            sendNote(false, MIDDLE_C_MIDI_VALUE + activeNote, NOTE_VELOCITY);
            sendNote(true, MIDDLE_C_MIDI_VALUE + activeNote, NOTE_VELOCITY);
        } else if(anyNoteOn) {
            for(int i = 0; i < 128; i ++) {
                if(held_notes[i]) {
                    sendNote(false, i, 0);
                    sendNote(true, i, NOTE_VELOCITY);
                }
            }
        }

        // Setting the slider and spinners fires their change events; with updating true,
        // stateChanged returns early. Otherwise each rounded display value would be sent back
        // through applyBend and shift pitch_bend.
        updating = true;
            // The slider runs 0..maximum (1000). The added 8192 rounds the integer division, so
            // 8192 gives (8192000 + 8192) / 16383 = 500.
            tuneSlider.setValue(
                (pitch_bend * tuneSlider.getMaximum() + 8192) / 0x3FFF
            );
            // Cents span -100..+100 across the 14-bit range: 0 gives -100, 8192 gives 0, and 16383
            // gives 99.988, shown as 100.0 after rounding to tenths.
            double l_Cents = pitch_bend * 200 / 16384d - 100;
            centsSpinner.setValue(roundTo(l_Cents, 10));
            midiSpinner.setValue(pitch_bend);
            // 98304 is 8192 * 12, so a full 8192 steps from centre is one twelfth of an octave.
            // Pitch_bend 0 gives 440 * 2^(-1/12), shown as 415.30 Hz.
            double l_FactorX = (pitch_bend - 8192) / 98304d;
            double l_LogRatio = log_a4 + l_FactorX * log_range;
            double l_Freq = Math.exp(l_LogRatio);
            hertzSpinner.setValue(roundTo(l_Freq, 100));
            // Standard (reset to 8192) is only enabled when the tuning is off centre.
            buttonStandard.setEnabled(pitch_bend != 8192);
        updating = false;
    }


// Rounds a number to a multiple of 1 / p_Round.
    private static double roundTo(double p_Number, double p_Round) {
        // Rounds half up: roundTo(415.3047, 100) computes floor(41530.47 + 0.5) / 100 = 415.30.
        return Math.floor(p_Number * p_Round + 0.5) / p_Round;
    }


// Sends the Master Tuning RPN on all 16 channels.
    public static void sendMasterTuning(Receiver p_Receiver, int p_PitchBend) {
        // One ShortMessage object is reused for every send, and a failure on one channel is caught
        // inside the loop, so the remaining channels are still sent.
        ShortMessage l_ShortMessage = new ShortMessage();
        // Status bytes 0xB0..0xBF are control changes on channels 1 to 16.
        for(int i = 0xB0; i < 0xC0; i++) {
            try {
                l_ShortMessage.setMessage(i, 0x65, 0x00); //CC: RPN MSB (101)
                p_Receiver.send(l_ShortMessage, -1);
                l_ShortMessage.setMessage(i, 0x64, 0x01); //CC: RPN LSB (100)
                p_Receiver.send(l_ShortMessage, -1);
                // The 14-bit value is split into two 7-bit data bytes: 8192 becomes MSB 64 and LSB
                // 0.
                l_ShortMessage.setMessage(i, 0x06, (p_PitchBend >> 7)); //cc: data entry MSB 0x06
                p_Receiver.send(l_ShortMessage, -1);
                l_ShortMessage.setMessage(i, 0x26, (p_PitchBend & 0x7F)); //CC: data entry LSB (0x26)
                p_Receiver.send(l_ShortMessage, -1);
            } catch(Exception ex) {}
        }
    }


    /**
     * Sends the same four control changes as sendMasterTuning, but only on channel 1 (status 0xB0)
     * and through the dialog's own receiver, which is where sendNote and sendProgram play.
     */
    public final void sendTuning(int p_PitchBend) {
        try {
            ShortMessage l_ShortMessage = new ShortMessage();
            // The two RPN-select controllers must precede the data-entry pair so the device knows
            // which parameter the data bytes set.
            l_ShortMessage.setMessage(0xB0, 0x65, 0x00); //CC: RPN MSB (101)
            receiver.send(l_ShortMessage, -1);
            l_ShortMessage.setMessage(0xB0, 0x64, 0x01); //CC: RPN LSB (100)
            receiver.send(l_ShortMessage, -1);
            l_ShortMessage.setMessage(0xB0, 0x06, (p_PitchBend >> 7)); //cc: data entry MSB 0x06
            receiver.send(l_ShortMessage, -1);
            l_ShortMessage.setMessage(0xB0, 0x26, (p_PitchBend & 0x7F)); //CC: data entry LSB (0x26)
            receiver.send(l_ShortMessage, -1);
        } catch(Exception ex) {}
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Creates every component, then lays them out with GridBagLayout and registers this dialog
        // as the single action or change listener for each interactive one.
        soundCombo = new JComboBox();
        soundLabel = new JLabel();
        notePanel = new JPanel();
        buttonC = new JButton();
        buttonD = new JButton();
        buttonE = new JButton();
        buttonF = new JButton();
        buttonG = new JButton();
        buttonA = new JButton();
        buttonB = new JButton();
        buttonCSharp = new JButton();
        buttonDSharp = new JButton();
        buttonFSharp = new JButton();
        buttonGSharp = new JButton();
        buttonASharp = new JButton();
        slotPanel0 = new JPanel();
        slotPanel5 = new JPanel();
        slotPanel10 = new JPanel();
        slotPanel15 = new JPanel();
        slotPanel20 = new JPanel();
        slotPanel25 = new JPanel();
        slotPanel30 = new JPanel();
        slotPanel35 = new JPanel();
        slotPanel40 = new JPanel();
        slotPanel45 = new JPanel();
        slotPanel50 = new JPanel();
        slotPanel55 = new JPanel();
        slotPanel60 = new JPanel();
        slotPanel65 = new JPanel();
        buttonOff = new JButton();
        bottomPanel = new JPanel();
        lowerPanel = new JPanel();
        buttonPanel = new JPanel();
        buttonOk = new JButton();
        buttonHelp = new JButton();
        buttonCancel = new JButton();
        tunePanel = new JPanel();
        tuneSlider = new JSlider();
        hertzSpinner = new JSpinner();
        buttonStandard = new JButton();
        centsLabel = new JLabel();
        centsSpinner = new JSpinner();
        leftFiller = new JPanel();
        rightFiller = new JPanel();
        hertzLabel = new JLabel();
        midiSpinner = new JSpinner();
        midiLabel = new JLabel();

        setTitle(LordeNor.messages.getString("LordeNor_-_Tune"));
        getContentPane().setLayout(new GridBagLayout());

        // The combo listener is registered before the constructor adds the 128 items; those add
        // events are ignored only because the constructor sets updating first.
        soundCombo.addActionListener(this);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 20;
        gridBagConstraints2.gridy = 80;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(10, 0, 0, 10);
        getContentPane().add(soundCombo, gridBagConstraints2);

        soundLabel.setText(LordeNor.messages.getString("Sound"));
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 10;
        gridBagConstraints20.gridy = 80;
        gridBagConstraints20.insets = new Insets(10, 10, 0, 5);
        getContentPane().add(soundLabel, gridBagConstraints20);

        notePanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Play_note")));
        notePanel.setLayout(new GridBagLayout());

        // Natural notes sit on row 20, each spanning 6 grid columns starting at columns 0, 10,
        // ..., 60.
        buttonC.setText("C");
        buttonC.addActionListener(this);
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 20;
        gridBagConstraints21.gridwidth = 6;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonC, gridBagConstraints21);

        buttonD.setText("D");
        buttonD.addActionListener(this);
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 10;
        gridBagConstraints22.gridy = 20;
        gridBagConstraints22.gridwidth = 6;
        gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonD, gridBagConstraints22);

        buttonE.setText("E");
        buttonE.addActionListener(this);
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 20;
        gridBagConstraints23.gridy = 20;
        gridBagConstraints23.gridwidth = 6;
        gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonE, gridBagConstraints23);

        buttonF.setText("F");
        buttonF.addActionListener(this);
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 30;
        gridBagConstraints24.gridy = 20;
        gridBagConstraints24.gridwidth = 6;
        gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonF, gridBagConstraints24);

        buttonG.setText("G");
        buttonG.addActionListener(this);
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 40;
        gridBagConstraints25.gridy = 20;
        gridBagConstraints25.gridwidth = 6;
        gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonG, gridBagConstraints25);

        buttonA.setText("A");
        buttonA.addActionListener(this);
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 50;
        gridBagConstraints26.gridy = 20;
        gridBagConstraints26.gridwidth = 6;
        gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonA, gridBagConstraints26);

        buttonB.setText("B/H");
        buttonB.addActionListener(this);
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 60;
        gridBagConstraints27.gridy = 20;
        gridBagConstraints27.gridwidth = 6;
        gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
        notePanel.add(buttonB, gridBagConstraints27);

        // Sharps sit on row 10, starting at columns 5, 15, 35, 45 and 55, halfway between their
        // neighbouring naturals. The gaps at 25 and 65 leave no black key after E and B.
        buttonCSharp.setText("C#");
        buttonCSharp.addActionListener(this);
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 5;
        gridBagConstraints28.gridy = 10;
        gridBagConstraints28.gridwidth = 10;
        notePanel.add(buttonCSharp, gridBagConstraints28);

        buttonDSharp.setText("D#");
        buttonDSharp.addActionListener(this);
        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 15;
        gridBagConstraints29.gridy = 10;
        gridBagConstraints29.gridwidth = 6;
        notePanel.add(buttonDSharp, gridBagConstraints29);

        buttonFSharp.setText("F#");
        buttonFSharp.addActionListener(this);
        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 35;
        gridBagConstraints30.gridy = 10;
        gridBagConstraints30.gridwidth = 9;
        notePanel.add(buttonFSharp, gridBagConstraints30);

        buttonGSharp.setText("G#");
        buttonGSharp.addActionListener(this);
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 45;
        gridBagConstraints31.gridy = 10;
        gridBagConstraints31.gridwidth = 9;
        notePanel.add(buttonGSharp, gridBagConstraints31);

        buttonASharp.setText("A#");
        buttonASharp.addActionListener(this);
        GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
        gridBagConstraints32.gridx = 55;
        gridBagConstraints32.gridy = 10;
        gridBagConstraints32.gridwidth = 6;
        notePanel.add(buttonASharp, gridBagConstraints32);

        GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
        gridBagConstraints33.gridx = 0;
        gridBagConstraints33.gridy = 15;
        gridBagConstraints33.weightx = 1.0;

        notePanel.add(slotPanel0, gridBagConstraints33);

        GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 5;
        gridBagConstraints34.gridy = 15;
        gridBagConstraints34.weightx = 1.0;

        notePanel.add(slotPanel5, gridBagConstraints34);

        GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
        gridBagConstraints35.gridx = 10;
        gridBagConstraints35.gridy = 15;
        gridBagConstraints35.weightx = 1.0;

        notePanel.add(slotPanel10, gridBagConstraints35);

        GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
        gridBagConstraints36.gridx = 15;
        gridBagConstraints36.gridy = 15;
        gridBagConstraints36.weightx = 1.0;

        notePanel.add(slotPanel15, gridBagConstraints36);

        GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridx = 20;
        gridBagConstraints37.gridy = 15;
        gridBagConstraints37.weightx = 1.0;

        notePanel.add(slotPanel20, gridBagConstraints37);

        GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 25;
        gridBagConstraints38.gridy = 15;
        gridBagConstraints38.weightx = 1.0;

        notePanel.add(slotPanel25, gridBagConstraints38);

        GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
        gridBagConstraints39.gridx = 30;
        gridBagConstraints39.gridy = 15;
        gridBagConstraints39.weightx = 1.0;

        notePanel.add(slotPanel30, gridBagConstraints39);

        GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
        gridBagConstraints40.gridx = 35;
        gridBagConstraints40.gridy = 15;
        gridBagConstraints40.weightx = 1.0;

        notePanel.add(slotPanel35, gridBagConstraints40);

        GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
        gridBagConstraints41.gridx = 40;
        gridBagConstraints41.gridy = 15;
        gridBagConstraints41.weightx = 1.0;

        notePanel.add(slotPanel40, gridBagConstraints41);

        GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
        gridBagConstraints42.gridx = 45;
        gridBagConstraints42.gridy = 15;
        gridBagConstraints42.weightx = 1.0;

        notePanel.add(slotPanel45, gridBagConstraints42);

        GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
        gridBagConstraints43.gridx = 50;
        gridBagConstraints43.gridy = 15;
        gridBagConstraints43.weightx = 1.0;

        notePanel.add(slotPanel50, gridBagConstraints43);

        GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
        gridBagConstraints44.gridx = 55;
        gridBagConstraints44.gridy = 15;
        gridBagConstraints44.weightx = 1.0;

        notePanel.add(slotPanel55, gridBagConstraints44);

        GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
        gridBagConstraints45.gridx = 60;
        gridBagConstraints45.gridy = 15;
        gridBagConstraints45.weightx = 1.0;

        notePanel.add(slotPanel60, gridBagConstraints45);

        GridBagConstraints gridBagConstraints46 = new GridBagConstraints();
        gridBagConstraints46.gridx = 65;
        gridBagConstraints46.gridy = 15;
        gridBagConstraints46.weightx = 1.0;

        notePanel.add(slotPanel65, gridBagConstraints46);

        // Off spans the remaining width below the keys and calls selectNote(-1).
        buttonOff.setText(LordeNor.messages.getString("Off"));
        buttonOff.addActionListener(this);
        GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
        gridBagConstraints47.gridx = 0;
        gridBagConstraints47.gridy = 70;
        gridBagConstraints47.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints47.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints47.insets = new Insets(15, 0, 0, 0);
        notePanel.add(buttonOff, gridBagConstraints47);

        GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
        gridBagConstraints48.gridx = 0;
        gridBagConstraints48.gridy = 10;
        gridBagConstraints48.gridwidth = GridBagConstraints.REMAINDER;

        gridBagConstraints48.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(notePanel, gridBagConstraints48);

        // bottomPanel and lowerPanel are empty and take the vertical weight, so extra height goes
        // between the sections rather than stretching the controls.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 75;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(bottomPanel, gridBagConstraints);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 85;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.weighty = 1.0;
        getContentPane().add(lowerPanel, gridBagConstraints1);

        buttonPanel.setLayout(new GridBagLayout());

        buttonOk.setText(LordeNor.messages.getString("OK"));
        buttonOk.addActionListener(this);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        buttonPanel.add(buttonOk, gridBagConstraints3);

        buttonHelp.setText(LordeNor.messages.getString("Help"));
        buttonHelp.addActionListener(this);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 100;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.weightx = 1.0;
        buttonPanel.add(buttonHelp, gridBagConstraints4);

        buttonCancel.setText(LordeNor.messages.getString("Cancel"));
        buttonCancel.addActionListener(this);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 200;
        gridBagConstraints5.gridy = 0;
        buttonPanel.add(buttonCancel, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 100;
        gridBagConstraints6.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints6);

        tunePanel.setBorder(BorderFactory.createTitledBorder(LordeNor.messages.getString("Tune_the_device")));
        tunePanel.setToolTipText(LordeNor.messages.getString("+/-_a_semitone,_via_Master_Tuning_RPN"));
        tunePanel.setLayout(new GridBagLayout());

        // The slider maximum of 1000 is the divisor in both slider conversions in stateChanged and
        // applyBend, so changing it keeps the conversions consistent.
        tuneSlider.setMaximum(1000);
        tuneSlider.addChangeListener(this);
        GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
        gridBagConstraints52.gridx = 0;
        gridBagConstraints52.gridy = 20;
        gridBagConstraints52.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints52.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints52.weightx = 1.0;
        gridBagConstraints52.insets = new Insets(10, 0, 10, 0);
        tunePanel.add(tuneSlider, gridBagConstraints52);

        hertzSpinner.addChangeListener(this);
        GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
        gridBagConstraints53.gridx = 10;
        gridBagConstraints53.gridy = 30;
        tunePanel.add(hertzSpinner, gridBagConstraints53);

        buttonStandard.setText(LordeNor.messages.getString("Standard"));
        buttonStandard.addActionListener(this);
        GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
        gridBagConstraints54.gridx = 20;
        gridBagConstraints54.gridy = 30;
        tunePanel.add(buttonStandard, gridBagConstraints54);

        centsLabel.setText(LordeNor.messages.getString("Cents"));
        GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
        gridBagConstraints55.gridx = 30;
        gridBagConstraints55.gridy = 30;
        gridBagConstraints55.insets = new Insets(0, 0, 0, 5);
        tunePanel.add(centsLabel, gridBagConstraints55);

        centsSpinner.addChangeListener(this);
        GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
        gridBagConstraints56.gridx = 40;
        gridBagConstraints56.gridy = 30;
        tunePanel.add(centsSpinner, gridBagConstraints56);

        GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
        gridBagConstraints57.gridx = 15;
        gridBagConstraints57.gridy = 30;
        gridBagConstraints57.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints57.weightx = 1.0;

        tunePanel.add(leftFiller, gridBagConstraints57);

        GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
        gridBagConstraints58.gridx = 25;
        gridBagConstraints58.gridy = 30;
        gridBagConstraints58.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints58.weightx = 1.0;

        tunePanel.add(rightFiller, gridBagConstraints58);

        hertzLabel.setText(LordeNor.messages.getString("Hertz"));
        GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
        gridBagConstraints59.gridx = 0;
        gridBagConstraints59.gridy = 30;
        gridBagConstraints59.insets = new Insets(0, 0, 0, 5);
        tunePanel.add(hertzLabel, gridBagConstraints59);

        midiSpinner.addChangeListener(this);
        GridBagConstraints gridBagConstraints60 = new GridBagConstraints();
        gridBagConstraints60.gridx = 20;
        gridBagConstraints60.gridy = 40;
        gridBagConstraints60.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints60.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints60.insets = new Insets(10, 0, 0, 0);
        tunePanel.add(midiSpinner, gridBagConstraints60);

        midiLabel.setText(LordeNor.messages.getString("MIDI_norm_value"));
        GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
        gridBagConstraints61.gridx = 0;
        gridBagConstraints61.gridy = 40;
        gridBagConstraints61.gridwidth = 19;
        gridBagConstraints61.anchor = GridBagConstraints.EAST;

        gridBagConstraints61.insets = new Insets(10, 0, 0, 5);
        tunePanel.add(midiLabel, gridBagConstraints61);

        GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
        gridBagConstraints49.gridx = 0;
        gridBagConstraints49.gridy = 90;
        gridBagConstraints49.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints49.fill = GridBagConstraints.HORIZONTAL;

        gridBagConstraints49.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(tunePanel, gridBagConstraints49);

        pack();

    }


    /**
     * Gets called when an action is performed.
     *
     * @param p_Event  the action event
     */
    public final void actionPerformed(ActionEvent p_Event) {
        // A combo event while updating comes from the constructor filling the list and is ignored;
        // a user choice stores the new program in the settings.
        if(p_Event.getSource() == soundCombo) {
            if(updating) return;
            LordeNor.settings.tuningSound = soundCombo.getSelectedIndex();
            // A sounding button note is stopped, the program is changed and the note restarted, so
            // the new sound is heard at once; MIDI-held notes keep playing unchanged.
            if(activeNote >= 0) {
                int l_ActiveNote = activeNote;
                selectNote(-1);
                sendProgram(LordeNor.settings.tuningSound);
                selectNote(l_ActiveNote);
            } else {
                sendProgram(LordeNor.settings.tuningSound);
            }
            return;
        }

        // note buttons:

        if(p_Event.getSource() == buttonC) {
            // Each button passes its semitone offset above C, the same index it has in
            // note_buttons.
            selectNote(0);
            return;
        } else if(p_Event.getSource() == buttonD) {
            selectNote(2);
            return;
        } else if(p_Event.getSource() == buttonE) {
            selectNote(4);
            return;
        } else if(p_Event.getSource() == buttonF) {
            selectNote(5);
            return;
        } else if(p_Event.getSource() == buttonG) {
            selectNote(7);
            return;
        } else if(p_Event.getSource() == buttonA) {
            selectNote(9);
            return;
        } else if(p_Event.getSource() == buttonB) {
            selectNote(11);
            return;
        } else if(p_Event.getSource() == buttonCSharp) {
            selectNote(1);
            return;
        } else if(p_Event.getSource() == buttonDSharp) {
            selectNote(3);
            return;
        } else if(p_Event.getSource() == buttonFSharp) {
            selectNote(6);
            return;
        } else if(p_Event.getSource() == buttonGSharp) {
            selectNote(8);
            return;
        } else if(p_Event.getSource() == buttonASharp) {
            selectNote(10);
            return;
        } else if(p_Event.getSource() == buttonOff) {
            selectNote(-1);
            return;
        }

        // other buttons:

        else if(p_Event.getSource() == buttonOk) {
            // Only OK writes the tuning to the settings; the dialog is hidden, not disposed.
            LordeNor.settings.masterTuning = pitch_bend;
            setVisible(false);
        } else if(p_Event.getSource() == buttonHelp) {
            HelpBrowser.showHelp(null, this, "MATune");
        } else if(p_Event.getSource() == buttonCancel) {
            // Cancel hides the dialog without writing settings.masterTuning and sends no tuning
            // message.
            setVisible(false);
        } else if(p_Event.getSource() == buttonStandard) {
            // 8192 is the centre value: 0 cents and 440 Hz in the displayed conversions.
            applyBend(8192);
        }
    }


    /**
     * Gets called when the state changes.
     *
     * @param p_Event  the change event
     */
    public final void stateChanged(ChangeEvent p_Event) {
        // Each branch returns early while applyBend is writing the controls, so only user edits
        // reach applyBend.
        if(p_Event.getSource() == tuneSlider) {
            if(updating) return;

            int l_SliderValue = tuneSlider.getValue();
            // Shifting by 14 scales the slider to 0..16384: 250 gives 4096000 / 1000 = 4096, which
            // is -50 cents.
            l_SliderValue = (l_SliderValue << 14) / tuneSlider.getMaximum();
            applyBend(l_SliderValue);

        } else if(p_Event.getSource() == hertzSpinner) {
            if(updating) return;

            double l_Freq = (Double) hertzSpinner.getValue();
            double l_LogRatio = Math.log(l_Freq);
            // Log base 2 of the ratio to 440 Hz, because log_range is ln 2. For 450 Hz this is
            // about 0.0324.
            double l_FactorX = (l_LogRatio - log_a4) / log_range;
            // One semitone is 8192 steps, so an octave is 8192 * 12. For 450 Hz this is 0.0324 *
            // 98304 ≈ 3187, giving 11379. Values beyond ±8192 are left to the clamp in applyBend.
            int l_PitchBend = 8192 + (int) (l_FactorX * 8192 * 12 + 0.5);
            applyBend(l_PitchBend);

        } else if(p_Event.getSource() == centsSpinner) {
            if(updating) return;

            double l_Cents = (Double) centsSpinner.getValue();
            // 100 cents is 8192 steps: 50 gives 8192 + 4096 = 12288. The int cast truncates toward
            // zero, so -50 gives 8192 - 4095 = 4097.
            int l_PitchBend = 8192 + (int) (l_Cents * 8192 / 100 + 0.5);
            applyBend(l_PitchBend);

        } else if(p_Event.getSource() == midiSpinner) {
            if(updating) return;

            // The raw value passes straight through; the spinner allows 16384, which applyBend
            // clamps to 16383.
            int l_MidiValue = (Integer) midiSpinner.getValue();
            applyBend(l_MidiValue);
        }
    }


    /**
     * ln 440, the reference against which applyBend and stateChanged measure frequencies.
     */
    private double log_a4 = Math.log(440.0F);
    /**
     * ln 880 - ln 440 = ln 2, one octave in natural-log units.
     */
    private double log_range = Math.log(880.0F) - log_a4;
    private final static int MIDDLE_C_MIDI_VALUE = 60;
    /**
     * The current 14-bit tuning, 0..16383 after applyBend; it is written to the settings only on
     * OK.
     */
    private int pitch_bend;
    private JButton[] note_buttons;
    /**
     * The semitone offset of the highlighted button note, or -1 when none is playing.
     */
    private int activeNote = -1;
    /**
     * True while held_notes may contain a set flag; releaseNotes clears it along with the flags.
     */
    private boolean anyNoteOn = false;
    /**
     * Indexed by MIDI note number; true for each note started from MIDI input and not yet stopped.
     */
    private boolean[] held_notes = new boolean[128];
    private final static int NOTE_VELOCITY = 100;
    private final Color HIGHLIGHT_COLOR = AppUtil.getColor(38);
    private Color DEFAULT_COLOR;
    /**
     * Field initializers run before the constructor body, so the dialog keeps the MidiRouter
     * receiver that was current when it was created.
     */
    private Receiver receiver = MidiRouter.receiver;
    /**
     * Set by the constructor and applyBend while they change controls programmatically; the
     * listeners return early while it is true.
     */
    private boolean updating = false;

}
