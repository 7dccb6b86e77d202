/*
 * Shows the user's collected doctors, medicines and diseases in one pull-to-refresh list, with
 * three buttons choosing which category it holds. Each category keeps its own page counter.
 * Refresh, tab clicks and onResume reset the counter to 1, and load-more asks for the next page.
 * getCollectList fetches a page from the server and, when errCode is 0, stores the page number,
 * replaces or appends the category's list and rebinds the adapter. Medicine and disease entries
 * are turned into rows through the local DiseaseDBHelper database, and item clicks look the full
 * record up there again; curr_button_selected decides which category every listener acts on.
 */
package com.brameria.doctoronlinepatient.personal.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.activity.ExpertInfoActivity;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.DepartExpertAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorUsers;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.db.DiseaseDBHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.more.activity.DiseaseInfoActivity;
import com.brameria.doctoronlinepatient.more.activity.MedicineInfo;
import com.brameria.doctoronlinepatient.more.bean.Disease;
import com.brameria.doctoronlinepatient.more.bean.Medicine;
import com.brameria.doctoronlinepatient.personal.adapter.CommonAdapter;
import com.brameria.doctoronlinepatient.personal.bean.CollectResponse;
import com.brameria.doctoronlinepatient.personal.bean.CommonData;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.util.List;

/**
 * 我的收藏
 */
public class MyFavoriteActivity extends BaseActivity {

	/**
	 * 当前选择的按钮分类
	 */
	private int curr_button_selected = BTN_DOCTOR_SELECTED;

	/**
	 * Shared by all three categories; each successful response sets either adapter or
	 * commonAdapter on it, depending on the category that arrived.
	 */
	private PullToUpdataListView lv_collect;

	private DepartExpertAdapter adapter;
	/**
	 * Used for both medicines and diseases; its data list is replaced with whichever of
	 * medicinelist or illnesslist arrived last.
	 */
	private CommonAdapter commonAdapter;
	/**
	 * Accumulated rows per category: a page 1 response replaces the list, later pages append to
	 * it. Item clicks read from these lists by row position.
	 */
	private List<DoctorUsers> doctorUserList;
	private List<CommonData> medicinelist;
	private List<CommonData> illnesslist;
	private Department department;

	private Button btn_doctor;
	private Button btn_medicine;
	private Button btn_illness;

	/**
	 * These values are both the type sent in the collect-list request and the switch key used when
	 * its response is handled.
	 */
	private static final int BTN_DOCTOR_SELECTED = 0;
	private static final int BTN_MEDICINE_SELECTED = 1;
	private static final int BTN_ILLNESS_SELECTED = 2;
	/**
	 * Page size sent with each request; a response page of exactly 10 rows is what turns load-more
	 * on.
	 */
	private static final int PER_PAGE_COUNT = 10;

	/**
	 * 三个分类列表(0,1,2)对应的当前页码
	 */
	private int page0 = 1;
	private int page1 = 1;
	private int page2 = 1;

