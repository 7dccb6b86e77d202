/*
 * A ScrollView whose scrolling can be switched off; while off, it neither intercepts nor handles
 * touches, so they stay with its children.
 */
package com.brameria.doctoronlinepatient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可以暂停滚动的ScrollView,暂停时触摸交给其中的控件(如多行输入框)
 */
public class MyScrollView extends ScrollView {
	private boolean canScroll = true;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture to the child under the finger, for example a
		// multi-line input that scrolls itself.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When off, touches reaching the view directly are not consumed either.
		return canScroll && super.onTouchEvent(ev);
	}
}
