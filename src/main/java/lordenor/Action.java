/*
 * Holds one input binding's effect as a type and a value, plus per-instance key state: armed and
 * releaseTime let Assignments.handleKeyEvent drop auto-repeated presses. Only type and value are
 * serialized, as two ints.
 */
package lordenor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Action
{

	/**
	 * Compares type and value only; armed state and timing are ignored.
	 */
	public final boolean sameAs(Action action) {
		
		return (type == action.type && value == action.value);
	}
	
	public Action(int type, int value) {
		this.type = type;
		this.value = value;
		// New actions start armed with releaseTime 0, so the first press after creation or after
		// reading from a stream always fires.
		armed = true;
		releaseTime = 0L;
	}
	
	public static Action read(DataInputStream dis) throws IOException {
		
		int type = dis.readInt();
		int value = dis.readInt();
		return new Action(type, value);
	}
	
	/**
	 * Writes exactly 8 bytes; read must consume them in the same order.
	 */
	public final void write(DataOutputStream dos) throws IOException {
		
		dos.writeInt(type);
		dos.writeInt(value);
	}
		
	int type;
	int value;
	boolean armed;
	long releaseTime;
 	
}
