/*
 * Runs one bus as a state machine driven by the event scheduler: each onEvent call handles the
 * current state, sets the next one and schedules the bus again. On a route the bus cycles LOADING,
 * DEPARTURE, UNDERWAY, ARRIVAL, UNLOADING and back to LOADING. stationIndex picks both the current
 * station and the segment leaving it. Leaving LOADING waits for that segment's departure signal,
 * and passengers decide through their guides whether to board or alight. joinRoute and leaveRoute
 * keep the route's bus list in step and recompute its timetable.
 */
package main.busrouting;

import quarovan.util.Asserts;

import java.util.ArrayList;
import java.util.List;

import main.busrouting.ui.BusRoutingCanvas;

public class Bus implements EventListener {

	public String name;
	public State state = State.IN_STORAGE;

	public BusRoute route;
	/**
	 * Index into both route.stations and route.segments: segment i starts at station i, so one
	 * index serves both. ARRIVAL advances it, wrapping modulo the station count.
	 */
	public int stationIndex;

	/**
	 * verifyState requires this to be above zero, and isFull tests passenger count for equality
	 * with it.
	 */
	public int maxPassengers;
	public List<Passenger> passengers = new ArrayList<Passenger>();

	public static enum State {
		IN_STORAGE,
		LOADING,
		DEPARTURE,
		UNDERWAY,
		ARRIVAL,
		UNLOADING,
		;
	}

	public long previousDeparted;

	/**
	 * The bus must not already be on a route. The timetable is recalculated after adding because
	 * signal spacing depends on how many buses the route has.
	 */
	public void joinRoute(BusRoute route) {
		Asserts.assertNotNull(route);
		Asserts.assertNull(this.route);
		this.route = route;

		Asserts.assertFalse(this.route.buses.contains(this));
		this.route.buses.add(this);

		verifyState();
		route.calcTimetable();
	}

	/**
	 * The bus must be empty. Exactly one pending event of this bus must be removed from the
	 * scheduler, so it must have one event queued. The remaining buses are then re-timed.
	 */
	public void leaveRoute(BusRoute route) {
		Asserts.assertEquals(this.route, route);
		Asserts.assertTrue(passengers.isEmpty());
		Asserts.assertTrue(this.route.buses.remove(this));
		this.route = null;

		Asserts.assertTrue(BusRoutingCanvas.scheduler.preempt(this) == 1);

		verifyState();
		route.calcTimetable();
	}

	/**
	 * Checks capacity, that every passenger points back to this bus and, when routed, that the
	 * route lists this bus.
	 */
	public void verifyState() {
		Asserts.assertAboveZero(this.maxPassengers);
		Asserts.assertTrue(this.passengers.size() <= this.maxPassengers);
		for (Passenger passenger : this.passengers) {
			Asserts.assertTrue(passenger.bus == this);
		}

		if (this.route != null && !this.route.buses.contains(this)) {
			throw new IllegalStateException();
		}
	}

	public boolean isFull() {
		if (this.passengers.size() == this.maxPassengers) {
			return true;
		}
		return false;
	}

	@Override
	public void onEvent(EventScheduler scheduler, long eventTime) {
		switch (this.state) {

		// A stored bus only polls again every 10 seconds and keeps its state.
		case IN_STORAGE: {
			scheduler.schedule(this, eventTime + 10000);
			break;
		}

		case LOADING: {
			BusStation station = getCurrentStation();

			if (!isFull()) {
				// Iterates a copy because enterBus removes each boarding passenger from the
				// station's list. Boarding follows station list order until the bus is full.
				List<Passenger> passengers = new ArrayList<Passenger>(station.passengers);

				for (Passenger passenger : passengers) {
					if (passenger.wantsToEnterBus(this, station)) {
						passenger.enterBus(this);
						if (isFull()) {
							break;
						}
					}
				}
			}

			// Consuming clears the segment's flag, so one signal releases at most one bus; the bus
			// departs 250 ms later.
			if (getCurrentRouteSegment().consumeDepartureSignal()) {
				System.out.println("departure");
				this.state = State.DEPARTURE;
				scheduler.schedule(this, eventTime + 250L);
				break;
			}

			// With no signal yet, loading is polled every 500 ms, or every 1000 ms once full.
			if (isFull()) {
				scheduler.schedule(this, eventTime + 1000L);
			} else {
				scheduler.schedule(this, eventTime + 500L);
			}
			this.state = State.LOADING;
			break;
		}

		case DEPARTURE: {
			this.previousDeparted = eventTime;
			this.state = State.UNDERWAY;

			BusRouteSegment segment = getCurrentRouteSegment();
			// Segment duration is in seconds; for example 2.5 becomes 2500 ms of travel.
			long millis = (long) (segment.duration * 1000f);
			scheduler.schedule(this, eventTime + millis);
			break;
		}

		case UNDERWAY: {
			this.state = State.ARRIVAL;
			// Reschedules at the same timestamp, so ARRIVAL follows with no further delay.
			scheduler.schedule(this, eventTime);
			break;
		}

		case ARRIVAL: {
			// The station advances before the arrival wait, so UNLOADING and the following LOADING
			// use the new station.
			setNextStationAsCurrent();

			long millis = (long) (this.route.arrivalTime * 1000f);
			scheduler.schedule(this, eventTime + millis);
			this.state = State.UNLOADING;
			break;
		}

		case UNLOADING: {
			BusStation station = getCurrentStation();
			// Iterates a copy because leaveBus removes from this.passengers. Every passenger
			// either leaves or stays, and both calls advance its guide by one instruction.
			List<Passenger> passengers = new ArrayList<Passenger>(this.passengers);

			for (Passenger passenger : passengers) {
				if (passenger.wantsToLeaveBus(this, station)) {
					passenger.leaveBus(this);
				} else {
					passenger.stayInBus(this);
				}
			}

			long millis = (long) (this.route.unloadingTime * 1000f);
			scheduler.schedule(this, eventTime + millis);
			this.state = State.LOADING;
			break;
		}

		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * With 4 stations, index 3 wraps to 0.
	 */
	public void setNextStationAsCurrent() {
		if (this.state != State.ARRIVAL) {
			throw new IllegalStateException("bus only has a route segment while ARRIVAL");
		}
		this.stationIndex += 1;
		this.stationIndex %= this.route.stations.size();
	}

	public BusStation getCurrentStation() {
		// Throws unless the state is LOADING, UNLOADING, ARRIVAL or DEPARTURE.
		if (this.state != State.LOADING & this.state != State.UNLOADING & this.state != State.ARRIVAL & this.state != State.DEPARTURE) {
			throw new IllegalStateException("bus only has a station when LOADING / UNLOADING");
		}
		return this.route.stations.get(this.stationIndex);
	}

	/**
	 * Returns the segment leaving the current station, whatever the state.
	 */
	public BusRouteSegment getCurrentRouteSegment() {
		if (this.state == State.DEPARTURE | this.state == State.UNDERWAY) {
		}
		return this.route.segments.get(this.stationIndex);
	}

	@Override
	public String toString() {
		return "Bus[name=" + this.name + ", state=" + this.state + ", passengers=" + this.passengers.size() + "]";
	}
}
