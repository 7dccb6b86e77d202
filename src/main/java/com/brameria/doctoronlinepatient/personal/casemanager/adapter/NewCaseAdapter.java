/*
 * Grid of at most MAX_IMG picture cells plus an add cell: local images (imgType 0) are decoded as
 * thumbnails from their path, others load from their address through NetWorkImageView.
 */
package com.brameria.doctoronlinepatient.personal.casemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.GridItemImg;
import com.brameria.doctoronlinepatient.util.ImageUtil;

import java.util.List;

/**
 * 病历图片网格:本地图片显示缩略图,服务器图片按网址加载;不满5张时最后一格为添加按钮
 */
public class NewCaseAdapter extends BaseAdapter {
	private static final int MAX_IMG = 5;
	private Context context;
	private List<GridItemImg> imgList;

	public NewCaseAdapter(Context context) {
		this.context = context;
	}

	public void setImgList(List<GridItemImg> imgList) {
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		// Example: 3 images give 4 cells, the last being the add cell; 5 images give 5 cells and
		// no add cell. imgList must be set before the grid asks.
		return imgList.size() < MAX_IMG ? imgList.size() + 1 : imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < imgList.size() ? imgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_case_img, null);
		}
		NetWorkImageView iv_case_img = (NetWorkImageView) convertView.findViewById(R.id.iv_case_img);
		if (position == imgList.size()) {
			// A null address shows the add icon and also voids any network load still pending for
			// this recycled cell.
			iv_case_img.loadBitmap(null, R.drawable.add_pic);
		} else if (imgList.get(position).imgType == 0) {
			// setImageBitmap clears the view's url, so a late network image cannot replace the
			// thumbnail.
			iv_case_img.setImageBitmap(ImageUtil.parseHeadBitmapToLittle(imgList.get(position).path));
		} else {
			iv_case_img.loadBitmap(imgList.get(position).path, R.drawable.iv_default_ad);
		}
		return convertView;
	}
}
