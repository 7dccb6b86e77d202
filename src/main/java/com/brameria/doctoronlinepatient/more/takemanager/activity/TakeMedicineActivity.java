/*
 * Shows the medicine reminders stored locally for the saved phone number, and lets the user open,
 * create or delete them. The database handle is opened once before the views are built. onResume
 * reloads the list each time the screen comes back and hands that same list object to
 * MedicineTakeAdapter, so later removals appear after notifyDataSetChanged. A tap opens
 * NewTakeActivity with the chosen NewTake, the new button opens it with nothing, and a long press
 * asks for confirmation. Confirming cancels each of the reminder's alarms through AlarmManager,
 * then deletes its row. Two further methods build server requests to list and to remove reminders.
 */
package com.brameria.doctoronlinepatient.more.takemanager.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.more.takemanager.adapter.MedicineTakeAdapter;
import com.brameria.doctoronlinepatient.more.takemanager.bean.NewTake;
import com.brameria.doctoronlinepatient.more.takemanager.bean.TimeSet;
import com.brameria.doctoronlinepatient.more.takemanager.receiver.CallAlarm;
import com.brameria.doctoronlinepatient.util.NetUtil;

import java.util.List;

@SuppressWarnings("unused")
public class TakeMedicineActivity extends BaseActivity
{
	private int page = 1;
	private static final int PER_PAGE_COUNT = 10;
	private Intent intent;

	private ListView lv_take;

	private List<NewTake> takeList;
	private MedicineTakeAdapter adapter;
	private AppDataBaseHelper dbHelper;
	/**
	 * Opened in dealLogicBeforeInitView and kept for the activity's life. onResume and the delete
	 * dialog both query through it, so it must be set before onResume runs.
	 */
	private SQLiteDatabase db;
	/**
	 * Fetched on the first deleteAlarm call and reused afterwards.
	 */
	private AlarmManager am;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.take_medicine);
	}

	@Override
	public void dealLogicBeforeInitView()
	{
		dbHelper = AppDataBaseHelper.getInstance(this);
		db = dbHelper.getReadableDatabase();
	}

	@Override
	public void initView()
	{
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_new_one).setOnClickListener(this);

		lv_take = (ListView) findViewById(R.id.lv_take);
		adapter = new MedicineTakeAdapter(this);
	}

	@Override
	public void dealLogicAfterInitView()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloaded on every resume so that edits made in NewTakeActivity show on return. When the
		// query gives null or no rows, the adapter and listeners are not attached, and the list
		// view keeps whatever it already showed.
		takeList = dbHelper.getTakeList(db, SharedPrefHelper.getInstance().getPhoneNumber());
		if (takeList != null && takeList.size() != 0)
		{
			adapter.setTakeList(takeList);
			lv_take.setAdapter(adapter);
			lv_take.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					turnToNewTake(takeList.get(position));
				}
			});
			lv_take.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
				{
					showDeleteDialog(position);
					// Returning true consumes the long press, so the item click does not also
					// fire.
					return true;
				}
			});

		}
	}

	private void showDeleteDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("确认删除这条提醒？").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The time-set ids are read while the take row still exists. Each id is passed to
				// deleteAlarm as the request code of an alarm.
				NewTake nt = takeList.get(position);
				List<TimeSet> tsList = dbHelper.getTimeSetList(db, nt._id);
				for (TimeSet ts : tsList)
				{
					deleteAlarm(ts.id);
				}

				dbHelper.deleteTake(db, nt._id);

				// takeList is the same object the adapter holds, so removing from it and notifying
				// redraws the list without another query.
				takeList.remove(position);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 查询提醒列表网络请求
	 */
	private void getAlarmList(int page, int count)
	{
		if (!NetUtil.isNetDeviceAvailable(this))
		{
			showToast(R.string.network_is_not_available);
		}
		showProgressDialog();
		Request request = RequestMaker.getInstance().getreminderRequest(softApplication.getPid(), page, count);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>()
		{
			@Override
			public void onComplete(SubBaseResponse result, String resultString)
			{
				dismissProgressDialog();
				if (result != null)
				{
					switch (result.errCode)
					{
					case 0:
						break;
					default:
						break;
					}
				}
				else
				{
					showToast("服务器错误");
				}
			}
		});
	}

	/**
	 * 删除通知
	 */
	private void delReminder(int server_id)
	{
		if (!NetUtil.isNetDeviceAvailable(this))
		{
			showToast(R.string.network_is_not_available);
		}
		showProgressDialog();
		Request request = RequestMaker.getInstance().getDelreminderRequest(server_id);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>()
		{
			@Override
			public void onComplete(SubBaseResponse result, String resultString)
			{
				// The dialog is closed before the result is checked, so it closes on success, on
				// an error code and on a null result alike.
				dismissProgressDialog();
				if (result != null)
				{
					if (result.errCode == 0)
					{
						showToast("删除成功");
					}
					else
					{
						showToast(result.msg);
					}
				}
				else
				{
					showToast("服务器错误");
				}

			}
		});
	}

	/**
	 * 删除一个提醒
	 */
	private void deleteAlarm(int id)
	{
		if (am == null)
		{
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		Intent intent = new Intent(this, CallAlarm.class);
		// AlarmManager.cancel only matches an alarm whose PendingIntent has the same request code
		// and an equal CallAlarm intent. The id must therefore be the one the alarm was scheduled
		// with.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, 0);
		am.cancel(pendingIntent);
		Log.e("cancle_alarm", id+"");
	}

	@Override
	public void onClickEvent(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_new_one:
			// With null, turnToNewTake starts NewTakeActivity with no extra, so the screen opens
			// without an existing reminder.
			turnToNewTake(null);
			break;
		default:
			break;
		}
	}

	private void turnToNewTake(NewTake newTake)
	{
		intent = new Intent(this, NewTakeActivity.class);
		if (newTake != null)
		{
			// NewTake is Serializable, which lets it travel as an intent extra under the key
			// newTake.
			intent.putExtra("newTake", newTake);
		}
		startActivity(intent);
	}
}
