/*
 * Shows the paged comments of one item, chosen by the id and type extras, and lets a logged-in
 * patient reply to a single comment. The type value picks both the list request and the reply
 * request, so those switch statements must stay in step. Pages hold PER_PAGE_COUNT entries: a
 * refresh reloads page 1 and clears the list, and a pull for more asks for page + 1. A successful
 * reply reloads from page 1 so that the new comment shows.
 */
package com.brameria.doctoronlinepatient.share.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.CaseCommentAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseCommentResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.CustomDialog;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity {

	private PullToUpdataListView lv_comment;
	private List<CaseComment> commentList;
	private CaseCommentAdapter adapter;

	private PopupWindow popupWindow;

	/**
	 * 1-健康日志 ；2 - 病案库 ；3-科普
	 */
	private int type;
	/**
	 * Item whose comments are shown; it is -1 when the extra is missing.
	 */
	private int id;

	/**
	 * Last page loaded, counting from 1.
	 */
	private int page = 1;
	private static final int PER_PAGE_COUNT = 10;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.comment_all);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getIntExtra("id", -1);
			type = intent.getIntExtra("type", -1);

		}
		// Both extras default to -1, so a missing or negative id or type closes the screen instead
		// of loading.
		if (id < 0 || type < 0) {
			finish();
		} else {
			getCommentList(1);
		}
	}

	@Override
	public void initView() {
		lv_comment = (PullToUpdataListView) findViewById(R.id.lv_comment);
		commentList = new ArrayList<CaseComment>();
		// More loading stays off until a page comes back full.
		lv_comment.setMoreEnable(false);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		lv_comment
				.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						page = 1;
						getCommentList(page);
					}
				});
		lv_comment.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {

			@Override
			public void onMore() {
				// page moves on once the next page has arrived.
				getCommentList(page + 1);
			}
		});
		adapter = new CaseCommentAdapter(this);
		adapter.setCommentUserListener(new CaseCommentAdapter.onCommentUserListener() {

			@Override
			public void onCommentuser(int position, View v) {
				showCommentWindow(position, v);
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:// 返回
			finish();
			break;
		}
	}

	/** 评论列表 */
	private void getCommentList(final int page) {
		// Requests one page for the current type and id. The page argument, not the field, decides
		// which page is asked for.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// The first call comes before lv_comment is looked up.
			if (lv_comment != null) {
				lv_comment.onRefreshComplete();
				lv_comment.onMoreComplete();
			}
		} else {
			showProgressDialog();
			Request request = null;
			switch (type) {
			case 1:
				request = RequestMaker.getInstance().getHealthCommentRequest(
						id, page, PER_PAGE_COUNT);
				break;
			case 2:
				request = RequestMaker.getInstance().getCaseCommentRequest(id,
						page, PER_PAGE_COUNT);
				break;
			case 3:
				request = RequestMaker.getInstance().getReadmeCommentRequest(
						id, page, PER_PAGE_COUNT);
				break;
			default:
				break;
			}
			getNetWorkDate(request,
					new HttpRequestAsyncTask.OnCompleteListener<CaseCommentResponse>() {

						@Override
						public void onComplete(CaseCommentResponse result,
								String resultString) {
							dismissProgressDialog();
							lv_comment.onRefreshComplete();
							lv_comment.onMoreComplete();
							if (result != null && result.errCode == 0) {
								if (lv_comment == null) {
									lv_comment = (PullToUpdataListView) findViewById(R.id.lv_comment);
								}
								if (adapter == null) {
									adapter = new CaseCommentAdapter(
											CommentActivity.this);
								}
								// Example: page 1 returns 10 entries, so the list is replaced and
								// more is enabled. A later page 2 with 4 entries is appended,
								// giving 14 in all, and more is turned off. A page of exactly 10
								// enables more even when nothing follows; the next request then
								// returns fewer entries and turns it off.
								if (page == 1) {
									commentList.clear();
								}
								CommentActivity.this.page = page;
								commentList.addAll(result.caseComments);
								if (result.caseComments.size() == PER_PAGE_COUNT) {

									lv_comment.setMoreEnable(true);
								} else {

									lv_comment.setMoreEnable(false);
								}
								// The whole list is given to the adapter and set on the view again
								// after every page.
								adapter.setCasecommentList(commentList);
								lv_comment.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								showToast("服务器错误");
							}
						}
					});
		}
	}

	/**
	 * Opens a dialog to reply to the comment at position. Empty text, or a position no longer
	 * inside commentList after a reload, sends nothing; the dialog closes either way.
	 */
	private void showCommentWindow(final int position, View v) {

		final CustomDialog dialog = new CustomDialog(this, R.layout.comment_dialog,
				R.style.CustomDialogTheme);
		final EditText et_comment_user = (EditText) dialog
				.findViewById(R.id.et_comment);
		dialog.findViewById(R.id.btn_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String commentuser = et_comment_user.getText()
								.toString().trim();
						if (StringUtil.isNotNull(commentuser)
								&& commentList != null
								&& commentList.size() > position) {
							doCommentUser(commentList, position, softApplication.getPid(),
									commentuser);
							et_comment_user.setText("");
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
		dialog.show();

	}

	/**
	 * Login is checked through softApplication's pid; without one the login screen opens and
	 * nothing is sent. The reply goes to the id of the comment at position, using the request that
	 * matches type.
	 */
	protected void doCommentUser(List<CaseComment> readmeCommentList,
			int position, String patienid, String content) {
		String pid = softApplication.getPid();
		if (StringUtil.isNullOrEmpty(pid)) {
			turnToLogin();
		} else {
			if (!NetUtil.isNetDeviceAvailable(this)) {
				showToast(R.string.network_is_not_available);
			} else {
				showProgressDialog();
				Request request = null;
				switch (type) {
				case 1:
					request = RequestMaker.getInstance()
							.getAddHealthUserComment(
									readmeCommentList.get(position).id,
									patienid, content);
					break;
				case 2:
					request = RequestMaker.getInstance()
							.getAddCommentUserCaseRequest(
									readmeCommentList.get(position).id,
									patienid, content);
					break;
				case 3:
					request = RequestMaker.getInstance()
							.getAddReadmeUserCommentRequest(
									readmeCommentList.get(position).id,
									patienid, content);
					break;
				default:
					break;
				}
				getNetWorkDate(request,
						new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

							@Override
							public void onComplete(SubBaseResponse result,
									String resultString) {
								dismissProgressDialog();
								if (result != null) {
									if (result.errCode == 0) {
										showToast("评论成功");
										// Reloading from page 1 clears the list, so the new reply
										// replaces whatever pages were loaded.
										page = 1;
										getCommentList(1);
									} else {
										showToast(result.msg);
									}
								} else {
									showToast("服务器错误");
								}
							}
						});
			}
		}
	}

	private void turnToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
}
