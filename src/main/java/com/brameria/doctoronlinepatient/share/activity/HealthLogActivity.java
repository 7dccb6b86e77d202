/*
 * Shows one patient's self-account from the "healthLog" intent extra: its text, a pager of up to
 * five images, and the first five comments fetched from the server. Users can post a top-level
 * comment from the bottom bar, or reply to a listed comment through a popup. Either kind of post
 * first checks for a logged-in pid and the network, then reloads the comment list on success. A
 * Timer ticks on its own thread and posts to mHandler, which moves the pager back and forth on the
 * main thread.
 */
package com.brameria.doctoronlinepatient.share.activity;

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
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.BitmapFileCache;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.share.ShareUtil;
import com.brameria.doctoronlinepatient.share.adapter.VpAdapter;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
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

public class HealthLogActivity extends BaseActivity {

	private View btn_go_back;
	private ListView lv_comment;
	private TextView tv_case_title;
	private TextView tv_case_author;
	private TextView tv_case_intime;
	private TextView tv_case_content;
	private View btn_get_all;
	private EditText et_comment;
	private PopupWindow popupWindow;
	/**
	 * Replaced by each successful reload; popup replies look up their target by position in this
	 * list.
	 */
	private List<CaseComment> healthLogCommentList;
	private PatientReadme patientReadme;
	private CaseCommentAdapter adapter;
	private View ll_comment;
	private ViewPager vp_ad;
	private VpAdapter vpAdapter;
	private List<NetWorkImageView> nivList;
	private Timer tm;// 轮播计时器,在onDestroy中取消

	@Override
	public void setContentLayout() {
		setContentView(R.layout.case_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, the page stays unfilled and no comment request is sent.
			patientReadme = (PatientReadme) intent.getSerializableExtra("healthLog");
			
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText("病友自述");
			
			if (patientReadme != null) {
				// The request is asynchronous, so its callback may run before or after initView
				// assigns lv_comment and adapter.
				getCommentList();
			}
		}
	}

	@Override
	public void initView() {
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);

		findViewById(R.id.ll_expert).setVisibility(View.GONE);
		btn_get_all = findViewById(R.id.btn_get_all);
		btn_get_all.setOnClickListener(this);

		// 填充内容
		tv_case_title = (TextView) findViewById(R.id.tv_case_title);
		tv_case_author = (TextView) findViewById(R.id.tv_case_author);
		tv_case_intime = (TextView) findViewById(R.id.tv_case_intime);
		tv_case_content = (TextView) findViewById(R.id.tv_case_content);

		// 评论列表
		ll_comment = findViewById(R.id.ll_comment);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		adapter = new CaseCommentAdapter(HealthLogActivity.this);

		btn_go_back = findViewById(R.id.btn_go_back);
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		btn_go_back.setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		
		// 广告图片
		vp_ad = (ViewPager) findViewById(R.id.vp_ad);
		// The pager gets 10dp margins on each side and a 4:3 box. For example, a 1080px screen
		// with 10dp = 30px gives width 1080 - 60 = 1020 and height 1020*3/4 = 765.
		int px = DensityUtil.dip2px(this, 10);
		int width = getScreenWidth();//图片宽
		width -= (px * 2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (width*3/4));
		params.setMargins(px, DensityUtil.dip2px(this, 5), px, DensityUtil.dip2px(this, 5));
		vp_ad.setLayoutParams(params);
		vpAdapter = new VpAdapter(this);
		nivList = new ArrayList<NetWorkImageView>();
		
