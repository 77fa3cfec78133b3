/*
 * Models a directed leg between two stations that doubles as a recurring departure clock. Each
 * onEvent raises a flag and reschedules itself one headway later. A bus loading at the from
 * station polls consumeDepartureSignal to claim it. Length is straight-line distance truncated to
 * int, and duration is length divided by the route's bus speed, in seconds.
 */
package main.busrouting;

public class BusRouteSegment implements EventListener {

	public final BusRoute route;

	public final BusStation from;
	public final BusStation to;

	public final int length;
	public final float duration;

	/**
	 * Set by each signal and cleared by every consumeDepartureSignal call.
	 */
	private boolean allowDeparture;

	public long prevDepartureSignal;
	public long expectedNextDepartureSignal;

	public void signalAllowDeparture() {
		if (this.allowDeparture) {
			System.out.println("double allowed departure");
		}
		this.allowDeparture = true;
	}

	/**
	 * The finally block clears the flag even when departure is refused, so a signal older than 500
	 * ms is discarded too.
	 */
	public boolean consumeDepartureSignal() {
		try {
			if (!isDepartureAllowed()) { return false; }
		} finally {
			this.allowDeparture = false;
		}
		return true;
	}

	public boolean isDepartureAllowed() {
		// A signal counts only within 500 ms of prevDepartureSignal, measured on the wall clock.
		if (this.allowDeparture && System.currentTimeMillis() < this.prevDepartureSignal + 500L) { return true; }
		return false;
	}

	/**
	 * Seconds until the next expected signal; negative once overdue.
	 */
	public float getDepartureSignalCountdown() {
		return (this.expectedNextDepartureSignal - System.currentTimeMillis()) * 0.001f;
	}

	@Override
	public void onEvent(EventScheduler scheduler, long eventTime) {
		signalAllowDeparture();
		// The flag is raised even with no buses, but then nothing is rescheduled and this clock
		// stops.
		if (this.route.buses.isEmpty()) { return; }
		this.prevDepartureSignal = eventTime;
		// Example: 18 s route duration with 2 buses adds 9000 ms.
		this.expectedNextDepartureSignal += (long) (this.route.routeDuration / this.route.buses.size() * 1000);
		scheduler.schedule(this, this.expectedNextDepartureSignal);
	}

	public BusRouteSegment(BusRoute route, BusStation a, BusStation b) {
		this.route = route;
		this.from = a;
		this.to = b;
		this.length = realDistance(a, b);
		// Stations 30 and 40 apart give length 50; at busSpeed 10 that is 5 s.
		this.duration = this.length / route.busSpeed;
	}

	@Override
	public int hashCode() {
		return route.hashCode() * 37 + from.hashCode() * 17 + to.hashCode() * 7 + Float.floatToRawIntBits(duration);
	}

	@Override
	public boolean equals(Object obj) {
		BusRouteSegment that = (BusRouteSegment) obj;
		if (this.route == that.route && this.from.equals(that.from) && this.to.equals(that.to) && this.duration == that.duration) { return true; }
		return false;
	}

	@SuppressWarnings("unused")
	private static int manhattanDistance(BusStation a, BusStation b) {
		int dx = a.x - b.x;
		int dy = a.y - b.y;
		return Math.abs(dx) + Math.abs(dy);
	}

	/**
	 * Truncates; dx = 1, dy = 1 gives 1.
	 */
	private static int realDistance(BusStation a, BusStation b) {
		int dx = a.x - b.x;
		int dy = a.y - b.y;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
}
