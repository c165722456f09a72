/*
 * Smooths accelerometer readings with a moving average: addData pushes a sample onto each axis
 * list, and getX, getY and getZ return the mean for each axis.
 */
package com.galdelor.pg.model;

import java.util.LinkedList;

public class PGAccData {
	private static final int FILTER_SIZE = 3;

	private LinkedList<Number> xValueList = new LinkedList<>();
	private LinkedList<Number> yValueList = new LinkedList<>();
	private LinkedList<Number> zValueList = new LinkedList<>();

	/**
	 * The check runs before the add, so each window tops out at four samples, not three; the three
	 * lists always move together, so checking only x is enough.
	 */
	public void addData(int x, int y, int z) {
		if (xValueList.size() > FILTER_SIZE) {
			xValueList .removeFirst();
			yValueList .removeFirst();
			zValueList .removeFirst();
		}
		xValueList.add(x);
		yValueList.add(y);
		zValueList.add(z);
	}

	/**
	 * An empty list returns 0, and the cast truncates, so samples 1, 2, 2 average 1.67 and give 1.
	 */
	public int getX() {
		if (xValueList.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Number item: xValueList) {
			sum += item.doubleValue();
		}
		return (int) (sum / xValueList.size());
	}

	public int getY() {
		if (yValueList.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Number item: yValueList) {
			sum += item.doubleValue();
		}
		return (int) (sum / yValueList.size());
	}

	public int getZ() {
		if (zValueList.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Number item: zValueList) {
			sum += item.doubleValue();
		}
		return (int) (sum / zValueList.size());
	}
}
