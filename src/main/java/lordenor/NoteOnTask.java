package lordenor;

final class NoteOnTask implements Runnable
{
    private SequenceConductor conductor;

    NoteOnTask(SequenceConductor conductor)
    {
        this.conductor = conductor; //Save the reference to the conductor for which this queue object was created
    }

    public final void run()
    {
        // levelTime is read on the Swing thread and may already have been overwritten by a newer
        // level change.
        conductor.playTo(conductor.upTrigger.type, conductor.upTrigger.value, conductor.levelTime);
    }
}
