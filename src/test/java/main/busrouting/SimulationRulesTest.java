/*
 * Tests the simulation's rules without a window: travel guides across routes, the per-segment
 * departure timetable and its signals, taking a bus off a route, and the event scheduler's order
 * and preemption. Routes and buses are built by hand. Buses are scheduled on the static
 * BusRoutingCanvas.scheduler, while the scheduler test uses its own instance.
 */
package main.busrouting;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import main.busrouting.ai.BusRouteNodes;
import main.busrouting.ai.TravelGuide;
import main.busrouting.ui.BusRoutingCanvas;

public class SimulationRulesTest {

	private static BusStation station(String name, int x, int y) {
		BusStation station = new BusStation();
		station.name = name;
		station.x = x;
		station.y = y;
		return station;
	}

	// as BusRoutingCanvas.createRoute sets up its routes
	private static BusRoute route(String name, BusStation... stations) {
		BusRoute route = new BusRoute(name);
		route.stations.addAll(Arrays.asList(stations));
		route.busSpeed = 25;
		route.arrivalTime = 1;
		route.unloadingTime = 2.5F;
		route.loadingTime = 2.0F;
		// Segments come from the stations, so this runs after the stations are added; a
		// two-station route yields the two segments used below.
		route.calcSegments();
		return route;
	}

	private static Bus bus(BusRoute route) {
		Bus bus = new Bus();
		bus.state = Bus.State.LOADING;
		bus.maxPassengers = 50;
		bus.joinRoute(route);
		// Scheduling at the current time makes the bus's first event due at once.
		BusRoutingCanvas.scheduler.schedule(bus, System.currentTimeMillis());
		return bus;
	}

	@Test
	public void travelGuideLeavesAndEntersAtTheTransfer() {
		BusStation a = station("A", 0, 0), b = station("B", 100, 0), c = station("C", 100, 100), d = station("D", 200, 100);
		BusRoute loop = route("Loop", a, b, c);
		BusRoute shuttle = route("Shuttle", c, d);
		TravelGuide guide = new BusRouteNodes(Arrays.asList(loop, shuttle), 50.1F).getTravelGuide(a, d);

		List<String> steps = new ArrayList<>();
		for (TravelGuide.TravelInstruction instruction : guide.instructions)
			steps.add(instruction.route.name + "@" + instruction.station.name + ":" + instruction.action);
		// The passenger stays on Loop at B, leaves it at C and boards Shuttle at the same station.
		assertEquals(Arrays.asList("Loop@A:ENTER", "Loop@B:STAY", "Loop@C:LEAVE", "Shuttle@C:ENTER", "Shuttle@D:LEAVE"), steps);
	}

	@Test
	public void timetableSpacesDeparturesAndTheSignalLetsOneBusGo() {
		BusRoute route = route("Line", station("A", 0, 0), station("B", 100, 0));
		BusRouteSegment first = route.segments.get(0), second = route.segments.get(1);
		Bus bus = bus(route);
		bus(route);
		long now = System.currentTimeMillis();

		// each leg: 2s loading + 1s, 4s underway, 1s arrival, 2.5s unloading; two buses share the 21s round
		assertEquals(21F, route.routeDuration, 0.001F);
		// The first departure comes after 2s of loading plus 1s, that is 3000 ms.
		assertEquals(now + 3000, first.expectedNextDepartureSignal, 100);
		// From B the first bus leaves at 3 + 4 + 1 + 2.5 + 3 = 13.5s. Buses are spaced 21 / 2 =
		// 10.5s apart, so the next departure from B falls at 13.5 - 10.5 = 3s.
		assertEquals(now + 13500 % 10500, second.expectedNextDepartureSignal, 100);

		bus.onEvent(BusRoutingCanvas.scheduler, now);
		// No signal has been given yet, so the bus keeps loading.
		assertSame(Bus.State.LOADING, bus.state);
		first.onEvent(BusRoutingCanvas.scheduler, now);
		// Giving the signal moves the segment's next one a bus spacing of 10.5s later.
		assertEquals(now + 3000 + 10500, first.expectedNextDepartureSignal, 100);
		bus.onEvent(BusRoutingCanvas.scheduler, now);
		assertSame(Bus.State.DEPARTURE, bus.state);
		// The bus took the signal, so it can be consumed only once and lets one bus go.
		assertFalse(first.consumeDepartureSignal());

		// a signal that no bus took within half a second lapses
		second.onEvent(BusRoutingCanvas.scheduler, now - 1000);
		assertFalse(second.isDepartureAllowed());
	}

	@Test
	public void removingABusUnschedulesItAndRecalculatesTheTimetable() {
		BusRoute route = route("Line", station("A", 0, 0), station("B", 100, 0));
		Bus leaving = bus(route), staying = bus(route);
		staying.passengers.add(new Passenger());

		leaving.leaveRoute(route);
		long now = System.currentTimeMillis();
		assertEquals(Arrays.asList(staying), route.buses);
		assertNull(leaving.route);
		// Zero means no event of the removed bus is left in the scheduler.
		assertEquals(0, BusRoutingCanvas.scheduler.preempt(leaving));
		// With one bus the spacing becomes the whole 21s round, so B's departure stays at 13.5s.
		assertEquals(now + 13500, route.segments.get(1).expectedNextDepartureSignal, 100);

		// a bus with passengers on board may not leave
		try {
			staying.leaveRoute(route);
			fail();
		} catch (IllegalStateException expected) {
			// The refused bus stays on the route's list.
			assertEquals(Arrays.asList(staying), route.buses);
		}
	}

	@Test
	public void eventsComeInTimeOrderUnlessPreempted() {
		// A scheduler of its own, so nothing else fires during these ticks.
		EventScheduler scheduler = new EventScheduler();
		List<String> log = new ArrayList<>();
		EventListener a = (scheduled, time) -> log.add("a"), b = (scheduled, time) -> log.add("b"), c = (scheduled, time) -> log.add("c");
		long now = System.currentTimeMillis();
		scheduler.schedule(a, now + 30);
		scheduler.schedule(b, now + 20);
		scheduler.schedule(c, now + 20);
		scheduler.schedule(a, now + 10);
		scheduler.schedule(c, now + 40);

		// Runs the events due by now + 20 in time order: a at +10, then b and c at +20 in the
		// order they were scheduled. That leaves a at +30 and c at +40.
		scheduler.tick(now + 20);
		assertEquals(Arrays.asList("a", "b", "c"), log);
		// Preempt returns the number of pending events it removed: a's remaining one, then c's via
		// the predicate, and none for b, which already ran.
		assertEquals(1, scheduler.preempt(a));
		assertEquals(1, scheduler.preempt(item -> item == c));
		assertEquals(0, scheduler.preempt(b));
		scheduler.tick(now + 1000);
		assertEquals(3, log.size());

		try {
			// A time 61s in the past is refused with IllegalStateException.
			scheduler.schedule(a, now - 61000);
			fail("an event far in the past is refused");
		} catch (IllegalStateException expected) {
		}
	}
}
