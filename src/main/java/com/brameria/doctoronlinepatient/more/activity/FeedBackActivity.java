/*
 * Lets a logged-in user send free-text feedback: the back button closes the screen and the submit
 * button runs doSubmit. doSubmit checks, in order, that a network is available, that
 * softApplication holds a pid (otherwise it opens LoginActivity), and that the trimmed text is
 * non-empty. Only then does it send the feed request with that pid and text. The progress dialog
 * shown before the request is dismissed in the callback on every outcome.
 */
package com.brameria.doctoronlinepatient.more.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.framework.activity.BaseActivity;
import com.brameria.doctoronlinepatient.framework.bean.SubBaseResponse;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;
import com.brameria.doctoronlinepatient.framework.network.RequestMaker;
import com.brameria.doctoronlinepatient.login.activity.LoginActivity;
import com.brameria.doctoronlinepatient.util.NetUtil;
import com.brameria.doctoronlinepatient.util.StringUtil;

/**
 * 反馈Activity
 */
public class FeedBackActivity extends BaseActivity {

	private EditText et_feed;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.feed_back);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_go_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		et_feed = (EditText) findViewById(R.id.et_feed);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.btn_submit:
			doSubmit();
			break;
		default:
			break;
		}
	}

	private void doSubmit() {
		if (!NetUtil.isNetDeviceAvailable(this)) {
			showToast(R.string.network_is_not_available);
			return;
		}
		if (StringUtil.isNullOrEmpty(softApplication.getPid())) {
			// 未登录过
			Intent it = new Intent(FeedBackActivity.this, LoginActivity.class);
			startActivity(it);
			return;
		}
		// Trimming first means input made only of spaces counts as empty and is rejected with a
		// prompt.
		String content = et_feed.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(content)) {
			showToast("请输入反馈内容");
			et_feed.requestFocus();
			return;
		}

		showProgressDialog();
		Request request = RequestMaker.getInstance().getFeedRequest(softApplication.getPid(), content);
		getNetWorkDate(request, new HttpRequestAsyncTask.OnCompleteListener<SubBaseResponse>() {

			@Override
			public void onComplete(SubBaseResponse result, String msg) {
				dismissProgressDialog();
				// errCode 0 is success and closes the screen; any other code shows the server's
				// msg, and a null result means no usable response came back.
				if (result != null) {
					if (result.errCode == 0) {
						showToast("您的反馈已提交成功");
						finish();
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
