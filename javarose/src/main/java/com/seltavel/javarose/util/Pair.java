/*
 * Immutable holder of two values that may have different types; either value may be null.
 */
package com.seltavel.javarose.util;

/**
 * 두 값의 묶음
 */
public class Pair<F, S> {

	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
