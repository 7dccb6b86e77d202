/*
 * Lists the current patient's cases. When a network is available it fetches the first page from
 * the server and caches each returned case in the local database under the stored phone number;
 * offline, onResume reads that cache instead. Tapping a case opens NewCaseActivity with it. A long
 * press asks for confirmation, then deletes the case on the server and only afterwards from the
 * cache and the list. caseList is shared by the adapter and both click handlers, and dbHelper and
 * db must be opened before onResume uses them.
 */
package com.brameria.doctoronlinepatient.personal.casemanager.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.CaseResponse;
import com.brameria.doctoronlinepatient.util.NetUtil;

import java.util.List;

/**
 * 病历管理页
 */
public class CaseManageActivity extends BaseActivity {

	private ListView lv_case;
	private MyAdapter adapter;
	private Intent turnIntent;
	private int page = 1;
	/**
	 * Page size sent to the server with each list request.
	 */
	private static final int PER_PAGE_COUNT = 10;
	/**
	 * Backs the adapter and the click handlers; it is null until a server load or a cache read
	 * assigns it.
	 */
	private List<Case> caseList;
	private AppDataBaseHelper dbHelper;
	/**
	 * Opened writable once and reused for every cache insert, read and delete on this screen.
	 */
	private SQLiteDatabase db;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.case_managerment);

	}

	@Override
	public void dealLogicBeforeInitView() {
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Shows a toast instead of loading when offline, when the result is null, or when errCode is
	 * non-zero (using the server's msg).
	 */
	private void getServerCase(int page) {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance()
					.getClinicalRequest(softApplication.getPid(), page,
							PER_PAGE_COUNT);
			getNetWorkDate(request,
					new HttpRequestAsyncTask.OnCompleteListener<CaseResponse>() {
						@Override
						public void onComplete(CaseResponse result,
								String resultString) {
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									// An empty page leaves the current list and adapter unchanged,
									// so rows already on screen stay visible.
									if (result.caseList.size() > 0) {
										String mobile = SharedPrefHelper
												.getInstance().getPhoneNumber();
										// 缓存到本地数据库，供离线时显示
										for (Case c : result.caseList) {
											dbHelper.insertCase(db, c, mobile);
										}
										// The list is replaced rather than appended, so reloading
										// page 1 on every resume doesn't duplicate rows.
										caseList = result.caseList;
										// The adapter is attached only after caseList is assigned,
										// because getCount dereferences it.
										if (lv_case.getAdapter() == null) {
											lv_case.setAdapter(adapter);
										}
										adapter.notifyDataSetChanged();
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

	@Override
	public void initView() {
		adapter = new MyAdapter();
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_new_one).setOnClickListener(this);
		lv_case = (ListView) findViewById(R.id.lv_case);

		lv_case.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				turnToIntent(caseList.get(position));
			}
		});
		lv_case.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteDialog(position);
				// Returning true consumes the long press, so the ordinary item click does not fire
				// as well.
				return true;
			}
		});

	}

	private void turnToIntent(Case object) {
		Intent intent = new Intent(this, NewCaseActivity.class);
		// The new-case button starts the same activity without this extra, so the extra is what
		// marks an existing case.
		intent.putExtra("intentCase", object);
		startActivity(intent);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so changes made in NewCaseActivity are picked up;
		// offline, it falls back to cases cached for the stored phone number.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
			caseList = dbHelper.getCaseList(db, SharedPrefHelper.getInstance()
					.getPhoneNumber());
			// An empty or missing cache leaves the adapter unattached, so the list stays blank.
			if (caseList != null && caseList.size() > 0) {
				lv_case.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Only the first page is fetched.
			getServerCase(1);
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_new_one:
			turnIntent = new Intent(this, NewCaseActivity.class);
			startActivity(turnIntent);
			break;

		default:
			break;
		}
	}
	

	/** 显示删除的dialog */
	private void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除这条病历？");
		// Deletion runs only from the positive button. position is fixed at the long press, so it
		// indexes caseList as it was then.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCase(position);
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.show();
	}

	/** 删除病例 */
	private void deleteCase(final int position) {
		// Offline, nothing is changed anywhere. Online, the server is asked first, and the cache
		// and list change only when errCode is 0.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			showToast(R.string.network_is_not_available);
		} else {
			showProgressDialog();
			Request request = RequestMaker.getInstance().getDelClinicalRequest(
					caseList.get(position).id);
			getNetWorkDate(request,
					new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
						@Override
						public void onComplete(SubBaseResponse result,
								String resultString) {
							dismissProgressDialog();
							if (result != null) {
								if (result.errCode == 0) {
									showToast("病历删除成功");
									// The id is read before caseList.remove because removal shifts
									// later items down; for example, removing index 2 of 5 moves
									// the old index 3 to index 2.
									dbHelper.deleteCase(db, caseList
											.get(position).id);
									caseList.remove(position);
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

	/**
	 * Renders caseList rows. getCount reads caseList.size() directly, so the adapter must not be
	 * attached while caseList is null.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return caseList.size();
		}

		@Override
		public Object getItem(int position) {
			return caseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are plain positions, so they shift after a delete and do not identify a
			// case.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are inflated once and then recycled; the ViewHolder stored as the tag avoids
			// repeating findViewById on each bind.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(CaseManageActivity.this,
						R.layout.case_list, null);
				holder.tv_case_name = (TextView) convertView
						.findViewById(R.id.tv_case_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the case's illnesname followed by "的病历" ("'s medical record").
			holder.tv_case_name.setText(caseList.get(position).illnesname
					+ "的病历");
			return convertView;
		}
	}

	/**
	 * Being static, the holder keeps no implicit reference to the activity.
	 */
	static class ViewHolder {
		TextView tv_case_name;
	}
}
