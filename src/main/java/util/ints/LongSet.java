package util.ints;

import util.fn.Lambda2Void;
import util.fn.Lambda3Void;
import util.fn.Lambda4Void;
import util.fn.LambdaVoid;

/**
 * Interface for sets of 64-bit longs, think java.util.Set.
 */
public interface LongSet {

    /**
     * Returns true only if the value was absent before, mirroring IntSet.add.
     */
    boolean add(long value);

    /**
     * Returns true only if the value was present and has been removed.
     */
    boolean remove(long value);

    /**
     * <code>this = this ++ other</code>.
     * 
     * @return <code>true</code> iff a value was added in <code>this</code>
     */
    boolean addAll(LongSet other);

    void clear();

    boolean contains(long value);

    boolean isEmpty();

    /**
     * Count is an int, so it cannot report more than Integer.MAX_VALUE elements.
     */
    int size();

    /**
     * Elements are boxed to Long for the lambda; overloads forward extra arguments unchanged.
     */
    void map(LambdaVoid<Long> lambda);

    <A1> void map(Lambda2Void<Long, A1> lambda, A1 arg1);

    <A1, A2> void map(Lambda3Void<Long, A1, A2> lambda, A1 arg1, A2 arg2);

    <A1, A2, A3> void map(Lambda4Void<Long, A1, A2, A3> lambda, A1 arg1, A2 arg2, A3 arg3);

}
