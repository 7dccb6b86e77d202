/*
 * Lets the user create or edit a medication reminder: drug, patient, dose, remark and daily times,
 * with the add button stopping at five rows. The times live in timeList and are shown through
 * TimeSetAdapter. Tapping a row opens a time picker that keeps the times strictly ascending, and a
 * long press removes a row. On submit the fields are checked and the alarms of the reminder's
 * stored slots are cancelled. The reminder is then written with AppDataBaseHelper.updateTake and
 * its slots are read back, so each slot with a time gets a daily repeating AlarmManager broadcast
 * to CallAlarm under its own id.
 */
package com.brameria.doctoronlinepatient.more.takemanager.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.db.AppDataBaseHelper;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.more.takemanager.adapter.TimeSetAdapter;
import com.brameria.doctoronlinepatient.more.takemanager.bean.NewTake;
import com.brameria.doctoronlinepatient.more.takemanager.bean.TimeSet;
import com.brameria.doctoronlinepatient.more.takemanager.receiver.CallAlarm;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.NumberUtils;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/***
 * 新建服药提醒
 * 
 */
public class NewTakeActivity extends BaseActivity
{
	private EditText et_yaopin, et_patients, et_yaoji, et_remark;
	private View ll_time_set;
	private ListView lv_time_set;
	private NewTake newTake;
	private LinearLayout ll_sub_time_set;
	/**
	 * True while the time section is expanded; rl_time_set clicks flip it together with the
	 * visibility of ll_sub_time_set.
	 */
	private boolean is_ll_time_show = true;
	private Calendar calendar;
	private TimeSetAdapter adapter;
	private List<TimeSet> timeList;
	/**
	 * The last minute of the day, counted as hour × 60 + minute the way onTimeSet compares times:
	 * 23 × 60 + 59 = 1439. A last slot there leaves no later time to pick, so tv_add_one adds
	 * nothing.
	 */
	private static final int MAX_TIME = 1439;
	
	private AppDataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private Intent intent;
	private AlarmManager am;
	private int alarm_count;
	private String s_id;

	@Override
	public void setContentLayout()
	{
		setContentView(R.layout.new_take);

	}

	@Override
	public void dealLogicBeforeInitView()
	{
		intent = getIntent();
		if (intent != null)
		{
			// A NewTake extra means an existing reminder is being edited; without one the screen
			// starts empty and saveData uses _id -1.
			newTake = (NewTake) intent.getSerializableExtra("newTake");
			s_id = intent.getStringExtra("server_id");
		}
	}

