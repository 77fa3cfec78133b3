/*
 * Builds and runs an interactive bus-network simulation. main creates three pairs of looping
 * routes and two two-station tunnel routes, then seeds buses and passengers. It then runs a loop
 * that ticks the shared EventScheduler at about 60 ticks per second and repaints the panel. The
 * panel callback draws stations, route segments, buses and wedges that point toward passenger
 * destinations. Key and mouse handlers select a route, add or remove buses, and pick start and
 * goal stations whose TravelGuide path is drawn in red. Painting, key handling, guide lookup,
 * setup and ticking all synchronize on the scheduler object; the hover, drag, start and goal
 * fields are written outside that lock.
 */
package main.busrouting.ui;

import quarovan.data.Histogram;
import quarovan.func.Callback;
import quarovan.math.EasyMath;
import quarovan.text.TextValues;
import quarovan.util.HighLevel;
import quarovan.util.ListUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.JPanel;

import main.DebugUI;
import main.busrouting.Bus;
import main.busrouting.BusRoute;
import main.busrouting.BusRouteSegment;
import main.busrouting.BusStation;
import main.busrouting.EventScheduler;
import main.busrouting.Passenger;
import main.busrouting.ai.BusRouteNodes;
import main.busrouting.ai.TravelGuide;

public class BusRoutingCanvas
{
	/**
	 * Captured at class initialization; every bus created during setup is scheduled at this same
	 * instant.
	 */
	public static final long started = System.currentTimeMillis();

	/**
	 * List order matters: keys 1..9 select routes by index, and the tunnel routes take their
	 * stations from routes at fixed indexes.
	 */
	public static List<BusRoute> routes = new ArrayList<>();

	/**
	 * The fixed seed makes station radii, passenger placement and the bus picked for removal
	 * repeat between runs, as long as the calls happen in the same order.
	 */
	public static final Random random = new Random(1360);

	/**
	 * Built once, after all routes have been created, and queried for a TravelGuide whenever the
	 * mouse is pressed.
	 */
	public static BusRouteNodes env;

	/**
	 * Nearest station within 32 pixels of the pointer, or null when none is that close.
	 */
	public static BusStation mouseHover, mouseDragged;
	/**
	 * Set by ctrl-click and shift-click; a guide is computed only while both are non-null.
	 */
	public static BusStation findStart, findGoal;
	/**
	 * Path between findStart and findGoal; its stations and segments are painted red.
	 */
	public static TravelGuide travelGuide;

	/**
	 * Also serves as the monitor that keeps painting and key edits from interleaving with a
	 * simulation tick.
	 */
	public static final EventScheduler scheduler = new EventScheduler();

