/*
 * Keeps one batch of tasks and replays it for undo or redo, toggling the host dialog's buttons so
 * only one is enabled at a time. A batch begins with beginPlain, beginPaired or addSingle, which
 * set the mode and a fresh array, and append fills it. Every slot must be filled, because undo and
 * redo walk the whole array.
 */
package lordenor;

final class UndoHistory {
	/**
	 * 0 for plain, 1 for paired, 2 for single; 0 and 2 swap applyAll and cancelAll between undo
	 * and redo, while 1 runs finishAll both ways.
	 */
	private int mode;
	private Task[] items;
	private int count;
	private ConductOptionsDialog host;

	UndoHistory(ConductOptionsDialog host) {
		this.host = host;
	}

	public final void beginPlain(int size) {
		reset(0, size);
	}

	public final void beginPaired(int size) {
		reset(1, size);
	}

	public final void addSingle(Task task) {
		reset(2, 1);
		append(task);
	}

	public final void append(Task task) {
		// Appending beyond the size given to reset throws ArrayIndexOutOfBoundsException.
		this.items[this.count++] = task;
	}

	private void reset(int mode, int size) {
		// Starting a batch drops any pending redo.
		this.host.undoButton.setEnabled(true);
		this.host.redoButton.setEnabled(false);
		this.mode = mode;
		this.items = new Task[size];
		this.count = 0;
	}

	public final void undo() {
		switch (this.mode) {
		default:
			cancelAll();
			break;
		case 0:
			applyAll();
			break;
		case 1:
			finishAll();
		}
		this.host.undoButton.setEnabled(false);
		this.host.redoButton.setEnabled(true);
	}

	public final void redo() {
		switch (this.mode) {
		default:
			applyAll();
			break;
		case 0:
			cancelAll();
			break;
		case 1:
			finishAll();
		}
		this.host.undoButton.setEnabled(true);
		this.host.redoButton.setEnabled(false);
	}

	private void cancelAll() {
		for (Task task : this.items) {
			task.dispose();
		}
		// Disposes every task, then refreshes with no tasks.
		this.host.refresh(new Task[0]);
	}

	private void applyAll() {
		for (Task task : this.items) {
			task.owner.compareAssignment(
					task.action, task.type,
					task.key, task.note);
		}
		this.host.refresh(this.items);
	}

	private void finishAll() {
		for (Task task : this.items) {
			task.refresh();
		}
		this.host.refresh(this.items);
	}
}
