/*
 * Iterator over longs whose nextLong returns a primitive long instead of the Long that next
 * returns.
 */
package util.ints;

import java.util.Iterator;

public interface LongSetIterator extends Iterator<Long> {

    @Override
    public boolean hasNext();
    
    public long nextLong();

    @Override
    public void remove();

}
