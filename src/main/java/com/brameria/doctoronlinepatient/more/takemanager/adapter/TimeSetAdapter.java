/*
 * Lists reminder times: each row shows a numbered title and the TimeSet's time, or a tap-to-set
 * prompt when it has none.
 */
package com.brameria.doctoronlinepatient.more.takemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.more.takemanager.bean.TimeSet;
import com.brameria.doctoronlinepatient.util.NumberUtils;

import java.util.List;

/**
 * 服药提醒时间列表,每行显示"第N次提醒"和设置的时间
 */
public class TimeSetAdapter extends BaseAdapter {
	private Context context;
	private List<TimeSet> timeList;

	public TimeSetAdapter(Context context) {
		this.context = context;
	}

	public void setTimeList(List<TimeSet> timeList) {
		// Must be given a non-null list before the adapter is attached, since getCount reads its
		// size directly; redraw with notifyDataSetChanged.
		this.timeList = timeList;
	}

	@Override
	public int getCount() {
		return timeList.size();
	}

	@Override
	public Object getItem(int position) {
		return timeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_time_set_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_time_title)).setText("第" + NumberUtils.numberArab2CN(position + 1) + "次提醒");
		// The title counts from 1, so row 0 is the first reminder; a null time shows the prompt
		// instead.
		String time = timeList.get(position).getTime();
		((TextView) convertView.findViewById(R.id.tv_time)).setText(time == null ? "点击设置" : time);
		return convertView;
	}
}
