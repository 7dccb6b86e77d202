/*
 * Supplies a list widget with case comments: each row shows the commenter's nickname, avatar, text
 * and time, plus a nested block listing the replies to that comment. setCasecommentList must be
 * called before the adapter is attached, because getCount reads the list directly. A registered
 * onCommentUserListener learns which row's reply button was tapped. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;

import java.util.List;

public class CaseCommentAdapter extends BaseAdapter {

	private Context context;
	private List<CaseComment> casecommentList;

	/**
	 * Optional; while it is null, taps on a row's reply button do nothing.
	 */
	private onCommentUserListener commentlistener;

	public onCommentUserListener getListener() {
		return commentlistener;
	}

	public void setCommentUserListener(onCommentUserListener listener) {
		this.commentlistener = listener;
	}

	public CaseCommentAdapter(Context context) {
		this.context = context;
	}

	public List<CaseComment> getCasecommentList() {
		return casecommentList;
	}

	public void setCasecommentList(List<CaseComment> casecommentList) {
		this.casecommentList = casecommentList;
	}

	@Override
	public int getCount() {
		return casecommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return casecommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids simply follow positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.case_comment_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ll_commentUser = (LinearLayout) convertView.findViewById(R.id.ll_comment_user);
			holder.niv_head = (NetWorkImageView) convertView.findViewById(R.id.niv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 评论该用户评论
		 */
		convertView.findViewById(R.id.btn_comment_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler is reattached on every getView call, so a recycled row reports
				// its current position. The listener field is read at click time, so one
				// registered after the rows are built still receives taps.
				if (commentlistener != null) {
					commentlistener.onCommentuser(position, v);
				}

			}
		});
		// For an out-of-range position the row is returned as inflated or recycled, without new
		// data.
		if (casecommentList != null && casecommentList.size() > position) {
			CaseComment tempComment = casecommentList.get(position);
			holder.tv_name.setText(tempComment.patientUser.nickname);
			holder.tv_content.setText(tempComment.content);
			holder.tv_time.setText(tempComment.instime);
			holder.niv_head.loadBitmap(tempComment.patientUser.head, R.drawable.default_avatar, true);
			// 该评论下的用户评论列表
			if (tempComment.commentuserList != null && tempComment.commentuserList.size() > 0) {
				holder.ll_commentUser.setVisibility(View.VISIBLE);
				// A recycled row may still hold reply views from the comment it showed before, so
				// they are cleared first; otherwise replies would pile up.
				holder.ll_commentUser.removeAllViews();
				for (CaseComment cc : tempComment.commentuserList) {
					TextView tv = new TextView(context);
					tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// Each reply becomes one plain TextView reading "nickname:content", so
					// nickname "A" with content "ok" gives "A:ok".
					tv.setText(cc.patientUser.nickname + ":" + cc.content);
					holder.ll_commentUser.addView(tv);
				}
			} else {
				// GONE rather than INVISIBLE, so rows without replies take no space.
				holder.ll_commentUser.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		TextView tv_name, tv_content, tv_time;
		NetWorkImageView niv_head;
		LinearLayout ll_commentUser;
	}

	/**
	 * The hosting screen implements this and receives the row position and the tapped button.
	 */
	public interface onCommentUserListener {
		void onCommentuser(int position, View v);
	}

}
