/*
 * Reusable record in which set fills name, index and enabled but leaves rank untouched.
 */
package lordenor;

final class MutableEntry
{
    String name;
    int index;
    int rank;
    boolean enabled;
    
    public final void set(
        String label,
        int item,
        boolean flag)
    {
        name = label;
        index = item;
        enabled = flag;
    }
}