	/**
	 * Readable database opened once in initView and used to resolve medicine and disease ids, both
	 * for returned lists and on item click.
	 */
	private DiseaseDBHelper dbHelper;
	private SQLiteDatabase db;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.my_favorite);
	}

	@Override
	public void dealLogicBeforeInitView() {
		getCollectList(BTN_DOCTOR_SELECTED, 1, PER_PAGE_COUNT);
	}

	@Override
	public void initView() {
		dbHelper = DiseaseDBHelper.getInstance(this);
		db = dbHelper.getReadableDatabase();
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		lv_collect = (PullToUpdataListView) findViewById(R.id.lv_collect);
		// Load-more starts off and is switched on only after a full page arrives.
		lv_collect.setMoreEnable(false);
		btn_doctor = (Button) findViewById(R.id.btn_doctor);
		btn_medicine = (Button) findViewById(R.id.btn_medicine);
		btn_illness = (Button) findViewById(R.id.btn_illness);
		btn_doctor.setOnClickListener(this);
		btn_medicine.setOnClickListener(this);
		btn_illness.setOnClickListener(this);
		lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 maps the tapped row to a list index, so row 1 opens item 0. If the
				// index falls outside the list, the detail screen is still started, only without
				// the extra.
				switch (curr_button_selected) {
				case BTN_DOCTOR_SELECTED:
					intent=new Intent(MyFavoriteActivity.this,ExpertInfoActivity.class);
					if(doctorUserList!=null&&doctorUserList.size()>position-1){
						intent.putExtra("doctorusers", doctorUserList.get(position-1));
					}
					startActivity(intent);
					break;
				case BTN_MEDICINE_SELECTED:
					intent=new Intent(MyFavoriteActivity.this,MedicineInfo.class);
					if(medicinelist!=null&&medicinelist.size()>position-1){
						// CommonData carries only the id here; the full Medicine is read from the
						// local database before being passed on.
						Medicine mc = dbHelper.getMedicineById(db, medicinelist.get(position-1).id);
						intent.putExtra("Medicine", mc);
					}
					startActivity(intent);
					break;
				case BTN_ILLNESS_SELECTED:
					intent=new Intent(MyFavoriteActivity.this,DiseaseInfoActivity.class);
					if(illnesslist!=null&&illnesslist.size()>position-1){
						Disease disease = dbHelper.getDiseaseByid(db, illnesslist.get(position-1).id);
						intent.putExtra("DISEASE", disease);
					}
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		// Pull-to-refresh always reloads page 1 of the current category and resets its counter, so
		// the next load-more asks for page 2.
		lv_collect.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				switch (curr_button_selected) {
				case BTN_DOCTOR_SELECTED:
					page0 = 1;
					break;
				case BTN_MEDICINE_SELECTED:
					page1 = 1;
					break;
				case BTN_ILLNESS_SELECTED:
					page2 = 1;
					break;
				default:
					break;
				}
				getCollectList(curr_button_selected, 1, PER_PAGE_COUNT);
			}
		});
		lv_collect.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {
			@Override
			public void onMore() {
				// The tab's counter moves to the next page once that page has arrived.
				switch (curr_button_selected) {
				case BTN_DOCTOR_SELECTED:
					// With page0 at 2 this requests page 3; if that request fails or returns a
					// nonzero errCode, page0 stays 2 and the next load-more asks for page 3 again.
					getCollectList(curr_button_selected, page0 + 1, PER_PAGE_COUNT);
					break;
				case BTN_MEDICINE_SELECTED:
					getCollectList(curr_button_selected, page1 + 1, PER_PAGE_COUNT);
					break;
				case BTN_ILLNESS_SELECTED:
					getCollectList(curr_button_selected, page2 + 1, PER_PAGE_COUNT);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads page 1 of the category currently shown, discarding any
		// extra pages loaded earlier.
		switch (curr_button_selected) {
		case BTN_DOCTOR_SELECTED:
			page0 =1;
			getCollectList(curr_button_selected, page0, PER_PAGE_COUNT);
			break;
		case BTN_MEDICINE_SELECTED:
			page1 =1;
			getCollectList(curr_button_selected, page1, PER_PAGE_COUNT);
			break;
		case BTN_ILLNESS_SELECTED:
			page2 =1;
			getCollectList(curr_button_selected, page2, PER_PAGE_COUNT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		// Each tab button highlights itself with share_btn_bg, sets the other two backgrounds to
		// color 0 (transparent) and reloads its category from page 1.
		case R.id.btn_doctor:
			curr_button_selected = BTN_DOCTOR_SELECTED;
			btn_doctor.setBackgroundResource(R.drawable.share_btn_bg);
			btn_medicine.setBackgroundColor(0);
			btn_illness.setBackgroundColor(0);
			page0 = 1;
			getCollectList(BTN_DOCTOR_SELECTED, 1, PER_PAGE_COUNT);
			break;
		case R.id.btn_medicine:
			curr_button_selected = BTN_MEDICINE_SELECTED;
			btn_medicine.setBackgroundResource(R.drawable.share_btn_bg);
			btn_doctor.setBackgroundColor(0);
			btn_illness.setBackgroundColor(0);
			page1 = 1;
			getCollectList(BTN_MEDICINE_SELECTED, 1, PER_PAGE_COUNT);
			break;
		case R.id.btn_illness:
			curr_button_selected = BTN_ILLNESS_SELECTED;
			btn_illness.setBackgroundResource(R.drawable.share_btn_bg);
			btn_doctor.setBackgroundColor(0);
			btn_medicine.setBackgroundColor(0);
			page2 = 1;
			getCollectList(BTN_ILLNESS_SELECTED, 1, PER_PAGE_COUNT);
			break;
		default:
			break;
		}
	}
	/**
	 * 我的收藏列表
	 */
	private void getCollectList(final int type,final int page,int count){
		// Without a network device only a toast is shown; page counters and lists are left as they
		// were.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// A refresh or load-more that asked for this list ends. The first call comes before
			// lv_collect is looked up.
			if (lv_collect != null) {
				lv_collect.onMoreComplete();
				lv_collect.onRefreshComplete();
			}
		} else {
			showProgressDialog();
			// The user's pid, the category type, the page number and the count go to the server;
			// the response is handled in the listener below.
			Request request = RequestMaker.getInstance().getCollectListRequest(softApplication.getPid(),type,page,count);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CollectResponse>() {
				
				@Override
				public void onComplete(CollectResponse result, String resultString) {
					// Indicators are closed before the result is checked, so they stop on every
					// response, including a null result or a nonzero errCode.
					dismissProgressDialog();
					lv_collect.onMoreComplete();
					lv_collect.onRefreshComplete();
					if (result != null) {
						// A nonzero errCode shows nothing and leaves counters and lists unchanged.
						if (result.errCode == 0) {
							switch (type) {
							case BTN_DOCTOR_SELECTED:
								// The counter changes only here, so it records the last page that
								// actually arrived.
								page0 = page;
								// Page 1 replaces the list and drops anything loaded before; other
								// pages append. Example: pages 1 and 2 with 10 rows each give 20
								// rows.
								if(page==1){
									doctorUserList = result.doctorusers;
								}else{
									doctorUserList.addAll(result.doctorusers);
								}
								
								if (adapter == null) {
									adapter = new DepartExpertAdapter(MyFavoriteActivity.this);
								}
								// An empty page 1 shows as empty, so an uncollected doctor is
								// no longer listed.
								if (doctorUserList != null) {
									adapter.setDoctorUserList(doctorUserList);
									lv_collect.setAdapter(adapter);
								}
								// 10 rows enable load-more and 7 disable it. A last page of
								// exactly 10 leaves it enabled until the next request returns
								// fewer.
								if(result.doctorusers.size()==10){
									lv_collect.setMoreEnable(true);
								}else{
									lv_collect.setMoreEnable(false);
								}
								break;
							case BTN_MEDICINE_SELECTED:
								// Server entries are mapped to CommonData rows through the local
								// database before they are stored.
								List<CommonData> medList = dbHelper.getStowMedicineList(db,result.medicinelist);
								page1 = page;
								if(page==1){
									medicinelist = medList;
								}else{
									medicinelist.addAll(medList);
								}
								if (commonAdapter == null) {
									commonAdapter = new CommonAdapter(MyFavoriteActivity.this);
								}
								if (medicinelist != null ) {
									commonAdapter.setCommonDataList(medicinelist);
									lv_collect.setAdapter(commonAdapter);
								}
								if(result.medicinelist.size()==10){
									lv_collect.setMoreEnable(true);
								}else{
									lv_collect.setMoreEnable(false);
								}
								break;
							case BTN_ILLNESS_SELECTED:
								List<CommonData> illList = dbHelper.getStowIllnessList(db,result.illnesslist);
								page2 = page;
								if(page==1){
									illnesslist = illList;
								}else{
									illnesslist.addAll(illList);
								}
								// Same adapter as for medicines; setting illnesslist on it
								// replaces the medicine rows.
								if (commonAdapter == null) {
									commonAdapter = new CommonAdapter(MyFavoriteActivity.this);
								}
								if (illnesslist != null) {
									commonAdapter.setCommonDataList(illnesslist);
									lv_collect.setAdapter(commonAdapter);
								}
								if(result.illnesslist.size()==10){
									lv_collect.setMoreEnable(true);
								}else{
									lv_collect.setMoreEnable(false);
								}
								break;
							default:
								break;
							}

						}
					} else {
						// Only a null result reports a server error.
						showToast("服务器错误");
					}
				}
			});
		}
	}

}
