/*
 * Writes floats into a FloatBuffer record by record: call checkRange for the record's size, put
 * its values by index relative to cursor, then advance. Puts are absolute, so the buffer's own
 * position is never moved.
 */
package quarovan.bytes;

import java.nio.BufferOverflowException;
import java.nio.FloatBuffer;

public class FloatData
{
    public final FloatBuffer buffer;
    public int cursor; // the floats written so far, where the next put(0, ..) goes

    public FloatData(FloatBuffer buffer)
    {
        this.buffer = buffer;
    }

    public void checkRange(int count)
    {
        if (this.cursor + count > this.buffer.capacity())
            throw new BufferOverflowException();
    }

    public void put(int index, float value)
    {
        // With cursor 8, put(2, v) writes slot 10.
        this.buffer.put(this.cursor + index, value);
    }

    public void advance(int count)
    {
        this.cursor += count;
    }
}
