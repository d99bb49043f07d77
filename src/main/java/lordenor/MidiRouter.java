/*
 * Keeps the MIDI input and output devices in step with the user's selection and provides a
 * receiver for playback. configure reopens a side only when its selection changed. The *Opened
 * flags record which devices the router opened itself, so only those get closed. The output is
 * either a MIDI device or a MixerDevice driving the built-in synthesizer. openDevices and
 * closeDevices form a separate pair for a given sink and an optional source. Both paths feed input
 * through one shared InputReceiver to the owner's handleMidiInput.
 */
package lordenor;

public final class MidiRouter {

/**
 * The selections last passed to configure, compared with matches() to decide whether a side must
 * be rebuilt.
 */
private DeviceEntry inputSelection, outputSelection;
private javax.sound.midi.MidiDevice.Info inputInfo, outputInfo;
/**
 * Set only while the output should be the synthesizer on this mixer; configure compares its
 * presence with preferMixer to detect a switch between mixer and MIDI output.
 */
private javax.sound.sampled.Mixer.Info mixerInfo;

private javax.sound.midi.MidiDevice inputDevice = null;
/**
 * True only when configure opened inputDevice itself, so a device already open elsewhere is left
 * open.
 */
private boolean inputOpened = false;

private javax.sound.midi.MidiDevice outputDevice = null;
private boolean outputOpened = false;

private javax.sound.midi.MidiDevice sourceDevice = null;
private boolean sourceOpenedHere = false;

private javax.sound.midi.MidiDevice sinkDevice = null;
private boolean sinkOpenedHere = false;

/**
 * A null value marks the output as not ready; configure nulls it whenever the output is reset or
 * fails.
 */
public static javax.sound.midi.Receiver receiver = null;
private javax.sound.midi.Transmitter transmitter = null;
private javax.sound.midi.Transmitter sourceTransmitter = null;
/**
 * Created once on demand and reused by both openDevices and configure.
 */
private InputReceiver receiverAdapter = null;

LordeNor owner = null;



public MidiRouter(LordeNor owner) {
	this.owner = owner;
}

/**
 * A null inputInfo makes the next configure rebuild the input side.
 */
public final void clearDeviceInfos() {
	inputInfo = null;
	outputInfo = null;
}

/**
 * A null device counts as openable; only an input device held open blocks it.
 */
public final boolean canOpenInput() {
	if (inputDevice != null && inputDevice.isOpen()) return false;
	return true;
}

/**
 * Returns the sink's Receiver, or the Throwable itself after undoing the setup, so callers must
 * test the result's type. sink must be non-null, since isOpen is called on it before any try.
 */
public final Object openDevices(javax.sound.midi.MidiDevice source, javax.sound.midi.MidiDevice sink) {
	sinkDevice = sink;
	// Ownership is recorded before opening, so closeDevices closes the sink only if it was closed
	// when passed in.
	sinkOpenedHere = !sinkDevice.isOpen();
	sourceOpenedHere = false;
	
	javax.sound.midi.Receiver recv = null;

	try {
		// Setup the receiver device.
		if (sinkOpenedHere) sinkDevice.open();
		recv = sinkDevice.getReceiver();
	} catch (Throwable ex) {
		closeDevices();
		return ex;
	}

	// Setup the transmitter device.
	if (source != null) { try {
		sourceDevice = source;
		sourceOpenedHere = !sourceDevice.isOpen();
		if (sourceOpenedHere) sourceDevice.open();
		// The source's events reach the owner through the same adapter as configure's input.
		if (receiverAdapter == null) receiverAdapter = new InputReceiver(this);
		sourceTransmitter = sourceDevice.getTransmitter();
		sourceTransmitter.setReceiver(receiverAdapter);
	} catch (Throwable ex) {
		// The source device is optional. If all else fails, it's okay to omit it.
		if (sourceOpenedHere && sourceDevice.isOpen()) sourceDevice.close();
		// Dropping ownership keeps closeDevices from closing the source again.
		sourceOpenedHere = false;
	}}

	return recv;
}

/**
 * Closes the transmitter and only the devices that openDevices opened itself, then forgets them.
 */
public final void closeDevices() {
	if (sourceTransmitter != null) sourceTransmitter.close();
	if (sourceOpenedHere && sourceDevice.isOpen()) sourceDevice.close();
	if (sinkOpenedHere && sinkDevice.isOpen()) sinkDevice.close();
	
	sourceTransmitter = null;
	// With references and flags reset, a second call closes nothing.
	sinkDevice = sourceDevice = null;
	sinkOpenedHere = sourceOpenedHere = false;
}

// Match (and open or close) the input and output devices to the user selection. Return true
// if at least the output device is now open.
public final boolean configure(DeviceEntry input, boolean preferMixer, DeviceEntry output) {
	// The input device.
	if (inputInfo == null || !inputSelection.matches(input)) {
		// The input branch is entered with inputInfo non-null only if inputSelection was set, so
		// matches() is never called on null.
		if (inputOpened && inputDevice.isOpen()) inputDevice.close();
		inputOpened = false;
		inputDevice = null;
		inputSelection = input;
		// A null selection leaves inputInfo null, which makes the open step below fail and clear
		// the input.
		inputInfo = (inputSelection == null) ? null : inputSelection.getMidiInfo();
	}
	
	// The output device.
	if (outputSelection == null || receiver == null || (preferMixer != (mixerInfo != null))
	|| !outputSelection.matches(output)) {
		// The output is rebuilt when there is no previous selection or receiver, when the
		// preference flipped, or when the selection differs; e.g. preferMixer true with mixerInfo
		// null forces a rebuild.
		if (outputOpened && outputDevice.isOpen()) outputDevice.close();
		outputOpened = false;
		outputDevice = null;
		receiver = null;
		
		outputSelection = output;
		// Only the info matching preferMixer is kept; with a null selection both stay null and
		// opening fails.
		if (preferMixer) {
			mixerInfo = (outputSelection == null) ? null : outputSelection.getMixerInfo();
			outputInfo = null;
		} else {
			outputInfo = (outputSelection == null) ? null : outputSelection.getMidiInfo();
			mixerInfo = null;
		}
	}
	
	// Open the output device and get its receiver.
	try {
		// A device kept from an earlier call is reused; null means it was reset or failed.
		if (outputDevice == null) {
			if (mixerInfo == null) {
				// Each failure throws to the catch, the single path that clears the output.
				if (outputInfo == null) throw new Exception("");
				outputDevice = javax.sound.midi.MidiSystem.getMidiDevice(outputInfo);
			} else
				outputDevice = new MixerDevice(mixerInfo);
			if (outputDevice == null) throw new Exception("");
		}
		if (!outputDevice.isOpen()) {
			outputDevice.open();
			if (!outputDevice.isOpen()) throw new Exception("");
			// A freshly opened device needs a new receiver, so any stale one is dropped.
			outputOpened = true;
			receiver = null;
		}
		// A receiver from an earlier call is reused while the device stayed open.
		if (receiver == null && (receiver = outputDevice.getReceiver()) == null)
			throw new Exception("");
	} catch (Throwable ex) {
		// Closes the device only if this router opened it.
		if (outputOpened && outputDevice.isOpen()) outputDevice.close();
		outputOpened = false;
		receiver = null;
		outputDevice = null;
	}
	
	// Open the input device and get its transmitter.
	try {
		// No selected input counts as a failure, which closes any previous transmitter in the
		// catch.
		if (inputInfo == null) throw new Exception("");
		if (inputDevice == null) {
			inputDevice = javax.sound.midi.MidiSystem.getMidiDevice(inputInfo);
			if (inputDevice == null) throw new Exception("");
		}
		if (!inputDevice.isOpen()) {
			inputDevice.open();
			if (!inputDevice.isOpen()) throw new Exception("");
			// Marks that the router owns this device.
			inputOpened = true;
		}
		// The previous transmitter is closed before a new one is taken, so input is never
		// delivered twice.
		if (transmitter != null) transmitter.close();
		transmitter = inputDevice.getTransmitter();
		if (transmitter == null) throw new Exception("");
		if (receiverAdapter == null) receiverAdapter = new InputReceiver(this);
		transmitter.setReceiver(receiverAdapter);
	} catch (Throwable ex) {
		// Whatever was acquired is released; input failure does not affect the result.
		if (transmitter != null) transmitter.close();
		if (inputOpened && inputDevice != null && inputDevice.isOpen()) inputDevice.close();
		inputOpened = false;
		transmitter = null;
		inputDevice = null;
	}

	// Only the output decides the result: true if a receiver exists, even when the input failed.
	if (receiver != null) return true;
	return false;
}

/**
 * Keeps the transmitter, device references and selections. The next configure therefore reopens
 * the referenced input device, and rebuilds the output because receiver is null.
 */
public final void closeAll() {
	if (inputOpened && inputDevice.isOpen()) inputDevice.close();
	if (outputOpened && outputDevice.isOpen()) outputDevice.close();
	outputOpened = inputOpened = false;
	receiver = null;
}

} // class.
