/*
 * Models a rider who is either waiting at a station or aboard a bus, following a travel guide from
 * the environment. spawn places the rider first. Buses then drive it: at LOADING, wantsToEnterBus
 * and enterBus; at UNLOADING, wantsToLeaveBus with leaveBus or stayInBus. Each of those moves
 * advances the guide by one instruction. When the guide ends, guide and destination are cleared
 * and the passenger schedules itself up to 30 s later to pick a new trip from where it stands.
 */
package main.busrouting;

import quarovan.util.Asserts;
import quarovan.util.ListUtil;

import java.util.Random;

import main.busrouting.ai.PassengerTravelGuide;
import main.busrouting.ai.TravelGuide;
import main.busrouting.ui.BusRoutingCanvas;

public class Passenger implements EventListener {

	public Bus bus;
	public BusStation waitingAt;

	public BusStation destination;
	public PassengerTravelGuide guide;

	public boolean wantsToEnterBus(Bus bus, BusStation station) {
		// With no guide (resting between trips) the passenger never boards. Otherwise it boards
		// only on an ENTER instruction for this bus's route.
		if (this.guide == null) { return false; }

		TravelGuide.TravelInstruction instr = this.guide.currentInstruction();
		Asserts.assertEquals(this.waitingAt, station);
		Asserts.assertEquals(instr.station, station);

		switch (instr.action) {
		case ENTER:
			if (instr.route == bus.route) { return true; }
			return false;
		case STAY:
			throw new IllegalStateException();
		case LEAVE:
			throw new IllegalStateException();
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * While aboard, the instruction at each stop must be STAY or LEAVE for this station and route.
	 */
	public boolean wantsToLeaveBus(Bus bus, BusStation station) {
		Asserts.assertNotNull(this.guide);

		TravelGuide.TravelInstruction instr = this.guide.currentInstruction();
		Asserts.assertEquals(instr.station, station);
		Asserts.assertEquals(instr.route, bus.route);

		switch (instr.action) {
		case ENTER:
			throw new IllegalStateException();
		case STAY:
			return false;
		case LEAVE:
			return true;
		default:
			throw new UnsupportedOperationException();
		}
	}

	public void spawn() {
		Asserts.assertTrue(this.waitingAt != this.destination);
		Asserts.assertNull(this.bus);
		Asserts.assertNotNull(this.waitingAt);
		Asserts.assertNotNull(this.destination);
		Asserts.assertFalse(this.waitingAt.passengers.contains(this));
		this.waitingAt.passengers.add(this);
		this.waitingAt.verifyState();

		Asserts.assertNull(this.guide);
		this.guide = BusRoutingCanvas.env.getPassengerTravelGuide(this, this.waitingAt, this.destination);
	}

	/**
	 * Runs after the rest delay; waitingAt is still the station where the last trip ended.
	 */
	public void pickNext() {
		Asserts.assertNull(this.bus);
		Asserts.assertNull(this.guide);
		this.destination = pickNextDestination(BusRoutingCanvas.random);
		this.guide = BusRoutingCanvas.env.getPassengerTravelGuide(this, this.waitingAt, this.destination);
	}

	@Override
	public void onEvent(EventScheduler scheduler, long scheduledTime) {
		pickNext();
	}

	/**
	 * Picks a random route, then a random station on it, retrying until the station differs from
	 * the current one.
	 */
	public BusStation pickNextDestination(Random random) {
		while (true) {
			BusRoute route = ListUtil.getRandom(BusRoutingCanvas.routes, random);
			BusStation dst = ListUtil.getRandom(route.stations, random);

			if (dst == this.waitingAt) {
				continue;
			}

			return dst;
		}
	}

	public void enterBus(Bus bus) {
		Asserts.assertNotNull(bus);
		Asserts.assertNull(this.bus);
		Asserts.assertNotNull(this.destination);
		// The bus must be at this passenger's station, which is not its destination, and must have
		// room.
		Asserts.assertEquals(bus.getCurrentStation(), this.waitingAt);
		Asserts.assertTrue(bus.getCurrentStation() != this.destination);
		Asserts.assertFalse(bus.isFull());
		Asserts.assertFalse(bus.passengers.contains(this));

		Asserts.assertTrue(this.waitingAt.passengers.remove(this));
		this.waitingAt = null;
		this.bus = bus;
		this.bus.passengers.add(this);
		this.guide.next();
		verifyState();
		this.bus.verifyState();
	}

	public void stayInBus(Bus bus) {
		Asserts.assertNotNull(this.guide);
		Asserts.assertEquals(this.bus, bus);
		this.guide.next();
	}

	public void leaveBus(Bus bus) {
		Asserts.assertNotNull(this.guide);
		Asserts.assertEquals(this.bus, bus);
		Asserts.assertTrue(this.bus.passengers.contains(this));
		Asserts.assertTrue(this.bus.passengers.remove(this));

		Asserts.assertNull(this.waitingAt);
		// The bus's current station was set during ARRIVAL, so the passenger is placed at the stop
		// just reached.
		this.waitingAt = this.bus.getCurrentStation();
		this.waitingAt.passengers.add(this);
		this.bus = null;
		this.guide.next();
		verifyState();
		bus.verifyState();

		if (this.guide.reachedEnd()) {
			this.guide = null;
			this.destination = null;
			// nextInt(30000) gives a rest of 0 to 29999 ms.
			BusRoutingCanvas.scheduler.schedule(this, System.currentTimeMillis() + BusRoutingCanvas.random.nextInt(30000));
		}
	}

	public void verifyState() {
		if (this.bus != null) {
		}

		// == binds before ^, so this reads (waitingAt == null) ^ (bus != null). At a station with
		// no bus: false ^ false, passes; aboard: true ^ true, passes; both null or both set:
		// throws.
		if ((this.waitingAt == null) ^ (this.bus == null) == false) { throw new IllegalStateException("passenger must be either in a bus or at a station"); }
		if (this.bus != null && !this.bus.passengers.contains(this)) { throw new IllegalStateException("passenger not in the bus he thinks he is"); }
		if (this.waitingAt != null && !this.waitingAt.passengers.contains(this)) { throw new IllegalStateException("passenger not in the station he thinks he is"); }
	}
}
