/*
 * Adds a pull-down refresh header and a tap-to-load footer to a ListView. Touches drive a
 * four-state machine: moving down with the first row visible stretches the header through its top
 * padding, pulling past its full height arms it, and letting go then fires onRefresh and keeps the
 * header open until the owner calls onRefreshComplete. The footer keeps its own flag: a tap fires
 * onMore once and shows a spinner until onMoreComplete or setMoreEnable resets it. Both listeners
 * are optional, and every touch still reaches ListView's own scrolling.
 */
package com.brameria.doctoronlinepatient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.util.DateUtil;

import java.util.Date;

/**
 * 下拉刷新、点击底部加载更多的列表。头部占第0行,数据从第1行开始;头部和底部不可选中
 */
public class PullToUpdataListView extends ListView {
	/**
	 * IDLE hides the header, PULL shows the pull hint, RELEASE the let-go hint, and REFRESHING
	 * keeps the header fully open with a spinner.
	 */
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指移动距离与头部拉开距离之比 */
	private static final int RATIO = 2;

	private final View head;
	private final TextView tipsTextView, lastUpdatedTextView;
	private final View arrowImageView;
	private final ProgressBar progressBar;
	/**
	 * Measured once before the header is attached; it is both the pull distance that arms a
	 * refresh and the negative top padding that hides the header.
	 */
	private final int headHeight;
	private final View footer;
	private final TextView loadedTextView;
	private final View loadingView;

	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;
	private int state = IDLE;
	/**
	 * Set while a load runs, so repeated footer taps fire onMore only once per load.
	 */
	private boolean loadingMore;
	/**
	 * Y where tracking of a pull began, or -1 when the gesture has not reached the list's top.
	 */
	private float startY = -1;

	public PullToUpdataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = inflate(context, R.layout.head, null);
		tipsTextView = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		arrowImageView = head.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) head.findViewById(R.id.head_progressBar);
		// Measuring with unspecified size gives the header's natural height before layout, which
		// is needed to hide it by exactly that much padding.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		setHeadPadding(-headHeight);
		addHeaderView(head, null, false);

		footer = inflate(context, R.layout.footer_more, null);
		loadedTextView = (TextView) footer.findViewById(R.id.loaded);
		loadingView = footer.findViewById(R.id.loading);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps count only while the loaded text shows, that is, loading more is enabled
				// and not already running.
				if (!loadingMore && loadedTextView.getVisibility() == VISIBLE) {
					loadingMore = true;
					loadedTextView.setVisibility(GONE);
					loadingView.setVisibility(VISIBLE);
					if (moreListener != null) {
						moreListener.onMore();
					}
				}
			}
		});
		addFooterView(footer, null, false);
		// The footer text stays hidden until the owner enables loading more.
		setMoreEnable(false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	/** 显示或隐藏底部的"加载更多" */
	public void setMoreEnable(boolean enable) {
		// Also clears an unfinished load, so a late onMoreComplete changes nothing.
		loadingMore = false;
		loadingView.setVisibility(GONE);
		loadedTextView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void onRefreshComplete() {
		// Ignored unless a refresh is running, so stray calls change nothing.
		if (state == REFRESHING) {
			state = IDLE;
			lastUpdatedTextView.setText(getContext().getString(R.string.last_updated, DateUtil.MMdd_HHmm.format(new Date())));
			showState();
		}
	}

	public void onMoreComplete() {
		if (loadingMore) {
			loadingMore = false;
			loadingView.setVisibility(GONE);
			loadedTextView.setVisibility(VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts with the list scrolled down is not tracked as a pull.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top during the move, tracking starts there, so scrolling up
			// and then pulling still works.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			// While refreshing, moves scroll the list but leave the header as it is.
			if (startY >= 0 && state != REFRESHING) {
				// Example with headHeight 100: a 250-pixel drag gives pulled 125, RELEASE and
				// padding 25; 150 pixels give 75, PULL and padding -25; an upward drag gives IDLE.
				int pulled = (int) (event.getY() - startY) / RATIO;
				state = pulled >= headHeight ? RELEASE : (pulled > 0 ? PULL : IDLE);
				showState();
				// Runs after showState, so the drag's padding replaces the fixed padding showState
				// sets for IDLE.
				setHeadPadding(pulled - headHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Letting go while armed starts the refresh; letting go short of it collapses the
			// header.
			if (state == RELEASE) {
				state = REFRESHING;
				showState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = IDLE;
				showState();
			}
			break;
		}
		// The list always gets the event too, so it scrolls and clicks as usual during pulls.
		return super.onTouchEvent(event);
	}

	private void showState() {
		arrowImageView.setVisibility(state == REFRESHING ? GONE : VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		switch (state) {
		case PULL:
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE:
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			// Padding 0 shows the whole header while the owner loads.
			setHeadPadding(0);
			break;
		default:
			// A negative full height pushes the header out of view, both for IDLE and at the end
			// of a refresh.
			setHeadPadding(-headHeight);
			break;
		}
	}

	private void setHeadPadding(int top) {
		// Top padding alone shows or hides the header; its own height is never changed.
		head.setPadding(0, top, 0, 0);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}
}
