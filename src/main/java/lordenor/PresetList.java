/*
 * Keeps a list of named presets from the global settings, sorted ignoring case, plus a working set
 * of assignments and the settings' default assignments. Methods pick a target by index: -2 is the
 * working set, -1 is the default, and any other index is a list entry. Changes stay local until
 * save writes the list and the default back into the settings.
 */
package lordenor;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;

public class PresetList
{
	public PresetList(Assignments a, String name)
	{
		patch = a;
		this.name = name;
		MidiConfig opts = LordeNor.settings;
		defaultPatch = opts.assignments;
		entries = new Vector();
		
		// Inserting one at a time sorts the list and drops any later name that matches an earlier
		// one ignoring case.
		for(int i = 0; i < opts.presetNames.length; i++)
			insertIfAbsent(i);
	}
	
	private boolean insertIfAbsent(int i)
	{
		MidiConfig opts = LordeNor.settings;
		String name = opts.presetNames[i].toUpperCase();
		int pos;
		// The scan stops at the first entry that sorts above the name, which keeps the list
		// ordered, and an equal name means the preset is already present.
		for(pos = 0; pos < entries.size(); pos++)
		{
			int order;
			if((order = name.compareTo(((PresetEntry)entries.get(pos)).name.toUpperCase())) == 0)
				return false;
			if(order < 0)
				break;
		}
		entries.add(pos, new PresetEntry(this, opts.presetNames[i], opts.presets[i]));
		return true;
	}
	
	public final int size()
	{
		return entries.size();
	}
	
	public final String nameAt(int i)
	{
		return ((PresetEntry)entries.get(i)).name;
	}
	
	public final boolean isNameFree(String name)
	{
		String target = name.toUpperCase();
		for(Iterator i = entries.iterator(); i.hasNext();)
		{
			PresetEntry entry = (PresetEntry)i.next();
			if(target.equals(entry.name.toUpperCase()))
				return false;
		}
		return true;
	}
	
	public final void edit(JDialog parent, int i)
	{
		ConductOptionsDialog dialog;
		if(i == -2)
			dialog = new ConductOptionsDialog(parent, patch, i, name);
		else if(i == -1)
			dialog = new ConductOptionsDialog(parent, defaultPatch, i, "");
		else
			dialog = new ConductOptionsDialog(parent, ((PresetEntry)entries.get(i)).patch, i, ((PresetEntry)entries.get(i)).name);
		dialog.setVisible(true);
		// The dialog size is saved whether or not the edit was confirmed.
		LordeNor.settings.conductDialogSize = dialog.getSize();
		if(dialog.confirmed)
		{
			if(i == -2)
				patch = dialog.assignments;
			else if(i == -1)
				defaultPatch = dialog.assignments;
			else
				((PresetEntry)entries.get(i)).patch = dialog.assignments;
		}
	}
	
	public final int add(String name, int source)
	{
		// Returns -1 for an empty or duplicate name, otherwise the sorted position of a new entry
		// that copies the source's assignments.
		if(name.length() == 0)
			return -1;
		String upper = name.toUpperCase();
		int pos;
		for(pos = 0; pos < entries.size(); pos++)
		{
			int order;
			if((order = upper.compareTo(((PresetEntry)entries.get(pos)).name.toUpperCase())) == 0)
				return -1;
			if(order < 0)
				break;
		}
		Assignments a;
		if(source == -2)
			a = patch;
		else if(source == -1)
			a = defaultPatch;
		else
			a = ((PresetEntry)entries.get(source)).patch;
		entries.add(pos, new PresetEntry(this, name, a.copy()));
		return pos;
	}
	
	public final void remove(int i)
	{
		entries.remove(i);
	}
	
	public final void revert(int i)
	{
		// Any negative index, not only -1, reverts to the default assignments.
		if(i < 0)
			patch = defaultPatch.copy();
		else
			patch = ((PresetEntry)entries.get(i)).patch.copy();
	}
	
	public final void save()
	{
		LordeNor.settings.presets = new Assignments[entries.size()];
		LordeNor.settings.presetNames = new String[entries.size()];
		for(int i = 0; i < LordeNor.settings.presets.length; i++)
		{
			LordeNor.settings.presets[i] = ((PresetEntry)entries.get(i)).patch;
			LordeNor.settings.presetNames[i] = ((PresetEntry)entries.get(i)).name;
		}
		LordeNor.settings.assignments = defaultPatch;
	}
	
	private Vector entries;
	private String name;
	Assignments patch;
	private Assignments defaultPatch;
}
