/*
 * Modal dialog that captures one key or MIDI control for an assignment. setKeyType must be called
 * before each showing, since it records the expected type, resets done and sets the prompt.
 * Computer key events then arrive through handleKeyEvent and MIDI bytes through handleMidiMessage.
 * Whichever handler accepts the input stores key or midiNote, sets done and hides the dialog. The
 * cancel button only hides the dialog, so done still false tells the caller that nothing was
 * captured.
 */
package lordenor;

import static lordenor.AppUtil.localize;
import static lordenor.AppUtil.placeWindow;
import static lordenor.LordeNor.messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.sound.midi.ShortMessage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public final class KeyCaptureDialog extends JDialog{
  private JLabel promptLabel = new JLabel();
  private JButton cancelButton = new JButton();

  /**
   * Decides which of the two handlers accepts input; the other ignores it.
   */
  private int keyType;

  /**
   * True only after a capture; stays false on cancel or close.
   */
  public boolean done;

  public KeyBinding key;
  /**
   * Zero for computer keys; for MIDI input it holds the note or controller number and key is null.
   */
  int midiNote;

  public KeyCaptureDialog(final ConductOptionsDialog owner){
    super(owner, true);
    this.getContentPane().setLayout(new GridBagLayout());
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setTitle(messages.getString("LordeNor_-_Press_the_desired_key"));
    promptLabel.setText(messages.getString("Press_the_desired_computer_key"));
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(20, 20, 20, 20);
    this.getContentPane().add(promptLabel, gridBagConstraints1);
    cancelButton.setText(messages.getString("Cancel"));
    cancelButton.setFocusable(false);
    cancelButton.addActionListener(new CancelListener(this));
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 2;
    gridBagConstraints2.insets = new Insets(20, 20, 20, 20);
    this.getContentPane().add(cancelButton, gridBagConstraints2);
    this.pack();
    this.pack();
    placeWindow(this, null, owner.getBounds());
  }

  /*
  * Sets the expected type for the next key to capture.
  * @param type The type
  */
  public final void setKeyType(final int type){
    // Clearing done here keeps a capture from an earlier showing from counting again.
    keyType = type;
    done = false;
    if(Assignments.isComputerKeyType(keyType))
      promptLabel.setText(localize("Press_the_desired_computer_key"));
	else if(Assignments.isMidiKeyType(keyType))
      promptLabel.setText(localize("Press_the_desired_MIDI_key"));
    else if(Assignments.isMidiSwitchType(keyType))
      promptLabel.setText(localize("Press_the_desired_MIDI_switch_or_pedal"));
    else
      promptLabel.setText(localize("Press_the_desired_key"));

  }

  /*
  * Key event handler. Reacts to the event being a valid key type.
  */
  public final boolean handleKeyEvent(final KeyEvent e){
    // For MIDI types this returns false, so the key event is not consumed.
    if(Assignments.isComputerKeyType(keyType)){
      done = true;
      key = new KeyBinding(e);
      midiNote = 0;
      setVisible(false);
      return true;
    }
    return false;
  }

  /*
   * MIDI event handler. Reacts to the event being a valid MIDI in-device button.
   */
  public final void handleMidiMessage(final byte[] buffer){
    // Masks off the channel nibble so every channel matches, e.g. 0x93 becomes 0x90 (NOTE_ON).
    int status = buffer[0] & 0xF0;
    if(Assignments.isMidiKeyType(keyType)){
      // A NOTE_ON with velocity zero counts as a release, so capture happens on key up; e.g. bytes
      // 0x90, 60, 0 give midiNote 60.
      if(status == ShortMessage.NOTE_OFF || status == ShortMessage.NOTE_ON && buffer[2] == 0){  //just like key up
        done = true;
        key = null;
        midiNote = buffer[1];
        setVisible(false);
      }
    }
    else if(Assignments.isMidiSwitchType(keyType)){
      if(status != ShortMessage.CONTROL_CHANGE)
        return;
      // Only controller numbers 64 to 68 are accepted, e.g. 0xB0, 64, 127 gives midiNote 64; any
      // other controller leaves the dialog open.
      if(buffer[1] >= 64 && buffer[1] < 69){
        done = true;
        key = null;
        midiNote = buffer[1];
        setVisible(false);
      }
    }
  }

}
