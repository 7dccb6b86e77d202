/*
 * Supplies rows to an Android list view from one list of AbsVisit items, which may be Illness or
 * Department entries drawn into the same row layout. setAbsList must be called before the view
 * asks for a count, since getCount reads the list directly. getView reuses rows through a
 * ViewHolder kept in the view's tag, then fills the fields that fit the item's concrete type.
 */
package com.brameria.doctoronlinepatient.expert.visit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.visit.bean.AbsVisit;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.expert.visit.bean.Illness;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.List;

/**
 * 列表的适配器
 * 
 */
public class VisitAdapter extends BaseAdapter {
	
	private Context context;
	private List<? extends AbsVisit> absList; // 当页面适配科室item时 存专栏item
												// 当页面适配病种时，存病种item

	public VisitAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<? extends AbsVisit> getAbsList() {
		return absList;
	}

	public void setAbsList(List<? extends AbsVisit> absList) {
		this.absList = absList;
	}

	@Override
	public int getCount() {
		return absList.size();
	}

	@Override
	public Object getItem(int position) {
		return absList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no recycled row, a new one is inflated and its child views are looked up once and
		// cached in the tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.visit_disease_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_realname);
			holder.tv_info = (TextView)convertView.findViewById(R.id.tv_hospoty);
			holder.tv_doctor = (TextView)convertView.findViewById(R.id.tv_doctor);
			holder.iv_head = (NetWorkImageView)convertView.findViewById(R.id.iv_head);
			holder.iv_lock = (ImageView)convertView.findViewById(R.id.iv_lock);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// 显示数据
		if(null != absList && absList.size() > position){
			AbsVisit abs = absList.get(position);
			if(abs instanceof Illness){
				Illness temp = (Illness) abs;
				holder.tv_name.setText(temp.illnessName);
				
				holder.tv_doctor.setVisibility(View.VISIBLE);
				// Prefers realname and falls back to username. A found name is followed by the job
				// title, each padded with two spaces, before the office name, as in "Name  Title
				// Office".
				String doc = temp.doctorUsers.doctorUser.realname;
				if(StringUtil.isNullOrEmpty(doc))
					doc = temp.doctorUsers.doctorUser.username;
				doc = StringUtil.isNotNull(doc) ? doc +"  " + temp.doctorUsers.doctorUser.jobtitle+"  ":"";
				holder.tv_doctor.setText(doc + temp.doctorUsers.officename);
				
				holder.tv_info.setText(temp.doctorUsers.hospitalname);
				
				holder.iv_head.loadBitmap(temp.doctorUsers.doctorUser.picture, R.drawable.default_avatar,
						true);
			}
			else if(abs instanceof Department){
				Department temp = (Department)abs;
				holder.iv_head.loadBitmap(temp.picture, R.drawable.default_avatar,
						true);
				// Hiding the doctor line here also undoes the VISIBLE set earlier if this recycled
				// row last showed an Illness.
				holder.tv_doctor.setVisibility(View.GONE);
				holder.tv_name.setText(temp.officeName);
				holder.tv_info.setText(temp.hospitalName);
			}
			
			// A verification of 0 shows the lock icon and any other value hides it. Both branches
			// set visibility because the row may be recycled.
			if(abs.verification == 0){
				holder.iv_lock.setVisibility(View.VISIBLE);
			}else{
				holder.iv_lock.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	static class ViewHolder{
		NetWorkImageView iv_head;
		ImageView iv_lock;
		TextView tv_name, tv_doctor, tv_info;
	}

}
