/*
 * Binds ImgHistory consultation records to img_history_item rows: headline, time, doctor,
 * hospital, a combined title and department line, and a coloured status badge. A null list counts
 * as empty in getCount, and getView leaves the row unfilled when the position is past the end of
 * the list.
 */
package com.brameria.doctoronlinepatient.personal.history.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.personal.history.bean.ImgHistory;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.List;

public class ConsultHistoryAdapter extends BaseAdapter{
	
	private Context context;
	private List<ImgHistory> imgHistories;

	public ConsultHistoryAdapter(Context context){
		this.context=context;
	}
	public List<ImgHistory> getImgHistories() {
		return imgHistories;
	}

	public void setImgHistories(List<ImgHistory> imgHistories) {
		this.imgHistories = imgHistories;
	}

	@Override
	public int getCount() {
		return imgHistories!=null?imgHistories.size():0;
	}

	@Override
	public Object getItem(int position) {
		return imgHistories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.img_history_item, null);
			holder=new ViewHolder();
			holder.tv_headline=(TextView)convertView.findViewById(R.id.tv_headline);
			holder.tv_instime=(TextView)convertView.findViewById(R.id.tv_instime);
			holder.tv_officename=(TextView)convertView.findViewById(R.id.tv_office_name);
			holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
			holder.tv_hospotal=(TextView)convertView.findViewById(R.id.tv_hospotal);
			holder.tv_doctor=(TextView)convertView.findViewById(R.id.tv_doctor_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		if(imgHistories!=null&&imgHistories.size()>position){
			ImgHistory img=imgHistories.get(position);
			// A missing headline shows 尚未进行咨询 (no consultation yet), and a missing doctor shows
			// 等待医生抢答 (waiting for a doctor to take the question).
			holder.tv_headline.setText(StringUtil.isNotNull(img.headline)?img.headline:"尚未进行咨询");
			holder.tv_instime.setText(img.instime);
			holder.tv_doctor.setText(StringUtil.isNotNull(img.username)?img.username:"等待医生抢答");
			holder.tv_hospotal.setText(StringUtil.isNotNull(img.hospitalname)?img.hospitalname:"");
			// Builds the department line. The " | " separator depends on username, not on
			// jobtitle: jobtitle A and officename B give "A | B" when a doctor name exists, and
			// "AB" when it does not.
			StringBuilder office=new StringBuilder();
			if(StringUtil.isNotNull(img.jobtitle)){
				office.append(img.jobtitle);
			}
			if(StringUtil.isNotNull(img.officename)){
				if(StringUtil.isNotNull(img.username)){
					office.append(" | "+img.officename);
				}else{
					office.append(img.officename);
				}
			}
			holder.tv_officename.setText(office.toString());
			
			// Maps states 0 to 4 to a label and colours color_1 to color_5: unreplied, in
			// progress, completed, reviewed, unpaid. Any other value leaves the badge as a
			// recycled row last set it.
			switch(img.state){
			case 0:
				holder.tv_state.setText("未回复");
				holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.color_1));
				break;
			case 1:
				holder.tv_state.setText("进行中");
				holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.color_2));
				break;
			case 2:
				holder.tv_state.setText("已完成");
				holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.color_3));
				break;
			case 3:
				holder.tv_state.setText("已评论");
				holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.color_4));
				break;
			case 4:
				holder.tv_state.setText("未支付");
				holder.tv_state.setBackgroundColor(context.getResources().getColor(R.color.color_5));
				break;
			}
		}
		
		return convertView;
	}
	
	/**
	 * View cache for one row, kept as its tag.
	 */
	static class ViewHolder{
		TextView tv_headline;
		TextView tv_instime;
		TextView tv_officename;
		TextView tv_state;
		TextView tv_doctor;
		TextView tv_hospotal;
	}

}
