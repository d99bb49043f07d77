/*
 * Sortable note record ordered by NoteKeyComparator; copyEndFrom takes endTime from a NoteEvent,
 * while the other fields are set directly.
 */
package lordenor;

import java.util.Comparator;

//===============================================================
//NoteKey: sortable note record
//===============================================================

public final class NoteKey
{
    /**
     * One comparator instance is shared by every sort that uses it.
     */
    static Comparator comparator = new NoteKeyComparator();
    
    byte channel;
    byte velocity;
    boolean sustained;
    int pitch;
    int pitchOrder;
    int startTime;
    int endTime;
    int sequence;
    
    public final void copyEndFrom(
        NoteEvent parent)
    { endTime = parent.endTime; }
}
