/*
 * Shows the patient's own medical records as a paged list with pull-to-refresh and load-more.
 * Tapping a record opens AddHealthLogActivity with that record, and long-pressing one asks for
 * confirmation and then deletes it on the server. getHealthLog does all the loading, and its
 * callback decides whether to replace or append: page 1 clears the list, later pages add to it.
 * onResume reloads page 1 each time, so the list is rebuilt whenever the user comes back from the
 * editor. The shared patientReadmes list belongs to the adapter, which is told of every change.
 */
package com.brameria.doctoronlinepatient.personal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.share.adapter.PatientReadmeAdapter;
import com.brameria.doctoronlinepatient.share.bean.PatientReadme;
import com.brameria.doctoronlinepatient.share.bean.PatientReadmeResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人病历
 * 
 * @ClassName: HealthLogActivity
 */
public class HealthLogActivity extends BaseActivity {

	/**
	 * Page size sent with each request. A response shorter than this marks the last page.
	 */
	private static final int PER_PAGE_COUNT = 10;

	private PullToUpdataListView lv_health_log;

	private PatientReadmeAdapter adapter;

	private List<PatientReadme> patientReadmes;

	/**
	 * Last page that loaded successfully. Only the success callback writes it, so a failed
	 * load-more asks for the same next page again.
	 */
	private int page = 1;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.health_log);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_new_one).setOnClickListener(this);
		patientReadmes = new ArrayList<PatientReadme>();
		adapter = new PatientReadmeAdapter(this);
		lv_health_log = (PullToUpdataListView) findViewById(R.id.lv_health_log);
		adapter.setPatientReadmes(patientReadmes);
		lv_health_log.setAdapter(adapter);
		// Load-more stays off until a full page has arrived.
		lv_health_log.setMoreEnable(false);
		lv_health_log.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are one ahead of list indices; for example, row position 3 maps to
				// patientReadmes.get(2).
				if (patientReadmes.size() > position - 1) {
					Intent intent = new Intent(HealthLogActivity.this, AddHealthLogActivity.class);
					// The record is sent under "healthLog". The new-record button starts the same
					// activity without this extra.
					intent.putExtra("healthLog", patientReadmes.get(position - 1));
					startActivity(intent);
				}
			}
		});

		lv_health_log.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (patientReadmes.size() > position - 1) {
					// The list index is passed, not the row position, so deleteCase can index
					// patientReadmes directly.
					showDeleteDialog(position - 1);
				}
				return false;
			}
		});

		lv_health_log.setonRefreshListener(new PullToUpdataListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh starts again from page 1, whose result replaces the list instead of
				// being appended.
				page = 1;
				getHealthLog(page, PER_PAGE_COUNT, null);
			}
		});
		lv_health_log.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {

			@Override
			public void onMore() {
				// page moves on once the next page has arrived.
				getHealthLog(page + 1, PER_PAGE_COUNT, null);
			}
		});

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		getHealthLog(page, PER_PAGE_COUNT, null);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_new_one:
			Intent intent = new Intent(HealthLogActivity.this, AddHealthLogActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The page parameter shadows the field. The field is set from it only after the server reports
	 * success.
	 */
	private void getHealthLog(final int page, int pageCount, String search) { // 网络管理
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// Both indicators are ended because either a refresh or a load-more may have made this
			// call.
			lv_health_log.onRefreshComplete();
			lv_health_log.onMoreComplete();
		} else {
			Request request = RequestMaker.getInstance().getPatientReadmeRequest(page, pageCount, softApplication.getPid(),search);
			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<PatientReadmeResponse>() {

				@Override
				public void onComplete(PatientReadmeResponse result, String resultString) {
					lv_health_log.onRefreshComplete();
					lv_health_log.onMoreComplete();
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							
							// A first-page result replaces the current rows. Any other page is
							// appended.
							if (page == 1) {
								patientReadmes.clear();
							}
							HealthLogActivity.this.page = page;
							patientReadmes.addAll(result.patientReadmes);
							adapter.notifyDataSetChanged();
							// For example, 7 records disables load-more, while 10 keeps it on,
							// even if the next page turns out to be empty.
							if (result.patientReadmes.size() < PER_PAGE_COUNT) {
								lv_health_log.setMoreEnable(false);
							} else {
								lv_health_log.setMoreEnable(true);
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

	/**
	 * Deletion runs only after the positive button, and the negative button just closes the
	 * dialog.
	 */
	private void showDeleteDialog(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除这条病历？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteCase(position);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void deleteCase(final int position) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			// The record's numeric id is sent as a string.
			Request request = RequestMaker.getInstance().getDelHealthLogRequest( patientReadmes.get(position).id+"");

			getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

				@Override
				public void onComplete(SubBaseResponse result, String resultString) {
					dismissProgressDialog();
					if (result != null) {
						if (result.errCode == 0) {
							showToast("病历删除成功");
							// The row is removed locally only after the server confirms, so the
							// list is not reloaded.
							patientReadmes.remove(position);
							adapter.notifyDataSetChanged();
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
