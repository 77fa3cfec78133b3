/*
 * Builds one pathfinding graph for all bus routes and answers cheapest-trip queries on it. Each
 * route adds one node per station it serves, joined by one-way edges weighted by segment duration.
 * Stations shared by routes get extra hop nodes, so changing routes costs routeHoppingCost.
 * Queries try every node at the start and goal coordinates, keep the cheapest path, and wrap it in
 * a TravelGuide that is cached per station pair.
 */
package main.busrouting.ai;

import quarovan.data.tuples.Duo;
import quarovan.data.tuples.IntPair;
import quarovan.text.TextValues;
import quarovan.util.Asserts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.busrouting.BusRoute;
import main.busrouting.BusRouteSegment;
import main.busrouting.BusStation;
import main.busrouting.Passenger;
import main.pathfinding.Edge;
import main.pathfinding.Node;
import main.pathfinding.PathFinderTask;

public class BusRouteNodes {

	/**
	 * Maps station coordinates to every route node placed there, one per route serving that
	 * station.
	 */
	private final Map<IntPair, List<Node>> pathFindingNodes;

	public BusRouteNodes(List<BusRoute> routes, float routeHoppingCost) {
		pathFindingNodes = createPathFindEnv(routes, routeHoppingCost);
	}

	/**
	 * Null guides are cached too, so an unreachable pair is searched only once; containsKey tells
	 * a cached null apart from a miss.
	 */
	private final Map<Duo<BusStation>, TravelGuide> travelGuideCache = new HashMap<>();

	public PassengerTravelGuide getPassengerTravelGuide(Passenger passenger, BusStation start, BusStation goal) {
		Duo<BusStation> key = new Duo<>(start, goal);

		TravelGuide guide;
		if (travelGuideCache.containsKey(key) == false) {
			long t0 = System.nanoTime();
			guide = getTravelGuide(start, goal);
			long t1 = System.nanoTime();
			System.out.println("guide took: " + TextValues.nanosToTime(t1 - t0));
			travelGuideCache.put(key, guide);
		}
		else {
			guide = travelGuideCache.get(key);
		}

		if (guide == null) return null;
		return new PassengerTravelGuide(passenger, guide);
	}

	public TravelGuide getTravelGuide(BusStation start, BusStation goal) {
		List<Edge> path = getBestPath(new IntPair(start.x, start.y), new IntPair(goal.x, goal.y));
		return path == null ? null : new TravelGuide(path);
	}

	/**
	 * Runs one search per start-node and goal-node pair, one node per serving route, and keeps the
	 * lowest-cost path; returns null when no pair connects.
	 */
	public List<Edge> getBestPath(IntPair start, IntPair goal) {
		List<Node> startNodes = pathFindingNodes.get(start);
		List<Node> goalNodes = pathFindingNodes.get(goal);

		List<Edge> bestEdges = null;
		float minCost = Integer.MAX_VALUE;

		// O(mn)
		for (Node startNode : startNodes) {
			for (Node goalNode : goalNodes) {
				List<Edge> path = PathFinderTask.getPath(startNode, goalNode);
				if (path == null) continue;

				float pathCost = PathFinderTask.getCost(path);
				if (pathCost < minCost) {
					bestEdges = path;
					minCost = pathCost;
				}
			}
		}

		return bestEdges;
	}

	private static Map<IntPair, List<Node>> createPathFindEnv(List<BusRoute> routes, float routeHoppingCost) {
		int xOffset = 0, yOffset = -1;

		Map<IntPair, List<Node>> globalLookup = new HashMap<>();

		for (BusRoute route : routes) {
			Map<Node, Node> routeLookup = createPathFindEnvForRoute(route);

			for (Node routeNode : routeLookup.keySet()) {
				IntPair key = new IntPair(routeNode.x, routeNode.y);
				List<Node> nodes = globalLookup.get(key);
				if (nodes == null) {
					globalLookup.put(key, nodes = new ArrayList<>());
					nodes.add(routeNode);
				}
				else {
					nodes.add(routeNode);
					// Links the new node to each node already at this station through two hop
					// nodes with null attachments; each of the three edges costs 0.333 of
					// routeHoppingCost, so a hop cost of 3 totals 2.997 each way.
					for (Node node : nodes) {
						Node route1 = routeNode;
						Node route2 = node;
						// Hop nodes take fresh x values on row y = -1.
						Node perron1 = new Node(xOffset++, yOffset, null); // Perron
						Node perron2 = new Node(xOffset++, yOffset, null); // Perron
						Edge.twoway(route1, perron1, routeHoppingCost * 0.333f);
						Edge.twoway(perron1, perron2, routeHoppingCost * 0.333f);
						Edge.twoway(perron2, route2, routeHoppingCost * 0.333f);
					}
				}
			}
		}

		return globalLookup;
	}

	/**
	 * Gives one node per segment start, carrying that segment, then one one-way edge per segment
	 * weighted by its duration; each segment's to station is found only through the first pass, so
	 * it is expected to also start a segment of this route.
	 */
	public static Map<Node, Node> createPathFindEnvForRoute(BusRoute route) {
		Map<Node, Node> lookup = new HashMap<>();
		for (BusRouteSegment segment : route.segments) {
			BusStation station = segment.from;

			Node lookupNode = new Node(station.x, station.y, segment);
			Asserts.assertFalse(lookup.containsKey(lookup));
			lookup.put(lookupNode, lookupNode);
		}

		for (BusRouteSegment segment : route.segments) {
			Node fromNode = lookup.get(new Node(segment.from.x, segment.from.y, null));
			Node toNode = lookup.get(new Node(segment.to.x, segment.to.y, null));
			new Edge(fromNode, toNode, segment.duration);
		}

		return lookup;
	}
}
