package lordenor;

/**
 * A single shared mono 16-bit synthesizer; index 128 holds the percussion voice for channel 10, 0
 * to 127 the tonal keys.
 */
final class Synthesizer implements javax.sound.midi.Receiver {

private static Synthesizer instance = new Synthesizer();
private static Voice[] voices;
private static int[] noteCounts; // the number of pressed keys for a voice
static float sampleRate;
private static javax.sound.sampled.AudioFormat audioFormat;
private static javax.sound.sampled.Mixer.Info activeMixerInfo;

private static javax.sound.sampled.Mixer mixer = null;
static javax.sound.sampled.SourceDataLine line = null;
/**
 * Sleep time and line buffer size together set the latency; the buffer must stay ahead of the
 * sleep interval.
 */
static int sleepMillis = 7;
private static int bufferSize = 2048;

private static RenderThread renderThread = null;
static Voice activeVoices = null;
/**
 * Holds 2048 frames of two bytes each, the most renderSamples writes per call.
 */
static byte[] buffer = new byte[4096]; // enough memory to render at once



private Synthesizer() {
	sampleRate = 44100.0F;
	audioFormat = new javax.sound.sampled.AudioFormat(
		sampleRate,
		/*sample size bits*/16,
		/*channels*/       1,
		/*signed*/         true,
		/*big endian*/     false
	);
	
	noteCounts = new int[129];
	voices = new Voice[129];
	for (int i = 0; i < 129; i++) voices[i] = new Voice(this, i);
}

public static boolean isMixerUsable(javax.sound.sampled.Mixer.Info mi) {
	try {
		javax.sound.sampled.DataLine.Info dataLineInfo = new javax.sound.sampled.DataLine.Info(
			javax.sound.sampled.SourceDataLine.class,
			audioFormat
		);
		
		javax.sound.sampled.Mixer mixer = javax.sound.sampled.AudioSystem.getMixer(mi);
		
		// The mixer in use counts as usable.
		if (mixer.equals(Synthesizer.mixer)) return true;
		
		// Will the mixer work?
		javax.sound.sampled.SourceDataLine line=
			(javax.sound.sampled.SourceDataLine) mixer.getLine(dataLineInfo);
		if (line != null) return true;
	} catch (Exception ex) {
	}
	return false;
}

static javax.sound.sampled.Mixer.Info getActiveMixerInfo() {
	return activeMixerInfo;
}

public static boolean openMixer(javax.sound.sampled.Mixer.Info mi) {
	// Reopening the active mixer is a no-op, so playing notes survive.
	if (mi.equals(activeMixerInfo)) return true;
	
	// Stop playback and mute all notes.
	stopAll();
	// Every voice is silenced and unlinked because the new render thread starts with an empty
	// list.
	for (int i = 0; i < 129; i++) { noteCounts[i] = 0; voices[i].inactive = true; }
	activeVoices = null;
	
	// Open a new mixer.
	javax.sound.sampled.Mixer mixer = null;
	try {
		mixer = javax.sound.sampled.AudioSystem.getMixer(mi);
		line  = (javax.sound.sampled.SourceDataLine) mixer.getLine(
			new javax.sound.sampled.DataLine.Info(javax.sound.sampled.SourceDataLine.class, audioFormat)
		);
	} catch (Exception ex) {
		return false;
	}
	try {
		line.open(audioFormat, bufferSize);
		line.start();
	} catch (Exception ex) {
		line.close();
		line = null;
		return false;
	}
	activeMixerInfo = mi;
	Synthesizer.mixer = mixer;
	
	// Start rendering.
	renderThread = new RenderThread();
	renderThread.setName("Synthie");
	// Just below maximum priority to limit audio underruns.
	renderThread.setPriority(Thread.MAX_PRIORITY - 1);
	renderThread.start();
	
	return true;
}

public static Synthesizer getInstance() {
	return instance;
}

public final void send(javax.sound.midi.MidiMessage message, long timestamp) {
	int i, key;
	
	// Notice messages that affect the playing notes.
	byte[] data = message.getMessage();
	// Adding 256 turns the signed status byte into 128 to 255; 160 and up is not note on or off.
	i = data[0] + 256;
	if (i >= 160) { // not a note on or off?
		// "All Notes Off" (123) silences all keys.
		if ((i & 0xf0) == 0xb0 && data[1] == (byte) 123) {
			for (i = 0; i < 129; i++)
			if (noteCounts[i] > 0) {
				voices[i].playing = voices[i].releaseRequested = false;
				noteCounts[i] = 0;
			}
		}
	} else {
		// Note channel 10 uses key 128 that doesn't fit into a byte.
		        key = ((i & 0x0f) == 9)  ?  128  :  (int) data[1];
		// A negative data byte means the second byte is not a valid key number.
		if (key < 0) return; // not note "on/off" then
		
		// We actually have to turn notes on or off.
		if ((i < 144 || data[2] == 0)) { // note off?
			if (--(noteCounts[key]) <= 0) {
				// An unmatched note off is ignored and the count kept at zero.
				if (noteCounts[key] < 0) { noteCounts[key] = 0; return; }
				
				// The key has been fully let go.
				voices[key].playing = voices[key].releaseRequested = false;
			}
		} else { // key is down
			noteCounts[key]++;
			Voice voice = voices[key];
			// The voice list is shared with the render thread and locked on the same class object.
			synchronized (RenderThread.class) {
				// The voice is not active yet?
				if (voice.inactive) {
					voice.playing = !voice.looping;
					voice.position = 0;
					voice.next = activeVoices;
					voice.previous = null;
					if (activeVoices != null) activeVoices.previous = voice;
					activeVoices = voice;
					voice.inactive = false;
				} else { // already active
					if (voice.looping) { // percussive voice
						// Rewind this sound if it has played a while already.
						if (voice.position > 200) voice.position = 0;
					} else {
						// Play this voice again for the new note.
						voice.playing = false;
						voice.releaseRequested = true;
					}
				}
			}
		}
	}
}

public final void close() {
	stopAll();
}

private static void stopAll() {
	if (renderThread != null) { renderThread.requestStop(); renderThread = null; }
	if (line         != null) { line.stop(); line.close(); line = null;            }
	activeMixerInfo = null;
}

} // class.
