/*
 * Holds two ints as a hash key, equal when both match in order.
 */
package quarovan.data.tuples;

public class IntPair
{
    public final int a, b;

    public IntPair(int a, int b)
    {
        this.a = a;
        this.b = b;
    }

    @Override
    public int hashCode()
    {
        // (1,2) hashes to 39 and (2,1) to 75; overflow wraps.
        return this.a * 37 + this.b;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof IntPair))
            return false;
        IntPair that = (IntPair) obj;
        return this.a == that.a && this.b == that.b;
    }
}
