/*
 * Shows the patient's history in one list under three tabs: image consultations, phone
 * consultations and clinical records. Taps on entries lead to payment, detail or doctor screens. A
 * shared selector field decides which tab's list, adapter and page counter each click,
 * pull-to-refresh, load-more and resume event acts on. Each tab's loader either redisplays its
 * cached first page or requests a page from the server, appends it to that tab's list and turns
 * load-more on when a full page came back. Some taps first fetch the balance, consultation details
 * or a case record, and the next screen starts only from that request's callback.
 */
package com.brameria.doctoronlinepatient.personal.history.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.bean.DoctorUser;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.ExpertInfoActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.PayOrderActivity;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.personal.accountcenter.bean.BalanceResponse;
import com.brameria.doctoronlinepatient.personal.history.adapter.ClinicalHistoryAdapter;
import com.brameria.doctoronlinepatient.personal.history.adapter.ConsultHistoryAdapter;
import com.brameria.doctoronlinepatient.personal.history.adapter.PhoneHistoryAdapter;
import com.brameria.doctoronlinepatient.personal.history.bean.CaseHistoryResponse;
import com.brameria.doctoronlinepatient.personal.history.bean.Clinicalhistory;
import com.brameria.doctoronlinepatient.personal.history.bean.ClinicalhistoryResponse;
import com.brameria.doctoronlinepatient.personal.history.bean.ConsultDetailReponse;
import com.brameria.doctoronlinepatient.personal.history.bean.ImgHistory;
import com.brameria.doctoronlinepatient.personal.history.bean.ImgHistoryResponse;
import com.brameria.doctoronlinepatient.personal.history.bean.Phonehistory;
import com.brameria.doctoronlinepatient.personal.history.bean.PhonehistoryResponse;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QueryHistoryActivity extends BaseActivity {
	private Button btn_history_consult, btn_history_phone, btn_history_clinical;
	
	private PullToUpdataListView lv_history;
	/**
	 * Entry lists, one per tab. Each stays null until its tab's first successful load, which
	 * creates the list together with its adapter, so a non-null list always has an adapter to show
	 * it.
	 */
	private List<ImgHistory> imgHistories;
	private List<Phonehistory> phonehistories;
	private List<Clinicalhistory> clinicalhistories;
	private ConsultHistoryAdapter consultHistoryAdapter;
	private PhoneHistoryAdapter phoneHistoryAdapter;
	private ClinicalHistoryAdapter clinicalHistoryAdapter;
	
	private static final int BTN_HISTORY_CONSULT_SELECTED = 0;
	private static final int BTN_HISTORY_PHONE_SELECTED = 1;
	private static final int BTN_HISTORY_CLINICAL_SELECTED = 2;
	/**
	 * The active tab. It starts on the consult tab and changes only in onClickEvent. Every
	 * listener switches on it, so it must be set before that tab's loader runs.
	 */
	private int curr_button_selected = BTN_HISTORY_CONSULT_SELECTED;

	/**
	 * Page size sent with each request. A reply with fewer entries than this is taken as the last
	 * page.
	 */
	private static final int PER_PAGE_COUNT = 10;
	/**
	 * Separate page counters for the consult, phone and clinical tabs, so each tab keeps its own
	 * paging position: the last page loaded.
	 */
	private int page0 = 1, page1 = 1, page2 = 1;
	/**
	 * Balance from the latest successful image-history reply. It is handed to the payment screen
	 * when an unpaid consult entry is tapped.
	 */
	private String balance;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.query_history);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		// The back button finishes the activity through onClickEvent.
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		btn_history_consult = (Button) findViewById(R.id.btn_history_consult);
		btn_history_phone = (Button) findViewById(R.id.btn_history_phone);
		btn_history_clinical = (Button) findViewById(R.id.btn_history_clinical);
		btn_history_consult.setOnClickListener(this);
		btn_history_phone.setOnClickListener(this);
		btn_history_clinical.setOnClickListener(this);

		lv_history = (PullToUpdataListView) findViewById(R.id.lv_history);
		lv_history.setMoreEnable(false);// 进入页面首先把更多隐藏，先判断有没有数据，没有不让加载更多

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Shared intent field, used only by the phone branch's jump to the doctor-info screen.
			// The consult branch declares its own local intent.
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of list indexes, so position 1 reads entry 0. The
				// size check skips positions past the last loaded entry.
				switch (curr_button_selected) {
				case BTN_HISTORY_CONSULT_SELECTED:
					if(imgHistories !=null && imgHistories.size() > (position-1)){
						ImgHistory temp = imgHistories.get(position-1);
						// State 4 goes straight to payment with order type 0 and the cached
						// balance. Any other state first fetches the consultation details.
						if(temp.state == 4){
							Intent intent = new Intent(QueryHistoryActivity.this,PayOrderActivity.class);
							Bundle b = new Bundle();
							b.putString("balance", balance);
							b.putString("orderid", temp.orderid+"");
							b.putInt("orderType", 0);
							b.putString("phone_counseling", temp.money);
							// Only type 0 entries get a doctor record, built from the entry's
							// name, price and doctor id.
							if(temp.type == 0){
								DoctorUser d = new DoctorUser();
								d.realname = temp.username;
								d.image_consulting = temp.money;
								d.id = temp.doctorid;
								b.putSerializable("doctorUser", d);
							}
							intent.putExtra("order_info", b);
							startActivity(intent);
						}else{
							getConsultInfo(temp.type,temp.consultid,temp.orderid,temp.state,temp.doctorid);//跳转详情
						}
					}
					break;
				case BTN_HISTORY_PHONE_SELECTED:
					if(phonehistories !=null && phonehistories.size() > (position-1)){
						Phonehistory temp = phonehistories.get(position-1);
						
						try {
							// The appointment time must parse with the date-time pattern. If it
							// does not, the exception is printed and the tap does nothing.
							Date appoDate = DateUtil.yyyy_MM_dd_HHmmss.parse(temp.appointmenttime);
							// Only a future appointment in state 0 goes on to payment, through a
							// balance fetch. Past appointments and other states open the doctor's
							// info screen with the entry's doctorusers.
							if(appoDate.after(new Date()) && temp.state == 0){//只有 未处理的 订单可以跳转支付
								getbalance(appoDate,temp);
							}else{
								intent = new Intent(QueryHistoryActivity.this, ExpertInfoActivity.class);
								intent.putExtra("doctorusers", temp.doctorusers);
								startActivity(intent);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;
				case BTN_HISTORY_CLINICAL_SELECTED:
					if(clinicalhistories !=null && clinicalhistories.size() > (position-1)){
						Clinicalhistory temp = clinicalhistories.get(position-1);
						// Fetches the case record by basics id, disease id and type before the
						// clinical detail screen opens.
						getCaseHistory(temp.basicsid,temp.diseaseid,temp.type);//跳转到病历详情
					}
					break;
				default:
					break;
				}
			}
		});

		lv_history.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh resets the active tab's counter and reloads page 1 with refresh
				// set. That skips the cached-first-page shortcut and clears the list on success.
				switch (curr_button_selected) {
				case BTN_HISTORY_CONSULT_SELECTED:
					page0 = 1;
					getIMGHistory(1,PER_PAGE_COUNT,true);
					break;
				case BTN_HISTORY_PHONE_SELECTED:
					page1 = 1;
					getPhoneHistory(1,PER_PAGE_COUNT,true);
					break;
				case BTN_HISTORY_CLINICAL_SELECTED:
					page2 = 1;
					getClinicalHistory(1,PER_PAGE_COUNT,true);
					break;
				default:
					break;
				}
			}
		});
		lv_history.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {
			@Override
			public void onMore() {
				// Load-more asks for the page after the active tab's counter: page1 = 2 requests
				// page 3. Because that page is above 1, the cached shortcut never applies.
				switch (curr_button_selected) {
				case BTN_HISTORY_CONSULT_SELECTED:
					// The next page is requested; the counter moves to it once it has arrived, so a
					// failed request asks for the same page again.
					getIMGHistory(page0 + 1,PER_PAGE_COUNT,false);
					break;
				case BTN_HISTORY_PHONE_SELECTED:
					getPhoneHistory(page1 + 1,PER_PAGE_COUNT,false);
					break;
				case BTN_HISTORY_CLINICAL_SELECTED:
					getClinicalHistory(page2 + 1,PER_PAGE_COUNT,false);
					break;
				default:
					break;
				}
			}
			
		});
		
		
	}
	
	/**
	 * Fetches the patient's balance, then opens the payment screen for a phone order with order
	 * type 1. The parsed appointment is split into separate date and time strings. Being offline,
	 * a null reply or a non-zero errCode ends in a toast only.
	 */
	protected void getbalance(final Date appoDate,final Phonehistory temp) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getBalanceRequest(softApplication.getPid());
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<BalanceResponse>() {
						@Override
						public void onComplete(BalanceResponse result, String resultString) {
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									Intent intent = new Intent(QueryHistoryActivity.this, PayOrderActivity.class);
									Bundle b = new Bundle();
									b.putString("balance", result.balance);
									b.putInt("orderType", 1);
									b.putSerializable("doctorUser", temp.doctorusers.doctorUser);
									b.putString("orderid", temp.orderid);
									b.putString("appointmentdate",DateUtil.yyyyMMdd.format(appoDate));
									b.putString("appointmenttime",DateUtil.HHmm.format(appoDate));
									// Half of the day: hours 0 to 12 give 0 and later hours give
									// 1. So 12:30 gives 0 and 13:00 gives 1.
									b.putInt("dayType", appoDate.getHours()<=12?0:1);
									intent.putExtra("order_info", b);
									startActivity(intent);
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
	 * Loads the consultation's details by type and consult id. It passes them to the consultation
	 * history screen with the ids as strings and state and type as ints. The progress dialog shown
	 * here is dismissed in the callback whatever the outcome.
	 */
	private void getConsultInfo(final int type,final int consultid, final int orderid,final int state,final int doctorid) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getConsultingDetailRequest(type,consultid);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ConsultDetailReponse>() {
						@Override
						public void onComplete(ConsultDetailReponse result, String resultString) {
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									Intent intent = new Intent(QueryHistoryActivity.this, ConsultHistoryActivity.class);
									intent.putExtra("ConsultDetailReponse", result);
									intent.putExtra("consultid",consultid + "");
									intent.putExtra("orderid", orderid + "");
									intent.putExtra("state", state);
									intent.putExtra("doctorid", doctorid + "");
									intent.putExtra("type", type);
									startActivity(intent);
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
	 * Follows the same pattern as getConsultInfo. On errCode 0 the whole case-history reply goes
	 * to the clinical record screen.
	 */
	private void getCaseHistory(final int basicsid, final int diseaseid, final int type) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getCaseHistory(basicsid, diseaseid, type);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CaseHistoryResponse>() {
						@Override
						public void onComplete(CaseHistoryResponse result, String resultString) {
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									Intent intent = new Intent(QueryHistoryActivity.this, ClinicalhistoryActivity.class);
									intent.putExtra("CaseHistoryResponse", result);
									startActivity(intent);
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (curr_button_selected) {
		case BTN_HISTORY_CONSULT_SELECTED:
			page0 = 1;
			getIMGHistory(page0,PER_PAGE_COUNT,true);
			break;
		case BTN_HISTORY_PHONE_SELECTED:
			page1 = 1;
			getPhoneHistory(page1,PER_PAGE_COUNT,true);
			break;
		case BTN_HISTORY_CLINICAL_SELECTED:
			page2 = 1;
			getClinicalHistory(page2,PER_PAGE_COUNT,true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_history_consult:
			curr_button_selected = BTN_HISTORY_CONSULT_SELECTED;
			btn_history_consult.setBackgroundResource(R.drawable.share_btn_bg);
			btn_history_phone.setBackgroundColor(Color.TRANSPARENT);
			btn_history_clinical.setBackgroundColor(Color.TRANSPARENT);
			getIMGHistory(1,PER_PAGE_COUNT,false);
			break;
		case R.id.btn_history_phone:
			curr_button_selected = BTN_HISTORY_PHONE_SELECTED;
			btn_history_phone.setBackgroundResource(R.drawable.share_btn_bg);
			btn_history_consult.setBackgroundColor(Color.TRANSPARENT);
			btn_history_clinical.setBackgroundColor(Color.TRANSPARENT);
			getPhoneHistory(1,PER_PAGE_COUNT,false);
			break;
		case R.id.btn_history_clinical:
			curr_button_selected = BTN_HISTORY_CLINICAL_SELECTED;
			btn_history_clinical.setBackgroundResource(R.drawable.share_btn_bg);
			btn_history_phone.setBackgroundColor(Color.TRANSPARENT);
			btn_history_consult.setBackgroundColor(Color.TRANSPARENT);
			getClinicalHistory(1,PER_PAGE_COUNT,false);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the consult tab for load-more, refresh, resume and tab switches. page is 1-based and
	 * count is the page size sent to the server.
	 */
	private void getIMGHistory(final int page,final int count,boolean refresh) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// A refresh or "more" that asked for this load ends.
			lv_history.onMoreComplete();
			lv_history.onRefreshComplete();
		} else {
			// The cached path applies only for page 1 without refresh when the list is non-empty.
			// Load-more is turned on only when exactly a full page is held: 10 cached entries turn
			// it on, 7 turn it off.
			if (page == 1 && imgHistories != null && imgHistories.size() > 0 && !refresh) {
				lv_history.setAdapter(consultHistoryAdapter);
				if (imgHistories.size() == PER_PAGE_COUNT) {//每次加载 10 个
					lv_history.setMoreEnable(true);
				} else {
					lv_history.setMoreEnable(false);
				}
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getImageConsultingHistory(
						softApplication.getPid(),page,count);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ImgHistoryResponse>() {
							@Override
							public void onComplete(ImgHistoryResponse result, String resultString) {
								// Both list indicators stop before any result check, so a failed
								// or null reply still ends the pull or load-more animation.
								lv_history.onMoreComplete();
								lv_history.onRefreshComplete();
								dismissProgressDialog();
								if (result != null) {
									if (result.errCode == 0) {
										if (imgHistories == null) {
											imgHistories = new ArrayList<ImgHistory>();
											consultHistoryAdapter = new ConsultHistoryAdapter(QueryHistoryActivity.this);
										}
										balance = result.balance;
										// Page 1 replaces the list and later pages append to it.
										// For example, page 2 with 10 entries grows a 10-entry
										// list to 20.
										if(page == 1){
											imgHistories.clear();
										}
										page0 = page;
										imgHistories.addAll(result.histories);
										consultHistoryAdapter.setImgHistories(imgHistories);
										// The adapter is reattached on every success. For appended
										// pages the list then jumps to its last row so the newest
										// entry is shown.
										lv_history.setAdapter(consultHistoryAdapter);
										if(page>1){
											lv_history.setSelection(lv_history.getCount()-1);
										}
										// Fewer entries than a full page marks the end: 10
										// returned keeps load-more on, 3 turns it off. Exactly 10
										// with nothing after leaves it on, and the next load-more
										// gets an empty page that turns it off.
										if(result.histories.size() < PER_PAGE_COUNT){
											lv_history.setMoreEnable(false);
										}else{
											lv_history.setMoreEnable(true);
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
	 * Phone-tab counterpart of getIMGHistory with the same cache, paging and load-more rules,
	 * using page1 and the phone adapter. It leaves the cached balance untouched.
	 */
	private void getPhoneHistory(final int page,final int count,boolean refresh) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			lv_history.onMoreComplete();
			lv_history.onRefreshComplete();
		} else {
			if (page == 1 && phonehistories != null && phonehistories.size() > 0 && !refresh) {
				lv_history.setAdapter(phoneHistoryAdapter);
				if (phonehistories.size() == PER_PAGE_COUNT) {//每次加载 10 个
					lv_history.setMoreEnable(true);
				} else {
					lv_history.setMoreEnable(false);
				}
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getTelConsulting(
						softApplication.getPid(),page,count);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PhonehistoryResponse>() {
							@Override
							public void onComplete(PhonehistoryResponse result, String resultString) {
								lv_history.onMoreComplete();
								lv_history.onRefreshComplete();
								dismissProgressDialog();
								if (result != null) {
									if (result.errCode == 0) {
										if (phonehistories == null) {
											phonehistories = new ArrayList<Phonehistory>();
											phoneHistoryAdapter = new PhoneHistoryAdapter(QueryHistoryActivity.this);
										}
										if(page == 1){
											phonehistories.clear();
										}
										page1 = page;
										phonehistories.addAll(result.phonehistories);
										phoneHistoryAdapter.setPhonehistoryList(phonehistories);
										lv_history.setAdapter(phoneHistoryAdapter);
										if(page>1){
											lv_history.setSelection(lv_history.getCount()-1);
										}
										// The size of the phone entries in this reply, not of the
										// whole list, decides load-more.
										if(result.phonehistories.size() < PER_PAGE_COUNT){
											lv_history.setMoreEnable(false);
										}else{
											lv_history.setMoreEnable(true);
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
	 * Clinical-tab counterpart of getIMGHistory, tracking page2 and the clinical adapter, with the
	 * same cache, paging and load-more rules.
	 */
	private void getClinicalHistory(final int page,final int count,boolean refresh) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			lv_history.onMoreComplete();
			lv_history.onRefreshComplete();
		} else {
			if (page == 1 && clinicalhistories != null && clinicalhistories.size() > 0 && !refresh) {
				lv_history.setAdapter(clinicalHistoryAdapter);
				if (clinicalhistories.size() == PER_PAGE_COUNT) {//每次加载 10 个
					lv_history.setMoreEnable(true);
				} else {
					lv_history.setMoreEnable(false);
				}
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getCliConsulting(
						softApplication.getPid(),page,count);
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<ClinicalhistoryResponse>() {
							@Override
							public void onComplete(ClinicalhistoryResponse result, String resultString) {
								dismissProgressDialog();
								lv_history.onMoreComplete();
								lv_history.onRefreshComplete();
								if (result != null) {
									if (result.errCode == 0) {
										if (clinicalhistories == null) {
											clinicalhistories = new ArrayList<Clinicalhistory>();
											clinicalHistoryAdapter = new ClinicalHistoryAdapter(QueryHistoryActivity.this);
										}
										if(page == 1){
											clinicalhistories.clear();
										}
										page2 = page;
										clinicalhistories.addAll(result.clinicalhistorys);
										clinicalHistoryAdapter.setClinicalList(clinicalhistories);
										lv_history.setAdapter(clinicalHistoryAdapter);
										if(page>1){
											lv_history.setSelection(lv_history.getCount()-1);
										}
										// The clinical entries in this reply decide load-more the
										// same way: fewer than 10 ends paging for this tab until
										// it reloads page 1.
										if(result.clinicalhistorys.size() < PER_PAGE_COUNT){
											lv_history.setMoreEnable(false);
										}else{
											lv_history.setMoreEnable(true);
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
