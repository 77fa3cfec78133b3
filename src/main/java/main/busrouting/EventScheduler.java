/*
 * Queues listeners by due time in milliseconds. tick runs everything due by now, passing each
 * listener its scheduled time. Listeners usually reschedule themselves from inside the callback.
 */
package main.busrouting;

import quarovan.data.TimeSortedQueue;
import quarovan.func.Filter;

public class EventScheduler {

	private final TimeSortedQueue<EventListener> futureEvents = new TimeSortedQueue<EventListener>();

	public void tick(long now) {
		while (true) {
			// Loops so that events scheduled during a callback, and already due, also run in this
			// tick.
			TimeSortedQueue.Slot<EventListener> slot = futureEvents.pollSlot(now);
			if (slot == null) { return; }
			slot.item.onEvent(this, slot.time);
		}
	}

	public void schedule(EventListener source, long time) {
		long now = System.currentTimeMillis();
		// A time of now minus 70 s throws; now minus 30 s is accepted and fires on the next tick.
		if (time - now < -60000L) {
			System.err.println("now =" + now);
			System.err.println("time=" + time);
			throw new IllegalStateException("too far in history");
		}

		futureEvents.insert(time, source);
	}

	/**
	 * Returns the number of queued events removed.
	 */
	public int preempt(final Filter<EventListener> filter) {
		return futureEvents.preempt(filter);
	}

	public int preempt(final EventListener item) {
		return futureEvents.preempt(item);
	}
}
