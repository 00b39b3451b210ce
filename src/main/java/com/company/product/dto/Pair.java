package com.company.product.dto;

/**
 * Two values read together: a left one and a right one.
 */
public interface Pair<L, R> {
	/**
	 * With no setters here, each implementation decides whether its values can change.
	 */
	L getLeft();

	R getRight();
}
