/*
 * Turns a list of NewTake reminders into rows that show the medicine name, up to three dose times
 * and the patient. getCount reads the list directly, so setTakeList must be called before the
 * ListView queries the adapter. The activity passes its own list, so its removals show after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.brameria.doctoronlinepatient.more.takemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.more.takemanager.bean.NewTake;
import com.brameria.doctoronlinepatient.more.takemanager.bean.TimeSet;

import java.util.List;

@SuppressWarnings("unused")
public class MedicineTakeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied.
	 */
	private List<NewTake> takeList;

	public MedicineTakeAdapter(Context context) {
		this.context = context;
	}

	public List<NewTake> getTakeList() {
		return takeList;
	}

	public void setTakeList(List<NewTake> takeList) {
		this.takeList = takeList;
	}

	@Override
	public int getCount() {
		return takeList.size();
	}

	@Override
	public Object getItem(int position) {
		return takeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated, and its three text views are looked up, only once. Recycled rows
		// reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.lv_take_item, null);
			holder = new ViewHolder();
			holder.tv_medicine_name = (TextView) convertView
					.findViewById(R.id.tv_medicine_name);
			holder.tv_take_time = (TextView) convertView
					.findViewById(R.id.tv_medicine_time);
			holder.tv_patient=(TextView) convertView.findViewById(R.id.tv_patient);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list skips the update, so the recycled row keeps its old
		// text.
		if (takeList != null && takeList.size() > position) {
			holder.tv_medicine_name.setText(takeList.get(position).yaopin);
			// Each TimeSet's getTime string is collected in list order.
			List<TimeSet> tempList = takeList.get(position).timeList;
			String[] strs = new String[tempList.size()];
			for (int i = 0; i < strs.length; i++) {
				strs[i] = tempList.get(i).getTime();
			}
			String tempTime = "";
			// The medicine_time format has three slots, and unused ones get "". For example,
			// "08:00" and "12:00" fill the first two and leave the third empty. More than three
			// times show only the first three, and none leaves all three empty.
			switch (strs.length) {
			case 0:
				tempTime = String.format(context.getString(R.string.medicine_time), "", "", "");
				break;
			case 1:
				tempTime = String.format(
						context.getString(R.string.medicine_time), strs[0], "",
						"");
				break;
			case 2:
				tempTime = String.format(
						context.getString(R.string.medicine_time), strs[0],
						strs[1], "");
				break;
			case 3:
				tempTime = String.format(
						context.getString(R.string.medicine_time), strs[0],
						strs[1], strs[2]);
				break;
			default:
				tempTime = String.format(
						context.getString(R.string.medicine_time), strs[0],
						strs[1], strs[2]);
				break;
			}
			holder.tv_take_time.setText(tempTime);
			// The take_patient format fills its placeholder with the patient field.
			holder.tv_patient.setText(String.format(context.getString(R.string.take_patient), takeList.get(position).patient));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_medicine_name;
		TextView tv_take_time;
		TextView tv_patient;
	}
}
