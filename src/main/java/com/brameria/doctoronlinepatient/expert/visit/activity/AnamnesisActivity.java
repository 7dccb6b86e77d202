/*
 * Shows up to five anamnesis questions passed in by the caller and collects or displays the
 * patient's answers to them. dealLogicBeforeInitView reads one Bundle extra that holds a read-only
 * flag, a question map and an optional answer map. It hides the row of each missing question and
 * fills the answer fields from the answer map. initView wires the two buttons. On submit,
 * onClickEvent writes the trimmed answers back into the answer map and returns both maps to the
 * caller through setResult before finishing.
 */
package com.brameria.doctoronlinepatient.expert.visit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.HashMap;

/**
 * 问诊
 * 
 */
public class AnamnesisActivity extends BaseActivity {

    /**
     * Passed to setResult as the result code, not RESULT_OK, so the caller has to compare its
     * resultCode with 1111.
     */
    private static final int ANAMNESIS_CODE = 1111;

    /**
     * Question texts keyed "anamnesis1".."anamnesis5"; it stays null when the caller sent none,
     * and on submit it is returned as it stands.
     */
    private HashMap<String, String> anamnesisMap;

    private TextView tv_anamnesis_1;

    private TextView tv_anamnesis_2;

    private TextView tv_anamnesis_3;

    private TextView tv_anamnesis_4;

    private TextView tv_anamnesis_5;

    /**
     * Answers keyed "value1".."value5"; it reuses the caller's map when one was sent, so
     * submitting overwrites that same object.
     */
    private HashMap<String, String> valueMap;

    private EditText et_anamnesis_1;

    private EditText et_anamnesis_2;

    private EditText et_anamnesis_3;

    private EditText et_anamnesis_4;

    private EditText et_anamnesis_5;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.anamnesis);
    }

    @Override
    public void dealLogicBeforeInitView() {
        tv_anamnesis_1 = (TextView) findViewById(R.id.tv_anamnesis_1);
        tv_anamnesis_2 = (TextView) findViewById(R.id.tv_anamnesis_2);
        tv_anamnesis_3 = (TextView) findViewById(R.id.tv_anamnesis_3);
        tv_anamnesis_4 = (TextView) findViewById(R.id.tv_anamnesis_4);
        tv_anamnesis_5 = (TextView) findViewById(R.id.tv_anamnesis_5);

        et_anamnesis_1 = (EditText) findViewById(R.id.et_anamnesis_1);
        et_anamnesis_2 = (EditText) findViewById(R.id.et_anamnesis_2);
        et_anamnesis_3 = (EditText) findViewById(R.id.et_anamnesis_3);
        et_anamnesis_4 = (EditText) findViewById(R.id.et_anamnesis_4);
        et_anamnesis_5 = (EditText) findViewById(R.id.et_anamnesis_5);

        // The outer extra and the question map inside it are both keyed "anamnesis"; the answer
        // map and the "readonly" flag sit in the same Bundle.
        Bundle bd = getIntent().getBundleExtra("anamnesis");
        // Read-only mode hides submit and disables the fields, so only the back button remains and
        // it returns no data.
        if (bd != null && bd.getBoolean("readonly")) {// 问诊详情
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            et_anamnesis_1.setEnabled(false);
            et_anamnesis_2.setEnabled(false);
            et_anamnesis_3.setEnabled(false);
            et_anamnesis_4.setEnabled(false);
            et_anamnesis_5.setEnabled(false);
        }
        // Without a question map every row stays visible with its layout text and no answers are
        // prefilled.
        if (bd != null && bd.getSerializable("anamnesis") != null) {
            anamnesisMap = (HashMap<String, String>) bd
                    .getSerializable("anamnesis");
            String anamnesis1 = anamnesisMap.get("anamnesis1");
            String anamnesis2 = anamnesisMap.get("anamnesis2");
            String anamnesis3 = anamnesisMap.get("anamnesis3");
            String anamnesis4 = anamnesisMap.get("anamnesis4");
            String anamnesis5 = anamnesisMap.get("anamnesis5");
            // Example: a map holding only "anamnesis1" and "anamnesis3" shows rows 1 and 3 and
            // hides rows 2, 4 and 5 through their ll_anamnesis_N containers.
            if (StringUtil.isNotNull(anamnesis1)) {
                tv_anamnesis_1.setText(anamnesis1);
            } else {
                findViewById(R.id.ll_anamnesis_1).setVisibility(View.GONE);
            }
            if (StringUtil.isNotNull(anamnesis2)) {
                tv_anamnesis_2.setText(anamnesis2);
            } else {
                findViewById(R.id.ll_anamnesis_2).setVisibility(View.GONE);
            }
            if (StringUtil.isNotNull(anamnesis3)) {
                tv_anamnesis_3.setText(anamnesis3);
            } else {
                findViewById(R.id.ll_anamnesis_3).setVisibility(View.GONE);
            }
            if (StringUtil.isNotNull(anamnesis4)) {
                tv_anamnesis_4.setText(anamnesis4);
            } else {
                findViewById(R.id.ll_anamnesis_4).setVisibility(View.GONE);
            }
            if (StringUtil.isNotNull(anamnesis5)) {
                tv_anamnesis_5.setText(anamnesis5);
            } else {
                findViewById(R.id.ll_anamnesis_5).setVisibility(View.GONE);
            }

            // Answers are read only when a question map was also present; a missing key becomes ""
            // so the field is cleared rather than left with stale text.
            if (bd.getSerializable("value") != null) {
                valueMap = (HashMap<String, String>) bd.getSerializable("value");
                String value1 = valueMap.get("value1");
                String value2 = valueMap.get("value2");
                String value3 = valueMap.get("value3");
                String value4 = valueMap.get("value4");
                String value5 = valueMap.get("value5");
                et_anamnesis_1.setText(value1 == null ? "" : value1);
                et_anamnesis_2.setText(value2 == null ? "" : value2);
                et_anamnesis_3.setText(value3 == null ? "" : value3);
                et_anamnesis_4.setText(value4 == null ? "" : value4);
                et_anamnesis_5.setText(value5 == null ? "" : value5);
            }
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                dismissSoftKeyboard(this);
                finish();
                break;
            case R.id.btn_submit:
                Intent intent = new Intent(this, RandomCaseActivity.class);
                Bundle bd = new Bundle();
                // Null when the screen opened without earlier answers, so a fresh map is built
                // here.
                if (valueMap == null) {
                    valueMap = new HashMap<String, String>();
                }
                // All five keys are written, including rows hidden above, so the returned map
                // always has entries value1 to value5.
                valueMap.put("value1", et_anamnesis_1.getText().toString().trim());
                valueMap.put("value2", et_anamnesis_2.getText().toString().trim());
                valueMap.put("value3", et_anamnesis_3.getText().toString().trim());
                valueMap.put("value4", et_anamnesis_4.getText().toString().trim());
                valueMap.put("value5", et_anamnesis_5.getText().toString().trim());
                // Returning the question map lets the caller reopen this screen with the same
                // questions and the answers just given.
                bd.putSerializable("anamnesis", anamnesisMap);
                bd.putSerializable("value", valueMap);
                intent.putExtra("anamnesis", bd);
                // The Intent only carries the result; RandomCaseActivity named in it is not
                // started from here.
                setResult(ANAMNESIS_CODE, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
