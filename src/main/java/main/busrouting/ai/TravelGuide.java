/*
 * Turns a found path into ride instructions: which route to be on at each station, and where to
 * board or get off. Nodes come from the edges, and each node's attachment is the route segment
 * leaving it, or null for the hop nodes between routes. Instructions are derived once at
 * construction, and every collection field is wrapped unmodifiable.
 */
package main.busrouting.ai;

import quarovan.util.Asserts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.busrouting.BusRoute;
import main.busrouting.BusRouteSegment;
import main.busrouting.BusStation;
import main.pathfinding.Edge;
import main.pathfinding.Node;
import main.pathfinding.PathFinderTask;

public class TravelGuide {

	public final List<Edge> edges;
	public final List<Node> nodes;
	/**
	 * Used for station membership checks; lookups build a fresh Node from coordinates with no
	 * attachment.
	 */
	public final Set<Node> nodeSet;
	public final List<TravelInstruction> instructions;

	public enum TravelAction {
		ENTER,
		STAY,
		LEAVE
	}

	public TravelGuide(List<Edge> path) {
		Asserts.assertNotEmpty(path, "");

		// collect
		this.edges = Collections.unmodifiableList(path);
		this.nodes = Collections.unmodifiableList(PathFinderTask.fromEdgesToNodes(edges));
		this.nodeSet = Collections.unmodifiableSet(new HashSet<>(nodes));
		this.instructions = Collections.unmodifiableList(generateTravelInstructions());

		// sanity
		Asserts.assertNotEmpty(edges, "");
		Asserts.assertNotEmpty(nodes, "");
		Asserts.assertNotEmpty(nodeSet, "");
		Asserts.assertNotEmpty(instructions, "");
	}

	public boolean containsStation(BusStation station) {
		return nodeSet.contains(new Node(station.x, station.y, null));
	}

	/**
	 * Checks only that both end stations appear on the path, not that they are adjacent on it.
	 */
	public boolean containsSegmentMaybe(BusRouteSegment segment) {
		//TODO is it 100% correct that there MUST exist an edge from-to??

		if (containsStation(segment.from) && containsStation(segment.to)) return true;
		return false;
	}

	private List<TravelInstruction> generateTravelInstructions() {
		List<BusRouteSegment> segments = fromNodesToSegments(nodes);

		// merge successive null edges, 1 is enough
		for (int i = 1; i < segments.size(); i++) {
			if (segments.get(i - 1) == null && segments.get(i) == null) {
				segments.remove(i--);
			}
		}

		List<TravelInstruction> instructions = fromSegmentsToInstructions(segments);

		// mark where to enter and where to leave
		for (int i = 0; i < segments.size(); i++) {
			BusRouteSegment segment = segments.get(i);
			if (i == 0) {
				instructions.get(i).action = TravelAction.ENTER;
			}
			else if (i == segments.size() - 1) {
				instructions.get(i).action = TravelAction.LEAVE;
			}
			else if (segment == null) {
				instructions.get(i - 1).action = TravelAction.LEAVE; // previous
				instructions.get(i + 1).action = TravelAction.ENTER; // next
			}
		}

		// drop the pauses between routes
		for (int i = 0; i < instructions.size(); i++) {
			if (instructions.get(i) == null) {
				instructions.remove(i--);
			}
		}

		return instructions;
	}

	public void print() {
		System.out.println("TravelGuide");
		for (TravelInstruction instr : instructions) {
			System.out.println("\t" + instr);
		}
	}

	private static List<BusRouteSegment> fromNodesToSegments(List<Node> nodes) {
		List<BusRouteSegment> segments = new ArrayList<>();
		for (Node node : nodes) {
			segments.add((BusRouteSegment) node.attachment);
		}
		return segments;
	}

	private static List<TravelInstruction> fromSegmentsToInstructions(List<BusRouteSegment> segments) {
		List<TravelInstruction> instructions = new ArrayList<>();
		for (BusRouteSegment segment : segments) {
			instructions.add(segment == null ? null : new TravelInstruction(segment));
		}
		return instructions;
	}

	public static class TravelInstruction {

		public final BusRoute route; // where am I?
		/**
		 * The station the segment starts from, which is where this node sits on the path.
		 */
		public final BusStation station; // where am I?

		public TravelAction action; // what must I do?

		public TravelInstruction(BusRouteSegment segment) {
			this.route = segment.route;
			this.station = segment.from;
			this.action = TravelAction.STAY;
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "[route=" + route.name + ", station=" + station.name + ", action=" + action + "]";
		}
	}
}
