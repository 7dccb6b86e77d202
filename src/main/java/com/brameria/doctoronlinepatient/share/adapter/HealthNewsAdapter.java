/*
 * Feeds a list of HealthConsult records to an Android list view, one row per record with its title
 * and first image. The list arrives through setHealthConsults, and getCount reports zero until
 * then. getView inflates health_news_item only when no recycled row is passed in, and keeps the
 * row's child views in a ViewHolder stored as the row's tag so reused rows skip the lookups.
 */
package com.brameria.doctoronlinepatient.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.share.bean.HealthConsult;

import java.util.List;

public class HealthNewsAdapter extends BaseAdapter {

	private Context context;
	private List<HealthConsult> healthConsults;
	private int width;
	private int height;

	public HealthNewsAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<HealthConsult> getHealthConsults() {
		return healthConsults;
	}

	public void setHealthConsults(List<HealthConsult> healthConsults) {
		this.healthConsults = healthConsults;
	}

	public void setlayoutparams(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data is set.
		return healthConsults == null ? 0 : healthConsults.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so it expects a list to be set and a position below getCount().
		return healthConsults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.health_news_item, null);
			holder = new ViewHolder();

			holder.tv_title = (TextView) convertView.findViewById(R.id.health_title);
			holder.niv_health_news = (NetWorkImageView) convertView.findViewById(R.id.niv_health_news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding only happens for positions inside the current list; otherwise the row is
		// returned showing whatever it held before.
		if (healthConsults != null && healthConsults.size() > position) {
			holder.tv_title.setText(healthConsults.get(position).title);
			holder.niv_health_news.loadBitmap(healthConsults.get(position).healthimg1, R.drawable.default_avatar, true);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		NetWorkImageView niv_health_news;

	}

}
