// Stand-in for the MIDI devices this machine lacks: registers "LordeNor stand-in MIDI Out" and
// "LordeNor stand-in MIDI In" with javax.sound.midi (through META-INF/services), for tests and runs
// without MIDI hardware. Not part of the program; built with the tests, it is on the class
// path of the tests and of the start command in README.md.
package stubs;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public final class StandInMidiProvider extends MidiDeviceProvider {

	/** MidiDevice.Info has only a protected constructor. */
	static final class Info extends MidiDevice.Info {
		Info(String name, String description) {
			super(name, "stubs", description, "1.0");
		}
	}

	// One instance per device, like a hardware port.
	private static final MidiDevice[] DEVICES = { StandInMidiOut.DEVICE, StandInMidiIn.DEVICE };

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { StandInMidiOut.DEVICE.getDeviceInfo(), StandInMidiIn.DEVICE.getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info info) {
		for (MidiDevice device : DEVICES)
			if (device.getDeviceInfo().equals(info)) return device;
		throw new IllegalArgumentException("not a stand-in MIDI device: " + info);
	}
}
