/*
 * Binds Clinicalhistory records to clinical_history_item rows, showing each record's nickname, its
 * name with a tracking suffix, and its last update time.
 */
package com.brameria.doctoronlinepatient.personal.history.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinicalhistory;

import java.util.List;

public class ClinicalHistoryAdapter extends BaseAdapter{

	/**
	 * getCount reads this without a null check, so setClinicalList must be called before the
	 * adapter is attached.
	 */
	private List<Clinicalhistory> clinicalList;
	private Context context;
	
	public List<Clinicalhistory> getClinicalList() {
		return clinicalList;
	}

	public void setClinicalList(List<Clinicalhistory> clinicalList) {
		this.clinicalList = clinicalList;
	}

	public ClinicalHistoryAdapter(Context context){
		this.context=context;
	}
	@Override
	public int getCount() {
		return clinicalList.size();
	}

	@Override
	public Object getItem(int position) {
		return clinicalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.clinical_history_item, null);
			holder=new ViewHolder();
			holder.tv_clinicalName=(TextView)convertView.findViewById(R.id.tv_clinical_name);
			holder.tv_instime=(TextView)convertView.findViewById(R.id.tv_instime);
			holder.tv_office=(TextView)convertView.findViewById(R.id.tv_office);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The office line is name + "跟踪" (tracking), and the time line is "最近更新：" (last updated:)
		// followed by updatetime as stored.
		if(clinicalList!=null&&clinicalList.size()>0){
			holder.tv_clinicalName.setText(clinicalList.get(position).nickname);
			holder.tv_office.setText(clinicalList.get(position).name+"跟踪");
			holder.tv_instime.setText("最近更新："+clinicalList.get(position).updatetime);
		}
		return convertView;
	}
	
	/**
	 * Holds the three text views of one row, stored as its tag so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder{
		TextView tv_clinicalName;
		TextView tv_office;
		TextView tv_instime;
	}
}
