/*
 * Shows the departments loaded from the server in a grid, lets the user filter them by name, and
 * opens DepartmentExpertActivity for the department tapped. The full list is kept in categoryList
 * and the latest filter result in tempList. Clicks and the clear button choose between these two
 * lists.
 */
package com.brameria.doctoronlinepatient.expert.inquiry.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.adapter.CatagoryAdapter;
import com.brameria.doctoronlinepatient.expert.visit.bean.Department;
import com.brameria.doctoronlinepatient.expert.visit.bean.DepartmentResponse;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class InquiryActivity extends BaseActivity
{
	private GridView gv_category;
	/**
	 * Full department list, replaced by the server response when errCode is 0.
	 */
	private List<Department> categoryList;
	private CatagoryAdapter adapter;
	private EditText et_search;
	/**
	 * Latest filter result, null until the first text change; item clicks read from it while it is
	 * non-empty.
	 */
	private List<Department> tempList;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.inquiry);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		// With no network no request is sent, so the grid stays empty.
		if (!NetUtil.isNetDeviceAvailable(this))
		{
			showToast(R.string.network_is_not_available);
			return;
		}
		categoryList = new ArrayList<Department>();
		showProgressDialog();
		Request request = RequestMaker.getInstance().getInquiryDepartmentRequest();
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<DepartmentResponse>()
		{
			@Override
			public void onComplete(DepartmentResponse result, String resultString)
			{
				dismissProgressDialog();
				// A null result is reported as a server error; a non-zero errCode shows the
				// server's message instead of the list.
				if (result == null)
				{
					showToast("服务器错误");
					return;
				}
				if (result.errCode == 0)
				{
					categoryList = result.departments;
					setAdapter(categoryList);
				}
				else
				{
					showToast(result.msg);
				}
			}
		});
	}

	@Override
	public void initView()
	{
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.rl_search_bar).setOnClickListener(this);
		gv_category = (GridView) findViewById(R.id.gv_category);
		categoryList = new ArrayList<Department>();
		gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(InquiryActivity.this,
						DepartmentExpertActivity.class);
				// The position indexes the list the grid currently shows: the filtered list when
				// it has entries, otherwise the full list. The size checks keep get() in range.
				if (null != tempList && tempList.size() > 0
						&& tempList.size() > position)
				{
					intent.putExtra("department", tempList.get(position));
					startActivity(intent);
				}
				else
				{
					if (categoryList.size() > position)
					{
						intent.putExtra("department", categoryList.get(position));
						startActivity(intent);
					}
				}
				
			}
			
		});
		et_search = (EditText) findViewById(R.id.et_search_condition);
		findViewById(R.id.btn_search_clear).setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Nothing is filtered before the department list has arrived, which also means the
				// adapter has been created by setAdapter before it is used here.
				if (categoryList == null || categoryList.size() <= 0)
				{
					return;
				}
				tempList = new ArrayList<Department>();
				for (Department department: categoryList)
				{
					// An empty string is contained in every name, so deleting all text puts every
					// department back into tempList.
					if(department.name.contains(s)) {
						tempList.add(department);
					}
				}
				adapter.setCatagory(tempList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}


			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	}

	@Override
	public void dealLogicAfterInitView()
	{

	}

	@Override
	public void onClickEvent(View view)
	{
		switch (view.getId())
		{
		case R.id.rl_search_bar:
			et_search.requestFocus();
			showSoftKey(et_search);
			break;
			case R.id.btn_search_clear:
				// Clearing only acts on a non-blank keyword. setText("") refilters through
				// onTextChanged, then the full list is set again and tempList is emptied so clicks
				// index into categoryList.
				String keyword=et_search.getText().toString().trim();
				if(!StringUtil.isNullOrEmpty(keyword)){
					et_search.setText("");
					if(adapter == null || categoryList == null || categoryList.size() <=0) {
						return;
					}
					adapter.setCatagory(categoryList);
					adapter.notifyDataSetChanged();
					if(tempList != null) {
						tempList.clear();
					}
				}
				break;
			case R.id.btn_go_back:
				dismissSoftKeyboard(this);
				this.finish();
				break;
			default:
				break;
		}
	}
	
	private void showSoftKey(View v)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// SHOW_FORCED asks for the keyboard even without a user request; any failure is only
			// printed.
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setAdapter(List<Department> list)
	{
		// The adapter is created even for an empty list, but it is attached to the grid only once
		// data exists.
		if (adapter == null)
		{
			adapter = new CatagoryAdapter(InquiryActivity.this);
		}
		if (list == null || list.size() <= 0)
		{
			return;
		}
		// 获取屏幕的信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 网格的宽度
		int width = (dm.widthPixels / 3);
		// 网格的高度
		int height = width;
		adapter.setScWidth(dm.widthPixels);
		adapter.setCatagory(list);
		adapter.setlayoutparams(width, height);
		// The adapter is attached once; on later calls only its data and sizes are updated.
		if (gv_category.getAdapter() == null)
		{
			gv_category.setAdapter(adapter);
		}
	}
}
