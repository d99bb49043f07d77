package lordenor;

final class NoteOffTask implements Runnable
{
    private SequenceConductor conductor;

    NoteOffTask(SequenceConductor conductor)
    {
        this.conductor = conductor; //Save the reference to the conductor for which this queue object was created
    }

    public final void run()
    {
        // As with the note-on task, levelTime may be from a later level change.
        conductor.playTo(conductor.downTrigger.type, conductor.downTrigger.value, conductor.levelTime);
    }
}
