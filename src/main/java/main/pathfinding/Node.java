/*
 * A graph vertex at integer coordinates that holds outgoing edges, incoming edges in backtrack, an
 * attachment and a search cost. The cost also marks whether a search has reached the node.
 * PathFinder sets it when a node is reached and reads backtrack to walk back toward the start.
 * restore resets those marks afterwards.
 */
package main.pathfinding;

import java.util.ArrayList;
import java.util.List;

public class Node
{
    /**
     * A cost of -1 means unvisited; any other value, including the start's 0, counts as visited.
     */
    private static final float NOT_VISITED =  -1.0f;
    
    public final int           x, y;
    public final List<Edge>    edges;
    public final List<Edge>    backtrack;
    public       float         cost;
    public       Object        attachment;
    
    public boolean isVisited()
    {
        if (cost != NOT_VISITED)
            return true;
        else
            return false;
    }
    
    public Node(int x, int y, Object attachment)
    {
        this.x   = x;
        this.y   = y;
        this.cost = NOT_VISITED;
        
        this.edges = new ArrayList<>();
        this.backtrack = new ArrayList<>();
        
        this.attachment = attachment;
    }
    
    public void restore()
    {
        // Clears this node, then walks outgoing edges and resets each destination that is still
        // visited. An unvisited node stops the walk, so only the region a search reached is
        // cleared, and cycles end because reset nodes are skipped.
        this.cost = NOT_VISITED;
        
        // a work list, not recursion: a long chain of visited nodes would overflow the stack
        List<Node> pending = new ArrayList<>();
        pending.add(this);
        while (!pending.isEmpty())
        {
            Node node = pending.remove(pending.size()-1);
            for (int i = node.edges.size()-1; i >= 0; i--)
            {
                Edge edge = node.edges.get(i);
                if (edge.dst.isVisited())
                {
                    edge.dst.cost = NOT_VISITED;
                    pending.add(edge.dst);
                }
            }
        }
    }

    public boolean isConnectedTo(Node dst)
    {
        for (int i = this.edges.size()-1; i >= 0; i--)
        {
            if (this.edges.get(i).dst == dst)
                return true;
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Example: (2,5) gives 79 and (1,42) also gives 79; such collisions are allowed because
        // equals compares both coordinates.
        return (this.x*37 + this.y);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Equality uses coordinates only, ignoring edges, cost and attachment.
        if (this.x != ((Node) obj).x) return false;
        if (this.y != ((Node) obj).y) return false;
        return true;
    }
    
    @Override
    public String toString()
    {
        return "Node[" + this.x + "," + this.y + ", w=" + this.cost + "]";
    }
}
