/*
 * Tests one item; TimeSortedQueue.preempt removes each item accepted.
 */
package quarovan.func;

public interface Filter<T>
{
    public boolean accept(T item);
}
