/*
 * Picks a uniformly random element; an empty list makes nextInt throw IllegalArgumentException.
 */
package quarovan.util;

import java.util.List;
import java.util.Random;

public class ListUtil
{
    public static <T> T getRandom(List<T> list, Random random)
    {
        return list.get(random.nextInt(list.size()));
    }
}
