/*
 * Shows a doctor's rating summary above a paged list of comments that can be refreshed and
 * extended. The summary comes from a FeedbackrateResponse passed in the intent and is drawn once,
 * after the views exist. Comments come from getComment, which fetches one page for the doctor id
 * taken from the intent. Page 1 replaces commentList and later pages append to it. The page field
 * holds the last page that loaded successfully and is shared by refresh and load-more.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.DoctorCommentAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.Comment;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CommentResponse;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.FeedbackrateResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.util.List;

/**
 * 专家评价
 * 
 */
public class ExpertCommentActivity extends BaseActivity {
	private static final int PER_PAGE_COUNT = 10;
	private int page = 1;

	private PullToUpdataListView lv_comment;
	private DoctorCommentAdapter adapter;
	private List<Comment> commentList;
	/**
	 * Per-level rating counts and the average; when null the summary views keep their layout
	 * values.
	 */
	private FeedbackrateResponse response;

	private TextView tv_avg_score;
	private TextView tv_total_count;
	private TextView tv_count_1;
	private TextView tv_count_2;
	private TextView tv_count_3;
	private TextView tv_count_4;
	private TextView tv_count_5;

	private ProgressBar pb_1;
	private ProgressBar pb_2;
	private ProgressBar pb_3;
	private ProgressBar pb_4;
	private ProgressBar pb_5;
	private RatingBar rb_small;
	/**
	 * Doctor id read as a string extra and sent with each comment request.
	 */
	private String doctorid;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.feedback_rate);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		response = (FeedbackrateResponse) intent.getSerializableExtra("feedbackrateresponse");
		doctorid = intent.getStringExtra("doctorid");
		// Requests the first page before the views are found; the null check in getComment covers
		// the no-network case.
		getComment(1, PER_PAGE_COUNT, doctorid);
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(ExpertCommentActivity.this);
		tv_avg_score = (TextView) findViewById(R.id.tv_avg_score);
		tv_total_count = (TextView) findViewById(R.id.tv_total_count);
		tv_count_1 = (TextView) findViewById(R.id.tv_count_1);
		tv_count_2 = (TextView) findViewById(R.id.tv_count_2);
		tv_count_3 = (TextView) findViewById(R.id.tv_count_3);
		tv_count_4 = (TextView) findViewById(R.id.tv_count_4);
		tv_count_5 = (TextView) findViewById(R.id.tv_count_5);
		pb_1 = (ProgressBar) findViewById(R.id.pb_1);
		pb_2 = (ProgressBar) findViewById(R.id.pb_2);
		pb_3 = (ProgressBar) findViewById(R.id.pb_3);
		pb_4 = (ProgressBar) findViewById(R.id.pb_4);
		pb_5 = (ProgressBar) findViewById(R.id.pb_5);
		rb_small = (RatingBar) findViewById(R.id.rb_small);

		lv_comment = (PullToUpdataListView) findViewById(R.id.lv_comment);
		lv_comment.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getComment(page, PER_PAGE_COUNT, doctorid);
			}
		});
		lv_comment.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {

			@Override
			public void onMore() {
				// page moves on once the next page has arrived.
				getComment(page + 1, PER_PAGE_COUNT, doctorid);
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		if (response != null) {
			// Sum of the five level counts. For example, counts 3, 0, 1, 4, 2 give 10, so each bar
			// has a maximum of 10 and the level 4 bar shows 4 of 10.
			int totalCount = response.level1 + response.level2 + response.level3 + response.level4 + response.level5;
			tv_avg_score.setText(response.avg + "");
			tv_total_count.setText(totalCount + "人评分");
			// An average of zero or below shows five stars, while the text still shows the average
			// itself.
			if (response.avg > 0) {
				rb_small.setRating(response.avg);
			} else {
				rb_small.setRating(5);
			}
			// With no ratings, the bars and counts are left as laid out.
			if (totalCount > 0) {
				pb_1.setMax(totalCount);
				pb_2.setMax(totalCount);
				pb_3.setMax(totalCount);
				pb_4.setMax(totalCount);
				pb_5.setMax(totalCount);
				// A level with a zero count keeps its empty bar and layout text.
				if (response.level1 > 0) {
					pb_1.setProgress(response.level1);
					tv_count_1.setText(response.level1 + "");
				}
				if (response.level2 > 0) {
					pb_2.setProgress(response.level2);
					tv_count_2.setText(response.level2 + "");
				}
				if (response.level3 > 0) {
					pb_3.setProgress(response.level3);
					tv_count_3.setText(response.level3 + "");
				}
				if (response.level4 > 0) {
					pb_4.setProgress(response.level4);
					tv_count_4.setText(response.level4 + "");
				}
				if (response.level5 > 0) {
					pb_5.setProgress(response.level5);
					tv_count_5.setText(response.level5 + "");
				}
			}
		}
	}

	private void getComment(final int page, int per_page_count, String doctorid) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// The first call comes before lv_comment is looked up.
			if (lv_comment != null) {
				lv_comment.onMoreComplete();
				lv_comment.onRefreshComplete();
			}
			return;
		}
		showProgressDialog();
		Request request = RequestMaker.getInstance().getCommentRequest(page, per_page_count, doctorid);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CommentResponse>() {

			@Override
			public void onComplete(CommentResponse result, String resultString) {
				// Both list indicators stop before the result is checked, whatever the outcome.
				lv_comment.onMoreComplete();
				lv_comment.onRefreshComplete();
				dismissProgressDialog();
				if (result != null) {
					if (result.errCode == 0) {
						ExpertCommentActivity.this.page = page;
						if (page == 1) {
							// An empty first page shows a toast and returns, leaving the shown
							// list and the load-more state as they were.
							if (result.commentList == null || result.commentList.size() == 0) {
								showToast("当前没有评论");
								return;
							} else {
								// Page 1 adopts the reply's list object itself, and later pages
								// append to it.
								commentList = result.commentList;
							}
						} else {
							// Later pages are added to the list set by page 1; a page without a
							// list adds nothing.
							if (result.commentList != null) {
								commentList.addAll(result.commentList);
							}
						}
						// Only an exactly full page enables load-more; a shorter page or a missing
						// list turns it off.
						if ((result.commentList != null) && (result.commentList.size() == PER_PAGE_COUNT)) {
							lv_comment.setMoreEnable(true);
						} else {
							lv_comment.setMoreEnable(false);
						}
						// The adapter is created once and always shows the current list object,
						// which page 1 replaces.
						if (adapter == null) {
							adapter = new DoctorCommentAdapter(ExpertCommentActivity.this);
							lv_comment.setAdapter(adapter);
						}
						adapter.setCommentList(commentList);
						adapter.notifyDataSetChanged();
					} else {
						// Shows the server's own message for a non-zero errCode; the list is left
						// unchanged.
						showToast(result.msg);
					}
				} else {
					showToast("服务器错误");
				}
			}
		});
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		}
	}
}
