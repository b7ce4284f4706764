/*
 * Iterator that IntSet.intIterator returns, with nextInt giving each element as a primitive int
 * instead of an Integer.
 */
package util.ints;

import java.util.Iterator;

public interface IntSetIterator extends Iterator<Integer> {

    @Override
    public boolean hasNext();
    
    public int nextInt();

    @Override
    public void remove();

}
