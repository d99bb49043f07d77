/*
 * Orders tasks by action type ascending, conduct actions of one type by larger value first, and
 * any remaining tie by Task.compareWith; both tasks need a non-null action.
 */
package lordenor;

import java.util.Comparator;

final class HandlerOrderComparator
  implements Comparator
{
	public final int compare(Object o1, Object o2) {
		Task first = (Task) o1;
		Task second = (Task) o2;
		Action firstAction = first.action;
		Action secondAction = second.action;
		int order = firstAction.type - secondAction.type;
		if (order == 0 && 
			  Assignments.isConductAction(firstAction.type)) 
		{
			// Reversed subtraction: values 24 and 72 give 72-24 first, so 72 sorts first.
			order = secondAction.value - firstAction.value;
	  }
		if (order == 0)
			return first.compareWith(second);
		else
			return order;
	}
	

	
}
