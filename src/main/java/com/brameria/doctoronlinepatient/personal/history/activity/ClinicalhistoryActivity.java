/*
 * Lists a patient's electronic medical records from a CaseHistoryResponse passed in the intent.
 * Row 0 opens HistoryBasicInfoActivity with the basic data and condition list, and each later row
 * opens HistoryCliActivity for one clinical record. The order of the numbered records comes from
 * their list position.
 */
package com.brameria.doctoronlinepatient.personal.history.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.personal.history.adapter.SubCliHistoryAdapter;
import com.brameria.doctoronlinepatient.personal.history.bean.CaseHistoryResponse;
import com.brameria.doctoronlinepatient.util.NumberUtils;

/**
 * 电子病历列表
 */
public class ClinicalhistoryActivity extends BaseActivity {

	private SubCliHistoryAdapter adapter;
	private ListView lv_clinical;
	private CaseHistoryResponse response;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.clinicalhistory);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent=getIntent();
		// The list view is looked up here because initView attaches its click listener to it, so
		// this method must run first.
		lv_clinical = (ListView)findViewById(R.id.lv_clinical);
		// If the extra is missing, the title, adapter and data stay unset and the list shows no
		// rows.
		response=(CaseHistoryResponse) intent.getSerializableExtra("CaseHistoryResponse");
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		if (response!=null) {
			tv_title.setText(response.basic.getString("nickname")+"的病历");
			adapter=new SubCliHistoryAdapter(this);
			adapter.setResponse(response);
			lv_clinical.setAdapter(adapter);
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		lv_clinical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第一项为基本信息，其余为按时间倒序的病历
				if (position==0) {
					Intent intent=new Intent(ClinicalhistoryActivity.this,HistoryBasicInfoActivity.class);
					intent.putExtra("basicMap", response.basic);
					intent.putExtra("anamnes", response.anamnes);
					startActivity(intent);
					
				}else {
					// This guard skips any row past the end of clinicalList, so get(position-1)
					// stays in range.
					if (response.clinicalList.size()>position-1) {
						Intent intent=new Intent(ClinicalhistoryActivity.this,HistoryCliActivity.class);
						intent.putExtra("templateMap", response.template);
						intent.putExtra("clinical", response.clinicalList.get(position-1));
						// The list is newest first, so the last row is the oldest record and is
						// titled as the first.
						if (position==response.clinicalList.size()) {
							intent.putExtra("titleName","首次病历");
						}else {
							// Rows count down from the newest record: with 3 records, position 1
							// gives 3-1+1 = 3 and position 2 gives 2, each passed to
							// NumberUtils.numberArab2CN for the title.
							intent.putExtra("titleName","第"+NumberUtils.numberArab2CN(Integer.valueOf(response.clinicalList.size()-position+1))+"次病历");
						}
						startActivity(intent);
					}
				}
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
		default:
			break;
		}
	}
}
