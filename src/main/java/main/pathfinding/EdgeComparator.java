/*
 * Orders edges by the total cost of reaching dst through them, src.cost plus weight, and rejects
 * self-comparison, negative source costs and non-positive weights.
 */
package main.pathfinding;

import java.util.Comparator;

class EdgeComparator implements Comparator<Edge>
{
    @Override
    public int compare(Edge o1, Edge o2)
    {
        if (o1 == o2)
            throw new IllegalStateException();
        if (o1.src.cost < 0.0f)
            throw new IllegalStateException();
        if (o2.src.cost < 0.0f)
            throw new IllegalStateException();
        if (o1.weight <= 0.0f)
            throw new IllegalStateException();
        if (o2.weight <= 0.0f)
            throw new IllegalStateException();
        float w1 = o1.src.cost + o1.weight;
        float w2 = o2.src.cost + o2.weight;
        
        // Never returns 0: equal totals such as 2+3 and 1+4 yield 1, so two distinct edges never
        // compare as equal.
        return w1 < w2 ? -1 : 1;
    }
}
