package lordenor;

final class InputReceiver implements javax.sound.midi.Receiver {

private MidiRouter router;

InputReceiver(MidiRouter router) {
	this.router = router;
}

/**
 * Messages shorter than two or longer than three bytes, such as sysex or one-byte realtime
 * messages, are dropped.
 */
public final void send(javax.sound.midi.MidiMessage msg, long timestamp) {
	// Pass incoming two and three byte messages to the owner.
	int length = msg.getLength();
	if (length < 2 || length > 3) return;
	// Wall-clock time replaces the device timestamp, which may be -1 or on another clock.
	router.owner.handleMidiInput(msg.getMessage(), System.currentTimeMillis());
}

public final void close() { }

} // class.
