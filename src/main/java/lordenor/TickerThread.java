package lordenor;

final class TickerThread extends Thread
{
    private SequenceConductor conductor;

    TickerThread(SequenceConductor conductor)
    {
        super();
        this.conductor = conductor;
    }

    @Override
    public final void run()
    {
        //Drive the conductor pulse
        long last = System.currentTimeMillis();
        long now;
        SequenceConductor conductor = this.conductor;
        // Runs forever; aims at about 10 ms per cycle, skipping the sleep when a pump takes 6 ms
        // or more.
        for (; ; )
        {
            //Pump with a 5ms look-ahead
            conductor.pump(last + 5);

            if ((now = System.currentTimeMillis() - last) < 6)
            {
                try
                {
                    this.sleep(10 - now);
                }
                catch (InterruptedException ignored)
                {
                }
                //Adjust the time callback value based upon the time it took to process the current tick
                last = System.currentTimeMillis();
            }
            else
            {
                // On slow cycles the base time advances by the measured time, so no period is
                // lost.
                last += now;
            }
        }
    }
}
