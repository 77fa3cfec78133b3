/*
 * Runs the whole simulation on a daemon thread, then drives it by calling its panel's own
 * listeners directly with hand-built events. The tests take the scheduler's monitor while reading
 * routes, stations and passengers. They check the fixed map of 8 routes and 30 stations and that
 * the passenger total stays 1024. They also check that keys select a route and add or remove its
 * buses, and that a ctrl click then a shift click on stations plans a trip.
 */
package main.busrouting.ui;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Ui;
import main.busrouting.Bus;
import main.busrouting.BusRoute;
import main.busrouting.BusStation;
import main.busrouting.Passenger;
import main.busrouting.ai.TravelGuide;

// Runs the program itself, BusRoutingCanvas.main, and uses it through its window's own handlers.
public class BusRoutingCanvasTest {

	private static JPanel panel;

	@BeforeClass
	public static void startProgram() throws Exception {
		Ui.start(() -> BusRoutingCanvas.main(new String[0]));
		panel = Ui.debugPanel();
		// The window can show before setup ends, so the tests also wait for env.
		Ui.await(() -> {
			synchronized (BusRoutingCanvas.scheduler) {
				return BusRoutingCanvas.env != null;
			}
		}, 60);
	}

	/**
	 * A station on several routes is counted once, because the result is a set.
	 */
	static Set<BusStation> stations() {
		Set<BusStation> stations = new HashSet<>();
		for (BusRoute route : BusRoutingCanvas.routes)
			stations.addAll(route.stations);
		return stations;
	}

	/**
	 * Counts the passengers waiting at stations and those on buses.
	 */
	static int passengersInTotal() {
		int count = 0;
		for (BusStation station : stations())
			count += station.passengers.size();
		for (BusRoute route : BusRoutingCanvas.routes)
			for (Bus bus : route.buses)
				count += bus.passengers.size();
		return count;
	}

	@Test
	public void simulationCarriesPassengersToTheirDestinations() throws Exception {
		synchronized (BusRoutingCanvas.scheduler) {
			assertEquals(8, BusRoutingCanvas.routes.size());
			assertEquals(30, stations().size());
		}
		// a passenger without destination has left its bus at the goal and waits for its next trip
		Ui.await(() -> {
			synchronized (BusRoutingCanvas.scheduler) {
				// This assertion sits inside the wait, so a changed total fails at once instead of
				// timing out.
				assertEquals(1024, passengersInTotal());
				for (BusStation station : stations())
					for (Passenger passenger : station.passengers)
						if (passenger.destination == null)
							return true;
				return false;
			}
		}, 120);
	}

	private static void type(char c) {
		// Only keyTyped is called, directly, so keyboard focus plays no part.
		KeyEvent event = new KeyEvent(panel, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c);
		for (KeyListener listener : panel.getKeyListeners())
			listener.keyTyped(event);
	}

	@Test
	public void keysSelectRoutesAndAddOrRemoveBuses() throws Exception {
		// There are only 8 routes, so '9' selects none, and the '=' and '-' that follow must leave
		// every route's buses alone.
		type('9');
		assertNull(BusRoutingCanvas.selectedRoute);
		type('=');
		type('-');

		// Digits count routes from 1, so '7' selects index 6.
		type('7');
		BusRoute tunnel = BusRoutingCanvas.routes.get(6);
		assertSame(tunnel, BusRoutingCanvas.selectedRoute);
		assertEquals(3, tunnel.buses.size());
		type('=');
		assertEquals(4, tunnel.buses.size());
		// Five presses on four buses: the extra press on an empty route removes nothing.
		for (int i = 0; i < 5; i++)
			type('-');
		assertTrue(tunnel.buses.isEmpty());
		type('=');
		assertEquals(1, tunnel.buses.size());

		int buses = 0;
		for (BusRoute route : BusRoutingCanvas.routes)
			buses += route.buses.size();
		// 42 buses at the start, with route 7 going from 3 to 1.
		assertEquals(42 - 2, buses);
		// Lets the simulation run with fewer buses, then checks that no passenger was lost.
		Thread.sleep(2000);
		synchronized (BusRoutingCanvas.scheduler) {
			assertEquals(1024, passengersInTotal());
		}
	}

	private static void mouse(int id, BusStation station, int modifiers) {
		// Station coordinates are used as panel coordinates.
		MouseEvent event = new MouseEvent(panel, id, System.currentTimeMillis(), modifiers, station.x, station.y, 1, false);
		if (id == MouseEvent.MOUSE_MOVED)
			for (MouseMotionListener listener : panel.getMouseMotionListeners())
				listener.mouseMoved(event);
		else
			for (MouseListener listener : panel.getMouseListeners())
				listener.mousePressed(event);
	}

	@Test
	public void clicksShowTheBestTripThroughBothTunnels() {
		BusStation start = BusRoutingCanvas.routes.get(0).stations.get(0);
		BusStation goal = BusRoutingCanvas.routes.get(4).stations.get(5);
		mouse(MouseEvent.MOUSE_PRESSED, start, InputEvent.CTRL_DOWN_MASK);
		// With only a start picked there is no guide yet.
		assertNull(BusRoutingCanvas.travelGuide);
		mouse(MouseEvent.MOUSE_PRESSED, goal, InputEvent.SHIFT_DOWN_MASK);

		TravelGuide guide = BusRoutingCanvas.travelGuide;
		assertTrue(guide.containsStation(start) && guide.containsStation(goal));
		Set<String> routes = new HashSet<>();
		for (TravelGuide.TravelInstruction instruction : guide.instructions)
			routes.add(instruction.route.name);
		// The set's text becomes the failure message, naming the routes used.
		assertTrue(routes.toString(), routes.contains("Tunnel A") && routes.contains("Tunnel B"));

		mouse(MouseEvent.MOUSE_MOVED, goal, 0);
		assertSame(goal, BusRoutingCanvas.mouseHover);
	}
}
