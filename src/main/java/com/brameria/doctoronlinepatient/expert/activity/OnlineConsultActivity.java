/*
 * Shows one of two things, chosen by the type of the Serializable in the intent extra "obj": a
 * doctor's free-consultation offer, or a plain announcement. dealLogicBeforeInitView picks the
 * mode and initView fills the views for it, so it must run first. In consultation mode, choosing a
 * case reads the local database first and falls back to the server, which also stores the cases it
 * fetches. Applying then sends the patient id, consultation id and chosen case id. dbHelper, db
 * and tv_clinical are set only in consultation mode.
 */
package com.brameria.doctoronlinepatient.expert.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.bean.Announcement;
import com.brameria.doctoronlinepatient.expert.bean.FreeConsulting;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.cacheimage.NetWorkImageView;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.personal.casemanager.activity.NewCaseActivity;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.CaseResponse;
import com.brameria.doctoronlinepatient.util.DateUtil;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 免费申请公告
 * 
 */
public class OnlineConsultActivity extends BaseActivity {
	private FreeConsulting freeConsulting;
	private Announcement announcement;
	private SQLiteDatabase db;
	private AppDataBaseHelper dbHelper;
	/**
	 * Stays null until the user taps a case in the selection dialog; the consult button refuses to
	 * apply while it is null.
	 */
	private Case SelectedClinical;
	/**
	 * Starts true, so an offer with no advisorytime can always be applied for; initView clears it
	 * once the slot's end time has passed.
	 */
	private boolean canConsult = true;

