/*
 * Binds Phonehistory appointment records to phone_history_item rows. Each row shows the doctor's
 * avatar, name, title and department, the hospital and the appointment time, plus an action label
 * chosen by comparing the appointment time with the current clock.
 */
package com.brameria.doctoronlinepatient.personal.history.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.personal.history.bean.Phonehistory;
import com.brameria.doctoronlinepatient.util.DateUtil;

import java.util.Date;
import java.util.List;

public class PhoneHistoryAdapter extends BaseAdapter{
	private Context context;
	/**
	 * getCount reads this without a null check, so setPhonehistoryList must run first.
	 */
	private List<Phonehistory> phonehistoryList;

	public PhoneHistoryAdapter(Context context){
		this.context=context;
	}
	
	public List<Phonehistory> getPhonehistoryList() {
		return phonehistoryList;
	}
	public void setPhonehistoryList(List<Phonehistory> phonehistoryList) {
		this.phonehistoryList = phonehistoryList;
	}
	@Override
	public int getCount() {
		return phonehistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return phonehistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.phone_history_item, null);
			holder=new ViewHolder();
			holder.tv_instime=(TextView)convertView.findViewById(R.id.tv_instime);
			holder.tv_doctor_name=(TextView)convertView.findViewById(R.id.tv_doctor_name);
			holder.tv_identify=(TextView)convertView.findViewById(R.id.tv_identify);
			holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
			holder.niv_head=(NetWorkImageView)convertView.findViewById(R.id.niv_head);
			holder.tv_to_do=(TextView)convertView.findViewById(R.id.tv_to_do);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		if(phonehistoryList!=null&&phonehistoryList.size()>position){
			Phonehistory temp=phonehistoryList.get(position);
			// Each record must carry doctorusers and its doctorUser; a null at either level throws
			// while the row is bound.
			holder.niv_head.loadBitmap(temp.doctorusers.doctorUser.picture, R.drawable.default_avatar, true);
			holder.tv_doctor_name.setText(temp.doctorusers.doctorUser.realname);
			holder.tv_identify.setText(temp.doctorusers.doctorUser.jobtitle+"|"+temp.doctorusers.officename);
			holder.tv_instime.setText(temp.appointmenttime);
			// tv_state shows the hospital name here, not the appointment state.
			holder.tv_state.setText(temp.doctorusers.hospitalname);
			// Only states 0, 1 and -1 set tv_to_do, reading the time with
			// DateUtil.yyyy_MM_dd_HHmmss; any other state leaves the label untouched.
			switch(temp.state){
			// Unpaid: an appointment still in the future shows 付款 (pay) and a past one shows 已过期
			// (expired). An unparsable time is ignored, leaving whatever label the recycled view
			// last held.
			case 0://未支付
				try {
					Date appoint=DateUtil.yyyy_MM_dd_HHmmss.parse(temp.appointmenttime);
					if(appoint.after(new Date())){
						holder.tv_to_do.setText("付款");
					}else{
						holder.tv_to_do.setText("已过期");
					}
				} catch (Exception e) {
				}
				break;
			case 1://进行中
			// States 1 and -1 share this branch: a past appointment shows 已解决 (resolved) and a
			// future one 未开始 (not started), and a parse failure falls back to resolved.
			case -1:
				try {
					Date appoint=DateUtil.yyyy_MM_dd_HHmmss.parse(temp.appointmenttime);
					if(appoint.before(new Date())){
						holder.tv_to_do.setText("已解决");
					}else{
						holder.tv_to_do.setText("未开始");
					}
				} catch (Exception e) {
					e.printStackTrace();
					holder.tv_to_do.setText("已解决");
				}
				break;
			}
		}
		
		return convertView;
	}
	static class ViewHolder{
		NetWorkImageView niv_head;
		TextView tv_doctor_name;
		TextView tv_instime;
		TextView tv_state;
		TextView tv_identify;
		TextView tv_to_do;
	}
}
