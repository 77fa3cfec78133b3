/*
 * Receives one item from code that hands results back.
 */
package quarovan.func;

public interface Callback<T>
{
    public void callback(T item);
}
