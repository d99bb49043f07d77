package lordenor;

/**
 * Piecewise linear map of time points to values, stored as interleaved
 * time/value pairs in a chain of blocks. Times are kept non-decreasing.
 */
public final class TimeMap {
	TimeBlock head;
	TimeBlock tail;
	int pointCount;
	private BlockCursor startCursor;
	private BlockCursor endCursor;
	private long offset;
	private long lastTime;

	public TimeMap(long offset) {
		this.offset = offset;
		this.head = new TimeBlock(1000);
		this.tail = this.head;
		// The first point is (offset, 0), while lastTime starts at 0.
		this.tail.put(this.offset, 0L);
		this.pointCount = 1;
		this.lastTime = 0L;
		this.startCursor = new BlockCursor(this);
		this.endCursor = new BlockCursor(this);
	}

	/**
	 * Appends a point. A time not after the last one is replaced by the last
	 * time, overwriting that point's value; a new block is chained on when the
	 * current one is full.
	 */
	public final void add(long timestamp, long offset) {
		if (timestamp > this.lastTime) {
			// When advance fails the block is full, and the pair goes at index 0 of a new chained
			// block.
			if (!this.tail.advance())
				this.tail = this.tail.next = new TimeBlock(1000);
			this.pointCount++;
			this.lastTime = timestamp;
		} else
			timestamp = this.lastTime;
		this.tail.put(timestamp, offset);
	}

	/**
	 * Moves the last point forward along the line from the point before it, by
	 * a whole multiple of that step, so that its time passes the given one.
	 */
	public final void adjustTo(long expectedTime) {
		long actualTime = currentTime();
		if (this.pointCount > 1
				&& expectedTime > actualTime) {
			BlockCursor lastActual;
			lastActual = new BlockCursor(this, this.pointCount - 2);
			// Equal times would divide by zero.
			if (lastActual.time() != actualTime) {
				// Points (100, 10) and (150, 30) with expectedTime 320 give factor 1 + 220 / 50 =
				// 5, so the point becomes (350, 110).
				long expectedFactor = 1L
						+ (expectedTime - lastActual.time())
						/ (actualTime - lastActual.time());
				long newTime = lastActual.time() + expectedFactor
						* (currentTime() - lastActual.time());
				long newValue = lastActual.value() + expectedFactor
						* (currentValue() - lastActual.value());
				// Overwrites the last pair in place. lastTime keeps its old value.
				this.tail.put(newTime, newValue);
				return;
			}
		}
	}

	public final boolean hasSegments() {
		return this.pointCount > 1;
	}

	/**
	 * Interpolates linearly between the points around the given time; the
	 * cursors only move forward between calls.
	 */
	public final long valueAt(long timestamp) {
		// Non-positive times map to 0.
		if (timestamp <= 0L)
			return 0L;
		// The cursors stop at the last point, so later times extrapolate along the last segment. A
		// timestamp before an earlier call's uses the current segment.
		while (this.endCursor.time() < timestamp
				&& this.endCursor.index + 1 < this.endCursor.owner.pointCount) {
			this.startCursor.copyFrom(this.endCursor);
			this.endCursor.next();
		}
		if (this.endCursor.time() == timestamp)
			return this.endCursor.value();
		// Points (0, 0) and (100, 50) give valueAt(40) = 50 * 40 / 100 = 20. Integer division
		// truncates.
		return this.startCursor.value()
				+ (this.endCursor.value() - this.startCursor.value())
				* (timestamp - this.startCursor.time())
				/ (this.endCursor.time() - this.startCursor.time());
	}

	/**
	 * Returns a new map holding this map's points up to the given map's start
	 * offset, then the given map's points, then this map's later points, each
	 * part shifted by the value reached where it joins.
	 */
	public final TimeMap mergeAt(TimeMap other) {
		if (!other.hasSegments())
			return this;
		TimeMap merged = new TimeMap(0L);
		// The sentinel stays in this map after the call. Both loops below stop on its time.
		add(Long.MAX_VALUE, Long.MAX_VALUE);
		BlockCursor thisIter = new BlockCursor(this);
		BlockCursor previous = new BlockCursor(this);
		while (thisIter.time() < other.offset) {
			merged.add(thisIter.time(), thisIter.value());
			previous.copyFrom(thisIter);
			thisIter.next();
		}
		// This map's value at other.offset, or 0 when the stopping point's time is 0.
		long lastValue = thisIter.time() == 0L ? 0L : previous.value()
				+ (thisIter.value() - previous.value())
				* (other.offset - previous.time())
				/ (thisIter.time() - previous.time());
		BlockCursor otherIter = new BlockCursor(other);
		while (otherIter.index < otherIter.owner.pointCount) {
			merged.add(otherIter.time(), otherIter.value()
					+ lastValue);
			otherIter.next();
		}
		// Skips this map's points covered by other.
		while (thisIter.time() < other.currentTime()) {
			previous.copyFrom(thisIter);
			thisIter.next();
		}
		if (thisIter.time() != Long.MAX_VALUE) {
			// Shifts the remaining points so that this map's interpolated value at other's last
			// time lines up with other's last merged value.
			long lastThisOffset = other.currentValue() + lastValue
					- previous.value()
					- (thisIter.value() - previous.value())
					* (other.currentTime() - previous.time())
					/ (thisIter.time() - previous.time());
			// Runs at least once because the sentinel was not reached. The sentinel itself is
			// never copied.
			do {
				merged.add(thisIter.time(), thisIter.value()
						+ lastThisOffset);
				thisIter.next();
			} while (thisIter.time() != Long.MAX_VALUE);
		}
		return merged;
	}

	private long currentTime() {
		return this.tail.values[this.tail.index];
	}

	private long currentValue() {
		return this.tail.values[this.tail.index + 1];
	}
}
