package com.dravaren.prediction.adapters;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items "0" to "100": the goals of a team, or the coins applied; an item's index is its
 * number.
 */
public class WheelGoalAdapter extends AbstractWheelTextAdapter {

	private static final int MAX_VALUE = 100;

	public WheelGoalAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemsCount() {
		// 101 items, so both 0 and 100 can be picked.
		return MAX_VALUE + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(index);
	}
}
