package lordenor;

public final class Task
{
	public Task(int type, KeyBinding binding, int midiNote, Assignments parent)
	{
		owner = parent;
		this.type = type;
		key = binding;
		note = midiNote;
		action = owner.getAssignment(this.type, key, note);
	}
	
	public Task(int type, KeyBinding binding, int midiNote, Action a, Assignments parent)
	{
		owner = parent;
		this.type = type;
		key = binding;
		note = midiNote;
		action = a;
	}
	
	// Returns 2 if nothing was stored, 0 if unchanged, 1 if the action was replaced
	public final int refresh()
	{
		Action previous;
		if((previous = owner.putAssignment(action, type, key, note)) == null)
			return 2;
		if(previous.sameAs(action))
			return 0;
		action = previous;
		return 1;
	}
	
	public final void dispose()
	{
		owner.removeAssignment(type, key, note);
	}
	
	/**
	 * Orders by type first, then by key id and key for computer-key types, otherwise by note,
	 * and finally by type.
	 */
	public final int compareWith(Task t)
	{
		int i;
		if((i = Assignments.compareTypes(type, t.type)) != 0)
			return i;
		// Keys are only read for computer-key types.
		if(Assignments.isComputerKeyType(type))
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
			// Plain subtraction; notes far apart can overflow the sign.
			if((j = note - t.note) != 0)
				return j;
		}
		return type - t.type;
	}
	
	Assignments owner;
	int type;
	KeyBinding key;
	int note;
	Action action;
	int effectRow;
	int assignedRow;
}
