/*
 * Shows a patient's basic record for viewing only. It reads basicMap and anamnes from the intent,
 * fills the profile, diagnoses and diagnosis times, and opens AnamnesisActivity when the history
 * line is tapped. dealLogicBeforeInitView must read the extras before initView and
 * dealLogicAfterInitView use them. dealLogicAfterInitView also builds valueMap, and the tap
 * handler sends it on.
 */
package com.brameria.doctoronlinepatient.personal.history.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.visit.activity.AnamnesisActivity;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;

import java.util.HashMap;

/**
 * 病历基本信息
 */
public class HistoryBasicInfoActivity extends BaseActivity {

	private TextView et_nick_name,et_sex,et_age,et_height,et_weight,et_address,
			et_phone,et_diagnosis_1,et_diagnosis_2,et_diagnosis_3,tv_anamnesis,
			tv_diagnosis_1,tv_diagnosis_2,tv_diagnosis_3;
	private Bundle anamnesisBundle;
	private HashMap<String, Object> basicMap; //基本数据
	private HashMap<String, String> anamnes;  //病况列表
	private HashMap<String, String> valueMap; // 选中的病况

	@Override
	public void setContentLayout() {
		setContentView(R.layout.history_basic_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		// Both extras are unchecked casts. A missing extra leaves the field null, and the later
		// null checks then skip that part.
		basicMap = (HashMap<String, Object>) intent.getSerializableExtra("basicMap");
		anamnes=(HashMap<String, String>) intent.getSerializableExtra("anamnes");
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		et_nick_name=(TextView) findViewById(R.id.et_nick_name);
		et_age=(TextView) findViewById(R.id.et_age);
		et_sex=(TextView)findViewById(R.id.et_sex);
		et_address=(TextView) findViewById(R.id.et_address);
		et_address.setOnClickListener(this);
		et_phone=(TextView) findViewById(R.id.et_phone);
		et_height=(TextView) findViewById(R.id.et_height);
		et_weight=(TextView) findViewById(R.id.et_weight);
		et_diagnosis_1=(TextView) findViewById(R.id.et_diagnosis_1);
		et_diagnosis_2=(TextView) findViewById(R.id.et_diagnosis_2);
		et_diagnosis_3=(TextView) findViewById(R.id.et_diagnosis_3);
		tv_diagnosis_1=(TextView) findViewById(R.id.tv_diagnosis_1);
		tv_diagnosis_2=(TextView) findViewById(R.id.tv_diagnosis_2);
		tv_diagnosis_3=(TextView) findViewById(R.id.tv_diagnosis_3);
		tv_anamnesis=(TextView) findViewById(R.id.tv_anamnesis);
		if (anamnes!=null&&anamnes.size()>0) {
			// Joins up to two conditions. For example, anamnesis1 "A" with no anamnesis2 gives
			// "A", and adding anamnesis2 "B" gives "A,B".
			tv_anamnesis.setText(anamnes.get("anamnesis1")+
					(anamnes.get("anamnesis2")==null?"":","+anamnes.get("anamnesis2")));
		}
		tv_anamnesis.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		if (basicMap!=null&&basicMap.size()>0) {
			et_nick_name.setText((String) (basicMap.get("nickname")));
			// Prefixing "" lets an Integer 0 or a String "0" both count as male. Any other value,
			// including a missing one, selects female.
			findViewById("0".equals("" + basicMap.get("sex")) ? R.id.rb_male : R.id.rb_female).setSelected(true);
			if ("0".equals(""+basicMap.get("sex"))) {
				et_sex.setText("男");
			}else {
				et_sex.setText("女");
			}
			// Concatenation accepts any value type here. The lines below cast to String, so those
			// entries must be Strings or null.
			et_age.setText(""+basicMap.get("age"));
			et_height.setText(""+basicMap.get("height"));
			et_weight.setText(""+basicMap.get("weight"));
			et_address.setText((String) basicMap.get("district"));
			et_phone.setText((String) basicMap.get("contact"));
			et_diagnosis_1.setText((String) basicMap.get("diagnose1"));
			tv_diagnosis_1.setText((String) basicMap.get("diagnose1time"));
			et_diagnosis_2.setText((String) basicMap.get("diagnose2"));
			tv_diagnosis_2.setText((String) basicMap.get("diagnose2time"));
			et_diagnosis_3.setText((String) basicMap.get("diagnose3"));
			tv_diagnosis_3.setText((String) basicMap.get("diagnose3time"));
			// valueMap is only built when basicMap has data. Otherwise it stays null and the
			// bundle carries null under "value".
			if (valueMap==null) {
				valueMap=new HashMap<String, String>();
			}
			// Copies the five anamnesis keys as the selected values. A missing key is stored as
			// null.
			valueMap.put("value1", (String)(basicMap.get("anamnesis1")));
			valueMap.put("value2", (String)(basicMap.get("anamnesis2")));
			valueMap.put("value3", (String)(basicMap.get("anamnesis3")));
			valueMap.put("value4", (String)(basicMap.get("anamnesis4")));
			valueMap.put("value5", (String)(basicMap.get("anamnesis5")));
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.tv_anamnesis:
			// A tap does nothing when there is no condition list to show.
			if (anamnes!=null&&anamnes.size()>0) {
				Intent intent=new Intent(this,AnamnesisActivity.class);
				// The bundle is built on the first tap and reused, so later taps send the same
				// bundle.
				if (anamnesisBundle==null) {
					anamnesisBundle=new Bundle();
					anamnesisBundle.putSerializable("anamnesis", anamnes);
					anamnesisBundle.putSerializable("value", valueMap);
					// Marks the condition screen request as read-only.
					anamnesisBundle.putBoolean("readonly", true);
				}
				intent.putExtra("anamnesis", anamnesisBundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
