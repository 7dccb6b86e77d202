/*
 * Lists doctors; each row shows a photo, a display name, the job title joined with the office, the
 * hospital, and the speciality. The list is set through setDoctorUserList and may be null, in
 * which case getCount reports zero rows. Rows reuse cached child views through a ViewHolder stored
 * in the view tag.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.List;

public class DepartExpertAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorUsers> doctorUserList;

	public DepartExpertAdapter(Context context) {
		this.context = context;
	}

	public List<DoctorUsers> getDoctorUserList() {
		return doctorUserList;
	}

	public void setDoctorUserList(List<DoctorUsers> doctorUserList) {
		this.doctorUserList = doctorUserList;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0, so the widget never asks getView for rows.
		return doctorUserList != null && doctorUserList.size() > 0 ? doctorUserList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Has no null guard, so it is valid only when getCount is above zero and position is in
		// range.
		return doctorUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.depart_expert_item, null);
			holder = new ViewHolder();
			holder.iv_head = (NetWorkImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_realname = (TextView) convertView.findViewById(R.id.tv_realname);
			holder.tv_jobtitle = (TextView) convertView.findViewById(R.id.tv_jobtitle);
			holder.tv_jobtitle2 = (TextView) convertView.findViewById(R.id.tv_jobtitle2);
			holder.tv_speciality = (TextView) convertView.findViewById(R.id.tv_speciality);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For an out-of-range position the row is returned unchanged, either freshly inflated or
		// recycled.
		if (doctorUserList != null && doctorUserList.size() > position) {
			DoctorUsers doctorUsers = doctorUserList.get(position);
			holder.iv_head.loadBitmap(doctorUsers.doctorUser.picture, R.drawable.default_avatar, true);
			String name = "";
			// Falls back to username when realname fails StringUtil.isNotNull.
			if (StringUtil.isNotNull(doctorUsers.doctorUser.realname)) {
				name = doctorUsers.doctorUser.realname;
			} else {
				name = doctorUsers.doctorUser.username;
			}
			holder.tv_realname.setText(name);
			// The two parts are joined with a slash: jobtitle "Chief" with officename "Cardiology"
			// gives "Chief/Cardiology". String concatenation prints a null part as "null".
			holder.tv_jobtitle.setText(doctorUsers.doctorUser.jobtitle + "/" + doctorUsers.officename);
			holder.tv_jobtitle2.setText(doctorUsers.hospitalname);
			// Speciality is shown after a fixed label prefix.
			holder.tv_speciality.setText("擅长领域：" + doctorUsers.doctorUser.speciality);
		}

		return convertView;
	}

	static class ViewHolder {
		NetWorkImageView iv_head;
		TextView tv_realname;
		TextView tv_jobtitle, tv_jobtitle2, tv_speciality;
	}

}
