/*
 * Shows a doctor's typical cases in a list that loads further pages on demand. The doctor id comes
 * from the "doctorid" extra. The first request goes out only for a positive id, and load-more
 * reads the same extra again. Each successful reply is appended to doctorCases, which an adapter
 * created on the first reply displays. Tapping a row opens that case.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.adapter.ExpertCaseAdapter;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCase;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.DoctorCaseResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.widget.PullToUpdataListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 名医典型病例
 * 
 */
public class ExpertCaseActivity extends BaseActivity {
	private static final int PER_PAGE_COUNT = 10;
	/**
	 * Last page that loaded successfully; load-more asks for the one after it.
	 */
	private int page = 1;

	private PullToUpdataListView lv_expert_case;
	private ExpertCaseAdapter adapter;

	/**
	 * Created on the first successful reply; every reply with cases is appended to it.
	 */
	private List<DoctorCase> doctorCases;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.expert_case);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			int doctorid = intent.getIntExtra("doctorid", -1);
			// A missing extra defaults to -1, so no request is sent and the list stays empty.
			if (doctorid > 0) {
				getDoctorSpeechCase(doctorid, page, PER_PAGE_COUNT, null);
			}
		} else {
			showToast("医生信息获取失败");
			finish();
		}

	}

	/**
	 * per_page_count is sent to the server, while the reply is compared with PER_PAGE_COUNT to
	 * decide on load-more.
	 */
	private void getDoctorSpeechCase(final int doctorid, final int page, int per_page_count, String search) {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			// The first call comes before lv_expert_case is looked up.
			if (lv_expert_case != null) {
				lv_expert_case.onMoreComplete();
			}
			return;
		}
		showProgressDialog();
		Request request = RequestMaker.getInstance().getSpeakcaseSRequest(doctorid, page, per_page_count, search);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<DoctorCaseResponse>() {

			@Override
			public void onComplete(DoctorCaseResponse result, String resultString) {
				dismissProgressDialog();
				// The load-more indicator stops, whatever the outcome.
				lv_expert_case.onMoreComplete();
				if (result != null) {
					if (result.errCode == 0) {
						// Recorded only on success, so a failed load-more retries the same page.
						ExpertCaseActivity.this.page = page;
						if (doctorCases == null) {
							doctorCases = new ArrayList<DoctorCase>();
						}
						if (result.doctorcases != null) {
							// For example, 10 cases enable load-more and 4 mark the last page.
							if (result.doctorcases.size() < PER_PAGE_COUNT) {
								lv_expert_case.setMoreEnable(false);
							} else {
								lv_expert_case.setMoreEnable(true);
							}
							doctorCases.addAll(result.doctorcases);
							// The adapter is given the list once; later appends show through
							// notifyDataSetChanged.
							if (adapter == null) {
								adapter = new ExpertCaseAdapter(ExpertCaseActivity.this);
								adapter.setDoctorCases(doctorCases);
							}
							if (lv_expert_case.getAdapter() == null) {
								lv_expert_case.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	@Override
	public void initView() {
		lv_expert_case = (PullToUpdataListView) findViewById(R.id.lv_expert_case);
		// Load-more stays off until a full page arrives.
		lv_expert_case.setMoreEnable(false);
		lv_expert_case.setOnMoreListener(new PullToUpdataListView.OnMoreListener() {

			@Override
			public void onMore() {
				// page moves on once the next page has arrived.
				getDoctorSpeechCase(getIntent().getIntExtra("doctorid", -1), page + 1, PER_PAGE_COUNT, null);
			}
		});
		findViewById(R.id.btn_go_back).setOnClickListener(ExpertCaseActivity.this);
		lv_expert_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExpertCaseActivity.this, CaseActivity.class);
				if (doctorCases != null) {
					// Position 1 maps to doctorCases.get(0). Out of range, or before any data, the
					// case screen opens without a case extra.
					if (doctorCases.size() > position - 1) {
						intent.putExtra("doctorcase", doctorCases.get(position - 1));
					}
				}
				startActivity(intent);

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
		}

	}
}
