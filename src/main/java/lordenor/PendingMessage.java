package lordenor;

import javax.sound.midi.MidiMessage;

/**
 * Scheduled MIDI message
 */
final class PendingMessage
{

  /**
   * Constructor
   */
  PendingMessage()
  {
  }

  /**
   * Key - the key the message was stored under
   */
  int key;

  /**
   * Message - prepared Midi message
   */
  MidiMessage message;

  /**
   * Order - play order of the message
   */
  int order;
}
