/*
 * Hosts the app's four-tab home screen: Expert, Share, Personal and More, each backed by its own
 * activity. onCreate sets the theme, builds the tabs and copies a bundled database on first
 * install. It also registers the saved phone number as the push alias. onTabChanged restyles every
 * tab indicator and the shared header for whichever tab id is selected. A touch listener on the
 * Personal tab sends users with no patient id to login. The back key opens an exit confirmation
 * instead of leaving.
 */
package com.brameria.doctoronlinepatient.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.expert.activity.ExpertActivity;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.more.activity.MoreActivity;
import com.brameria.doctoronlinepatient.personal.activity.PersonalActivity;
import com.brameria.doctoronlinepatient.share.activity.ShareActivity;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.io.FileOutputStream;
import java.io.InputStream;

public class MainTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	private View subTabView1, subTabView2, subTabView3, subTabView4;
	private ImageView iv_tab_1, iv_tab_2, iv_tab_3, iv_tab_4;
	private TextView tv_tab_1, tv_tab_2, tv_tab_3, tv_tab_4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Devices on API 13 or later get the app theme and older ones a platform light theme
		// without a title bar; both are set before setContentView so the layout inflates with
		// them.
		if (Build.VERSION.SDK_INT >= 13) {
			setTheme(R.style.app_theme);
		} else {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		SoftApplication.unDestroyActivityList.add(this);
		setContentView(R.layout.main);
		initView();
		SharedPrefHelper spfs = SharedPrefHelper.getInstance();
		// The flag is cleared as soon as the copy thread starts, not when it finishes, so
		// copyStaticDb runs once per install whatever the copy's outcome.
		if (spfs.getIsFirstInstall()) {
			copyStaticDb(this);
			spfs.setIsFirstInstall(false);
		}
		/** 设置极光推送别名 */
		try {
			// The push alias is set only when a phone number is stored; any exception is caught so
			// push setup cannot stop onCreate.
			String phone = spfs.getPhoneNumber();
			if (StringUtil.isNotNull(phone))
				JPushInterface.setAlias(this, phone, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		subTabView1 = View.inflate(this, R.layout.main_tabhost_tab_item, null);
		tv_tab_1 = (TextView) subTabView1.findViewById(R.id.tv_tab_a);
		iv_tab_1 = (ImageView) subTabView1.findViewById(R.id.iv_tab_a);
		tv_tab_1.setText("御医专家");
		iv_tab_1.setImageResource(R.drawable.expert_off);
		subTabView2 = View.inflate(this, R.layout.main_tabhost_tab_item, null);
		tv_tab_2 = (TextView) subTabView2.findViewById(R.id.tv_tab_a);
		iv_tab_2 = (ImageView) subTabView2.findViewById(R.id.iv_tab_a);
		tv_tab_2.setText(R.string.Share);
		iv_tab_2.setImageResource(R.drawable.share_off);
		subTabView3 = View.inflate(this, R.layout.main_tabhost_tab_item, null);
		// Only the Personal tab gets this listener, so only that tab can be blocked for users who
		// are not logged in.
		subTabView3.setOnTouchListener(new MyOnTouchListener());
		tv_tab_3 = (TextView) subTabView3.findViewById(R.id.tv_tab_a);
		iv_tab_3 = (ImageView) subTabView3.findViewById(R.id.iv_tab_a);
		tv_tab_3.setText(R.string.personal);
		iv_tab_3.setImageResource(R.drawable.personal_off);
		subTabView4 = View.inflate(this, R.layout.main_tabhost_tab_item, null);
		tv_tab_4 = (TextView) subTabView4.findViewById(R.id.tv_tab_a);
		iv_tab_4 = (ImageView) subTabView4.findViewById(R.id.iv_tab_a);
		tv_tab_4.setText(R.string.more);
		iv_tab_4.setImageResource(R.drawable.more_off);
		mTabHost = getTabHost();
		// Registered before the tabs are added, so tab changes made while adding them also reach
		// onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		// 专家
		TabHost.TabSpec spec1 = mTabHost
				.newTabSpec("1")
				.setIndicator(subTabView1)
				.setContent(
						new Intent(this, ExpertActivity.class));
		mTabHost.addTab(spec1);
		// 分享
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("2").setIndicator(subTabView2)
				.setContent(new Intent(this, ShareActivity.class));
		mTabHost.addTab(spec2);
		// 个人
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("3").setIndicator(subTabView3)
				.setContent(new Intent(this, PersonalActivity.class));
		mTabHost.addTab(spec3);
		// 更多
		TabHost.TabSpec spec4 = mTabHost.newTabSpec("4").setIndicator(subTabView4)
				.setContent(new Intent(this, MoreActivity.class));
		mTabHost.addTab(spec4);
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);

		/** 自动登录时获取Id */
		if (SharedPrefHelper.getInstance().isAutoLogin()) {
			// Restores the saved patient id into the application so later getPid checks, such as
			// the Personal tab's touch gate, see a logged-in user.
			SoftApplication.softApplication.setPid(SharedPrefHelper
					.getInstance().getPatientId());
		}
	}

	/**
	 * Tab ids "1" to "4" match the newTabSpec tags. The selected tab gets the tab_fuceng
	 * background, its _on icon and green text rgb(21,164,83); every other tab is reset to no
	 * background, its _off icon and white text.
	 */
	@Override
	public void onTabChanged(String tabId) {
		TextView header_title = (TextView) findViewById(R.id.tv_header_title);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		if (tabId.equals("1")) {
			header_title.setText(R.string.expert);
			subTabView1.setBackgroundResource(R.drawable.tab_fuceng);
			iv_tab_1.setImageResource(R.drawable.expert_on);
			tv_tab_1.setTextColor(Color.rgb(21, 164, 83));
		} else {
			subTabView1.setBackgroundColor(0);
			iv_tab_1.setImageResource(R.drawable.expert_off);
			tv_tab_1.setTextColor(Color.rgb(255, 255, 255));
		}
		if (tabId.equals("2")) {
			header_title.setText(getResources().getString(R.string.Share) + "");
			subTabView2.setBackgroundResource(R.drawable.tab_fuceng);
			iv_tab_2.setImageResource(R.drawable.share_on);
			// The search button is shown only on the Share tab and hidden whenever any other tab
			// is selected.
			btn_search.setVisibility(Button.VISIBLE);
			tv_tab_2.setTextColor(Color.rgb(21, 164, 83));
		} else {
			subTabView2.setBackgroundResource(0);
			iv_tab_2.setImageResource(R.drawable.share_off);
			btn_search.setVisibility(Button.GONE);
			tv_tab_2.setTextColor(Color.rgb(255, 255, 255));
		}
		if (tabId.equals("3")) {
			header_title
					.setText(getResources().getString(R.string.personal) + "");
			subTabView3.setBackgroundResource(R.drawable.tab_fuceng);
			iv_tab_3.setImageResource(R.drawable.personal_on);
			tv_tab_3.setTextColor(Color.rgb(21, 164, 83));
		} else {
			subTabView3.setBackgroundResource(0);
			iv_tab_3.setImageResource(R.drawable.personal_off);
			tv_tab_3.setTextColor(Color.rgb(255, 255, 255));
		}
		if (tabId.equals("4")) {
			header_title.setText(getResources().getString(R.string.more) + "");
			subTabView4.setBackgroundResource(R.drawable.tab_fuceng);
			iv_tab_4.setImageResource(R.drawable.more_on);
			tv_tab_4.setTextColor(Color.rgb(21, 164, 83));
		} else {
			subTabView4.setBackgroundResource(0);
			iv_tab_4.setImageResource(R.drawable.more_off);
			tv_tab_4.setTextColor(Color.rgb(255, 255, 255));
		}
	}

	/**
	 * Inner class so it can start LoginActivity from the enclosing activity.
	 */
	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean rsp = false;
			switch (event.getAction()) {
			// On finger-up with no patient id, login opens and the event is consumed by returning
			// true, which keeps the Personal tab from being selected; with an id, false lets the
			// tab switch normally.
			case MotionEvent.ACTION_UP:
				if (StringUtil.isNullOrEmpty(SoftApplication.softApplication
						.getPid())) {
					Intent intent = new Intent(MainTabActivity.this,
							LoginActivity.class);
					startActivity(intent);
					rsp = true;
				}
				break;
			}
			return rsp;
		}
	}

	// 退出程序
	private void showSystemExitDialog() {
		// Cancel only dismisses the dialog; confirm calls the application's quit() before
		// dismissing.
		AlertDialog alertDialog = new AlertDialog.Builder(MainTabActivity.this)
				.setMessage("您确定退出吗？").setTitle("退出提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						SoftApplication.softApplication.quit();
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is consumed, so pressing back never finishes this
		// activity directly; every other key event goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showSystemExitDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Copies the raw resource yuyi into the private file yuyi.patient on a background thread, so
	 * onCreate does not wait for the copy.
	 */
	private void copyStaticDb(final Context context) {
		new Thread() {
			@Override
			public void run() {
				// MODE_PRIVATE replaces any existing file of this name. Both streams are closed
				// however the copy ends.
				try (InputStream is = context.getResources().openRawResource(
						R.raw.yuyi);
						FileOutputStream fos = context.openFileOutput(
								"yuyi.patient", Context.MODE_PRIVATE)) {
					byte[] buf = new byte[1024];
					int len = 0;
					// read returns -1 at end of stream, which stops the loop; a 2500-byte resource
					// is written as 1024, 1024 and 452 bytes.
					while ((len = is.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
