/*
 * A vertical picker that draws an array adapter's items as rows around a middle selection band and
 * changes the selection as the finger drags. Drag distance accumulates in pixels; each full row
 * height moves the selection one item and notifies changing listeners, while the leftover shifts
 * the drawn rows. Scrolling listeners hear finger down and up. Row height is twice the adapter's
 * text size, so the adapter also decides the view's measured height.
 */
package com.brameria.doctoronlinepatient.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brameria.doctoronlinepatient.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器:上下拖动切换选中项,中间一行为选中项
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem;
	private float lastY;
	/**
	 * Pixels not yet turned into whole items; positive means dragged upward, toward later items.
	 */
	private float dragged;
	private boolean scrolling;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Resets the selection to the first item without notifying changing listeners.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		dragged = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// Layout is requested because the visible row count sets the measured height.
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no items there is nothing to select, so the call is ignored.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped: -3 becomes 0, and 12 with 10 items becomes 9.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy, so a listener may add another listener during its callback
			// without breaking the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		// With no adapter a 40-pixel text size is assumed, giving 80-pixel rows.
		float textSize = adapter == null ? 40 : adapter.getTextSizePx();
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 5 rows of 80 pixels ask for 400, which resolveSize keeps or limits according to
		// the parent's spec.
		int height = (int) (itemHeight() * visibleItems);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// Returning false with no adapter leaves the gesture to the parent.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged += lastY - event.getY();
			lastY = event.getY();
			// Example with 80-pixel rows: 170 pixels of upward drag give steps 2 and leave 10;
			// truncation toward zero keeps the remainder's sign, so downward drags step back the
			// same way.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				// Subtracted even when clamping holds the selection at an end, so dragging past it
				// does not build up offset.
				dragged -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover part-row offset is dropped on release, snapping rows back to the band.
			dragged = 0;
			// The flag keeps a finish from being reported when no start was.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(adapter.getTextSizePx());
		paint.setColor(Color.rgb(21, 164, 83));
		// The two lines bound the middle row, one row height apart.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			// Example: center 200, rows of 80, current item 3: item 5 sits at 360, less any
			// dragged offset.
			float y = centerY + (i - currentItem) * itemHeight - dragged;
			// Rows more than one row outside the view are skipped; the rest may be drawn partly
			// clipped.
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// A third of the text size is added to the baseline so the text sits roughly centered
			// on y.
			canvas.drawText(adapter.getItemText(i), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
		}
	}
}
