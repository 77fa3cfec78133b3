/*
 * Holds two values of one type as a hash key, equal when both values are equal in order. A null a
 * or b makes hashCode throw.
 */
package quarovan.data.tuples;

public class Duo<T>
{
    public final T a, b;

    public Duo(T a, T b)
    {
        this.a = a;
        this.b = b;
    }

    @Override
    public int hashCode()
    {
        // a*37+b keeps swapped pairs from simply colliding.
        return this.a.hashCode() * 37 + this.b.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Duo))
            return false;
        Duo<?> that = (Duo<?>) obj;
        return this.a.equals(that.a) && this.b.equals(that.b);
    }
}
