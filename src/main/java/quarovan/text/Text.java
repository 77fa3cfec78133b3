/*
 * CRLF is tried first so it counts as one break; limit -1 keeps trailing empties, so "a\n" gives
 * ["a", ""].
 */
package quarovan.text;

public class Text
{
    public static String[] splitOnLines(String s)
    {
        return s.split("\r\n|\r|\n", -1);
    }
}