	public static void main(String[] args)
	{
		int w = 800;
		int h = 800 + 100;

		// Pixel width of the band drawn for each route segment.
		final int triangleWidth = 3;

		final int passengerCount = 1024;
		// Applies to each direction, so every loop pair receives 12 buses in total.
		final int busCountPerLoopRoute = 6;

		final JPanel canvas = DebugUI.createPanel(w, h, new Callback<Graphics>()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void callback(Graphics g)
			{
				synchronized (scheduler)
				{
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, w, h);

					int stationPassengerCount = 0;
					int busPassengerCount = 0;
					int busCount = 0;

					// Looping route pairs and tunnels share station objects, so a set is needed to
					// count and draw each station once.
					Set<BusStation> allStations = new HashSet<>();
					for (BusRoute route : routes)
					{
						allStations.addAll(route.stations);
						busCount += route.buses.size();
						for (Bus bus : route.buses)
							busPassengerCount += bus.passengers.size();
					}

					for (BusStation station : allStations)
						stationPassengerCount += station.passengers.size();

					int lineIndex = 0;

					g.setColor(Color.BLACK);

					// Status lines are stacked 12 pixels apart, starting at y = 32.
					g.drawString("Selected route: " + (selectedRoute) + " (type 1..9)", 32, 32 + lineIndex++ * 12);
					g.drawString("Stations: " + (allStations.size()), 32, 32 + lineIndex++ * 12);
					g.drawString("Buses: " + (busCount), 32, 32 + lineIndex++ * 12);
					g.drawString("Passengers in stations: " + (stationPassengerCount), 32, 32 + lineIndex++ * 12);
					g.drawString("Passengers in buses: " + (busPassengerCount), 32, 32 + lineIndex++ * 12);
					g.drawString("Passengers in total: " + (stationPassengerCount + busPassengerCount), 32, 32 + lineIndex++ * 12);

					// Draw order puts segments over stations and buses over both.
					for (BusStation station : allStations)
						drawStation(g, station);

					for (BusRoute route : routes)
						for (BusRouteSegment segment : route.segments)
							drawSegment(g, segment);

					for (BusRoute route : routes)
						for (Bus bus : route.buses)
							drawBus(g, bus);
				}
			}

			// Wedges are 3 pixels wide per passenger heading to a destination; their low alpha
			// darkens where wedges overlap. For the station colour, hover (orange) wins over
			// start, goal and guide membership (red).
			private void drawStation(Graphics g, BusStation station)
			{
				g.setColor(new Color(0, 0, 0, 16));
				Histogram<BusStation> histoDestination = new Histogram<>();
				for (Passenger passenger : station.passengers)
					if (passenger.destination != null)
						histoDestination.put(passenger.destination);
				for (BusStation destination : histoDestination.keys())
				{
					int count = histoDestination.get(destination);
					g.fillPolygon(polyTriangle(station.x, station.y, destination.x, destination.y, count * 3));
				}

				if (station == mouseHover)
				{
					g.setColor(Color.ORANGE);
				}
				else if (station == findStart)
				{
					g.setColor(Color.RED);
				}
				else if (station == findGoal)
				{
					g.setColor(Color.RED);
				}
				else if (travelGuide != null && travelGuide.containsStation(station))
				{
					g.setColor(Color.RED);
				}
				else
				{
					g.setColor(Color.BLACK);
				}

				// Translating lets the dot and labels use local coordinates; the translation is
				// undone at the end of the method.
				g.translate(station.x, station.y);

				drawDot(g, 0, 0, 8);
				int p = station.passengers.size();
				int p2 = 0;
				for (Passenger passenger : station.passengers)
					p2 += passenger.destination != null ? 1 : 0;
				// Shows passengers with a destination over all passengers, for example "Station C
				// (3/5)"; the count is omitted when the station is empty.
				g.drawString("Station " + station.name + (p > 0 ? " (" + p2 + "/" + p + ")" : ""), 8, 8);

				int yOffset = 12;

				for (BusRoute route : routes)
				{
					// The segment at the same index as the station is the one departing from it.
					// Routes that lack the station return -1, and an index past the last segment
					// adds no line.
					int io = route.stations.indexOf(station);
					if (io != -1)
					{
						if (io < route.segments.size())
						{
							BusRouteSegment segment = route.segments.get(io);

							float toWait = segment.getDepartureSignalCountdown();
							String d = "departure " + (segment.isDepartureAllowed() ? "allowed!" : ("in " + (TextValues.formatNumber(toWait, 0)) + "s"));

							g.drawString(" - Route " + route.name + ", " + d, 8, 8 + yOffset);
							yOffset += 12;
						}
					}
				}

				g.translate(-station.x, -station.y);
			}

			private void drawSegment(Graphics g, BusRouteSegment segment)
			{
				g.setColor(segment.route.color);
				if (travelGuide != null && travelGuide.containsSegmentMaybe(segment))
					g.setColor(Color.RED);

				g.fillPolygon(polyWideLine(segment.from.x, segment.from.y, segment.to.x, segment.to.y, triangleWidth));
			}

			// A bus is drawn at an interpolated point while underway and at its current station
			// otherwise. A bus in storage keeps position (0,0).
			private void drawBus(Graphics g, Bus bus)
			{
				int x = 0;
				int y = 0;

				if (bus.state == Bus.State.UNDERWAY)
				{
					BusRouteSegment seg = bus.getCurrentRouteSegment();
					// Elapsed seconds divided by segment duration: 1500 ms since departure on a 6
					// s segment gives 0.25, a quarter of the way along. The ratio is not clamped
					// here.
					float ratio = (System.currentTimeMillis() - bus.previousDeparted) * 0.001F / seg.duration;
					x = (int) EasyMath.lerp(ratio, seg.from.x, seg.to.x);
					y = (int) EasyMath.lerp(ratio, seg.from.y, seg.to.y);
				}
				else if (bus.state != Bus.State.IN_STORAGE)
				{
					BusStation station = bus.getCurrentStation();
					x = station.x;
					y = station.y;
				}

				g.setColor(new Color(0, 0, 255, 24));
				Histogram<BusStation> histoDestination = new Histogram<>();
				for (Passenger passenger : bus.passengers)
					if (passenger.destination != null)
						histoDestination.put(passenger.destination);
				for (BusStation destination : histoDestination.keys())
				{
					int count = histoDestination.get(destination);
					g.fillPolygon(polyTriangle(x, y, destination.x, destination.y, count * 3));
				}

				g.setColor(bus.route.color.darker());

				g.translate(x, y);

				drawDot(g, 0, 0, 4);
				int p = bus.passengers.size();
				g.drawString("Bus " + bus.name + ": " + bus.state + " (" + p + "p)", 8, 0 - 8);

				g.translate(-x, -y);
			}

			// Fills a square of side 2 * radius centred on (x, y).
			private void drawDot(Graphics g, int x, int y, int radius)
			{
				g.fillRect(x - radius, y - radius, 2 * radius, 2 * radius);
			}

			// Offsets both endpoints by half of w along the perpendicular to form a rectangle. The
			// point order p1, p3, p4, p2 keeps the outline from crossing itself. Example: (0,0) to
			// (10,0) with w = 3 gives yrot = -1.5, and int truncation yields corners (0,-1),
			// (10,-1), (10,1), (0,1).
			private Polygon polyWideLine(int x1, int y1, int x2, int y2, int w)
			{
				int dx = x1 - x2;
				int dy = y1 - y2;
				double angle = Math.atan2(dy, dx);
				double xrot = Math.cos(angle + Math.PI / 2) * (w * 0.5);
				double yrot = Math.sin(angle + Math.PI / 2) * (w * 0.5);

				int p1x = (int) (x1 + xrot);
				int p1y = (int) (y1 + yrot);

				int p2x = (int) (x1 - xrot);
				int p2y = (int) (y1 - yrot);

				int p3x = (int) (x2 + xrot);
				int p3y = (int) (y2 + yrot);

				int p4x = (int) (x2 - xrot);
				int p4y = (int) (y2 - yrot);

				Polygon p = new Polygon();
				p.addPoint(p1x, p1y);
				p.addPoint(p3x, p3y);
				p.addPoint(p4x, p4y);
				p.addPoint(p2x, p2y);
				return p;
			}

			// Triangle with a base of width w across (x1, y1) and its tip at (x2, y2). With count
			// * 3, four passengers make a 12-pixel base.
			private Polygon polyTriangle(int x1, int y1, int x2, int y2, int w)
			{
				int dx = x1 - x2;
				int dy = y1 - y2;
				double angle = Math.atan2(dy, dx);
				double xrot = Math.cos(angle + Math.PI / 2) * (w * 0.5);
				double yrot = Math.sin(angle + Math.PI / 2) * (w * 0.5);

				int p1x = (int) (x1 + xrot);
				int p1y = (int) (y1 + yrot);

				int p2x = (int) (x1 - xrot);
				int p2y = (int) (y1 - yrot);

				int p3x = x2;
				int p3y = y2;

				Polygon p = new Polygon();
				p.addPoint(p1x, p1y);
				p.addPoint(p3x, p3y);
				p.addPoint(p2x, p2y);
				return p;
			}
		});
		
		new DebugUI.KeyHandler(canvas)
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				synchronized (scheduler)
				{
					char c = e.getKeyChar();

					// '1' maps to index 0; a digit beyond the route count clears the selection.
					if (c >= '1' && c <= '9')
					{
						selectedRoute = null;

						int index = c - '1';
						if (index < routes.size())
							selectedRoute = routes.get(index);
					}
					else if (c == '=')
					{
						if (selectedRoute != null)
						{
							System.out.println("adding bus to: " + selectedRoute);
							Bus bus = new Bus();
							bus.state = Bus.State.LOADING;
							// The name is derived from the current bus count, so a route with 6
							// buses names the new one "G".
							bus.name = getName(selectedRoute.buses.size());
							bus.maxPassengers = 50;

							bus.joinRoute(selectedRoute);

							// Scheduled for the current time instead of started, so the bus enters
							// the simulation immediately.
							scheduler.schedule(bus, System.currentTimeMillis());

						}
					}
					else if (c == '-')
					{
						if (selectedRoute != null)
						{
							if (selectedRoute.buses.isEmpty())
								return;

							Bus bus = ListUtil.getRandom(selectedRoute.buses, random);
							System.out.println("removing: " + bus);

							// Each passenger on the removed bus is placed in the passenger list of
							// its destination station as waiting there. Its destination and guide
							// are cleared, then verifyState and pickNext run.
							for (Passenger passenger : bus.passengers)
							{
								passenger.bus = null;

								passenger.waitingAt = passenger.destination;
								passenger.waitingAt.passengers.add(passenger);
								passenger.destination = null;
								passenger.guide = null;
								passenger.verifyState();
								passenger.pickNext();
							}
							// Cleared after the loop, not inside it, because removing while
							// iterating bus.passengers would break the iteration.
							bus.passengers.clear();

							bus.leaveRoute(selectedRoute);
						}
					}
				}
			}
		};

		DebugUI.MouseHandler handler = new DebugUI.MouseHandler(canvas)
		{
			private static final int maxDist = 32;

			@Override
			public void mousePressed(MouseEvent e)
			{
				// Ctrl sets the start and shift sets the goal; clicking away from every station
				// sets that end to null, which clears the guide. A plain click changes neither but
				// still recomputes the guide.
				if (e.isControlDown())
				{
					findStart = getStationAt(e.getX(), e.getY());
				}
				else if (e.isShiftDown())
				{
					findGoal = getStationAt(e.getX(), e.getY());
				}

				synchronized (scheduler)
				{
					if (findStart != null && findGoal != null)
					{
						travelGuide = env.getTravelGuide(findStart, findGoal);
					}
					else
					{
						travelGuide = null;
					}
				}
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				mouseHover = getStationAt(e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				mouseHover = mouseDragged = getStationAt(e.getX(), e.getY());
			}

			// Linear scan for the smallest squared distance. Stations shared by several routes are
			// checked more than once, which does not change the result. The offset (30, 10) gives
			// 900 + 100 = 1000, which is within 32 * 32 = 1024, so that station is returned. With
			// no routes the distance stays at Integer.MAX_VALUE and null is returned.
			private BusStation getStationAt(int x, int y)
			{
				BusStation best = null;
				int distance2 = Integer.MAX_VALUE;
				for (BusRoute route : BusRoutingCanvas.routes)
					for (BusStation station : route.stations)
					{
						int dx = x - station.x;
						int dy = y - station.y;
						int dd = dx * dx + dy * dy;
						if (best == null || dd < distance2)
						{
							distance2 = dd;
							best = station;
						}
					}
				if (distance2 > maxDist * maxDist)
					return null;
				return best;
			}
		};

		// Each createRoute call appends two routes, giving indexes X1=0, X2=1, Y1=2, Y2=3, Z1=4,
		// Z2=5. The m loop visits both routes of the new pair, which share station objects, so
		// each station moves by (-50, -50) in total.
		for (int i = 0; i < 3; i++)
		{
			int stationCount = 10;
			createRoute("Loop" + (char) ('X' + i), stationCount, busCountPerLoopRoute);

			for (int m = 0; m < 2; m++)
				for (BusStation station : routes.get(routes.size() - 1 - m).stations)
				{
					station.x -= 25;
					station.y -= 25;
				}

			// The pair shares its stations, so moving the last route's stations moves both routes.
			// Circle centres end up at (350,250) for X, (200,650) for Y and (575,525) for Z.
			if (i == 1)
			{
				for (BusStation station : routes.get(routes.size() - 1).stations)
				{
					station.x -= 150;
					station.y += 400;
				}
			}
			else if (i == 2)
			{
				for (BusStation station : routes.get(routes.size() - 1).stations)
				{
					station.x += 225;
					station.y += 325;
				}
			}
		}

		if (true)
		{
			// Links station 3 of LoopX1 to station 8 of LoopY1. It is appended at index 6, so
			// Tunnel B becomes index 7.
			BusRoute route = new BusRoute("Tunnel A");
			route.color = Color.RED.darker();
			route.stations.add(routes.get(0).stations.get(3));
			route.stations.add(routes.get(2).stations.get(8));
			route.busSpeed = 25;
			route.arrivalTime = 1;
			route.unloadingTime = 2.5F;
			route.loadingTime = 2.0F;
			route.calcSegments();
			for (int i = 0; i < 3; i++)
			{
				Bus bus = new Bus();
				bus.state = Bus.State.LOADING;
				bus.name = getName(i);
				bus.maxPassengers = 50;

				bus.joinRoute(route);

				scheduler.schedule(bus, started);

			}
			routes.add(route);
		}
		if (true)
		{
			BusRoute route = new BusRoute("Tunnel B");
			route.color = Color.RED.darker();
			// Links station 1 of LoopY1 to station 3 of LoopZ1.
			route.stations.add(routes.get(2).stations.get(1));
			route.stations.add(routes.get(4).stations.get(3));
			route.busSpeed = 25;
			route.arrivalTime = 1;
			route.unloadingTime = 2.5F;
			route.loadingTime = 2.0F;
			route.calcSegments();
			for (int i = 0; i < 3; i++)
			{
				Bus bus = new Bus();
				bus.state = Bus.State.LOADING;
				bus.name = getName(i);
				bus.maxPassengers = 50;

				bus.joinRoute(route);

				scheduler.schedule(bus, started);

			}
			routes.add(route);
		}

		// Taken because the panel may already be painting while passengers are added.
		synchronized (scheduler)
		{
			float routeHoppingCost = 50.1F;
			env = new BusRouteNodes(routes, routeHoppingCost);

			for (int i = 0; i < passengerCount; i++)
			{
				Passenger p = new Passenger();
				// A random route is picked first and then one of its stations, so stations that
				// lie on several routes are more likely to be chosen.
				p.waitingAt = ListUtil.getRandom(ListUtil.getRandom(routes, random).stations, random);
				p.destination = p.pickNextDestination(random);
				p.spawn();
			}
		}

		long lastSecond = System.currentTimeMillis();

		long cumulativeTook = 0;
		int tickCounter = 0;

		long nextLogicUpdate = System.nanoTime();
		long nextRenderUpdate = System.nanoTime();

		// When the loop falls behind, the inner while runs several ticks back to back, advancing
		// nextLogicUpdate by 1/60 s each time so that the average rate holds. Repaints are limited
		// to one per 1/60 s of real time, and the thread sleeps 1 ms once it has caught up.
		while (true)
		{
			while (System.nanoTime() >= nextLogicUpdate)
			{
				long nowMillis = System.currentTimeMillis();

				synchronized (scheduler)
				{
					long t0 = System.nanoTime();
					scheduler.tick(nowMillis);
					long t1 = System.nanoTime();
					long took = t1 - t0;
					cumulativeTook += took;
					tickCounter++;

					// Prints the tick count and total tick time once more than a second has
					// passed, then resets both counters.
					if (nowMillis > lastSecond + 1000)
					{
						System.out.println();
						System.out.println("ticks: " + tickCounter + "/sec");
						System.out.println("took: " + (cumulativeTook / 1000000) + "ms");

						lastSecond = nowMillis;
						tickCounter = 0;
						cumulativeTook = 0;
					}
				}

				nextLogicUpdate += 16666666; // 1/60th sec

				if (System.nanoTime() > nextRenderUpdate)
				{
					canvas.repaint();
					nextRenderUpdate = System.nanoTime() + 16666666; // 1/60th sec
				}
			}

			// nothing to do
			HighLevel.sleep(1);
		}
	}

	/**
	 * Writes the index in base 26 using letters, least significant digit first. The do-while makes
	 * 0 give "A"; 25 gives "Z", 26 gives "AB" and 27 gives "BB".
	 */
	public static String getName(int index)
	{
		StringBuilder sb = new StringBuilder();

		do
		{
			sb.append((char) ('A' + (index % 26)));
		} while ((index /= 26) > 0);

		return sb.toString();
	}

	/**
	 * Places stations on a circle around (400,300) with radii jittered between 128 and 256. The
	 * clockwise and counter-clockwise routes share the same station objects.
	 */
	public static void createRoute(String name, int stationCount, int busCount)
	{
		BusRoute routeCW = new BusRoute(name + "1");
		BusRoute routeCCW = new BusRoute(name + "2");

		// The int product wraps on overflow, and Color(int) reads only the low 24 bits as opaque
		// RGB, so both directions get the same colour.
		routeCW.color = new Color(name.hashCode() * 856121635);
		routeCCW.color = new Color(name.hashCode() * 856121635);

		routes.add(routeCW);
		routes.add(routeCCW);

		for (int i = 0; i < stationCount; i++)
		{
			BusStation station = new BusStation();
			station.name = getName(i);

			float radius = (0.5F + random.nextFloat() * 0.5F) * 256;
			station.x = 400 + (int) (radius * Math.cos(((double) i / stationCount) * Math.PI * 2));
			station.y = 300 + (int) (radius * Math.sin(((double) i / stationCount) * Math.PI * 2));

			// With three stations the lists end up A,B,C and A,C,B.
			routeCW.stations.add(station);
			// reverse order for the counter-clockwise route, keeping the first station first
			routeCCW.stations.add(i == 0 ? 0 : 1, station);
		}

		for (int k = 0; k < 2; k++)
		{
			BusRoute route = (k == 0) ? routeCW : routeCCW;

			route.busSpeed = 25;
			route.arrivalTime = 1;
			route.unloadingTime = 2.5F;
			route.loadingTime = 2.0F;
			route.calcSegments();
			for (int i = 0; i < busCount; i++)
			{
				Bus bus = new Bus();
				bus.state = Bus.State.LOADING;
				bus.name = getName(i);
				bus.maxPassengers = 50;

				bus.joinRoute(route);

				scheduler.schedule(bus, started);

			}
		}
	}

	/**
	 * Null until a digit key selects an existing route; '=' and '-' do nothing while it is null.
	 */
	public static BusRoute selectedRoute;

}
