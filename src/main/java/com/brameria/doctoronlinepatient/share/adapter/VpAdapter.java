/*
 * Backs a pager with a caller-supplied list of network image views, one page per view, and reports
 * taps by page position. setViewlist must be called before the pager asks for pages; until then
 * getCount reports zero pages. instantiateItem adds the list's own view to the container and
 * destroyItem removes it, so the same view objects come back each time.
 */
package com.brameria.doctoronlinepatient.share.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;

import java.util.List;

/**
 * 图片轮播:每页一张网络图片,点击时回调该页的位置
 */
public class VpAdapter extends PagerAdapter {
	private Context context;
	private List<NetWorkImageView> viewlist;
	private OnClickListener listener;

	public VpAdapter(Context context) {
		this.context = context;
	}

	public void setViewlist(List<NetWorkImageView> viewlist) {
		this.viewlist = viewlist;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return viewlist == null ? 0 : viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The list's own view is the page key, which is why isViewFromObject compares by identity;
		// it must have no parent yet, so destroyItem has to remove it before the position is
		// instantiated again.
		NetWorkImageView view = viewlist.get(position);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// position was captured when the page was built, so the listener gets the list
					// index.
					listener.onClick(position);
				}
			}
		});
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** 图片点击监听,position为图片在列表中的位置 */
	public interface OnClickListener {
		void onClick(int position);
	}
}
