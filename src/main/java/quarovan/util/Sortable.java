/*
 * Objects that work out an int sort index and then report it.
 */
package quarovan.util;

public interface Sortable
{
    public void calcSortIndex();

    public int getSortIndex();
}
