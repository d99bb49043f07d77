package lordenor;

/**
 * Lightweight reference to index plus pointer in block list of time/value
 * samples.
 */
final class BlockCursor {
	int index;
	private TimeBlock block;
	private int offset;
	final TimeMap owner;

	public BlockCursor(TimeMap owner) {
		this.owner = owner;
		this.index = 0;
		this.block = owner.head;
		this.offset = 0;
	}

	public BlockCursor(TimeMap owner, int index) {
		this.owner = owner;
		this.index = index;
		// Only index is taken from the argument. The position is always the pair before the tail's
		// current one, so this matches index pointCount - 2 only.
		if (owner.tail.index == 0) {
			// the point before the tail's first one is the last of the previous block
			this.block = owner.head;
			// Needs a block before the tail, which holds when tail.index is 0 and at least two
			// points exist.
			while (this.block.next != owner.tail)
				this.block = this.block.next;
			this.offset = this.block.values.length - 2;
		} else {
			this.block = owner.tail;
			this.offset = owner.tail.index - 2;
		}
	}

	public final void copyFrom(BlockCursor source) {
		this.index = source.index;
		this.block = source.block;
		this.offset = source.offset;
	}

	public final boolean next() {
		// Past the last point, index still grows but the position stays.
		if (++this.index >= this.owner.pointCount)
			return false;
		this.offset = this.block.nextIndex(this.offset);
		if (this.offset == 0)
			this.block = this.block.next;
		return true;
	}

	public final long time() {
		return this.block.timeAt(this.offset);
	}

	public final long value() {
		return this.block.valueAt(this.offset);
	}
}
