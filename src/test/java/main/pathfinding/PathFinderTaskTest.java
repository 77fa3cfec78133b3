/*
 * Tests the static cheapest-path search over nodes joined by directed weighted edges. The search
 * must pick the least total weight, give null when the goal can't be reached and clear visited
 * marks after each search, including on a 100000-edge chain. Edge's constructor must refuse a zero
 * weight and a second edge between the same pair. Each Edge registers itself at construction in
 * its source's edges and its target's backtrack lists.
 */
package main.pathfinding;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PathFinderTaskTest
{
    @Test
    public void cheaperPathWinsOverFewerEdgesAndCostsAreRestored()
    {
        Node a = new Node(0, 0, null), b = new Node(1, 0, null), c = new Node(2, 0, null);
        Edge ab = new Edge(a, b, 1F), bc = new Edge(b, c, 2F);
        // The direct edge costs 5 and the way through b costs 3.
        new Edge(a, c, 5F);

        List<Edge> path = PathFinderTask.getPath(a, c);
        assertEquals(Arrays.asList(ab, bc), path);
        assertEquals(3F, PathFinderTask.getCost(path), 0F);
        for (Node node : Arrays.asList(a, b, c))
            assertFalse(node.isVisited());
        // A repeated search gives the same path, since the marks were reset.
        assertEquals(path, PathFinderTask.getPath(a, c));
    }

    @Test
    public void unreachableGoalGivesNull()
    {
        Node a = new Node(0, 0, null), b = new Node(1, 0, null), c = new Node(2, 0, null);
        new Edge(a, b, 1F);
        // This edge points into a, so nothing leads from a to c.
        new Edge(c, a, 1F);
        assertNull(PathFinderTask.getPath(a, c));
        assertFalse(a.isVisited() || b.isVisited());
    }

    @Test
    public void longChainIsSearchedAndRestoredWithoutOverflow()
    {
        Node first = new Node(0, 0, null), last = first;
        for (int i = 1; i <= 100000; i++)
        {
            Node next = new Node(i, 0, null);
            new Edge(last, next, 1F);
            last = next;
        }
        // 100000 edges of weight 1 give a cost of 100000.
        assertEquals(100000F, PathFinderTask.getCost(PathFinderTask.getPath(first, last)), 0F);
        assertFalse(last.isVisited());
    }

    @Test
    public void edgeRefusesNonPositiveWeightAndDuplicate()
    {
        Node a = new Node(0, 0, null), b = new Node(3, 4, null);
        try
        {
            new Edge(a, b, 0F);
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
        // The two-argument Edge takes the distance as its weight: from (0,0) to (3,4) that is 5.
        assertEquals(5F, new Edge(a, b).weight, 0F);
        try
        {
            new Edge(a, b, 5F);
            fail();
        }
        catch (IllegalStateException expected)
        {
        }
        // The refused edge left both lists unchanged.
        assertEquals(1, a.edges.size());
        assertEquals(1, b.backtrack.size());
    }
}
