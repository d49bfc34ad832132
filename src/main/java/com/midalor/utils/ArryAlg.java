/*
 * Finds the smallest and largest value of a list in one pass and returns them together as a Pair.
 */
package com.midalor.utils;

import java.util.List;

public class ArryAlg {

	public static class Pair {
		private double first;
		private double second;

		public Pair(double first, double second) {
			this.first = first;
			this.second = second;
		}

		public double getFirst() {
			return first;
		}

		public double getSecond() {
			return second;
		}
	}

	/**
	 * 求最小值(first)和最大值(second)
	 */
	public static Pair minmax(List<Double> values) {
		// The list must hold at least one value, since both bounds start from element 0.
		double min = values.get(0);
		double max = values.get(0);
		for (Double d : values) {
			if (d < min) {
				min = d;
			}
			if (d > max) {
				max = d;
			}
		}
		return new Pair(min, max);
	}
}
