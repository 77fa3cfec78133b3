/*
 * Keeps items in an ArrayList sorted by time so the earliest can be taken once due. Insertion uses
 * binary search, while preempt scans the whole list and removes matches.
 */
package quarovan.data;

import quarovan.func.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeSortedQueue<T>
{
    public static class Slot<T>
    {
        public final long time;
        public final T    item;

        public Slot(long time, T item)
        {
            this.time = time;
            this.item = item;
        }
    }

    // sorted by time, items at the same time in order of insertion
    private final List<Slot<T>> slots = new ArrayList<>();

    public void insert(long time, T item)
    {
        // Finds the first slot later than time, so equal times go after existing ones. With times
        // [1,3,3,5] and a new 3: mid=2 (3<=3) gives lo=3, then mid=3 (5>3) gives hi=3, so it lands
        // after both 3s.
        int lo = 0, hi = this.slots.size();
        while (lo < hi)
        {
            // The unsigned shift keeps the midpoint correct even if lo+hi overflows int.
            int mid = (lo + hi) >>> 1;
            if (this.slots.get(mid).time <= time)
                lo = mid + 1;
            else
                hi = mid;
        }
        this.slots.add(lo, new Slot<>(time, item));
    }

    public Slot<T> pollSlot(long now)
    {
        // Returns null when empty or not yet due; a slot timed exactly now is returned.
        if (this.slots.isEmpty() || this.slots.get(0).time > now)
            return null;
        return this.slots.remove(0);
    }

    public int preempt(Filter<T> filter)
    {
        int count = 0;
        for (Iterator<Slot<T>> it = this.slots.iterator(); it.hasNext();)
        {
            if (filter.accept(it.next().item))
            {
                it.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * Matches by identity, not equals, removing every slot holding this same object.
     */
    public int preempt(final T item)
    {
        return this.preempt(new Filter<T>()
        {
            @Override
            public boolean accept(T other)
            {
                return other == item;
            }
        });
    }
}
