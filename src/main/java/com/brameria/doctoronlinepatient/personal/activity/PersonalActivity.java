/*
 * Menu screen for the user's personal center: it wires nine rows and a logout button to click
 * handling, and onClickEvent opens the matching activity for each row or logs the user out. Three
 * of the rows also report a named analytics event through MobclickAgent.
 */
package com.brameria.doctoronlinepatient.personal.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.spfs.SharedPrefHelper;
import com.brameria.doctoronlinepatient.personal.accountcenter.activity.AccountBalanceActivity;
import com.brameria.doctoronlinepatient.personal.casemanager.activity.CaseManageActivity;
import com.brameria.doctoronlinepatient.personal.history.activity.QueryHistoryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的中心
 * 
 */
public class PersonalActivity extends BaseActivity {

	/**
	 * Reused for every navigation, so it only ever holds the intent of the last screen opened.
	 */
	private Intent turnIntent;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.personal);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		// All nine views register this activity as their listener; onClickEvent below tells them
		// apart by the same view ids, so a new row needs both an id here and a case there.
		findViewById(R.id.rl_base_info).setOnClickListener(this);
		findViewById(R.id.rl_case_management).setOnClickListener(this);
		findViewById(R.id.rl_change_password).setOnClickListener(this);
		findViewById(R.id.rl_account_balance).setOnClickListener(this);
		findViewById(R.id.rl_my_favorite).setOnClickListener(this);
		findViewById(R.id.rl_my_comment).setOnClickListener(this);
		findViewById(R.id.rl_health_log).setOnClickListener(this);
		findViewById(R.id.rl_query_history).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);

	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.rl_base_info:
			turnIntent = new Intent(this, BaseInfoActivity.class);
			startActivity(turnIntent);
			// The event is recorded after startActivity, with softApplication as context; only the
			// base info, case and health log rows send one.
			MobclickAgent.onEvent(softApplication, "p_base_info");
			break;
		case R.id.rl_case_management:
			turnIntent = new Intent(this, CaseManageActivity.class);
			startActivity(turnIntent);
			MobclickAgent.onEvent(softApplication, "p_case");
			break;
		case R.id.rl_change_password:
			// Password change, balance, favorites, comments and query history open without any
			// analytics event.
			turnIntent = new Intent(this, ChangePwdActivity.class);
			startActivity(turnIntent);
			break;
		case R.id.rl_account_balance:
			turnIntent = new Intent(this, AccountBalanceActivity.class);
			startActivity(turnIntent);
			break;
		case R.id.rl_my_favorite:
			turnIntent = new Intent(this, MyFavoriteActivity.class);
			startActivity(turnIntent);
			break;
		case R.id.rl_my_comment:
			turnIntent = new Intent(this, MyCommentActivity.class);
			startActivity(turnIntent);
			break;
		case R.id.rl_health_log:
			turnIntent = new Intent(this, HealthLogActivity.class);
			startActivity(turnIntent);
			MobclickAgent.onEvent(softApplication, "p_health_log");
			break;
		case R.id.rl_query_history:
			turnIntent = new Intent(this, QueryHistoryActivity.class);
			startActivity(turnIntent);
			break;
		// Clearing the pid and the saved auto-login logs the user out. This screen must run inside a
		// TabActivity: getParent() is cast and used without a check. Tab 0 is then brought to the front.
		case R.id.btn_logout:
			softApplication.setPid(null);
			SharedPrefHelper.getInstance().setAutoLogin(false);
			TabActivity parent = (TabActivity) getParent();
			parent.getTabHost().setCurrentTab(0);
			// Logout starts no new screen; only the tab switch changes what is shown.
			break;
		default:
			break;
		}
	}

}