	@Override
	public void initView()
	{
		calendar = Calendar.getInstance();
		dbHelper = AppDataBaseHelper.getInstance(this);
		// One writable handle serves every later read and write on this screen, including
		// getTimeSetList and updateTake on submit.
		db = dbHelper.getWritableDatabase();
		alarm_count = dbHelper.selectAlarmCount(db);
		ll_sub_time_set = (LinearLayout) findViewById(R.id.ll_sub_time_set);
		lv_time_set = (ListView) findViewById(R.id.lv_time_set);
		findViewById(R.id.rl_time_set).setOnClickListener(this);
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_add_one).setOnClickListener(this);
		ll_time_set = findViewById(R.id.ll_time_set);
		adapter = new TimeSetAdapter(NewTakeActivity.this);
		timeList = new ArrayList<TimeSet>();
		// Three empty slots are always shown at first; dealLogicAfterInitView fills them from a
		// stored reminder.
		timeList.add(new TimeSet(1, null));
		timeList.add(new TimeSet(2, null));
		timeList.add(new TimeSet(3, null));
		adapter.setTimeList(timeList);
		lv_time_set.setAdapter(adapter);
		// Called again after every change in row count, because the height is computed once from
		// the rows and does not follow the adapter.
		setListViewHeightBasedOnChildren(lv_time_set);
		lv_time_set.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				showTimePickerDialog(position);
			}
		});
		lv_time_set.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				// 长按删除本条
				showDeleteDialog(position);
				return true;
			}
		});
		et_yaopin = (EditText) findViewById(R.id.et_yaopin);
		et_patients = (EditText) findViewById(R.id.et_patients);
		et_yaoji = (EditText) findViewById(R.id.et_yaoji);
		et_remark = (EditText) findViewById(R.id.et_remark);
	}

	/***
	 * 长按对话框
	 * 
	 * @param position
	 */
	private void showDeleteDialog(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("确认删除这条提醒？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Alarms are left to saving, which cancels the reminder's old ones.
						timeList.remove(position);
						adapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(lv_time_set);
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
	 * 时间选择对话框
	 */
	private void showTimePickerDialog(final int position)
	{
		TimePickerDialog dialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener()
				{
					TimeSet tempTime;
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// 如果是设置第一个服药提醒，无限制
						if (position == 0)
						{
							updateView(hourOfDay, minute);//设置界面时间
						} else
						{
							// position is zero-based, so it also equals the one-based number of
							// the previous slot: tapping the third row (position 2) while the
							// second is unset asks for reminder 2 first.
							tempTime = timeList.get(position - 1);
							if (tempTime.getTime() == null)// 如果处于中间空缺即前一个不存在则提示。
							{
								showToast("请先设置第"+ NumberUtils.numberArab2CN(position)+ "次提醒");
							} 
							else {
								// 下一个时间与上一个不能小于等于
								if ((hourOfDay * 60 + minute) <= tempTime
										.convertMinute()) {
									// Times are compared as minutes since midnight and must be
									// strictly later: with the previous slot at 08:30 (510), 08:30
									// is refused and 08:31 (511) is accepted. Only the previous
									// slot is checked, not the next one.
									showToast("不能早于上一个时间");
								} 
								else // 当前时间大于上一个时间
								{
									updateView(hourOfDay, minute);
								}
							}
						}
					}

					// Stores the picked time in the slot together with epoch millis from the
					// shared calendar. Only hour and minute are set, so the date, seconds and
					// milliseconds stay as they were when initView created the calendar, and later
					// dialogs open at the last picked time.
					private void updateView(int hourOfDay, int minute)
					{
						timeList.get(position).setTime(hourOfDay, minute);
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						timeList.get(position).millisecond = calendar
								.getTimeInMillis();
						adapter.notifyDataSetChanged();
					}
				},
				calendar.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE), true);
		// 显示
		dialog.show();
	}

	@Override
	public void dealLogicAfterInitView()
	{
		// Needs initView to have run, since it writes into timeList, adapter and the EditTexts.
		// Fewer than three stored slots overwrite the first default rows, so two stored times
		// leave row three empty; three or more replace the list.
		if (newTake != null)
		{
			et_yaopin.setText(newTake.yaopin);
			et_patients.setText(newTake.patient);
			et_yaoji.setText(newTake.yaoji + "");
			et_remark.setText(newTake.content);
			if (newTake.timeList != null)
			{
				if(newTake.timeList.size() >= 3)
				{
					timeList.clear();
					timeList.addAll(newTake.timeList);
				}
				else
				{
					for (int i = 0; i < newTake.timeList.size(); i++)
					{
						timeList.set(i, newTake.timeList.get(i));
					}
				}
				
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_time_set);
			}
		}
		else
		{
			// For a new reminder the patient field is prefilled from the locally stored base info,
			// but only when a phone number is saved.
			if(SharedPrefHelper.getInstance().getPhoneNumber() != null)
			{
				PatientUser p = dbHelper.getBaseInfo(db);
				if(p != null)
				{
					et_patients.setText(p.username);
				}
			}
		}
	}

	@Override
	public void onClickEvent(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_add_one:
				if (adapter.getCount() >= 1)
				{
					TimeSet temp = timeList.get(adapter.getCount() - 1);
					if (temp.convertMinute() == MAX_TIME)
					{
						// The click is dropped here without any toast.
						break;
					}
				}
				if (timeList.size() < 5)
				{
					// The new slot's number is one past the current row count.
					timeList.add(new TimeSet(adapter.getCount() + 1, null));
					adapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(lv_time_set);
				}
				else
				{
					showToast("目前最多提醒5次");
				}
				break;
			case R.id.btn_submit:
			{
				// The first slot must be there and set; later empty slots are allowed.
				if (timeList.isEmpty() || timeList.get(0).getTime() == null)
					showToast("请设置服药提醒时间");
				else
				{
					// saveData returns null after showing its own toast, which leaves the screen
					// open for correction.
					NewTake newTake = saveData();
					if (newTake != null)
					{
						// 删除旧闹钟
						int t_id;
						// The reminder's stored slots are read before updateTake writes the new
						// ones, so the alarms scheduled for them can be cancelled by their ids; a
						// new reminder looks up _id -1.
						List<TimeSet> oldTimeList = dbHelper.getTimeSetList(
								db, newTake._id);
						if (oldTimeList != null)
						{
							for (TimeSet ts : oldTimeList)
							{
								deleteAlarm(ts.id);
							}
						}
						
						t_id = dbHelper.updateTake(db, newTake, SharedPrefHelper.getInstance().getPhoneNumber());
						timeList.clear();
						// Reloaded from the database so each alarm is keyed by the slot's stored
						// id, which is the same id a later edit reads back and cancels.
						timeList = dbHelper.getTimeSetList(db, t_id);
						// 设置新闹钟
						for (TimeSet ts : timeList)
						{
							if (ts.getTime() != null)
							{
								setAlarm(ts.id, ts.millisecond, newTake.patient + "：您的服药时间到了 \n药品：" + newTake.yaopin + "\n剂量："+ newTake.yaoji + "\n" + newTake.content);
							}
						}
						
						finish();
					}
				}
			}
				break;
			case R.id.btn_go_back:
				dismissSoftKeyboard(this);
				finish();
				break;
			case R.id.rl_time_set:
				if (is_ll_time_show)
				{
					ll_sub_time_set.setVisibility(View.GONE);
					// Colour 0 is fully transparent, so the collapsed header loses its background.
					ll_time_set.setBackgroundColor(0);
					is_ll_time_show = false;
				} else
				{
					ll_sub_time_set.setVisibility(View.VISIBLE);
					ll_time_set.setBackgroundResource(R.drawable.et_take_bg_2);
					is_ll_time_show = true;
				}
				break;
		}
	}

	/***
	 * 提交数据
	 * 
	 * @param take
	 * @param setting
	 * @param server_id
	 */
	private void doSubmit(NewTake take, String setting, String server_id)
	{
		if (!NetUtil.isNetDeviceAvailable(this))
		{
			showToast(R.string.network_is_not_available);
		}
		showProgressDialog();
		Request request = null;
		if (StringUtil.isNullOrEmpty(server_id))
		{
			request = RequestMaker.getInstance().getAddreminderRequest(
					softApplication.getPid(), take.yaopin, take.patient,
					take.yaoji, null, setting, take.content);
		} else
		{
			request = RequestMaker.getInstance().getUplreminderRequest(
					server_id, take.yaopin, take.patient, take.yaoji, null,
					setting, take.content);
		}
		getNetWorkDate(request,
				new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>()
				{

					@Override
					public void onComplete(SubBaseResponse result, String msg)
					{
						dismissProgressDialog();
						if (result != null)
						{
							if (result.errCode == 0)
							{
								showToast("提交成功");
							} else
							{
								showToast(result.msg);
							}
						} else
						{
							showToast("服务器错误");
						}
					}
				});
	}

	/**
	 * 获取所有数据并验证
	 * 
	 * @return
	 */
	private NewTake saveData()
	{
		// Checks the drug and then the patient, stopping at the first empty one with a toast and
		// focus on its field; dose and remark may be empty. The result is built from the screen's
		// current timeList.
		NewTake tempTake = null;
		String yaopin = et_yaopin.getText().toString().trim();
		String patients = et_patients.getText().toString().trim();
		String yaoji = et_yaoji.getText().toString().trim();
		String remark = et_remark.getText().toString().trim();
		int _id = -1;
		if (newTake != null)
			_id = newTake._id;
		if (StringUtil.isNullOrEmpty(yaopin))
		{
			showToast("请输入药品");
			et_yaopin.requestFocus();
		}
		else if (StringUtil.isNullOrEmpty(patients))
		{
			showToast("请输入服药人");
			et_patients.requestFocus();
		}
		else
		{
			tempTake = new NewTake(_id, yaopin, patients, yaoji, "", remark,
					timeList);
		}
		return tempTake;
	}

	/***
	 * 根据条目计算listView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			// Adds each row's natural height, the dividers between rows and 10 extra pixels, so
			// every row shows at full height. For example, three 100 px rows with 2 px dividers
			// give 300 + 4 + 10 = 314. With no rows the divider term goes negative.
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++)
			{ // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED, so each row reports the height it wants.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
					+ 10;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 设置时钟
	 */
	private void setAlarm(int id, long time, String content)
	{
		if (am == null)
		{
			// The manager is fetched once and kept for later calls.
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		Intent intent = new Intent(this, CallAlarm.class);
		intent.putExtra("take_content", content);
		intent.putExtra("_id", id);
		// The TimeSet id is the request code and the notification id, so each time slot owns its
		// own alarm and notification, and deleteAlarm must use the same id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 已过去超过一分钟的时间顺延到之后的同一时刻
		while (System.currentTimeMillis() - time > 60000L)
			time += AlarmManager.INTERVAL_DAY; // 一天时长
		// The loop moves a time that passed more than a minute ago forward by whole days. For
		// example, 08:00 set at 09:00 first fires at 08:00 tomorrow, then once a day.
		am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * 取消闹钟
	 */
	private void deleteAlarm(int id)
	{
		if (am == null)
		{
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		Intent intent = new Intent(this, CallAlarm.class);
		// Extras play no part in Intent matching, so this intent, with the same component and
		// request code, finds the PendingIntent built in setAlarm, and cancel removes its
		// repeating alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id,intent, 0);
		am.cancel(pendingIntent);
		Log.e("cancle_alarm", id + "");

	}

}
