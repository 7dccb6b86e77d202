/*
 * Callbacks bracketing one touch gesture on a wheel, from finger down to up.
 */
package com.brameria.doctoronlinepatient.widget.wheel;

/**
 * 滚轮开始和停止滚动的监听
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
