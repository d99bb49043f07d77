/*
 * Runs a response-time test: a modal dialog plays one MIDI note over and over and measures how far
 * each key or MIDI press lands from the note's start. start resets the state and sounds the first
 * note, then NoteTimerListener turns the note off and on every 500 ms and refreshes noteOnTime at
 * each new note. onKeyEvent and onMidiMessage pass press times to handlePress. It records the
 * offset at once, or, for a press well after the note, holds it until the next note starts, so
 * early presses give negative values. recordTime shows the latest offset and a rolling average of
 * the last ten.
 */
package lordenor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

public final class KeyHandler extends JDialog {

    Receiver receiver;
    ShortMessage noteOnMessage;
    ShortMessage noteOffMessage;
    Timer timer;
    /**
     * True when the next timer tick should start the note again, and false while the note is
     * sounding.
     */
    boolean noteOn;
    long noteOnTime;
    /**
     * True once a reading exists for the current note, so further presses in its first 600 ms are
     * ignored.
     */
    boolean answered;
    /**
     * A press 600 ms or more after the note start is kept here until the next note begins, and is
     * then recorded as responseTime minus the new noteOnTime.
     */
    boolean pendingResponse;
    long responseTime;
    /**
     * Holds the keys currently down, so repeated KEY_PRESSED events from a held key count once.
     * start creates it, so start must run before onKeyEvent.
     */
    private static SortedSet pressedKeys;
    /**
     * Kept equal to the sum of the history values, so the average needs no loop.
     */
    private long sum;
    private int historySize = 10;
    /**
     * Ring buffer of the last historySize offsets. index is the next slot to write, and count is
     * the number of filled slots, at most historySize.
     */
    private long[] history = new long[historySize];
    private int count;
    private int index;
    private JTextField averageField;
    private JButton okButton;
    private JLabel instructionLabel;
    private JLabel responseLabel;
    private JLabel averageLabel;
    private JPanel panel;
    private JTextField responseField;

    public KeyHandler(JDialog parent) {
        super (parent, true);
        //****Initialize the components.****

        panel = new JPanel();
        instructionLabel = new JLabel();
        responseLabel = new JLabel();
        responseField = new JTextField();
        averageLabel = new JLabel();
        averageField = new JTextField();
        okButton = new JButton();

        setTitle( LordeNor.messages.getString("Test_the_response_time"));
        getContentPane().setLayout(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.setLayout(new GridBagLayout());

        instructionLabel.setText(LordeNor.messages.getString("Press_a_key_exactly_at_the_start_of_each_note"));
        GridBagConstraints gridBagConstraints;

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the label spans the whole row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panel.add(instructionLabel, gridBagConstraints);

        responseLabel.setText(LordeNor.messages.getString("Relative_response_time_in_milliseconds"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panel.add(responseLabel, gridBagConstraints);

        responseField.setColumns(12);
        responseField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 5, 20, 0);
        panel.add(responseField, gridBagConstraints);

        averageLabel.setText(LordeNor.messages.getString("Average_of_last_10"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panel.add(averageLabel, gridBagConstraints);

        averageField.setColumns(12);
        averageField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panel.add(averageField, gridBagConstraints);

        okButton.setText(LordeNor.messages.getString("OK"));
        okButton.addActionListener(new CloseListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The large gridy puts the button below every other row.
        gridBagConstraints.gridy = 100;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        panel.add(okButton, gridBagConstraints);

        getContentPane().add(panel, new GridBagConstraints());

        pack();
        AppUtil.placeWindow(this, null, parent.getBounds());

        // Each tick flips the note, so it sounds for half a second and rests for half a second,
        // giving one new note per second.
        timer = new Timer(500, new NoteTimerListener(this));

        try {
            noteOnMessage = new ShortMessage();
            // Note 69 at velocity 100; this setMessage overload uses channel 0.
            noteOnMessage.setMessage(ShortMessage.NOTE_ON, 69, 100);
            noteOffMessage = new ShortMessage();
            noteOffMessage.setMessage(ShortMessage.NOTE_OFF, 69, 0);
        } catch (Exception e) {
            // messages stay unset if they cannot be built
        }

    }

    /**
     * Clears the readings and history, sends reset messages to the receiver, sounds the first note
     * and starts the timer. With noteOn false, the first tick stops that note.
     */
    public final void start(Receiver receiver) {
        this.receiver = receiver;
        responseField.setText("");
        averageField.setText("");
        pressedKeys = new TreeSet( );
        pendingResponse = false;
        sum = 0;
        Arrays.fill(history, 0);
        count = 0;
        index = 0;
        SequenceConductor.sendResetMessages(this.receiver);
        // A timestamp of -1 asks the receiver to act at once.
        this.receiver.send(noteOnMessage, -1);
        noteOnTime = System.currentTimeMillis();
        answered = false;
        noteOn = false;
        timer.start();
    }

    /**
     * Returns false for ignored events: auto-repeat presses of a held key and any event type other
     * than press or release. Presses use the event's own timestamp.
     */
    public final boolean onKeyEvent(KeyEvent evt) {
        if (evt.getID() == KeyEvent.KEY_PRESSED) {
            KeyBinding b = new KeyBinding(evt);
            if (pressedKeys.contains(b)) {
                return false;
            }
            pressedKeys.add(b);
            return handlePress(evt.getWhen());
        } else if (evt.getID() == KeyEvent.KEY_RELEASED) {
            pressedKeys.remove(new KeyBinding(evt));
            return true;
        }
        return false;
    }

    /**
     * Reacts only to note-on messages with non-zero velocity, because velocity 0 acts as note-off
     * by MIDI convention. buf must hold at least three bytes, and the clock is read on arrival
     * because the bytes carry no time.
     */
    public final boolean onMidiMessage(byte[] buf) {
        if ((buf[0] & 240) != ShortMessage.NOTE_ON) {
            return false;
        }
        if (buf[2] == 0) {
            return false;
        }
        return handlePress(System.currentTimeMillis());
    }
    /**
     * Example with a note starting at 0: a press at 120 records 120 unless this note already has a
     * reading. A press at 950 is deferred, and when the next note starts at 1000 it records -50.
     */
    private boolean handlePress(long when) {
        long delta = when - noteOnTime;
        if (delta >= 600) {
            pendingResponse = true;
            responseTime = when;
        } else {
            if (answered) {
                return true;
            }
            return recordTime(delta);
        }
        return true;
    }
    /**
     * Example: after offsets 100, 120 and 140, sum is 360 and count is 3, so the average is 120,
     * and integer division drops any fraction. From the eleventh reading on, the oldest slot is
     * overwritten and its value is taken off sum.
     */
    final boolean recordTime(long delta) {
        responseField.setText(String.valueOf(delta));
        sum -= history[index];
        sum += delta;
        history[index] = delta;
        if (count < historySize) {
            count++;
        }
        averageField.setText(String.valueOf(sum / count));
        index++;
        if (index == historySize) {
            index = 0;
        }
        return true;
    }
}
