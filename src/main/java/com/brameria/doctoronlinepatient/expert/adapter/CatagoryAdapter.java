/*
 * Shows department entries in a grid, each cell holding the trimmed name and a network image. Cell
 * size and image resolution come from setters that must run before the grid draws. Sizes are
 * applied only when a cell is first inflated, and the image choice reads scWidth at bind time.
 */
package com.brameria.doctoronlinepatient.expert.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;

import java.util.List;

public class CatagoryAdapter extends BaseAdapter {
	private Context context;
	
	private int width,height;
	
	private int scWidth;

	public int getScWidth() {
		return scWidth;
	}

	public void setScWidth(int scWidth) {
		this.scWidth = scWidth;
	}

	public   CatagoryAdapter(Context context){
    	this.context = context;
    }
	
	private List<Department> catagory;
	
	public List<Department> getCatagory() {
		return catagory;
	}

	public void setCatagory(List<Department> catagory) {
		this.catagory = catagory;
	}

	/**
	 * A zero width or height leaves the inflated layout's own size in place. Cells that already
	 * exist keep their earlier params.
	 */
	public void setlayoutparams(int width, int height) {
		this.width = width;
		this.height = height;
	}


	@Override
	public int getCount() {
		// setCatagory must be called first, because the size is read without a null check.
		return catagory.size();
	}

	@Override
	public Object getItem(int position) {
		return catagory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gv_category_item, null);
			if(width!=0&&height!=0){
				convertView.setLayoutParams(new AbsListView.LayoutParams(width, height)); 
			}
			
			holder = new ViewHolder();
			holder.tv_catagory = (TextView) convertView.findViewById(R.id.btn_catagory);
			holder.niv_pic = (NetWorkImageView) convertView.findViewById(R.id.niv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(catagory!=null&&catagory.size()>position){
			// name must be non-null, since it is trimmed directly.
			holder.tv_catagory.setText(catagory.get(position).name.trim());
			// Widths up to 480 take littleimage and wider screens take bigimage. For example, 480
			// picks littleimage and 720 picks bigimage, and an unset width of 0 also picks
			// littleimage.
			String url = scWidth<=480?catagory.get(position).littleimage:catagory.get(position).bigimage;
			holder.niv_pic.loadBitmap(url, R.drawable.default_avatar, true);
		}
		return convertView;
	}
	static class ViewHolder {
		TextView tv_catagory;
		NetWorkImageView niv_pic;
	}

}
