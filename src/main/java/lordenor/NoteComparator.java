/*
 * Orders NoteEvent objects by pitch, then channel, then order, all ascending; notes equal in all
 * three compare as equal.
 */
package lordenor;

import java.util.Comparator;

final class NoteComparator
implements Comparator
{
    public final int compare(
        Object fobj,
        Object sobj)
    {
        NoteEvent first = (NoteEvent) fobj;
        NoteEvent second = (NoteEvent) sobj;

        int lead;
        if ( (lead = first.pitch - second.pitch) != 0)
            return lead;

        if ( (lead = first.channel - second.channel) != 0)
            return lead;

        return first.order - second.order;
    }
}
