package lordenor;

public final class Task
{
	public Task(int index, KeyBinding keybinding, int nomenclature, Assignments parent)
	{
		owner = parent;
		this.index = index;
		key = keybinding;
		priority = nomenclature;
		handle = owner.getAssignment(this.index, key, priority);
	}
	
	public Task(int index, KeyBinding keybinding, int nomenclature, Action a, Assignments parent)
	{
		owner = parent;
		this.index = index;
		key = keybinding;
		priority = nomenclature;
		handle = a;
	}
	
	// Returns 2 if nothing was stored, 0 if unchanged, 1 if the handle was replaced
	public final int refresh()
	{
		Action a;
		if((a = owner.putAssignment(handle, index, key, priority)) == null)
			return 2;
		if(a.sameAs(handle))
			return 0;
		handle = a;
		return 1;
	}
	
	public final void dispose()
	{
		owner.removeAssignment(index, key, priority);
	}
	
	/**
	 * Orders by type first, then by key id and key for computer-key types, otherwise by priority,
	 * and finally by index.
	 */
	public final int compareWith(Task t)
	{
		int i;
		if((i = Assignments.compareTypes(index, t.index)) != 0)
			return i;
		// Keys are only read for computer-key types.
		if(Assignments.isComputerKeyType(index))
		{
			int j;
			if((j = key.getKeyId().compareTo(t.key.getKeyId())) != 0)
				return j;
			if((j = key.compareKeys(t.key)) != 0)
				return j;
		}
		else
		{
			int j;
			// Plain subtraction; priorities far apart can overflow the sign.
			if((j = priority - t.priority) != 0)
				return j;
		}
		return index - t.index;
	}
	
	Assignments owner;
	int index;
	KeyBinding key;
	int priority;
	Action handle;
	int flags;
	int revision;
}
