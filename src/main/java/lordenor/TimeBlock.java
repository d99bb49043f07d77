/*
 * Holds up to 1000 time/value pairs in one array, each time at an even slot with its value right
 * after it, and links to a following block.
 */
package lordenor;

/**
 * Block of time map contents as interleaved time/value longs.
 */
final class TimeBlock {
	long[] values = new long[2000];
	TimeBlock next;
	int index;

	public TimeBlock(int longCount) {
		this.values[1] = this.values[0] = 0L;
		this.index = 0;
		this.next = null;
	}

	public final long timeAt(int index) {
		return this.values[index];
	}

	public final long valueAt(int index) {
		return this.values[index + 1];
	}

	public final boolean advance() {
		// Moves to the next pair and reports whether it fits; index 1998 becomes 2000, giving
		// false.
		return (this.index += 2) < this.values.length;
	}

	public final int nextIndex(int reference) {
		// Returns 0 past the last pair, which tells the caller to step to the next block.
		return reference + 2 >= this.values.length ? 0 : reference + 2;
	}

	public final void put(long timestamp, long offset) {
		this.values[this.index] = timestamp;
		this.values[this.index + 1] = offset;
	}
}
