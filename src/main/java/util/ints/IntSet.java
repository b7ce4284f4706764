package util.ints;

import util.fn.Lambda2Void;
import util.fn.Lambda3Void;
import util.fn.Lambda4Void;
import util.fn.LambdaVoid;

/**
 * Interface for sets of 32-bit ints, think java.util.Set.
 */
public interface IntSet {

    /**
     * Returns true only if the value was not already present, like Set.add.
     */
    boolean add(int value);

    /**
     * Returns true only if the value was present and removed.
     */
    boolean remove(int value);

    /**
     * <code>this = this ++ other</code>.
     * 
     * @return <code>true</code> iff a value was added in <code>this</code>
     */
    boolean addAll(IntSet other);

    void clear();

    boolean contains(int value);

    boolean isEmpty();

    int size();

    /**
     * Elements reach the lambda boxed as Integer; the extra-argument overloads let callers pass
     * state without capturing.
     */
    void map(LambdaVoid<Integer> lambda);

    <A1> void map(Lambda2Void<Integer, A1> lambda, A1 arg1);

    <A1, A2> void map(Lambda3Void<Integer, A1, A2> lambda, A1 arg1, A2 arg2);

    <A1, A2, A3> void map(Lambda4Void<Integer, A1, A2, A3> lambda, A1 arg1, A2 arg2, A3 arg3);

    /**
     * Iterator with an unboxed nextInt alongside the boxed next.
     */
    IntSetIterator intIterator();

}
