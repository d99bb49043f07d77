package lordenor;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

/**
 * The saved choice of a MIDI device or of a mixer (audio device). It keeps the identifying strings
 * rather than the Info object, so a choice outlives the device: the Info is looked up anew among
 * the current devices, and a device that is gone gives null.
 */
public final class DeviceEntry
{
	/**
	 * mixer keeps a MIDI entry and a mixer entry with identical strings apart.
	 */
	public DeviceEntry(MidiDevice.Info info)
	{
		mixer = false;
		name = info.getName();
		vendor = info.getVendor();
		description = info.getDescription();
		version = info.getVersion();
	}
	
	public DeviceEntry(Mixer.Info info)
	{
		mixer = true;
		name = info.getName();
		vendor = info.getVendor();
		description = info.getDescription();
		version = info.getVersion();
	}
	
	/**
	 * Same kind of device and same strings; null (no device chosen) matches nothing.
	 */
	public final boolean matches(DeviceEntry other)
	{
		return other != null && mixer == other.mixer && name.equals(other.name)
			&& vendor.equals(other.vendor) && description.equals(other.description)
			&& version.equals(other.version);
	}
	
	/**
	 * The MIDI device's current Info, or null for a mixer or a device that is gone.
	 */
	public final MidiDevice.Info getMidiInfo()
	{
		if(mixer)
			return null;
		// A fresh entry per device reuses matches. When several devices match, the first one in
		// the list is returned.
		for(MidiDevice.Info info : MidiSystem.getMidiDeviceInfo())
			if(matches(new DeviceEntry(info)))
				return info;
		return null;
	}
	
	/**
	 * The mixer's current Info, or null for a MIDI device or a mixer that is gone.
	 */
	public final Mixer.Info getMixerInfo()
	{
		if(!mixer)
			return null;
		for(Mixer.Info info : AudioSystem.getMixerInfo())
			if(matches(new DeviceEntry(info)))
				return info;
		return null;
	}
	
	public final String toString()
	{
		// Only the name, so devices that differ only in vendor, description or version print
		// alike.
		return name;
	}
	
	String name;
	private String vendor;
	private String description;
	private String version;
	private boolean mixer;
}
