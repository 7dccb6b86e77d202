/*
 * Feeds a ViewPager with a fixed list of page views that repeat without end, and opens the
 * consultation screen when a page is tapped. The caller supplies the views through setPageList and
 * the items behind them through setInfoList. Taps do nothing until canClick(true) is called. Each
 * position is folded back onto the shared view list with a modulo, so the same View objects are
 * added and removed as the user scrolls.
 */
package com.brameria.doctoronlinepatient.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.activity.OnlineConsultActivity;
import com.brameria.doctoronlinepatient.expert.bean.Announcement;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsulting;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AdPageAdapter extends PagerAdapter {

	private Context context;

	private List<View> pageList;

	private Intent turnIntent;

	private List<Object> infoList;

	private View.OnClickListener listener;

	private boolean canClick;

	public List<View> getPageList() {
		return pageList;
	}

	public void setPageList(List<View> pageList) {
		this.pageList = pageList;
	}

	public void setInfoList(List<Object> infoList) {
		this.infoList = infoList;
	}

	public AdPageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reporting the largest int lets the pager keep scrolling in practice without reaching an
		// end, while instantiateItem maps every position back onto pageList.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// With three pages, position 7 reuses page 1. pageList must be set and non-empty before
		// the pager asks for items.
		final View view = pageList.get(position % pageList.size());
		try {
			// The same View can still be attached when another position maps to it, and adding a
			// child that already has a parent throws.
			if (view.getParent() == null) {
				container.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item index is position % 3 whatever the page count: position 7 picks
				// infoList entry 1, and only when infoList holds at least two entries.
				if (canClick)
					if (infoList.size() > position % 3)
						turnToOnlineConsult(infoList.get(position % 3));
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = pageList.get(position % pageList.size());
		// Maps the position the same way as instantiateItem, so the removed view is the one that
		// position added.
		container.removeView(view);
	}

	/**
	 * 跳转
	 * 
	 * @param obj
	 */
	private void turnToOnlineConsult(Object obj) {
		// Both types open the same activity under the extra key obj as a Serializable; only a
		// FreeConsulting tap is counted as an analytics event, and any other type is ignored.
		if (obj instanceof FreeConsulting) {
			turnIntent = new Intent(context, OnlineConsultActivity.class);
			turnIntent.putExtra("obj", (FreeConsulting) obj);
			context.startActivity(turnIntent);
			MobclickAgent.onEvent(SoftApplication.softApplication, "free_consult_click");
		} else if (obj instanceof Announcement) {
			turnIntent = new Intent(context, OnlineConsultActivity.class);
			turnIntent.putExtra("obj", (Announcement) obj);
			context.startActivity(turnIntent);
		}
	}

	public void canClick(boolean canClick) {
		this.canClick = canClick;

	}

	public void setViewClickListener(View.OnClickListener listener) {
		this.listener = listener;

	}

}