		// 评论用户监听
		adapter.setCommentUserListener(new CaseCommentAdapter.onCommentUserListener() {

			@Override
			public void onCommentuser(int position, View v) {
				showCommentWindow(position, v);
			}
		});
	}

	private void getCommentList() {
		if (!NetUtil.isNetDeviceAvailable(HealthLogActivity.this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// Asks for page 1 with 5 items; setListViewHeightBasedOnChildren relies on this size
			// to decide whether to show the "get all" button.
			Request request = RequestMaker.getInstance().getReadmeCommentRequest(patientReadme.id, 1, 5);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CaseCommentResponse>() {

				@Override
				public void onComplete(CaseCommentResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null && result.errCode == 0) {
						// These fallbacks cover a reply that lands before initView has set the
						// list view and adapter.
						if (lv_comment == null) {
							lv_comment = (ListView) findViewById(R.id.lv_comment);
						}
						if (adapter == null) {
							adapter = new CaseCommentAdapter(HealthLogActivity.this);
						}
						healthLogCommentList = result.caseComments;
						adapter.setCasecommentList(healthLogCommentList);
						lv_comment.setAdapter(adapter);
						// Must follow setAdapter, because the height pass reads the adapter back
						// from the list view.
						setListViewHeightBasedOnChildren(lv_comment);
						adapter.notifyDataSetChanged();
					} else {
						showToast("服务器错误");
					}
				}
			});
		}
	}

	private void showCommentWindow(final int position, View v) {
		View view = View.inflate(HealthLogActivity.this, R.layout.comment_popwindow, null);
		final EditText et_comment_user = (EditText) view.findViewById(R.id.et_comment);// 回复内容

		InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(HealthLogActivity.this.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard up at once, so the reply can be typed as soon as the popup
		// appears.
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		inputMgr.showSoftInput(et_comment_user, 1);

		// The popup is focusable so its EditText can take input. The PaintDrawable background lets
		// a touch outside the popup dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new PaintDrawable());

		popupWindow.showAsDropDown(v);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		view.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentuser = et_comment_user.getText().toString().trim();
				if (StringUtil.isNotNull(commentuser)) {
					// The size check skips a reply whose row is no longer in the list, for example
					// after a reload returned fewer items.
					if (healthLogCommentList != null && healthLogCommentList.size() > position) {
						doCommentUser(healthLogCommentList, position, softApplication.getPid(), commentuser);
						et_comment_user.setText("");
					}
				}
				// Dismisses even when the text is blank; the onDismiss listener then restores the
				// bottom bar.
				popupWindow.dismiss();
			}
		});
		popupWindow.update();
		// Hides the bottom comment bar while the popup is open, so only one input is on screen.
		ll_comment.setVisibility(View.GONE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ll_comment.setVisibility(View.VISIBLE);
				dismissSoftKeyboard(et_comment);
			}
		});
	}

	/**
	 * 评论用户
	 * @param patienid
	 * @param content
	 */
	protected void doCommentUser(List<CaseComment> readmeCommentList, int position, String patienid, String content) {
		// The pid is read here only to decide whether to log in first; the request itself sends
		// the patienid argument.
		String pid = softApplication.getPid();
		if (StringUtil.isNullOrEmpty(pid)) {
			// 跳转到登录页面
			turnToLogin();
		} else if (!NetUtil.isNetDeviceAvailable(HealthLogActivity.this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// The reply is addressed to the server id of the comment at this position.
			Request request = RequestMaker.getInstance().getAddReadmeUserCommentRequest(readmeCommentList.get(position).id, patienid, content);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							showToast("评论成功");// 成功
							// Reloads the first page, so the new reply shows without leaving the
							// screen.
							getCommentList();
							MobclickAgent.onEvent(softApplication, "patient_log_comment");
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

	private void turnToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void dealLogicAfterInitView() {
		if (patientReadme != null) {
			tv_case_title.setText(patientReadme.title);
			tv_case_author.setText("作者：" + patientReadme.author);
			tv_case_intime.setText(patientReadme.instime);
			// The two leading full-width spaces indent the first line of the body.
			tv_case_content.setText("　　" + patientReadme.content);
			//广告图片
			if (StringUtil.isNotNull(patientReadme.healthlimg1)) {
				NetWorkImageView iv_1 = new NetWorkImageView(this);
				iv_1.loadBitmap(patientReadme.healthlimg1, R.drawable.iv_default_ad, true);
				nivList.add(iv_1);
			}
			if (StringUtil.isNotNull(patientReadme.healthlimg2)) {
				NetWorkImageView iv_2 = new NetWorkImageView(this);
				iv_2.loadBitmap(patientReadme.healthlimg2, R.drawable.iv_default_ad, true);
				nivList.add(iv_2);
			}
			if (StringUtil.isNotNull(patientReadme.healthlimg3)) {
				NetWorkImageView iv_3 = new NetWorkImageView(this);
				iv_3.loadBitmap(patientReadme.healthlimg3, R.drawable.iv_default_ad, true);
				nivList.add(iv_3);
			}
			if (StringUtil.isNotNull(patientReadme.healthlimg4)) {
				NetWorkImageView iv_4 = new NetWorkImageView(this);
				iv_4.loadBitmap(patientReadme.healthlimg4, R.drawable.iv_default_ad, true);
				nivList.add(iv_4);
			}
			if (StringUtil.isNotNull(patientReadme.healthlimg5)) {
				NetWorkImageView iv_5 = new NetWorkImageView(this);
				iv_5.loadBitmap(patientReadme.healthlimg5, R.drawable.iv_default_ad, true);
				nivList.add(iv_5);
			}
			
			if (nivList.size() > 0) {
				vpAdapter.setViewlist(nivList);
				if (nivList.size() > 1) {
					// A timer runs only when there are at least two pages to move between. It
					// first fires after 1s and then every 4s. TimerTask runs off the main thread,
					// so it only posts a message.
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
						// The tapped page's own image.
						String path = BitmapFileCache.getInstance().getFilePath(nivList.get(position).getUrl());
						
						if (StringUtil.isNotNull(path)) {
							File file = new File(path);
							if (file.exists()) {
								Intent intent = getImageFileIntent(path);
								startActivity(intent);
							}
						}
					}
				});
				
				vp_ad.setAdapter(vpAdapter);
			} else {
				// With no images, the pager is removed from the layout.
				vp_ad.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		// tm is null when fewer than two images were found.
		if (tm != null) {
			tm.cancel();
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_share:
			ShareUtil.getInstance().showShare(this, false, null, "");
			break;
		case R.id.btn_get_all:
			if (patientReadme != null) {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("id", patientReadme.id);
				// CommentActivity gets the readme id plus type 3 and shows the full comment list.
				intent.putExtra("type", 3);
				startActivity(intent);
			}
			break;
		case R.id.btn_comment:
			String pid = softApplication.getPid();
			// Posting needs a logged-in pid; without one the user goes to the login screen and the
			// typed text is kept.
			if (StringUtil.isNullOrEmpty(pid)) {
				// 跳转到登录页面
				turnToLogin();
			} else {
				String comment = et_comment.getText().toString().trim();
				// Blank or whitespace-only text is ignored without any message.
				if (StringUtil.isNotNull(comment)) {
					doComment(patientReadme.id, pid, comment);
				}
			}
			break;
		default:
			break;
		}
	}

	private void doComment(int reportid, String patienid, String content) {
		if (!NetUtil.isNetDeviceAvailable(HealthLogActivity.this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getAddReadmeCommentRequest(reportid, patienid, content);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							showToast("评论成功");
							// The input is cleared only on success, so a failed post keeps the
							// text for another try.
							et_comment.setText("");
							getCommentList();
							MobclickAgent.onEvent(softApplication, "patient_log_comment");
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

	/**
	 * listview嵌套listview重新计算高度
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Works out a fixed height for a ListView nested in a scrolling layout, which would
		// otherwise show only about one row.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is built fresh and measured with unspecified specs (0, 0), giving its
			// natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Five rows means the first page came back full, so the button to open all comments is
		// shown.
		if (listAdapter.getCount() >= 5) {
			btn_get_all.setVisibility(View.VISIBLE);
		} else {
			btn_get_all.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the row heights, the dividers between rows, and 100px of slack. For example, 3 rows
		// of 120px with a 2px divider give 360 + 2*2 + 100 = 464.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 100;
		listView.setLayoutParams(params);
	}
	
	/**
	 * 广告图片来回循环播放。
	 */
	private boolean plus = true;
	/**
	 * Index of the next page to show; it moves up while plus is true and down while it is false.
	 */
	private int curr_page = 0;
	/**
	 * Walks the pages back and forth rather than wrapping. With 3 pages, the ticks show 0, 1, 2,
	 * 1, 0, 1, 2 and so on: plus turns false once curr_page reaches 2 and true once it is back at
	 * 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (plus) {
				vp_ad.setCurrentItem(curr_page++);
				if (curr_page == (nivList.size() - 1)) {
					plus = false;
				}
			} else {
				vp_ad.setCurrentItem(curr_page--);
				if (curr_page == 0) {
					plus = true;
				}
			}
		};
	};

	/**
	 * 获取Image的Intent
	 * 
	 * @param param
	 * @return
	 */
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
