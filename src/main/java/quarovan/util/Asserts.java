/*
 * Runtime checks that do nothing when the condition holds and otherwise throw
 * IllegalStateException with a short message, some including the offending value.
 */
package quarovan.util;

import java.util.Collection;

public class Asserts
{
    public static void assertNotNull(Object value)
    {
        if (value == null)
            throw new IllegalStateException("expected not null");
    }

    public static void assertNull(Object value)
    {
        // The message includes the value's string form to show what was found.
        if (value != null)
            throw new IllegalStateException("expected null, got: " + value);
    }

    public static void assertTrue(boolean value)
    {
        if (!value)
            throw new IllegalStateException("expected true");
    }

    public static void assertFalse(boolean value)
    {
        if (value)
            throw new IllegalStateException("expected false");
    }

    public static void assertEquals(Object a, Object b)
    {
        // Null-aware: two nulls pass, exactly one null fails, and otherwise a.equals(b) decides.
        if (a == null ? b != null : !a.equals(b))
            throw new IllegalStateException("expected equal: " + a + " and " + b);
    }

    public static void assertAboveZero(int value)
    {
        // Zero fails too; only values of 1 or more pass.
        if (value <= 0)
            throw new IllegalStateException("expected above zero, got: " + value);
    }

    public static void assertNotEmpty(Collection<?> collection, String message)
    {
        // collection must be non-null; message names what should have held items.
        if (collection.isEmpty())
            throw new IllegalStateException("expected not empty: " + message);
    }
}
