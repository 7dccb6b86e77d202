/*
 * Binds a doctor's comments to list rows: the caller hands over the list through setCommentList,
 * and getView fills each row with star rating, text and time.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.Comment;

import java.util.List;

/**
 * 医生的评价列表:星级、内容和时间
 */
public class DoctorCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> commentList;

	public DoctorCommentAdapter(Context context) {
		this.context = context;
	}

	public void setCommentList(List<Comment> commentList) {
		// Only swaps the reference; the list redraws after notifyDataSetChanged.
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before data arrives and
		// getView is then never asked for a row.
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are; all three fields are overwritten below, so no
			// stale value survives.
			convertView = View.inflate(context, R.layout.doctor_comment_item, null);
		}
		Comment comment = commentList.get(position);
		((RatingBar) convertView.findViewById(R.id.rb_star)).setRating(comment.starlevel);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.content);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(comment.instime);
		return convertView;
	}
}
