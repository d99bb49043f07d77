/*
 * Pairs a display label with a selected flag; both fields are package-visible and can be changed
 * in place.
 */
package lordenor;

//=======================================================================
//LabeledFlag: a label with a selection flag.
//=======================================================================

final class LabeledFlag
{
    String label;
    boolean selected;
    
    public LabeledFlag(
        String l,
        boolean flag)
    {
        label = l;
        selected = flag;
    }
}
