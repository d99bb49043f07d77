package lordenor;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

/**
 * Line-in test thread of the general options dialog. It reads the switch at the audio line-in
 * the way LevelDetectorThread does (8-bit mono, hysteresis of plus and minus the threshold) and,
 * instead of conducting, counts the changes and hits and reports them through the dialog's
 * updateTask.
 */
final class ConductWorker extends Thread
{
    private GeneralOptionsDialog dialog;
    private TargetDataLine line;
    private volatile boolean running = true;
    /**
     * A single read never exceeds 1000 bytes. A longer backlog is drained in chunks of this size.
     */
    private byte[] buffer = new byte[1000];
    private float rate;
    private int threshold;
    /**
     * Samples of the current hit so far; 0 between hits.
     */
    private int hitLength;
    private int shortestHit;

    /**
     * Level state as LevelDetectorThread reads it: true after the signal rose to +threshold, false
     * after it fell to -threshold. It starts, as there, in the state of the switch released.
     */
    boolean lineInReady;
    /**
     * Number of hysteresis transitions, in either direction.
     */
    int changeCount;
    /**
     * A hit is a run of samples at or beyond the threshold in either direction.
     */
    int hitCount;
    /**
     * Peak levels on the 0..127 scale of the threshold: of the hits, and of all samples that
     * stayed below the threshold.
     */
    int maxHit;
    int noise;
    /**
     * Advice shown beside the readouts; empty when there is none.
     */
    String hitAdvice = "";
    String maxHitAdvice = "";
    String noiseAdvice = "";

    public ConductWorker(GeneralOptionsDialog dialog) throws Exception
    {
        super();

        this.dialog = dialog;
        // Kept as a copy so that readLevels can notice when the dialog's value changes.
        threshold = dialog.thresholdValue;
        lineInReady = !dialog.lineInPositiveCheckBox.isSelected();

        //Open the audio line with the mixer chosen in the dialog
        if (dialog.lineMixer == null)
            throw new Exception(AppUtil.localize("No_valid_mixer_chosen"));
        // The cast fails unless the field holds a Float. rate is also the line's buffer size in
        // bytes, which is one second of 8-bit mono.
        rate = (Float)dialog.samplingRateField.getValue();
        //Input a low quality (minimum resources) 8-bit mono stream
        AudioFormat format = new AudioFormat(rate, 8, 1, true, false);
        DataLine.Info dataInfo = new DataLine.Info(TargetDataLine.class, format, (int)rate);
        line = (TargetDataLine)dialog.lineMixer.getLine(dataInfo);
        line.open(format);
        line.start();
    }

    @Override
    public final void run()
    {
        try
        {
            // running is volatile because shutdown clears it from another thread. The loop ends
            // after the read in progress.
            while (running)
            {
                //Block for 1 byte
                readLevels(1);
                //Read as many bytes as available without blocking
                int avail = line.available();
                // Example: with 2500 bytes available, the reads are 1000, 1000 and then 500. With
                // 0 available, readLevels(0) reads nothing and only checks the threshold.
                while (avail > buffer.length)
                {
                    avail -= buffer.length;
                    readLevels(buffer.length);
                }
                readLevels(avail);
            }
        }
        catch (Exception e)
        {
            // A line lost while still running is reported; after shutdown nothing is left to do.
            if (running)
                SwingUtilities.invokeLater(dialog.closeTask);
        }
    }

    /**
     * Stops reading and releases the line, so a new worker can open it at once.
     */
    public final void shutdown()
    {
        // Cleared first, so an exception that the blocked read raises once the line closes is not
        // reported as a lost line.
        running = false;
        line.stop();
        line.close();
    }

    private void readLevels(int len)
    {
        // A changed threshold (spinner) starts the counting afresh, as the dialog's readouts do.
        if (dialog.thresholdValue != threshold)
        {
            threshold = dialog.thresholdValue;
            lineInReady = !dialog.lineInPositiveCheckBox.isSelected();
            changeCount = hitCount = maxHit = noise = hitLength = shortestHit = 0;
            hitAdvice = maxHitAdvice = noiseAdvice = "";
            SwingUtilities.invokeLater(dialog.resetTask);
        }
        boolean changed = false;
        // Blocks until len bytes are read. With len 0 it returns at once.
        line.read(buffer, 0, len);
        for (int i = 0; i < len; i++)
        {
            int level = Math.abs(buffer[i]);
            if (level >= threshold)
            {
                // Post-increment: the first sample of a run sees 0 and counts the hit.
                if (hitLength++ == 0)
                    hitCount++;
                if (level > maxHit)
                    maxHit = level;
            }
            else
            {
                if (hitLength > 0)
                {
                    // shortestHit 0 means that no hit has ended yet.
                    if (shortestHit == 0 || hitLength < shortestHit)
                        shortestHit = hitLength;
                    hitLength = 0;
                    // A hit is reported when it ends. A rise in maxHit alone does not trigger an
                    // update.
                    changed = true;
                }
                if (level > noise)
                {
                    noise = level;
                    changed = true;
                }
            }
            // Hysteresis: the level must go from +threshold to -threshold before the next change.
            if (lineInReady ? buffer[i] <= -threshold : buffer[i] >= threshold)
            {
                lineInReady = !lineInReady;
                changeCount++;
                changed = true;
            }
        }
        if (changed)
        {
            advise();
            SwingUtilities.invokeLater(dialog.updateTask);
        }
    }

    /**
     * The suggested threshold lies midway between the noise and the hits; the sampling rate
     * should give each hit more than one sample, but need not give it many.
     */
    private void advise()
    {
        // Integer percentages of 127. Example: threshold 64 gives 50, noise 20 gives 15, maxHit
        // 100 gives 78, so suggested is (15 + 78) / 2 = 46.
        int percent = threshold * 100 / 127;
        int noisePercent = noise * 100 / 127;
        int hitPercent = maxHit * 100 / 127;
        // Kept within 1..99 whatever the measured levels are.
        int suggested = Math.max(1, Math.min(99, (noisePercent + hitPercent) / 2));
        // Noise within 5 points below the threshold, or above it, asks for a higher threshold.
        noiseAdvice = noisePercent >= percent - 5
            ? dialog.increaseThresholdText + dialog.toSeparator + suggested + " %" : "";
        // Without a hit, maxHit is still 0, so no threshold advice is drawn from it.
        if (hitCount == 0)
            maxHitAdvice = "";
        else if (hitPercent < percent + 5)
            maxHitAdvice = dialog.reduceThresholdText + dialog.toSeparator + suggested + " %";
        else if (Math.abs(suggested - percent) > 10)
            maxHitAdvice = dialog.changeThresholdText + dialog.toSeparator + suggested + " %";
        else
            maxHitAdvice = "";
        // A hit of one sample suggests doubling the rate, and a shortest hit over 20 samples
        // suggests halving it. Example: rate 8000 gives 16000 or 4000.
        if (shortestHit == 1)
            hitAdvice = dialog.increaseSamplingRateText + dialog.toSeparator + (int)(rate * 2);
        else if (shortestHit > 20)
            hitAdvice = dialog.reduceSamplingRateText + dialog.toSeparator + (int)(rate / 2);
        else
            hitAdvice = "";
    }
}
