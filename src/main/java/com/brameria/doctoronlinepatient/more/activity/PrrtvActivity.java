/*
 * Shows a searchable list of disease names from a local SQLite database. The names load on a
 * worker thread, and the adapter is attached to the list on the UI thread through mHandler. Typing
 * filters the names into tempList. A tap resolves its position against tempList while a filter is
 * active, and against diseaseList otherwise, then opens the matching Disease in
 * DiseaseInfoActivity. A SideBar, with a letter overlay added to the window, appears while
 * scrolling, and a header shows the first pinyin letter of the top visible item. onDestroy removes
 * the overlay from the window.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.brameria.doctoronlinepatient.more.bean.Disease;
import com.brameria.doctoronlinepatient.util.PingYinUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.brameria.doctoronlinepatient.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class PrrtvActivity extends BaseActivity {

	/**
	 * What-codes handled by mHandler; the value 1 only refreshes the adapter.
	 */
	private static final int NOTIFY = 0;
	private static final int SIDEBAR_GONE = 3;
	private EditText et_search;
	private SQLiteDatabase db;
	private DiseaseDBHelper dbHelper;
	private ListView lv_disease;
	private List<String> diseaseList;
	private MedicineAdapter adapter;
	private List<String> tempList;
	private SideBar sideBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private TextView tv_h_side;

	/**
	 * Bound to the main looper, so the worker thread in getAllData can safely trigger list updates
	 * here.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTIFY:
				// The adapter is attached only after the data has loaded, which is when the
				// progress dialog shown in dealLogicBeforeInitView is dismissed.
				lv_disease.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				dismissProgressDialog();
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case SIDEBAR_GONE:
				sideBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.prrtv);
	}

	@Override
	public void dealLogicBeforeInitView() {
		dbHelper = DiseaseDBHelper.getInstance(this);
		// The one handle used both for loading the list and for looking up each tapped disease.
		db = dbHelper.getWritableDatabase();
		// Looked up here because initView passes lv_disease to the SideBar, and the NOTIFY handler
		// attaches the adapter to it.
		lv_disease = (ListView) findViewById(R.id.lv_disease);
		adapter = new MedicineAdapter(this);
		showProgressDialog();
		getAllData();
	}

	private void getAllData() {
		new Thread() {
			@Override
			public void run() {
				// Runs the database query off the UI thread, then posts NOTIFY so the list is
				// updated on the UI thread.
				diseaseList = dbHelper.getAllDiseaseList(db);
				adapter.setDataList(diseaseList);
				mHandler.sendEmptyMessage(NOTIFY);
			}
		}.start();
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.rl_search_bar).setOnClickListener(this);
		findViewById(R.id.btn_search_clear).setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		// Hidden until the user scrolls the list.
		sideBar.setVisibility(View.GONE);
		tv_h_side = (TextView) findViewById(R.id.tv_h_side);
		sideBar.setListView(lv_disease);
		// 滚动字母显示的view
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay is neither focusable nor touchable, so it never takes input from the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Added straight to the window manager, so onDestroy must remove it.
		mWindowManager.addView(mDialogText, lp);
		sideBar.setTextView(mDialogText);

		lv_disease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Disease disease = null;
				// While a filter is active, positions index the filtered list; for example, with 3
				// matches, position 2 is tempList.get(2). After the search is cleared, tempList is
				// empty and lookups fall back to diseaseList.
				if (tempList != null && tempList.size() > 0 && tempList.size() > position) {
					disease = dbHelper.getDiseaseByNames(db, tempList.get(position));
				} else {
					disease = dbHelper.getDiseaseByNames(db, diseaseList.get(position));
				}
				turnToDisease(disease);
			}
		});
		lv_disease.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging show the sidebar; the idle state leaves it as it
				// is, and only SIDEBAR_GONE hides it.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					sideBar.setVisibility(View.VISIBLE);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					sideBar.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (diseaseList != null && totalItemCount > 0) {
					// Takes the first character of the top visible name, converts it to pinyin,
					// and keeps its first letter in upper case; the header text changes only when
					// that letter changes.
					String s = PingYinUtil.getPingYin(diseaseList.get(firstVisibleItem).substring(0, 1)).substring(0, 1)
							.toUpperCase();
					if (!s.equals(tv_h_side.getText().toString())) {
						tv_h_side.setText(s);
					}
				}
			}
		});
	}

	/** 单条疾病信息 */
	private void turnToDisease(Disease disease) {
		Intent intent = new Intent(this, DiseaseInfoActivity.class);
		intent.putExtra("DISEASE", disease);
		startActivity(intent);

	}

	@Override
	public void dealLogicAfterInitView() {
		et_search = (EditText) findViewById(R.id.et_search_condition);
		et_search.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke builds a new list of the names containing the text; an empty
				// query matches every name. The letter header is hidden while the list is
				// filtered.
				if (diseaseList != null && diseaseList.size() > 0) {
					tempList = new ArrayList<String>();
					for (String name : diseaseList) {
						if (name.contains(s)) {
							tempList.add(name);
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
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			dismissSoftKeyboard(this);
			finish();
			break;
		case R.id.btn_search_clear:
			// A blank box does nothing. Otherwise the full list is restored, and tempList is
			// emptied so item taps index diseaseList again.
			if (!StringUtil.isNullOrEmpty(et_search.getText().toString().trim())) {
				et_search.setText("");
				if (adapter != null && diseaseList != null && diseaseList.size() > 0) {
					adapter.setDataList(diseaseList);
					adapter.notifyDataSetChanged();
					if (tempList != null) {
						tempList.clear();
					}
				}
				tv_h_side.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_search_condition:
			// Focus comes first so the forced soft keyboard targets the search box.
			et_search.requestFocus();
			showSoftKey(view);
			break;
		}
	}

	/** 显示软键盘 */
	private void showSoftKey(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the window overlay before the activity goes away, because the window manager
		// keeps the view attached otherwise.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

}
