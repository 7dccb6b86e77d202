/*
 * Shows each CommonData's name in a simple row; the list is swapped through setCommonDataList and
 * redrawn after notifyDataSetChanged.
 */
package com.brameria.doctoronlinepatient.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.personal.bean.CommonData;

import java.util.List;

/**
 * 收藏的药品或疾病名称列表
 */
public class CommonAdapter extends BaseAdapter {
	private Context context;
	private List<CommonData> commonDataList;

	public CommonAdapter(Context context) {
		this.context = context;
	}

	public void setCommonDataList(List<CommonData> commonDataList) {
		this.commonDataList = commonDataList;
	}

	@Override
	public int getCount() {
		// Null counts as no rows, so the adapter can be attached before the data is set.
		return commonDataList == null ? 0 : commonDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return commonDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and recycled; the name is rewritten on every call, so reuse
			// shows no stale text.
			convertView = View.inflate(context, R.layout.lv_simple_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(commonDataList.get(position).name);
		return convertView;
	}
}
