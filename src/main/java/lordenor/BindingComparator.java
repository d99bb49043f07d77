package lordenor;

import java.util.Comparator;

final class BindingComparator
  implements Comparator
{
	/**
	 * Orders tasks by binding alone, ignoring their actions.
	 */
	public final int compare(Object obj, Object obj1) {
		Task handler2 = (Task) obj;
		Task handler3 = (Task) obj1;
		return handler2.compareWith(handler3);
	}
	

}
