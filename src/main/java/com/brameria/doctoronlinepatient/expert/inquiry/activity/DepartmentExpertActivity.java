/*
 * Lists the doctors of one department in a paged, pull-to-refresh list and lets the user search
 * them by name. The department comes from the launching intent, and every load goes through
 * getDoctors: the first page, refresh, load-more and the search dialog. getDoctors asks for one
 * page of PER_PAGE_COUNT doctors, and its callback either replaces (page 1) or extends
 * doctorUserList, which the adapter displays. The fields page and searchName carry the last loaded
 * page and the last search term between these calls. The first request is sent from
 * dealLogicBeforeInitView before the views are found, and its callback uses lv_dep_exp, which
 * initView assigns.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.consult.activity.ConsultActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.DepartExpertAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorResponse;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;
import com.brameria.doctoronlinepatient.widget.SearchDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室医生列表
 * 
 */
public class DepartmentExpertActivity extends BaseActivity {
	/**
	 * Page size sent with every request; a reply with fewer doctors than this turns load-more off.
	 */
	private static final int PER_PAGE_COUNT = 10;
	/**
	 * Last page that loaded successfully. The callback sets it, not the request, so a failed
	 * load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * The name last searched for, kept for load-more and refresh; null lists the whole department.
	 */
	private String searchName;
	/** 搜索框布局 */
	private View rl_search_bar;
	/** 标题布局 */
	private View rl_title;

