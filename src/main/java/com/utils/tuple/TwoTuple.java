/*
 * A pair whose two final fields are set once by the constructor.
 */
package com.utils.tuple;

public class TwoTuple<A, B> extends Tuple {
	public final A first;
	public final B second;

	public TwoTuple(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
