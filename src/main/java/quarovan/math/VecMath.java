/*
 * Euclidean distance computed in float; (0,0,0) to (3,4,0) gives 5.
 */
package quarovan.math;

public class VecMath
{
    public static float distance(Vec3 a, Vec3 b)
    {
        float dx = a.x - b.x;
        float dy = a.y - b.y;
        float dz = a.z - b.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
