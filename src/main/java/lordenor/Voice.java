package lordenor;

/**
 * A precomputed waveform for one key: attack periods, one loop period, then three release periods.
 */
final class Voice {

boolean looping;
int[] samples;
private double frequency = 440;
int length, loopStart, loopEnd;
// While playing, the loop repeats; otherwise the sound runs out.
boolean playing;
boolean releaseRequested;
Voice next;
Voice previous;
int position;
boolean inactive;



public Voice(Synthesizer synth, int key) {
	if (key == 128) {
		// This is a percussive instrument. Just some electronic and unpleasant tone.
		looping = true;
		// One twentieth of a second, 2205 samples at 44100 Hz.
		length = (int) (synth.sampleRate / 20.0F);
		samples = new int[length];
		for (int i = 0; i < length; i++)
			setSample(i, 1200.0 * (1.0 - ((double) i / (double) length))
				* Math.sin((double) i * (4000 - i) / synth.sampleRate));
	} else {
		// This is a tonal instrument.
		looping = false;
		
		// The number of periods before the loop, and of those fading in.
		int attackPeriods = key / 5, fadeInPeriods = attackPeriods / 3;
		if (fadeInPeriods > 5) fadeInPeriods = 5;
		
		// Compute the period of the base frequency.
		double pitch = frequency * Math.pow(2.0, (key - 69) / (double) 12);
		// Truncating to whole samples makes pitch slightly sharp, e.g. 440 Hz gives 100 samples,
		// 441 Hz.
		int basePeriod = (int) (synth.sampleRate / pitch);
		// For key 69, 13 attack periods of 100 give loopStart 1300, loopEnd 1400 and length 1700.
		loopStart = basePeriod * attackPeriods;
		loopEnd = loopStart + basePeriod;
		length = loopEnd + 3 * basePeriod;
		samples = new int[length];
		
		// The amplitude is exponentially falling towards the keyboard's right side, capped
		// for the low keys.
		double amp = 100000.0 * Math.exp(-key * 0.07), startAmp = amp * key / 26.0, level;
		// Low keys would otherwise grow very loud, e.g. key 0 gives 100000, so the level is
		// capped.
		if (amp > 13000.0) {
			amp = 13000.0;
			startAmp = 14000.0;
		}
		
		double angleStep = 2 * Math.PI / basePeriod, fadeInLength = fadeInPeriods * basePeriod;
		for (int i = 0; i < basePeriod; i++) {
			// The base tone (a sinus wave restarting per appropriate frequency period).
			double toneBase = Math.sin(i * angleStep);

			// The attack, gliding from its start amplitude to the loop's amplitude.
			for (int h = 0; h < attackPeriods; h++) {
				int pos = h * basePeriod + i;
				level = startAmp - ((startAmp - amp) * pos / loopStart);
				// Fade in over the first periods.
				if (h < fadeInPeriods) level *= pos / fadeInLength; // 0 -> 1
				setSample(pos, toneBase * level);
			}
			
			// The loop.
			setSample(loopStart + i, amp * toneBase);
			
			// The release: a fade-out from the loop's amplitude to silence.
			for (int l = 0; l < 3; l++) {
				int pos = l * basePeriod + i;
				// Ends at zero over three periods so the release dies out without a click.
				level = amp - amp * pos / (length - loopEnd); // amp -> 0
				setSample(loopEnd + pos, toneBase * level);
			}
		}
	}
}

private void setSample(int i, double x) {
	samples[i] = (int) x;
}

} // class.
