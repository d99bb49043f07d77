/*
 * Captures 8-bit mono audio from the configured mixer and turns level crossings into conductor
 * triggers. The constructor opens and starts the line. run() then loops: it reads the audio, and
 * readLevels switches between above and below states, using +threshold and -threshold as the two
 * switch points. On each switch, readLevels stores the time in conductor.levelTime and queues
 * onNoteOn or onNoteOff on the Swing event thread. stopCapture clears the loop flag and closes the
 * line.
 */
package lordenor;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

final class LevelDetectorThread extends Thread
{
    private TargetDataLine line;
    private volatile boolean running = true;
    private byte[] buffer = new byte[1000];
    private boolean above;
    /**
     * Scales the percent setting to signed 8-bit sample units, for example 50% gives 50*127/100 =
     * 63.
     */
    private int threshold = SequenceConductor.settings.thresholdPercent * 127 / 100;
    private SequenceConductor conductor;

    public LevelDetectorThread(SequenceConductor conductor) throws Exception
    {
        super();

        this.conductor = conductor;

        //The initial level state depends on the trigger polarity
        above = !SequenceConductor.settings.lineInPositive;

        //Open the audio line with the selected mixer
        Mixer mixer;
        Mixer.Info mixerInfo;
        // Each lookup must succeed; otherwise the exception below is thrown.
        if (SequenceConductor.settings.lineInDevice != null &&
                (mixerInfo = SequenceConductor.settings.lineInDevice.getMixerInfo()) != null &&
                (mixer = AudioSystem.getMixer(mixerInfo)) != null)
        {
            //Input a low quality (minimum resources) 8-bit mono stream
            AudioFormat format = new AudioFormat(SequenceConductor.settings.samplingRate, 8, 1, true, false);
            // The buffer size hint is samplingRate bytes, which is about one second of 8-bit mono
            // audio.
            DataLine.Info dataInfo = new DataLine.Info(
                    TargetDataLine.class, format, (int)SequenceConductor.settings.samplingRate);
            line = (TargetDataLine)mixer.getLine(dataInfo);
            line.open(format);
            line.start();
        }
        else
        {
            throw new Exception(AppUtil.localize("No_valid_mixer_chosen"));
        }
    }

    @Override
    public final void run()
    {
        //Main audio capture loop
        try
        {
            while (running)
            {
                //Block for 1 byte
                readLevels(1);
                //Read as many bytes as available without blocking
                int avail = line.available();
                // Drains the backlog in buffer-sized chunks so no read exceeds the buffer; for
                // example, 2500 available bytes become reads of 1000, 1000 and 500.
                while (avail > buffer.length)
                {
                    avail -= buffer.length;
                    readLevels(buffer.length);
                }
                readLevels(avail);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public final void stopCapture()
    {
        running = false;
        line.stop();
        line.close();
    }

    private void readLevels(int len)
    {
        int i;
        line.read(buffer, 0, len);
        for (i = 0; i < len; i++)
        {
            // Only a crossing of the opposite switch point flips the state, so samples between
            // -threshold and +threshold never cause a trigger.
            if (above)
            {
                //Wait until the audio drops below the threshold
                if (buffer[i] <= -threshold)
                {
                    above = false;
                    if (conductor.downTrigger != null)
                    {
                        conductor.levelTime = System.currentTimeMillis();
                        SwingUtilities.invokeLater(conductor.onNoteOff);
                    }
                }
            }
            else if (buffer[i] >= threshold)
            {
                //Wait until the audio is above the threshold
                above = true;
                if (conductor.upTrigger != null)
                {
                    conductor.levelTime = System.currentTimeMillis();
                    SwingUtilities.invokeLater(conductor.onNoteOn);
                }
            }
        }
    }
}
