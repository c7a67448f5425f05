/*
 * Contract a wheel picker reads its item count, item labels and maximum length through.
 */
package com.talneno.lib.pickerview.lib;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	int getItemsCount();
	String getItem(int index);	
	int getMaximumLength();
}
