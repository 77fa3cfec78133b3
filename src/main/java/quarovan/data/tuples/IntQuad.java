/*
 * Holds four ints as a hash key, equal when all four match in order.
 */
package quarovan.data.tuples;

public class IntQuad
{
    public final int a, b, c, d;

    public IntQuad(int a, int b, int c, int d)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public int hashCode()
    {
        // Nests a*37+b three times: (1,0,0,0) gives 37^3 = 50653, while (0,0,0,1) gives 1.
        return ((this.a * 37 + this.b) * 37 + this.c) * 37 + this.d;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof IntQuad))
            return false;
        IntQuad that = (IntQuad) obj;
        return this.a == that.a && this.b == that.b && this.c == that.c && this.d == that.d;
    }
}
