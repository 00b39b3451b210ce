package com.company.product.dto;

/**
 * A {@link Pair} whose two values are fixed when it is made.
 */
public class ImmutablePair<L, R> implements Pair<L, R> {
	private final L left;
	private final R right;

	/**
	 * Either value may be null, since no check is made.
	 */
	public ImmutablePair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}
}
