package main.pathfinding;

import quarovan.func.Filter;

import java.util.PriorityQueue;

public class PathFinder
{
    private final PriorityQueue<Edge> frontline = new PriorityQueue<>(11, new EdgeComparator());
    public Edge currentEdge;

    public void addStart(Node node)
    {
        node.cost = 0.0f;

        for (Edge edge : node.edges)
            this.frontline.add(edge);
    }
    
    public boolean hasFailed()
    {
        return this.frontline.isEmpty();
    }

    public Node step(Filter<Node> target)
    {
        Edge edge = this.currentEdge = this.frontline.poll();

        if (edge == null)
            return null; // fail
        
        Node reached = edge.dst;
        if (reached.isVisited())
            return null; // not a fail, just nothing
        
        
        
        reached.cost = edge.src.cost + edge.weight;
        
        if (target.accept(reached))
            return edge.dst; // success
        
        // push destination(#1) edges onto frontline
        
        for (int i = reached.edges.size()-1; i >= 0; i--)
        {
            Edge edge2 = reached.edges.get(i);
            
            // destination(#1) became the new source, destination(#2) has not been visited yet
            if (!edge2.dst.isVisited())
            {
                // we shouldn't already have this path on the frontline, but to make sure...
                if (!this.frontline.add(edge2))
                    throw new IllegalStateException();
            }
        }
        
        return null; // not a failure, just didn't find our destination
    }

    public Edge stepBack(Node node)
    {
        Edge best = null;

        for (int i = node.backtrack.size()-1; i >= 0; i--)
        {
            Edge edge = node.backtrack.get(i);

            if (edge.src.isVisited())
            {   
                if ((best == null) || (edge.src.cost + edge.weight < best.src.cost + best.weight))
                    best = edge;
            }

        }

        return best;
    }
    
}
