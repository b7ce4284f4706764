/*
 * Stands in for the int-set implementations of the outside parallel runtime that the project's
 * util.ints interfaces come from: a set of non-negative ints kept in a java.util.BitSet.
 */
package util.ints;

import java.util.BitSet;
import java.util.NoSuchElementException;

import util.fn.Lambda2Void;
import util.fn.Lambda3Void;
import util.fn.Lambda4Void;
import util.fn.LambdaVoid;

public class BitSetIntSet implements IntSet {
	private final BitSet bits = new BitSet();

	@Override
	public boolean add(int value) {
		if (bits.get(value))
			return false;
		bits.set(value);
		return true;
	}

	@Override
	public boolean remove(int value) {
		if (!bits.get(value))
			return false;
		bits.clear(value);
		return true;
	}

	@Override
	public boolean addAll(IntSet other) {
		final int before = bits.cardinality();
		if (other instanceof BitSetIntSet) {
			bits.or(((BitSetIntSet) other).bits);
		} else {
			final IntSetIterator it = other.intIterator();
			while (it.hasNext())
				bits.set(it.nextInt());
		}
		return bits.cardinality() != before;
	}

	@Override
	public void clear() {
		bits.clear();
	}

	@Override
	public boolean contains(int value) {
		return value >= 0 && bits.get(value);
	}

	@Override
	public boolean isEmpty() {
		return bits.isEmpty();
	}

	@Override
	public int size() {
		return bits.cardinality();
	}

	@Override
	public void map(LambdaVoid<Integer> lambda) {
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
			lambda.call(i);
	}

	@Override
	public <A1> void map(Lambda2Void<Integer, A1> lambda, A1 arg1) {
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
			lambda.call(i, arg1);
	}

	@Override
	public <A1, A2> void map(Lambda3Void<Integer, A1, A2> lambda, A1 arg1, A2 arg2) {
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
			lambda.call(i, arg1, arg2);
	}

	@Override
	public <A1, A2, A3> void map(Lambda4Void<Integer, A1, A2, A3> lambda, A1 arg1, A2 arg2, A3 arg3) {
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
			lambda.call(i, arg1, arg2, arg3);
	}

	/**
	 * Iterates in ascending order; remove drops the value last returned.
	 */
	@Override
	public IntSetIterator intIterator() {
		return new IntSetIterator() {
			private int next = bits.nextSetBit(0);

			private int last = -1;

			@Override
			public boolean hasNext() {
				return next >= 0;
			}

			@Override
			public int nextInt() {
				if (next < 0)
					throw new NoSuchElementException();
				last = next;
				next = bits.nextSetBit(next + 1);
				return last;
			}

			@Override
			public Integer next() {
				return nextInt();
			}

			@Override
			public void remove() {
				if (last < 0)
					throw new IllegalStateException();
				bits.clear(last);
				last = -1;
			}
		};
	}
}
