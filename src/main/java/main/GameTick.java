/*
 * Holds the fixed timestamp of one tick, which CopyOfMain.next uses to build the next one.
 */
package main;

public class GameTick {
	public final long timestamp;

	public GameTick(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
