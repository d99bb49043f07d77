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
        long elapsed;
        // Runs forever; aims at about 10 ms per cycle, skipping the sleep when a pump takes 6 ms
        // or more.
        for (; ; )
        {
            //Pump with a 5ms look-ahead
            conductor.pump(last + 5);

            elapsed = System.currentTimeMillis() - last;
            if (elapsed < 6)
            {
                try
                {
                    this.sleep(10 - elapsed);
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
                last += elapsed;
            }
        }
    }
}
