/*
 * Counts how often each key was put; keys() is a live view in no fixed order, and get returns 0
 * for keys never put.
 */
package quarovan.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Histogram<T>
{
    private final Map<T, Integer> counts = new HashMap<>();

    public void put(T key)
    {
        this.counts.merge(key, 1, Integer::sum);
    }

    public Set<T> keys()
    {
        return this.counts.keySet();
    }

    public int get(T key)
    {
        Integer count = this.counts.get(key);
        return count == null ? 0 : count;
    }
}
