package lordenor;

//===============================================================
//NoteEvent: one note read from the sequence
//===============================================================

public final class NoteEvent
{
    /**
     * Ties in the other keys are broken by this number, so two notes that are otherwise equal keep
     * the order in which they were read.
     */
    int pitch;
    int channel;
    /**
     * Insertion order, the last key NoteComparator sorts by.
     */
    int order;
    int endTime;
}
