package lordenor;

/**
 * Keeps the line filled from the active voices until asked to stop.
 */
class RenderThread extends Thread {

private boolean stopRequested = false;



public final void requestStop() {
	synchronized (RenderThread.class) { stopRequested = true; }
}

@Override
public void run() {
	int available;
	
	for (;;) {
		// Render audio data.
		synchronized (RenderThread.class) {
			// Checked under the lock so a stop never races a half-written render.
			if (stopRequested) return;
			
			// The buffer may be nearly empty.
			while ((available = Synthesizer.line.available()) > Synthesizer.buffer.length) {
				renderSamples(2048);
			}
			// Fill the rest of the free space of the line.
			renderSamples(available / 2);
		}
		
		// Wake up often enough to avoid underruns.
		try {
			sleep(Synthesizer.sleepMillis);
		} catch (InterruptedException ex) {
		}
	}
}

private static void renderSamples(int newSamples) {
	int i, value, bufferPos = 0, sum = 0;
	Voice voice;
	
	// Create a number of samples (frames), each consisting of this number of sample values
	// (channels). This synthesizer only supports 1 channel (mono).
	while (newSamples-- > 0) {
		// Render all active voices together with their own current positions.
		for (sum = 0, voice = Synthesizer.activeVoices; voice != null; voice = voice.next) {
			value = voice.samples[voice.position++];
			if (voice.playing) {
				// A held voice repeats one period between loopStart and loopEnd.
				if (voice.position == voice.loopEnd) voice.position = voice.loopStart;
			} else if (voice.position == voice.length) {
				// This voice has been completed.
				if (voice.releaseRequested) {
					voice.position = 0;
					voice.releaseRequested = false;
					voice.playing = !voice.looping;
				} else {
					// A finished voice unlinks itself while iteration continues through its next
					// pointer.
					if (voice.previous != null) voice.previous.next = voice.next;
					else                        Synthesizer.activeVoices = voice.next;
					if (voice.next != null) voice.next.previous = voice.previous;
					voice.inactive = true;
				}
			}
			sum += value;
		}
		
		// Write the mono samples (frames). Use little endian.
		i = // Clamp to the 16 bit range.
			(sum > 32767) ? 32767 : (sum < -32768) ? -32768 : sum;
		Synthesizer.buffer[bufferPos++] = (byte) (i);
		Synthesizer.buffer[bufferPos++] = (byte) (i >> 8);
	}
	
	// Ship the new samples to the audio device.
	Synthesizer.line.write(Synthesizer.buffer, 0, bufferPos);
}

} // class.
