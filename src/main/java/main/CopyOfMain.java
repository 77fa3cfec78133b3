/*
 * Keeps two static game ticks, the previous and the current, and next() shifts the current one
 * back and makes a new one a given duration later.
 */
package main;

public class CopyOfMain {
	public static GameTick PREV;
	public static GameTick NEXT;

	/**
	 * NEXT must already be set, or reading PREV.timestamp throws; e.g. NEXT at 1000 with duration
	 * 16 leaves PREV at 1000 and NEXT at 1016.
	 */
	public static void next(long duration) {
		PREV = NEXT;
		NEXT = new GameTick(PREV.timestamp + duration);
	}

	public static void main(String[] args) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method glBufferDataARB(int, long, int) in the type ARBBufferObject is not applicable for the arguments (int, FloatData, int)\n\tThe method flip() is undefined for the type FloatData\n\tThe method glBufferSubDataARB(int, long, ByteBuffer) in the type ARBBufferObject is not applicable for the arguments (int, int, FloatData)\n\tThe method remaining() is undefined for the type FloatData\n");
	}
}
