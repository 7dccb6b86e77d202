/*
 * Binds the user's comments to rows: avatar through NetWorkImageView, name, time, content and the
 * commented title, then rebuilds a block of reply lines from each comment's commentuser list.
 */
package com.brameria.doctoronlinepatient.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.personal.bean.Comment;

import java.util.List;

/**
 * 我的评论:评论内容、所评的文章标题,以及其下的回复
 */
public class MyCommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> commentList;

	public MyCommentAdapter(Context context) {
		this.context = context;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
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
			convertView = View.inflate(context, R.layout.my_comment_item, null);
		}
		// Row views are recycled, so every field is set on each call; NetWorkImageView drops an
		// avatar that finishes after the row was reused.
		Comment comment = commentList.get(position);
		((NetWorkImageView) convertView.findViewById(R.id.niv_head)).loadBitmap(comment.head, R.drawable.default_avatar, true);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.username);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(comment.instime);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.content);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(comment.title);
		LinearLayout ll_comment_user = (LinearLayout) convertView.findViewById(R.id.ll_comment_user);
		// A recycled row still holds the previous comment's reply views; without clearing, replies
		// would pile up.
		ll_comment_user.removeAllViews();
		if (comment.commentuser != null && comment.commentuser.size() > 0) {
			ll_comment_user.setVisibility(View.VISIBLE);
			for (CaseComment reply : comment.commentuser) {
				TextView tv = new TextView(context);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// A reply without patientUser shows an empty name: content "ok" becomes ":ok".
				tv.setText((reply.patientUser == null ? "" : reply.patientUser.nickname) + ":" + reply.content);
				ll_comment_user.addView(tv);
			}
		} else {
			// Hidden when there are no replies so the empty block takes no space.
			ll_comment_user.setVisibility(View.GONE);
		}
		return convertView;
	}
}
