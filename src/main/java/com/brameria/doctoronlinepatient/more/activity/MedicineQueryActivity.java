/*
 * Lists every medicine name read from DiseaseDBHelper and opens MedicineInfo for the tapped one.
 * The full list lives in medicineList; typing in the search box builds tempList from the names
 * containing the typed text and shows it instead, and the clear button restores medicineList and
 * empties tempList. A SideBar jumps the list by letter, using a floating TextView added to the
 * window in initView and removed in onDestroy. tv_h_side shows the letter of the first visible row
 * while no filter is active. Item clicks read from tempList when it is non-empty, otherwise from
 * medicineList.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.db.DiseaseDBHelper;
import com.brameria.doctoronlinepatient.more.adapter.MedicineAdapter;
import com.brameria.doctoronlinepatient.more.bean.Medicine;
import com.brameria.doctoronlinepatient.util.PingYinUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 药品查询
 */
public class MedicineQueryActivity extends BaseActivity {
    private DiseaseDBHelper dbHelper;
    private SQLiteDatabase db;
    private EditText et_search;
    private MedicineAdapter adapter;
    private List<String> medicineList;
    private List<String> tempList;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SideBar sideBar;
    private ListView lv_medicine;
    private TextView tv_h_side;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.medicine_query);
    }

    /**
     * initdata
     */
    @Override
    public void dealLogicBeforeInitView() {
        dbHelper = DiseaseDBHelper.getInstance(this);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * initview
     */
    @Override
    public void initView() {
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.rl_search_bar).setOnClickListener(this);
        findViewById(R.id.btn_search_clear).setOnClickListener(this);
        lv_medicine = (ListView) findViewById(R.id.lv_medicine);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        tv_h_side = (TextView) findViewById(R.id.tv_h_side);
        tv_h_side.setText("A");
        adapter = new MedicineAdapter(MedicineQueryActivity.this);
        medicineList = dbHelper.getMedicineStrList(db);
        adapter.setDataList(medicineList);

        lv_medicine.setAdapter(adapter);
        sideBar.setListView(lv_medicine);

        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // The overlay is non-focusable and non-touchable, so it never takes input from the list or
        // side bar beneath it, and it is translucent so the letter can sit over the content.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

        mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mDialogText, lp);
        sideBar.setTextView(mDialogText);

		/* 设置头部的字母显示 */
        sideBar.setmHeadText(tv_h_side);
        lv_medicine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Medicine mc;
                    // The filtered list is used only when it is non-empty and long enough for the
                    // position; otherwise the full list is used. Example: with medicineList [阿司匹林,
                    // 布洛芬] and 司 typed, tempList is [阿司匹林], and position 0 fetches 阿司匹林 by name.
                    // Any exception from the lookup or launch is printed and the click is ignored.
                    if (tempList != null && tempList.size() > 0 && tempList.size() > position) {
                        mc = dbHelper.getMedicineByName(db, tempList.get(position));
                    } else {
                        mc = dbHelper.getMedicineByName(db, medicineList.get(position));
                    }
                    turnToMedicine(mc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lv_medicine.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (medicineList != null && totalItemCount > 0) {
                    // Takes the first character of the first visible name, converts it with
                    // PingYinUtil and keeps only the first character, upper-cased. The header text
                    // changes only when this letter differs from the one shown. It indexes
                    // medicineList, and the header is hidden while a filter is active.
                    String sx = PingYinUtil.getPingYin((medicineList.get(firstVisibleItem)).substring(0, 1)).substring(0, 1).toUpperCase();
                    if (StringUtil.isNotNull(sx) && !sx.equals(tv_h_side.getText().toString())) {
                        tv_h_side.setText(sx);
                    }
                }
            }
        });
    }

    private void turnToMedicine(Medicine mc) {
        Intent it = new Intent(MedicineQueryActivity.this, MedicineInfo.class);
        it.putExtra("Medicine", mc);
        startActivity(it);
    }

    /**
     * Appends to medicineList, for each character code 65 to 90 (A to Z), between 0 and 9 entries
     * of that letter followed by 测试, using a fresh Random for each letter.
     */
    private void addTestData() {
        for (int i = 65; i < 91; i++) {
            Random random = new Random();
            int length = random.nextInt(10);
            for (int j = 0; j < length; j++) {
                medicineList.add((char) i + "测试");
            }
        }
    }

    @Override
    public void dealLogicAfterInitView() {
        et_search = (EditText) findViewById(R.id.et_search_condition);
        et_search.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (medicineList != null && medicineList.size() > 0) {
                    /** 过滤集合 */
                    tempList = new ArrayList<String>();
                    for (String str : medicineList) {
                        if (str.contains(s)) {
                            tempList.add(str);
                        }
                    }
                    adapter.setDataList(tempList);

                    adapter.notifyDataSetChanged();
                    tv_h_side.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                dismissSoftKeyboard(MedicineQueryActivity.this);
                finish();
                break;
            case R.id.btn_search_clear:
                // Acts only when there is text to clear. Setting the text to empty re-runs
                // onTextChanged, after which the adapter is pointed back at medicineList and
                // tempList is emptied, so item clicks fall back to the full list.
                if (!StringUtil.isNullOrEmpty(et_search.getText().toString().trim())) {
                    et_search.setText("");
                    if (adapter != null) {
                        if (medicineList != null && medicineList.size() > 0) {
                            adapter.setDataList(medicineList);
                            adapter.notifyDataSetChanged();
                            if (tempList != null) {
                                tempList.clear();
                            }
                        }
                    }
                    tv_h_side.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_search_condition:
                et_search.requestFocus();
                showSoftKey(v);
                break;
            default:
                break;
        }
    }

    // 软键盘显示
    private void showSoftKey(View v) {
        // SHOW_FORCED asks the input method to show the keyboard even though the user did not
        // request it explicitly; any failure is printed and ignored.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay was added straight to the WindowManager in initView, so it has to be removed
        // here or it would outlive this activity's window.
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }
}
