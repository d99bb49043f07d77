/*
 * Orders Task objects entirely by Task.compareWith.
 */
package lordenor;

import java.util.Comparator;

final class BindingComparator
  implements Comparator
{
	public final int compare(Object o1, Object o2) {
		Task first = (Task) o1;
		Task second = (Task) o2;
		return first.compareWith(second);
	}
	

}
