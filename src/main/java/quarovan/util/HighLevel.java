/*
 * Sleeps without passing InterruptedException on to the caller.
 */
package quarovan.util;

public class HighLevel
{
    public static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException exc) {
            // Catching the exception cleared the interrupt flag; setting it again lets callers
            // still see the interruption, and the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
