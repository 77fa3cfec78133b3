/*
 * Called by the scheduler when an item falls due; eventTime is the time it was scheduled for, not
 * the current time.
 */
package main.busrouting;

interface EventListener {

	public void onEvent(final EventScheduler scheduler, long eventTime);
}
