/*
 * Template for screens: onCreate fixes the order of four abstract setup steps, and every click
 * routed through this listener reaches onClickEvent. It also offers one reusable loading dialog,
 * toasts, keyboard hiding and screen width. getNetWorkDate runs a Request on a fresh
 * HttpRequestAsyncTask and reports to the given listener. The dialog is dismissed in onDestroy
 * along with the activity.
 */
package com.brameria.doctoronlinepatient.framework.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brameria.doctoronlinepatient.R;
import com.brameria.doctoronlinepatient.application.SoftApplication;
import com.brameria.doctoronlinepatient.framework.network.HttpRequestAsyncTask;
import com.brameria.doctoronlinepatient.framework.network.Request;

/**
 * 界面基类:onCreate依次调用setContentLayout、dealLogicBeforeInitView、initView、dealLogicAfterInitView,
 * 点击事件交给onClickEvent
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private static final long REPEATED_TOUCH_DELAY = 500;
	protected SoftApplication softApplication;
	/**
	 * Call handleRepeatedTouch on a clicked view to block further taps on it for
	 * REPEATED_TOUCH_DELAY milliseconds.
	 */
	protected RepeatedClickHandler repeatedClickHandler = new RepeatedClickHandler();
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest to name SoftApplication as the application class,
		// otherwise it throws ClassCastException.
		softApplication = (SoftApplication) getApplication();
		// The layout must be set before initView looks up views; dealLogicBeforeInitView runs
		// while no views are bound yet.
		setContentLayout();
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	public abstract void setContentLayout();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View v);

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here avoids a leaked-window error when the activity is destroyed while the
		// dialog is showing.
		dismissProgressDialog();
		super.onDestroy();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		if (text != null) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示加载对话框,已显示时不再重复显示
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			// Inside a parent activity the dialog is built on the parent's context. It is created
			// once and reused, so repeated calls show one dialog.
			progressDialog = new Dialog(getParent() != null ? getParent() : this, R.style.dialog);
			progressDialog.setContentView(R.layout.dialog_loading_process);
			// Back cannot close it; only dismissProgressDialog does, so every show needs a
			// matching dismiss, on failure too.
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public <T> void getNetWorkDate(Request request, HttpRequestAsyncTask.OnCompleteListener<T> listener) {
		// A new task per call, since an AsyncTask instance can execute only once.
		HttpRequestAsyncTask task = new HttpRequestAsyncTask();
		task.setOnCompleteListener(listener);
		task.execute(request);
	}

	public void dismissSoftKeyboard(Activity activity) {
		if (activity.getCurrentFocus() != null) {
			dismissSoftKeyboard(activity.getCurrentFocus());
		}
	}

	public void dismissSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 防止重复点击:控件暂时不可用
	 */
	public static class RepeatedClickHandler {
		public void handleRepeatedTouch(final View v) {
			// Example: a tap disables the view, a second tap 200 ms later is ignored, and the view
			// is enabled again 500 ms after the first tap.
			v.setEnabled(false);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, REPEATED_TOUCH_DELAY);
		}
	}
}
