/*
 * Directed edge with a positive weight. On construction it registers itself in its source's edges
 * and its destination's backtrack collection, and delete undoes both registrations.
 */
package main.pathfinding;

import quarovan.math.Vec3;
import quarovan.math.VecMath;

public class Edge
{
    public final Node src, dst;
    public final float  weight;
    
    public static void twoway(Node a, Node b)
    {
        new Edge(a, b);
        new Edge(b, a);
    }
    
    public static void twoway(Node a, Node b, float weight)
    {
        new Edge(a, b, weight);
        new Edge(b, a, weight);
    }
    
    /**
     * The default weight is the straight-line distance between node positions, so (0,0) to (3,4)
     * weighs 5. Nodes at the same position give 0, and the constructor throws.
     */
    public Edge(Node src, Node dst)
    {
        this(src, dst, VecMath.distance(new Vec3(src.x, src.y, 0.0f), new Vec3(dst.x, dst.y, 0.0f)));
    }
    
    public Edge(Node src, Node dst, float weight)
    {
        if (weight <= 0.0f)
            throw new IllegalArgumentException();
        
        this.src    = src;
        this.dst    = dst;
        this.weight = weight;
        
        // An equal edge, with the same src, dst and weight, already registered on either side is
        // rejected rather than added twice.
        if (this.src.edges.contains(this))
            throw new IllegalStateException();
        if (this.dst.backtrack.contains(this))
            throw new IllegalStateException();
        
        this.src.edges.add(this);
        this.dst.backtrack.add(this);
    }
    
    public void delete()
    {
        // Throws when either side no longer holds this edge, as after a second delete.
        if (!src.edges.remove(this))
            throw new IllegalStateException();
        if (!dst.backtrack.remove(this))
            throw new IllegalStateException();
    }
    
    @Override
    public int hashCode()
    {
        return src.hashCode()*37 + dst.hashCode() + Float.floatToRawIntBits(weight);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (((Edge) obj).weight != weight) return false;
        if (!((Edge) obj).src.equals(src)) return false;
        if (!((Edge) obj).dst.equals(dst)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "Edge[src=" + src + ", dst=" + dst + ", w=" + weight + "]";
    }
}
