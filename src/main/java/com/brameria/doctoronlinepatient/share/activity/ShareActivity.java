/*
 * Shows three feeds (health news, expert cases and patient self-reports) in one pull-to-refresh
 * list, with three tab buttons to switch between them. Each tab keeps its own list, adapter, page
 * counter and search word, and curr_button_selected decides which of them item clicks, load-more,
 * refresh and search act on. Every load goes through one of three fetch methods. Each one either
 * reshows a cached first page or sends a paged request, and in the callback it replaces or extends
 * the tab's list and decides whether more can be loaded. The search button in the parent
 * activity's title bar hides that bar with an animation and opens a search dialog when the
 * animation ends.
 */
package com.brameria.doctoronlinepatient.share.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.CaseActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.ExpertCaseAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCaseResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.share.adapter.HealthNewsAdapter;
import com.brameria.doctoronlinepatient.share.adapter.PatientReadmeAdapter;
import com.brameria.doctoronlinepatient.share.bean.HealthConsult;
import com.brameria.doctoronlinepatient.share.bean.HealthConsultResponse;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
import com.brameria.doctoronlinepatient.share.bean.PatientReadmeResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;
import com.brameria.doctoronlinepatient.widget.SearchDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity {
	/**
	 * Shared by all three tabs; each load or tab switch swaps in the current tab's adapter.
	 */
	private PullToUpdataListView lv_share;
	private Button btn_doctor_case, btn_health_flash,btn_patient_self;

	/**
	 * Each adapter is created together with its list, lazily, on its tab's first successful
	 * response. While a list is null its tab has nothing cached, and item clicks for that tab are
	 * ignored.
	 */
	private ExpertCaseAdapter expertCaseAdapter;
	private HealthNewsAdapter healthNewsAdapter;
	private PatientReadmeAdapter patientReadmeAdapter;
	private List<HealthConsult> healthConsults;
	private List<DoctorCase> doctorCases;
	private List<PatientReadme> patientReadmes;
	
	/**
	 * Tab indexes held in curr_button_selected; each index matches the digit in page0..page2 and
	 * search0..search2.
	 */
	private static final int BTN_HEALTH_FLASH_SELECTED = 0;
	private static final int BTN_DOCTOR_CASE_SELECTED = 1;
	private static final int BTN_PATIENT_SELF_SELECTED = 2;

	/**
	 * Starts on the health news tab, which dealLogicBeforeInitView loads first.
	 */
	private int curr_button_selected = BTN_HEALTH_FLASH_SELECTED;// 聚焦状态
	/**
	 * One page counter per tab, in tab order: the last page loaded. Each starts at 1 and is reset
	 * to 1 on refresh or search.
	 */
	private int page0 = 1, page1 = 1,page2=1;
	/**
	 * The search word of each tab, in tab order, kept for its load-more; refresh forgets it and
	 * shows the whole feed again.
	 */
	private String search0, search1, search2;
	/**
	 * Page size for every request; a response with fewer rows than this is taken as the last page
	 * and turns load-more off.
	 */
	private static final int PER_PAGE_COUNT = 10;
	
	private SearchDialog searchDialog;
	/**
	 * Title bar of the parent activity, hidden while the search dialog is open.
	 */
	private View rl_title;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.share);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Loads the default tab's first page; isrefresh false would reuse a cached page, but
		// nothing is cached yet at this point.
		getHealthConsult(1,null, false);
	}

	@Override
	public void initView() {
		btn_health_flash = (Button) findViewById(R.id.btn_health_flash);
		btn_doctor_case = (Button) findViewById(R.id.btn_doctor_case);
		btn_patient_self = (Button) findViewById(R.id.btn_patient_self);

		btn_doctor_case.setOnClickListener(this);
		btn_health_flash.setOnClickListener(this);
		btn_patient_self.setOnClickListener(this);

		// The search button and the title bar belong to the parent activity, so they are looked up
		// through getParent() rather than in this layout.
		getParent().findViewById(R.id.btn_search).setOnClickListener(this);
		rl_title = getParent().findViewById(R.id.rl_title);

		lv_share = (PullToUpdataListView) findViewById(R.id.lv_share);

		// Load-more stays off until a response brings a full page.
		lv_share.setMoreEnable(false);
		createSearchDialog();
		lv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of list indexes, so position 1 opens entry 0. A
				// click is ignored when the tab's list is null or the position lies past its end.
				switch (curr_button_selected) {
				case BTN_HEALTH_FLASH_SELECTED:
					intent = new Intent(ShareActivity.this, HealthConsultActivity.class);
					if(healthConsults!=null && healthConsults.size()>(position-1)){
						intent.putExtra("healthConsult", healthConsults.get(position-1));
						// Each tab logs its own analytics event before it opens its detail screen.
						MobclickAgent.onEvent(softApplication, "health_news");
						startActivity(intent);
					}
					break;

				case BTN_DOCTOR_CASE_SELECTED:
					intent = new Intent(ShareActivity.this, CaseActivity.class);
					if(doctorCases!=null && doctorCases.size()>(position-1)){
						intent.putExtra("doctorcase", doctorCases.get(position-1));
						MobclickAgent.onEvent(softApplication, "expert_case");
						startActivity(intent);
					}
					
					break;
				case BTN_PATIENT_SELF_SELECTED:
					intent = new Intent(ShareActivity.this, HealthLogActivity.class);
					if(patientReadmes!=null && patientReadmes.size()>(position-1)){
						intent.putExtra("healthLog", patientReadmes.get(position-1));
						MobclickAgent.onEvent(softApplication, "patient_log");
						startActivity(intent);
					}
					
					break;

				default:
					break;
				}
			}
		});

		lv_share.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {
			@Override
			public void onMore() {
				switch (curr_button_selected) {
				case BTN_HEALTH_FLASH_SELECTED:
					// The request asks for the next page; the counter moves to it once that page
					// has arrived, so a failed load asks for the same page again.
					getHealthConsult(page0 + 1,search0, true);
					break;

				case BTN_DOCTOR_CASE_SELECTED:
					// Expert cases and patient reports keep their own counters and search words
					// the same way. Every call in this class passes -1 for the doctor filter and
					// null for the patient filter.
					getExpertCase(-1, page1 + 1, PER_PAGE_COUNT,search1, true);
					break;
				case BTN_PATIENT_SELF_SELECTED:
					getPatientReadme(page2 + 1, PER_PAGE_COUNT, null, search2, true);
					break;

				default:
					break;
				}
			}
		});

		lv_share.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh drops the tab's search word and reloads page 1 with isrefresh true, so
				// the list is fetched again instead of the cached one being reshown.
				switch (curr_button_selected) {
				case BTN_HEALTH_FLASH_SELECTED:
					page0 = 1;
					search0 = null;
					getHealthConsult(page0,null, true);
					break;

				case BTN_DOCTOR_CASE_SELECTED:
					page1 = 1;
					search1 = null;
					getExpertCase(-1, page1, PER_PAGE_COUNT,null, true);
					break;
				case BTN_PATIENT_SELF_SELECTED:
					page2=1;
					search2 = null;
					getPatientReadme(page2, PER_PAGE_COUNT, null, null, true);
					break;

				default:
					break;
				}

			}
		});

	}

	private void createSearchDialog() {
		searchDialog = new SearchDialog(this, R.layout.search_dialog);
		// However the dialog is dismissed, the title bar hidden by invisibleTitle comes back.
		searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				rl_title.setVisibility(View.VISIBLE);
			}
		});
		final EditText et_classes_search = (EditText) searchDialog.findViewById(R.id.et_search);
		Button btn_search = (Button) searchDialog.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the text is read; if StringUtil.isNotNull rejects the
				// trimmed text, nothing more happens.
				searchDialog.dismiss();
				dismissSoftKeyboard(et_classes_search);
				String search = et_classes_search.getText().toString().trim();
				if(StringUtil.isNotNull(search)){
					// A search applies only to the current tab. It stores the word for later
					// load-more and fetches page 1 with it, bypassing any cached list.
					switch (curr_button_selected) {
					case BTN_HEALTH_FLASH_SELECTED:
						page0 = 1;
						search0 = search;
						getHealthConsult(page0,search, true);
						break;
					case BTN_DOCTOR_CASE_SELECTED:
						page1 = 1;
						search1 = search;
						getExpertCase(-1, page1, PER_PAGE_COUNT,search, true);
						break;
					case BTN_PATIENT_SELF_SELECTED:
						page2=1;
						search2 = search;
						getPatientReadme(page2, PER_PAGE_COUNT, null, search, true);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Hides the parent's title bar at once; the search dialog is opened from the end callback of
	 * the hide animation.
	 */
	private void invisibleTitle() {
		rl_title.setVisibility(View.INVISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_title_invisible);
		anim.setAnimationListener(new Animation.AnimationListener() {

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
		rl_title.setAnimation(anim);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		// A tab button marks its tab with a background and clears the other two. It then loads
		// page 1 with isrefresh false, which reshows the cached list if the tab already has rows.
		switch (v.getId()) {
		case R.id.btn_search:
			invisibleTitle();
			break;
		case R.id.btn_health_flash:
			curr_button_selected = BTN_HEALTH_FLASH_SELECTED;
			btn_health_flash.setBackgroundResource(R.drawable.share_btn_bg);
			btn_doctor_case.setBackgroundColor(0);
			btn_patient_self.setBackgroundColor(0);
			getHealthConsult(1,null, false);
			break;

		case R.id.btn_doctor_case:
			curr_button_selected = BTN_DOCTOR_CASE_SELECTED;
			btn_doctor_case.setBackgroundResource(R.drawable.share_btn_bg);
			btn_health_flash.setBackgroundColor(0);
			btn_patient_self.setBackgroundColor(0);
			getExpertCase(-1, 1, PER_PAGE_COUNT,null, false);
			break;

		case R.id.btn_patient_self:
			curr_button_selected = BTN_PATIENT_SELF_SELECTED;
			btn_patient_self.setBackgroundResource(R.drawable.share_btn_bg);
			btn_doctor_case.setBackgroundColor(0);
			btn_health_flash.setBackgroundColor(0);
			getPatientReadme(1, PER_PAGE_COUNT, null, null, false);
			break;
		}
	}

	/**
	 * 获得健康资讯列表
	 */
	private void getHealthConsult(int page,String keyword, boolean isrefresh) {
		// Without a network only a toast is shown, no request is sent and a refresh or load-more
		// that asked for it ends. The first call comes before lv_share is looked up.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			if (lv_share != null) {
				lv_share.onRefreshComplete();
				lv_share.onMoreComplete();
			}
		} else {
			// Going back to a tab whose first page is already loaded only reattaches its adapter.
			// This sends no request, shows no progress dialog and leaves the load-more switch as
			// it was.
			if (page == 1 && healthConsults != null && healthConsults.size() > 0 && !isrefresh) {
				lv_share.setAdapter(healthNewsAdapter);
			} else {
				// The callback closes this progress dialog, ends any refresh or load-more gesture
				// and hides the keyboard, whatever the outcome.
				showProgressDialog();
				Request request = RequestMaker.getInstance().getHealthConsultRequest(page, PER_PAGE_COUNT,keyword);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<HealthConsultResponse>() {
					@Override
					public void onComplete(HealthConsultResponse result, String resultString) {
						dismissProgressDialog();
						lv_share.onRefreshComplete();
						lv_share.onMoreComplete();
						dismissSoftKeyboard(ShareActivity.this);
						if (result != null) {
							if (result.errCode == 0) {
								// The list and adapter are created only on the first success, so a
								// failed first load leaves the tab uncached and the next tab click
								// requests again.
								if (healthConsults == null) {
									healthConsults = new ArrayList<HealthConsult>();
									healthNewsAdapter = new HealthNewsAdapter(ShareActivity.this);
								}
								// Page 1 replaces the list and later pages append to it. After
								// pages 1 and 2 of 10 rows each, the list holds 20.
								if (page == 1) {
									healthConsults.clear();
								}
								// The counter moves only here, after a successful response, so it
								// always names the page just loaded.
								page0 = page;
								healthConsults.addAll(result.healthConsults);
								healthNewsAdapter.setHealthConsults(healthConsults);
								lv_share.setAdapter(healthNewsAdapter);
								// After a load-more the list jumps to its last row, which is the
								// newest row appended.
								if (page > 1) {
									lv_share.setSelection(lv_share.getCount() - 1);
								}
								// For example, 10 rows keep load-more on and 7 rows turn it off.
								// If the last page is exactly full, the next load returns fewer
								// rows and turns it off then.
								if (result.healthConsults.size() < PER_PAGE_COUNT) {
									lv_share.setMoreEnable(false);
								} else {
									lv_share.setMoreEnable(true);
								}
							} else {
								// A nonzero errCode shows the server's message and leaves the
								// list, the counter and load-more unchanged.
								showToast(result.msg);
							}

						} else {
							// A null result gets a fixed server-error toast.
							showToast("服务器错误");
						}
					}
				});
			}
		}
	}

	/**
	 * 获取专家病例列表
	 */
	private void getExpertCase(int doctorid,int page, int count,String keyword, boolean isrefresh) {
		// Follows the same flow as getHealthConsult, with its own list, adapter and page1. Here
		// lv_share is used without a null check; every caller runs after initView has set it.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			lv_share.onRefreshComplete();
			lv_share.onMoreComplete();
		} else {
			if (page == 1 && doctorCases != null && doctorCases.size() > 0 && !isrefresh) {
				lv_share.setAdapter(expertCaseAdapter);
			} else {
				showProgressDialog();
				// doctorid, count and keyword are passed to the request as given.
				Request request = RequestMaker.getInstance().getSpeakcaseSRequest(doctorid,page, count,keyword);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<DoctorCaseResponse>() {
					@Override
					public void onComplete(DoctorCaseResponse result, String resultString) {
						dismissProgressDialog();
						lv_share.onRefreshComplete();
						lv_share.onMoreComplete();
						dismissSoftKeyboard(ShareActivity.this);
						if (result != null) {
							if (result.errCode == 0) {
								if (doctorCases == null) {
									doctorCases = new ArrayList<DoctorCase>();
									expertCaseAdapter = new ExpertCaseAdapter(ShareActivity.this);
								}
								if (page == 1) {
									doctorCases.clear();
								}
								page1 = page;
								doctorCases.addAll(result.doctorcases);
								expertCaseAdapter.setDoctorCases(doctorCases);
								lv_share.setAdapter(expertCaseAdapter);
								if (page > 1) {
									lv_share.setSelection(lv_share.getCount() - 1);
								}
								// Load-more is judged against PER_PAGE_COUNT rather than count.
								// Every call here passes PER_PAGE_COUNT as count, so the two
								// agree.
								if (result.doctorcases.size() < PER_PAGE_COUNT) {
									lv_share.setMoreEnable(false);
								} else {
									lv_share.setMoreEnable(true);
								}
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

	/**
	 * 获取病人自述列表
	 */
	private void getPatientReadme(int page, int count,String patienid,String keyword,boolean isrefresh){
		// Follows the same flow again for patient self-reports, with page2 and the patient filter
		// patienid passed through to the request.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			lv_share.onRefreshComplete();
			lv_share.onMoreComplete();
		} else {
			if (page == 1 && patientReadmes != null && patientReadmes.size() > 0 && !isrefresh) {
				lv_share.setAdapter(patientReadmeAdapter);
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getPatientReadmeRequest(page, count, patienid, keyword);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PatientReadmeResponse>() {
					@Override
					public void onComplete(PatientReadmeResponse result, String resultString) {
						dismissProgressDialog();
						lv_share.onRefreshComplete();
						lv_share.onMoreComplete();
						dismissSoftKeyboard(ShareActivity.this);
						if (result != null) {
							if (result.errCode == 0) {
								if (patientReadmes == null) {
									patientReadmes = new ArrayList<PatientReadme>();
									patientReadmeAdapter = new PatientReadmeAdapter(ShareActivity.this);
								}
								if (page == 1) {
									patientReadmes.clear();
								}
								// page2 tracks the last successfully loaded page, as page0 and
								// page1 do for the other tabs.
								page2 = page;
								patientReadmes.addAll(result.patientReadmes);
								patientReadmeAdapter.setPatientReadmes(patientReadmes);
								lv_share.setAdapter(patientReadmeAdapter);
								if (page > 1) {
									lv_share.setSelection(lv_share.getCount() - 1);
								}
								if (result.patientReadmes.size() < PER_PAGE_COUNT) {
									lv_share.setMoreEnable(false);
								} else {
									lv_share.setMoreEnable(true);
								}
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

}
