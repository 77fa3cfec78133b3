/*
 * Runs a search from a start node until a filter accepts a reached node. It then rebuilds the path
 * as a list of edges by walking cheapest incoming edges back to the start. It always resets node
 * costs afterwards, and it returns null when the frontline empties first.
 */
package main.pathfinding;

import quarovan.func.Filter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PathFinderTask
{
    public static List<Node> fromEdgesToNodes(List<Edge> edges)
    {
        List<Node> nodes = new ArrayList<>();
        // Expects at least one edge; the first source begins the list.
        nodes.add(edges.get(0).src);
        for (Edge edge : edges)
            nodes.add(edge.dst);
        return nodes;
    }
    
    public static float getCost(List<Edge> path)
    {
        float cost = 0.0F;
        for (Edge edge : path)
            cost += edge.weight;
        return cost;
    }

    public static List<Edge> getPath(Node start, Node target)
    {
        return getPath(start, new Filter<Node>()
        {
            @Override public boolean accept(Node node)
            {
                // Matches by identity, not by coordinate equality.
                return (node == target);
            }
        });
    }

    public static List<Edge> getPath(Node start, Filter<Node> target)
    {
        PathFinder pathFinder = new PathFinder();

        try
        {
            pathFinder.addStart(start);

            Node success;

            do 
            {
                if (pathFinder.hasFailed())
                    return null;

                success = pathFinder.step(target);
            }
            while (success == null);

            return backtrack(pathFinder, success);
        }
        finally
        {
            // Runs on success, on failure and on exceptions, so the next search starts with all
            // nodes unvisited.
            start.restore();
        }
    }

    public static List<Edge> backtrack(PathFinder finder, Node node)
    {
        LinkedList<Edge> path = new LinkedList<>();

        do 
        {
            Edge edge = finder.stepBack(node);

            // Prepending keeps the list ordered from start to target.
            path.addFirst(edge);
            node = edge.src;
        }
        while (node.cost != 0.0f);

        return path;
    }
}
