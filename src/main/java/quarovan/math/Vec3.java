/*
 * Mutable float vector whose fields are read and written directly.
 */
package quarovan.math;

public class Vec3
{
    public float x, y, z;

    public Vec3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