	/**
	 * Read from the "department" extra. While it is null getDoctors sends nothing, and the consult
	 * button reads its id.
	 */
	private Department department;
	private PullToUpdataListView lv_dep_exp;
	private DepartExpertAdapter adapter;
	/**
	 * Stays null until the first non-empty reply. Page 1 clears it in place, so the adapter keeps
	 * holding the same list object.
	 */
	private List<DoctorUsers> doctorUserList;
	private SearchDialog searchDialog;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.department_expertr);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			department = (Department) intent.getSerializableExtra("department");
		}
		// Loads page one of the whole department.
		getDoctors(null, 1);

	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(DepartmentExpertActivity.this);
		findViewById(R.id.btn_ask_doctor).setOnClickListener(DepartmentExpertActivity.this);
		rl_search_bar = findViewById(R.id.rl_search_bar);
		rl_search_bar.setOnClickListener(DepartmentExpertActivity.this);
		rl_title = findViewById(R.id.rl_title);
		lv_dep_exp = (PullToUpdataListView) findViewById(R.id.lv_dep_exp);
		// Load-more stays off until a full page arrives.
		lv_dep_exp.setMoreEnable(false);
		createSearchDialog();
		adapter = new DepartExpertAdapter(this);
		// doctorUserList may still be null here; the callback hands the list to the adapter when
		// the adapter has none.
		adapter.setDoctorUserList(doctorUserList);
		lv_dep_exp.setAdapter(adapter);
		lv_dep_exp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DepartmentExpertActivity.this, ExpertInfoActivity.class);
				// Row positions are one past the list index, so position 1 shows
				// doctorUserList.get(0). Out of range, the details screen opens without a doctor
				// extra.
				if (doctorUserList.size() > position - 1) {
					intent.putExtra("doctorusers", doctorUserList.get(position - 1));
				}
				startActivity(intent);
			}
		});
		lv_dep_exp.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {

			@Override
			public void onMore() {
				// The page number goes up once the next page has arrived.
				getDoctors(searchName, page + 1);
			}
		});
		lv_dep_exp.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads the first page with the current search term, so an active search stays
				// in effect.
				page = 1;
				getDoctors(searchName, 1);
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_ask_doctor:
			Intent intent = new Intent(this, ConsultActivity.class);
			// The consult screen gets the department id under "officeid".
			intent.putExtra("officeid", department.id);
			MobclickAgent.onEvent(softApplication, "office_img_consult");
			startActivity(intent);
			break;
		case R.id.rl_search_bar:
			// Hides the title and search bar, then opens the search dialog when the animation
			// ends.
			invisibleTitle();
			break;
		}
	}

	private void createSearchDialog() {
		searchDialog = new SearchDialog(this, R.layout.search_dialog);
		// However the dialog closes, by search or otherwise, the title and search bar come back.
		searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				rl_title.setVisibility(View.VISIBLE);
				rl_search_bar.setVisibility(View.VISIBLE);
			}
		});
		final EditText et_classes_search = (EditText) searchDialog.findViewById(R.id.et_search);
		Button btn_classes_search = (Button) searchDialog.findViewById(R.id.btn_search);
		btn_classes_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search_text = et_classes_search.getText().toString().trim();
				// A blank entry keeps the previous search and list, but the dialog still clears
				// and closes.
				if (StringUtil.isNotNull(search_text)) {
					page = 1;
					searchName = search_text;
					getDoctors(search_text, 1);
				}
				et_classes_search.setText("");
				hideSoftKey();
				searchDialog.dismiss();
			}
		});
	}

	/**
	 * 标题消失动画
	 */
	private void invisibleTitle() {
		// Both views are hidden at once. The same animation runs on the container, the title and
		// the bar, and its end shows the dialog.
		rl_title.setVisibility(View.INVISIBLE);
		rl_search_bar.setVisibility(View.INVISIBLE);
		Animation anim_title_invisible = AnimationUtils.loadAnimation(this, R.anim.anim_title_invisible);
		anim_title_invisible.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchDialog.show();
			}
		});
		findViewById(R.id.rl_dep_exp).setAnimation(anim_title_invisible);
		rl_title.setAnimation(anim_title_invisible);
		rl_search_bar.setAnimation(anim_title_invisible);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			try {
				// getCurrentFocus() returns null when no view has focus; the catch keeps that from
				// escaping the method.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取科室医生
	 * 
	 * @param userName
	 * @param page
	 */
	private void getDoctors(final String userName, final int page) {
		// Without a network it only stops any running refresh or load-more indicator and sends no
		// request.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// The first call comes before lv_dep_exp is looked up.
			if (lv_dep_exp != null) {
				lv_dep_exp.onMoreComplete();
				lv_dep_exp.onRefreshComplete();
			}
			return;
		}
		if (department != null) {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getDoctorRequest(department.id, userName, page, PER_PAGE_COUNT);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<DoctorResponse>() {

				@Override
				public void onComplete(DoctorResponse result, String resultString) {
					// Both list indicators stop, whatever the outcome.
					dismissProgressDialog();
					lv_dep_exp.onMoreComplete();
					lv_dep_exp.onRefreshComplete();
					if (result != null) {
						if (result.errCode == 0) {
							// The page is recorded only on success: after page 2 loads, page is 2
							// and the next load-more asks for 3.
							DepartmentExpertActivity.this.page = page;
							// An empty first page, including an empty search result, only shows a
							// toast and leaves the shown list unchanged.
							if (page == 1 && (result.doctorUserss.size() == 0)) {
								showToast("没有找到医生");
							} else {
								if (doctorUserList == null) {
									doctorUserList = new ArrayList<DoctorUsers>();
								}
								StringUtil.isNotNull(userName);
								// Page 1 replaces the list contents; later pages are appended.
								if (page == 1) {
									doctorUserList.clear();
								}
								doctorUserList.addAll(result.doctorUserss);
								// For example, a reply of 10 doctors enables load-more and a reply
								// of 7 disables it.
								if (result.doctorUserss.size() < PER_PAGE_COUNT) {
									lv_dep_exp.setMoreEnable(false);
								} else {
									lv_dep_exp.setMoreEnable(true);
								}
								// The adapter receives the list only once; later pages reuse that
								// object, so notifyDataSetChanged is enough to show them.
								if (adapter == null) {
									adapter = new DepartExpertAdapter(DepartmentExpertActivity.this);
								}
								if (adapter.getDoctorUserList() == null) {
									adapter.setDoctorUserList(doctorUserList);
								}
								if (lv_dep_exp.getAdapter() == null) {
									lv_dep_exp.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						// A non-zero errCode leaves the list as it was without a message; only a
						// missing result gives this toast.
						showToast("服务器错误");
					}
				}
			});
		}

	}
}
