/*
 * Adapts the synthesizer's static audio-mixer state to the MidiDevice interface so MidiRouter can
 * treat it as a MIDI output. Opening selects the mixer, the receiver is the shared Synthesizer
 * instance, and the other queries return null or zero.
 */
package lordenor;

public final class MixerDevice implements javax.sound.midi.MidiDevice {

private javax.sound.sampled.Mixer.Info mixerInfo;



public MixerDevice(javax.sound.sampled.Mixer.Info mixerInfo) {
	this.mixerInfo = mixerInfo;
}

public static boolean isAvailable(javax.sound.sampled.Mixer.Info mi) {
	return Synthesizer.isMixerUsable(mi);
}

//////////////////////////////////////////////////////////////////////////////////////////////

public final void open() {
	Synthesizer.openMixer(mixerInfo);
}

/**
 * Stops the synthesizer whichever mixer it currently uses.
 */
public final void close() {
	Synthesizer.getInstance().close();
}

/**
 * Open means the synthesizer plays through this exact mixer, so opening another MixerDevice makes
 * this one report closed.
 */
public final boolean isOpen() {
	return mixerInfo.equals(Synthesizer.getActiveMixerInfo());
}

public final javax.sound.midi.MidiDevice.Info getDeviceInfo() {
	return null; // not implemented
}

public final javax.sound.midi.Receiver getReceiver() {
	return Synthesizer.getInstance();
}

public final java.util.List getTransmitters() {
	return null; // not implemented
}

public final javax.sound.midi.Transmitter getTransmitter() {
	return null; // not implemented
}

public final java.util.List getReceivers() {
	return null; // not implemented
}

public final long getMicrosecondPosition() {
	return 0; // not implemented
}

public final int getMaxReceivers() {
	return 0; // not implemented
}

public final int getMaxTransmitters() {
	return 0; // not implemented
}

//////////////////////////////////////////////////////////////////////////////////////////////

} // class.
