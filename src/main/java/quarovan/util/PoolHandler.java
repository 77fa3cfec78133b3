/*
 * Lets a pool create new items of type T and clean up given items.
 */
package quarovan.util;

public interface PoolHandler<T>
{
    public T create();

    public void clean(T item);
}
