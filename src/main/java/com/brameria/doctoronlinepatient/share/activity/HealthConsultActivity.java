/*
 * Shows one health news item in detail: dealLogicBeforeInitView reads the HealthConsult extra and
 * starts loading its comments, initView wires the views, and dealLogicAfterInitView fills the text
 * and builds an image carousel from up to three image URLs. A Timer posts to mHandler so the
 * carousel advances on the UI thread, and onDestroy cancels it. Users can comment on the item from
 * the bottom bar or reply to one comment through a popup. Each successful post reloads the comment
 * list, which is held in healthCommentList so reply positions index into it.
 */
package com.brameria.doctoronlinepatient.share.activity;

import android.content.Context;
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
import com.brameria.doctoronlinepatient.share.bean.HealthConsult;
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
 * 健康快讯详情
 */
public class HealthConsultActivity extends BaseActivity {
	private TextView tv_case_title, tv_case_author, tv_case_intime, tv_case_content;
	private View btn_get_all;
	private HealthConsult healthConsult;
	private ListView lv_comment;
	private CaseCommentAdapter adapter;
	private View btn_go_back;
	private EditText et_comment;
	private View ll_comment;
	private List<CaseComment> healthCommentList;
	private PopupWindow popupWindow;
	private ViewPager vp_ad;
	private VpAdapter vpAdapter;
	private List<NetWorkImageView> nivList;// 轮播图
	private boolean plus = true;// 轮播图加减true加false减
	private int curr_page = 0;// 轮播图当前页
	private Timer tm;// 轮播计时器,在onDestroy中取消

	/**
	 * Steps the carousel back and forth instead of wrapping. With three images the shown pages run
	 * 0,1,2,1,0,1,2; with two they run 0,1,0,1. curr_page is the page to show on the next tick,
	 * and plus flips when it reaches either end.
	 */
	private Handler mHandler = new Handler() {
		// 处理消息队列，更新UI必须在UI线程
		public void handleMessage(Message msg) {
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
		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.case_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			// If the intent is null, healthConsult stays null and dealLogicAfterInitView fills
			// nothing.
			healthConsult = (HealthConsult) intent.getSerializableExtra("healthConsult");
			((TextView) findViewById(R.id.tv_title)).setText("健康快讯");
			getCommentList();

		}
	}