	private TextView tv_clinical;
	private TextView tv_announcement;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.online_consult);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Looked up here rather than in initView because the announcement branch below toggles its
		// visibility.
		tv_announcement = (TextView) findViewById(R.id.tv_announcement);
		Intent intent = getIntent();
		if (intent != null) {
			Serializable obj = intent.getSerializableExtra("obj");
			// If obj is neither type, both fields stay null and initView only wires the click
			// listeners.
			if (obj != null && obj instanceof FreeConsulting) {
				freeConsulting = (FreeConsulting) obj;
			} else if (obj != null && obj instanceof Announcement) {
				announcement = (Announcement) obj;
				// Announcement mode hides the whole consultation block and shows the text view
				// instead.
				findViewById(R.id.rl_consult).setVisibility(View.GONE);
				tv_announcement.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_consult_now).setOnClickListener(this);
		findViewById(R.id.ll_select_clinical).setOnClickListener(this);

		if (freeConsulting != null) {

			NetWorkImageView niv_head = (NetWorkImageView) findViewById(R.id.niv_head);
			TextView tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
			TextView tv_identity = (TextView) findViewById(R.id.tv_identity);
			TextView tv_hospoty = (TextView) findViewById(R.id.hospoty);
			TextView tv_speciality = (TextView) findViewById(R.id.tv_speciality);
			TextView tv_info = (TextView) findViewById(R.id.tv_info);

			TextView tv_consult_time_1 = (TextView) findViewById(R.id.tv_consult_time_1);
			TextView tv_consult_time_2 = (TextView) findViewById(R.id.tv_consult_time_2);

			TextView tv_has_consult = (TextView) findViewById(R.id.tv_has_consult);

			niv_head.loadBitmap(freeConsulting.doctorUser.picture, R.drawable.ic_launcher, true);
			tv_doctor_name.setText(freeConsulting.doctorUser.realname);
			tv_identity.setText(new StringBuilder(String.valueOf(freeConsulting.doctorUser.jobtitle)).append("/")
					.append(freeConsulting.officename).toString());
			tv_hospoty.setText(freeConsulting.doctorhospitals);
			tv_speciality.setText(freeConsulting.doctorUser.speciality);
			tv_info.setText(freeConsulting.doctorUser.information);
			// advisorytime holds one range or two comma-separated ranges, and the deadline is the
			// end of the last range on advisorydate. For example, "09:00-11:00,14:00-16:30" gives
			// time[1]="14:00-16:30", end "16:30", hm ["16","30"], so c becomes advisorydate at
			// 16:30.
			if (StringUtil.isNotNull(freeConsulting.advisorytime)) {
				String[] time = freeConsulting.advisorytime.split(",");
				Calendar c = Calendar.getInstance();
				try {
					// If the date fails to parse, c keeps the current date, so the end time is
					// applied to today.
					c.setTime(DateUtil.yyyyMMdd.parse(freeConsulting.advisorydate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (time != null && time.length == 2) {
					tv_consult_time_1.setText(time[0]);
					tv_consult_time_2.setText(time[1]);
					String[] hm = time[1].split("-")[1].split(":");
					System.out.println(c.getTime());
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
					System.out.println(c.getTime());
					c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
					System.out.println(c.getTime());
				} else {
					tv_consult_time_1.setText(freeConsulting.advisorytime);
					String[] hm = freeConsulting.advisorytime.split("-")[1].split(":");
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
					c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
					tv_consult_time_2.setVisibility(View.GONE);
				}
				// Past the deadline, the consult button only shows a toast instead of sending a
				// request.
				if (new Date().after(c.getTime())) {
					canConsult = false;
				}
			}

			// visitornumber is formatted into the has_consult string resource.
			tv_has_consult.setText(" " + String.format(getString(R.string.has_consult), freeConsulting.visitornumber));
			// The database is opened only in consultation mode, and the case-selection click
			// relies on it.
			dbHelper = AppDataBaseHelper.getInstance(this);
			db = dbHelper.getReadableDatabase();
			tv_clinical = (TextView) findViewById(R.id.tv_clinical);
		} else if (announcement != null) {
			tv_announcement.setText(announcement.content);
			((TextView) findViewById(R.id.tv_title)).setText("公  告");
		}
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {
		// The stored phone number is the key under which cases are cached locally.
		String tell = SharedPrefHelper.getInstance().getPhoneNumber();
		String pid = softApplication.getPid();
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.ll_select_clinical:

			// An empty pid means no logged-in patient, so the user is sent to the login screen.
			if (StringUtil.isNullOrEmpty(pid)) {
				turnToLogin();
				break;
			} else {
				// Cached cases are shown directly; the server is asked for page 1 only when the
				// cache for this phone number is empty.
				List<Case> caseList = dbHelper.getCaseList(db, tell);
				if (caseList != null && caseList.size() > 0) {
					showSelectClinicalWindow(caseList, 0);
				} else {
					getServerCase(1);
				}
			}
			break;
		case R.id.btn_consult_now:
			// The deadline check comes before the login and case checks, so an expired slot is
			// reported even to logged-out users.
			if (!canConsult) {
				showToast("对不起，今日预约时间已过");
				break;
			}
			if (StringUtil.isNullOrEmpty(pid)) {
				turnToLogin();
				break;
			} else if (SelectedClinical == null) {
				showToast("申请免费咨询需要提交病历并通过审核，请选择病历");
				break;
			} else {
				// Only reached with a logged-in patient and a selected case.
				doConsultNow(pid, freeConsulting.id, SelectedClinical.id);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one label per case in the same order as caseList, so a tapped list position maps
	 * straight back to its Case.
	 */
	private void showSelectClinicalWindow(final List<Case> caseList, int checkedItem) {

		// Created with a layout, but its content is replaced by the separately inflated view
		// before it is shown.
		final CustomDialog dialog = new CustomDialog(OnlineConsultActivity.this, R.layout.select_clinical_dialog, R.style.CustomDialogTheme);

		final String[] items = new String[caseList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new StringBuilder(String.valueOf(caseList.get(i).illnesname)).append("的病历").toString();
		}
		View view = getLayoutInflater().inflate(R.layout.select_clinical_dialog, null);
		ListView lv_clinical = (ListView) view.findViewById(R.id.lv_clinical);
		lv_clinical.setAdapter(new ArrayAdapter<String>(OnlineConsultActivity.this, R.layout.simple_list_item_single_choice, items));

		view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens case creation and closes the dialog; no case is selected by this path.
				Intent intent = new Intent(OnlineConsultActivity.this, NewCaseActivity.class);
				startActivity(intent);
				dialog.dismiss();

			}
		});
		view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		lv_clinical.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Guards the index before reading both caseList and items at the same position.
				if (caseList.size() > position) {
					SelectedClinical = caseList.get(position);
					tv_clinical.setText(items[position]);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.dialog_anim);
		dialog.show();
	}

	private void turnToLogin() {
		Intent intentTurnToLogin = new Intent(this, LoginActivity.class);
		startActivity(intentTurnToLogin);
	}

	// 免费咨询申请
	private void doConsultNow(String patientid, String advisoryid, String clinicalid) {
		// Without a network connection, only a toast is shown and no progress dialog is opened.
		if (!NetUtil.isNetDeviceAvailable(OnlineConsultActivity.this)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getconsultationRequest(patientid, advisoryid, clinicalid);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					// The progress dialog is dismissed first, whatever the outcome.
					dismissProgressDialog();
					if (result != null) {
						// errCode 0 means the application was accepted; the screen closes after
						// logging the analytics event.
						if (result.errCode == 0) {
							showToast("您的病历已提交，请等待系统审核");
							MobclickAgent.onEvent(SoftApplication.softApplication, "free_consult");
							finish();
						} else {
							// A non-zero errCode shows the server's own message.
							showToast(result.msg);
						}
					} else {
						showToast("服务器错误");
					}
				}
			});
		}
	}

	private void getServerCase(int pageNum) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// Requests one page of at most 10 cases for the logged-in patient; the click handler
			// always asks for page 1.
			Request request = RequestMaker.getInstance().getClinicalRequest(softApplication.getPid(), pageNum, 10);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<CaseResponse>() {
				@Override
				public void onComplete(CaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							if (result.caseList.size() > 0) {
								String tell = SharedPrefHelper.getInstance().getPhoneNumber();
								// Each fetched case is stored under the phone number, so the next
								// selection click reads from the local cache instead of the
								// server.
								for (Case case1 : result.caseList) {
									dbHelper.insertCase(db, case1, tell);
								}
								showSelectClinicalWindow(result.caseList, 0);
							} else {
								// An empty list still opens the dialog, so the user can reach its
								// add button, with a toast pointing to it.
								showSelectClinicalWindow(result.caseList, 0);
								showToast("您当前没有任何病例，请点击 '+' 创建 ");
							}

						} else {
							showToast(result.msg);
						}
					} else {
						// A null result means no response could be parsed, reported as a server
						// error.
						showToast("服务器错误");
					}
				}
			});
		}
	}
}
