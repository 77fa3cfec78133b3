/*
 * lerp gives a at t=0 and b at t=1; t=0.25 over 0..8 gives 2.
 */
package quarovan.math;

public class EasyMath
{
    public static float lerp(float t, float a, float b)
    {
        return a + t * (b - a);
    }
}
