/*
 * Binds a list of PatientReadme records to an Android list view, each row showing a title, a
 * formatted time, an author label and a head image. setPatientReadmes supplies the list, and
 * getCount treats a null list as empty. getView inflates doctor_case_item only when no recycled
 * row is passed in and stores the four child views in a ViewHolder set as the row's tag. On reuse
 * it reads them back from the tag instead of searching the layout again.
 */
package com.brameria.doctoronlinepatient.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.text.ParseException;
import java.util.List;

public class PatientReadmeAdapter extends BaseAdapter {

	private Context context;
	private List<PatientReadme> patientReadmes;

	public PatientReadmeAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<PatientReadme> getPatientReadmes() {
		return patientReadmes;
	}

	public void setPatientReadmes(List<PatientReadme> patientReadmes) {
		this.patientReadmes = patientReadmes;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view can be attached before data is set.
		return patientReadmes == null ? 0 : patientReadmes.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so it expects a list to be set and a position below getCount().
		return patientReadmes.get(position);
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
			holder.niv_head = (NetWorkImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_instime = (TextView) convertView.findViewById(R.id.tv_instime);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding only happens for positions inside the current list; otherwise the row is
		// returned as it was.
		if (patientReadmes != null && patientReadmes.size() > position) {
			PatientReadme tempReadme = patientReadmes.get(position);
			holder.tv_title.setText(tempReadme.title);
			// A present instime is parsed with the DateUtil.yyyy_MM_dd_HHmmss pattern and shown in
			// the shorter DateUtil.MMdd_HHmm form. If parsing fails, the raw string is shown, so
			// the row still shows a time. A missing instime leaves the time empty.
			if (StringUtil.isNotNull(tempReadme.instime)) {
				try {
					String sdfTime = DateUtil.MMdd_HHmm.format(DateUtil.yyyy_MM_dd_HHmmss
							.parse(tempReadme.instime));
					holder.tv_instime.setText(sdfTime);
				} catch (ParseException e) {
					e.printStackTrace();
					holder.tv_instime.setText(tempReadme.instime);
				}
			} else {
				holder.tv_instime.setText("");
			}
			holder.tv_author.setText("作者：" + tempReadme.author);
			// The head image loads from the record's head value, with default_avatar passed as the
			// default drawable.
			holder.niv_head.loadBitmap(tempReadme.head, R.drawable.default_avatar, true);

		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title, tv_instime, tv_author;
		NetWorkImageView niv_head;

	}
}
