package lordenor;

/**
 * Short MIDI message packed into a single int
 */
final class PackedMessage
{

  /**
   * Constructor
   *
   * @param status MIDI status code
   * @param data1 first data byte
   * @param data2 second data byte
   */
  public PackedMessage(int status,
                         int data1,
                         int data2)
  {
    // Status lands in bits 16 and up, data1 in bits 8 to 15, data2 in the low byte; data bytes
    // above 255 would spill into the next field.
    this.packed = ((status << 16) + (data1 << 8) + (data2));
  }

  /**
   * Packed message
   */
  int packed;
}
