package lordenor;

import java.util.Comparator;

final class HandlerOrderComparator
  implements Comparator
{
	/**
	 * Orders tasks by action type, then for type 0 by larger value first, then by binding order.
	 */
	public final int compare(Object obj, Object obj1) {
		Task handler2 = (Task) obj;
		Task handler3 = (Task) obj1;
		Task handler0 = handler2;
		Action action2 = handler2.action;
		Action action3 = handler3.action;
		int order = action2.type - action3.type;
		if (order == 0 && 
			  Assignments.isComputerKeyPressed(action2.type)) 
		{
			order = action3.value - action2.value;
	  }
		if (order == 0)
			return handler0.compareWith(handler3);
		else
			return order;
	}
	

	
}
