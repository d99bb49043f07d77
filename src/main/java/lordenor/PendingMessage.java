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
   * Channel - target channel for message
   */
  int channel;

  /**
   * Message - prepared Midi message
   */
  MidiMessage message;

  /**
   * Tick - time of message
   */
  int tick;
}
