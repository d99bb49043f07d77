/*
 * Sorts NoteKey records by channel, start time, pitchOrder and pitch, all ascending; when either
 * key is sustained, the later endTime comes first; velocity and then sequence break the remaining
 * ties.
 */
package lordenor;

import java.util.Comparator;

final class NoteKeyComparator
implements Comparator
{
    public final int compare(
        Object fkey,
        Object skey)
    {
        NoteKey firstKey = (NoteKey) fkey;
        NoteKey secondKey = (NoteKey) skey;
        int lead;
        
        if ( (lead = firstKey.channel - secondKey.channel) != 0 )
            return lead;

        if ( (lead = firstKey.startTime - secondKey.startTime) != 0 )
            return lead;
        
        if ( (lead = firstKey.pitchOrder - secondKey.pitchOrder) != 0 )
            return lead;

        if ( (lead = firstKey.pitch - secondKey.pitch) != 0 )
            return lead;
        
        if ( firstKey.sustained || secondKey.sustained )
        {
            // Later end time sorts first:
            if ( (lead = secondKey.endTime - firstKey.endTime) != 0 )
                return lead;
            
            // When both keys end at Integer.MAX_VALUE, the comparison clears sustained on both, so
            // sorting changes the records themselves.
            if ( firstKey.endTime == Integer.MAX_VALUE )
                secondKey.sustained = firstKey.sustained = false;
        }
        
        if ( (lead = firstKey.velocity - secondKey.velocity) != 0 )
            return lead;
        
        return firstKey.sequence - secondKey.sequence;
    }
}
