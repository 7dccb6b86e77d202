/*
 * Lists names and feeds a fast-scroll index: letterOf converts each name's first character with
 * PingYinUtil and keeps the upper-cased first letter. getView shows that letter as a header on the
 * first row of each run, and the SectionIndexer methods use the letter's char code as the section
 * number.
 */
package com.brameria.doctoronlinepatient.more.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.util.PingYinUtil;

import java.util.List;

/**
 * 药品或疾病名称列表;每个首字母的第一项显示该字母,字母为名称首字的拼音首字母
 */
public class MedicineAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<String> dataList;

	public MedicineAdapter(Context context) {
		this.context = context;
	}

	public void setDataList(List<String> dataList) {
		// The list should be grouped by letter, since headers and getPositionForSection assume
		// rows with the same letter are adjacent.
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.medicine_item, null);
		}
		TextView tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
		TextView tv_medicine = (TextView) convertView.findViewById(R.id.tv_medicine);
		char letter = letterOf(position);
		// Example: rows with letters A, A, B show headers on rows 0 and 2 only.
		if (position == 0 || letter != letterOf(position - 1)) {
			tv_catalog.setVisibility(View.VISIBLE);
			tv_catalog.setText(String.valueOf(letter));
		} else {
			tv_catalog.setVisibility(View.GONE);
		}
		tv_medicine.setText(dataList.get(position));
		return convertView;
	}

	private char letterOf(int position) {
		// Every name must be non-empty and PingYinUtil must return text, or substring throws.
		return PingYinUtil.getPingYin(dataList.get(position).substring(0, 1)).substring(0, 1).toUpperCase().charAt(0);
	}

	/** 以该字母开头的第一项的位置,没有时返回-1 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan by char code: section 66 matches the first row whose letter is 'B'.
		for (int i = 0; i < getCount(); i++) {
			if (letterOf(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return letterOf(position);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
