/*
 * Lists doctor-written cases, showing the author's avatar, the title, the insertion time and the
 * author name. setDoctorCases must receive a list before the adapter is used, because getCount
 * dereferences it directly. Rows reuse cached child views through a ViewHolder in the view tag.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.text.ParseException;
import java.util.List;

public class ExpertCaseAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorCase> doctorCases;

	public ExpertCaseAdapter(Context context) {
		this.context = context;
	}

	public List<DoctorCase> getDoctorCases() {
		return doctorCases;
	}

	public void setDoctorCases(List<DoctorCase> doctorCases) {
		this.doctorCases = doctorCases;
	}

	@Override
	public int getCount() {
		return doctorCases.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorCases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.doctor_case_item, null);
			holder = new ViewHolder();
			// The holder field niv_head is bound to the layout view with id iv_head.
			holder.niv_head = (NetWorkImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_instime = (TextView) convertView.findViewById(R.id.tv_instime);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (doctorCases != null && doctorCases.size() > position) {
			DoctorCase tempCase = doctorCases.get(position);
			holder.niv_head.loadBitmap(tempCase.doctorUsers.doctorUser.picture, R.drawable.default_avatar, true);
			holder.tv_title.setText(tempCase.title);
			// The time text is set only when instime passes StringUtil.isNotNull.
			if (StringUtil.isNotNull(tempCase.instime)) {
				try {
					// Parses instime with DateUtil.yyyy_MM_dd_HHmmss and renders it again with
					// DateUtil.MMdd_HHmm for a shorter display.
					String sdfTime = DateUtil.MMdd_HHmm.format(DateUtil.yyyy_MM_dd_HHmmss.parse(tempCase.instime));
					holder.tv_instime.setText(sdfTime);
				} catch (ParseException e) {
					e.printStackTrace();
					// If parsing fails, the raw server string is shown so the row still has a
					// time.
					holder.tv_instime.setText(tempCase.instime);
				}
			}
			// Uses realname directly, without the username fallback that DepartExpertAdapter
			// applies.
			holder.tv_author.setText("作者：" + tempCase.doctorUsers.doctorUser.realname);
		}

		return convertView;
	}

	static class ViewHolder {
		NetWorkImageView niv_head;
		TextView tv_title;
		TextView tv_instime;
		TextView tv_author;
	}
}
