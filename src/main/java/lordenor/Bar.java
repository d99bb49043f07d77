package lordenor;

/**
 * One section of consecutive bar numbering: from runningBar on (0-based running bar) the bars are
 * numbered from barNumber on (0-based). Lists of sections end in a sentinel whose runningBar is
 * the bar count.
 */
public final class Bar
{
	/**
	 * Stores the arguments as given. The split in FileOptionsDialog passes an empty comment.
	 */
	public Bar(int runningBar, int barNumber, String comment)
	{
		this.runningBar = runningBar;
		this.barNumber = barNumber;
		this.comment = comment;
	}
	
	int runningBar;
	int barNumber;
	String comment;
}
