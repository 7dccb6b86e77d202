/*
 * Shows one doctor case passed in the launching Intent under the key "doctorcase": its text,
 * author details, up to three images in a self-rotating ViewPager, and the first five comments.
 * Comments load as soon as the case is read, and the load callback looks up the ListView itself,
 * so it does not depend on initView having assigned it. Posting a comment on the case, or a reply
 * to one comment through a popup, requires a logged-in pid and reloads the comment list on
 * success. A Timer started for two or more images drives page changes through mHandler on the main
 * thread, and onDestroy cancels it.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.CaseCommentAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseComment;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.CaseCommentResponse;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.share.ShareUtil;
import com.brameria.doctoronlinepatient.share.activity.CommentActivity;
import com.brameria.doctoronlinepatient.share.adapter.VpAdapter;
import com.brameria.doctoronlinepatient.util.DensityUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.SDcardUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 病例详情页
 */
public class CaseActivity extends BaseActivity {
	private TextView tv_case_title;
	private TextView tv_case_author;
	private TextView tv_case_intime;
	private TextView tv_case_content;
	private NetWorkImageView niv_head;
	private TextView tv_doctor_name;
	private TextView tv_identity;
	private TextView tv_hospoty;
	private DoctorCase doctorCase;// 页面传过来的病例
	private List<NetWorkImageView> nivList;
	private VpAdapter vpAdapter;
	private ViewPager vp_ad;
	/**
	 * Direction of the image rotation: true moves toward the last page, false back toward page 0.
	 */
	private boolean plus = true;
	/**
	 * Index that the next handler tick shows, then steps by one in the current direction.
	 */
	private int curr_page = 0;
	private Timer tm;// 轮播计时器,在onDestroy中取消
	private View ll_comment;
	private EditText et_comment;// 评论
	private ListView lv_comment;
	private CaseCommentAdapter adapter;
	/**
	 * List from the latest comment load, replaced on each reload; reply popups index into it by
	 * row position.
	 */
	private List<CaseComment> caseCommentList;
	/**
	 * Replaced by each call to showCommentWindow; the click and dismiss listeners act on whichever
	 * popup was created last.
	 */
	private PopupWindow popupWindow;

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		// Without a case nothing is fetched, and dealLogicAfterInitView leaves every field empty.
		if (intent != null) {
			doctorCase = (DoctorCase) intent.getSerializableExtra("doctorcase");
			if (doctorCase != null) {
				getCommentList();
			}
		}
	}

	@Override
	public void initView() {
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		tv_case_title = (TextView) findViewById(R.id.tv_case_title);
		tv_case_author = (TextView) findViewById(R.id.tv_case_author);
		tv_case_intime = (TextView) findViewById(R.id.tv_case_intime);
		tv_case_content = (TextView) findViewById(R.id.tv_case_content);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_hospoty = (TextView) findViewById(R.id.tv_hospoty);
		niv_head = (NetWorkImageView) findViewById(R.id.niv_head);
		ll_comment = findViewById(R.id.ll_comment);// 评论父容器
		View btn_go_back = findViewById(R.id.btn_go_back);
		findViewById(R.id.ll_expert).setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		btn_go_back.setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		// 控制viewpage的大小
		vp_ad = (ViewPager) findViewById(R.id.vp_ad);
		// Example: if dip2px returns 30 on a 1080 px wide screen, the pager is 1020 px wide and
		// 765 px tall (4:3), with 30 px side margins.
		int px = DensityUtil.dip2px(this, 10);
		int width = getScreenWidth() - px * 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 3 / 4);
		params.setMargins(px, DensityUtil.dip2px(this, 5), px, DensityUtil.dip2px(this, 5));
		vp_ad.setLayoutParams(params);
		vpAdapter = new VpAdapter(this);
		// Filled with one image view per case picture in dealLogicAfterInitView, then handed to
		// vpAdapter.
		nivList = new ArrayList<NetWorkImageView>();
		findViewById(R.id.btn_get_all).setOnClickListener(this);
	}

	/**
	 * Requests page 1 with a page size of 5. It runs on start and again after each successful
	 * comment or reply, and each time it replaces the whole shown list.
	 */
	private void getCommentList() {
		// 获取病例的评论
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getCaseCommentRequest(doctorCase.id, 1, 5);// 只获取前5条
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CaseCommentResponse>() {
				@Override
				public void onComplete(CaseCommentResponse result, String resultString) {
					dismissProgressDialog();
					// A null result and a nonzero errCode both end in the same generic error
					// toast, and the old list stays on screen.
					if (result != null && result.errCode == 0) {
						// This callback can run before initView has assigned the field, so it
						// looks up the view here.
						if (lv_comment == null) {
							lv_comment = (ListView) findViewById(R.id.lv_comment);
						}
						// Created once and reused by later reloads; tapping the reply control of a
						// row opens the reply popup anchored to that row's view.
						if (adapter == null) {
							adapter = new CaseCommentAdapter(CaseActivity.this);
							System.out.println("-------------------");
							adapter.setCommentUserListener(new CaseCommentAdapter.onCommentUserListener() {
								@Override
								public void onCommentuser(int position, View v) {
									showCommentWindow(position,v);
								}
							});
						}
						lv_comment = (ListView) findViewById(R.id.lv_comment);
						caseCommentList = result.caseComments;
						adapter.setCasecommentList(caseCommentList);
						lv_comment.setAdapter(adapter);
						// Fixes the list height to the sum of its rows so every loaded comment
						// shows without the list scrolling on its own.
						setListViewHeightBasedOnChildren(lv_comment);
						adapter.notifyDataSetChanged();
					} else {
						showToast("服务器错误");
					}
				}
			});
		}
	}
	 

	/**
	 * Opens a reply box for the comment at position, dropped down below the tapped view v, and
	 * hides the bottom comment bar until the popup closes.
	 */
	private void showCommentWindow(final int position,View v) {
		View view = View.inflate(this, R.layout.comment_popwindow, null);
		final EditText et_comment_user = (EditText) view.findViewById(R.id.et_comment);
		InputMethodManager inputMgr=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Shows the keyboard for the popup's input field before the popup itself appears.
		inputMgr.toggleSoftInput(2, 0);
		inputMgr.showSoftInput(et_comment_user, InputMethodManager.SHOW_IMPLICIT);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		view.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String commentuser = et_comment_user.getText().toString().trim();
				if (StringUtil.isNotNull(commentuser)) {
					// The list may have been reloaded since the popup opened, so the position is
					// checked against the current size. Empty text or an out-of-range row sends
					// nothing, but the popup still closes.
					if (caseCommentList != null && caseCommentList.size()>position) {
						doCommentUser(caseCommentList,position,softApplication.getPid(),commentuser);
						et_comment_user.setText("");
					}
				}
				popupWindow.dismiss();
			}
		});
		ll_comment.setVisibility(View.GONE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				// Restores the bottom comment bar and hides the keyboard for its field.
				ll_comment.setVisibility(View.VISIBLE);
				dismissSoftKeyboard(et_comment);
			}
			 
		});
		popupWindow.showAsDropDown(v);popupWindow.update();
		
	} 

	/** 回复给User */
	protected void doCommentUser(List<CaseComment> caseComments,int position,String patienid,String content) {
		String pid = softApplication.getPid();
		if (StringUtil.isNullOrEmpty(pid)) {
			turnToLogin();
		} else {
			if (!NetUtil.isNetDeviceAvailable(this)) {
				showToast(R.string.network_is_not_available);
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getAddCommentUserCaseRequest(caseComments.get(position).id,patienid, content);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
					@Override
					public void onComplete(SubBaseResponse result, String resultString) {
						dismissProgressDialog();
						if (result != null) {
							if (result.errCode == 0) {
								showToast("评论成功");
								// Reloads the first five comments so the new reply can appear.
								getCommentList();
								MobclickAgent.onEvent(softApplication, "expert_case_comment");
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

	/** 跳到登录页 */
	private void turnToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Posts a top-level comment on the case with id reportid. It does no login check of its own;
	 * the btn_comment branch does that before calling.
	 */
	private void doComment(int reportid, String patienid, String content) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getAddCommentCaseRequest(reportid, patienid, content);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							showToast("评论成功");
							// The input is cleared only on success, so the text stays in place
							// after a failed post.
							et_comment.setText("");
							getCommentList();
							MobclickAgent.onEvent(softApplication, "expert_case_comment");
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

	@Override
	public void dealLogicAfterInitView() {
		if (doctorCase != null) {
			tv_case_title.setText(doctorCase.title);
			tv_case_intime.setText(doctorCase.instime);
			tv_case_content.setText(doctorCase.content);
			// The author block is skipped as a whole when doctorUsers is null.
			if (doctorCase.doctorUsers != null) {
				tv_case_author.setText("作者：" + doctorCase.doctorUsers.doctorUser.realname);
				tv_doctor_name.setText(doctorCase.doctorUsers.doctorUser.realname);
				tv_identity.setText(doctorCase.doctorUsers.doctorUser.jobtitle);
				tv_hospoty.setText(doctorCase.doctorUsers.hospitalname);
				niv_head.loadBitmap(doctorCase.doctorUsers.doctorUser.picture, R.drawable.ic_launcher, true);
			}
			// Each non-empty image URL becomes one page, in the order img1, img2, img3, so the
			// pager has zero to three pages.
			if (StringUtil.isNotNull(doctorCase.doctorimg1)) {
				NetWorkImageView iv_1 = new NetWorkImageView(this);
				iv_1.loadBitmap(doctorCase.doctorimg1, R.drawable.iv_default_ad, true);
				nivList.add(iv_1);
			}
			if (StringUtil.isNotNull(doctorCase.doctorimg2)) {
				NetWorkImageView iv_2 = new NetWorkImageView(this);
				iv_2.loadBitmap(doctorCase.doctorimg2, R.drawable.iv_default_ad, true);
				nivList.add(iv_2);
			}
			if (StringUtil.isNotNull(doctorCase.doctorimg3)) {
				NetWorkImageView iv_3 = new NetWorkImageView(this);
				iv_3.loadBitmap(doctorCase.doctorimg3, R.drawable.iv_default_ad, true);
				nivList.add(iv_3);
			}
			if (nivList.size() > 0) {
				vpAdapter.setViewlist(nivList);
				// Rotation runs only with two or more pages. The first tick comes after 1 s and
				// later ticks every 4 s. The task runs on the Timer thread, so it only sends a
				// message, and mHandler changes the page on the main thread.
				if (nivList.size() > 1) {
					tm = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(0);
						}
					};
					tm.schedule(task, 1000, 4000);
				}
				vpAdapter.setListener(new VpAdapter.OnClickListener() {
					@Override
					public void onClick(int position) {
						// The tapped page's own image. Nothing opens unless that image is already in
						// the file cache.
						String path = BitmapFileCache.getInstance().getFilePath(nivList.get(position).getUrl());
						if (StringUtil.isNotNull(path)) {
							File file = new File(path);
							if (file.exists()) {
								// Hands the cached file to an external viewer through ACTION_VIEW.
								Intent intent = getImageFileIntent(path);
								startActivity(intent);
							}
						}
					}
				});
				vp_ad.setAdapter(vpAdapter);
			} else {
				// With no images the pager is hidden and no timer starts.
				vp_ad.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_share:
			ShareUtil.getInstance().showShare(this, false, null,"");
			break;
		case R.id.ll_expert:
			// Opens the expert page only when both levels of the doctor data are present.
			if (doctorCase.doctorUsers != null && doctorCase.doctorUsers.doctorUser != null) {
				Intent intent = new Intent(this, ExpertInfoActivity.class);
				intent.putExtra("doctorusers", doctorCase.doctorUsers);
				startActivity(intent);
			}
			break;
		case R.id.btn_get_all:
			// 展示更多的病例评论
			if (doctorCase != null) {
				Intent intent = new Intent(this, CommentActivity.class);
				// Type 2 with the case id tells CommentActivity which comment list to show in
				// full.
				intent.putExtra("type", 2);
				intent.putExtra("id", doctorCase.id);
				startActivity(intent);
			}

			break;
		case R.id.btn_comment:
			// 评论
			String pid = softApplication.getPid();
			// Posting needs a logged-in pid. Blank text after trimming is ignored without a
			// message.
			if (StringUtil.isNullOrEmpty(pid)) {
				turnToLogin();
			} else {
				String comment = et_comment.getText().toString().trim();
				if (StringUtil.isNotNull(comment)) {
					doComment(doctorCase.id, pid, comment);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.case_activity);
	}

	// 轮播图片：来回切换页面
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Post-increment shows the current index before stepping. Trace with 3 pages: pages 0,
			// 1, 2, 1, 0, 1 and so on. With 2 pages: 0, 1, 0, 1. The first tick shows page 0
			// again.
			if (plus) {
				vp_ad.setCurrentItem(curr_page++);
				if (curr_page == nivList.size() - 1) {
					plus = false;
				}
			} else {
				vp_ad.setCurrentItem(curr_page--);
				if (curr_page == 0) {
					plus = true;
				}
			}
		}
	};

	/**
	 * 动态设置ListView的高度
	 * 
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is left unchanged.
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			// 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();
			// 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows plus 100 px. Example: five 120 px rows with 2
		// px dividers give 600 + 8 + 100 = 708. An empty list gives 100 minus one divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 100;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		if (tm != null) {
			// Stops further rotation ticks; tm stays null when fewer than two images were shown.
			tm.cancel();
		}
	}

	private Intent getImageFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(param));
			System.out.println(uri.toString());
			intent.setDataAndType(uri, "image/*");
		}
		return intent;
	}
}