	@Override
	public void initView() {
		ShareSDK.initSDK(this);
		findViewById(R.id.ll_expert).setVisibility(View.GONE);

		btn_get_all = findViewById(R.id.btn_get_all);
		btn_get_all.setOnClickListener(this);
		tv_case_title = (TextView) findViewById(R.id.tv_case_title);
		tv_case_author = (TextView) findViewById(R.id.tv_case_author);
		tv_case_intime = (TextView) findViewById(R.id.tv_case_intime);
		tv_case_content = (TextView) findViewById(R.id.tv_case_content);
		ll_comment = findViewById(R.id.ll_comment);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		adapter = new CaseCommentAdapter(this);
		btn_go_back = findViewById(R.id.btn_go_back);
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		btn_go_back.setOnClickListener(this);
		adapter.setCommentUserListener(new CaseCommentAdapter.onCommentUserListener() {

			@Override
			public void onCommentuser(int position, View v) {
				showCommentWindow(position, v);
			}
		});
		findViewById(R.id.btn_share).setOnClickListener(this);

		vp_ad = (ViewPager) findViewById(R.id.vp_ad);
		// The pager is screen width minus 10dp per side, with a 4:3 ratio. For example, a 1080px
		// screen at density 3 gives px 30, width 1020 and height 765.
		int px = DensityUtil.dip2px(this, 10);
		int width = getScreenWidth() - px * 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 3 / 4);
		params.setMargins(px, DensityUtil.dip2px(this, 5), px, DensityUtil.dip2px(this, 5));
		vp_ad.setLayoutParams(params);
		vpAdapter = new VpAdapter(this);
		nivList = new ArrayList<NetWorkImageView>();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from posting to mHandler once the activity is
		// gone.
		ShareSDK.stopSDK(this);
		if (tm != null) {
			tm.cancel();
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// Fetches the comments for this item with arguments 1 and 5. The five-item check in
			// setListViewHeightBasedOnChildren decides whether btn_get_all appears.
			Request request = RequestMaker.getInstance().getHealthCommentRequest(healthConsult.id, 1, 5);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CaseCommentResponse>() {

				@Override
				public void onComplete(CaseCommentResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null && result.errCode == 0) {
						// The callback creates the list view and adapter itself if they are still
						// null, so it does not depend on initView having run first.
						if (lv_comment == null) {
							lv_comment = (ListView) findViewById(R.id.lv_comment);
						}
						if (adapter == null) {
							adapter = new CaseCommentAdapter(HealthConsultActivity.this);
						}
						// Replaces the stored list, so reply positions from the popup refer to
						// this latest page.
						healthCommentList = result.caseComments;
						adapter.setCasecommentList(healthCommentList);

						lv_comment.setAdapter(adapter);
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
		View view = View.inflate(this, R.layout.comment_popwindow, null);
		final EditText et_comment_user = (EditText) view.findViewById(R.id.et_comment);
		// Toggles the soft keyboard and requests it for the popup's own input field.
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		inputMgr.showSoftInput(et_comment_user, InputMethodManager.SHOW_IMPLICIT);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.showAsDropDown(v);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		view.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentuser = et_comment_user.getText().toString().trim();
				// A reply is sent only when the text is non-empty and the tapped position still
				// exists in the current comment list. In every case the popup is dismissed
				// afterwards.
				if (StringUtil.isNotNull(commentuser) && healthCommentList != null && healthCommentList.size() > position) {
					doCommentUser(healthCommentList, position, softApplication.getPid(), commentuser);
					et_comment_user.setText("");
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.update();
		// Hides the bottom comment bar while the reply popup is open; the dismiss listener shows
		// it again and hides the keyboard.
		ll_comment.setVisibility(View.GONE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ll_comment.setVisibility(View.VISIBLE);
				dismissSoftKeyboard(et_comment);
			}
		});

	}

	protected void doCommentUser(List<CaseComment> healthCommentList, int position, String patienid, String content) {
		// Checks the login id again before sending; an empty id opens LoginActivity and sends
		// nothing.
		String pid = softApplication.getPid();
		if (StringUtil.isNullOrEmpty(pid)) {
			turnToLogin();
		} else if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// The reply goes to the id of the comment at the given position.
			Request request = RequestMaker.getInstance().getAddHealthUserComment(healthCommentList.get(position).id, patienid, content);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							showToast("评论成功");
							getCommentList();
							MobclickAgent.onEvent(softApplication, "health_news_comment");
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
		if (healthConsult != null) {
			tv_case_title.setText(healthConsult.title);
			tv_case_author.setText("来源：" + healthConsult.source);
			tv_case_intime.setText(healthConsult.instime);
			tv_case_content.setText(healthConsult.content);
			// Only non-empty image URLs get a page, so nivList can hold zero to three views in URL
			// order.
			if (StringUtil.isNotNull(healthConsult.healthimg1)) {
				NetWorkImageView iv_1 = new NetWorkImageView(this);
				iv_1.loadBitmap(healthConsult.healthimg1, R.drawable.iv_default_ad, true);
				nivList.add(iv_1);
			}
			if (StringUtil.isNotNull(healthConsult.healthimg2)) {
				NetWorkImageView iv_2 = new NetWorkImageView(this);
				iv_2.loadBitmap(healthConsult.healthimg2, R.drawable.iv_default_ad, true);
				nivList.add(iv_2);
			}
			if (StringUtil.isNotNull(healthConsult.healthimg3)) {
				NetWorkImageView iv_3 = new NetWorkImageView(this);
				iv_3.loadBitmap(healthConsult.healthimg3, R.drawable.iv_default_ad, true);
				nivList.add(iv_3);
			}

			if (nivList.size() > 0) {
				vpAdapter.setViewlist(nivList);
				// Only two or more images start the timer: the first tick comes after 1000 ms,
				// then one every 4000 ms. The task runs on the timer thread and only sends a
				// message, so the page change happens in mHandler.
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
				// With no images the pager is hidden and no adapter or timer is set.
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
			// Shares with the arguments false, null and an empty string; none of the item's own
			// fields are passed here.
			ShareUtil.getInstance().showShare(this, false,null,"");
			break;
		case R.id.btn_get_all:
			if (healthConsult != null) {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("id", healthConsult.id);
				// Type 1 is passed along with the item id to CommentActivity.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		// This case handles the bottom bar's comment button. The popup's button of the same id has
		// its own listener, set in showCommentWindow.
		case R.id.btn_comment:
			String pid = softApplication.getPid();
			if (StringUtil.isNullOrEmpty(pid)) {
				turnToLogin();
			} else {
				String comment = et_comment.getText().toString().trim();
				if (StringUtil.isNotNull(comment)) {
					doComment(healthConsult.id, pid, comment);
				}
			}
			break;
		default:
			break;
		}

	}

	private void doComment(int reportid, String patienid, String content) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getAddHealthComment(reportid, patienid, content);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							showToast("评论成功");
							// Only the top-level comment path clears the bottom input on success;
							// both paths reload the list.
							et_comment.setText("");
							getCommentList();
							MobclickAgent.onEvent(softApplication, "health_news_comment");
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

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		// Five or more items show btn_get_all, matching the page size requested in getCommentList.
		if (listAdapter.getCount() >= 5) {
			btn_get_all.setVisibility(View.VISIBLE);
		} else {
			btn_get_all.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// The height is the sum of the item heights, plus dividers between items, plus 100px. For
		// example, five 120px items with a 2px divider give 600 + 8 + 100 = 708. With zero items
		// the divider term is negative, giving 100 minus one divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 100;
		// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height设置ListView完全显示需要的高度
		listView.setLayoutParams(params);
	}

	private Intent getImageFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Data and type are set only when SDcardUtil reports a card; otherwise the intent carries
		// only its action, category and flag.
		if (SDcardUtil.isHasSdcard()) {
			Uri uri = Uri.fromFile(new File(param));
			System.out.println(uri.toString());
			intent.setDataAndType(uri, "image/*");
		}
		return intent;
	}
}
