/*
 * Describes a cyclic route: ordered stations, segments linking each station to the next (the last
 * back to the first), the buses on it, and timing values in seconds. calcSegments builds the
 * segments once, before any bus joins. calcTimetable then computes the round-trip duration and
 * schedules each segment's recurring departure signal, spaced one headway (routeDuration divided
 * by bus count) apart. Bus.joinRoute and Bus.leaveRoute call calcTimetable.
 */
package main.busrouting;

import quarovan.data.tuples.IntQuad;
import quarovan.func.Filter;
import quarovan.util.Asserts;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.busrouting.ui.BusRoutingCanvas;

public class BusRoute {

	public List<Bus> buses = new ArrayList<Bus>();
	public List<BusStation> stations = new ArrayList<BusStation>();
	public List<BusRouteSegment> segments = new ArrayList<BusRouteSegment>();
	/**
	 * Keyed by from and to coordinates; hasSegment looks up a directed leg here.
	 */
	public Map<IntQuad, BusRouteSegment> coordsToSegment = new HashMap<IntQuad, BusRouteSegment>();

	public final String name;
	public Color color;
	public float busSpeed;
	public float arrivalTime;
	public float loadingTime;
	public float unloadingTime;

	public int routeLength;
	public float routeDuration;

	public BusRoute(String name) {
		this.name = name;
	}

	/**
	 * Requires no buses and no segments yet. Three stations give A→B, B→C, C→A; a single station
	 * gives one zero-length segment to itself.
	 */
	public void calcSegments() {
		Asserts.assertTrue(this.buses.isEmpty());
		Asserts.assertTrue(this.segments.isEmpty());

		this.coordsToSegment.clear();

		for (int i = 1; i <= this.stations.size(); i++) {
			BusStation a = this.stations.get(i - 1);
			BusStation b = this.stations.get(i == this.stations.size() ? 0 : i);
			BusRouteSegment segment = new BusRouteSegment(this, a, b);
			this.coordsToSegment.put(new IntQuad(a.x, a.y, b.x, b.y), segment);
			this.segments.add(segment);
		}
	}

	public void calcTimetable() {
		Asserts.assertFalse(this.segments.isEmpty());

		this.routeLength = 0;

		// Drops this route's pending segment signals so rescheduling below does not duplicate
		// them.
		BusRoutingCanvas.scheduler.preempt(new Filter<EventListener>() {

			@Override
			public boolean accept(EventListener source) {
				if (source instanceof BusRouteSegment) {
					if (((BusRouteSegment) source).route == BusRoute.this) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		});

		float timeElapsed = 0;

		// Per segment: loading time plus 1 s before its signal, then travel, arrival and
		// unloading. With loading 2, arrival 1, unloading 1 and durations 5 and 3, the signals
		// fall at 3 s and 13 s and the total is 18 s.
		for (int i = 0; i < this.segments.size(); i++) {
			BusRouteSegment segment = this.segments.get(i);
			this.routeLength += segment.length;
			timeElapsed += this.loadingTime;
			timeElapsed += 1;
			segment.expectedNextDepartureSignal = (long) (timeElapsed * 1000.0);
			timeElapsed += segment.duration;
			timeElapsed += this.arrivalTime;
			timeElapsed += this.unloadingTime;
		}
		this.routeDuration = timeElapsed;

		// With no buses, the offsets stay relative and no signals are scheduled.
		if (this.buses.isEmpty()) { return; }

		for (int i = 0; i < this.segments.size(); i++) {
			BusRouteSegment segment = this.segments.get(i);
			// Folds each offset into one headway in ms. In the example with 2 buses the headway is
			// 9000, so 13000 becomes 4000 and the signal fires 4 s from now.
			segment.expectedNextDepartureSignal = (long) (segment.expectedNextDepartureSignal % (this.routeDuration / this.buses.size() * 1000));
			segment.expectedNextDepartureSignal += System.currentTimeMillis();
			BusRoutingCanvas.scheduler.schedule(segment, segment.expectedNextDepartureSignal);
		}
	}

	public boolean hasSegment(int x1, int y1, int x2, int y2) {
		if (this.coordsToSegment.get(new IntQuad(x1, y1, x2, y2)) != null) { return true; }
		return false;
	}

	/**
	 * Checks one segment per station and that every bus points back to this route.
	 */
	public void verifyState() {
		Asserts.assertEquals(this.stations.size(), this.segments.size());

		for (Bus bus : this.buses) {
			Asserts.assertEquals(bus.route, this);
		}
	}

	@Override
	public String toString() {
		return "BusRoute[name=" + this.name + "]";
	}
}
