// Stand-in for the audio device this machine lacks: registers the mixer "LordeNor stand-in audio"
// (see StandInMixer) with javax.sound.sampled (through META-INF/services), for tests and runs
// without a sound card. Not part of the program; built with the tests, it is on the class
// path of the tests and of the start command in README.md.
package stubs;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider {

	/** Mixer.Info has only a protected constructor. */
	static final class Info extends Mixer.Info {
		Info(String name, String description) {
			super(name, "stubs", description, "1.0");
		}
	}

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { StandInMixer.MIXER.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (StandInMixer.MIXER.getMixerInfo().equals(info)) return StandInMixer.MIXER;
		throw new IllegalArgumentException("not the stand-in mixer: " + info);
	}
}
