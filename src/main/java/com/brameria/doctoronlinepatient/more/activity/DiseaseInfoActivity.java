/*
 * Shows one disease passed in the intent as collapsible text sections and lets the user toggle
 * whether it is collected. Each section header holds a Boolean tag for whether it is open. Clicks
 * collapse the other sections so at most one stays open. The stow button's Integer tag tracks the
 * collected state: a status request sets it on entry, and each successful toggle request flips it.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.more.bean.Disease;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/*
 * 类说明
 * 疾病信息界面
 */
public class DiseaseInfoActivity extends BaseActivity {
	/**
	 * The disease being shown; null when the intent lacked a "DISEASE" extra, in which case the
	 * activity finishes.
	 */
	private Disease d;
	private TextView tv_title, tv_describe, tv_test, tv_cure, tv_prevention, tv_describe_title, tv_symptom_description, tv_search;
	private Button btn_stow; // 收藏
	private LinearLayout ll_describe, ll_symptom_description, ll_test, ll_cure, ll_prevention, ll_search;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.disease_info);
	}

	@Override
	public void dealLogicBeforeInitView() {
		Intent intent = getIntent();
		if (intent != null) {
			d = (Disease) intent.getSerializableExtra("DISEASE");
			if (d == null) {
				showToast("没有查到相关信息");
				finish();
			}
			// Runs even when d is null; getCollectState checks d itself before sending anything.
			getCollectState();// 收藏与否
		}
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		btn_stow = (Button) findViewById(R.id.btn_stow);
		btn_stow.setOnClickListener(this);
		// btn_stow's tag: 1 means collected (button reads 取消收藏), 0 means not collected, as the
		// button starts until getCollectState answers.
		btn_stow.setTag(0);
		ll_describe = (LinearLayout) findViewById(R.id.ll_describe);
		ll_symptom_description = (LinearLayout) findViewById(R.id.ll_symptom_description);
		ll_test = (LinearLayout) findViewById(R.id.ll_test);
		ll_cure = (LinearLayout) findViewById(R.id.ll_cure);
		ll_prevention = (LinearLayout) findViewById(R.id.ll_prevention);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_title = (TextView) findViewById(R.id.tv_disease_name);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_describe_title = (TextView) findViewById(R.id.tv_describe_title);
		tv_symptom_description = (TextView) findViewById(R.id.tv_symptom_description);
		tv_test = (TextView) findViewById(R.id.tv_test);
		tv_cure = (TextView) findViewById(R.id.tv_cure);
		tv_prevention = (TextView) findViewById(R.id.tv_prevention);
		tv_search = (TextView) findViewById(R.id.tv_search);
		ll_describe.setOnClickListener(this);
		ll_symptom_description.setOnClickListener(this);
		ll_test.setOnClickListener(this);
		ll_prevention.setOnClickListener(this);
		ll_cure.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		// Starts with every section collapsed except the description, whose header tag is set true
		// to match.
		setInvisiable();
		tv_describe.setVisibility(View.VISIBLE);
		ll_describe.setTag(true);
	}

	@Override
	public void dealLogicAfterInitView() {
		if (d != null) {
			if (d.name != null) {
				tv_title.setText(d.name);
				tv_describe_title.setText(d.name);
			}
			if (d.description != null) {
				tv_describe.setText(d.description);
			}
			if (d.symptom_description != null) {
				tv_symptom_description.setText(d.symptom_description);
			}
			if (d.test != null) {
				tv_test.setText(d.test);
			}
			if (d.cure != null) {
				tv_cure.setText(d.cure);
			}
			if (d.prevention != null) {
				tv_prevention.setText(d.prevention);
			}
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_stow:
			setCollectState();
			break;
		case R.id.ll_describe:
			// A closed header first collapses all sections, then setTager opens it. An open header
			// skips the collapse, so setTager closes it. Example: with the description open,
			// tapping the test header hides the description and shows the test text.
			if (!(Boolean) ll_describe.getTag()) {
				setInvisiable();
			}
			setTager(ll_describe, tv_describe);
			break;
		case R.id.ll_symptom_description:
			if (!(Boolean) ll_symptom_description.getTag()) {
				setInvisiable();
			}
			setTager(ll_symptom_description, tv_symptom_description);
			break;
		case R.id.ll_test:
			if (!(Boolean) ll_test.getTag()) {
				setInvisiable();
			}
			setTager(ll_test, tv_test);
			break;
		case R.id.ll_cure:
			if (!(Boolean) ll_cure.getTag()) {
				setInvisiable();
			}
			setTager(ll_cure, tv_cure);
			break;
		case R.id.ll_prevention:
			if (!(Boolean) ll_prevention.getTag()) {
				setInvisiable();
			}
			setTager(ll_prevention, tv_prevention);
			break;
		case R.id.ll_search:
			// Collapses every section; tv_search itself is never toggled here.
			setInvisiable();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the header's Boolean tag and sets the content view to match: true means VISIBLE, false
	 * means GONE.
	 */
	private void setTager(View ll_view, View view) {
		if ((Boolean) ll_view.getTag()) {
			ll_view.setTag(false);
			view.setVisibility(View.GONE);
		} else {
			ll_view.setTag(true);
			view.setVisibility(View.VISIBLE);
		}
	}

	private void setInvisiable() {
		tv_describe.setVisibility(View.GONE);
		tv_symptom_description.setVisibility(View.GONE);
		tv_test.setVisibility(View.GONE);
		tv_cure.setVisibility(View.GONE);
		tv_prevention.setVisibility(View.GONE);
		ll_describe.setTag(false);
		ll_symptom_description.setTag(false);
		ll_test.setTag(false);
		ll_cure.setTag(false);
		ll_prevention.setTag(false);
	}

	// 网络请求 收藏
	private void setCollectState() {
		// Checks the network first, then login. A logged-in user's request sends d.id as a string,
		// and the stow button changes only when the server reports errCode 0.
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
		} else {
			if (!StringUtil.isNotNull(softApplication.getPid())) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				showProgressDialog();
				Request request = RequestMaker.getInstance().getCollectRequest(null, softApplication.getPid(), null, d.id + "");
				getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
					
					@Override
					public void onComplete(SubBaseResponse result, String resultString) {
						dismissProgressDialog();
						if(result!=null && result.errCode==0){
							// Tag 0 means the request just collected the disease, so the button
							// becomes 取消收藏 with tag 1; tag 1 means it was uncollected and goes
							// back to 收藏 with tag 0.
							switch ((Integer) btn_stow.getTag()) {
							case 0:
								btn_stow.setText("取消收藏");
								btn_stow.setTag(1);
								break;
							case 1:
								btn_stow.setText("收藏");
								btn_stow.setTag(0);
								MobclickAgent.onEvent(softApplication, "illness_stow");// 记录相关事件
								break;
							}
							showToast("操作成功");
						}else{
							showToast("收藏失败");
						}
					}
				});
			}
		}
	}

	// 是否收藏
	private void getCollectState() {
		// Asks only for logged-in users, and only when the disease and its name are present. With
		// no network it toasts and leaves the button at its initial 收藏 state.
		if (StringUtil.isNotNull(softApplication.getPid())) {
			if (!NetUtil.isNetDeviceAvailable(this)) {
				showToast(R.string.network_is_not_available);
			} else {
				if (d != null && d.name != null) {
					Request request = RequestMaker.getInstance().getWhetherCollRequest(null, softApplication.getPid(), null,
							d.id + "");
					getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {
						@Override
						public void onComplete(SubBaseResponse result, String resultString) {
							dismissProgressDialog();
							if (result != null && result.errCode == 0) {
								// The answer may arrive before initView has assigned btn_stow, so
								// the button is looked up directly if needed.
								if(btn_stow == null){
									btn_stow = (Button) findViewById(R.id.btn_stow);
								}
								// The server's whether value 0 marks the disease as collected (tag
								// 1, 取消收藏) and 1 as not collected (tag 0, 收藏); any other value, or
								// a failed response, leaves the button unchanged.
								switch (result.whether) {
								case 0:
									btn_stow.setTag(1);
									btn_stow.setText("取消收藏");
									break;
								case 1:
									btn_stow.setTag(0);
									btn_stow.setText("收藏");
									break;
								}

							}
						}
					});
				}
			}
		}
	}
}
