/*
 * Holds one named preset's assignments for a preset list.
 */
package lordenor;

final class PresetEntry
{
	public PresetEntry(PresetList owner, String name, Assignments settings)
	{
		patch = settings;
		this.name = name;
	}
	
	Assignments patch;
	String name;
}
