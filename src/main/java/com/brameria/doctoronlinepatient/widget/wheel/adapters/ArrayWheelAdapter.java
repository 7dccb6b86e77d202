/*
 * Supplies a wheel with the item count, each item's text from toString, and a text size in scaled
 * pixels.
 */
package com.brameria.doctoronlinepatient.widget.wheel.adapters;

import android.content.Context;

/**
 * 数组内容的滚轮适配器,null项显示为空
 */
public class ArrayWheelAdapter<T> {
	private static final int DEFAULT_TEXT_SIZE = 24;
	private final Context context;
	/**
	 * The array is kept as given, so later changes to it show on the wheel.
	 */
	private final T[] items;
	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		return items[index] == null ? "" : items[index].toString();
	}

	/** 文字大小(像素) */
	public float getTextSizePx() {
		// Scaled density follows the user's font-size setting: 24 at scaledDensity 2 gives 48
		// pixels.
		return textSize * context.getResources().getDisplayMetrics().scaledDensity;
	}
}
